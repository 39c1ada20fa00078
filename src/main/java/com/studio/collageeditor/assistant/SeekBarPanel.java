/*
 * Shows a bottom panel with roundness and spacing seek bars for a collage grid inside the
 * activity's main_assistant_layout, and slides that panel in and out. initPanel must run first: it
 * inflates the panel view, sets the default roundness and creates the list that addItem fills.
 * setValues stores progress values. setMode then picks the first item whose mode matches, sizes
 * both seek bars, binds that item's callbacks and icon listeners, and shows or hides the layout.
 * PanelAnimation records whether a slide is running, and when one ends it applies the visibility
 * held in panelVisible, which the show and hide paths write before they start. release drops the
 * items and the layout.
 */
package com.studio.collageeditor.assistant;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.multigrid.MultiGridActivity;

import java.util.ArrayList;

public class SeekBarPanel {
    private static final int DEFAULT_MODE = 0;
    private static final int DEFAULT_ROUNDNESS = 15;
    /**
     * The mode last set by setMode or applySeekBarValues. 0 hides the panel; 16 shows it without
     * sliding.
     */
    private int currentMode = 0;
    private Context context = null;
    private View panelView = null;
    private ViewGroup assistantLayout = null;
    public static final int MODE_ROUNDNESS = 16;
    /**
     * Null until initPanel runs and again after release, and addItem needs it non-null.
     */
    private ArrayList<GridItem> gridItems = null;
    private final int panelWidth = 600;
    private RelativeLayout collageLayout = null;
    private SeekBar roundnessSeekBar = null;
    private SeekBar spacingSeekBar = null;
    private LinearLayout seekBarLayout;
    /**
     * Copied into the seek bars by updateItemByMode. Roundness becomes 15 in initPanel, spacing
     * stays 0 unless setValues runs, and extraProgress stays 0.
     */
    private int roundnessProgress = 0;
    private int spacingProgress = 0;
    private int extraProgress = 0;
    /**
     * The state a finished slide applies: false makes onAnimationEnd hide the layout, true keeps
     * it shown.
     */
    private boolean panelVisible = false;
    /**
     * The most recent slide, kept so setMode(0) can cancel it while it runs.
     */
    private PanelAnimation currentAnimation = null;

    public SeekBarPanel(Context context) {
        this.context = context;
    }

    /**
     * Casts context to MultiGridActivity and Activity, so the panel works only inside that
     * activity. Emptying the layout first keeps a repeated call from stacking a second panel view.
     * The item list is recreated, which drops any items added earlier.
     */
    public void initPanel() {
        this.assistantLayout = ((LinearLayout)((MultiGridActivity)this.context).findViewById(R.id.main_assistant_layout));
        this.assistantLayout.removeAllViews();

        this.gridItems = new ArrayList();
        this.currentMode = DEFAULT_MODE;
        this.panelView = ((android.app.Activity)this.context).getLayoutInflater().inflate(R.layout.body_seekbar_button_layout, null);

        this.setDefaultRoundness();
        this.assistantLayout.addView(panelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setDefaultRoundness() {
        this.roundnessProgress = DEFAULT_ROUNDNESS;
    }

    /**
     * Takes effect on the next setMode that rebinds the seek bars; the bars keep their current
     * values until then.
     */
    public void setValues(int roundnessProgress, int spacingProgress) {
        this.roundnessProgress = roundnessProgress;
        this.spacingProgress = spacingProgress;
    }

    /**
     * Only the two listed ViewState ids rebind the seek bars. Mode 0 hides the panel at once. Any
     * other mode calls animatePanel(View.VISIBLE), the show path.
     */
    public void setMode(int curMode) {
        currentMode = curMode;
        // The switch is on the app-wide ViewState id, not on curMode. For any other id the seek
        // bars keep their old max, progress and listeners, while the panel is still shown or
        // hidden below.
        switch (ViewState.getCurrentId()) {
            case 504430592:
            case 738197504:
                this.updateItemByMode(curMode);
                break;
            default:
                break;
        }
        // Mode 0 hides the panel without a slide. A running slide is cancelled and the hidden
        // state is recorded, then GONE is applied at once.
        if (curMode == 0) {
            if (this.currentAnimation != null && this.currentAnimation.isAnimating()) {
                this.currentAnimation.cancel();
                this.panelVisible = false;
            }
            this.setPanelVisibility(View.GONE);
            return;
        }
        // When the bars were rebound, applySeekBarValues has already made this call once. For mode
        // 16, both calls take the branch without a slide.
        this.animatePanel(View.VISIBLE);
    }

    /**
     * Reads the layout's real visibility, not panelVisible. During a hide slide the layout stays
     * VISIBLE until onAnimationEnd, so this still returns true then.
     */
    public boolean isPanelShown() {
        return this.assistantLayout != null && this.assistantLayout.getVisibility() == View.VISIBLE;
    }

    public void animatePanel(int panelVisibility) {
        // Does nothing before initPanel or after release.
        if (assistantLayout != null) {
            switch (panelVisibility) {
                case View.GONE:
                    this.panelVisible = false;
                    this.currentAnimation = new PanelAnimation(true);
                    currentAnimation.setInterpolator(new LinearInterpolator());
                    // Slides the layout from its place down by its own full height (y from 0.0 to
                    // 1.0 of its height) over 300 ms. GONE is applied only by onAnimationEnd,
                    // because panelVisible is now false.
                    TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            1.0f);
                    transAnim.setDuration(300);
                    currentAnimation.addAnimation(transAnim);
                    assistantLayout.startAnimation(currentAnimation);
                    break;
                case View.VISIBLE:
                    // Every mode except 16 slides up from one full height below into place over
                    // 300 ms. Mode 16, the mode every added item uses, appears at once.
                    if (this.currentMode != MODE_ROUNDNESS) {
                        this.panelVisible = true;
                        assistantLayout.setVisibility(View.VISIBLE);
                        currentAnimation = new PanelAnimation(true);
                        currentAnimation.setInterpolator(new LinearInterpolator());
                        transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        transAnim.setDuration(300);
                        currentAnimation.addAnimation(transAnim);
                        assistantLayout.startAnimation(currentAnimation);
                        // Returning true consumes touches that reach the layout itself, so they do
                        // not pass to views behind the panel.
                        assistantLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        break;
                    }
                    this.panelVisible = true;
                    assistantLayout.setVisibility(View.VISIBLE);
                    assistantLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    break;
            }
        }
    }

    public void setPanelVisibility(int panelVisibility) {
        if (assistantLayout != null) {
            assistantLayout.setVisibility(panelVisibility);
        }
    }

    /**
     * Empties the list from the front, nulling each item's roundness and click listeners, then
     * drops the layout reference. That makes animatePanel, setPanelVisibility and isPanelShown
     * inert, and initPanel must run again before addItem.
     */
    public void release() {
        if (this.gridItems != null) {
            while (0 < this.gridItems.size()) {
                GridItem gridItem = this.gridItems.remove(0);
                gridItem.roundnessCallback = null;
                gridItem.leftClickListener = null;
                gridItem.rightClickListener = null;
            }
            this.gridItems.clear();
            this.gridItems = null;
        }


        if (this.assistantLayout != null) {

                ((LinearLayout) assistantLayout).removeAllViews();

            this.assistantLayout.setVisibility(View.GONE);
            this.assistantLayout = null;
        }
        this.seekBarLayout = null;
    }

    /**
     * Every item is stored with mode 16, and its extraMax stays 0.
     */
    public void addItem(int leftId, int roundnessMax, int rightId, int spacingMax, SeekBarCallback roundnessCallback, SeekBarCallback spacingCallback) {
        // The leftId and rightId arguments are not stored, so itemType and position stay 0 and
        // both click listeners stay null. updateItemByMode therefore installs null listeners on
        // the icon layouts.
        GridItem gridItem = new GridItem();
        gridItem.mode = MODE_ROUNDNESS;
        gridItem.roundnessMax = roundnessMax;
        gridItem.roundnessCallback = roundnessCallback;
        gridItem.spacingMax = spacingMax;
        gridItem.spacingCallback = spacingCallback;
        this.gridItems.add(gridItem);
    }

    public void attachToLayout() {
        // The layout is looked up again, so this also works after release set it to null. If
        // initPanel never ran, panelView is null and the layout is only emptied.
        assistantLayout = (LinearLayout)((MultiGridActivity)this.context).findViewById(R.id.main_assistant_layout);
        this.assistantLayout.removeAllViews();
        if (this.panelView != null) {
            // A View can have only one parent, and addView would throw IllegalStateException if
            // panelView were still attached elsewhere.
            ViewGroup parent = (ViewGroup) this.panelView.getParent();
            if (parent != null) {
                parent.removeViewInLayout(this.panelView);
            }
            this.assistantLayout.addView(this.panelView);

            TextView labelView = (TextView) panelView.findViewById(R.id.seekbar_layout_collage_spacing_text);
            if (labelView != null) labelView.setText(R.string.seekbar_layout_collage_spacing);
            labelView = (TextView) panelView.findViewById(R.id.seekbar_layout_collage_roundness_text);
            if (labelView != null) labelView.setText(R.string.seekbar_layout_collage_roundness);
        }
    }

    /**
     * Only the first item with a matching mode is applied; with no match or no list, nothing
     * changes. The call order matters: bindSeekBarListeners uses the seek bar fields that
     * applySeekBarValues looks up.
     */
    private void updateItemByMode(int newMode) {
        if (this.gridItems != null) {
            int i = 0;
            while (i < this.gridItems.size()) {
                GridItem gridItem = this.gridItems.get(i);
                if (gridItem.mode == newMode) {
                    this.applySeekBarValues(newMode, this.roundnessProgress, gridItem.roundnessMax, this.spacingProgress, gridItem.spacingMax, this.extraProgress, gridItem.extraMax);
                    this.bindSeekBarListeners(gridItem.mode, gridItem.roundnessCallback, gridItem.spacingCallback, gridItem.extraCallback);
                    this.setLeftIconListener(gridItem.itemType, gridItem.mode, gridItem.leftClickListener);
                    this.setRightIconListener(gridItem.position, gridItem.mode, gridItem.rightClickListener);
                    return;
                }
                i++;
            }
        }
    }

    private void applySeekBarValues(int mode, int roundnessProgress, int roundnessMax, int spacingProgress, int spacingMax, int extraProgress, int extraMax) {
        this.currentMode = mode;
        this.seekBarLayout = (LinearLayout)this.panelView.findViewById(R.id.seekbar_layout);
        this.collageLayout = (RelativeLayout)this.panelView.findViewById(R.id.seekbar_layout_collage);
        // Both sections are hidden first, so only the mode's own section shows. For any mode other
        // than 16 both stay hidden, yet the panel is still shown below.
        this.seekBarLayout.setVisibility(View.GONE);
        this.collageLayout.setVisibility(View.GONE);
        switch (mode) {
            case MODE_ROUNDNESS:
                this.collageLayout.setVisibility(View.VISIBLE);
                this.roundnessSeekBar = (SeekBar)this.panelView.findViewById(R.id.seekbar_layout_collage_roundness_seekbar);
                if (this.roundnessSeekBar != null) {
                    // The max is set first, so the progress is clamped to the new max, not the
                    // previous one.
                    this.roundnessSeekBar.setMax(roundnessMax);
                    // A listener from an earlier bind is still attached here and receives any
                    // changed value with fromUser false. For example, progress 15 with a max of 10
                    // shows 10, while roundnessProgress stays 15 for the next bind.
                    this.roundnessSeekBar.setProgress(roundnessProgress);
                }
                this.spacingSeekBar = (SeekBar)this.panelView.findViewById(R.id.seekbar_layout_collage_spacing_seekbar);
                if (this.spacingSeekBar != null) {
                    this.spacingSeekBar.setMax(spacingMax);
                    this.spacingSeekBar.setProgress(spacingProgress);
                    break;
                }
                break;
        }
        this.animatePanel(View.VISIBLE);
    }

    /**
     * The id and mode arguments do not change the lookup: the same l_icon_layout gets the
     * listener, and a null listener clears any earlier one.
     */
    private void setLeftIconListener(int leftId, int mode, View.OnClickListener onClickListener) {
        FrameLayout leftIcon = null;

            leftIcon = (FrameLayout)this.panelView.findViewById(R.id.l_icon_layout);

        if (leftIcon != null) {
            leftIcon.setOnClickListener(onClickListener);
        }
    }

    private void setRightIconListener(int rightId, int mode, View.OnClickListener rightClickListener) {
        FrameLayout rightIcon = null;

            rightIcon = (FrameLayout)this.panelView.findViewById(R.id.r_icon_layout);

        if (rightIcon != null) {
            rightIcon.setOnClickListener(rightClickListener);
        }
    }

    /**
     * A null callback or a missing seek bar skips setOnSeekBarChangeListener, which leaves that
     * bar's earlier listener in place. Only mode 16 binds anything.
     */
    private void bindSeekBarListeners(int mode, final SeekBarCallback roundnessCallback, final SeekBarCallback spacingCallback, SeekBarCallback extraCallback) {
        switch (mode) {

            case MODE_ROUNDNESS:
                if (roundnessCallback != null && this.roundnessSeekBar != null && this.roundnessSeekBar != null) {
                    this.roundnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            roundnessCallback.onStopDrag(seekBar);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            roundnessCallback.onStartDrag(seekBar);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            roundnessCallback.onProgressChange(seekBar, progress, fromUser);
                        }
                    });
                }
                if (spacingCallback != null && this.spacingSeekBar != null) {
                    this.spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            spacingCallback.onStopDrag(seekBar);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            spacingCallback.onStartDrag(seekBar);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            spacingCallback.onProgressChange(seekBar, progress, fromUser);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Acts only after applySeekBarValues has found the collage layout. ViewState.isEnabled picks
     * the land or port left margin. getDimension returns pixels as a float and the cast truncates
     * them, so 24.75 becomes 24. The other three margins are kept.
     */
    public void updateArrowMargin() {
        if (this.collageLayout != null) {
            View arrow = this.collageLayout.findViewById(R.id.seekbar_layout_collage_bottom_arrow);
            if (arrow != null) {
                RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                if (ViewState.isEnabled()) {
                    arrowParams.setMargins((int) this.context.getResources().getDimension(R.dimen.collage_border_popup_arrow_leftmargin_land), arrowParams.topMargin, arrowParams.rightMargin, arrowParams.bottomMargin);
                } else {
                    arrowParams.setMargins((int) this.context.getResources().getDimension(R.dimen.collage_border_popup_arrow_leftmargin_port), arrowParams.topMargin, arrowParams.rightMargin, arrowParams.bottomMargin);
                }
                arrow.setLayoutParams(arrowParams);
            }
        }
    }

    /**
     * Its listener disables the layout while a slide runs, then on end re-enables it and applies
     * the target visibility.
     */
    private class PanelAnimation extends AnimationSet {
        private boolean animating = false;

        public PanelAnimation(boolean shareInterpolators) {
            super(shareInterpolators);
            setupListener();
        }

        /**
         * Mirrors AnimationSet's XML constructor, and both constructors attach the same listener.
         */
        public PanelAnimation(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            setupListener();
        }

        public boolean isAnimating() {
            return this.animating;
        }

        private void setupListener() {
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                    if (assistantLayout != null) {
                        assistantLayout.setEnabled(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (assistantLayout != null) {
                        assistantLayout.setEnabled(true);
                        // A hide leaves panelVisible false, so it ends with GONE. A show ends
                        // VISIBLE unless the mode was reset to 0 in the meantime.
                        if (!panelVisible) {
                            assistantLayout.setVisibility(View.GONE);
                        } else if (currentMode != 0) {
                            assistantLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    animating = true;
                    if (assistantLayout != null) {
                        assistantLayout.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * One registered panel entry: the mode it serves, the seek bar maxima and callbacks to
     * install, and the icon click listeners.
     */
    private class GridItem {
        int itemType;
        private int mode;
        private int position;
        SeekBarCallback roundnessCallback = null;
        private SeekBarCallback spacingCallback = null;
        private SeekBarCallback extraCallback = null;
        private View.OnClickListener leftClickListener = null;
        private View.OnClickListener rightClickListener = null;
        int roundnessMax = 0;
        int spacingMax = 0;
        int extraMax = 0;
        private GridItem() {
        }
    }

    /**
     * Receives every seek bar event unchanged, including progress set by code, which arrives with
     * fromUser false.
     */
    public interface SeekBarCallback {
        void onProgressChange(SeekBar seekBar, int progress, boolean fromUser);

        void onStartDrag(SeekBar seekBar);

        void onStopDrag(SeekBar seekBar);
    }
}
