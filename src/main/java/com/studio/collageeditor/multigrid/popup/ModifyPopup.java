package com.studio.collageeditor.multigrid.popup;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

/**
 * Modify Popup class, serves for modifying the selected gridviews.
 */
public class ModifyPopup extends LinearLayout {

    /**
     * Flag for indicating if animating or not.
     */
    private boolean animating = false;

    /**
     * Context of <code>MultiGridActivity</code>.
     */
    private Context context = null;

    /**
     * Layout which contains the popupview.
     */
    private FrameLayout mainLayout = null;

    /**
     * Linear layout's instance of the popup.
     */
    private LinearLayout popupView = null;

    /**
     * List of Views of buttons.
     */
    private ArrayList<FrameLayout> buttonViews = null;

    /**
     * Touch listener for handling buttons.
     */
    private OnTouchListener buttonTouchListener = null;

    /**
     * Callback instance for responding to button selects.
     */
    private ModifyPopupCallback callback = null;

    /**
     * Constructor of modify popup.
     *
     * @param context Context of <code>MultiGridActivity</code>
     */
    public ModifyPopup(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Set the callback instance
     *
     * @param callback instance
     */
    public void setModifyPopupCallback(ModifyPopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Initializes all views of popup.
     *
     * @param context Context of <code>MultiGridActivity</code>
     */
    private void initViews(Context context) {
        this.context = context;

        // The context must be a MultiGridActivity; the popup is hosted in its main_layout. toggle
        // re-resolves that layout on every call.
        mainLayout = (FrameLayout) ((MultiGridActivity) this.context)
                .findViewById(R.id.main_layout);

        popupView = (LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.collage_modify_popup, null);

        popupView.setVisibility(View.GONE);

        createTouchListener();

        bindButtons();

    }

    /**
     * Kept{@link #initViews(Context)} clean, bind all buttons to the
     * touch listener and set up their labels.
     */
    private void bindButtons() {

        final Typeface fontTypeface = Typeface
                .create("sans-serif", Typeface.NORMAL);

        if (buttonViews == null) {
            buttonViews = new ArrayList<FrameLayout>();
        }
        buttonViews.clear();

        for (int i = 0; i < 2; ++i) {
            // Buttons are found as collage_modify_01_replace plus 0 and 1, so the second id
            // must directly follow the first. Neither lookup is null-checked.
            FrameLayout buttonView = (FrameLayout) popupView
                    .findViewById(R.id.collage_modify_01_replace + i);
            buttonView.setOnTouchListener(buttonTouchListener);
            TextView textView = (TextView) buttonView.findViewById(R.id.text);
            if (textView != null) {
                textView.setTypeface(fontTypeface);
                textView.setHorizontalFadingEdgeEnabled(true);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            buttonViews.add(buttonView);
        }
    }

    /**
     * Create new touch listener for buttons.
     */
    private void createTouchListener() {
        if (buttonTouchListener == null) {
            buttonTouchListener = new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            // The option fires only if the finger lifts while the button is still
                            // pressed. Moving outside clears pressed, so sliding off cancels.
                            // Hiding starts before the callback gets the button id, and callback
                            // must be set by then.
                            if (v.isPressed()) {
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                                v.setPressed(false);
                                v.setSelected(false);
                                toggle(false, true);
                                callback.onModifyOption(v.getId());
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (CollageUtils.isEventInsideView(v, event)) {
                                v.setPressed(true);
                            } else {
                                v.setPressed(false);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            break;
                    }
                    // setHotspot exists from Lollipop. Moving the hotspot makes the overlay
                    // background's touch feedback start at the finger.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        View iconOverlay = v
                                .findViewById(R.id.icon_overlay);
                        if (iconOverlay != null
                                && iconOverlay.getBackground() != null) {
                            iconOverlay.getBackground().setHotspot(event.getX(),
                                    event.getY());
                        }
                    }
                    // Every event is consumed so that move and up events reach this listener.
                    return true;
                }
            };
        }
    }

    /**
     * Toggles the popup view visibility on <code>MultiGridActivity</code>'s
     * main layout view.
     *
     * @param display The flag for indicating if popup should be displayed or hidden.
     * @param animate The flag for indicating if toggle should be performed in animated form or normal form.
     * @return True if the popup was visible and has been hidden, false otherwise.
     */
    public boolean toggle(boolean display, boolean animate) {
        boolean result = false;

        mainLayout = (FrameLayout) ((MultiGridActivity) context)
                .findViewById(R.id.main_layout);

        if (display) {
            if (popupView != null) {
                // The popup is removed from any current parent before being added to main_layout,
                // since a view can have only one parent.
                ViewGroup parent = (ViewGroup) popupView
                        .getParent();
                if (parent != null) {
                    parent.removeViewInLayout(popupView);
                }
            }

            setVisibility(VISIBLE);
            popupView.setVisibility(View.VISIBLE);
            mainLayout.addView(popupView);

            // The popup grows from 90% to full size about its centre while fading from 60% to
            // opaque over 85 ms. The set is built either way but started only when animate is
            // true.
            AnimationSet as = new AnimationSet(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f,
                    1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1f);
            as.addAnimation(scaleAnimation);
            as.addAnimation(alphaAnimation);
            as.setDuration(85);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });

            if (animate) {
                popupView.clearAnimation();
                popupView.startAnimation(as);
            }

        } else {
            // Hide the popup
            if (popupView.getVisibility() == View.VISIBLE) {
                // If the popup is not visible, hiding does nothing and the result stays false.
                AnimationSet as = new AnimationSet(true);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f,
                        1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.6f);
                as.addAnimation(scaleAnimation);
                as.addAnimation(alphaAnimation);
                as.setDuration(85);
                as.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    // With animation, the popup stays attached and visible until the animation
                    // ends. isAnimating is true in between.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (popupView != null) {
                            ViewGroup parent = (ViewGroup) popupView
                                    .getParent();
                            if (parent != null) {
                                parent.removeViewInLayout(popupView);
                            }
                        }
                        setVisibility(GONE);
                        popupView.setVisibility(View.GONE);

                        animating = false;

                    }
                });

                if (animate) {
                    popupView.clearAnimation();
                    popupView.startAnimation(as);
                } else {
                    // Without animation, the popup is detached and hidden at once.
                    if (popupView != null) {
                        ViewGroup parent = (ViewGroup) popupView
                                .getParent();
                        if (parent != null) {
                            parent.removeViewInLayout(popupView);
                        }
                    }
                    setVisibility(GONE);
                    popupView.setVisibility(View.GONE);
                }

                // True whenever a visible popup started hiding, even if its animation is still
                // running.
                result = true;
            }
        }
        return result;
    }

    /**
     * Displays the popup in selected cell and it displays next to selected
     * cell.
     *
     * @param display  The flag for indicating if popup should be displayed or hidden.
     * @param selectedCell The selected rect on the grid view cell object
     * @return True if the popup has been hidden, false otherwise.
     */
    public boolean toggleAtRect(boolean display, RectF selectedCell) {
        // setPosition runs after toggle has added the view, and it replaces the layout params with
        // FrameLayout params for main_layout.
        boolean result = toggle(display, true);
        if (display) {
            setPosition(selectedCell);
        }
        return result;
    }

    /**
     * @return True if popup is visible, false otherwise
     */
    public boolean isShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the popup's position on the main container layout.
     *
     * @param selectedCell The rect view which is currently selected to be modified as new Layout Param
     */
    public void setPosition(RectF selectedCell) {
        if (selectedCell != null) {
            int offsetX = ViewState.getOffsetX();
            int offsetY = ViewState.getOffsetY();

            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.collage_modifypopup_width);

            int height = context.getResources().getDimensionPixelSize(
                    R.dimen.collage_modifypopup_height);

            int y = (int) selectedCell.bottom;

            int x = (int) (selectedCell.centerX() - width / 2);

            // If the centred popup would reach past offsetX, it is moved to end at min(offsetX,
            // right/2). For example, with offsetX 400, a cell from 250 to 450 and width 200, the
            // centred x of 250 overflows, so x = min(400, 225) - 200 = 25. A negative x is then
            // set to 0.
            if (offsetX < x + width) {
                x = (int) (Math.min(offsetX, selectedCell.right / 2) - width);
            } else if (x < 0) {
                x = Math.max(0, (int) selectedCell.left / 2);
            }
            if (x < 0) {
                x = 0;
            }

            // If the popup does not fit below the cell, it goes above it. With offsetY 800, height
            // 150 and cell bottom 700, 800 < 850, so y = top - 150, or the cell top if that is
            // negative.
            if (offsetY < y + height) {
                y = (int) (selectedCell.top - height);
                if (y < 0) {
                    y = (int) selectedCell.top;
                }
            }

            FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            popupParams.topMargin = y;

            popupParams.setMargins(x, popupParams.topMargin,
                    popupParams.rightMargin,
                    popupParams.bottomMargin);
            popupView.setLayoutParams(popupParams);
        }
    }

    /**
     * @return the flag for if the popup is currently animating.
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Free up the state.
     */
    public void release() {
        // After release, context and callback are null, so toggle and button touches must not run
        // again.
        context = null;

        buttonTouchListener = null;

        if (buttonViews != null) {
            for (FrameLayout buttonView : buttonViews) {
                buttonView.removeAllViews();
            }
            buttonViews.clear();
            buttonViews = null;
        }

        callback = null;

        if (popupView != null) {
            ViewGroup parent = (ViewGroup) popupView
                    .getParent();
            if (parent != null) {
                parent.removeViewInLayout(popupView);
            }
        }

        if (mainLayout != null) {
            mainLayout = null;
        }
    }

    /**
     * Callback for responding to the popup buttons; receives the id of the
     * pressed button view.
     */
    public interface ModifyPopupCallback {
        void onModifyOption(int buttonResId);
    }
}
