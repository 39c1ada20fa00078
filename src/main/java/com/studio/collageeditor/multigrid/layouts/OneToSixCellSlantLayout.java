/*
 * Builds tilted four-sided cell outlines for a collage of one to six photos, as Android Path
 * objects placed inside a given clip rectangle. buildPaths first calls selectVertices, which picks
 * a fixed table of corner fractions by the capped cell count and by whether the canvas proportion
 * is 1:1. selectVertices stores that table in the static currentVertices, and buildPaths then
 * reads that field to turn each corner into pixel coordinates. A count with no matching table
 * makes both methods return null, and a single cell reuses the two-cell tables.
 */
package com.studio.collageeditor.multigrid.layouts;

import android.graphics.Path;
import android.graphics.Rect;

import com.studio.collageeditor.multigrid.render.CollageCanvasView;

import java.util.ArrayList;

/**
 * Every corner table is indexed [cell][corner][axis]: four corners per cell in drawing order, each
 * an {x, y} pair given as a fraction of the clip rect's width and height. Values below 0 or above
 * 1, such as -0.0139 or 1.0139, put a corner outside the rect.
 */
public class OneToSixCellSlantLayout extends LayoutTemplateBase {

    //<editor-fold desc="1:1 quad coordinates">
    private final static float[][][] coords2Square = {{{0.5000F, 0.2611F}, {0.9917F, 0.3083F}, {0.9528F, 0.6833F}, {0.4639F, 0.6361F}},

            {{0.0667F, 0.2167F}, {0.5000F, 0.2083F}, {0.5111F, 0.7722F}, {0.0778F, 0.7806F}}};
    private final static float[][][] coords3Square = {{{0.5111F, 0.0806F}, {0.9222F, 0.1194F}, {0.8917F, 0.4361F}, {0.4806F, 0.3972F}},

            {{0.3750F, 0.4833F}, {0.7139F, 0.4972F}, {0.6944F, 0.9389F}, {0.3583F, 0.9250F}},

            {{0.1250F, 0.1694F}, {0.4889F, 0.1611F}, {0.5000F, 0.6389F}, {0.1333F, 0.6444F}}};
    private final static float[][][] coords4Square = {{{0.5028F, 0.5139F}, {0.8250F, 0.5028F}, {0.8389F, 0.9222F}, {0.5167F, 0.9333F}},

            {{0.1000F, 0.5583F}, {0.5222F, 0.5306F}, {0.5444F, 0.8556F}, {0.1194F, 0.8806F}},

            {{0.5139F, 0.0889F}, {0.9278F, 0.1278F}, {0.8972F, 0.4417F}, {0.4833F, 0.4028F}},

            {{0.1361F, 0.1528F}, {0.4861F, 0.1444F}, {0.4972F, 0.5972F}, {0.1472F, 0.6083F}}};
    private final static float[][][] coords5Square = {{{0.1000F, 0.5222F}, {0.4889F, 0.5028F}, {0.5028F, 0.8028F}, {0.1139F, 0.8194F}},

            {{0.5639F, 0.4889F}, {0.8861F, 0.5056F}, {0.8639F, 0.9250F}, {0.5417F, 0.9083F}},

            {{0.0083F, 0.2056F}, {0.3694F, 0.2333F}, {0.3472F, 0.5111F}, {-0.0139F, 0.4806F}},

            {{0.6528F, 0.2694F}, {1.0139F, 0.2417F}, {1.0333F, 0.5194F}, {0.6722F, 0.5472F}},

            {{0.3278F, 0.1694F}, {0.6778F, 0.1611F}, {0.6889F, 0.6167F}, {0.3417F, 0.6250F}}};
    /**
     * The fourth quad here has the same corners as the third quad of coords5Square, so that cell
     * keeps its place when the count goes from five to six.
     */
    private final static float[][][] coords6Square = {{{-0.0056F, 0.4056F}, {0.3222F, 0.3722F}, {0.3639F, 0.7972F}, {0.0389F, 0.8306F}},

            {{0.6889F, 0.3806F}, {1.0000F, 0.3972F}, {0.9778F, 0.8028F}, {0.6694F, 0.7861F}},

            {{0.2667F, 0.5583F}, {0.7278F, 0.5361F}, {0.7472F, 0.8889F}, {0.2861F, 0.9111F}},

            {{0.0083F, 0.2056F}, {0.3694F, 0.2333F}, {0.3472F, 0.5111F}, {-0.0139F, 0.4806F}},

            {{0.5861F, 0.2389F}, {0.9472F, 0.2028F}, {0.9722F, 0.4806F}, {0.6111F, 0.5139F}},

            {{0.3556F, 0.1528F}, {0.7056F, 0.1417F}, {0.7167F, 0.5972F}, {0.3694F, 0.6056F}}};
    //</editor-fold>


    //<editor-fold desc="Other proportions quad coordinates">
    private final static float[][][] coords2Rect = {{{0.3694F, 0.5203F}, {1.0444F, 0.5563F}, {0.9944F, 0.8500F}, {0.3194F, 0.8141F}},

            {{0.0028F, 0.1844F}, {0.6028F, 0.1563F}, {0.6667F, 0.5922F}, {0.0667F, 0.6203F}}};
    /**
     * The Rect tables use the same [cell][corner][axis] layout and are picked for any proportion
     * other than PROPORTION_1_TO_1.
     */
    private final static float[][][] coords3Rect = {{{0.4806F, 0.2922F}, {1.0000F, 0.3047F}, {0.9694F, 0.6828F}, {0.4528F, 0.6703F}},

            {{0.1806F, 0.5484F}, {0.6639F, 0.5422F}, {0.6750F, 0.8969F}, {0.1917F, 0.9016F}},

            {{0.0472F, 0.1328F}, {0.6750F, 0.1656F}, {0.6278F, 0.4391F}, {0.0000F, 0.4047F}}};
    private final static float[][][] coords4Rect = {{{0.5556F, 0.4578F}, {1.0222F, 0.4297F}, {1.0889F, 0.7719F}, {0.6194F, 0.8000F}},

            {{0.0639F, 0.6469F}, {0.6250F, 0.6266F}, {0.6556F, 0.8703F}, {0.0917F, 0.8906F}},

            {{0.4167F, 0.0891F}, {1.0167F, 0.1203F}, {0.9722F, 0.3813F}, {0.3722F, 0.3453F}},

            {{-0.0111F, 0.2469F}, {0.4972F, 0.2391F}, {0.5167F, 0.6125F}, {0.0083F, 0.6188F}}};
    private final static float[][][] coords5Rect = {{{0.0194F, 0.5156F}, {0.5833F, 0.5000F}, {0.6056F, 0.7438F}, {0.0417F, 0.7594F}},

            {{0.4500F, 0.7109F}, {0.9778F, 0.7297F}, {0.9500F, 0.9578F}, {0.4250F, 0.9391F}},

            {{0.0389F, 0.0688F}, {0.5083F, 0.0609F}, {0.5250F, 0.4047F}, {0.0556F, 0.4125F}},

            {{0.4639F, 0.1266F}, {0.9889F, 0.1047F}, {1.0194F, 0.3313F}, {0.4944F, 0.3547F}},

            {{0.3528F, 0.3000F}, {0.8194F, 0.3141F}, {0.7861F, 0.6563F}, {0.3194F, 0.6422F}}};
    private final static float[][][] coords6Rect = {{{0.0556F, 0.7000F}, {0.4417F, 0.6781F}, {0.4944F, 0.9625F}, {0.1083F, 0.9844F}},

            {{0.4472F, 0.7109F}, {0.9750F, 0.7281F}, {0.9528F, 0.9578F}, {0.4250F, 0.9391F}},

            {{-0.0194F, 0.4078F}, {0.5500F, 0.4156F}, {0.5417F, 0.6656F}, {-0.0361F, 0.6578F}},

            {{0.6083F, 0.4156F}, {0.9778F, 0.4281F}, {0.9472F, 0.7000F}, {0.5778F, 0.6875F}},

            {{0.0694F, 0.0328F}, {0.5750F, 0.0250F}, {0.5944F, 0.3953F}, {0.0889F, 0.4031F}},

            {{0.4500F, 0.1813F}, {0.9750F, 0.1516F}, {1.0167F, 0.3797F}, {0.4889F, 0.4094F}}};
    //</editor-fold>


    private static float[][][] currentVertices = null;


    /**
     * Returns one Path per cell for validCount cells, or null when selectVertices finds no table.
     * Each corner maps as fraction × clip size + clip origin. For example, with a clip rect at
     * left 100, top 50 and size 720×720, coords2Square[0][0] (0.5000, 0.2611) lands at x =
     * 0.5×720+100 = 460 and y = 0.2611×720+50 ≈ 238.0. The loop indexes the chosen table by
     * validCount, so validCount must not exceed that table's cell count.
     */
    public static ArrayList<Path> buildPaths(final int validCount, CollageCanvasView.Proportion proportion, Rect clipRect) {
        // Selection has to run first, because the loop below reads currentVertices, which this
        // call has just set.
        if (selectVertices(validCount, proportion) == null) return null;
        ArrayList<Path> paths = null;
        if (paths == null) paths = new ArrayList<>();

        // Size and origin are read once; each corner is scaled by the size and then shifted by the
        // origin, so the cells follow the rect wherever it sits.
        float cw = clipRect.width(), ch = clipRect.height();
        float top = clipRect.top, left = clipRect.left;

        // Vertices are fractions of the clip rect; the quad is closed and its first edge drawn again
        for (int i = 0; i < validCount; i++) {
            // A separate Path is made for each cell and added in table order, so index i of the
            // result is cell i of the table.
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
     * Chooses the corner table, stores it in the static currentVertices and returns it. Every call
     * on this class overwrites that same field. The count is first capped by a bound built from
     * getInnerPanelCount(2), and the switch then matches 1 to 6. Any other result, including 0 or
     * a negative count, clears the field to null.
     */
    private static float[][][] selectVertices(int validCount, CollageCanvasView.Proportion proportion) {
        int innerPanelCount = getInnerPanelCount(2);
        int minValue = Math.min(validCount, 505413632 + innerPanelCount - 1);

        switch (minValue) {
            case 6:
                // Only PROPORTION_1_TO_1 takes a square table; every other proportion, and null,
                // falls to the Rect table because == is false for them.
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
            // A single cell reuses the two-cell tables. With validCount 1, buildPaths reads only
            // their first quad, for example coords2Square[0] on a 1:1 canvas.
            case 1:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords2Square : coords2Rect;
                break;
            case 2:
                currentVertices = proportion == CollageCanvasView.Proportion.PROPORTION_1_TO_1 ? coords2Square : coords2Rect;
                break;
            default:
                // Clearing the field means a failed selection never leaves an earlier table behind
                // for buildPaths to read.
                currentVertices = null;
                break;
        }

        return currentVertices;
    }
}
