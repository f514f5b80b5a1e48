/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a chart: a plain frame around the plot area (the view less the renderer's margins).
 * A drag pans the x range when the renderer allows it, within its pan limits; toRealPoint gives
 * the chart values at the last touch.
 */
public class GraphicalView extends View {
    private final XYChart mChart;
    private final List<PanListener> mPanListeners = new ArrayList<>();
    private final Paint mFramePaint = new Paint();
    private float mLastX;
    private float mLastY;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.GRAY);
    }

    public XYChart getChart() {
        return mChart;
    }

    public void repaint() {
        postInvalidate();
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    public Bitmap toBitmap() {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The x and y chart values at the last touch point. */
    public double[] toRealPoint(int scale) {
        RectF plot = plotArea();
        double[] x = xRange();
        double[] y = yRange();
        double rx = x[0] + (mLastX - plot.left) / Math.max(plot.width(), 1f) * (x[1] - x[0]);
        double ry = y[0] + (plot.bottom - mLastY) / Math.max(plot.height(), 1f) * (y[1] - y[0]);
        return new double[]{rx, ry};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer renderer = mChart.getRenderer();
        if (event.getAction() == MotionEvent.ACTION_MOVE && renderer.isPanXEnabled()) {
            double[] x = xRange();
            double delta = (mLastX - event.getX()) / Math.max(plotArea().width(), 1f) * (x[1] - x[0]);
            double[] limits = renderer.getPanLimits();
            if (limits != null && limits.length >= 2) {
                delta = Math.max(limits[0] - x[0], Math.min(limits[1] - x[1], delta));
            }
            renderer.setXAxisMin(x[0] + delta);
            renderer.setXAxisMax(x[1] + delta);
            for (PanListener listener : mPanListeners) {
                listener.panApplied();
            }
            invalidate();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP && renderer.isClickEnabled()) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(plotArea(), mFramePaint);
    }

    /** margins are top, left, bottom, right. */
    private RectF plotArea() {
        int[] m = mChart.getRenderer().getMargins();
        return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2] - mChart.getRenderer().getLegendHeight());
    }

    private double[] xRange() {
        XYMultipleSeriesRenderer r = mChart.getRenderer();
        double[] data = dataRange(true);
        return new double[]{r.getXAxisMin() != Double.MAX_VALUE ? r.getXAxisMin() : data[0],
                r.getXAxisMax() != -Double.MAX_VALUE ? r.getXAxisMax() : data[1]};
    }

    private double[] yRange() {
        XYMultipleSeriesRenderer r = mChart.getRenderer();
        double[] data = dataRange(false);
        return new double[]{r.getYAxisMin() != Double.MAX_VALUE ? r.getYAxisMin() : data[0],
                r.getYAxisMax() != -Double.MAX_VALUE ? r.getYAxisMax() : data[1]};
    }

    private double[] dataRange(boolean xAxis) {
        double min = 0;
        double max = 1;
        boolean first = true;
        XYMultipleSeriesDataset dataset = mChart.getDataset();
        for (XYSeries series : dataset.getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = xAxis ? series.getX(i) : series.getY(i);
                min = first ? v : Math.min(min, v);
                max = first ? v : Math.max(max, v);
                first = false;
            }
        }
        return new double[]{min, max};
    }
}
