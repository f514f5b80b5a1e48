/*
 * Builds the report's monthly sleep-time bar chart, one stacked bar per day of the given
 * calendar's month, showing total sleep and deep sleep in hours. execute walks the records in list
 * order and merges each valid record with the following records that end on the same day of the
 * month. It writes the resulting hours at that day's index; days without any record stay
 * Double.MAX_VALUE. The visible window shows up to eight days and pans across the month.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.math.BigDecimal;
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
 * レポート画面の睡眠時間のグラフを作成する
 *
 */
public class SleepTimeStackedBarChart extends AbstractChart {
	public GraphicalView execute(Context context, List<TrackingData> tracking_linked_list, float average, Calendar calendar) {
		String[] titles = new String[]{"SleepTime", "DeepSleepTime"};
		List<double[]> x_value = new ArrayList<>();
		List<double[]> y_value = new ArrayList<>();

		// The arrays are sized to the number of days in calendar's month (28–31) and indexed by
		// day - 1.
		int following_month_end_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		double[] x_point = new double[following_month_end_day];
		double[] x_text_point = new double[following_month_end_day];
		double[] y_sleeptime_point = new double[following_month_end_day];
		double[] y_deepsleeptime_point = new double[following_month_end_day];

		Arrays.fill(y_sleeptime_point, Double.MAX_VALUE);
		Arrays.fill(y_deepsleeptime_point, Double.MAX_VALUE);

		for(int i=0;i<tracking_linked_list.size();i++) {
			TrackingData base_data = tracking_linked_list.get(i);

			Calendar start_cal = Calendar.getInstance();
			start_cal.setTimeInMillis(base_data.getStartDate());
			Calendar end_cal = Calendar.getInstance();
			end_cal.setTimeInMillis(base_data.getEndDate());

			float hour_start_value = 0;
			float hour_deep_start_value = 0;

			// Valid means the id is not -1, the start is nonzero and the record is active. An
			// invalid record still writes 0 hours for its end day further down.
			if(base_data.getId() != -1 && base_data.getStartDate() != 0 && base_data.isActive()) {

				//同日付のデータを検査する
				long start_im = end_cal.getTimeInMillis() - start_cal.getTimeInMillis();
				long deep_sleep_time_value = 0;

				deep_sleep_time_value = base_data.getDeep_sleep_time();

				if(deep_sleep_time_value == -1) {
					deep_sleep_time_value = 0;
				}

				// Merging depends on records with the same end day being adjacent, and it compares
				// only the day number, not the month. Each absorbed record advances i so the outer
				// loop skips it. Inactive ones add no time, and a deep time of -1 is ignored.
				for(int j=i+1;j<tracking_linked_list.size();j++) {
					TrackingData tmp_base_data = tracking_linked_list.get(j);
					Calendar calendar_end_mid = Calendar.getInstance();
					calendar_end_mid.setTimeInMillis(tmp_base_data.getEndDate());

					if(end_cal.get(Calendar.DAY_OF_MONTH) == calendar_end_mid.get(Calendar.DAY_OF_MONTH)) {
						if(tmp_base_data.isActive()) {
							start_im  += (tmp_base_data.getEndDate() - tmp_base_data.getStartDate());
							long tmp_deep_sleep_time_value = tmp_base_data.getDeep_sleep_time();
							if(tmp_deep_sleep_time_value != -1) {
								deep_sleep_time_value = deep_sleep_time_value + tmp_deep_sleep_time_value;
							}
						}
						i++;
					} else {
						break;
					}
				}

				// Milliseconds become hours: a 6 h record plus a 1.5 h nap ending the same day
				// gives 27,000,000 ms / 3,600,000 = 7.5 h.
				float hour_value = start_im / (float) (1000 * 60 * 60);
				float tmp_deep_start_value = deep_sleep_time_value / (float) (1000 * 60 * 60);

				hour_start_value = hour_value;
				hour_deep_start_value = tmp_deep_start_value;
			}

			int date_day = end_cal.get(Calendar.DAY_OF_MONTH);
			x_point[date_day-1] = date_day;
			x_text_point[date_day-1] = date_day;

			//0以下の値は0にする
			if(hour_start_value <= 0.0) hour_start_value = 0;
			if(hour_deep_start_value <= 0.0) hour_deep_start_value = 0;
			// A later group ending on the same day number, if it is not adjacent, overwrites the
			// earlier value instead of adding to it.
			y_sleeptime_point[date_day-1] = hour_start_value;
			y_deepsleeptime_point[date_day-1] = hour_deep_start_value;
		}

		x_value.add(x_point);
		// Series order is total first and deep sleep second, matching titles and colors.
		y_value.add(y_sleeptime_point);
		x_value.add(x_text_point);
		y_value.add(y_deepsleeptime_point);

		int[] colors = new int[] {Color.parseColor("#8000ff00") ,Color.parseColor("#00ff00")};

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		Calendar cal_test = Calendar.getInstance();
		cal_test.setTimeInMillis(System.currentTimeMillis());

		calendar.get(Calendar.DAY_OF_MONTH);
		double now_day = following_month_end_day;
		//表示範囲は最大8日分
		double right_side = 8;
		if(right_side > now_day) {
			right_side = now_day;
		}

		// Every month has at least 8 days, so right_side is 8 and the window opens at x 0.5 to
		// 8.5, showing days 1–8. The right_side - 7 branch applies only when right_side is below
		// 8. The y range is 0 to 12 hours.
		setChartSettings(renderer, (right_side - 1 < 7 ? right_side - 7 : 1) - 0.5, right_side + 0.5, 0, 12, -1, -1);

		BigDecimal abc = new BigDecimal(average);
		BigDecimal abr = abc.setScale(0, BigDecimal.ROUND_DOWN);
		renderer.setGridColor(Color.parseColor("#19ffffff"));
		renderer.setXLabels(10);
		renderer.setYLabels(12);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setAxesColor(Color.parseColor("#33ffffff"));

		renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
		renderer.setYLabelsColor(0, context.getResources().getColor(R.color.report_base_text));

		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		// Panning is horizontal only and spans the whole month, x 0.5 to days + 0.5.
		renderer.setPanLimits(new double[]{0.5, now_day+0.5, 0, 0 });
		renderer.setBarSpacing(0.8);

		int sides = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_side_margin);//左右マージン
		int legend_height = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);//レジェンドの高さ
		int top = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_top);
		int bottom = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_bottom_margin);//項目余白

		// Margins go top, left, bottom, right, with a 1-pixel left margin.
		int[] margins = new int[]{top, 1, bottom, 0};
		renderer.setLegendHeight(legend_height);	//レジェンドの高さ
		renderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.sleep_time_grahp_label_text));
		renderer.setMargins(margins);

		renderer.setMarginsColor(Color.parseColor("#00ffffff"));

		XYMultipleSeriesDataset dataset = buildDataset(titles, x_value, y_value);

		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
	}
}
