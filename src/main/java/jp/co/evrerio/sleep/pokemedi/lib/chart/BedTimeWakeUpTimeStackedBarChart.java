/*
 * Builds a bar chart of 144 ten-minute slots that marks the times of day at which records began
 * (type true, bedtime) or ended (type false, wake-up). Each record is turned into a slot index,
 * and that slot gets a full-height bar of 1. Slots with no mark hold Double.MAX_VALUE, the value
 * achartengine treats as no data, so they draw nothing. The axis window, hour labels and pan
 * limits all use the same units, six slots per hour, and depend on screen orientation.
 */
package jp.co.evrerio.sleep.pokemedi.lib.chart;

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
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BedTimeWakeUpTimeStackedBarChart extends AbstractChart {

	public GraphicalView execute(Context context, List<TrackingData> trackingDateList, boolean type) {
		String[] titles = new String[]{"BedTimeWakeUpTime"};
		
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();		
		
		// one slot per 10 minutes over 24 hours
		double[] x_value = new double[144];
		// In bedtime mode x runs from 72 to 215, so index 0 is noon and the axis covers noon to
		// the next noon; in wake-up mode x runs from 0 to 143, starting at midnight.
		double[] y_value = new double[144];
		
		Arrays.fill(y_value, Double.MAX_VALUE);
		
		for(int i=0;i<x_value.length;i++) {
			x_value[i] = (type?(72):0) + i;
		}
		
		Calendar tracking_cal = Calendar.getInstance();
		for(int i=0;i<trackingDateList.size();i++) {
			TrackingData trackingData = trackingDateList.get(i);
			
			if(type) {
				tracking_cal.setTimeInMillis(trackingData.getStartDate());
			} else {
				tracking_cal.setTimeInMillis(trackingData.getEndDate());
			}
			
			long minute = 0;
			if(type) {
				// Hours before noon are moved into the next day. For example, 01:20 gives
				// (25*60+20)/10 = 152, which is index 80, while 23:35 gives 141, which is index
				// 69.
				minute = (tracking_cal.get(Calendar.HOUR_OF_DAY) < 12?tracking_cal.get(Calendar.HOUR_OF_DAY) + 24 : tracking_cal.get(Calendar.HOUR_OF_DAY)) * 60 + tracking_cal.get(Calendar.MINUTE);
			} else {
				minute = tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + tracking_cal.get(Calendar.MINUTE);
			}
			minute = minute / 10;
			
			// An invalid record clears its slot only if no valid record has already set it to 1,
			// so a bar is kept whatever order the records come in.
			if(trackingData.getId()==-1 || trackingData.getStartDate()==0 || trackingData.isActive()==false) {
				
				if(y_value[(int)(minute - (type?72:0))] != 1) {
					y_value[(int)(minute - (type?72:0))]  = Double.MAX_VALUE;
				}
			} else {
				y_value[(int)(minute - (type?72:0))] = 1;
			}
		}
		
		x.add(x_value);
		values.add(y_value);
		
		int[] colors = new int[]{Color.parseColor(type?"#28B9F2":"#EF3682")};

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		
		Configuration config = context.getResources().getConfiguration();
		
		// Width of the visible window in hours.
		float range = config.orientation==Configuration.ORIENTATION_LANDSCAPE ? 25:13;
		
		if(type) {
			// In portrait this gives 6*(24-6.5) = 105 to 6*30.5 = 183, which is 17:30 to 06:30; in
			// landscape it gives 69 to 219, the same as the pan limits set below.
			setChartSettings(renderer, 6 * (24f - range / 2), 6 * (24f + range / 2), 0, 1, -1, -1);	//就寝時刻
		} else {
			// In portrait the wake-up window is centred two hours earlier, at 21 to 99 slots,
			// which is 03:30 to 16:30; in landscape it is -3 to 147.
			setChartSettings(renderer, 6 * (12f - range / 2 - (config.orientation==Configuration.ORIENTATION_LANDSCAPE ? 0:2)), 6 * (12f + range / 2 - (config.orientation==Configuration.ORIENTATION_LANDSCAPE ? 0:2)), 0, 1, -1, -1);
		}
		
        renderer.setGridColor(Color.WHITE);
        renderer.setShowAxes(false);
        
        renderer.setXLabels(0);
        renderer.setYLabels(0);
        
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        
        if(type) {
        	// Puts a label every six slots, which is hourly; hours past 24 are printed as the next
        	// day's hour.
        	for(int i=12;i<=36;i++) {
        		renderer.addXTextLabel(i * 6, ""+(i >= 24? i-24 : i));
        	}
        } else {
        	for(int i=0;i<25;i++) {
        		renderer.addXTextLabel(i * 6, ""+i);
        	}
        }
        
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        
        if(type) {
        	// The pan limits equal the landscape window bounds for each mode.
        	renderer.setPanLimits(new double[]{69,219,0,1});
        } else {
        	renderer.setPanLimits(new double[]{-3,147,0,1});
        }

        renderer.setBarSpacing(0); 
        renderer.setLegendHeight(1);	//hide legend
        
        renderer.setMargins(new int[]{0,0,context.getResources().getDimensionPixelSize(R.dimen.monthly_bedtime_wakeup_bottom_margin),0});
        
        int label_text_size = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        renderer.setLabelsTextSize(label_text_size);
        
        renderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
        
        renderer.setMarginsColor(Color.parseColor("#00ffffff"));
        
		return ChartFactory.getBarChartView(context,  buildDataset(titles, x, values), renderer, BarChart.Type.STACKED);
	}
}
