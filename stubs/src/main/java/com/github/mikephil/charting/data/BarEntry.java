/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.data;

/** A bar; a stacked bar keeps its segment values and stands as high as their sum. */
public class BarEntry extends Entry {
    private final float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }

    /** The segment values of a stacked bar, else null. */
    public float[] getYVals() {
        return mYVals;
    }
}
