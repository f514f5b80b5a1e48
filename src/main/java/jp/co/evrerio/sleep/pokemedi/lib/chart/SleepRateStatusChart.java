/*
 * Draws a line chart with one rate per day, plus nine flat series that serve as horizontal grid
 * lines at 10 through 90. Day i (counted from 1) takes the i-th list value, and -1 becomes
 * Double.MAX_VALUE, which leaves a gap in the line. titles, colors and styles each hold ten
 * entries, one per series in the order the series are added: the data series first, then the grid
 * series. The renderer loop then restyles each series by its index. The x window is fixed by
 * maxDate and the y range by 0 to 100.
 */
package jp.co.evrerio.sleep.pokemedi.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepRateStatusChart extends AbstractChart {

	public GraphicalView execute(Context context, List<Integer> rate_list, int maxDate) {

		// This array must have the same length as the number of series built below (1 data series
		// plus 9 grid series) and as the colors and styles arrays.
		String[] titles = new String[] {
				"rate tickets",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid",
				"rate tickets_y_grid"};

		/**
		 * 睡眠率データ
		 */
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		
		double[] x_value = new double[rate_list.size()];
		double[] y_value = new double[rate_list.size()];
		
		for(int i=0;i<rate_list.size();i++) {
			// Days are numbered from 1, so the window from 0.5 to maxDate+0.5 centres each point
			// on its own day.
			x_value[i] = i + 1;
			int y = rate_list.get(i);
			y_value[i] = y==-1?Double.MAX_VALUE:y;
		}
		
		x.add(x_value);
		values.add(y_value);

		// horizontal grid lines every 10
		for(int i=10;i<100;i+=10) {
			double[] dummy_x_value = new double[2];
			double[] dummy_y_value = new double[2];
			
			dummy_x_value[0] = 0.5;
			// Each grid line runs from half a day before the first point to half a day after the
			// last one; for example, 30 values give 0.5 to 30.5.
			dummy_x_value[1] = rate_list.size() + 0.5;
			
			dummy_y_value[0] = i;
			dummy_y_value[1] = i;
			
			x.add(dummy_x_value); values.add(dummy_y_value);
		}
		
		int[] colors = new int[] {	Color.parseColor("#2bbbf8"),
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY,
									Color.LTGRAY};
		
		PointStyle[] styles = new PointStyle[] {	PointStyle.CIRCLE,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,
													PointStyle.POINT,};
		
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		int line_width = context.getResources().getDimensionPixelSize(R.dimen.monthly_grahp_line_width);
		int length = renderer.getSeriesRendererCount();

		for (int i = 0; i < length; i++) {
			XYSeriesRenderer seriesRenderer = ((XYSeriesRenderer) renderer.getSeriesRendererAt(i));
			// Index 0 is the data series. Every other index is a grid line and gets the thinner
			// width and a translucent grey that replaces LTGRAY.
			if(i==0) {
				seriesRenderer.setDisplayChartValues(false);
				seriesRenderer.setPointStyle(PointStyle.CIRCLE);
				seriesRenderer.setLineWidth(line_width);
				seriesRenderer.setFillPoints(true);
			} else {
				seriesRenderer.setLineWidth(context.getResources().getDimension(R.dimen.monthly_grahp_x_grid_width));
				seriesRenderer.setColor(Color.parseColor("#66cccccc"));
			}
		}
		
		int point_size = context.getResources().getDimensionPixelSize(R.dimen.monthly_grahp_point_size);
		
		renderer.setPointSize(point_size);	//丸の大きさ
		
		// The y range stays at 0 to 100 whatever the data is.
		setChartSettings(renderer, 0.5, maxDate + 0.5, 0, 100, -1, -1);

        renderer.setGridColor(Color.WHITE);
        
        renderer.setXLabels(10);
        renderer.setYLabels(10);
        
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setShowAxes(true);
        renderer.setShowGridY(true);
        // This later grid colour replaces the WHITE set above.
        renderer.setGridColor(Color.GRAY);

        int label_text_size = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        renderer.setLabelsTextSize(label_text_size);

        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        int side_width = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_side_margin);
        int corrente_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_height = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_bottom_margin);
        int top_height = context.getResources().getDimensionPixelSize(R.dimen.monthly_sleep_rate_top_margin);

        renderer.setLegendHeight(corrente_width);
        
        // achartengine orders margins as top, left, bottom, right, so side_width pads only the
        // left side, where the right-aligned y labels sit.
        renderer.setMargins(new int[]{top_height,side_width,bottom_height,0});
        
        renderer.setMarginsColor(Color.parseColor("#00234C8F"));
        
        renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));

        renderer.setYLabelsColor(0,context.getResources().getColor(R.color.report_base_text));
        
		return ChartFactory.getLineChartView(context,  buildDataset(titles, x, values), renderer);
	}
}
