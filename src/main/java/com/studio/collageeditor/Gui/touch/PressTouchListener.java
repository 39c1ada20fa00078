package com.studio.collageeditor.Gui.touch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.studio.collageeditor.assistant.PanelController;
import com.studio.collageeditor.util.CollageUtils;

/**
 * Drives press state, click sound and a press callback, optionally with long-press detection; a
 * long press suppresses the press for that gesture.
 */
public class PressTouchListener implements View.OnTouchListener {
    private PanelController delegate = null;

    private PressListener pressListener = null;

    private boolean longPressed = false;
    private boolean pressing = false;

    private GestureDetector gestureDetector = null;
    private View pressedView = null;

    public interface PressListener {
        abstract void onTouchForward(View view, MotionEvent event);
        abstract void onPress(View view);
        abstract void onLongPress(View view);
    }

    public PressTouchListener(PanelController delegate, PressListener listener) {
        this.delegate = delegate;
        pressListener = listener;
    }

    public PressTouchListener(Context context, boolean gesture, PanelController delegate, PressListener listener) {
        this.delegate = delegate;
        pressListener = listener;

        // The detector is built on the UI thread and stays null until then, so earlier touches
        // skip long-press detection.
        if (gesture) {
            // Create the long-press detector on the UI thread
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    gestureDetector = new GestureDetector(context,
                            new GestureDetector.SimpleOnGestureListener() {

                        // The flag makes the rest of this gesture skip press state and onPress
                        // until UP or CANCEL resets it.
                        public void onLongPress(MotionEvent e) {
                            // Set the flag
                            longPressed = true;

                            // Call back to parent view
                            pressListener.onLongPress(pressedView);
                        }
                    });
                }
            });
        } else {
            gestureDetector = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.delegate != null && this.delegate.isClickable(view)) {
            // The touch is consumed with no state change and no forwarding.
            return true; // The delegate blocks touches on this view
        }

        // Detect the gesture -> stored gesture results are used when calling onLongPress
        if (gestureDetector != null) {
            // Stored before feeding the detector because onLongPress gets only the event, not the
            // view.
            pressedView = view; // Need to keep the reference to pass to onLongPress
            gestureDetector.onTouchEvent(event);
        }

        // Set up forward callback
        if (pressListener != null) {
            // Every event is forwarded, including those after a long press.
            pressListener.onTouchForward(view, event);
        }

        // Process touch events
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:  // Press action
                if (!longPressed) {
                    view.setPressed(true);
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

                    // Notify the delegate
                    if (delegate != null) {
                        // The delegate hears of the touch on DOWN, before lift, even if the press
                        // is later dragged away or cancelled.
                        delegate.onItemClick(view);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!longPressed) {
                    // Check if pointer is in the view
                    if (CollageUtils.isEventInsideView(view, event)) {
                        view.setPressed(true);
                    } else {
                        view.setPressed(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires only if the pointer was inside the view at the last MOVE; the flag blocks
                // a nested UP dispatched from onPress.
                if (view.isPressed() && !pressing) {
                    // Set the flag
                    pressing = true;

                    // pressListener must be non-null here, unlike the checked forward call above.
                    if (!longPressed) {
                        // Play sound
                        view.playSoundEffect(SoundEffectConstants.CLICK);

                        // Call press event callback
                        pressListener.onPress(view);
                    }

                    // Release button status
                    view.setPressed(false);

                    // Clean up the flag
                    pressing = false;
                }

                // Call delegate to finish animation
                if (delegate != null) {
                    // Runs on every UP, pressed or not.
                    delegate.finishAnimation();
                }

                // Reset long pressed flag
                longPressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Reset long pressed flag
                longPressed = false;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Support touch feedback ripple
            if (view.getBackground() != null) {
                // Moves the ripple origin to the touch point; setHotspot exists from Lollipop on.
                view.getBackground().setHotspot(event.getX(), event.getY());
            }
        }

        return true; // Always consume the event
    }
}
