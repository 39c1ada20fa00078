/*
 * Maps a panel count and a canvas proportion to one of ten fixed tables of tilted four-sided
 * frames, then converts the chosen table into Android Path outlines placed inside a target Rect.
 * buildPaths calls selectPolygons, which picks the table (A for PROPORTION_1_TO_1, B otherwise)
 * and stores it in a static field. The loop then reads that field, so the selection must come
 * first. Unsupported counts yield null rather than a list.
 */
package com.studio.collageeditor.multigrid.layouts;

import android.graphics.Path;
import android.graphics.Rect;

import com.studio.collageeditor.multigrid.render.CollageCanvasView.Proportion;

import java.util.ArrayList;

/**
 * Tables are indexed [panel][vertex][axis], with x and y as fractions of the rect's width and
 * height. The four corners of a row follow one another around a slightly rotated quadrilateral, so
 * the lineTo calls trace its edges in order.
 */
public class SlantLayoutTemplates extends LayoutTemplateBase {
	// Polygons used for the 1:1 proportion
	private static final float[][][] twoPanelSlantA = {
		{{0.0417f, 0.2833f}, {0.4333f, 0.2556f}, {0.4694f, 0.7667f}, {0.0778f, 0.7917f}},
		{{0.5028f, 0.2639f}, {0.9667f, 0.2833f}, {0.9528f, 0.6417f}, {0.4889f, 0.6222f}}
	};
	
	private static final float[][][] threePanelSlantA = {
		{{0.6861f, 0.2889f}, {0.9694f, 0.3111f}, {0.9389f, 0.6833f}, {0.6583f, 0.6611f}},
		{{0.3333f, 0.3222f}, {0.7361f, 0.3389f}, {0.7222f, 0.6472f}, {0.3194f, 0.6306f}},
		{{0.0194f, 0.3028f}, {0.3528f, 0.2806f}, {0.3833f, 0.7167f}, {0.0500f, 0.7389f}}
	};
	
	private static final float[][][] fourPanelSlantA = {
		{{0.1028f, 0.5667f}, {0.4778f, 0.5444f}, {0.4972f, 0.8306f}, {0.1222f, 0.8528f}},
		{{0.5639f, 0.5306f}, {0.8889f, 0.5444f}, {0.8667f, 0.9694f}, {0.5444f, 0.9528f}},
		{{0.1250f, 0.1083f}, {0.4278f, 0.1000f}, {0.4389f, 0.4972f}, {0.1361f, 0.5056f}},
		{{0.5222f, 0.1028f}, {0.9194f, 0.1111f}, {0.9139f, 0.4139f}, {0.5167f, 0.4056f}}
	};
	
	private static final float[][][] fivePanelSlantA = {
		{{0.6778f, 0.6056f}, {0.9111f, 0.5806f}, {0.9417f, 0.8889f}, {0.7083f, 0.9111f}},
		{{0.4000f, 0.5694f}, {0.6500f, 0.5889f}, {0.6222f, 0.9194f}, {0.3722f, 0.9000f}},
		{{0.0444f, 0.5889f}, {0.3361f, 0.5944f}, {0.3306f, 0.8167f}, {0.0389f, 0.8111f}},
		{{0.1194f, 0.1556f}, {0.4056f, 0.1333f}, {0.4361f, 0.5083f}, {0.1500f, 0.5306f}},
		{{0.5306f, 0.1528f}, {0.9056f, 0.1611f}, {0.9000f, 0.4472f}, {0.5250f, 0.4417f}}
	};
	
	/**
	 * The last three rows repeat the first three rows of fivePanelSlantA, so those three panels
	 * sit in the same place in the five-panel and six-panel 1:1 layouts.
	 */
	private static final float[][][] sixPanelSlantA = {
		{{0.7000f, 0.1333f}, {0.9583f, 0.1556f}, {0.9306f, 0.4917f}, {0.6750f, 0.4722f}},
		{{0.3333f, 0.1639f}, {0.6806f, 0.1694f}, {0.6750f, 0.4361f}, {0.3278f, 0.4278f}},
		{{0.0194f, 0.1361f}, {0.3028f, 0.1083f}, {0.3389f, 0.4750f}, {0.0583f, 0.5056f}},
		{{0.6778f, 0.6056f}, {0.9111f, 0.5806f}, {0.9417f, 0.8889f}, {0.7083f, 0.9111f}},
		{{0.4000f, 0.5694f}, {0.6500f, 0.5889f}, {0.6222f, 0.9194f}, {0.3722f, 0.9000f}},
		{{0.0444f, 0.5889f}, {0.3361f, 0.5944f}, {0.3306f, 0.8167f}, {0.0389f, 0.8111f}}
	};
	
	// Polygons used for every other proportion
	private static final float[][][] twoPanelSlantB = {
		{{0.0139f, 0.3094f}, {0.5111f, 0.2953f}, {0.5444f, 0.6594f}, {0.0472f, 0.6734f}},
		{{0.5139f, 0.2875f}, {0.9611f, 0.2969f}, {0.9472f, 0.6266f}, {0.4944f, 0.6172f}}
	};
	
	private static final float[][][] threePanelSlantB = {
			{{0.2500f, 0.5969f}, {0.7111f, 0.6094f}, {0.6972f, 0.8078f}, {0.2361f, 0.7969f}},
			{{0.5639f, 0.1938f}, {0.9556f, 0.2125f}, {0.9167f, 0.5000f}, {0.5222f, 0.4828f}},
			{{0.0556f, 0.2031f}, {0.4611f, 0.1953f}, {0.4778f, 0.4922f}, {0.0722f, 0.5000f}}
	};
	
	private static final float[][][] fourPanelSlantB = {
			{{0.0333f, 0.5672f}, {0.5194f, 0.5781f}, {0.5056f, 0.7891f}, {0.0167f, 0.7781f}},
			{{0.5778f, 0.5781f}, {0.9250f, 0.5656f}, {0.9500f, 0.8203f}, {0.6028f, 0.8313f}},
			{{0.0306f, 0.1922f}, {0.4278f, 0.1859f}, {0.4444f, 0.4766f}, {0.0444f, 0.4813f}},
			{{0.4750f, 0.2047f}, {0.9917f, 0.2094f}, {0.9833f, 0.4328f}, {0.4694f, 0.4281f}}
	};
	
	/**
	 * Several values here and in sixPanelSlantB fall below 0 or above 1, so those panels reach
	 * past the rect's edges. For example, x = -0.0722 with left 0 and width 1000 maps to -72.2.
	 */
	private static final float[][][] fivePanelSlantB = {
			{{0.6722f, 0.1984f}, {1.1861f, 0.1828f}, {1.2056f, 0.4063f}, {0.6917f, 0.4219f}},
			{{0.3417f, 0.1859f}, {0.7611f, 0.2125f}, {0.7000f, 0.5172f}, {0.2833f, 0.4906f}},
			{{-0.0722f, 0.1922f}, {0.3250f, 0.1859f}, {0.3389f, 0.4750f}, {-0.0583f, 0.4813f}},
			{{0.0444f, 0.5672f}, {0.5194f, 0.5781f}, {0.5056f, 0.7891f}, {0.0167f, 0.7781f}},
			{{0.5778f, 0.5781f}, {0.9222f, 0.5656f}, {0.9500f, 0.8203f}, {0.6028f, 0.8313f}}
	};
	
	private static final float[][][] sixPanelSlantB = {
			{{0.6722f, 0.1984f}, {1.1861f, 0.1828f}, {1.2056f, 0.4063f}, {0.6917f, 0.4219f}},
			{{0.3417f, 0.1859f}, {0.7611f, 0.2125f}, {0.7000f, 0.5172f}, {0.2833f, 0.4906f}},
			{{-0.0722f, 0.1922f}, {0.3250f, 0.1828f}, {0.3389f, 0.4750f}, {-0.0583f, 0.4813f}},
			{{0.7250f, 0.5781f}, {1.0722f, 0.5672f}, {1.0972f, 0.8203f}, {0.7500f, 0.8313f}},
			{{0.3333f, 0.5797f}, {0.7000f, 0.5766f}, {0.7056f, 0.8453f}, {0.3389f, 0.8484f}},
			{{-0.0944f, 0.5719f}, {0.3778f, 0.5828f}, {0.3778f, 0.7938f}, {-0.1083f, 0.7828f}}
	};
	
	/**
	 * Shared between selectPolygons, which writes it, and buildPaths, which indexes it. It holds
	 * the last table chosen, or null after a count with no table.
	 */
	private static float[][][] selectedPolygons = null;
	
	/**
	 * Returns null when selectPolygons finds no table, without touching rect. Otherwise the list
	 * has one path per panel in table row order.
	 */
	public static ArrayList<Path> buildPaths(int panelCount, Proportion proportion, Rect rect) {
		ArrayList<Path> paths = null;
		if (selectPolygons(panelCount, proportion) != null) {
			if (paths == null) {
				paths = new ArrayList<Path>();
			}
			int rectW = rect.width();
			int rectH = rect.height();
			int originX = rect.left;
			int originY = rect.top;			
			// A count of 1 reuses the two-panel table but only draws its first row, because the
			// loop stops at panelCount.
			for (int polyIndex = 0; polyIndex < panelCount; polyIndex++) {
				Path panelPath = new Path();
				panelPath.moveTo(originX+selectedPolygons[polyIndex][0][0]*rectW, originY+selectedPolygons[polyIndex][0][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][1][0]*rectW, originY+selectedPolygons[polyIndex][1][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][2][0]*rectW, originY+selectedPolygons[polyIndex][2][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][3][0]*rectW, originY+selectedPolygons[polyIndex][3][1]*rectH);
				// The outline comes back to the first corner and then repeats the edge to the
				// second corner. No close() call is made, so the path's last point is vertex 1.
				panelPath.lineTo(originX+selectedPolygons[polyIndex][0][0]*rectW, originY+selectedPolygons[polyIndex][0][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][1][0]*rectW, originY+selectedPolygons[polyIndex][1][1]*rectH);
				paths.add(panelPath);
			}
		}
		return paths;
	}
	
	private static float[][][] selectPolygons(int panelCount, Proportion proportion) {
		// With getInnerPanelCount(2) returning 10, the cap is 505413641, so counts 1 through 6
		// reach their own case unchanged.
		switch (Math.min(panelCount, 505413632+getInnerPanelCount(2)-1)) {
		case 1:
			// Any proportion other than PROPORTION_1_TO_1, null included, takes the B table.
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?twoPanelSlantA:twoPanelSlantB;
			break;
		case 2:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?twoPanelSlantA:twoPanelSlantB;
			break;
		case 3:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?threePanelSlantA:threePanelSlantB;
			break;
		case 4:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?fourPanelSlantA:fourPanelSlantB;
			break;
		case 5:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?fivePanelSlantA:fivePanelSlantB;
			break;
		case 6:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?sixPanelSlantA:sixPanelSlantB;
			break;
		// Counts of zero or less, and counts from 7 up, clear the stored table here, so buildPaths
		// returns null.
		default:
			selectedPolygons = null;
			break;
		}
		return selectedPolygons;
	}
}
