/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings as the app sets them; mEntries are the label positions computeAxis last worked out. */
public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;

    private ValueFormatter mAxisValueFormatter;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private boolean mCenterAxisLabels;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mCustomAxisMin;
    private boolean mCustomAxisMax;
    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /**
     * Both overloads store the count as given; MPAndroidChart clamps it to 2..25.
     */
    public void setLabelCount(int count) {
        mLabelCount = count;
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels && mEntryCount > 0;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
            };
        }
        return mAxisValueFormatter;
    }

    /** Takes the data's range unless the app fixed a bound. */
    public void calculate(float dataMin, float dataMax) {
        // A zero range stays zero here; MPAndroidChart widens it by one each way and adds the axis
        // spacing.
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
    }

    /**
     * Label positions over min..max: labelCount evenly spaced values when forced, else steps of
     * range / (labelCount - 1), no finer than the granularity, from the first multiple of the step.
     */
    public void computeEntries(float min, float max) {
        int count = Math.max(mLabelCount, 1);
        float range = max - min;
        if (mForceLabels || range <= 0f) {
            float step = count > 1 ? range / (count - 1) : 0f;
            mEntries = new float[count];
            for (int i = 0; i < count; i++) {
                mEntries[i] = min + step * i;
            }
        } else {
            // The step is not rounded to a round number here, whereas MPAndroidChart starts from
            // range / labelCount rounded to one significant digit; e.g. 0..10 with six labels
            // gives step 2, first 0, n = 6, entries 0, 2, 4, 6, 8, 10.
            float step = count > 1 ? range / (count - 1) : range;
            if (mGranularityEnabled && step < mGranularity) {
                step = mGranularity;
            }
            float first = (float) (Math.ceil(min / step) * step);
            int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
            mEntries = new float[Math.max(n, 0)];
            for (int i = 0; i < mEntries.length; i++) {
                mEntries[i] = first + step * i;
            }
        }
        mEntryCount = mEntries.length;
        mCenteredEntries = new float[mEntryCount];
        float offset = mEntryCount > 1 ? (mEntries[1] - mEntries[0]) / 2f : 0f;
        for (int i = 0; i < mEntryCount; i++) {
            mCenteredEntries[i] = mEntries[i] + offset;
        }
    }
}
