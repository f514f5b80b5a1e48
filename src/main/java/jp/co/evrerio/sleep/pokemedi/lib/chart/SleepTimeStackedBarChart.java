/*
 * Builds a bar chart for one month with two stacked series, total sleep hours and deep-sleep
 * hours. Each bar is placed at the day of the month on which its record ends. Records that follow
 * one another and end on the same day are summed into one pair of bars, and inactive records add
 * nothing. Days with no record keep Double.MAX_VALUE and draw nothing, but a record that fails the
 * validity check still writes 0 for its day. The view opens on days 1 to 8 with hours 0 to 12 and
 * can pan across the whole month.
 */
package jp.co.evrerio.sleep.pokemedi.lib.chart;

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
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SleepTimeStackedBarChart extends AbstractChart {

	public GraphicalView execute(Context context, List<TrackingData> trackingDateList, float avg, Calendar cur_cal) {
		String[] titles = new String[]{"SleepTime","DeepSleepTime"};
		
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();		
		
		// The array size comes from the length of cur_cal's month. Each record's end day minus one
		// is its index; for example, a record ending on the 15th fills index 14.
		int maxDate = cur_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		double[] x_value1 = new double[maxDate];
		double[] x_value2 = new double[maxDate];
		double[] y_value1 = new double[maxDate];
		double[] y_value2 = new double[maxDate];

		Arrays.fill(y_value1, Double.MAX_VALUE);
		Arrays.fill(y_value2, Double.MAX_VALUE);

		for(int i=0;i<trackingDateList.size();i++) {
			TrackingData trackingData = trackingDateList.get(i);
			
			float sleep_time_scale = 0;
			float deep_sleep_time_scale = 0;

			Calendar start_tracking_cal = Calendar.getInstance();
			start_tracking_cal.setTimeInMillis(trackingData.getStartDate());

			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(trackingData.getEndDate());

			// An invalid record leaves both scales at 0, and the writes below store 0 for its day
			// rather than leaving the slot empty.
			if(trackingData.getId() == -1 || trackingData.getStartDate() == 0 || trackingData.isActive() == false) {

			} else {
				long sleep_time = (end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis());
				
				long tmp_deep_sleep_time = trackingData.getDeep_sleep_time();
				// A value of -1 means there is no deep-sleep figure, so it counts as 0.
				long deep_sleep_time = (tmp_deep_sleep_time==-1?0:tmp_deep_sleep_time);
				
				// merge the following records that end on the same day
				for(int j=i+1;j<trackingDateList.size();j++) {
					TrackingData nextTd = trackingDateList.get(j);
					final Calendar nextTdEndDate = Calendar.getInstance();
					nextTdEndDate.setTimeInMillis(nextTd.getEndDate());

					// Only the records directly after the current one are checked, and the first
					// one with a different end day stops the merge. Records from the same day must
					// therefore sit next to each other in the list.
					if(end_tracking_cal.get(Calendar.DATE) != nextTdEndDate.get(Calendar.DATE)) {
						break;
					} else {
						if(nextTd.isActive()==false) {
							// i moves past every record consumed here, inactive or not, so the
							// outer loop does not visit it again.
							i++;
							continue;
						} else {
							// For example, sessions of 5h and 2h that end on the same morning add
							// up to 7h, which is 25,200,000 ms.
							sleep_time += (nextTd.getEndDate() - nextTd.getStartDate());
							tmp_deep_sleep_time = nextTd.getDeep_sleep_time();
							if(tmp_deep_sleep_time != -1) {
								deep_sleep_time += tmp_deep_sleep_time;
							}
							i++;
							continue;
						}
					}
				}
				
				// milliseconds to hours
				sleep_time_scale = (float)sleep_time / 3.6E6F;
				// Dividing by 3.6E6 turns milliseconds into hours: 27,000,000 ms gives 7.5, and a
				// deep-sleep total of 5,400,000 ms gives 1.5.
				deep_sleep_time_scale = (float)deep_sleep_time / 3.6E6F;
			}
			
			x_value1[end_tracking_cal.get(Calendar.DATE)-1] = end_tracking_cal.get(Calendar.DATE);
			x_value2[end_tracking_cal.get(Calendar.DATE)-1] = end_tracking_cal.get(Calendar.DATE);
			
			// A zero or negative duration is stored as 0.
			y_value1[end_tracking_cal.get(Calendar.DATE)-1] = sleep_time_scale<=0?0:sleep_time_scale;	//睡眠時間
			y_value2[end_tracking_cal.get(Calendar.DATE)-1] = deep_sleep_time_scale<=0?0:deep_sleep_time_scale;	//深い睡眠時間
		}

		x.add(x_value1); x.add(x_value2);
		values.add(y_value1);values.add(y_value2);
		
		int[] colors = new int[]{	Color.parseColor("#8000ff00"),
									Color.parseColor("#00ff00"),
		};

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		
		double week_start = cur_cal.get(Calendar.DATE) - 7;
		// Every month has at least 28 days, so maxx stays at 8 and minx stays at 1. The first view
		// therefore shows days 1 to 8 with half a day of border on each side.
		double minx = 1;
		double maxx = minx + 7;
		
		if(maxx > maxDate)	maxx = maxDate;
		if((maxx-minx)<7)	minx = maxx - 7;
		
		setChartSettings(renderer, minx - 0.5, maxx + 0.5, 0, 12, -1, -1);	//睡眠時間
		
		BigDecimal bd = new BigDecimal(avg);
		bd.setScale(0, BigDecimal.ROUND_DOWN);
		
        renderer.setGridColor(Color.parseColor("#19ffffff"));
        renderer.setXLabels(10);
        renderer.setYLabels(12);
        renderer.setXLabelsAlign(Paint.Align.CENTER);

        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setAxesColor(Color.parseColor("#33ffffff"));
        
        renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
        
        renderer.setYLabelsColor(0,context.getResources().getColor(R.color.report_base_text));

        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        
        // Panning in x can cover the whole month, from 0.5 to maxDate+0.5.
        renderer.setPanLimits(new double[] {0.5, maxDate + 0.5, 0, 0});

        renderer.setBarSpacing(0.8); 
        
        int side_width = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_side_margin);
        int corrente_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_height = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_bottom_margin);
        int top_height = context.getResources().getDimensionPixelSize(R.dimen.monthly_graph_top);
        
        renderer.setLegendHeight(corrente_width);

        int label_text_size = context.getResources().getDimensionPixelSize(R.dimen.sleep_time_grahp_label_text);
        renderer.setLabelsTextSize(label_text_size);

        // Margins are ordered top, left, bottom, right; the left margin is fixed at one pixel.
        renderer.setMargins(new int[]{top_height,1,bottom_height,0});
        
        renderer.setMarginsColor(Color.parseColor("#00ffffff"));
		return ChartFactory.getBarChartView(context,  buildDataset(titles, x, values), renderer, BarChart.Type.STACKED);
	}
}
