package com.studio.collageeditor.multigrid.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

/**
 * <code>ColorPickerPopup</code> is a linear layout which provides a set of
 * pre-defined colors and a custom color for background selection.
 */
public class ColorPickerPopup extends LinearLayout {
    /**
     * The predefined color initializer count.
     */
    private final int colorCount = 14;
    /**
     * The predefined color 1.
     */
    private final int defaultColor = CollageUtils.getSuperWhiteColor();
    /**
     * The predefined color 2.
     */
    private final int swatchColor02 = 0xFFFDFF2D;
    /**
     * The predefined color 3.
     */
    private final int swatchColor03 = 0xFFFF835D;
    /**
     * The predefined color 4.
     */
    private final int swatchColor04 = 0xFFFF3B5B;
    /**
     * The predefined color 5.
     */
    private final int swatchColor05 = 0xFFFF49C9;
    /**
     * The predefined color 6.
     */
    private final int swatchColor06 = 0xFFCA85FF;
    /**
     * The predefined color 7.
     */
    private final int swatchColor07 = 0xFF7A37DE;
    /**
     * The predefined color 8.
     */
    private final int swatchColor08 = 0xFF01942E;
    /**
     * The predefined color 9.
     */
    private final int swatchColor09 = 0xFF38A8FF;
    /**
     * The predefined color 10.
     */
    private final int swatchColor10 = 0xFF3367FD;
    /**
     * The predefined color 11.
     */
    private final int swatchColor11 = 0xFFA6A5A5;
    /**
     * The predefined color 12.
     */
    private final int swatchColor12 = 0xFF363636;
    /**
     * The predefined color 13.
     */
    private final int swatchColor13 = 0xFF000000;
    /**
     * The color picker popup background resource id.
     */
    public static int POPUP_BACKGROUND = R.drawable.collage_color_popup;
    /**
     * The activity context which created this object.
     */
    private Context context = null;
    /**
     * The main linear layout popup view of the class contains the
     * palette image.
     */
    private LinearLayout popupView = null;
    /**
     * The linear layout swatch views list.
     */
    private ArrayList<LinearLayout> swatchViews = null;
    /**
     * The palette relative layout view.
     */
    private RelativeLayout paletteView = null;
    /**
     * The picker container layout view container.
     */
    private LinearLayout pickerContainer = null;
    /**
     * The selected chip linear layout view object.
     */
    private LinearLayout selectedChip = null;
    /**
     * The selected palette picker linear layout view.
     */
    private LinearLayout palettePicker = null;
    /**
     * The custom color picked linear layout view.
     */
    private LinearLayout customColorView = null;
    /**
     * The view click listener for swatch color views.
     */
    private OnClickListener swatchClickListener = null;
    /**
     * The view touch listener for palette view.
     */
    private OnTouchListener paletteTouchListener = null;
    /**
     * The palette bitmap.
     */
    private Bitmap paletteBitmap = null;
    /**
     * The <code>ColorPickerCallback</code> interface instance
     * to handle the color changes and notify color updates.
     */
    private ColorPickerCallback colorPickerCallback = null;
    /**
     * The current picked color to be exchanged between the <code>ColorPickerPopup</code>
     * users.
     */
    private int currentColor = CollageUtils.getSuperWhiteColor();
    /**
     * The paletteWidth.
     */
    private int paletteWidth = 0;
    /**
     * The paletteHeight.
     */
    private int paletteHeight = 0;
    /**
     * The pickerWidth.
     */
    private int pickerWidth = 0;
    /**
     * The pickerHeight.
     */
    private int pickerHeight = 0;
    /**
     * The focus change listener for swatch views which provide swatch color
     * selection transitions.
     */
    private OnFocusChangeListener swatchFocusListener = new OnFocusChangeListener() {
        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View
         * , boolean)
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus selects a swatch exactly as a click does. Both handlers must be kept
            // in step.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.collage_colorpicker_color_01:
                        currentColor = defaultColor;
                        break;

                    case R.id.collage_colorpicker_color_02:
                        currentColor = swatchColor02;
                        break;

                    case R.id.collage_colorpicker_color_03:
                        currentColor = swatchColor03;
                        break;

                    case R.id.collage_colorpicker_color_04:
                        currentColor = swatchColor04;
                        break;

                    case R.id.collage_colorpicker_color_05:
                        currentColor = swatchColor05;
                        break;

                    case R.id.collage_colorpicker_color_06:
                        currentColor = swatchColor06;
                        break;

                    case R.id.collage_colorpicker_color_07:
                        currentColor = swatchColor07;
                        break;

                    case R.id.collage_colorpicker_color_08:
                        currentColor = swatchColor08;
                        break;

                    case R.id.collage_colorpicker_color_09:
                        currentColor = swatchColor09;
                        break;

                    case R.id.collage_colorpicker_color_10:
                        currentColor = swatchColor10;
                        break;

                    case R.id.collage_colorpicker_color_11:
                        currentColor = swatchColor11;
                        break;

                    case R.id.collage_colorpicker_color_12:
                        currentColor = swatchColor12;
                        break;

                    case R.id.collage_colorpicker_color_13:
                        currentColor = swatchColor13;
                        break;

                    case R.id.collage_colorpicker_color_14:
                        // The custom swatch reuses the last color stored by setCurrentColor, read
                        // back from its tag.
                        currentColor = ((Integer) customColorView.getTag()).intValue();
                        break;
                }

                // Choosing a swatch hides the palette marker. The selection chip moves to the
                // swatch only if the callback returns true. colorPickerCallback is called
                // unchecked, so it must be set before any swatch is used.
                positionPicker(null, false);

                if (colorPickerCallback.onColorSelected(currentColor)) {
                    setSelected(v);
                }
            }
        }
    };

    /**
     * Instantiates a new color picker popup.
     *
     * @param context The activity context which created this object.
     */
    public ColorPickerPopup(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Sets the palette picker location point on x,y coordinates relative
     * to the left and top of the palette image view.
     *
     * @param event      The motion event of on touch listener of the palette image view.
     * @param fromTouch  the from touch
     */
    private void positionPicker(MotionEvent event, boolean fromTouch) {
        // When fromTouch is false the event is not read and may be null; the marker is only
        // hidden.
        if (fromTouch) {
            palettePicker.setVisibility(View.VISIBLE);

            // The marker is centred on the touch point by subtracting half its size, then clamped
            // so at most half of it overhangs the palette. With pickerWidth 20, a touch at x=3
            // gives a left margin of -7, and -15 would be clamped to -10.
            RelativeLayout.LayoutParams palettePickerLayoutParams = (RelativeLayout.LayoutParams) palettePicker
                    .getLayoutParams();
            // if we are responding to a touch
            palettePickerLayoutParams.setMargins((int) event.getX() - (pickerWidth / 2),
                    palettePickerLayoutParams.topMargin, palettePickerLayoutParams.rightMargin,
                    palettePickerLayoutParams.bottomMargin);
            palettePickerLayoutParams.topMargin = (int) event.getY()
                    - (pickerHeight / 2);

            // make sure we don't exceed our paletteView boundaries
            palettePickerLayoutParams.setMargins(Math.min((paletteView.getWidth() -
                            paletteView.getPaddingLeft() - (pickerWidth / 2)),
                    palettePickerLayoutParams.leftMargin), palettePickerLayoutParams.topMargin,
                    palettePickerLayoutParams.rightMargin, palettePickerLayoutParams.bottomMargin);
            palettePickerLayoutParams.setMargins(Math.max(-(pickerWidth / 2),
                    palettePickerLayoutParams.leftMargin), palettePickerLayoutParams.topMargin,
                    palettePickerLayoutParams.rightMargin, palettePickerLayoutParams.bottomMargin);

            // The vertical clamp mirrors the horizontal one. The top margin stays between
            // -pickerHeight/2 and the palette height minus its top padding minus pickerHeight/2.
            palettePickerLayoutParams.topMargin = Math.min((paletteView
                    .getHeight() - paletteView.getPaddingTop())
                    - (pickerHeight / 2), palettePickerLayoutParams.topMargin);
            palettePickerLayoutParams.topMargin = Math.max(-(pickerHeight / 2),
                    palettePickerLayoutParams.topMargin);

            palettePicker.setLayoutParams(palettePickerLayoutParams);
        } else {
            //If we are responding to a selected color
            palettePicker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initialize the child views and containers and offset positions.
     *
     * @param context The activity context view which created this object.
     */
    private void initViews(Context context) {
        this.context = context;

        // Inflated without a parent, so popupView stays detached until togglePopup adds it to a
        // container; it also starts out GONE.
        popupView = (LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.collage_colorpicker_popup, null);
        paletteView = (RelativeLayout) popupView
                .findViewById(R.id.collage_colorpicker_palette);

        popupView.setVisibility(View.GONE);

        selectedChip = (LinearLayout) popupView
                .findViewById(R.id.collage_colorpicker_picker);
        palettePicker = (LinearLayout) popupView
                .findViewById(R.id.collage_colorpicker_palette_picker);
        palettePicker.setVisibility(View.INVISIBLE);

        // This bitmap is decoded only to read its size and is recycled right away. Only
        // pickerWidth and pickerHeight are kept.
        Bitmap bitmap = BitmapFactory.decodeResource(this.context
                        .getResources(),
                R.drawable.decoration_color_palette_picker);
        pickerWidth = bitmap.getWidth();
        pickerHeight = bitmap.getHeight();

        CollageUtils.recycleBitmap(bitmap);

        // This must run before bindSwatches and before the palette touch listener is attached
        // below. Otherwise null listeners would be set on the views.
        bindListeners();

        bindSwatches();

        if (paletteView != null) {
            paletteView.setOnTouchListener(paletteTouchListener);
        }

    }

    /**
     * Init popup view background.
     *
     * @param backgroundResource The resource id of popup background.
     */
    public void setBackground(int backgroundResource) {
        // Only the POPUP_BACKGROUND resource enables immediate color reporting while dragging. Any
        // other value leaves hasCustomBackground as it was.
        if (backgroundResource == ColorPickerPopup.POPUP_BACKGROUND) {
            hasCustomBackground = true;
        }
        popupView.setBackgroundResource(backgroundResource);
    }

    /**
     * Sets the color picker callback.
     *
     * @param colorPickerCallback The color picker callback.
     */
    public void setColorPickerCallback(ColorPickerCallback colorPickerCallback) {
        this.colorPickerCallback = colorPickerCallback;
    }

    /**
     * Lays out the children using the default <code>LinearLayout</code> behaviour.
     *
     * @param changed Is changed
     * @param l       The left position relative to the parent.
     * @param t       The top position relative to the parent.
     * @param r       The right position relative to the parent.
     * @param b       The bottom position relative to the parent.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Bind listeners to color picker views.
     */
    private void bindListeners() {

        // Consume touches on the popup so they don't reach the views below
        popupView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the popup, so none falls through to the
                // views behind it.
                return true;
            }
        });

        if (swatchClickListener == null) {
            swatchClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.collage_colorpicker_color_01:
                            currentColor = defaultColor;
                            break;

                        case R.id.collage_colorpicker_color_02:
                            currentColor = swatchColor02;
                            break;

                        case R.id.collage_colorpicker_color_03:
                            currentColor = swatchColor03;
                            break;

                        case R.id.collage_colorpicker_color_04:
                            currentColor = swatchColor04;
                            break;

                        case R.id.collage_colorpicker_color_05:
                            currentColor = swatchColor05;
                            break;

                        case R.id.collage_colorpicker_color_06:
                            currentColor = swatchColor06;
                            break;

                        case R.id.collage_colorpicker_color_07:
                            currentColor = swatchColor07;
                            break;

                        case R.id.collage_colorpicker_color_08:
                            currentColor = swatchColor08;
                            break;

                        case R.id.collage_colorpicker_color_09:
                            currentColor = swatchColor09;
                            break;

                        case R.id.collage_colorpicker_color_10:
                            currentColor = swatchColor10;
                            break;

                        case R.id.collage_colorpicker_color_11:
                            currentColor = swatchColor11;
                            break;

                        case R.id.collage_colorpicker_color_12:
                            currentColor = swatchColor12;
                            break;

                        case R.id.collage_colorpicker_color_13:
                            currentColor = swatchColor13;
                            break;

                        case R.id.collage_colorpicker_color_14:
                            currentColor = ((Integer) customColorView.getTag()).intValue();
                            break;
                    }

                    positionPicker(null, false);

                    // As in the focus listener, the chip follows only a color the callback
                    // accepts.
                    if (colorPickerCallback.onColorSelected(currentColor)) {
                        setSelected(v);
                    }
                }

            };

        }

        // Palette bitmap decode
        if (paletteBitmap == null
                || paletteBitmap.isRecycled()) {
            // Decoded once and reused; decoded again only when missing or recycled, as after
            // release.
            paletteBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.decoration_color_palette);
            // These are one less than the bitmap size, so they are the largest valid pixel indices
            // for getPixel. A 300 px wide palette gives 299.
            paletteWidth = paletteBitmap.getWidth() - 1;
            paletteHeight = paletteBitmap.getHeight() - 1;
        }

        if (paletteTouchListener == null) {
            paletteTouchListener = new OnTouchListener() {
                /*
                 * We got an event on the palette image. We move the
                 * color picker around, displaying the color we chose.
                 */

                /*
                 * (non-Javadoc)
                 *
                 * @see
                 * android.view.View.OnTouchListener#onTouch(android.view.View,
                 * android.view.MotionEvent)
                 */
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Mark the custom color swatch as the selected one
                            setSelected(customColorView);

                            // hasCustomBackground is true only after setBackground has received
                            // POPUP_BACKGROUND. Only then does each down and move report the
                            // sampled color to the callback immediately.
                            if (hasCustomBackground) {
                                setCurrentColor(colorAt(event));
                                positionPicker(event, true);
                                colorPickerCallback.onColorSelected(currentColor);
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (hasCustomBackground) {
                                setCurrentColor(colorAt(event));
                                positionPicker(event, true);
                                colorPickerCallback.onColorSelected(currentColor);
                            } else if ((Math.abs(System.currentTimeMillis() - lastPickTime) > 100)) {
                                setCurrentColor(colorAt(event));
                                positionPicker(event, true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The release reports the color under the release point. It is stored,
                            // the marker moved there and lastPickTime stamped only when the
                            // callback accepts.
                            if (colorPickerCallback.onColorSelected(colorAt(event))) {
                                setCurrentColor(colorAt(event));
                                positionPicker(event, true);
                                lastPickTime = System.currentTimeMillis();
                            }
                            break;
                    }
                    // Every palette event is consumed so that move and up events keep arriving
                    // after the down.
                    return true;
                }

            };
        }
    }

    /**
     * Color value at event coordinates of the palette view.
     * <p/>
     * We need to deal with when we run off the edge of the palette
     *
     * @param event The motion event object of the palette view user touch event.
     * @return the color value of the pixel.
     */
    private int colorAt(MotionEvent event) {

        // The touch point is shifted by half the picker view's size and then clamped so the
        // sampled pixel always stays inside the palette bitmap. With a 20 px picker and
        // paletteWidth 299, x always ends up in 10..289.
        int x = (int) event.getX() + palettePicker.getWidth() / 2;
        int y = (int) event.getY() + palettePicker.getHeight() / 2;

        x = Math.min(Math.max(palettePicker.getWidth() / 2, x), paletteWidth - palettePicker.getWidth()
                / 2);
        y = Math.min(Math.max(palettePicker.getHeight() / 2, y), paletteHeight - palettePicker.getHeight()
                / 2);

        return paletteBitmap.getPixel(x, y);
    }

    /**
     * Set only by setBackground and never cleared. lastPickTime holds the last accepted release in
     * milliseconds and is 0 until then.
     */
    private boolean hasCustomBackground = false;
    private long lastPickTime = 0;

    /**
     * Detach the colorPickerPopup from the <code>MultiGridActivity</code>'s main
     * container view or from <code>PhotoRetouching</code> container.
     */
    public void detach() {
        if (popupView != null) {
            ViewGroup parent = (ViewGroup) popupView.getParent();
            if (parent != null) {
                // removeViewInLayout detaches the view without requesting a layout pass of the
                // parent.
                parent.removeViewInLayout(popupView);
            }
        }

        // The container is looked up again from the hosting activity's layout.
        if (context instanceof MultiGridActivity) {
            pickerContainer = (LinearLayout) ((MultiGridActivity) context)
                    .findViewById(R.id.color_picker_layout);
        }
        if (context instanceof PhotoRetouching) {
            pickerContainer = (LinearLayout) ((PhotoRetouching) context)
                    .findViewById(R.id.color_picker_layout);
        }
    }

    /**
     * Releases the view and internal container and view contents to recycle
     * resources.
     */
    public void release() {
        // After release, popupView and the palette bitmap are gone. togglePopup, isShowing and
        // palette touches must not be used again.
        if (swatchViews != null) {
            for (LinearLayout colorView : swatchViews) {
                colorView.removeAllViews();
            }
            swatchViews.clear();
            swatchViews = null;
        }
        paletteView = null;
        swatchViews = null;
        paletteTouchListener = null;
        swatchClickListener = null;
        paletteBitmap = CollageUtils.recycleBitmap(paletteBitmap);
        popupView = null;
    }

    /**
     * Bind color swatches.
     */
    private void bindSwatches() {
        if (swatchViews == null) {
            swatchViews = new ArrayList<LinearLayout>();
        }

        // Swatches are found as color_01 plus an offset, so all fourteen are reached only if their
        // ids are consecutive in that order. An id with no view in the layout is skipped rather
        // than failing.
        for (int i = 0; i < colorCount; ++i) {
            LinearLayout colorSwatch = (LinearLayout) popupView
                    .findViewById(R.id.collage_colorpicker_color_01 + i);
            if (colorSwatch != null) {
                // swatchClickListener must already exist here, which is why initViews calls
                // bindListeners before bindSwatches.
                colorSwatch.setOnClickListener(swatchClickListener);

                colorSwatch.setOnFocusChangeListener(swatchFocusListener);

                swatchViews.add(colorSwatch);
            }
        }

        // Set up the custom color swatch
        customColorView = (LinearLayout) popupView
                .findViewById(R.id.collage_colorpicker_color_14);

        // Set up the starting colors
        setCurrentColor(defaultColor);
    }

    /**
     * Set the passed in rectangle view as current background color view in the
     * selected chip relative view.
     *
     * @param view The current background color rectangle linear layout view.
     */
    private void setSelected(View view) {
        // A null view hides the chip.
        if (view != null) {
            selectedChip.setVisibility(VISIBLE);

            int pickerSize = (int) context.getResources().getDimension(
                    R.dimen.collage_colorpicker_chip_picker_width);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedChip
                    .getLayoutParams();
            // Centres the chip on the given view using the view's position in its parent. A view
            // at left 100 and width 40 with a 30 px chip gives a left margin of 105.
            layoutParams.setMargins(view.getLeft() + (view.getWidth() / 2)
                            - (pickerSize / 2), layoutParams.topMargin,
                    layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.topMargin = view.getTop() + (view.getHeight() / 2)
                    - (pickerSize / 2);

            selectedChip.setLayoutParams(layoutParams);
        } else {
            // we are responding to a selected color
            selectedChip.setVisibility(INVISIBLE);
        }
    }

    /**
     * Gets the current color.
     * <br/>Returns the current color picked by the popup user.
     *
     * @return the current color
     */
    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Sets the current color.
     * <br/>Sets the current color for the popup for the users to edit.
     *
     * @param currentColor The current color to set to popup.
     */
    public void setCurrentColor(int currentColor) {
        // A color of 0 is stored as the super-white color, so fully transparent black can never be
        // current. Opaque black 0xFF000000 is non-zero and passes through unchanged.
        if (currentColor == 0) {
            this.currentColor = CollageUtils.getSuperWhiteColor();
        } else {
            this.currentColor = currentColor;
        }
        // The color_14 handlers cast this tag back to Integer. It must therefore always hold the
        // current color, and bindSwatches sets it before any swatch can be clicked.
        customColorView.setBackgroundColor(this.currentColor);
        customColorView.setTag(this.currentColor);
    }

    /**
     * Sets the popup view position in linear layout.
     *
     * @param x             The x coordinates of external view.
     * @param y             The y coordinates of external view.
     * @param isMultiGrid Is multi grid
     */
    private void setPopupPosition(int x, int y, boolean isMultiGrid) {
        LinearLayout.LayoutParams popupViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int left_margin = (int) context.getResources()
                .getDimension(R.dimen.collage_colorpicker_left_margin);
        popupViewLayoutParams.setMargins(left_margin,
                popupViewLayoutParams.topMargin,
                popupViewLayoutParams.rightMargin,
                popupViewLayoutParams.bottomMargin);

        int margin = (int) context.getResources().getDimension(
                R.dimen.collage_colorpicker_margin);

        // Only the top margin follows y, raised by collage_colorpicker_margin. The left margin is
        // a fixed dimension, and new params replace any set before.
        popupViewLayoutParams.topMargin = y - margin;

        popupView.setLayoutParams(popupViewLayoutParams);
    }

    /**
     * Toggle.
     *
     * @param display     The force show or hide the popup view.
     * @param isMultiGrid Is multi grid
     * @return true, if the popup was hidden
     */
    public boolean togglePopup(boolean display, boolean isMultiGrid) {
        // Any existing parent is removed first, because a view can have only one parent and
        // addView below would otherwise throw.
        ViewGroup parent = (ViewGroup) popupView.getParent();
        if (parent != null) {
            parent.removeViewInLayout(popupView);
        }

        // context is cast according to isMultiGrid alone. The flag must match the activity that
        // created this popup, or the cast fails.
        if (isMultiGrid) {
            pickerContainer = (LinearLayout) ((MultiGridActivity) context)
                    .findViewById(R.id.color_picker_layout);
        } else {
            pickerContainer = (LinearLayout) ((PhotoRetouching) context)
                    .findViewById(R.id.color_picker_layout);
        }

        if (display) {
            // The popup is re-added when it is hidden or when the container has no children, for
            // example after detach.
            if (popupView.getVisibility() != View.VISIBLE
                    || pickerContainer.getChildCount() == 0) {
                pickerContainer.setVisibility(VISIBLE);
                pickerContainer.addView(popupView);
                popupView.setVisibility(View.VISIBLE);

                // Outside MultiGridActivity, the palette block gets an extra top margin from
                // resources.
                if (!(context instanceof MultiGridActivity)) {
                    RelativeLayout colorPickerLayout = (RelativeLayout) popupView
                            .findViewById(R.id.collage_colorpicker_color);

                    LinearLayout.LayoutParams paletteViewLayoutParams = (LinearLayout.LayoutParams) colorPickerLayout
                            .getLayoutParams();
                    paletteViewLayoutParams.topMargin = (int) context
                            .getResources().getDimension(
                                    R.dimen.color_picker_topmargin);

                    colorPickerLayout.setLayoutParams(paletteViewLayoutParams);

                    return false;
                }

            }
        } else {
            // Hide the palette
            if (popupView.getVisibility() == View.VISIBLE) {
                pickerContainer.setVisibility(GONE);
                popupView.setVisibility(View.GONE);
                return true;
            }
        }
        // Returns true only when a visible popup was hidden; the show path always yields false.
        return false;
    }

    /**
     * Shows or hides the popup container view and positions it by the y
     * coordinate.
     *
     * @param display     The force show or hide the popup view.
     * @param x           The x coordinates of external view.
     * @param y           The y coordinates of external view.
     * @param isMultiGrid Is multi grid
     */
    public void showAt(boolean display, int x, int y, boolean isMultiGrid) {
        // The popup is toggled first so the new layout params apply in its current container. The
        // position is set even when hiding.
        togglePopup(display, isMultiGrid);
        setPopupPosition(x, y, isMultiGrid);
    }

    /**
     * Checks if the ColorPicker popup container view is visible.
     *
     * @return true : if the popup is visible.
     * false : if the popup is hidden.
     */
    public boolean isShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    /**
     * <code>ColorPickerCallback</code> interface to exchange data changes to
     * enclosing class [i.e. <code>PhotoRetouching</code> or
     * <code>MultiGridActivity</code>].
     *
     * @see com.studio.collageeditor.PhotoRetouching
     * @see com.studio.collageeditor.multigrid.MultiGridActivity
     */
    public interface ColorPickerCallback {
        boolean onColorSelected(int color);
    }
}
