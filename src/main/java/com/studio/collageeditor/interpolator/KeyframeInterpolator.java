/*
 * Eases animation progress through two quadratic Bezier segments, one for each half of t: from 0
 * to 0.32 starting nearly flat, then from 0.32 to 1.
 */
package com.studio.collageeditor.interpolator;

import android.view.animation.Interpolator;

public class KeyframeInterpolator implements Interpolator {
    private static final float[][] segments = new float[][]{{0.f, 0.001f, 0.32f}, {0.32f, 0.59f, 1f}};

    @Override
    public float getInterpolation(float t) {
        float grad = t / 1;
        int segmentIndex = (int) Math.floor(grad * segments.length);
        if (segmentIndex >= segments.length) {
            segmentIndex = segments.length - 1;
        }

        float v = 1;
        int count = segments.length;

        // x is the progress within the chosen segment. For example, t 0.25 gives segment 0, x 0.5
        // and output 0.0805; t 1 is clamped into segment 1 with x 1 and output 1.
        float x = (grad - segmentIndex * (v / count)) * count;
        float[] segment = segments[segmentIndex];

        float start = segment[0];
        float controlTerm = 2 * (1 - x) * (segment[1] - segment[0]);
        float endTerm = (segment[2] - segment[0]) * x;
        return 0 + (x * (controlTerm + endTerm) + start) * v;
    }
}
