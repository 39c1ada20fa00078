package com.studio.collageeditor.assistant;

import android.view.MotionEvent;
import android.view.View;

import com.studio.collageeditor.Gui.touch.PressTouchListener;

/**
 * Forwards a press to the ClickAction in the panel's ListenerHolder, passing the panel's context.
 */
class PanelController$1 implements PressTouchListener.PressListener {
    final PanelController panel;

    PanelController$1(PanelController panel) {
        this.panel = panel;
    }

    @Override
    public void onPress(View view) {
        // Either the holder or its listener can be null, and either one turns the press into a
        // no-op.
        if(this.panel.listenerHolder != null) {
            PanelController.ClickAction action = this.panel.listenerHolder.getListener();
            if(action != null) {
                action.onAction(this.panel.context);
            }
        }

    }

    /**
     * Touch forwarding and long presses are ignored.
     */
    @Override
    public void onTouchForward(View view, MotionEvent event) {
    }

    @Override
    public void onLongPress2(View view) {
    }
}
