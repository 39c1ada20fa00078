/*
 * Builds tilted four-sided cell outlines for a collage of two to six photos, as Android Path
 * objects placed inside a given clip rectangle. buildPaths calls selectVertices, which picks a
 * corner table by the capped cell count and by whether the proportion is 1:1, and stores it in the
 * static currentVertices for buildPaths to read. Each corner fraction is then scaled and shifted
 * into the clip rect. A single cell or any count outside two to six has no table, so both methods
 * return null.
 */
package com.studio.collageeditor.multigrid.layouts;

import android.graphics.Path;
import android.graphics.Rect;

import com.studio.collageeditor.multigrid.render.CollageCanvasView;

import java.util.ArrayList;

/**
 * Tables are indexed [cell][corner][axis], with four {x, y} corners per cell given as fractions of
 * the clip rect's width and height. Many corners sit outside 0 to 1, such as 1.2028 or -0.1222, so
 * the cells reach beyond the rect's edges.
 */
public class TwoToSixCellSlantLayout extends LayoutTemplateBase {

    //<editor-fold desc="1:1 quad coordinates">
    private final static float[][][] coords2Square = {{{0.5806F, 0.0500F}, {1.0833F, 0.2028F}, {0.8833F, 0.8556F}, {0.3806F, 0.7028F}},

            {{-0.0694F, 0.2694F}, {0.4417F, 0.1472F}, {0.6028F, 0.8083F}, {0.0917F, 0.9333F}}};
    private final static float[][][] coords3Square = {{{0.4806F, -0.0250F}, {0.9083F, 0.0139F}, {0.8556F, 0.5722F}, {0.4278F, 0.5333F}},

            {{0.1472F, 0.0556F}, {0.5611F, 0.1722F}, {0.4083F, 0.7111F}, {-0.0056F, 0.5944F}},

            {{0.2444F, 0.5944F}, {0.8000F, 0.5194F}, {0.8583F, 0.9444F}, {0.3083F, 1.0194F}}};
    private final static float[][][] coords4Square = {{{0.1111F, -0.0222F}, {0.4778F, -0.1028F}, {0.5861F, 0.3778F}, {0.2167F, 0.4583F}},

            {{0.5750F, 0.1250F}, {1.0278F, 0.2472F}, {0.8667F, 0.8389F}, {0.4111F, 0.7139F}},

            {{-0.0250F, 0.3667F}, {0.3833F, 0.2500F}, {0.5333F, 0.7778F}, {0.1278F, 0.8944F}},

            {{0.4306F, 0.6111F}, {0.9361F, 0.6583F}, {0.9000F, 1.0472F}, {0.3944F, 1.0028F}}};
    private final static float[][][] coords5Square = {{{0.1139F, 0.1056F}, {0.4389F, -0.0500F}, {0.6417F, 0.3694F}, {0.3194F, 0.5278F}},

            {{0.5944F, 0.0333F}, {0.9861F, 0.1000F}, {0.9000F, 0.6056F}, {0.5111F, 0.5417F}},

            {{0.0472F, 0.5750F}, {0.4139F, 0.4750F}, {0.5444F, 0.9500F}, {0.1861F, 1.0500F}},

            {{0.5556F, 0.5778F}, {0.9972F, 0.6250F}, {0.9611F, 0.9667F}, {0.5167F, 0.9167F}},

            {{0.2750F, 0.2556F}, {0.7472F, 0.1861F}, {0.8028F, 0.5500F}, {0.3250F, 0.6167F}}};
    private final static float[][][] coords6Square = {{{0.0389F, 0.0000F}, {0.4222F, 0.0944F}, {0.3000F, 0.5944F}, {-0.0833F, 0.4944F}},

            {{0.6889F, 0.1944F}, {1.0361F, 0.1056F}, {1.1528F, 0.5611F}, {0.8056F, 0.6500F}},

            {{0.3278F, -0.0028F}, {0.8056F, -0.0472F}, {0.8417F, 0.3194F}, {0.3639F, 0.3639F}},

            {{-0.0667F, 0.6806F}, {0.2750F, 0.4917F}, {0.5278F, 0.9361F}, {0.1889F, 1.1222F}},

            {{0.5278F, 0.6833F}, {0.9778F, 0.5944F}, {1.0472F, 0.9417F}, {0.5944F, 1.0306F}},

            {{0.2611F, 0.3417F}, {0.7472F, 0.3889F}, {0.7111F, 0.7611F}, {0.2250F, 0.7139F}}};
    //</editor-fold>

    //<editor-fold desc="Other proportions quad coordinates">
    private final static float[][][] coords2Rect = {{{0.5389F, 0.3234F}, {1.2028F, 0.4203F}, {0.9750F, 0.9047F}, {0.3111F, 0.8063F}},

            {{-0.1222F, 0.1281F}, {0.5528F, 0.0594F}, {0.7139F, 0.5516F}, {0.0389F, 0.6203F}}};
    /**
     * The Rect tables share that layout and are used for every proportion other than
     * PROPORTION_1_TO_1.
     */
    private final static float[][][] coords3Rect = {{{0.3806F, 0.3000F}, {0.9278F, 0.2594F}, {1.0222F, 0.6563F}, {0.4750F, 0.6984F}},

            {{0.1000F, 0.0328F}, {0.6306F, 0.1156F}, {0.4361F, 0.5031F}, {-0.0944F, 0.4188F}},

            {{0.1333F, 0.6875F}, {0.7583F, 0.6422F}, {0.8194F, 0.9125F}, {0.1944F, 0.9578F}}};
    private final static float[][][] coords4Rect = {{{-0.0444F, 0.0563F}, {0.4417F, -0.0047F}, {0.5861F, 0.3516F}, {0.0972F, 0.4141F}},

            {{0.6167F, 0.1781F}, {1.1417F, 0.2594F}, {0.9528F, 0.6453F}, {0.4278F, 0.5609F}},

            {{-0.0583F, 0.4406F}, {0.4250F, 0.3609F}, {0.6194F, 0.7141F}, {0.1333F, 0.7969F}},

            {{0.3750F, 0.6781F}, {0.9694F, 0.7125F}, {0.9306F, 0.9734F}, {0.3278F, 0.9391F}}};
    private final static float[][][] coords5Rect = {{{0.5639F, 0.1563F}, {1.0639F, 0.2047F}, {0.9528F, 0.5719F}, {0.4528F, 0.5234F}},

            {{0.0333F, 0.7063F}, {0.5139F, 0.6469F}, {0.6528F, 1.0000F}, {0.1694F, 1.0594F}},

            {{-0.0917F, 0.3688F}, {0.3667F, 0.2766F}, {0.5833F, 0.6125F}, {0.1250F, 0.7063F}},

            {{0.0194F, 0.0547F}, {0.6083F, 0.0078F}, {0.6750F, 0.2641F}, {0.0833F, 0.3109F}},

            {{0.5250F, 0.5703F}, {1.0778F, 0.6547F}, {0.9639F, 0.8969F}, {0.4083F, 0.8109F}}};
    private final static float[][][] coords6Rect = {{{-0.0194F, 0.5938F}, {0.4444F, 0.5453F}, {0.5583F, 0.8859F}, {0.0944F, 0.9344F}},

            {{0.4611F, 0.0844F}, {0.9528F, 0.0141F}, {1.1139F, 0.3734F}, {0.6222F, 0.4453F}},

            {{0.4889F, 0.4125F}, {1.0917F, 0.4766F}, {1.0056F, 0.7375F}, {0.4028F, 0.6734F}},

            {{-0.0806F, 0.0688F}, {0.4972F, 0.0063F}, {0.5806F, 0.2563F}, {0.0056F, 0.3188F}},

            {{-0.0139F, 0.3344F}, {0.4000F, 0.2266F}, {0.6500F, 0.5297F}, {0.2361F, 0.6359F}},

            {{0.3667F, 0.7391F}, {0.9500F, 0.6797F}, {1.0306F, 0.9328F}, {0.4472F, 0.9922F}}};
    //</editor-fold>

    private static float[][][] currentVertices = null;


    /**
     * Returns one Path per cell, or null when no table matches. A corner maps as fraction × clip
     * size + clip origin. For example, with a 720×1280 rect at (0, 0), coords2Rect[0][1] (1.2028,
     * 0.4203) gives x ≈ 866.0 and y ≈ 538.0, which lies past the right edge at 720. validCount
     * must not exceed the chosen table's cell count, since the loop indexes it directly.
     */
    public static ArrayList<Path> buildPaths(final int validCount, CollageCanvasView.Proportion proportion, Rect clipRect) {
        // The loop below reads currentVertices, so selection has to run first; the null check also
        // makes the method return early for one cell.
        if (selectVertices(validCount, proportion) == null) return null;
        ArrayList<Path> paths = null;
        if (paths == null) paths = new ArrayList<>();

        // Size and origin are read once and used for every corner of every cell.
        float cw = clipRect.width(), ch = clipRect.height();
        float top = clipRect.top, left = clipRect.left;

        // Vertices are fractions of the clip rect; the quad is closed and its first edge drawn again
        for (int i = 0; i < validCount; i++) {
            // Paths are added in table order, so result index i matches cell i of the table.
            Path p = new Path();

            p.moveTo(currentVertices[i][0][0] * cw + left, currentVertices[i][0][1] * ch + top);
            p.lineTo(currentVertices[i][1][0] * cw + left, currentVertices[i][1][1] * ch + top);
            p.lineTo(currentVertices[i][2][0] * cw + left, currentVertices[i][2][1] * ch + top);
            p.lineTo(currentVertices[i][3][0] * cw + left, currentVertices[i][3][1] * ch + top);

            p.lineTo(currentVertices[i][0][0] * cw + left, currentVertices[i][0][1] * ch + top);
            p.lineTo(currentVertices[i][1][0] * cw + left, currentVertices[i][1][1] * ch + top);
            paths.add(p);
        }
        return paths;
    }

    /**
     * Picks the corner table, writes it to the static currentVertices that every call shares, and
     * returns it. The count is capped by a bound built from getInnerPanelCount(2) before matching.
     */
    private static float[][][] selectVertices(int validCount, CollageCanvasView.Proportion proportion) {
        int innerPanelCount = getInnerPanelCount(2);
        // The smaller of the requested count and that bound chooses the case.
        int minValue = Math.min(validCount, 505413632 + innerPanelCount - 1);

        switch (minValue) {
            case 6:
                // Only PROPORTION_1_TO_1 selects a square table; any other proportion, or null,
                // selects the Rect table.
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords6Square : coords6Rect;
                break;
            case 5:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords5Square : coords5Rect;
                break;
            case 4:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords4Square : coords4Rect;
                break;
            case 3:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords3Square : coords3Rect;
                break;
            case 2:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords2Square : coords2Rect;
                break;
            default:
                // There is no case for 1, so a single cell, 0 or a larger count lands here and
                // clears the field, making buildPaths return null instead of reading an earlier
                // table.
                currentVertices = null;
                break;
        }

        return currentVertices;
    }
}
