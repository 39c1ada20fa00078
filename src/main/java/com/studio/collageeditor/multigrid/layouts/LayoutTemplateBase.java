package com.studio.collageeditor.multigrid.layouts;

import com.multimedia.photocollage.R;

/**
 * All lookup arrays here are indexed by layoutIndex - minCount, so each needs maxCount - minCount
 * + 1 = 6 entries. Every innerPanelCounts entry is exactly 4 above its panelCounts entry.
 */
public abstract class LayoutTemplateBase {
	// 拼图的最小值，最大值
	private static int minCount = 1, maxCount = 6;
	// 拼图之间默认间距
	private static int defaultBorder = 30;
	// 各自对应的拼图数量
	private static int[] panelCounts = {6, 6, 10, 11, 11, 8};
	// 各自对应的拼图数量（实际存在贴图的数量）
	private static int[] innerPanelCounts = {10, 10, 14, 15, 15, 12};
	// 各自对应的布局图标id
	private static int[] layoutIconIds = {R.drawable.btn_collage_layout_02_01, R.drawable.btn_collage_layout_02_01, R.drawable.btn_collage_layout_03_01, R.drawable.btn_collage_layout_04_01, R.drawable.btn_collage_layout_05_01, R.drawable.btn_collage_layout_06_01};
	
	// a fraction of zero 0.0
	protected static float fractionZero = 0;
	// a fraction of 0.2
	protected static float fractionOneFifth = 0.2f;
	// a fraction of a quarter 0.25
	protected static float fractionQuarter = 0.25f;
	// a fraction of a third 0.33
	protected static float fractionOneThird = 0.33f;
	// a fraction of 3/8s 0.375
	protected static float fractionThreeEighths = 0.375f;
	// a fraction of 2/5s 0.4
	protected static float fractionTwoFifths = 0.4f;
	// a fraction of a half 0.5
	protected static float fractionHalf = 0.5f;
	// a fraction of 3/5ths 0.6
	protected static float fractionThreeFifths  = 0.6f;
	// a fraction of 5/8s 0.625
	protected static float fractionFiveEighths = 0.625f;
	// a fraction of two thirds 0.66
	protected static float fractionTwoThirds = 0.66f;
	// a fraction of three quarters 0.75
	protected static float fractionThreeQuarters = 0.75f;
	// a fraction of 4/5ths 0.8
	protected static float fractionFourFifths = 0.8f;
	// a fraction of one 1.0
	protected static float fractionOne = 1.0f;
	
	public static int indexLeft = 0;
	public static int indexTop = 1;
	public static int indexRight = 2;
	public static int indexBottom = 3;
	
	/**
	 * Accepts only indexes 1 to 6 and returns 0 for anything else instead of throwing. The two
	 * getters below behave the same way.
	 */
	public static int getPanelCount(int layoutIndex) {
		return (layoutIndex >= minCount && layoutIndex <= maxCount)?panelCounts[layoutIndex-minCount]:0;
	}
	
	public static int getInnerPanelCount(int layoutIndex) {
		return (layoutIndex >= minCount && layoutIndex <= maxCount)?innerPanelCounts[layoutIndex-minCount]:0;
	}
	
	public static int getIconResId(int layoutIndex) {
		return (layoutIndex >= minCount && layoutIndex <= maxCount)?layoutIconIds[layoutIndex-minCount]:0;
	}
	
	/**
	 * Returns -1 for a negative layoutIndex, a count outside 1 to 6, or a difference outside 0 to
	 * 3. Otherwise it returns only values from 0 to 3.
	 */
	public static int getSubIndex(int layoutIndex, int count) {
		int subIndex = -1;
		if (layoutIndex >= 0 && count >= minCount && count <= maxCount) {
			subIndex = layoutIndex-505413632-panelCounts[count-minCount];
			if (subIndex < 0 || subIndex > 3) {
				subIndex = -1;
			}
		}
		return subIndex;
	}
	
	/**
	 * The argument goes through getSubIndex first, so -1 passes through unchanged and only results
	 * 0 to 3 are offset.
	 */
	public static int getAbsoluteIndex(int subLayoutIndex, int count) {
		int layoutIndex = getSubIndex(subLayoutIndex,count);
		return (layoutIndex>=0)?layoutIndex+505413888:layoutIndex;
	}
	
	/**
	 * For an index outside 1 to 6, getPanelCount gives 0, so the result falls back to the first
	 * argument and is never below it.
	 */
	public static int getMaxPanelCount(int layoutIndex) {
		return Math.max(505413632, getPanelCount(layoutIndex)+505413632-1);
	}

	public static int getDefaultBorder() {
		return defaultBorder;
	}
}
