/*
 * Shared touch handling for a group of sibling layouts, in one of two modes chosen at
 * construction. In gesture mode, each event only feeds a GestureDetector, whose long press reports
 * the last touched view to the callback. Otherwise, each event is forwarded to the callback and
 * the touched view's pressed state is tracked. The other siblings stay disabled from down until up
 * or cancel, and an up that lands inside the view plays a click and calls onPress. An optional
 * gate can swallow touches entirely; every event that passes the gate moves a ripple hotspot and
 * is consumed.
 */
package com.studio.collageeditor.Gui.touch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class GroupTouchListener implements View.OnTouchListener {
    private boolean handling = false;
    private boolean useGesture = false;
    /**
     * The views that are disabled while one of them is being pressed; null leaves the siblings
     * untouched.
     */
    private ArrayList<LinearLayout> siblings = null;

    private TouchCallback callback = null;
    private TouchGate gate = null;

    private GestureDetector gestureDetector = null;
    /**
     * The view of the latest gesture-mode event, read by the long-press callback, which receives
     * no view of its own.
     */
    private View touchedView = null;

    public interface TouchCallback {
        abstract void onTouchForward(View view, MotionEvent event);
        abstract void onPress(View view);
        abstract void onLongPress(View view);
    }

    public interface TouchGate {
        abstract boolean shouldIgnore();
    }

    // Constructor
    public GroupTouchListener(Context context, ArrayList<LinearLayout> siblings,
                              TouchCallback callback, boolean useGesture) {
        this.siblings = siblings;
        this.callback = callback;
        this.useGesture = useGesture;

        if (this.useGesture) {
            // Create the long-press detector on the UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    gestureDetector = new GestureDetector(context,
                            new GestureDetector.SimpleOnGestureListener() {

                        public void onLongPress(MotionEvent e) {
                            // Call back to parent view
                            if (callback != null) {
                                callback.onLongPress(touchedView);
                            }
                        }
                    });
                }
            });
        } else {
            gestureDetector = null;
        }
    }

    // Set touch gate
    public void setGate(TouchGate gate) {
        this.gate = gate;
    }

    // Disable all listening views
    private void disableSiblings(View view) {
        if (siblings != null) {
            for (int i = 0; i < siblings.size(); i++) {
                View sibling = siblings.get(i);
                // Skipping the pressed view keeps it enabled, which Android requires for its
                // OnTouchListener to go on receiving the rest of the gesture.
                if (sibling != view) {
                    sibling.setEnabled(false);
                }
            }
        }
    }

    // Enable all listening views
    private void enableSiblings(View view) {
        if (siblings != null) {
            for (int i = 0; i < siblings.size(); i++) {
                View sibling = siblings.get(i);
                if (sibling != view) {
                    sibling.setEnabled(true);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gate != null) {
            if (gate.shouldIgnore()) { // Skip the touch while the gate says so
                // A gated touch is consumed without any press, callback or ripple handling.
                return true;
            }
        }

        if (useGesture) { // Only long presses are detected here
            // Detect the gesture -> stored gesture results are used when calling onLongPress
            if (gestureDetector != null) {
                touchedView = view; // Need to keep the reference to pass to onLongPress
                gestureDetector.onTouchEvent(event);
            }
        } else { // Forward the event and handle the press state
            // Set up the callback
            if (callback != null) {
                callback.onTouchForward(view, event);
            }

            // Process touch events
            switch (event.getAction()) {
                // For secondary pointers, getAction() also carries a pointer index, so those
                // events match no case here and only reach the ripple code below.
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    disableSiblings(view);
                    break;
                // Example: a finger pressed on a sibling and dragged off it clears the pressed
                // state here, so the following up plays no click and calls no onPress, though the
                // siblings are still re-enabled.
                case MotionEvent.ACTION_MOVE:
                    // Check if pointer is in the view
                    if (CollageUtils.isEventInsideView(view, event)) {
                        view.setPressed(true);
                    } else {
                        view.setPressed(false);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (view.isPressed() && !handling) {
                        // Use flag to prevent handling the up-action twice
                        handling = true;

                        // Play sound
                        if (event.getAction() != MotionEvent.ACTION_CANCEL &&
                            (ViewState.ResourceIds.isValid(view.getId()) || !view.isSelected())) {
                            view.playSoundEffect(SoundEffectConstants.CLICK);
                        }

                        // Release button status
                        view.setPressed(false);

                        // Handle callback
                        if (callback != null) {
                            // A selected view whose id ViewState.ResourceIds.isValid rejects gets
                            // neither the click sound nor onPress; every other view gets both.
                            if (ViewState.ResourceIds.isValid(view.getId()) || !view.isSelected()) {
                                callback.onPress(view);
                            }
                        }

                        // Release handler
                        handling = false;
                    }

                    // Enable siblings
                    enableSiblings(view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Press state
                    if (view != null && view.isPressed()) {
                        view.setPressed(false);
                    }

                    // Enable siblings
                    enableSiblings(view);
                    break;
            }
        }

        // Support touch feedback ripple
        View overlayIcon = view.findViewById(R.id.icon_overlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                overlayIcon != null && overlayIcon.getBackground() != null) {
            // On Lollipop and later, the ripple's hotspot follows the finger; the overlay is
            // looked up inside the touched view, which may be the view itself.
            overlayIcon.getBackground().setHotspot(event.getX(), event.getY());
        }

        return true; // Always consume the event
    }
}
