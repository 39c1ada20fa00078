/*
 * Supplies the cell rectangles for four-cell collage layouts from fixed tables. getLayoutRatios
 * caps the requested layout code with a bound built from LayoutTemplateBase.getInnerPanelCount(4),
 * then maps it to one table. Codes 0x1e200000 to 0x1e20000a each select one fractional table built
 * from the inherited fraction constants. Codes 0x1e20000b to 0x1e20000e choose between a primary
 * and a secondary table by the proportion argument. The tables are static, so no setup call is
 * needed before a lookup.
 */
package com.studio.collageeditor.multigrid.layouts;

// Each row describes one cell as left, top, right and bottom fractions of the grid.
public class GridTemplates extends LayoutTemplateBase {

    /**
     * Three columns split at fractionOneThird and fractionTwoThirds, with only the middle column
     * cut in two at fractionHalf.
     */
    private static final float[][] patternTen = new float[][]{
            {fractionZero, fractionZero, fractionOneThird, fractionOne},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionHalf},
            {fractionOneThird, fractionHalf, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOne}
    };

    /**
     * A full-width top band and bottom band, with the middle third split into left and right
     * halves.
     */
    private static final float[][] patternNine = new float[][]{
            {fractionZero, fractionZero, fractionOne, fractionOneThird},
            {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            {fractionHalf, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOne, fractionOne}
    };

    /**
     * Three stacked cells down the left third, beside one cell filling everything right of
     * fractionOneThird.
     */
    private static final float[][] patternEight = new float[][]{
            {fractionZero, fractionZero, fractionOneThird, fractionOneThird},
            {fractionZero, fractionOneThird, fractionOneThird, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionZero, fractionOne, fractionOne}
    };

    /**
     * One wide cell over the top two thirds, above three equal cells in the bottom third.
     */
    private static final float[][] patternSeven = new float[][]{
            {fractionZero, fractionZero, fractionOne, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionTwoThirds, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionTwoThirds, fractionOne, fractionOne}
    };

    /**
     * One cell over the left two thirds, beside three stacked cells in the right third.
     */
    private static final float[][] patternSix = new float[][]{
            {fractionZero, fractionZero, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionTwoThirds, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionTwoThirds, fractionTwoThirds, fractionOne, fractionOne}
    };

    /**
     * Three equal cells across the top third, above one cell filling the rest.
     */
    private static final float[][] patternFive = new float[][]{
            {fractionZero, fractionZero, fractionOneThird, fractionOneThird},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionOneThird},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionZero, fractionOneThird, fractionOne, fractionOne}
    };

    /**
     * Four full-width horizontal strips, each a quarter of the height.
     */
    private static final float[][] patternFour = new float[][]{
            {fractionZero, fractionZero, fractionOne, fractionQuarter},
            {fractionZero, fractionQuarter, fractionOne, fractionHalf},
            {fractionZero, fractionHalf, fractionOne, fractionThreeQuarters},
            {fractionZero, fractionThreeQuarters, fractionOne, fractionOne},
    };

    /**
     * Four full-height vertical strips, each a quarter of the width.
     */
    private static final float[][] patternThree = new float[][]{
            {fractionZero, fractionZero, fractionQuarter, fractionOne},
            {fractionQuarter, fractionZero, fractionHalf, fractionOne},
            {fractionHalf, fractionZero, fractionThreeQuarters, fractionOne},
            {fractionThreeQuarters, fractionZero, fractionOne, fractionOne},
    };

    /**
     * Two rows meeting at fractionHalf, with the top row divided at fractionThreeEighths and the
     * bottom at fractionFiveEighths, so the vertical dividers do not line up.
     */
    private static final float[][] patternTwo = new float[][]{
            {fractionZero, fractionZero, fractionThreeEighths, fractionHalf},
            {fractionThreeEighths, fractionZero, fractionOne, fractionHalf},
            {fractionZero, fractionHalf, fractionFiveEighths, fractionOne},
            {fractionFiveEighths, fractionHalf, fractionOne, fractionOne},
    };

    /**
     * Two columns meeting at fractionHalf, with the left column divided at fractionFiveEighths and
     * the right at fractionThreeEighths, so the horizontal dividers are staggered.
     */
    private static final float[][] patternOne = new float[][]{
            {fractionZero, fractionZero, fractionHalf, fractionFiveEighths},
            {fractionHalf, fractionZero, fractionOne, fractionThreeEighths},
            {fractionZero, fractionFiveEighths, fractionHalf, fractionOne},
            {fractionHalf, fractionThreeEighths, fractionOne, fractionOne}
    };

    /**
     * A plain two-by-two grid divided at fractionHalf both ways.
     */
    private static final float[][] patternZero = new float[][]{
            {fractionZero, fractionZero, fractionHalf, fractionHalf},
            {fractionHalf, fractionZero, fractionOne, fractionHalf},
            {fractionZero, fractionHalf, fractionHalf, fractionOne},
            {fractionHalf, fractionHalf, fractionOne, fractionOne}
    };

    /**
     * Literal fractions rather than shared constants, and cells may leave the grid and overlap:
     * row 0 has top -0.1028, row 1 has right 1.0278, and row 2 starts at 0.2500 down while row 0
     * ends at 0.4583.
     */
    private static final float[][] ratiosElevenPrimary = new float[][]{
            {0.1111f, -0.1028f, 0.5861f, 0.4583f},
            {0.4111f, 0.1250f, 1.0278f, 0.8389f},
            {-0.0250f, 0.2500f, 0.5333f, 0.8944f},
            {0.3944f, 0.6111f, 0.9361f, 1.0472f}
    };
    /**
     * Every value lies strictly between 0 and 1, so cells keep a margin from the grid edges,
     * though rows 1 and 3 overlap between 0.5306 and 0.6083 vertically.
     */
    private static final float[][] ratiosTwelvePrimary = new float[][]{
            {0.5028f, 0.5028f, 0.8389f, 0.9333f},
            {0.1000f, 0.5306f, 0.5444f, 0.8806f},
            {0.4833f, 0.0889f, 0.9278f, 0.4417f},
            {0.1361f, 0.1444f, 0.4972f, 0.6083f}
    };
    /**
     * All cells stay inside the grid with a margin; the smallest edge value is 0.1000 and the
     * largest 0.9694.
     */
    private static final float[][] ratiosThirteenPrimary = new float[][]{
            {0.1028f, 0.5444f, 0.4972f, 0.8528f},
            {0.5444f, 0.5306f, 0.8889f, 0.9694f},
            {0.1250f, 0.1000f, 0.4389f, 0.5056f},
            {0.5167f, 0.1028f, 0.9194f, 0.4139f}
    };

    /**
     * Small cells that leave gaps between them; row 2 is only 0.3833 - 0.2056 = 0.1777 of the
     * width wide.
     */
    private static final float[][] ratiosFourteenPrimary = new float[][]{
            {0.1083f, 0.3361f, 0.3917f, 0.5056f},
            {0.6000f, 0.2444f, 0.8500f, 0.5722f},
            {0.2056f, 0.6694f, 0.3833f, 0.8222f},
            {0.5444f, 0.8000f, 0.6889f, 0.9139f}
    };

    /**
     * Cells extend past the grid on both sides, from a left edge of -0.0583 to a right edge of
     * 1.1417.
     */
    private static final float[][] ratiosElevenSecondary = new float[][]{
            {-0.0444f, -0.0047f, 0.5861f, 0.4141f},
            {0.4278f, 0.1781f, 1.1417f, 0.6453f},
            {-0.0583f, 0.3609f, 0.6194f, 0.7969f},
            {0.3278f, 0.6781f, 0.9694f, 0.9734f}
    };
    /**
     * Like the eleven table, edges reach past the grid, from -0.0111 on the left to 1.0889 on the
     * right.
     */
    private static final float[][] ratiosTwelveSecondary = new float[][]{
            {0.5556f, 0.4297f, 1.0889f, 0.8000f},
            {0.0639f, 0.6266f, 0.6556f, 0.8906f},
            {0.3722f, 0.0891f, 1.0167f, 0.3813f},
            {-0.0111f, 0.2391f, 0.5167f, 0.6188f},
    };
    private static final float[][] ratiosThirteenSecondary = new float[][]{
            {0.0167f, 0.5672f, 0.5194f, 0.7891f},
            {0.5778f, 0.5656f, 0.9500f, 0.8313f},
            {0.0306f, 0.1859f, 0.4444f, 0.4813f},
            {0.4694f, 0.2047f, 0.9917f, 0.4328f}
    };
    /**
     * Rows 2 and 3 share top 0.7984 and bottom 0.9078, so they sit side by side at the same
     * height.
     */
    private static final float[][] ratiosFourteenSecondary = new float[][]{
            {0.1833f, 0.0625f, 0.4778f, 0.1734f},
            {0.3361f, 0.3656f, 0.6528f, 0.6000f},
            {0.1389f, 0.7984f, 0.3639f, 0.9078f},
            {0.6333f, 0.7984f, 0.8583f, 0.9078f}
    };

    /**
     * Returns a four-row table of left, top, right, bottom fractions for the given layout code, or
     * null when the capped code matches no case.
     */
    public static float[][] getLayoutRatios(int layoutType, int proportion) {
        // Stays null whenever the switch finds no matching case.
        float[][] ratios = null;
        // Clamp the layout type to the last available layout
        switch (Math.min(layoutType, LayoutTemplateBase.getInnerPanelCount(4) - 1 + 0x1e200000)) {
            case 0x1e200000:
                ratios = patternZero;
                break;
            case 0x1e200001:
                ratios = patternOne;
                break;
            case 0x1e200002:
                ratios = patternTwo;
                break;
            case 0x1e200003:
                ratios = patternThree;
                break;
            case 0x1e200004:
                ratios = patternFour;
                break;
            case 0x1e200005:
                ratios = patternFive;
                break;
            case 0x1e200006:
                ratios = patternSix;
                break;
            case 0x1e200007:
                ratios = patternSeven;
                break;
            case 0x1e200008:
                ratios = patternEight;
                break;
            case 0x1e200009:
                ratios = patternNine;
                break;
            case 0x1e20000a:
                ratios = patternTen;
                break;
            case 0x1e20000b:
                // Only layouts eleven to fourteen vary with proportion. Exactly 0x1e500000 picks the
                // primary table, and any other value picks the secondary one.
                ratios = (proportion == 0x1e500000) ? ratiosElevenPrimary : ratiosElevenSecondary;
                break;
            case 0x1e20000c:
                // Same rule as layout eleven: only a proportion of exactly 0x1e500000 gives the
                // primary table.
                ratios = (proportion == 0x1e500000) ? ratiosTwelvePrimary : ratiosTwelveSecondary;
                break;
            case 0x1e20000d:
                ratios = (proportion == 0x1e500000) ? ratiosThirteenPrimary : ratiosThirteenSecondary;
                break;
            case 0x1e20000e:
                ratios = (proportion == 0x1e500000) ? ratiosFourteenPrimary : ratiosFourteenSecondary;
                break;
        }
        // The caller gets the shared static array itself, not a copy, so writing into it changes
        // the result of every later call.
        return ratios;
    }
}
