/*
 * Holds fixed tables of six rows, each of four floats, and hands one of them back by id through
 * selectPattern. The nine split tables are built from fraction constants inherited from
 * LayoutTemplateBase. The eight weight tables hold literal values, several of them below zero or
 * above one. selectPattern clamps the id and matches it against thirteen consecutive case values.
 * For four of those cases it also tests the proportion argument to choose between two paired
 * weight tables. No field is reassigned at run time; each table is a static final array created
 * once when the class loads.
 */
package com.studio.collageeditor.multigrid.layouts;

/**
 * Only static members are shown. The class uses LayoutTemplateBase's fraction constants and its
 * getInnerPanelCount method unqualified, so renaming either in the base class breaks these tables
 * and the lookup.
 */
public class PatternTable extends LayoutTemplateBase {
    /**
     * splitPatternFirst is reached only through id 505413639, the highest of the split-table ids.
     * The row order here is the order callers receive, because selectPattern returns the array
     * itself.
     */
    private final static float[][] splitPatternFirst = {
            {fractionZero, fractionZero, fractionOne,  fractionOneThird},
            {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            {fractionHalf, fractionOneThird, fractionOne,  fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionTwoThirds, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionTwoThirds, fractionOne,  fractionOne},
    };
    private final static float[][] splitPatternSecond = {
            {fractionZero, fractionZero, fractionOneThird, fractionOneThird},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionOneThird},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            {fractionHalf, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOne, fractionOne},
    };
    private final static float[][] splitPatternThird = {
            {fractionZero, fractionZero, fractionOneThird, fractionOneThird},
            {fractionZero, fractionOneThird, fractionOneThird, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionOneThird},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionOneThird, fractionOneThird, fractionOne, fractionOne},
    };
    /**
     * Like every table in this class, this one has exactly six rows of four entries. Code that
     * indexes the result of selectPattern relies on that shape being shared by all the tables.
     */
    private final static float[][] splitPatternFourth = {
            {fractionZero, fractionZero, fractionTwoThirds, fractionTwoThirds},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionTwoThirds, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionTwoThirds, fractionTwoThirds, fractionOne, fractionOne},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionTwoThirds, fractionTwoThirds, fractionOne},
    };
    private final static float[][] splitPatternFifth = {
            {fractionZero, fractionZero, fractionOneThird, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionOneThird, fractionOne},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionOneThird},
            {fractionOneThird, fractionOneThird, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionZero, fractionOne, fractionTwoThirds},
            {fractionTwoThirds, fractionTwoThirds, fractionOne, fractionOne},
    };
    private final static float[][] splitPatternSixth = {
            {fractionZero, fractionZero, fractionTwoThirds, fractionOneThird},
            {fractionTwoThirds, fractionZero, fractionOne, fractionOneThird},
            {fractionZero, fractionOneThird, fractionOneThird, fractionTwoThirds},
            {fractionOneThird, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionTwoThirds, fractionOne, fractionOne},
    };
    private final static float[][] splitPatternSeventh = {
            {fractionZero, fractionZero, fractionOneThird, fractionHalf},
            {fractionOneThird, fractionZero, fractionTwoThirds, fractionHalf},
            {fractionTwoThirds, fractionZero, fractionOne, fractionHalf},
            {fractionZero, fractionHalf, fractionOneThird, fractionOne},
            {fractionOneThird, fractionHalf, fractionTwoThirds, fractionOne},
            {fractionTwoThirds, fractionHalf, fractionOne, fractionOne},
    };
    /**
     * splitPatternEighth and splitPatternNinth hold the same values row for row. Ids 505413632 and
     * 505413644 therefore yield equal contents, but through separate array objects, so editing one
     * table leaves the other unchanged.
     */
    private final static float[][] splitPatternEighth = {
            {fractionZero, fractionZero, fractionHalf, fractionOneThird},
            {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionHalf, fractionOne},
            {fractionHalf, fractionZero, fractionOne, fractionOneThird},
            {fractionHalf, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionHalf, fractionTwoThirds, fractionOne, fractionOne},
    };
    private final static float[][] splitPatternNinth = {
            {fractionZero, fractionZero, fractionHalf, fractionOneThird},
            {fractionZero, fractionOneThird, fractionHalf, fractionTwoThirds},
            {fractionZero, fractionTwoThirds, fractionHalf, fractionOne},
            {fractionHalf, fractionZero, fractionOne, fractionOneThird},
            {fractionHalf, fractionOneThird, fractionOne, fractionTwoThirds},
            {fractionHalf, fractionTwoThirds, fractionOne, fractionOne},
    };

    /**
     * The weight tables keep literal values rather than fraction constants. Entries such as
     * -0.0833 and 1.1528 lie outside zero to one, so code reading them cannot assume that range.
     */
    private final static float[][] weightsSetA = {
            {-0.0833f, 0.0f, 0.4222f, 0.5944f},
            {0.6889f, 0.1056f, 1.1528f, 0.65f},
            {0.3278f, -0.0472f, 0.8417f, 0.3639f},
            {-0.0667f, 0.4917f, 0.5278f, 1.1222f},
            {0.5278f, 0.5944f, 1.0472f, 1.0306f},
            {0.225f, 0.3417f, 0.7472f, 0.7611f},
    };
    private final static float[][] weightsSetB = {
            {-0.0056f, 0.3722f, 0.3639f, 0.8306f},
            {0.6694f, 0.3806f, 1.0f, 0.8028f},
            {0.2667f, 0.5361f, 0.7472f, 0.9111f},
            {-0.0139f, 0.2056f, 0.3694f, 0.5111f},
            {0.5861f, 0.2028f, 0.9722f, 0.5139f},
            {0.3556f, 0.1417f, 0.7167f, 0.6056f},
    };
    private final static float[][] weightsSetC = {
            {0.675f, 0.1333f, 0.9583f, 0.4917f},
            {0.3278f, 0.1639f, 0.6806f, 0.4361f},
            {0.0194f, 0.1083f, 0.3389f, 0.5056f},
            {0.6778f, 0.5806f, 0.9417f, 0.9111f},
            {0.3722f, 0.5694f, 0.65f, 0.9194f},
            {0.0389f, 0.5889f, 0.3361f, 0.8167f},
    };
    private final static float[][] weightsSetD = {
            {0.1361f, 0.1833f, 0.3833f, 0.5056f},
            {0.5694f, 0.1333f, 0.6917f, 0.25f},
            {0.6028f, 0.4056f, 0.8806f, 0.5778f},
            {0.1194f, 0.7333f, 0.2556f, 0.8528f},
            {0.4f, 0.7389f, 0.5778f, 0.8889f},
            {0.7278f, 0.7306f, 0.8694f, 0.8444f},
    };
    /**
     * The E to H sets pair with A to D by position and are chosen whenever proportion is not the
     * one value tested in selectPattern.
     */
    private final static float[][] weightsSetE = {
            {-0.0194f, 0.5453f, 0.5583f, 0.9344f},
            {0.4611f, 0.0141f, 1.1139f, 0.4453f},
            {0.4028f, 0.4125f, 1.0917f, 0.7375f},
            {-0.0806f, 0.0063f, 0.5806f, 0.3188f},
            {-0.0139f, 0.2266f, 0.65f, 0.6359f},
            {0.3667f, 0.6797f, 1.0306f, 0.9922f},
    };
    private final static float[][] weightsSetF = {
            {0.0556f, 0.6781f, 0.4944f, 0.9844f},
            {0.425f, 0.7109f, 0.975f, 0.9578f},
            {-0.0361f, 0.4078f, 0.55f, 0.6656f},
            {0.5778f, 0.4156f, 0.9778f, 0.7f},
            {0.0694f, 0.025f, 0.5944f, 0.4031f},
            {0.45f, 0.1516f, 1.0167f, 0.4094f},
    };
    private final static float[][] weightsSetG = {
            {0.6722f, 0.1828f, 1.2056f, 0.4219f},
            {0.2833f, 0.1859f, 0.7611f, 0.5172f},
            {-0.0722f, 0.1828f, 0.3389f, 0.4813f},
            {0.725f, 0.5672f, 1.0972f, 0.8313f},
            {0.3333f, 0.5766f, 0.7056f, 0.8484f},
            {-0.1083f, 0.5719f, 0.3778f, 0.7938f},
    };
    private final static float[][] weightsSetH = {
            {0.2111f, 0.0813f, 0.775f, 0.2813f},
            {0.1472f, 0.4313f, 0.4278f, 0.6078f},
            {0.6861f, 0.4172f, 0.8194f, 0.4875f},
            {0.6861f, 0.5938f, 0.8194f, 0.6641f},
            {0.2f, 0.7891f, 0.3444f, 0.8797f},
            {0.5583f, 0.7781f, 0.8806f, 0.8875f},
    };

    /**
     * Returns a reference to one of the static tables, not a copy, so a caller that writes into
     * the result changes it for every later call. Returns null for any id the switch does not
     * match, which includes every id below 505413632, since those are not raised by the cap.
     */
    public static float[][] selectPattern(int idPattern, int proportion) {
        // The cap is 505413632 plus getInnerPanelCount(6) minus one, so it moves with that call's
        // result. If it returns 13, the cap is 505413644 and an id of 505413700 picks
        // splitPatternNinth. If it returns 0 or less, the cap sits below every case and each id
        // yields null.
        float[][] patternSelected;
        // Pattern ids above the last available one fall back to the last one
        switch (Math.min(idPattern, 505413632 + getInnerPanelCount(6) - 1)) {
            // Ids 505413632 through 505413639 map to the split tables in reverse order of their
            // names, from splitPatternEighth up to splitPatternFirst.
            case 505413632:
                patternSelected = splitPatternEighth;
                break;
            case 505413633:
                patternSelected = splitPatternSeventh;
                break;
            case 505413634:
                patternSelected = splitPatternSixth;
                break;
            case 505413635:
                patternSelected = splitPatternFifth;
                break;
            case 505413636:
                patternSelected = splitPatternFourth;
                break;
            case 505413637:
                patternSelected = splitPatternThird;
                break;
            case 505413638:
                patternSelected = splitPatternSecond;
                break;
            case 505413639:
                patternSelected = splitPatternFirst;
                break;
            // For example, id 505413641 with proportion 508559360 returns weightsSetB, while the
            // same id with proportion 508559361 returns weightsSetF.
            case 505413640:
                // Only an exact match on 508559360 picks weightsSetA; every other proportion
                // value, including zero, picks weightsSetE. The next three cases follow the same
                // rule.
                patternSelected = (proportion == 508559360) ? weightsSetA : weightsSetE;
                break;
            case 505413641:
                patternSelected = (proportion == 508559360) ? weightsSetB : weightsSetF;
                break;
            case 505413642:
                patternSelected = (proportion == 508559360) ? weightsSetC : weightsSetG;
                break;
            case 505413643:
                patternSelected = (proportion == 508559360) ? weightsSetD : weightsSetH;
                break;
            // Id 505413644 is the only case past the weight cases. Larger ids reach it only when
            // the cap computed above equals or exceeds it.
            case 505413644:
                patternSelected = splitPatternNinth;
                break;
            // Covers ids below 505413632 and any capped value above 505413644, which can occur
            // only when getInnerPanelCount(6) returns more than 13.
            default:
                patternSelected = null;
                break;
        }
        return patternSelected;
    }
}
