/*
 * Stores fixed two-box collage arrangements and returns one by layout index. Each pattern has two
 * rows of four fractional values, one row per box. The first six are built from the fraction
 * constants of LayoutTemplateBase, and in each of them box 0 ends on one value pair at the same
 * constant where box 1 begins. The last eight use literal values that may overlap or run past 0
 * and 1. selectPattern caps the index, then maps consecutive case values to patterns in field
 * order, with proportion choosing between two literal sets for the final four.
 */
package com.studio.collageeditor.multigrid.layouts;

public class TwoRowLayouts extends LayoutTemplateBase {

    /**
     * Patterns one to six come in pairs that differ only in which value pair is cut. First and
     * second are cut at fractionHalf, third and fourth at fractionThreeEighths, and fifth and
     * sixth at fractionFiveEighths.
     */
    private static final float[][] firstPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionHalf, fractionOne},
            new float[]{fractionHalf, fractionZero, fractionOne, fractionOne}
    };

    private static final float[][] secondPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionHalf},
            new float[]{fractionZero, fractionHalf, fractionOne, fractionOne}
    };

    private static final float[][] thirdPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionThreeEighths, fractionOne},
            new float[]{fractionThreeEighths, fractionZero, fractionOne, fractionOne}
    };

    private static final float[][] fourthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionThreeEighths},
            new float[]{fractionZero, fractionThreeEighths, fractionOne, fractionOne}
    };

    private static final float[][] fifthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionFiveEighths, fractionOne},
            new float[]{fractionFiveEighths, fractionZero, fractionOne, fractionOne}
    };

    private static final float[][] sixthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionFiveEighths},
            new float[]{fractionZero, fractionFiveEighths, fractionOne, fractionOne}
    };

    /**
     * Literal values start here. This pattern reaches 1.0833 and -0.0694, and its boxes both cover
     * 0.3806 to 0.6028 on the first pair.
     */
    private static final float[][] seventhPattern = new float[][]{
            new float[]{0.3806f, 0.0500f, 1.0833f, 0.8556f},
            new float[]{-0.0694f, 0.1472f, 0.6028f, 0.9333f}
    };

    private static final float[][] eighthPattern = new float[][]{
            new float[]{0.4639f, 0.2611f, 0.9917f, 0.6833f},
            new float[]{0.0667f, 0.2083f, 0.5111f, 0.7806f}
    };

    private static final float[][] ninthPattern = new float[][]{
            new float[]{0.0417f, 0.2556f, 0.4694f, 0.7917f},
            new float[]{0.4889f, 0.2639f, 0.9667f, 0.6417f}
    };

    private static final float[][] tenthPattern = new float[][]{
            new float[]{0.1250f, 0.3250f, 0.3722f, 0.6528f},
            new float[]{0.6111f, 0.3250f, 0.8611f, 0.6528f}
    };

    private static final float[][] eleventhPattern = new float[][]{
            new float[]{0.3111f, 0.3234f, 1.2028f, 0.9047f},
            new float[]{-0.1222f, 0.0594f, 0.7139f, 0.6203f}
    };

    private static final float[][] twelfthPattern = new float[][]{
            new float[]{0.3194f, 0.5203f, 1.0444f, 0.8500f},
            new float[]{0.0028f, 0.1563f, 0.6667f, 0.6203f}
    };

    private static final float[][] thirteenthPattern = new float[][]{
            new float[]{0.0139f, 0.2953f, 0.5444f, 0.6734f},
            new float[]{0.4944f, 0.2875f, 0.9611f, 0.6266f}
    };

    /**
     * Both boxes share the range 0.2667 to 0.7333 on the first pair. They differ only on the
     * second, 0.1813 to 0.3813 against 0.6125 to 0.8125.
     */
    private static final float[][] fourteenthPattern = new float[][]{
            new float[]{0.2667f, 0.1813f, 0.7333f, 0.3813f},
            new float[]{0.2667f, 0.6125f, 0.7333f, 0.8125f}
    };

    /**
     * Returns the static array itself rather than a copy, so changes a caller makes to it show up
     * in later results. Any capped index below 505413632 returns null, because the default case
     * leaves the result unset.
     */
    public static float[][] selectPattern(int projectLayoutIndex, int proportion) {
        // If getInnerPanelCount(2) were 10, the cap would be 505413641, so any higher index would
        // return that case's pattern.
        float[][] patternFractions = null;
        // indices past the last layout are clamped to the last one
        switch (Math.min(projectLayoutIndex, 505413632 + getInnerPanelCount(2) - 1)) {
            case 505413632:
                patternFractions = TwoRowLayouts.firstPattern;
                break;
            case 505413633:
                patternFractions = TwoRowLayouts.secondPattern;
                break;
            case 505413634:
                patternFractions = TwoRowLayouts.thirdPattern;
                break;
            case 505413635:
                patternFractions = TwoRowLayouts.fourthPattern;
                break;
            case 505413636:
                patternFractions = TwoRowLayouts.fifthPattern;
                break;
            case 505413637:
                patternFractions = TwoRowLayouts.sixthPattern;
                break;
            case 505413638:
                // Only the last four indices depend on proportion. 508559360 selects the
                // seventh to tenth set, and any other value selects the eleventh to fourteenth.
                patternFractions = (proportion == 508559360 ? seventhPattern : eleventhPattern);
                break;
            case 505413639:
                // For example, index 505413639 yields eighthPattern when proportion is 508559360
                // and twelfthPattern for any other value, including 0.
                patternFractions = (proportion == 508559360 ? eighthPattern : twelfthPattern);
                break;
            case 505413640:
                patternFractions = (proportion == 508559360 ? ninthPattern : thirteenthPattern);
                break;
            case 505413641:
                patternFractions = (proportion == 508559360 ? tenthPattern : fourteenthPattern);
                break;
            default:
                break;
        }
        return patternFractions;
    }
}
