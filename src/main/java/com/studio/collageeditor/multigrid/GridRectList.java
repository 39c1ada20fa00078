/*
 * Keeps grid cells as rectangles in fractions of the view (0 to 1) and turns them into pixel
 * rectangles only when read: get goes through getCellRect, which scales by the size from
 * setViewSize, insets by a padding derived from the spacing level and shifts by the x and y
 * offsets. Hit testing with findIndex and getIndexAt uses those pixel rectangles, so the view size
 * and offsets must be set before lookups mean anything. Spacing and roundness are stored as ratios
 * of the view width and exposed as integer levels.
 */
package com.studio.collageeditor.multigrid;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class GridRectList extends ArrayList<RectF> {

	private static final long serialVersionUID = -1781707237415908901L;
	/**
	 * Number of levels that the roundness step divides 0.2 into; the spacing max below plays the
	 * same part for 0.04.
	 */
	public static int roundnessMax = 30;
	public static int spacingMax = 30;

	/**
	 * -1 means no cell is selected; this class only stores the value and never checks it against
	 * size().
	 */
	private int selectedIndex = -1;

	private final float baseX = 0.0f;
	private final float stepBaseX = 0.04f;
	private final float baseY = 0.0f;
	private final float stepBaseY = 0.2f;
	/**
	 * A level counts steps of 0.04/30. setSpacingLevel(30) gives spacingRatio 0.04; the default 0.01
	 * reads back as level 7 after truncation.
	 */
	private final float stepX = 0.04f / spacingMax;
	/**
	 * One roundness level is 0.2/30 of the view width, so level 30 gives a ratio of 0.2, or a 200
	 * px radius on a 1000 px wide view.
	 */
	private final  float stepY = 0.2f / roundnessMax;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private int offsetY = 0;
	private int offsetX = 0;
	private float roundnessRatio = 0.0f;
	/**
	 * Fraction of the view width used as padding, so a 1000 px wide view gets 10 px by default.
	 */
	private float spacingRatio = 0.01f;

	private boolean borderless = false;

	@Override
	public boolean add(RectF object) {
		return addRect(object);
	}

	/**
	 * Returns a new pixel rectangle rather than the stored fractions, so changing it leaves the
	 * list untouched, and an out-of-range index gives null instead of throwing.
	 */
	@Override
	public RectF get(int index) {
		return getCellRect(index);
	}

	public GridRectList() {

	}

	public RectF getCellRect(int index) {
		int padding = borderless ? 0 : getPadding();
		if (this.size() == 0) {
			return null;
		}
		if (!isValidIndex(index)) {
			return null;
		}
		RectF rect = super.get(index);
		if (rect == null) {
			return null;
		}
		// An edge on the outer border (0 or 1) is inset by two paddings and an inner edge by one,
		// so the outer gap matches the gap between neighbours; with width 1000 and padding 10,
		// left 0 maps to 20, while cells meeting at 0.5 end at 490 and start at 510, a 20 px gap.
		float left = (rect.left == 0.0) ? (viewWidth * rect.left + padding * 2 + offsetX)
				: (viewWidth * rect.left + padding + offsetX);
		float top = (rect.top == 0.0) ? (viewHeight * rect.top + padding * 2 + offsetY)
				: (viewHeight * rect.top + padding + offsetY);
		float right = (rect.right == 1.0)
				? (viewWidth * rect.right - padding * 2 + offsetX)
				: (viewWidth * rect.right - padding + offsetX);
		float bottom = (rect.bottom == 1.0)
				? (viewHeight * rect.bottom - padding * 2 + offsetY)
				: (viewHeight * rect.bottom - padding + offsetY);

		return new RectF(left, top, right, bottom);
	}

	private boolean isValidIndex(int index) {
		return (index >= 0 && index < this.size());
	}

	public int getPadding() {
		return (int) (spacingRatio * viewWidth);
	}

	public int getCornerRadius() {
		return (int) (roundnessRatio * viewWidth);
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public int getSpacingLevel() {
		// Truncates the quotient, so float rounding can return one level less than the one that
		// was set.
		return (int) ((spacingRatio - baseX) / stepX);
	}

	public void setSpacingLevel(int level) {
		spacingRatio = baseX + stepX * level;
	}

	public int getRoundnessLevel() {
		return (int) ((roundnessRatio - baseY) / stepY);
	}

	public void setRoundnessLevel(int level) {
		roundnessRatio = baseY + stepY * level;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public Rect getContentRect() {
		// The top edge sits 2 px below the y offset while the other edges follow the offsets
		// exactly.
		return new Rect(0 + offsetX, 0 + offsetY + 2, viewWidth + offsetX, viewHeight + offsetY);
	}

	public int findIndex(MotionEvent event) {
		return (event == null) ? -1 : getIndexAt(event.getX(), event.getY());
	}

	public int getIndexAt(float x, float y) {
		// Scans from the last cell to the first, so where cells overlap the one added later wins.
		for (int i = this.size() - 1; i >= 0; --i) {
			RectF rect = getCellRect(i);
			if (rect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Returns the value just stored.
	 */
	public boolean setBorderless(boolean borderless) {
		this.borderless = borderless;
		return this.borderless;
	}

	public boolean isBorderless() {
		return this.borderless;
	}

	/**
	 * Stores the rectangle as given, in fractions of the view; add forwards here, so every entry
	 * goes in unscaled.
	 */
	public boolean addRect(RectF rect) {
		return super.add(rect);
	}

}
