/*
 * A bottom-bar button built by inflating a given layout resource into itself. setup or
 * setupMinimal then fills in the icon, an accessibility overlay button, padding and a label split
 * over two lines, and sets the view id to the button type. setTouchListener must be called before
 * either setup method, because the overlay reads the listener during setup. setSelected and
 * applyEnabled restyle the inflated children. isFocused chooses which child to ask depending on
 * TalkBack and the layout. release drops the context and children, and setup can no longer be used
 * afterwards.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.touch.GroupTouchListener;
import com.studio.collageeditor.util.CollageUtils;

public class BottomButtonLayout extends LinearLayout
{
    /**
     * Padding modes read by setup, applied only when the button is not icon-only.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_GRID = 2;

    public BottomButtonLayout(Context context, int layoutRes)
    {
        super(context);
        this.context = context;
        // Given a non-null root, inflate returns that root, so contentView refers to this layout
        // and its first child is the inflated layout's top view.
        contentView = (ViewGroup) inflate(context, layoutRes, this);
        this.layoutRes = layoutRes;
    }

    /**
     * Clears the context, so setup or setupMinimal called afterwards would throw when they read
     * resources. removeAllViewsInLayout detaches the children without requesting a new layout
     * pass.
     */
    public void release()
    {
        context = null;
        overlayLayout = null;
        if(contentView != null)
        {
            contentView.removeAllViewsInLayout();
            contentView = null;
        }
    }

    private Context context;
    private boolean selected = false;
    /**
     * While false, setEnabled calls are ignored; only applyEnabled changes this flag.
     */
    private boolean enabledOverride = true;
    private int layoutRes = 0;
    private int buttonType = 0;
    private boolean iconOnly = false;
    private int paddingMode = TYPE_PLAIN;
    private LinearLayout overlayLayout = null;
    private GroupTouchListener touchListener;

    /**
     * The overlay button is visible only when TalkBack is on, so a screen reader gets a focusable
     * target carrying the label. Otherwise the overlay is GONE.
     */
    public void setup(int type, int iconRes, String label, boolean isIconOnly, int padding)
    {
        buttonType = type;
        iconOnly = isIconOnly;
        paddingMode = padding;
        context.getResources().getDimensionPixelSize(R.dimen.bottom_pen_btn_3depth_height);
        ImageView iconImage = (ImageView) findViewById(R.id.icon);
        if(iconImage != null)
        {
            iconImage.setImageResource(iconRes);
            if (isIconOnly)
            {
                iconImage.setContentDescription(label);
            }
        }
        Button overlayText = (Button) findViewById(R.id.overlay_text);
        if(overlayText != null)
        {
            overlayText.setContentDescription(label);
            // setTouchListener() must come before setup(). Otherwise the overlay gets the listener's current
            // value, null if never set.
            overlayText.setOnTouchListener(touchListener);

            if(CollageUtils.isTalkBackEnabled(context))
            {
                overlayText.setVisibility(View.VISIBLE);
            }
            else
            {
                overlayText.setVisibility(View.GONE);
            }
        }

        // A measure spec of 0 is UNSPECIFIED with size 0, so the children are measured at their
        // wanted size.
        contentView.measure(0, 0);
        int padDim = context.getResources().getDimensionPixelSize(R.dimen.submenu_icon_padding);
        // Icon-only buttons keep the layout's own padding. Example with padDim 8: TYPE_PLAIN gives
        // (0, 8, 8, 8) and TYPE_GRID gives (0, 8, 0, 8).
        if (!isIconOnly)
        {
            switch (paddingMode)
            {
                case TYPE_PLAIN:
                    contentView.setPadding(0, padDim, padDim, padDim);
                    break;
                case TYPE_BACKGROUND:
                    contentView.setPadding(padDim, padDim, padDim, padDim);
                    break;
                case TYPE_GRID:
                    contentView.setPadding(0, padDim, 0, padDim);
                    break;
            }
        }

        TextView textLabel = (TextView) findViewById(R.id.text);
        Typeface typeface = Typeface.create("sans-serif-regular", Typeface.NORMAL);
        if(textLabel != null)
        {
            textLabel.setTypeface(typeface);

            if(label != null)
            {
                // Outer spaces are trimmed first. "Photo Frame" becomes "Photo\nFrame", but a
                // three-word label, or one with a double space (which splits into three parts
                // including an empty one), is left on a single line.
                String modified = label.trim();
                // Separate the string into two lines (if there's 2 words)
                if(modified.contains(" "))
                {
                    String[] split = modified.split(" ");
                    if (split.length == 2)
                    {
                        modified = split[0] + "\n" + split[1];
                    }
                }
                textLabel.setText(modified);
            }
        }

        // The view id becomes the button type, so a button can be found by its type.
        this.setId(type);
    }

    /**
     * Same icon and overlay wiring as setup, but it leaves padding, typeface and label text as
     * inflated.
     */
    public void setupMinimal(int type, int iconRes, String label, boolean isIconOnly, int padding)
    {
        buttonType = type;
        iconOnly = isIconOnly;
        paddingMode = padding;
        ImageView iconImage = (ImageView) findViewById(R.id.icon);
        if(iconImage != null)
        {
            iconImage.setImageResource(iconRes);
            if (isIconOnly)
            {
                iconImage.setContentDescription(label);
            }
        }
        Button overlayText = (Button) findViewById(R.id.overlay_text);
        if(overlayText != null)
        {
            overlayText.setContentDescription(label);
            overlayText.setOnTouchListener(touchListener);

            if(CollageUtils.isTalkBackEnabled(context))
            {
                overlayText.setVisibility(View.VISIBLE);
            }
            else
            {
                overlayText.setVisibility(View.GONE);
            }
        }

        contentView.measure(0, 0);
        context.getResources().getDimensionPixelSize(R.dimen.submenu_icon_padding);
        this.setId(type);
    }

    public int getButtonType()
    {
        return buttonType;
    }

    public void hideOverlay()
    {
        if(overlayLayout != null)
        {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * super.setSelected runs only when an inflated child exists. The check mark is shown only for
     * the bottom_collage_bg_button_with_bg layout, and resource 0 clears it in every other case.
     */
    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        if(getChildAt(0) != null)
        {
            getChildAt(0).setSelected(selected);
            super.setSelected(this.selected);
        }

        ImageView iconOverlayImage = (ImageView) findViewById(R.id.icon_overlay);
        if(iconOverlayImage != null)
        {
            if (selected && layoutRes == R.layout.bottom_collage_bg_button_with_bg)
            {
                iconOverlayImage.setImageResource(R.drawable.edit_popup_select_check);
            }
            else {
                iconOverlayImage.setImageResource(0);
            }
        }

        // Marquee ellipsizing is turned on each time selection changes.
        TextView textLabel = (TextView) findViewById(R.id.text);
        if (textLabel != null)
        {
            textLabel.setSelected(selected);

            textLabel.setHorizontalFadingEdgeEnabled(true);
            textLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    /**
     * After applyEnabled(false), a later setEnabled(true) is ignored until applyEnabled(true)
     * runs.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if(enabledOverride)
        {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void setPressed(boolean press)
    {
        super.setPressed(press);
    }

    /**
     * Stores the override flag first, then restyles the children. It calls super.setEnabled
     * directly so the change applies even when disabling. Any exception thrown while restyling is
     * printed, and the steps after it are skipped.
     */
    public void applyEnabled(boolean enabled, int id)
    {
        enabledOverride = enabled;
        try
        {
            TextView textLabel = (TextView) findViewById(R.id.text);
            if(textLabel != null)
            {
                if(enabled)
                {
                    switch(id)
                    {
                        // This one id uses the state-list color; every other enabled button gets
                        // plain super-white text.
                        case 506462210:
                            textLabel.setTextColor(CollageUtils.buttonColorStates);
                            break;
                        default:
                            textLabel.setTextColor(CollageUtils.getSuperWhiteColor());
                            break;
                    }
                }
                else
                {
                    textLabel.setTextColor(CollageUtils.getDimWhiteColor());
                }

                textLabel.setEnabled(enabled);
                textLabel.setHorizontalFadingEdgeEnabled(true);
                textLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }

            ImageView iconImage = (ImageView) findViewById(R.id.icon);
            if(iconImage != null)
            {
                // Alpha is restored to 255 only on enable; disabling leaves it as it is.
                if(enabled)
                {
                    iconImage.setAlpha(255);
                }
                iconImage.setEnabled(enabled);
            }

            View v = getChildAt(0);
            if(v != null)
            {
                v.setEnabled(enabled);
                v.setFocusable(enabled);
            }

            super.setEnabled(enabled);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * With TalkBack on, icon-style buttons report the overlay button's focus and others report the
     * inflated top view's focus. With TalkBack off, icon-only buttons ask the icon image. A null
     * contentView yields false, and a null context skips the TalkBack branch.
     */
    @Override
    public boolean isFocused()
    {
        boolean focused = false;
        if (context != null && CollageUtils.isTalkBackEnabled(context))
        {
            if (iconOnly || layoutRes == R.layout.bottom_icon_button_layout || layoutRes == R.layout.bottom_icon_multi_grid_button_layout)
            {
                Button iconBtn = (Button)findViewById(R.id.overlay_text);
                if(iconBtn != null)
                    return iconBtn.isFocused();
            }
            else
            {
                focused = contentView == null ? false : contentView.getChildAt(0).isFocused();
            }
        }
        else if (iconOnly)
        {
            ImageView iconImageView = (ImageView) findViewById(R.id.icon);
            if(iconImageView != null)
            {
                focused = iconImageView.isFocused();
            }
        }
        else
        {
            focused = contentView == null ? false : contentView.getChildAt(0).isFocused();
        }
        return focused;
    }

    private ViewGroup contentView = null;

    /**
     * Only stores the listener; setup and setupMinimal hand it to the overlay button.
     */
    public void setTouchListener(GroupTouchListener listener)
    {
        touchListener = listener;
    }
}
