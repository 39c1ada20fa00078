/*
 * Stores a fixed set of collage layouts as static tables of rectangles and returns one of them for
 * an integer index. Each table has five rows of four floats. In every row the first and third
 * entries bound a cell along one axis and the second and fourth bound it along the other, as
 * fractions of the frame. selectLayout clamps the index to an upper bound taken from the inherited
 * getInnerPanelCount, then maps it through a switch to one table. For the last four indices a
 * second argument chooses between two sibling tables.
 */
package com.studio.collageeditor.multigrid.layouts;

/**
 * Every member is static and there is no instance state, so callers reach the tables only through
 * selectLayout.
 */
public class GridLayouts extends LayoutTemplateBase {
    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * that layout for every later call. Only indices 505413632 through 505413646 reach a table.
     * Anything below the first, or above the last if the clamp lets it through, returns null, so
     * callers must check. For the last four indices, a proportion equal to 508559360 picks the A,
     * C, E or G table, and any other value picks B, D, F or H.
     */
    public static float[][] selectLayout(int actualIndex, int proportion) {
        // Indices past the last layout are clamped to it
        actualIndex = Math.min(actualIndex, 505413632 + getInnerPanelCount(5) - 1);
        switch (actualIndex) {
            case 505413632: return fourSplitJ;
            case 505413633: return fourSplitK;
            case 505413634: return fourSplitI;
            case 505413635: return fourSplitH;
            case 505413636: return fourSplitG;
            case 505413637: return fourSplitF;
            case 505413638: return fourSplitE;
            case 505413639: return fourSplitD;
            case 505413640: return fourSplitC;
            case 505413641: return fourSplitB;
            case 505413642: return fourSplitA;
            // The free-form layouts come in two variants, picked by proportion
            case 505413643: return (proportion == 508559360)? ratioLayoutsA: ratioLayoutsB;
            case 505413644: return (proportion == 508559360)? ratioLayoutsC: ratioLayoutsD;
            case 505413645: return (proportion == 508559360)? ratioLayoutsE: ratioLayoutsF;
            case 505413646: return (proportion == 508559360)? ratioLayoutsG: ratioLayoutsH;
            default: return null;
        }
    }

    /**
     * Unlike the grid tables, these cells overlap, and some entries fall outside 0 to 1 (-0.05 in
     * the first row, 1.05 in the third), so those cells extend past the frame edge.
     */
    private static final float[][] ratioLayoutsA = new float[][] {
            new float[] {0.1139f, -0.05f, 0.6417f, 0.5278f},
            new float[] {0.5111f, 0.0333f, 0.9861f, 0.6056f},
            new float[] {0.0472f, 0.475f, 0.5444f, 1.05f},
            new float[] {0.5167f, 0.5778f, 0.9972f, 0.9667f},
            new float[] {0.275f, 0.1861f, 0.8028f, 0.6167f},
    };

    /**
     * Its first and third entries run from -0.0917 to 1.0778, and its second and fourth from
     * 0.0078 to 1.0594.
     */
    private static final float[][] ratioLayoutsB = new float[][] {
            new float[] {0.4528f, 0.1563f, 1.0639f, 0.5719f},
            new float[] {0.0333f, 0.6469f, 0.6528f, 1.0594f},
            new float[] {-0.0917f, 0.2766f, 0.5833f, 0.7063f},
            new float[] {0.0194f, 0.0078f, 0.675f, 0.3109f},
            new float[] {0.4083f, 0.5703f, 1.0778f, 0.8969f},
    };

    /**
     * The fifth row sits in the middle and overlaps both the third row, which starts at -0.0139,
     * and the fourth, which reaches 1.0333.
     */
    private static final float[][] ratioLayoutsC = new float[][] {
            new float[] {0.1f, 0.5028f, 0.5028f, 0.8194f},
            new float[] {0.5417f, 0.4889f, 0.8861f, 0.925f},
            new float[] {-0.0139f, 0.2056f, 0.3694f, 0.5111f},
            new float[] {0.6528f, 0.2417f, 1.0333f, 0.5472f},
            new float[] {0.3278f, 0.1611f, 0.6889f, 0.625f},
    };

    /**
     * Only one entry here leaves the unit range: the fourth row's third entry, 1.0194.
     */
    private static final float[][] ratioLayoutsD = new float[][] {
            new float[] {0.0194f, 0.5f, 0.6056f, 0.7594f},
            new float[] {0.425f, 0.7109f, 0.9778f, 0.9578f},
            new float[] {0.0389f, 0.0609f, 0.525f, 0.4125f},
            new float[] {0.4639f, 0.1047f, 1.0194f, 0.3547f},
            new float[] {0.3194f, 0.3f, 0.8194f, 0.6563f},
    };

    /**
     * Every entry lies between 0.0389 and 0.9417, so no cell of this table reaches past the frame.
     */
    private static final float[][] ratioLayoutsE = new float[][] {
            new float[] {0.6778f, 0.5806f, 0.9417f, 0.9111f},
            new float[] {0.3722f, 0.5694f, 0.65f, 0.9194f},
            new float[] {0.0389f, 0.5889f, 0.3361f, 0.8167f},
            new float[] {0.1194f, 0.1333f, 0.4361f, 0.5306f},
            new float[] {0.525f, 0.1528f, 0.9056f, 0.4472f},
    };

    /**
     * The first row's 1.2056 is the largest value in any of these tables, and the third row starts
     * below zero at -0.0722.
     */
    private static final float[][] ratioLayoutsF = new float[][] {
            new float[] {0.6722f, 0.1828f, 1.2056f, 0.4219f},
            new float[] {0.2833f, 0.1859f, 0.7611f, 0.5172f},
            new float[] {-0.0722f, 0.1859f, 0.3389f, 0.4813f},
            new float[] {0.0167f, 0.5672f, 0.5194f, 0.7891f},
            new float[] {0.5778f, 0.5656f, 0.95f, 0.8313f},
    };

    /**
     * No two of these cells overlap, and all lie inside the frame with gaps between them. For
     * example, the first spans 0.1083 to 0.3889 on one axis and 0.2472 to 0.4194 on the other.
     */
    private static final float[][] ratioLayoutsG = new float[][] {
            new float[] {0.1083f, 0.2472f, 0.3889f, 0.4194f},
            new float[] {0.6083f, 0.15f, 0.8583f, 0.4056f},
            new float[] {0.1222f, 0.5861f, 0.3028f, 0.7389f},
            new float[] {0.4611f, 0.5833f, 0.6f, 0.8139f},
            new float[] {0.7389f, 0.5778f, 0.875f, 0.6972f},
    };

    /**
     * As in ratioLayoutsG, the five cells are disjoint and inside the frame. The first spans
     * 0.1556 to 0.3556 and 0.175 to 0.3063.
     */
    private static final float[][] ratioLayoutsH = new float[][] {
            new float[] {0.1556f, 0.175f, 0.3556f, 0.3063f},
            new float[] {0.5944f, 0.0922f, 0.8194f, 0.3f},
            new float[] {0.1778f, 0.4359f, 0.4528f, 0.5406f},
            new float[] {0.7056f, 0.4422f, 0.8444f, 0.5297f},
            new float[] {0.3194f, 0.6797f, 0.6472f, 0.8734f},
    };

    /**
     * The fraction constants come from LayoutTemplateBase. The superclass is initialized before
     * this class, so they already hold their values when these rows are built. The first and last
     * rows span fractionZero to fractionOne on the first-entry axis. The middle three share the
     * fractionOneThird to fractionTwoThirds span on the other axis and divide it into three cells.
     */
    private static final float[][] fourSplitA = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOne, fractionOneThird},
            new float[] {fractionZero, fractionOneThird, fractionOneThird, fractionTwoThirds},
            new float[] {fractionOneThird, fractionOneThird, fractionTwoThirds, fractionTwoThirds},
            new float[] {fractionTwoThirds, fractionOneThird, fractionOne, fractionTwoThirds},
            new float[] {fractionZero, fractionTwoThirds, fractionOne, fractionOne},
    };

    /**
     * The cells form two columns split at fractionHalf: the first three rows cut one column into
     * thirds, and the last two cut the other at fractionHalf.
     */
    private static final float[][] fourSplitB = new float[][] {
            new float[] {fractionZero, fractionZero, fractionHalf, fractionOneThird},
            new float[] {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            new float[] {fractionZero, fractionTwoThirds, fractionHalf, fractionOne},
            new float[] {fractionHalf, fractionZero, fractionOne, fractionHalf},
            new float[] {fractionHalf, fractionHalf, fractionOne, fractionOne},
    };

    /**
     * Two cells fill the band before fractionHalf on the second-entry axis, and three fill the
     * band after it.
     */
    private static final float[][] fourSplitC = new float[][] {
            new float[] {fractionZero, fractionZero, fractionHalf, fractionHalf},
            new float[] {fractionHalf, fractionZero, fractionOne, fractionHalf},
            new float[] {fractionZero, fractionHalf, fractionOneThird, fractionOne},
            new float[] {fractionOneThird, fractionHalf, fractionTwoThirds, fractionOne},
            new float[] {fractionTwoThirds, fractionHalf, fractionOne, fractionOne},
    };

    /**
     * Like fourSplitC with the axes exchanged: two cells on one side of fractionHalf and three on
     * the other.
     */
    private static final float[][] fourSplitD = new float[][] {
            new float[] {fractionZero, fractionZero, fractionHalf, fractionHalf},
            new float[] {fractionZero, fractionHalf, fractionHalf, fractionOne},
            new float[] {fractionHalf, fractionZero, fractionOne, fractionOneThird},
            new float[] {fractionHalf, fractionOneThird, fractionOne, fractionTwoThirds},
            new float[] {fractionHalf, fractionTwoThirds, fractionOne, fractionOne},
    };

    /**
     * Three cells fill the first band and two the second, the reverse of fourSplitC.
     */
    private static final float[][] fourSplitE = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOneThird, fractionHalf},
            new float[] {fractionOneThird, fractionZero, fractionTwoThirds, fractionHalf},
            new float[] {fractionTwoThirds, fractionZero, fractionOne, fractionHalf},
            new float[] {fractionZero, fractionHalf, fractionHalf, fractionOne},
            new float[] {fractionHalf, fractionHalf, fractionOne, fractionOne},
    };

    /**
     * Five equal strips that differ only in the second and fourth entries; fourSplitG is the same
     * strips with the axes swapped.
     */
    private static final float[][] fourSplitF = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOne, fractionOneFifth},
            new float[] {fractionZero, fractionOneFifth, fractionOne, fractionTwoFifths},
            new float[] {fractionZero, fractionTwoFifths, fractionOne, fractionThreeFifths},
            new float[] {fractionZero, fractionThreeFifths, fractionOne, fractionFourFifths},
            new float[] {fractionZero, fractionFourFifths, fractionOne, fractionOne},
    };

    /**
     * Every row spans fractionZero to fractionOne on the second-entry axis, so the cells are
     * strips across the first-entry axis.
     */
    private static final float[][] fourSplitG = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOneFifth, fractionOne},
            new float[] {fractionOneFifth, fractionZero, fractionTwoFifths, fractionOne},
            new float[] {fractionTwoFifths, fractionZero, fractionThreeFifths, fractionOne},
            new float[] {fractionThreeFifths, fractionZero, fractionFourFifths, fractionOne},
            new float[] {fractionFourFifths, fractionZero, fractionOne, fractionOne},
    };

    /**
     * The third row is a full-length middle strip between fractionOneThird and fractionTwoThirds,
     * with two cells on each side split at fractionHalf.
     */
    private static final float[][] fourSplitH = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOneThird, fractionHalf},
            new float[] {fractionZero, fractionHalf, fractionOneThird, fractionOne},
            new float[] {fractionOneThird, fractionZero, fractionTwoThirds, fractionOne},
            new float[] {fractionTwoThirds, fractionZero, fractionOne, fractionHalf},
            new float[] {fractionTwoThirds, fractionHalf, fractionOne, fractionOne},
    };

    /**
     * Like fourSplitH with the axes exchanged: the third row is the full-length middle strip, with
     * two cells before it and two after.
     */
    private static final float[][] fourSplitI = new float[][] {
            new float[] {fractionZero, fractionZero, fractionHalf, fractionOneThird},
            new float[] {fractionHalf, fractionZero, fractionOne, fractionOneThird},
            new float[] {fractionZero, fractionOneThird, fractionOne, fractionTwoThirds},
            new float[] {fractionZero, fractionTwoThirds, fractionHalf, fractionOne},
            new float[] {fractionHalf, fractionTwoThirds, fractionOne, fractionOne},
    };

    /**
     * The fifth row is the centre cell, and the first four form a ring of cells around it.
     */
    private static final float[][] fourSplitJ = new float[][] {
            new float[] {fractionZero, fractionZero, fractionTwoThirds, fractionOneThird},
            new float[] {fractionTwoThirds, fractionZero, fractionOne, fractionTwoThirds},
            new float[] {fractionZero, fractionOneThird, fractionOneThird, fractionOne},
            new float[] {fractionOneThird, fractionTwoThirds, fractionOne, fractionOne},
            new float[] {fractionOneThird, fractionOneThird, fractionTwoThirds, fractionTwoThirds},
    };

    /**
     * This is fourSplitJ with the first/third and second/fourth entries exchanged and the ring
     * rows reordered. For example, J's first row {0, 0, TwoThirds, OneThird} becomes K's first row
     * {0, 0, OneThird, TwoThirds}.
     */
    private static final float[][] fourSplitK = new float[][] {
            new float[] {fractionZero, fractionZero, fractionOneThird, fractionTwoThirds},
            new float[] {fractionOneThird, fractionZero, fractionOne, fractionOneThird},
            new float[] {fractionZero, fractionTwoThirds, fractionTwoThirds, fractionOne},
            new float[] {fractionTwoThirds, fractionOneThird, fractionOne, fractionOne},
            new float[] {fractionOneThird, fractionOneThird, fractionTwoThirds, fractionTwoThirds},
    };
}
