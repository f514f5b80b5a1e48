/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** A line chart; smoothness 0 draws straight lines, above 0 a cubic line. */
public class LineChart extends XYChart {
    private final float mSmoothness;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        super(dataset, renderer);
        mSmoothness = smoothness;
    }

    public float getSmoothness() {
        return mSmoothness;
    }
}
