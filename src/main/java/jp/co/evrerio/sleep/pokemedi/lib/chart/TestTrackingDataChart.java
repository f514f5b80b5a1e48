/*
 * Keeps one smoothed line chart alive and refills it with fresh samples. initExecute builds the
 * renderer, an empty one-series dataset and the view, and stores them in fields. update and
 * rePaint then work on those same objects, so initExecute must run first. update rescales the y
 * axis from the new samples, clears the series and refills it through setXYSeries, while rePaint
 * only asks the view to redraw.
 */
package jp.co.evrerio.sleep.pokemedi.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TestTrackingDataChart extends AbstractChart {

	/**
	 * Shared by initExecute and update; update changes the axis limits, labels and series colour
	 * on this object.
	 */
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private String[] mTitles;
	
	private GraphicalView mGraphView;
	
	public GraphicalView initExecute(Context context) {
		mTitles = new String[] { "tracking" };
		
		// Creates one series renderer to match the single title; update sets its colour to white
		// each time it runs.
		mRenderer = buildRenderer(new int[1]);

		int length = mRenderer.getSeriesRendererCount();

		int line_storke_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_line_storke);

		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setLineWidth(line_storke_width);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setPointStyle(PointStyle.POINT);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(Color.parseColor("#600179ba"));
		}

		mRenderer.setYLabels(0);
		mRenderer.setXLabels(0);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		
		int label_text_size = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
		mRenderer.setLabelsTextSize(label_text_size);
		
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setPanEnabled(false, false);

		mRenderer.setShowGridY(true);
		mRenderer.setShowAxes(true);
		mRenderer.setShowCustomTextGrid(true);

		mRenderer.setAxesColor(Color.parseColor("#00cccccc"));
		mRenderer.setGridColor(Color.parseColor("#19ffffff"));
		mRenderer.setShowLabels(false);
		

        int side_width = context.getResources().getDimensionPixelSize(R.dimen.daily_side_margin);
        int corrente_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_height = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_bottom_margin);

        int label_text_size2 = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        mRenderer.setLabelsTextSize(label_text_size2);
        
        mRenderer.setLegendHeight(corrente_width);

        mRenderer.setMargins(new int[]{0,side_width,bottom_height,side_width});
        
        mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();

		// The empty arrays create a dataset with one empty series, which update fills later.
		x.add(new double[0]);
		values.add(new double[0]);

		mDataset = buildDataset(mTitles, x, values);

		// 0.33f is the smoothness passed to the cubic line chart.
		mGraphView = ChartFactory.getCubeLineChartView(context, mDataset, mRenderer, 0.33f);
		
		return mGraphView;
		
	}

	public void rePaint() {
		// Does nothing until initExecute has created the view.
		if(mGraphView != null) {
			mGraphView.repaint();
		}
	}
	public void update(List<Short> tracking_data_value) {
		
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();

		// An empty list leaves the chart as it was.
		if(tracking_data_value.size()==0) {
			return;
		}

		// A single sample is copied into the caller's list so the line has two points to draw,
		// which means the list must accept add.
		if(tracking_data_value.size()==1) {
			tracking_data_value.add(tracking_data_value.get(0));
		}

		double[] x_value = new double[tracking_data_value.size()];
		double[] y_value = new double[tracking_data_value.size()];

		long min_value = Integer.MAX_VALUE, max_value = 0, avg_value = 0;

		int index = 0;
		for(int i=0;i<tracking_data_value.size();i++) {
			// Samples are spaced 1000 x-units apart.
			x_value[index] = i*1000;
			long y = tracking_data_value.get(i);
			// Values above 10000 are capped before they go into the minimum, maximum and sum.
			if(y > 10000) {
				y = 10000;
			}

			y_value[index] = y;
			if(min_value > y)	min_value = y;	//最小値セット
			if(max_value < y)	max_value = y;	//最大値セット
			avg_value += y;
			index++;
		}
		
		// This is twice the mean, using integer division. For example, samples 300 and 500 sum to
		// 800, giving 800*2/2 = 800.
		avg_value = avg_value*2/index;
		
		x.add(x_value); values.add(y_value);

		int length = mRenderer.getSeriesRendererCount();
		
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setColor(Color.parseColor("#ffffff"));
		}

		long axisMax;
		long axisMin;
		// The top of the y axis is at least 1600. In the example above, 800 gives 1600, while a
		// doubled mean of 2000 would give 2000.
		axisMax = avg_value<1600?1600 : avg_value;
		
		// A flat series starts the axis at 0. Otherwise the floor is the smallest sample, capped
		// at 400; in the example it is 300.
		if(max_value == min_value)	axisMin = 0;
		else						axisMin = min_value>400?400:min_value;

		mRenderer.setYAxisMin(axisMin);
		mRenderer.setYAxisMax(axisMax);
		// Adds a Y label with empty text at this level; initExecute turns on the custom text grid.
		mRenderer.addYTextLabel(CommonConsts.DEEP_SLEEP_VALUE[3], "");
		mRenderer.setShowLabels(true);


		// Old points are removed before the new ones go in, so each update replaces the line
		// instead of adding to it.
		for (int i = 0; i < length; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			series.clear();
		}

		setXYSeries(mDataset, x, values,0);

	}
}
