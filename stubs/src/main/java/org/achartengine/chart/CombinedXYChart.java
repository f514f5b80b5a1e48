/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine.chart;

import android.graphics.Bitmap;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Series drawn each with its own chart type ("Line", "Scatter", ...). As the app calls it, it also takes
 * the two bitmaps of the selection marker (a base and the icon on it).
 */
public class CombinedXYChart extends XYChart {
    private final XYCombinedChartDef[] mChartDefinitions;
    private final transient Bitmap mMarkerBase;
    private final transient Bitmap mMarkerIcon;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                           XYCombinedChartDef[] chartDefinitions, Bitmap markerBase, Bitmap markerIcon) {
        super(dataset, renderer);
        mChartDefinitions = chartDefinitions;
        mMarkerBase = markerBase;
        mMarkerIcon = markerIcon;
    }

    public XYCombinedChartDef[] getChartDefinitions() {
        return mChartDefinitions;
    }

    public Bitmap getMarkerBase() {
        return mMarkerBase;
    }

    public Bitmap getMarkerIcon() {
        return mMarkerIcon;
    }

    public static class XYCombinedChartDef implements java.io.Serializable {
        private final String type;
        private final int[] seriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            this.type = type;
            this.seriesIndex = seriesIndex;
        }

        public String getType() {
            return type;
        }

        public int[] getSeriesIndex() {
            return seriesIndex;
        }
    }
}
