package com.studio.collageeditor.assistant;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Restores an item to its active look. The icon becomes fully opaque and the label is enabled, and
 * the layout becomes focusable.
 */
class PanelController$2 implements Runnable {
    final PanelController panel;
    final ImageView icon;
    final TextView label;
    final LinearLayout layout;
    final boolean enabled;

    PanelController$2(PanelController panel, ImageView icon, TextView label, LinearLayout layout, boolean enabled) {
        this.panel = panel;
        this.icon = icon;
        this.label = label;
        this.layout = layout;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if(icon != null) {
            // 255 is the top of setAlpha's 0 to 255 range, which means fully opaque.
            icon.setAlpha(255);
        }

        if(label != null) {
            label.setEnabled(true);
        }

        if(layout != null) {
            // The label is always enabled, but the layout's enabled state follows the captured
            // flag.
            layout.setEnabled(enabled);
            layout.setFocusable(true);
        }

    }
}
