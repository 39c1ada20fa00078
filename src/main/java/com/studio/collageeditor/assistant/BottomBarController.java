/*
 * Builds a row of seven bottom buttons inside the activity's main button layout, spaces them
 * across the screen, and drives a SubMenuController that opens above the active button.
 * rebuildButtons creates and measures the buttons and stores their summed width in
 * totalButtonWidth. applyMargins turns that width and the screen size into per-button margins;
 * rebuildButtons, relayout, relayoutButtons and the layout-finished callback all call it. The
 * active option is read from ViewState.ResourceIds, and most calls reach subMenu only while
 * isAnyOptionActive holds. The animating and pendingMiddleVisible flags let hideSubMenu delay
 * showing the middle button until its fade ends. release drops context, buttons and the layout
 * reference, which ends the object's use.
 */
package com.studio.collageeditor.assistant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.BottomButtonLayout;
import com.studio.collageeditor.Gui.CustomButtonLinearLayout;
import com.studio.collageeditor.Gui.FrameButtonLayout;
import com.studio.collageeditor.Gui.touch.GroupTouchListener;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class BottomBarController {
    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout middleButtonLayout;
    private CustomButtonLinearLayout mainButtonLayout;
    /**
     * Fixed at 7 in the constructor; rebuildButtons creates exactly this many buttons.
     */
    private final int buttonCount;
    /**
     * Main buttons in left-to-right order. getButtonX uses the list index for its position math,
     * and applyMargins uses it to pick the first and last button.
     */
    private ArrayList<LinearLayout> buttons;
    /**
     * Read at touch time by the gate of each GroupTouchListener, so touches are ignored while it
     * is true; relayout sets it back to false.
     */
    private boolean buttonsLocked;
    /**
     * Stored by setSelectedPosition; getButtonX passes it to computeSpacing as the width argument.
     */
    private int selectedPosition;
    public SubMenuController subMenu;
    /**
     * Sum of the measured button widths from the last rebuildButtons; relayout measures into a
     * local total and leaves this unchanged.
     */
    private int totalButtonWidth;
    /**
     * True from the start of the hide animation in hideSubMenu until its end listener runs.
     */
    private boolean animating;
    /**
     * Records a show request for the middle button that arrived while animating was true; the
     * animation end applies it.
     */
    private boolean pendingMiddleVisible;

    /**
     * The context must be an Activity whose content view already holds main_button_layout and
     * middle_button_layout, because both are cast and looked up here and the callback is bound at
     * once.
     */
    public BottomBarController(Context context) {
        buttonCount = 7;
        this.animating = false;
        this.pendingMiddleVisible = false;
        this.context = null;
        this.inflater = null;
        this.middleButtonLayout = null;
        this.mainButtonLayout = null;
        this.buttons = null;
        this.buttonsLocked = false;
        this.selectedPosition = 0;
        this.subMenu = null;
        this.totalButtonWidth = 0;

        // The defaults above are overwritten from here on: the context is kept and the button list
        // starts empty.
        this.context = context;
        buttons = new ArrayList<>();
        if (inflater == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mainButtonLayout = (CustomButtonLinearLayout) ((Activity) this.context).findViewById(R.id.main_button_layout);
        // Must follow the lookup above, since binding dereferences mainButtonLayout.
        bindMainButtonCallback();

        middleButtonLayout = (RelativeLayout) ((Activity) this.context).findViewById(R.id.middle_button_layout);
        setupContext(context);
    }

    private void setupContext(Context context) {

    }

    /**
     * Makes sub_menu_layout visible before building the controller, which is given this bar so it
     * can call back into it.
     */
    public void showSubMenu() {
        final FrameLayout subMenuLayout = (FrameLayout) ((Activity) context).findViewById(R.id.sub_menu_layout);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenu = new SubMenuController(context, this);
    }

    /**
     * The callback belongs to the current mainButtonLayout instance, so relayout calls this again
     * after it looks up the layout anew.
     */
    private void bindMainButtonCallback() {
        mainButtonLayout.setBottomLayoutCallback(new CustomButtonLinearLayout.BottomLayoutCallback() {
            @Override
            public void onLayoutFinished() {
                if (context != null) {
                    switch (ViewState.getCurrentId()) {
                        case 504430592:
                        case 738197504:
                            // After each layout pass in these two view states, margins are rebuilt
                            // from the stored totalButtonWidth, so spacing follows the new screen
                            // size.
                            applyMargins(context.getResources().getDisplayMetrics().widthPixels, totalButtonWidth);
                            break;
                        default:
                            break;
                    }

                    // Keeps an open sub menu's arrow aligned with the icon after the bar moved.
                    if (subMenu != null && isAnyOptionActive()) {
                        updateSubMenuPosition();
                    }
                }
            }
        });
    }

    /**
     * Returns the active icon's horizontal centre as a fraction of screen width, for use as the
     * pivot of the hide animation. For example, an icon centred at 270 px on a 1080 px screen
     * gives 0.25. If the view state matches neither case, currentX stays 0 and the ratio is 0.0.
     * If no button has the id, getIconCenterX gives -1 and the ratio is just below zero.
     */
    public float getIconRatio(boolean isBefore) {
        int currentX = 0;
        // Outside the main views the previous view state decides, unless the current one is asked for
        switch (((ViewState.getCurrentId() == 504430592 || ViewState.getCurrentId() == 738197504) || isBefore) ?  ViewState.getCurrentId() :  ViewState.getPreviousId()) {
            case 504430592:
            case 738197504:
                // isBefore picks the current resource id, otherwise the previous one; hideSubMenu
                // passes false, so its pivot follows the option that was active before.
                switch (isBefore ? ViewState.ResourceIds.getCurrentId() : ViewState.ResourceIds.getPreviousId()) {
                    case 506462208:
                        currentX = getIconCenterX(506462208);
                        break;
                    case 506462209:
                        currentX = getIconCenterX(506462209);
                        break;
                    case 506462210:
                        currentX = getIconCenterX(506462210);
                        break;
                    case 506462211:
                        currentX = getIconCenterX(506462211);
                        break;
                    default:
                        break;
                }
            // The inner switch falls through to this default, which does nothing.
            default:
                break;
        }

        // After release the context is null and the ratio is 0.
        if (context != null) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            return (float) currentX / (float) screenWidth;
        }
        return 0.0f;
    }

    /**
     * With no option active, sub_menu_layout plays an 85 ms shrink to 90% and fade to 60%, and
     * only when that ends is the layout hidden and subMenu released and cleared. With an option
     * active, the layout is hidden and the sub menu released at once, and the field keeps its
     * reference.
     */
    public void hideSubMenu() {
        if (!isAnyOptionActive()) {
            final View subMenuLayout = ((Activity) context).findViewById(R.id.sub_menu_layout);

            AnimationSet animSet = new AnimationSet(true);

            // The x pivot is relative to the view, taken from getIconRatio(false); the y pivot 1.0
            // is the bottom edge, so the menu shrinks toward the icon in the bar below it.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, getIconRatio(false),
                    ScaleAnimation.RELATIVE_TO_SELF, 1.0f);

            /*dissolve effect*/
            AlphaAnimation alphaAniamtion = new AlphaAnimation(1.0f, 0.6f);

            animSet.addAnimation(scaleAnimation);
            animSet.addAnimation(alphaAniamtion);
            // Setting the duration on the set applies it to both the scale and the alpha child.
            animSet.setDuration(85);

            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Cleared before the pending check so that setMiddleButtonVisible(true) gets
                    // past its animating guard.
                    animating = false;
                    // Restores the middle layout's alpha, which was set to 0 when the animation
                    // started.
                    middleButtonLayout.setAlpha(255);
                    // A show request made during the animation is applied only in these two view
                    // states; in any other state the flag stays set for a later end.
                    if (pendingMiddleVisible) {
                        switch (ViewState.getCurrentId()) {
                            case 504430592:
                            case 738197504:
                                setMiddleButtonVisible(true);
                                pendingMiddleVisible = false;
                        }
                    }
                    // Checked again because the active option may have changed during the 85 ms.
                    if (!isAnyOptionActive()) {
                        hideSubMenuLayout();
                        if (subMenu != null) {
                            subMenu.release();
                            subMenu = null;
                        }
                    }
                }
            });

            // The middle layout stays hidden while the menu animates, and setting animating makes
            // any show call in this time be deferred.
            middleButtonLayout.setAlpha(0.0f);
            middleButtonLayout.setVisibility(View.INVISIBLE);
            animating = true;


            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subMenuLayout.clearAnimation();
                    subMenuLayout.startAnimation(animSet);
                }
            });

        } else {
            hideSubMenuLayout();
            if (this.subMenu != null)
                this.subMenu.release();
        }

    }

    /**
     * Overlay text on each main button is shown only while CollageUtils.isTalkBackEnabled reports
     * true and is gone otherwise; the sub menu updates its own overlay first.
     */
    public void refreshOverlays() {
        if (subMenu != null) {
            subMenu.updateOverlayText();
        }
        for (LinearLayout button : buttons) {
            Button overlayText = (Button) button.findViewById(R.id.overlay_text);
            if (overlayText != null) {
                if (CollageUtils.isTalkBackEnabled(context)) {
                    overlayText.setVisibility(View.VISIBLE);
                } else {
                    overlayText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Releases the sub menu, empties the main layout, and frees each button according to its
     * subtype before dropping every reference.
     */
    public void release() {
        if (subMenu != null) {
            subMenu.release();
        }
        subMenu = null;
        if (mainButtonLayout != null)
            mainButtonLayout.removeAllViews();
        mainButtonLayout = null;
        for (ViewGroup view : buttons) {
            if (view instanceof FrameButtonLayout) {
                ((FrameButtonLayout) view).clear();
            } else if (view instanceof BottomButtonLayout) {
                ((BottomButtonLayout) view).release();
            }

        }
        if (buttons != null)
            buttons.clear();
        buttons = null;
        inflater = null;
        context = null;
    }

    /**
     * False when no controller exists; otherwise the controller's own alive state decides.
     */
    public boolean isSubMenuShowing() {
        return subMenu != null ? subMenu.isAlive() : false;
    }

    /**
     * Returns the left x of the button with the given id as the measured widths of the buttons
     * before it, plus the side margin, plus index times spacing. With buttons 100 px wide, side
     * margin 20 and spacing 10, the third button (index 2) gives 200 + 20 + 2 × 10 = 240. Returns
     * -1 when no id matches or after release.
     */
    int getButtonX(int resourceId) {
        int buttonIndex = 0;
        int buttonx = 0;
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final LinearLayout button = buttons.get(i);
                button.requestLayout();
                button.invalidate();
                // measure(0, 0) passes an UNSPECIFIED spec, so getMeasuredWidth reflects each
                // button's content width rather than its laid-out width.
                button.measure(0, 0);

                if (button.getId() == resourceId) {
                    int spaceBetween = computeSpacing(selectedPosition, totalButtonWidth);
                    return (buttonx + getSideMargin()) + (buttonIndex * spaceBetween);
                }

                ++buttonIndex;
                buttonx += button.getMeasuredWidth();
            }
        }
        return -1;
    }

    /**
     * Uses the icon's global visible rectangle, so the result is in screen coordinates and depends
     * on the last layout pass. Returns -1 when no button has the id.
     */
    private int getIconCenterX(int resourceId) {
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final LinearLayout button = buttons.get(i);

                if (button.getId() == resourceId) {
                    View icon = button.findViewById(R.id.icon);
                    Rect outRect = new Rect();
                    icon.getGlobalVisibleRect(outRect);
                    return outRect.left + (outRect.width() / 2);

                }

            }
        }
        return -1;
    }

    /**
     * At most one main button stays selected, and every other button is cleared. subButtonId goes to
     * the sub menu only while an option is active.
     */
    public void setButtonSelected(int resourceId, int subButtonId, boolean selected) {
        // The sub menu is updated first, and only while one exists and an option is active.
        if (isAnyOptionActive() && subMenu != null) {
            subMenu.setSelectedById(subButtonId, selected);
        }
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); ++i) {
                final LinearLayout button = buttons.get(i);
                // Only the matching button takes the given value and every other button is forced
                // off, so passing false clears the whole row.
                if (button.getId() == (resourceId)) {
                    button.setSelected(selected);
                } else {
                    button.setSelected(false);
                }
            }
        }
    }

    /**
     * Pressed state is cleared too, so a button held during the call does not stay highlighted.
     */
    public void clearSelection() {
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); ++i) {
                final LinearLayout button = buttons.get(i);
                button.setSelected(false);
                button.setPressed(false);
            }
        }
    }

    /**
     * subMenu must already exist, as showSubMenu creates it. Sub buttons are rebuilt for the photo
     * count before the margins are adjusted, so the offset from the active button's x (or -1 if
     * none matches) applies to the new buttons. The menu animates open only for multi-option
     * types, and then its arrow is aligned.
     */
    public void onButtonClicked(int parentWidth, int photoCount) {
        subMenu.rebuildButtons(parentWidth, photoCount);
        int currentX = getButtonX(getActiveType());
        subMenu.adjustLayoutMargins(currentX, context.getResources().getDisplayMetrics().widthPixels);

        if (isMultiOption()) {
            subMenu.showWithAnimation();
        }
        updateSubMenuPosition();
    }

    /**
     * Only ids 506462209 and 506462211 count as single-option; every other id, including none
     * active, is treated as multi-option.
     */
    private boolean isMultiOption() {
        if (ViewState.ResourceIds.getCurrentId() == 506462209 ||
                ViewState.ResourceIds.getCurrentId() == 506462211) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only if it actually hid the layout, which requires both sub_menu_layout and
     * sub_button_layout to be visible; otherwise nothing changes.
     */
    private boolean hideSubMenuLayout() {
        if (context != null) {
            FrameLayout subMenuLayout = (FrameLayout) ((Activity) context).findViewById(R.id.sub_menu_layout);
            LinearLayout subButtonLayout = (LinearLayout) ((Activity) context).findViewById(R.id.sub_button_layout);
            if (subMenuLayout == null || subMenuLayout.getVisibility() != View.VISIBLE ||
                    subButtonLayout.getVisibility() != View.VISIBLE) {
                return false;
            }

            subMenuLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Chooses the side margin by button count. Counts 1 to 5 have their own dimension, while 6 or
     * more, and also 0, use the _6 pair. ViewState.isEnabled picks the _land variant. With the
     * seven buttons from rebuildButtons, the default branch applies. Returns 0 when buttons is
     * null.
     */
    private int getSideMargin() {
        int sideMargin = 0;
        boolean isLandscape = ViewState.isEnabled();
        if (buttons != null) {
            switch (buttons.size()) {
                case 1:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_1_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_1_port);
                    break;
                case 2:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_2_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_2_port);
                    break;
                case 3:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_3_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_3_port);
                    break;
                case 4:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_4_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_4_port);
                    break;
                case 5:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_5_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_5_port);
                    break;
                default:
                    sideMargin = isLandscape ? context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_6_land) : context.getResources().getDimensionPixelSize(R.dimen.bottom_btn_side_margin_6_port);
                    break;
            }
        }
        return sideMargin;
    }

    /**
     * Splits the width left after both side margins and all buttons evenly over the n - 1 gaps,
     * with integer division, and clamps it at 0. With parent 1080, side 40, buttons 700 and 7
     * buttons: (1080 - 80 - 700) / 6 = 50. With one button there is no gap and the result is 0.
     */
    private int computeSpacing(int parentWidth, int childrenWidth) {

        int sideMargin = getSideMargin();
        int spacing = 0;
        if (buttons.size() > 1) {
            spacing = (parentWidth - (sideMargin * 2) - (childrenWidth)) / (buttons.size() - 1);
            if (spacing < 0)
                spacing = 0;
        }

        return spacing;
    }

    private void applyMargins(int parentWidth, int childrenWidth) {
        int parentWidthToUse;
        // Spacing is based on the screen dimension from getScreenLongerSide.
        parentWidthToUse = getScreenLongerSide();
        int sideMargin = getSideMargin();
        int spacing = 0;
        spacing = computeSpacing(parentWidthToUse, childrenWidth);
        if (this.buttons != null) {
            try {
                for (int i = 0; i < this.buttons.size(); ++i) {
                    if (this.buttons != null && this.buttons.get(i) != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons.get(i).getLayoutParams();
                        if (params != null) {
                            // Every button first gets the spacing as its right margin, which forms
                            // the gap to its neighbour.
                            params.setMargins(params.leftMargin, params.topMargin, spacing, params.bottomMargin);
                            if (i == 0) {
                                // The first button also gets a left margin of its extra dimension
                                // plus the side margin. Because this is an if/else-if, a
                                // single-button row never reaches the last-button branch.
                                params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.margin_item_0_plus_port) + sideMargin, params.topMargin, spacing, params.bottomMargin);
                            } else if (i == buttons.size() - 1) {
                                // The last button's right margin is replaced by its extra
                                // dimension plus the side margin, so no spacing trails the row.
                                params.setMargins(params.leftMargin, params.topMargin, context.getResources().getDimensionPixelSize(R.dimen.margin_item_final_plus_port) + sideMargin, params.bottomMargin);
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once after release, when buttons is null. Otherwise it clears the list and layout
     * and builds the row again from scratch.
     */
    public void rebuildButtons(int parentWidth) {
        if (buttons != null) {
            buttons.clear();
        } else {
            return;
        }
        mainButtonLayout.removeAllViews();
        mainButtonLayout.setVisibility(View.VISIBLE);
        LinearLayout subButtonLayout = new LinearLayout(context);
        subButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        for (int i = 0; i < buttonCount; i++) {

            // Only the first button is flagged as first (1); the rest pass 0.
            int firstButton = i == 0 ? 1 : 0;
            BottomButtonLayout button = new BottomButtonLayout(context, R.layout.bottom_icon_multi_grid_button_layout);
            TextView textView = (TextView) button.findViewById(R.id.text);
            textView.setHorizontalFadingEdgeEnabled(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setTextColor(CollageUtils.buttonColorStates);
            // Button ids, icons and labels are consecutive resources
            button.setup(506462208 + i, 2130837594 + i, CollageUtils.getStringResource(context, 2131230746 + i), false, firstButton);

            this.buttons.add(button);


            subButtonLayout.addView(button);

            // Only the first button is set visible explicitly; the others keep the visibility
            // their layout gives them.
            if (i == 0) {
                button.setVisibility(View.VISIBLE);
            }
            // Each button is measured unconstrained, and the widths are summed for the spacing
            // math.
            button.measure(0, 0);
            width += button.getMeasuredWidth();
        }
        mainButtonLayout.addView(subButtonLayout);
        // The row gets layout params only once it is added to mainButtonLayout, so this must
        // follow addView.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subButtonLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        subButtonLayout.setLayoutParams(params);

        // Kept for later margin passes from the layout callback and relayoutButtons.
        totalButtonWidth = width;
        applyMargins(parentWidth, width);
    }

    public void setMiddleButtonVisible(boolean visible) {
        // While the hide animation runs, showing is deferred until it ends
        if (animating && visible) {
            // Only showing is deferred; a hide request goes through even during the animation.
            pendingMiddleVisible = visible;
            return;
        }
        if (context != null) {

            // The middle views are looked up on each call so they follow the activity's current
            // content view.
            middleButtonLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.middle_button_layout);
            Button middleButton = (Button) ((Activity) context).findViewById(R.id.middle_button);

            if (visible) {
                if (middleButtonLayout != null)
                    middleButtonLayout.setVisibility(View.VISIBLE);
                if (middleButton != null)
                    middleButton.setVisibility(View.VISIBLE);
            } else {
                if (middleButtonLayout != null)
                    middleButtonLayout.setVisibility(View.GONE);
                if (middleButton != null)
                    middleButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each matching button gets its own GroupTouchListener built over the whole button list. Its
     * gate reads buttonsLocked when a touch arrives, so setButtonsLocked takes effect without
     * rebinding. The same listener is set on the overlay text and handed to BottomButtonLayout.
     */
    public void setButtonTouchListener(int viewId, GroupTouchListener.TouchCallback callback) {

        // Sub menu buttons are bound as well, but only while an option is active.
        if (isAnyOptionActive() && subMenu != null) {
            subMenu.bindTouchListener(viewId, callback);
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final LinearLayout button = buttons.get(i);
                if (button.getId() == viewId) {
                    GroupTouchListener listener = new GroupTouchListener(context, buttons, callback, false);
                    listener.setGate(new GroupTouchListener.TouchGate() {
                        @Override
                        public boolean shouldIgnore() {
                            return buttonsLocked;
                        }
                    });
                    button.setOnTouchListener(listener);
                    Button overlayText = (Button) button.findViewById(R.id.overlay_text);
                    if (overlayText != null) {
                        overlayText.setOnTouchListener(listener);
                    }
                    if (button != null && button instanceof BottomButtonLayout) {
                        ((BottomButtonLayout) button).setTouchListener(listener);
                    }

                }
            }
        }
    }


    // Re-attaches the existing buttons to a freshly looked-up main button layout
    public void relayout() {

        // mainButtonLayout must not be null here, so this cannot follow release.
        mainButtonLayout.removeAllViews();
        mainButtonLayout = null;
        // A new lookup needs a new callback, because the old one was bound to the previous
        // instance.
        mainButtonLayout = (CustomButtonLinearLayout) ((Activity) context).findViewById(R.id.main_button_layout);
        bindMainButtonCallback();

        int visibility = 0;
        LinearLayout subButtonLayout = new LinearLayout(context);
        // Buttons are re-added only in these three view states; in any other state the main layout
        // is left empty.
        switch (ViewState.getCurrentId()) {
            case 503316480:
            case 504430592:
            case 738197504:
                subButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < buttons.size(); ++i) {
                    ViewGroup button = buttons.get(i);

                    if (button instanceof FrameButtonLayout) {
                        ((FrameButtonLayout) button).rebuild();
                    } else if (button instanceof BottomButtonLayout) {
                        // Only the last BottomButtonLayout has its overlay hidden.
                        if (i == buttons.size() - 1)
                            ((BottomButtonLayout) button).hideOverlay();
                    }
                }

                int totalWidth = 0;
                for (int i = 0; i < buttons.size(); ++i) {
                    ViewGroup button = buttons.get(i);


                    // A View can have only one parent and addView throws IllegalStateException
                    // otherwise, so each button is detached from its old row first.
                    ViewGroup parent = (ViewGroup) button.getParent();
                    if (parent != null)
                        parent.removeView(button);
                    subButtonLayout.addView(button);
                    button.measure(0, 0);
                    totalWidth += button.getMeasuredWidth();
                }
                mainButtonLayout.addView(subButtonLayout);
                // Margins are recomputed only in the two main states, not in 503316480.
                if (ViewState.getCurrentId() == 738197504 ||
                        ViewState.getCurrentId() == 504430592) {
                    applyMargins(context.getResources().getDisplayMetrics().widthPixels, totalWidth);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subButtonLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                switch (ViewState.getCurrentId()) {
                    case 504430592:
                    case 738197504:
                        // The middle layout is looked up again and forced visible only if a
                        // reference was already held.
                        if (this.middleButtonLayout != null) {
                            this.middleButtonLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.middle_button_layout);
                            this.middleButtonLayout.setVisibility(View.VISIBLE);
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        break;
                }
                // The visibility read from the held reference is copied onto the freshly looked-up
                // view, so the state carries over to the current content view.
                if (this.middleButtonLayout != null) {
                    visibility = this.middleButtonLayout.getVisibility();
                    this.middleButtonLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.middle_button_layout);
                    this.middleButtonLayout.setVisibility(visibility);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                subButtonLayout.setLayoutParams(params);
                break;
            default:
                break;
        }

        // Relayout always ends with touches unlocked.
        buttonsLocked = false;
        if (isAnyOptionActive() && subMenu != null) {
            subMenu.resetLayout();
        }

        // The no-argument Handler posts to the calling thread's looper. After 100 ms it requests
        // another layout pass, and the null check covers a release in between.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainButtonLayout != null) {
                    mainButtonLayout.requestLayout();
                }
            }
        }, 100);
    }

    /**
     * Only the main buttons change; the sub menu's buttons are left as they are.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); ++i) {
            LinearLayout button = buttons.get(i);
            button.setEnabled(enabled);

        }
    }

    /**
     * While an option is active and a sub menu exists, its button layouts are returned instead of
     * the main row; after release the result is null.
     */
    public ArrayList<LinearLayout> getButtons() {
        if (isAnyOptionActive() && subMenu != null) {
            return subMenu.getButtonLayouts();
        }
        return buttons;
    }


    /**
     * Clicks the sub menu's focused button, then sends a down and an up event at (0, 0) to the
     * first focused main button so its touch listener sees a tap. Both can happen in one call, and
     * each event is recycled after dispatch.
     */
    public void performTap() {

        if (subMenu != null && isAnyOptionActive()) {
            subMenu.clickFocusedButton();
        }
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); ++i) {
            if (buttons.get(i) == null)
                continue;
            if (buttons.get(i).isFocused()) {
                MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0,
                        0);
                buttons.get(i).dispatchTouchEvent(downEvent);
                downEvent.recycle();

                MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0,
                        0);
                buttons.get(i).dispatchTouchEvent(upEvent);
                upEvent.recycle();
                break;
            }
        }

    }

    /**
     * The position is stored in every case; the sub menu gets it as a scroll target only while an
     * option is active.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (isAnyOptionActive()) {
            for (LinearLayout button : buttons) {
                if (!(button instanceof BottomButtonLayout)) {
                    continue;
                }
                int buttonType = -1;
                switch (ViewState.getCurrentId()) {
                    case 738197504:
                        buttonType = 504430592;
                        break;
                }
                if (button != null && ((BottomButtonLayout) button).getButtonType() == buttonType)
                    break;
            }
            if (subMenu != null) {
                subMenu.setScrollTarget(position);
            }
            return;
        }
    }

    /**
     * True for six resource ids; 506462210 is not among them, although the positioning methods
     * handle it.
     */
    private boolean isAnyOptionActive() {
        boolean ret = false;
        switch (ViewState.ResourceIds.getCurrentId()) {
            case 506462208:
            case 506462209:
            case 506462211:
            case 506462212:
            case 506462213:
            case 506462214:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns the current resource id itself for the same six ids as isAnyOptionActive, and -1
     * otherwise. Given -1, getButtonX finds no match and also returns -1.
     */
    public int getActiveType() {
        int type = -1;

        switch (ViewState.ResourceIds.getCurrentId()) {
            case 506462208:
                type = 506462208;
                break;
            case 506462209:
                type = 506462209;
                break;
            case 506462211:
                type = 506462211;
                break;
            case 506462212:
                type = 506462212;
                break;
            case 506462213:
                type = 506462213;
                break;
            case 506462214:
                type = 506462214;
                break;
            default:
                break;
        }

        return type;
    }


    /**
     * Places the sub menu arrow at the active icon's centre in screen coordinates, and only for
     * four ids in the two main view states. Otherwise x stays 0, and it becomes -1 when no button
     * has the id.
     */
    public void updateSubMenuPosition() {
        int currentX = 0;
        switch (ViewState.getCurrentId()) {
            case 504430592:
            case 738197504:

                switch (ViewState.ResourceIds.getCurrentId()) {
                    case 506462208:
                        currentX = getIconCenterX(506462208);
                        break;
                    case 506462209:
                        currentX = getIconCenterX(506462209);
                        break;
                    case 506462210:
                        currentX = getIconCenterX(506462210);
                        break;
                    case 506462211:
                        currentX = getIconCenterX(506462211);
                        break;
                    default:
                        break;
                }
            // The inner switch falls through to this default, which does nothing.
            default:
                break;
        }

        if (subMenu != null)
            subMenu.positionArrow(currentX);
    }

    /**
     * A matching button is cast to BottomButtonLayout and told its id along with the new state.
     */
    public void setButtonState(boolean enabled, int resourceId) {
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final LinearLayout button = buttons.get(i);
                if (button.getId() == (resourceId)) {
                    ((BottomButtonLayout) button).applyEnabled(enabled, resourceId);
                }
            }
        }
    }


    /**
     * Read at each touch by the gates set up in setButtonTouchListener.
     */
    public void setButtonsLocked(boolean buttonsLocked) {
        this.buttonsLocked = buttonsLocked;
    }

    /**
     * Margins are applied once up front, then again per button before the same params object is
     * handed back through setLayoutParams, which makes the view re-layout so the in-place margin
     * changes show. Off the main thread, the per-button work is posted with runOnUiThread.
     */
    public void relayoutButtons() {
        applyMargins(context.getResources().getDisplayMetrics().widthPixels, totalButtonWidth);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                try {
                    final LinearLayout button = buttons.get(i);
                    if (button != null) {
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();

                        // Comparing loopers tells whether the caller is on the main thread, where
                        // view changes can be made directly.
                        if (Looper.getMainLooper() != Looper.myLooper()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (context != null)
                                        applyMargins(context.getResources().getDisplayMetrics().widthPixels, totalButtonWidth);
                                    if (params != null) {
                                        button.setLayoutParams(params);
                                    }
                                    button.invalidate();

                                }
                            });
                        } else {
                            if (context != null)
                                applyMargins(context.getResources().getDisplayMetrics().widthPixels, totalButtonWidth);
                            if (params != null) {
                                button.setLayoutParams(params);
                            }
                            button.invalidate();
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }


    /**
     * Returns the longer screen side when ViewState.isEnabled is true and the shorter one
     * otherwise. On a 1080 × 2340 display that is 2340 or 1080.
     */
    private int getScreenLongerSide() {
        int sW = context.getResources().getDisplayMetrics().widthPixels;
        int sH = context.getResources().getDisplayMetrics().heightPixels;
        return ViewState.isEnabled() ? Math.max(sH, sW) : Math.min(sH, sW);
    }
}
