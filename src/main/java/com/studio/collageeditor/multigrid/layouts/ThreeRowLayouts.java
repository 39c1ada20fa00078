/*
 * Holds fixed box arrangements for three-panel collages and hands one back by layout index. Each
 * pattern is a three-row array, one row per box, of four fractional values. The first ten patterns
 * build every row from the shared fraction constants of LayoutTemplateBase, and the rest use
 * literal numbers. selectPattern caps the index, maps each case value to one pattern, and lets
 * proportion choose between two literal sets for the last four cases. Nothing in the class writes
 * to the arrays after they are built, so calls can come in any order.
 */
package com.studio.collageeditor.multigrid.layouts;

public class ThreeRowLayouts extends LayoutTemplateBase {
    /**
     * In each row the first and third values bound one range and the second and fourth another.
     * Box 2 starts at the same constant, fractionThreeEighths, that ends boxes 0 and 1 in the
     * first range, and boxes 0 and 1 meet at fractionHalf in the second, so shared edges use
     * identical values.
     */
    private static final float[][] firstPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionThreeEighths, fractionHalf}, // box 0
            new float[]{fractionZero, fractionHalf, fractionThreeEighths, fractionOne}, // box 1
            new float[]{fractionThreeEighths, fractionZero, fractionOne, fractionOne}// box 2
    };
    private static final float[][] secondPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionFiveEighths}, // box 0
            new float[]{fractionZero, fractionFiveEighths, fractionHalf, fractionOne}, // box 1
            new float[]{fractionHalf, fractionFiveEighths, fractionOne, fractionOne}// box 2
    };
    private static final float[][] thirdPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionFiveEighths, fractionOne}, // box 0
            new float[]{fractionFiveEighths, fractionZero, fractionOne, fractionHalf}, // box 1
            new float[]{fractionFiveEighths, fractionHalf, fractionOne, fractionOne}// box 2
    };
    private static final float[][] fourthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionHalf, fractionThreeEighths}, // box 0
            new float[]{fractionHalf, fractionZero, fractionOne, fractionThreeEighths}, // box 1
            new float[]{fractionZero, fractionThreeEighths, fractionOne, fractionOne} // box 2
    };
    private static final float[][] fifthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionHalf, fractionHalf}, // box 0
            new float[]{fractionHalf, fractionZero, fractionOne, fractionHalf}, // box 1
            new float[]{fractionZero, fractionHalf, fractionOne, fractionOne} // box 2
    };
    private static final float[][] sixthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionHalf}, // box 0
            new float[]{fractionZero, fractionHalf, fractionHalf, fractionOne}, // box 1
            new float[]{fractionHalf, fractionHalf, fractionOne, fractionOne} // box 2
    };
    private static final float[][] seventhPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionHalf, fractionHalf}, // box 0
            new float[]{fractionZero, fractionHalf, fractionHalf, fractionOne}, // box 1
            new float[]{fractionHalf, fractionZero, fractionOne, fractionOne} // box 2
    };
    private static final float[][] eighthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionHalf, fractionOne}, // box 0
            new float[]{fractionHalf, fractionZero, fractionOne, fractionHalf}, // box 1
            new float[]{fractionHalf, fractionHalf, fractionOne, fractionOne} // box 2
    };
    /**
     * The three boxes here all take the full first range and split the second at fractionOneThird
     * and fractionTwoThirds. tenthPattern makes the same split on the first value pair instead.
     */
    private static final float[][] ninthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOne, fractionOneThird}, // box 0
            new float[]{fractionZero, fractionOneThird, fractionOne, fractionTwoThirds}, // box 1
            new float[]{fractionZero, fractionTwoThirds, fractionOne, fractionOne} // box 2
    };
    private static final float[][] tenthPattern = new float[][]{
            new float[]{fractionZero, fractionZero, fractionOneThird, fractionOne}, // box 0
            new float[]{fractionOneThird, fractionZero, fractionTwoThirds, fractionOne}, // box 1
            new float[]{fractionTwoThirds, fractionZero, fractionOne, fractionOne} // box 2
    };
    /**
     * From here on the values are literals, not shared constants. Some fall outside 0 to 1, such
     * as -0.0250 and 1.0194 here, and box ranges may overlap: box 0 spans 0.4278 to 0.9083 on the
     * first pair and box 1 spans -0.0056 to 0.5611, so both cover 0.4278 to 0.5611.
     */
    private static final float[][] eleventhPattern = new float[][]{
            new float[]{0.4278f, -0.0250f, 0.9083f, 0.5722f},
            new float[]{-0.0056f, 0.0556f, 0.5611f, 0.7111f},
            new float[]{0.2444f, 0.5194f, 0.8583f, 1.0194f}
    };

    private static final float[][] twelfthPattern = new float[][]{
            new float[]{0.4806f, 0.0806f, 0.9222f, 0.4361f},
            new float[]{0.3583f, 0.4833f, 0.7139f, 0.9389f},
            new float[]{0.1250f, 0.1611f, 0.5000f, 0.6444f}
    };

    private static final float[][] thirteenthPattern = new float[][]{
            new float[]{0.6583f, 0.2889f, 0.9694f, 0.6833f},
            new float[]{0.3194f, 0.3222f, 0.7361f, 0.6472f},
            new float[]{0.0194f, 0.2806f, 0.3833f, 0.7389f}
    };

    /**
     * No box here touches 0 or 1 on either pair. The first pair runs only from 0.1361 to 0.8861
     * and the second from 0.1611 to 0.8667, which leaves space around all three boxes.
     */
    private static final float[][] fourteenthPattern = new float[][]{
            new float[]{0.1361f, 0.1611f, 0.3861f, 0.4889f},
            new float[]{0.6056f, 0.3944f, 0.8861f, 0.5639f},
            new float[]{0.3194f, 0.7361f, 0.5167f, 0.8667f}
    };

    /**
     * This is the first of the sets returned when proportion is anything other than 508559360. Its
     * boxes also run past the unit range, from -0.0944 to 1.0222 on the first pair.
     */
    private static final float[][] fifteenthPattern = new float[][]{
            new float[]{0.3806f, 0.2594f, 1.0222f, 0.6984f},
            new float[]{-0.0944f, 0.0328f, 0.6306f, 0.5031f},
            new float[]{0.1333f, 0.6422f, 0.8194f, 0.9578f}
    };

    private static final float[][] sixteenthPattern = new float[][]{
            new float[]{0.4528f, 0.2922f, 1.0000f, 0.6828f},
            new float[]{0.1806f, 0.5422f, 0.6750f, 0.9016f},
            new float[]{0.0000f, 0.1328f, 0.6750f, 0.4391f}
    };

    private static final float[][] seventeenthPattern = new float[][]{
            new float[]{0.2361f, 0.5969f, 0.7111f, 0.8078f},
            new float[]{0.5222f, 0.1938f, 0.9556f, 0.5000f},
            new float[]{0.0556f, 0.1953f, 0.4778f, 0.5000f}
    };

    private static final float[][] eighteenthPattern = new float[][]{
            new float[]{0.1556f, 0.1313f, 0.4528f, 0.3516f},
            new float[]{0.5139f, 0.5422f, 0.8500f, 0.6578f},
            new float[]{0.1889f, 0.7813f, 0.4250f, 0.8688f}
    };


    /**
     * Returns the pattern for the capped projectLayoutIndex. The array handed back is the static
     * field itself, not a copy, so writing into it changes every later result for that case.
     */
    public static float[][] selectPattern(int projectLayoutIndex, int proportion) {
        // The result stays null when no case matches, which happens for any index below 505413632.
        // The cap is 505413632 plus getInnerPanelCount(3) minus one. If that count were 14, the
        // cap would be 505413645, so an index of 505413650 would behave like 505413645.
        float[][] patternFractions = null;
        // indices past the last layout are clamped to the last one
        switch (Math.min(projectLayoutIndex, 505413632 + getInnerPanelCount(3) - 1)) {
            // Case order does not follow the field names: 505413632 gives fifthPattern and
            // 505413641 gives firstPattern. Which index returns a pattern is set here, not by the
            // field's name or position.
            case 505413632:
                patternFractions = ThreeRowLayouts.fifthPattern;
                break;
            case 505413633:
                patternFractions = ThreeRowLayouts.eighthPattern;
                break;
            case 505413634:
                patternFractions = ThreeRowLayouts.sixthPattern;
                break;
            case 505413635:
                patternFractions = ThreeRowLayouts.seventhPattern;
                break;
            case 505413636:
                patternFractions = ThreeRowLayouts.tenthPattern;
                break;
            case 505413637:
                patternFractions = ThreeRowLayouts.ninthPattern;
                break;
            case 505413638:
                patternFractions = ThreeRowLayouts.fourthPattern;
                break;
            case 505413639:
                patternFractions = ThreeRowLayouts.thirdPattern;
                break;
            case 505413640:
                patternFractions = ThreeRowLayouts.secondPattern;
                break;
            case 505413641:
                patternFractions = ThreeRowLayouts.firstPattern;
                break;
            case 505413642:
                // proportion matters only for the last four indices. 508559360 selects the
                // eleventh to fourteenth set, and any other value selects the fifteenth to
                // eighteenth.
                patternFractions = (proportion == 508559360 ? eleventhPattern : fifteenthPattern);
                break;
            // Each of these cases pairs the nth set from eleventhPattern onward with the nth from
            // fifteenthPattern onward. For example, 505413643 gives twelfthPattern with proportion
            // 508559360 and sixteenthPattern with proportion 0.
            case 505413643:
                patternFractions = (proportion == 508559360 ? twelfthPattern : sixteenthPattern);
                break;
            case 505413644:
                patternFractions = (proportion == 508559360 ? thirteenthPattern : seventeenthPattern);
                break;
            case 505413645:
                patternFractions = (proportion == 508559360 ? fourteenthPattern : eighteenthPattern);
                break;
            // Reached for indices under 505413632, so the null set at the start is returned.
            default:
                break;
        }

        return patternFractions;
    }
}
