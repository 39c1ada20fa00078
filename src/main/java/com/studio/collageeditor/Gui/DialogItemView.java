/*
 * A dialog row that inflates a caller-chosen layout into itself, then fills in whichever known
 * children that layout has: an icon, a text label, a filename edit field, a checkbox and an inner
 * dialog button. inflateLayout must run first, and every setter does nothing until it has. After
 * that, each setter looks its child up by id and skips quietly when the layout has no such child.
 * The focus queries report the inner button or the checkbox rather than the row itself.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.multimedia.photocollage.R;

public class DialogItemView extends LinearLayout {
    private Context context = null;
    /**
     * Set once inflateLayout has run; the setters check it, so calls made before inflation are
     * no-ops.
     */
    private boolean inflated = false;

    public DialogItemView(Context context) {
        super(context);

        this.context = context;
    }

    // Load the given layout into this view
    public void inflateLayout(int layoutId) {
        setGravity(Gravity.CENTER);
        // Adds the layout's views as children of this row, centred by the gravity set above; a
        // second call would add another copy, and the id lookups would then find the first one.
        inflate(context, layoutId, this);

        inflated = true;
    }

    // Set the icon (0 hides it)
    public void setIcon(int resId) {
        if (inflated) {
            // A zero resource id hides the icon with GONE, so the row no longer reserves space for
            // it.
            if (resId == 0) {
                ImageView iconView = (ImageView) findViewById(R.id.icon);
                iconView.setVisibility(View.GONE);
            } else {
                ImageView iconView = (ImageView) findViewById(R.id.icon);
                if (iconView != null) {
                    iconView.setImageResource(resId);
                }
            }
        }
    }

    // Set the icon
    public void setIcon(Drawable drawable) {
        if (inflated) {
            ImageView iconView = (ImageView) findViewById(R.id.icon);
            if (iconView != null) {
                iconView.setImageDrawable(drawable);
            }
        }
    }

    // Set the text
    public void setText(String text) {
        if (inflated) {
            TextView textView = (TextView) findViewById(R.id.text);
            if (textView != null) {
                textView.setText(text);

                // Add translucent ending
                textView.setHorizontalFadingEdgeEnabled(true);
                // For text wider than the label, marquee mode with a fading edge fades out the cut
                // end instead of drawing an ellipsis; the text only scrolls while the label is
                // selected or focused.
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }

    // Set the text color
    public void setTextColor(int color) {
        if (inflated) {
            TextView textView = (TextView) findViewById(R.id.text);
            if (textView != null) {
                // Add translucent ending
                textView.setHorizontalFadingEdgeEnabled(true);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setTextColor(color);
            }
        }
    }

    // Set the edit text color
    public void setEditTextColor(int color) {
        if (inflated) {
            EditText editText = (EditText) findViewById(R.id.filename_edit);
            if (editText != null) {
                // Add translucent ending
                editText.setHorizontalFadingEdgeEnabled(true);
                editText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                editText.setTextColor(color);
            }
        }
    }

    // Set check button listener
    public void setCheckButtonListener(OnTouchListener listener) {
        if (inflated) {
            CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox);
            if (checkbox != null) {
                checkbox.setOnTouchListener(listener);
            }
        }
    }

    // Focus state of the inner dialog button
    @Override
    public boolean isFocused() {
        // Call parent
        super.isFocused();

        // Reports the focus of the inner dialog_button child, not of this row; without that child,
        // including before inflation, the result is false.
        LinearLayout dialogButtion = (LinearLayout) findViewById(R.id.dialog_button);
        if (dialogButtion != null) {
            return dialogButtion.isFocused();
        }

        return false;
    }

    // Focus state of the inner checkbox
    public boolean isCheckboxFocused() {
        // Call parent
        super.isFocused();

        CheckBox check = (CheckBox) findViewById(R.id.checkbox);
        if (check != null) {
            return check.isFocused();
        }

        return false;
    }
}
