/*
 * Press-and-toggle handling for selectable dialog items, coordinated through a DialogManager. A
 * down presses the view and has the manager disable the other items. An up that still finds the
 * view pressed plays a click, notifies the manager and the click callback, then flips the view's
 * selected state. Both up and cancel re-enable the items.
 */
package com.studio.collageeditor.Gui.touch;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.studio.collageeditor.assistant.DialogManager;
import com.studio.collageeditor.util.CollageUtils;

public class SelectTouchListener implements View.OnTouchListener {
    private DialogManager listener = null;
    private ClickCallback clickListener = null;

    public interface ClickCallback {
        void onClick(View view);
    }

    public SelectTouchListener(DialogManager listener,
                                  ClickCallback clickListener) {
        // Assign hooked listener
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only handle touches when a manager is set
        if (listener != null) {
            // Process touch events
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    listener.disableOtherItems(view);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Check if pointer is in the view
                    if (CollageUtils.isEventInsideView(view, event)) {
                        view.setPressed(true);
                    } else {
                        view.setPressed(false);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (view.isPressed()) {
                        // Play sound
                        view.playSoundEffect(SoundEffectConstants.CLICK);

                        // Release button status
                        view.setPressed(false);

                        // Handler release event
                        listener.onAttachView(view);
                        // Both callbacks run before the toggle below, so they see the selection
                        // state as it was before this click.
                        clickListener.onClick(view);

                        // Toggle the selection state
                        if (view.isSelected()) {
                            view.setSelected(false);
                        } else {
                            view.setSelected(true);
                        }
                    }

                    // Runs on every up, pressed or not, so a finger dragged off the view still
                    // re-enables the other items.
                    listener.enableItems();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    listener.enableItems();
                    break;
            }
        }

        // Events are consumed in every case, including when no manager is set and nothing else
        // happens.
        return true;
    }
}
