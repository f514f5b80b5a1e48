/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.utils;

/** Maps chart values to pixels of the content area, linearly (y grows upwards). */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /** pts holds x,y pairs, converted in place. */
    public void pointValuesToPixel(float[] pts) {
        android.graphics.RectF r = viewPortHandler.contentRect;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - xMin) / xRange * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / yRange * r.height();
        }
    }
}
