/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {
    /** The intent extra that carries the chart. */
    public static final String CHART = "chart";
    public static final String TITLE = "title";

    private ChartFactory() {
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new LineChart(dataset, renderer, 0f));
    }

    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, new LineChart(dataset, renderer, smoothness));
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }

    /** An intent for a chart screen; the chart rides in the CHART extra. */
    public static Intent getCombinedXYChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                                                  CombinedXYChart.XYCombinedChartDef[] types, String activityTitle,
                                                  Bitmap markerBase, Bitmap markerIcon) {
        Intent intent = new Intent();
        intent.putExtra(CHART, new CombinedXYChart(dataset, renderer, types, markerBase, markerIcon));
        intent.putExtra(TITLE, activityTitle);
        return intent;
    }
}
