/*
 * Builds the report's one-row stacked bar strip, which marks in 10-minute slots the times sleep
 * records began (bed mode) or ended (wake mode). execute turns each record's clock time into a
 * slot index, sets slots of valid records to 1.0 and leaves the rest at Double.MAX_VALUE. It then
 * sizes the visible window by screen orientation and labels each hour. Bed mode shifts the axis to
 * run from noon to the next noon, so late-night bedtimes stay next to each other.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * レポート画面の就寝時刻・起床時刻のグラフを作成する
 *
 */
public class BedTimeWakeUpTimeStackedBarChart extends AbstractChart {
	public GraphicalView execute(Context context , List<TrackingData> tracking_linked_list, boolean is_bed) {
		String[] titles = new String[]{"BedTimeWakeUpTime"};
		List<double[]> x_value = new ArrayList<>();
		List<double[]> y_value = new ArrayList<>();

		// 144 slots = 24 hours × 6 ten-minute slots per hour.
		double[] x_point = new double[24 * 6];
		double[] y_point = new double[24 * 6];

		Arrays.fill(y_point, Double.MAX_VALUE);


		for(int i=0;i<x_point.length;i++) {
			// Bed mode offsets x by 72 (noon), so slot i sits at x = i + 72 and the strip covers
			// 12:00 through 35:50, i.e. 11:50 the next day.
			x_point[i] = i + (is_bed ? 12 * 6 : 0);
		}

		Calendar calendar = Calendar.getInstance();
		for(int i=0;i<tracking_linked_list.size();i++) {
			TrackingData tracking_data = tracking_linked_list.get(i);
			if(is_bed) {
				calendar.setTimeInMillis(tracking_data.getStartDate());
			} else {
				calendar.setTimeInMillis(tracking_data.getEndDate());
			}
			long point = 0;
			if(is_bed) {
				// Bedtimes before noon count as the next day: 01:30 gives (1+24)*60+30 = 1530
				// minutes, /10 = x 153, array index 153-72 = 81. Wake times use the plain clock:
				// 07:15 gives 435/10 = 43.
				if(calendar.get(Calendar.HOUR_OF_DAY) < 12) {
					point = point + (calendar.get(Calendar.HOUR_OF_DAY)+24) * 60;
				} else {
					point = point + calendar.get(Calendar.HOUR_OF_DAY) * 60;
				}
				point = point + calendar.get(Calendar.MINUTE);
			} else {
				point = point + calendar.get(Calendar.HOUR_OF_DAY) * 60;
				point = point + calendar.get(Calendar.MINUTE);
			}
			point = point / 10;

			// A record draws a bar only if its id is not -1, its start is nonzero and it is
			// active. Other records reset their slot to MAX_VALUE unless a valid record already
			// set it to 1.0, so list order cannot erase a valid mark.
			if(tracking_data.getId() != -1 && tracking_data.getStartDate() != 0 && tracking_data.isActive()) {
				y_point[(int) (point - (is_bed ? 12 * 6 : 0))] = 1.0;
			} else {
				if(y_point[(int) (point - (is_bed ? 12 * 6 : 0))] != 1.0) {
					y_point[(int) (point - (is_bed ? 12 * 6 : 0))] = Double.MAX_VALUE;
				}
			}
		}

		x_value.add(x_point);
		y_value.add(y_point);

		int[] colors = new int[] {Color.parseColor(is_bed ? "#28B9F2" : "#EF3682")};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		float length;
		Configuration configuration = context.getResources().getConfiguration();
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			length = 25;
		} else {
			length = 13;
		}

		if(is_bed) {
			// The window is 25 hours wide in landscape and 13 in portrait. Portrait bed mode shows
			// x 105–183 (17:30 to 06:30). Portrait wake mode is shifted 2 hours earlier, x 21–99
			// (03:30 to 16:30).
			setChartSettings(renderer, (24 - length/2) * 6, (24 + length/2) * 6, 0, 1, Color.WHITE, Color.WHITE);
		} else {
			setChartSettings(renderer, (12 - length/2 - ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 2)) * 6, (12 + length/2 - ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 2)) * 6, 0, 1, Color.WHITE, Color.WHITE);
		}
		renderer.setGridColor(Color.WHITE);
		renderer.setShowAxes(false);

		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		if(is_bed) {
			// A label goes every 6 slots, one per hour; bed mode wraps 24–36 back to 0–12.
			for(int i=12;i<=36;i++) {
				renderer.addXTextLabel(i * 6, "" + (i >= 24 ? i-24 : i));
			}
		} else {
			for(int i=0;i<=24;i++) {
				renderer.addXTextLabel(i * 6, "" + i);
			}
		}


		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);

		if(is_bed) {
			// Panning is horizontal only, limited to the 24-hour span plus 3 slots (30 minutes) on
			// each side.
			renderer.setPanLimits(new double[]{12 * 6 - 3, 36 * 6 + 3, 0, 1});
		} else {
			renderer.setPanLimits(new double[]{0 - 3, 24 * 6 + 3, 0, 1});
		}
		renderer.setBarSpacing(0);

		renderer.setLegendHeight(1);
		int[] margins = new int[]{0, 0, context.getResources().getDimensionPixelSize(R.dimen.monthly_bedtime_wakeup_bottom_margin), 0};//項目余白
		renderer.setMargins(margins);
		renderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));
		renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));

		renderer.setMarginsColor(Color.parseColor("#00ffffff"));

		XYMultipleSeriesDataset dataset = buildDataset(titles, x_value, y_value);

		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
	}
}
