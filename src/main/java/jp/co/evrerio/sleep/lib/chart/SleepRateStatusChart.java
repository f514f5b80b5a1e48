/*
 * Builds the report's sleep-quality line chart. It draws one point per day from a list of rates,
 * plus nine flat grey lines at 10, 20 … 90 that are added as extra series to act as horizontal
 * guides. The first series gets the filled-circle styling and the rest a thin translucent line.
 * The renderer is then fixed to x 0.5 to end_day + 0.5 and y 0 to 100, with pan and zoom off.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * レポート画面の睡眠質のグラフを作成する
 *
 */
public class SleepRateStatusChart extends AbstractChart {
	public GraphicalView execute(Context context, List<Integer> rate_list, int end_day) {
		// The ten titles, ten colors and ten point styles must stay in step: index 0 is the rate
		// series and indexes 1–9 are the guide lines.
		String[] titles = new String[]{"rate tickets", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid", "rate tickets_y_grid"};
		List<double[]> x_value = new ArrayList<>();
		List<double[]> y_value = new ArrayList<>();

		double[] x_point = new double[rate_list.size()];
		double[] y_point = new double[rate_list.size()];

		for(int i=0;i<rate_list.size();i++) {
			// Day numbers start at 1, and a rate of -1 becomes Double.MAX_VALUE, the no-data value
			// here. For example, [80, -1, 65] gives points (1,80), (2,MAX), (3,65).
			x_point[i] = i + 1;

			int y = rate_list.get(i);
			y_point[i] = y == -1 ? Double.MAX_VALUE : y;
		}

		x_value.add(x_point);
		y_value.add(y_point);

		for(int i=10;i<100;i=i+10) {
			// Each guide runs from 0.5 to size + 0.5, which matches the half-day padding of the x
			// range when the list holds end_day entries.
			double[] dummy_x_point = {0.5, rate_list.size() + 0.5};
			double[] dummy_y_point = {i, i};
			x_value.add(dummy_x_point);
			y_value.add(dummy_y_point);
		}

		int[] colors = new int[] {Color.parseColor("#2bbbf8"), Color.LTGRAY, Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY ,Color.LTGRAY};

		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT };

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int width = context.getResources().getDimensionPixelSize(R.dimen.monthly_grahp_line_width);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			// Series 0 is the data line; every other index is a guide whose color is replaced with
			// translucent grey, overriding the LTGRAY passed to buildRenderer.
			if(i == 0) {
				r.setDisplayChartValues(false);
				r.setPointStyle(PointStyle.CIRCLE);
				r.setLineWidth(width);
				r.setFillPoints(true);
			} else {
				r.setLineWidth(context.getResources().getDimension(R.dimen.monthly_grahp_x_grid_width));
				r.setColor(Color.parseColor("#66cccccc"));
			}
		}
		renderer.setPointSize(context.getResources().getDimensionPixelSize(R.dimen.monthly_grahp_point_size));

		// end_day sets the x range independently of rate_list's size, so a shorter list leaves the
		// later days without points.
		setChartSettings(renderer, 0.5, end_day + 0.5, 0, 100, Color.WHITE, Color.WHITE);
		renderer.setGridColor(Color.WHITE);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setShowAxes(true);
		renderer.setShowGridY(true);
		renderer.setGridColor(Color.GRAY);
		renderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		int sides = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_side_margin);//左右マージン
		int legend_height = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);//レジェンドの高さ
		int top = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_top_margin);
		int bottom = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_bottom_margin);//項目余白

		// Margins go in the order top, left, bottom, right; only the left gets the side margin.
		int[] margins = new int[]{top, sides, bottom, 0};
		renderer.setLegendHeight(legend_height);	//レジェンドの高さ
		renderer.setMargins(margins);

		renderer.setMarginsColor(Color.parseColor("#00234C8F"));
		renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
		renderer.setYLabelsColor(0, context.getResources().getColor(R.color.report_base_text));


		XYMultipleSeriesDataset dataset = buildDataset(titles, x_value, y_value);

		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
