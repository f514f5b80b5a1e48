/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.io.Serializable;

/** A chart's data set and renderer; the real library's drawing code is not rebuilt. */
public abstract class XYChart implements Serializable {
    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }
}
