package com.studio.collageeditor.assistant;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Counterpart of PanelController$2. It dims the icon, disables the label and makes the layout
 * non-focusable.
 */
class PanelController$3 implements Runnable {
    final PanelController panel;
    final ImageView icon;
    final TextView label;
    final LinearLayout layout;
    final boolean enabled;

    PanelController$3(PanelController panel, ImageView icon, TextView label, LinearLayout layout, boolean enabled) {
        this.panel = panel;
        this.icon = icon;
        this.label = label;
        this.layout = layout;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if(icon != null) {
            // 102 out of 255 is 40% opacity.
            icon.setAlpha(102);
        }

        if(label != null) {
            label.setEnabled(false);
        }

        // layout is used here without a null check, so it must be non-null whenever this runs.
        layout.setEnabled(enabled);
        layout.setFocusable(false);
    }
}
