/*
 * Maps a panel count and a canvas proportion to one of ten fixed tables of upright rectangular
 * frames, then turns the chosen table into Android Path outlines scaled into a target Rect.
 * Callers go through buildPaths, which first calls selectPolygons to pick the table (an A table
 * for PROPORTION_1_TO_1, a B table for anything else) and store it in a static field, then reads
 * that field to build one path per panel. Counts outside one through six produce null instead of a
 * list.
 */
package com.studio.collageeditor.multigrid.layouts;

import android.graphics.Path;
import android.graphics.Rect;

import com.studio.collageeditor.multigrid.render.CollageCanvasView.Proportion;

import java.util.ArrayList;

/**
 * Each table is indexed [panel][vertex][axis]: one row per panel and four {x, y} pairs given as
 * fractions of the target rect's width and height. Here the corners run top-left, top-right,
 * bottom-right, bottom-left, so every panel is an upright box.
 */
public class RectLayoutTemplates extends LayoutTemplateBase {
	
	// Polygons used for the 1:1 proportion
	private static final float[][][] twoPanelRectA = {
			{{0.1250f, 0.3250f}, {0.3722f, 0.3250f}, {0.3722f, 0.6528f}, {0.1250f, 0.6528f}},
			{{0.6111f, 0.3250f}, {0.8611f, 0.3250f}, {0.8611f, 0.6528f}, {0.6111f, 0.6528f}}
	};
	
	/**
	 * Each table has exactly as many rows as the panel count in its name, so buildPaths can loop
	 * up to panelCount without running past the end.
	 */
	private static final float[][][] threePanelRectA = {
			{{0.1361f, 0.1611f}, {0.3861f, 0.1611f}, {0.3861f, 0.4889f}, {0.1361f, 0.4889f}},
			{{0.6056f, 0.3944f}, {0.8861f, 0.3944f}, {0.8861f, 0.5639f}, {0.6056f, 0.5639f}},
			{{0.3194f, 0.7361f}, {0.5167f, 0.7361f}, {0.5167f, 0.8667f}, {0.3194f, 0.8667f}}
	};
	
	private static final float[][][] fourPanelRectA = {
			{{0.1083f, 0.3361f}, {0.3917f, 0.3361f}, {0.3917f, 0.5056f}, {0.1083f, 0.5056f}},
			{{0.6000f, 0.2444f}, {0.8500f, 0.2444f}, {0.8500f, 0.5722f}, {0.6000f, 0.5722f}},
			{{0.2056f, 0.6694f}, {0.3833f, 0.6694f}, {0.3833f, 0.8222f}, {0.2056f, 0.8222f}},
			{{0.5444f, 0.8000f}, {0.6889f, 0.8000f}, {0.6889f, 0.9139f}, {0.5444f, 0.9139f}}
	};
	
	private static final float[][][] fivePanelRectA = {
			{{0.1083f, 0.2472f}, {0.3889f, 0.2472f}, {0.3889f, 0.4194f}, {0.1083f, 0.4194f}},
			{{0.6083f, 0.1500f}, {0.8583f, 0.1500f}, {0.8583f, 0.4056f}, {0.6083f, 0.4056f}},
			{{0.1222f, 0.5861f}, {0.3028f, 0.5861f}, {0.3028f, 0.7389f}, {0.1222f, 0.7389f}},
			{{0.4611f, 0.5833f}, {0.6000f, 0.5833f}, {0.6000f, 0.8139f}, {0.4611f, 0.8139f}},
			{{0.7389f, 0.5778f}, {0.8750f, 0.5778f}, {0.8750f, 0.6972f}, {0.7389f, 0.6972f}}
	};
	
	private static final float[][][] sixPanelRectA = {
			{{0.1361f, 0.1833f}, {0.3833f, 0.1833f}, {0.3833f, 0.5056f}, {0.1361f, 0.5056f}},
			{{0.5694f, 0.1333f}, {0.6917f, 0.1333f}, {0.6917f, 0.2500f}, {0.5694f, 0.2500f}},
			{{0.6028f, 0.4056f}, {0.8806f, 0.4056f}, {0.8806f, 0.5778f}, {0.6028f, 0.5778f}},
			{{0.1194f, 0.7333f}, {0.2556f, 0.7333f}, {0.2556f, 0.8528f}, {0.1194f, 0.8528f}},
			{{0.4000f, 0.7389f}, {0.5778f, 0.7389f}, {0.5778f, 0.8889f}, {0.4000f, 0.8889f}},
			{{0.7278f, 0.7306f}, {0.8694f, 0.7306f}, {0.8694f, 0.8444f}, {0.7278f, 0.8444f}}
	};
	
	// Polygons used for every other proportion
	private static final float[][][] twoPanelRectB = {
			{{0.2667f, 0.1813f}, {0.7333f, 0.1813f}, {0.7333f, 0.3813f}, {0.2667f, 0.3813f}},
			{{0.2667f, 0.6125f}, {0.7333f, 0.6125f}, {0.7333f, 0.8125f}, {0.2667f, 0.8125f}}
	};
	
	private static final float[][][] threePanelRectB = {
			{{0.1556f, 0.1313f}, {0.4528f, 0.1313f}, {0.4528f, 0.3516f}, {0.1556f, 0.3516f}},
			{{0.5139f, 0.5422f}, {0.8500f, 0.5422f}, {0.8500f, 0.6578f}, {0.5139f, 0.6578f}},
			{{0.1889f, 0.7813f}, {0.4250f, 0.7813f}, {0.4250f, 0.8688f}, {0.1889f, 0.8688f}}
	};
	
	private static final float[][][] fourPanelRectB = {
			{{0.1833f, 0.0625f}, {0.4778f, 0.0625f}, {0.4778f, 0.1734f}, {0.1833f, 0.1734f}},
			{{0.3361f, 0.3656f}, {0.6528f, 0.3656f}, {0.6528f, 0.6000f}, {0.3361f, 0.6000f}},
			{{0.1389f, 0.7984f}, {0.3639f, 0.7984f}, {0.3639f, 0.9078f}, {0.1389f, 0.9078f}},
			{{0.6333f, 0.7984f}, {0.8583f, 0.7984f}, {0.8583f, 0.9078f}, {0.6333f, 0.9078f}}
	};
	
	private static final float[][][] fivePanelRectB = {
			{{0.1556f, 0.1750f}, {0.3556f, 0.1750f}, {0.3556f, 0.3063f}, {0.1556f, 0.3063f}},
			{{0.5944f, 0.0922f}, {0.8194f, 0.0922f}, {0.8194f, 0.3000f}, {0.5944f, 0.3000f}},
			{{0.1778f, 0.4359f}, {0.4528f, 0.4359f}, {0.4528f, 0.5406f}, {0.1778f, 0.5406f}},
			{{0.7056f, 0.4422f}, {0.8444f, 0.4422f}, {0.8444f, 0.5297f}, {0.7056f, 0.5297f}},
			{{0.3194f, 0.6797f}, {0.6472f, 0.6797f}, {0.6472f, 0.8734f}, {0.3194f, 0.8734f}}
	};
	
	private static final float[][][] sixPanelRectB = {
			{{0.2111f, 0.0813f}, {0.7750f, 0.0813f}, {0.7750f, 0.2813f}, {0.2111f, 0.2813f}},
			{{0.1472f, 0.4313f}, {0.4278f, 0.4313f}, {0.4278f, 0.6078f}, {0.1472f, 0.6078f}},
			{{0.6861f, 0.4172f}, {0.8194f, 0.4172f}, {0.8194f, 0.4875f}, {0.6861f, 0.4875f}},
			{{0.6861f, 0.5938f}, {0.8194f, 0.5938f}, {0.8194f, 0.6641f}, {0.6861f, 0.6641f}},
			{{0.2000f, 0.7891f}, {0.3444f, 0.7891f}, {0.3444f, 0.8797f}, {0.2000f, 0.8797f}},
			{{0.5583f, 0.7781f}, {0.8806f, 0.7781f}, {0.8806f, 0.8875f}, {0.5583f, 0.8875f}}
	};
	
	/**
	 * Written by selectPolygons and read back by buildPaths straight after. It keeps the last
	 * table chosen between calls, or null after an unsupported count.
	 */
	private static float[][][] selectedPolygons = null;
	
	/**
	 * Returns null, not an empty list, when no table matches, and rect is then never read.
	 * Otherwise the list holds panelCount paths in table row order, and a null rect throws
	 * NullPointerException at the width call.
	 */
	public static ArrayList<Path> buildPaths(int panelCount, Proportion proportion, Rect rect) {
		ArrayList<Path> paths = null;
		if (selectPolygons(panelCount, proportion) != null) {
			if (paths == null) {
				paths = new ArrayList<Path>();
			}
			// Worked example: for a rect with left 100, top 200, width 1000 and height 800, vertex
			// {0.1250, 0.3250} becomes x = 100 + 125 = 225 and y = 200 + 260 = 460.
			int rectW = rect.width();
			int rectH = rect.height();
			int originX = rect.left;
			int originY = rect.top;			
			// panelCount bounds the loop, so a count of 1 draws only the first box of the
			// two-panel table.
			for (int polyIndex = 0; polyIndex < panelCount; polyIndex++) {
				Path panelPath = new Path();
				panelPath.moveTo(originX+selectedPolygons[polyIndex][0][0]*rectW, originY+selectedPolygons[polyIndex][0][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][1][0]*rectW, originY+selectedPolygons[polyIndex][1][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][2][0]*rectW, originY+selectedPolygons[polyIndex][2][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][3][0]*rectW, originY+selectedPolygons[polyIndex][3][1]*rectH);
				// After the fourth corner the outline returns to the first corner and then runs on
				// to the second again. close() is never called, so the path ends at vertex 1.
				panelPath.lineTo(originX+selectedPolygons[polyIndex][0][0]*rectW, originY+selectedPolygons[polyIndex][0][1]*rectH);
				panelPath.lineTo(originX+selectedPolygons[polyIndex][1][0]*rectW, originY+selectedPolygons[polyIndex][1][1]*rectH);
				paths.add(panelPath);
			}
		}
		return paths;
	}
	
	/**
	 * Stores the choice in selectedPolygons as a side effect and also returns it, so buildPaths
	 * can null-check the return value and then index the field.
	 */
	private static float[][][] selectPolygons(int panelCount, Proportion proportion) {
		// getInnerPanelCount(2) reads the second entry of innerPanelCounts, 10, so the cap is
		// 505413632 + 10 - 1 = 505413641. Any count from 1 to 6 is smaller and passes through
		// unchanged.
		switch (Math.min(panelCount, 505413632+getInnerPanelCount(2)-1)) {
		case 1:
			// Only PROPORTION_1_TO_1 selects an A table. Any other value, null included, gets the
			// B table, because the test is an enum reference comparison.
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?twoPanelRectA:twoPanelRectB;
			break;
		case 2:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?twoPanelRectA:twoPanelRectB;
			break;
		case 3:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?threePanelRectA:threePanelRectB;
			break;
		case 4:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?fourPanelRectA:fourPanelRectB;
			break;
		case 5:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?fivePanelRectA:fivePanelRectB;
			break;
		case 6:
			selectedPolygons = (proportion == Proportion.PROPORTION_1_TO_1)?sixPanelRectA:sixPanelRectB;
			break;
		// Zero, negative counts and counts from 7 up to the cap land here. This clears the stored
		// table, so buildPaths returns null.
		default:
			selectedPolygons = null;
			break;
		}
		return selectedPolygons;
	}
	
}
