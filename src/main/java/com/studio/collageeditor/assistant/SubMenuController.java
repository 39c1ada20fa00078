/*
 * Builds and shows a horizontally scrolling row of sub-menu buttons for the collage editor's
 * bottom bar, inside views looked up in the hosting Activity. resetLayout attaches the scroll view
 * and wires its listeners. rebuildButtons fills the row with buttons chosen by the current view
 * state and tool. scrollToFocus then reveals the row, sliding it back into place when it is wider
 * than the display. The animating flag and the BottomBarController's button lock are shared across
 * these paths so touches are ignored while the row animates, with a Handler message as a fallback
 * unlock.
 */
package com.studio.collageeditor.assistant;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.BottomButtonLayout;
import com.studio.collageeditor.Gui.FrameButtonLayout;
import com.studio.collageeditor.Gui.ObservableScrollView;
import com.studio.collageeditor.Gui.touch.GroupTouchListener;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.fragment.TextEditFragment;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.multigrid.layouts.LayoutTemplateBase;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class SubMenuController {

	private Context context = null;
	public TextEditFragment.OnTextEditListener callback = null;
	private LayoutInflater inflater = null;
	private LinearLayout subButtonLayout = null;
	private LinearLayout arrowLayout = null;
	private Button middleButton = null;
	private ObservableScrollView scrollView = null;
	private LinearLayout contentLayout = null;
	private ArrayList<LinearLayout> buttonLayouts = null;
	private LinearLayout extraLayout = null;
	/**
	 * True while the show animation runs or a reveal is pending; the touch handlers check it to
	 * swallow input.
	 */
	private boolean animating = false;
	/**
	 * Set to false by release and reported by isAlive.
	 */
	private boolean alive = true;
	/**
	 * Only positive values are acted on, when the scroll view reports a layout change.
	 */
	private int scrollTarget = 0;
	
	private BottomBarController menuListener = null;
	/**
	 * Fallback unlock: showWithAnimation posts message 0 for 300 ms ahead, and a normal animation
	 * end removes it, so the bottom bar cannot stay locked if onAnimationEnd never fires.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (menuListener != null)
				menuListener.setButtonsLocked(false);

			animating = false;
		};
	};
	/**
	 * Index of the first child counted by scrollToFocus; rebuildButtons resets it to 0, and a
	 * positive value adds extraLayout's width.
	 */
	private int scrollOffset = 0;

	// Sub buttons frame
	public SubMenuController(Context context, BottomBarController menuListener) {
		this.context = context;
		buttonLayouts = new ArrayList<LinearLayout>();
		scrollView = new ObservableScrollView(this.context);
		contentLayout = new LinearLayout(context);
		this.menuListener = menuListener;

		// The context must be an Activity: every view here is looked up in its content, and the
		// cast throws otherwise.
		middleButton = (Button) ((Activity) this.context)
				.findViewById(R.id.middle_button);

		if (inflater == null) {
			inflater = ((LayoutInflater) this.context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
		}

		subButtonLayout = (LinearLayout) ((Activity) this.context)
				.findViewById(R.id.sub_button_layout);
		arrowLayout = (LinearLayout) ((Activity) this.context)
				.findViewById(R.id.sub_button_arrow_layout);

		// This runs before setupMiddleButton, so the middle button ends up GONE while the other
		// views stay visible.
		setVisibility(View.VISIBLE);
		setupMiddleButton(ViewState.getCurrentId());

		contentLayout.setBackgroundResource(R.drawable.edit_popup_bg);

		scrollView.addView(contentLayout);

	}

	/**
	 * Centres the arrow on a button: measure(0, 0) asks for the unconstrained size, and x is the
	 * centre minus half the width, so centre 200 and width 40 give x 180.
	 */
	void positionArrow(int xAtCenterOfButton) {

		if (arrowLayout != null) {
			arrowLayout.measure(0, 0);
			arrowLayout.setX(xAtCenterOfButton - (arrowLayout.getMeasuredWidth() / 2));
		}
	}

	/**
	 * Hides the middle button, reapplies its own layout params and removes any touch listener, so
	 * it takes no input.
	 */
	private void setupMiddleButton(int editMode) {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) middleButton
				.getLayoutParams();

		context.getResources().getDisplayMetrics();

		middleButton.setVisibility(View.GONE);

		middleButton.setLayoutParams(lp);
		middleButton.invalidate();
		middleButton.setOnTouchListener(null);

	}

	private void setupListeners() {

		// On every scroll the sub menu is repositioned, with the active bottom-bar button's x as
		// the left limit and the screen width in pixels as the right limit.
		scrollView.setScrollViewCallback(new ObservableScrollView.ScrollCallback() {

			@Override
			public void onPositionChanged(int x) {

				int buttonX = menuListener.getButtonX(menuListener.getActiveType());
				int rightLimit = context.getResources().getDisplayMetrics().widthPixels;
				adjustLayoutMargins(buttonX, rightLimit);

			}
			
			@Override
			public void onLayoutChanged() {
				
				if (scrollView != null)
				{
					// A stored target is applied after each layout pass; zero or a negative value
					// means no target.
					if (scrollTarget > 0)
						applyScrollTarget(scrollTarget);
				}
			}
		});

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (scrollView != null) {
					// While the row animates, every touch is consumed so that the buttons and
					// scrolling stay still.
					if (animating)
						return true;
					scrollView.setHorizontalScrollBarEnabled(true);

					// Moving or lifting the finger clears the pressed state on every button, so a
					// drag that started on a button does not leave it highlighted.
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						scrollView.setHorizontalScrollBarEnabled(false);

						for (int i = 0; i < buttonLayouts.size(); i++) {
							View button = buttonLayouts.get(i);
							button.setPressed(false);
							button.setEnabled(true);
						}

						break;
					case MotionEvent.ACTION_UP:
						scrollView.setHorizontalScrollBarEnabled(false);

						for (int i = 0; i < buttonLayouts.size(); i++) {
							View button = buttonLayouts.get(i);
							button.setPressed(false);
							button.setEnabled(true);
						}
						break;
					}

				}

				// Returning false outside animations lets the scroll view process the event and
				// scroll normally.
				return false;
			}
		});
	}

	void updateOverlayText() {

		// Overlay text buttons are shown only while TalkBack is on; the loop stops at the first
		// null entry and leaves later buttons untouched.
		if (buttonLayouts != null) {

			for (LinearLayout layout : buttonLayouts) {

				if (layout != null) {

					Button textButton = (Button) layout
							.findViewById(R.id.overlay_text);

					if (textButton != null) {
						if (CollageUtils.isTalkBackEnabled(context))
							textButton.setVisibility(View.VISIBLE);
						else
							textButton.setVisibility(View.GONE);
					}

				} else
					break;
			}
		}
	}

	// Call this when you want to destroy the sub menu
	void release() {

		// Each container is emptied before its reference is dropped; afterwards the controller
		// holds no views or context and isAlive reports false.
		if (scrollView != null)
			scrollView.removeAllViews();

		scrollView = null;

		
		if (contentLayout != null)
			contentLayout.removeAllViews();
		
		contentLayout = null;

		if (extraLayout != null)
			extraLayout.removeAllViews();
		
		extraLayout = null;

		if (subButtonLayout != null)
			subButtonLayout.removeAllViews();

		subButtonLayout = null;

		// The arrow is only hidden, not emptied, before its reference is dropped.
		if (arrowLayout != null)
			arrowLayout.setVisibility(View.GONE);

		// Each button type gets its own cleanup: frame buttons are cleared and bottom buttons
		// released, while other ViewGroups are skipped.
		if (buttonLayouts != null) {
			for (ViewGroup viewGroup : buttonLayouts) {

				if (viewGroup instanceof FrameButtonLayout) {
					FrameButtonLayout frameButtonLayout = (FrameButtonLayout) viewGroup;
					frameButtonLayout.clear();
				} else if (viewGroup instanceof BottomButtonLayout) {
					BottomButtonLayout bottomButtonLayout = (BottomButtonLayout) viewGroup;
					bottomButtonLayout.release();
				}

			}
		}

		if (buttonLayouts != null) {
			buttonLayouts.clear();
		}
		buttonLayouts = null;
		inflater = null;
		arrowLayout = null;
		middleButton = null;
		context = null;
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}
	
	void showWithAnimation() {

		// Builds an 85 ms grow-and-fade-in for the sub menu layout: scale 0.9 to 1.0, pivoting
		// horizontally at the active icon's ratio and vertically at the bottom edge, and alpha 0.6
		// to 1.0. menuListener must be non-null here because the pivot is read from it.
		AnimationSet animationSet = new AnimationSet(true);
		// to change size
		ScaleAnimation sizeAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f,
				1.0f, Animation.RELATIVE_TO_SELF, menuListener.getIconRatio(true),
				Animation.RELATIVE_TO_SELF, 1f);
		// to change alpha
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
		animationSet.addAnimation(sizeAnimation);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setDuration(85);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
				menuListener.setButtonsLocked(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing message 0 cancels the 300 ms fallback once the real end arrives.
				handler.removeMessages(0);
				if (menuListener != null)
					menuListener.setButtonsLocked(false);

				animating = false;
			}
		});

		// fillAfter keeps the final full-size, opaque state after the animation ends.
		animationSet.setFillAfter(true);

		// Locking here covers the gap before onAnimationStart, which fires only when the first
		// animated frame is drawn.
		animating = true;
		if (menuListener != null)
			menuListener.setButtonsLocked(true);

		// Unlock the buttons after 300 ms even if the animation does not end
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 300);

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				View subMenuLayout = ((Activity) context)
						.findViewById(R.id.sub_menu_layout);

				// clearAnimation drops any animation still running, so the new one starts again
				// from 0.9 scale.
				subMenuLayout.clearAnimation();
				subMenuLayout.startAnimation(animationSet);
			}
		});

	}

	/**
	 * Radio-style selection: the button whose view id equals resId gets the given state and every
	 * other button is deselected, so passing false deselects them all.
	 */
	void setSelectedById(int resId, boolean selected) {

		if (buttonLayouts != null) {

			for (int i = 0; i < buttonLayouts.size(); i++) {
				LinearLayout buttonLayout = buttonLayouts.get(i);

				if (buttonLayout.getId() == resId)
					buttonLayout.setSelected(selected);
				else
					buttonLayout.setSelected(false);

			}
		}

	}

	/**
	 * Returns false, so getRecentButtonWidth returns 0 and the margin math leaves out a recent
	 * button.
	 */
	private boolean showRecentButton() {
		return false;
	}

	// Rebuilds the buttons of the current collage menu; photoCount selects the layout template
	void rebuildButtons(final int parentWidth,int photoCount) {

		if (buttonLayouts != null) {

			BottomButtonLayout buttonLayout = null;
			int resourceId = 0;
			int iconResId = 0;
			int baseId = 0;
			
			// Everything from the previous menu is discarded and the row is hidden; scrollToFocus
			// makes it visible again after the new buttons are measured.
			buttonLayouts.clear();
			scrollOffset = 0;

			subButtonLayout.removeAllViews();
			scrollView.removeAllViews();
			contentLayout.removeAllViews();
			scrollView.setVisibility(View.INVISIBLE);
			arrowLayout.setVisibility(View.INVISIBLE);

			scrollView.setHorizontalScrollBarEnabled(false);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 2;

			updateLayoutHeight();
			subButtonLayout.addView(scrollView, params);

			int toolId = 0;
			int count = 0;
			int width = 0;

			// Only the two collage view-state ids produce buttons; under any other id count stays
			// 0 and the row is left empty.
			switch (ViewState.getCurrentId()) {
			case 504430592:
			case 738197504:

				toolId = ViewState.ResourceIds.getCurrentId();

				// The tool id picks the button layout resource, the first icon, the first view id
				// and the count; tool ids handled by an empty case or by default leave count at 0.
				switch (toolId) {

				// proportion buttons
				case 506462208:

					resourceId = R.layout.bottom_collage_button_with_bg;
					iconResId = R.drawable.btn_collage_proportion_01;
					baseId = 508559360;
					count = 2;
					break;

				// layout buttons
				case 506462209:
					
					count = LayoutTemplateBase.getInnerPanelCount(photoCount);
					iconResId = LayoutTemplateBase.getIconResId(photoCount);
					resourceId = R.layout.bottom_collage_layout_button_with_bg;
					baseId = 505413632;
					break;

				case 506462210:
					break;

				// background buttons
				case 506462211:
					
					count = LayoutTemplateBase.getDefaultBorder();
					iconResId = R.drawable.ic_bag_00;
					resourceId = R.layout.bottom_collage_bg_button_with_bg;
					baseId = 507510784;
					break;

				// frame buttons
				case 506462212:

					resourceId = R.layout.bottom_collage_bg_button_with_bg;
					iconResId =R.drawable.ic_thum_frames_00;
					baseId = 509607936;
					count = 26;
					break;

				case 506462213:
					break;

				// text buttons
				case 506462214:

					resourceId = R.layout.bottom_collage_bg_button_with_bg;
					iconResId = R.drawable.ic_text_01;
					baseId = 511705088;
					count = 20;
					break;

				default:
					break;
				}
				break;

			default:
				break;

			}

			// Button i gets view id baseId + i and icon iconResId + i, so the icon drawables must
			// have consecutive resource ids in button order.
			for (int i = 0; i < count; i++) {

				int isFirst = 0;
				
				if (i == 0)
					isFirst = 1;
				
				buttonLayout = new BottomButtonLayout(context,resourceId);
				
				// With the layout tool and exactly two panels, the buttons get the compact setup
				// with the proportions label and the true flag; every other case uses the plain
				// setup with no label.
				if (count == 2 && baseId == 505413632) {
					buttonLayout.setupMinimal(baseId + i,iconResId + i,CollageUtils.getStringResource(context,R.string.collage_bottom_btn_01_proportions),true,isFirst);
					
				} else {
					buttonLayout.setup(baseId + i,iconResId + i,null,false,isFirst);
				}
				
				buttonLayouts.add(buttonLayout);
				contentLayout.addView(buttonLayout);

				// Measuring unconstrained here fills in the widths that scrollToFocus reads later
				// from the content children.
				buttonLayout.measure(0, 0);

				// The last button is left out of the sum, so three 100 px buttons give a content
				// width of 200.
				if (i != count - 1)
					width += buttonLayout.getMeasuredWidth();

			}

			ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
					width, ViewGroup.LayoutParams.WRAP_CONTENT);

			scrollView.addView(contentLayout, contentParams);
			// The row starts scrolled to the far end; scrollToFocus later moves it to its overflow
			// offset and animates it back to 0.
			scrollView.scrollTo(width, 0);

		}

		// scrollToFocus measures the new row, reveals it and releases the button lock after a
		// delay.
		scrollToFocus();

		if (buttonLayouts.size() > 0)
			buttonLayouts.get(0).requestFocus();
	}

	private void scrollToFocus() {

		// Sums the width of the visible portion: extraLayout when scrollOffset is positive, then
		// the children from scrollOffset up to index limit - 1. With offset 0, limit 6 and eight
		// 150 px children the sum is 900, so on a 720 px display the overflow is 180.
		int width = 0;
		int offset = scrollOffset;

		if (scrollOffset > 0) {

			extraLayout.measure(0, 0);
			width += extraLayout.getMeasuredWidth();
		}

		// The buttons stay locked until one of the delayed branches below unlocks them.
		if (menuListener != null)
			menuListener.setButtonsLocked(true);

		final int count = contentLayout.getChildCount();
		final int limit;

		// ViewState.isEnabled raises the number of counted buttons from 6 to 9.
		if (ViewState.isEnabled())
			limit = 9;
		else
			limit = 6;

		for (int i = offset; i < limit; i++) {
			if (i < count) {
				final View child = contentLayout.getChildAt(i);
				width += child.getMeasuredWidth();
			} else
				break;
		}

		final WindowManager wm = ((Activity) context)
				.getWindowManager();
		final int overflow = width - wm.getDefaultDisplay().getWidth();

		// The 100 ms delay lets the new children lay out before the row is revealed; the
		// controller may be released in the meantime, hence the null checks on scrollView.
		scrollView.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Outside the two collage ids, the lock and the animating flag are left as they
				// are.
				if (scrollView == null) {
				// In the collage menus the buttons are unlocked even though the view is gone

					switch (ViewState.getCurrentId()) {
					case 504430592:
					case 738197504:

						animating = false;

						if (menuListener != null)
							menuListener.setButtonsLocked(false);

						break;

					default:
						break;
					}

					return;
				}

				// Only a row with at least limit children that is wider than the display is
				// animated: it jumps to the overflow offset, then after 50 ms it is shown and
				// slides back to 0.
				if (count >= limit && overflow > 0) {
					scrollView.scrollTo(overflow, 0);
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (scrollView == null) {
								// In the collage menus the buttons are unlocked even though the view is gone
								
								switch (ViewState.getCurrentId()) {
								case 504430592:
								case 738197504:

									animating = false;
									
									if (menuListener != null)
										menuListener.setButtonsLocked(false);
									
									break;

								default:
									break;
								}

								return;
							}
							else
								scrollView.setVisibility(View.VISIBLE);
							
							// The arrow is shown for every host except MultiGridActivity.
							if (!(context instanceof MultiGridActivity))
								arrowLayout.setVisibility(View.VISIBLE);
							
							// showWithAnimation takes over the lock and releases it when its
							// animation ends or after 300 ms.
							showWithAnimation();
							ObjectAnimator anim = ObjectAnimator.ofInt(
									scrollView, "scrollX", 0);

							// The slide lasts 1.74 ms per overflow pixel, so an overflow of 180 px
							// gives 313 ms.
							anim.setDuration((long) (overflow * 1.74f));
							anim.start();
						}
					}, 50);

				} else {
					
					if (scrollView != null) {
					
						// A shorter row is shown at once and unlocked without any animation.
						scrollView.setVisibility(View.VISIBLE);
						
						if (!(context instanceof MultiGridActivity))
							arrowLayout.setVisibility(View.VISIBLE);
						
						animating = false;

						menuListener.setButtonsLocked(false);
						
					} else {
						// In the collage menus the buttons are unlocked even though the view is gone

						switch (ViewState.getCurrentId()) {
						case 504430592:
						case 738197504:

							animating = false;

							if (menuListener != null)
								menuListener.setButtonsLocked(false);

							break;

						default:
							break;
						}
					}
				}
			}

		}, 100);
	}

	void adjustLayoutMargins(int leftLimit, int rightLimit) {

		// Positions the sub menu horizontally: its left margin starts at leftLimit and is pulled
		// left when the row plus a 16 dp gap would cross rightLimit.
		float scale = 1.0f;

		if (context != null && context.getResources() != null)
			scale = context.getResources().getDisplayMetrics().density;

		if (scrollView != null) {
			scrollView.measure(0, 0);
			ViewGroup.LayoutParams scrollViewParams = scrollView
					.getLayoutParams();
			scrollViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			scrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			scrollView.setLayoutParams(scrollViewParams);
		}

		if (subButtonLayout != null) {
			FrameLayout.LayoutParams subMenuLayoutParams = (FrameLayout.LayoutParams) subButtonLayout
					.getLayoutParams();
			subMenuLayoutParams.setMargins(leftLimit,
					subMenuLayoutParams.topMargin,
					subMenuLayoutParams.rightMargin,
					subMenuLayoutParams.bottomMargin);

			int leftBorder = 0;

			// contentWidth starts at -1, so two 100 px buttons sum to 199.
			int contentWidth = -1;

			for (LinearLayout buttonLayout : buttonLayouts) {
				buttonLayout.measure(0, 0);
				contentWidth += buttonLayout.getMeasuredWidth();
			}

			int recentButtonWidth = getRecentButtonWidth();

			// A row at least as wide as the right limit is pinned to the left edge with margin 0.
			if (contentWidth >= rightLimit)
				subMenuLayoutParams.setMargins(leftBorder,
						subMenuLayoutParams.topMargin,
						subMenuLayoutParams.rightMargin,
						subMenuLayoutParams.bottomMargin);
			else {
				// 16 dp converted to pixels and rounded, so a density of 2 gives 32.
				int margin = (int) (((16 * scale) + 0.5));
				// The left margin still equals leftLimit here and is reduced by the overshoot.
				// With leftLimit 500, content 300, gap 32 and rightLimit 720 the total is 832, so
				// the margin drops by 112 to 388.
				if (leftLimit + contentWidth + margin + recentButtonWidth >= rightLimit) {
					subMenuLayoutParams
							.setMargins(
									subMenuLayoutParams.leftMargin
											- ((leftLimit + contentWidth + margin + recentButtonWidth) - rightLimit),
									subMenuLayoutParams.topMargin,
									subMenuLayoutParams.rightMargin,
									subMenuLayoutParams.bottomMargin);
				}
			}

			subButtonLayout.setLayoutParams(subMenuLayoutParams);
		}
	}

	private int getRecentButtonWidth() {

		int width = 0;

		// The recent-button layout is inflated and its icon and body widths are added only when
		// showRecentButton is true; otherwise the width stays 0.
		if (showRecentButton()) {

			final LinearLayout recentButtonLayout = (LinearLayout) inflater
					.inflate(R.layout.recent_button_layout, null);

			// Measure icon layout
			LinearLayout iconLayout = (LinearLayout) recentButtonLayout
					.findViewById(R.id.icon_layout);
			iconLayout.measure(0, 0);

			// Measure body cell
			LinearLayout bodyLayout = (LinearLayout) recentButtonLayout
					.findViewById(R.id.recent_button_body_divider_layout);
			bodyLayout.measure(0, 0);

			width = iconLayout.getMeasuredWidth()
					+ bodyLayout.getMeasuredWidth();
		}

		return width;
	}

	void bindTouchListener(int resId, final GroupTouchListener.TouchCallback touchCallback) {

		GroupTouchListener groupTouchListener = null;

		if (buttonLayouts != null) {
			for (int i = 0; i < buttonLayouts.size(); i++) {
				LinearLayout buttonLayout = buttonLayouts.get(i);

				// Only the button with view id resId gets a listener, but the listener is built
				// over the whole button list, and its gate drops touches while animating is true.
				if (buttonLayout.getId() == resId) {

					groupTouchListener = new GroupTouchListener(context,
							buttonLayouts, touchCallback, false);

					groupTouchListener
							.setGate(new com.studio.collageeditor.Gui.touch.GroupTouchListener.TouchGate() {

								@Override
								public boolean shouldIgnore() {

									return animating;

								}
							});

					buttonLayout.setOnTouchListener(groupTouchListener);

					// The overlay text button, shown while TalkBack is on, shares the listener so
					// taps on it count as taps on the button.
					Button overlayButton = (Button) buttonLayout
							.findViewById(R.id.overlay_text);

					if (overlayButton != null)
						overlayButton.setOnTouchListener(groupTouchListener);

					// Frame buttons also record resId as their frame.
					if (buttonLayout instanceof FrameButtonLayout)
						((FrameButtonLayout) buttonLayout).setFrame(resId);
				}
			}
		}

	}

	private void updateLayoutHeight() {
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subButtonLayout
				.getLayoutParams();
		
		
		// Only the two collage ids switch to a wrap-content height; otherwise the existing params
		// are reapplied unchanged.
		switch (ViewState.getCurrentId()) {
		case 504430592:
		case 738197504:
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			break;

		default:
			break;
		}

		subButtonLayout.setLayoutParams(params);
	}

	void resetLayout() {

		// subButtonLayout must be non-null on entry, so this cannot follow release; the views are
		// then looked up again in the Activity.
		subButtonLayout.removeAllViews();
		subButtonLayout = null;
		subButtonLayout = (LinearLayout) ((Activity) context)
				.findViewById(R.id.sub_button_layout);

		arrowLayout = (LinearLayout) ((Activity) context)
				.findViewById(R.id.sub_button_arrow_layout);

		middleButton = (Button) ((Activity) context)
				.findViewById(R.id.middle_button);

		updateLayoutHeight();

		int iconWidth = 0;

		// A view can have only one parent, so the scroll view is detached before it is added
		// again; addView would throw IllegalStateException otherwise.
		ViewGroup parent = (ViewGroup) scrollView.getParent();

		if (parent != null)
			parent.removeView(scrollView);

		setupListeners();

		scrollView.setHorizontalScrollBarEnabled(false);

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		// iconWidth is 0, so the scroll view spans the full screen width in pixels.
		int width = displayMetrics.widthPixels - iconWidth;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);

		subButtonLayout.addView(scrollView, params);

		// As in the constructor, setupMiddleButton runs after setVisibility and hides the middle
		// button again.
		setVisibility(View.VISIBLE);

		setupMiddleButton(ViewState.getCurrentId());
		// Clears any stale animating flag so touches are accepted right away.
		animating = false;

		// A new Handler on the calling thread's looper re-lays out and redraws the container 100
		// ms later, after the scroll view has been added.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (subButtonLayout != null)
					subButtonLayout.requestLayout();

				if (subButtonLayout != null)
					subButtonLayout.invalidate();
			}
		}, 100);

	}

	/**
	 * Returns the live list, not a copy; rebuildButtons and release clear it.
	 */
	public ArrayList<LinearLayout> getButtonLayouts() {
		return buttonLayouts;
	}

	public void setVisibility(int visibility) {

		// Each view is skipped when null, so after release, which nulls all four, this does
		// nothing.
		if (subButtonLayout != null)
			subButtonLayout.setVisibility(visibility);

		if (scrollView != null)
			scrollView.setVisibility(visibility);

		if (arrowLayout != null)
			arrowLayout.setVisibility(visibility);

		if (middleButton != null)
			middleButton.setVisibility(visibility);

	}

	void clickFocusedButton() {

		if (buttonLayouts != null) {

			// Finds the first button whose main_layout child has focus and fakes a tap on it: a
			// down event and then an up event at (0, 0) are dispatched to the button, so its touch
			// listener runs as it would for a real tap.
			for (int i = 0; i < buttonLayouts.size(); i++) {

				if (buttonLayouts.get(i) != null
						&& buttonLayouts.get(i).findViewById(R.id.main_layout) != null) {

					if (buttonLayouts.get(i).findViewById(R.id.main_layout)
							.isFocused()) {

						// simulate tap
						MotionEvent downEvent = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0, 0, 0);

						buttonLayouts.get(i).dispatchTouchEvent(downEvent);
						// Each MotionEvent from obtain is recycled after dispatch, returning it to
						// the pool.
						downEvent.recycle();

						MotionEvent upEvent = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
								0, 0, 0);

						buttonLayouts.get(i).dispatchTouchEvent(upEvent);
						upEvent.recycle();

						// Only one button is tapped.
						break;
					}
				}
			}

		}

	}

	/**
	 * The stored value is checked on each layout change of the scroll view, and only a positive
	 * value triggers applyScrollTarget.
	 */
	public void setScrollTarget(int target) {
		scrollTarget = target;
	}
	
	private void applyScrollTarget(int target) {
		
		scrollTarget = target;
		
		if (scrollView != null && buttonLayouts != null &&
				!buttonLayouts.isEmpty() && buttonLayouts.size() > 0 && buttonLayouts.get(0) != null)
		{
			if (context == null)
				return;
			
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}});
		}
		
	}
}
