/*
 * Builds the monthly self-rating report screen. onCreateView takes the month's tracking records
 * from the hosting ReportMonthlyActivity and, when the list is not null, setView fills a
 * month-wide summary plus one row per self-rating level. getReportData does the arithmetic for
 * both, writing the record count, average sleep length, bedtime and wake-up time into the four
 * TextViews it is given. A record counts only when its id is not -1, its start date is nonzero and
 * it is active; grouping and averaging apply the same test. onCreate must run first, because it
 * caches the density used to size the unit suffixes.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.DateTimeUtil;

public class ReportMonthlySelfRateFragment extends Fragment {

	/**
	 * Icon for each self-rating index. setView reads this array and RATE_LABELID_ARRAY with the
	 * same index, so both must keep the same length and order, and this length sets the number of
	 * buckets.
	 */
	private static final int[] RATE_ICON_ID_ARRAY = {
		R.drawable.meza_kibun06_offb,
		R.drawable.meza_kibun01_offb,
		R.drawable.meza_kibun02_offb,
		R.drawable.meza_kibun03_offb,
		R.drawable.meza_kibun04_offb,
		R.drawable.meza_kibun05_offb
	};
	
	private static final int[] RATE_LABELID_ARRAY = {
		R.string.report_monthly_self_rate0_label,
		R.string.report_monthly_self_rate1_label,
		R.string.report_monthly_self_rate2_label,
		R.string.report_monthly_self_rate3_label,
		R.string.report_monthly_self_rate4_label,
		R.string.report_monthly_self_rate5_label
	};
	
	private List<TrackingData> mTrackingDataList;
	private View mView;
	/**
	 * Cached in onCreate; 12 * density gives the pixel text size of the "h" and "min" spans.
	 */
	private float density;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		density = getResources().getDisplayMetrics().density;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().setContext(getActivity());
		
		// Google Analytics画面遷移イベントを送信
		Tracker tracker = EasyTracker.getTracker();
		tracker.sendView("目覚めの気分（月次レポート）");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host activity to be ReportMonthlyActivity; a null list leaves the
		// inflated layout without data.
		mTrackingDataList = ((ReportMonthlyActivity)getActivity()).getTrackingDataList();
		
		mView = inflater.inflate(R.layout.report_monthly_self_rating, container, false);
		if(mTrackingDataList != null){
			setView();
		}
		
		return mView;
	}
	
	void setView(){
		// One empty bucket per rating level, indexed directly by a record's self-rate value.
		ArrayList<List<TrackingData>> mTrackingDataListByRate = new ArrayList<List<TrackingData>>();
		for (int i=0; i<RATE_ICON_ID_ARRAY.length; i++) {
			mTrackingDataListByRate.add(new ArrayList<TrackingData>());
		}

		TextView mTotalDayCountTextView;
		TextView mAvgBedTimeTextView;
		TextView mAvgWakeUpTimeTextView;
		TextView mSleepTimeTextView;

		mTotalDayCountTextView = (TextView)mView.findViewById(R.id.reportMonthlySelfRateTotalDayCount);
		mAvgBedTimeTextView    = (TextView)mView.findViewById(R.id.reportMonthlySelfRateAvgBedTime);
		mAvgWakeUpTimeTextView = (TextView)mView.findViewById(R.id.reportMonthlySelfRateWakeUpTime);
		mSleepTimeTextView = (TextView)mView.findViewById(R.id.reportMonthlySelfRateTotalSleepTime);
		
		// The summary block is computed over the whole month before any grouping.
		getReportData(mTrackingDataList, mTotalDayCountTextView, mAvgBedTimeTextView, mAvgWakeUpTimeTextView,
				mSleepTimeTextView);
		
		// リストに収まるようにグルーピングする
		for (TrackingData tracking_data : mTrackingDataList) {
			if(tracking_data.getId()!=-1 && tracking_data.getStartDate()!=0 &&tracking_data.isActive()){
				// getSelf_rate() is used as a bucket index, so it must lie between 0 and 5 or get
				// throws IndexOutOfBoundsException.
				mTrackingDataListByRate.get(tracking_data.getSelf_rate()).add(tracking_data);
			}
		}
		
		LinearLayout rate_list_layout = (LinearLayout)mView.findViewById(R.id.reportMonthlySelfRateListLayout);
		//レイアウトに追加するView用のLayoutParamsを作成する
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
        		LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 on every row makes the rows share the list layout's space equally.
        lp.weight = 1;
        
		// Walks the buckets from the highest index down, so rows appear in descending rating
		// order; an empty bucket still gets a row, which getReportData shows faded.
		for (int i=mTrackingDataListByRate.size()-1; i>=0; i--) {
			List<TrackingData> trackingDataList = mTrackingDataListByRate.get(i);
			View itemView = (View) LayoutInflater.from(getActivity()).inflate(R.layout.report_monthly_self_rate_item, null);
			
			ImageView itemRateIcon = (ImageView) itemView.findViewById(R.id.reportMonthlySelfRateItemIcon);
			TextView itemRateLabelTextView = (TextView) itemView.findViewById(R.id.reportMonthlySelfRateItemLabel);
			itemRateIcon.setImageResource(RATE_ICON_ID_ARRAY[i]); 
			itemRateLabelTextView.setText(RATE_LABELID_ARRAY[i]);
			
			TextView itemTotalDayCountTextView = (TextView)itemView.findViewById(R.id.reportMonthlySelfRateItemCount);
			TextView itemAvgBedTimeTextView    = (TextView)itemView.findViewById(R.id.reportMonthlySelfRateItemAvgBedTime);
			TextView itemAvgWakeUpTimeTextView = (TextView)itemView.findViewById(R.id.reportMonthlySelfRateItemAvgWakeUpTime);
			TextView itemSleepTimeTextView     = (TextView)itemView.findViewById(R.id.reportMonthlySelfRateItemSleepTime);
			getReportData(trackingDataList, itemTotalDayCountTextView, itemAvgBedTimeTextView, itemAvgWakeUpTimeTextView,
					itemSleepTimeTextView);
			
			rate_list_layout.addView(itemView, lp);
		}
	}
	
	/**
	 * Averages usable records in tracking_data_list and writes the results into the four views.
	 * Bedtime is averaged in minutes on a noon-to-noon scale, and wake-up time in plain minutes
	 * since midnight.
	 */
	private void getReportData(List<TrackingData> tracking_data_list, TextView total_day_count_textview,TextView avg_bed_time_textview,
			TextView avg_wake_up_time_textview, TextView sleep_time_textview){
		long avg_start_sleep_time = 0;
		long avg_wake_up_time = 0;
		long avg_sleep_time = 0;
		long sleep_time;
		int size = tracking_data_list.size();
		int sleep_active_count = 0;
    	int bed_wake_active_count = 0;
		for (int i=0;i<size;i++) {
			TrackingData tracking_data = tracking_data_list.get(i);
			if(tracking_data.getId()!=-1 && tracking_data.getStartDate()!=0 &&tracking_data.isActive()){
	    		Calendar start_tracking_cal = Calendar.getInstance();
	    		start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
	    		Calendar end_tracking_cal = Calendar.getInstance();
	    		end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());
	
	    		sleep_time = end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis();
	    		avg_sleep_time += sleep_time;
	    		// Hours before noon are pushed past 24 so bedtimes on either side of midnight
	    		// average correctly: 23:30 gives 1410 and 01:00 gives 1500, averaging 1455.
	    		int hour = start_tracking_cal.get(Calendar.HOUR_OF_DAY);
	    		if(hour < 12){
	    			hour += 24;
	    		}
	            avg_start_sleep_time += hour * 60 + start_tracking_cal.get(Calendar.MINUTE);
	            avg_wake_up_time += end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + end_tracking_cal.get(Calendar.MINUTE);
	            bed_wake_active_count++;
	            sleep_active_count++;
	    	}

		}
    	if(sleep_active_count == 0){
    		String no_data = getString(R.string.report_top_no_data_label);
    		sleep_time_textview.setText(no_data);
    	}else{
	    	// Integer division drops leftover milliseconds from the average.
	    	avg_sleep_time = avg_sleep_time/sleep_active_count;
	        TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif",Typeface.BOLD, (int) (12 * density), 
	        		new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}}, 
	         	 			   	    new int[]{Color.parseColor("#ffffff")}),null);	
	        // A separate span instance is needed because setting the same span object again moves
	        // it, which would leave "h" unstyled.
	        TextAppearanceSpan cyanTextAppearanceSpan2 = new TextAppearanceSpan("sans-serif",Typeface.BOLD, (int) (12 * density), 
	        		new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}}, 
	         	 			   	    new int[]{Color.parseColor("#ffffff")}),null);	
	        
			SpannableStringBuilder sb = new SpannableStringBuilder();
		    // Example: an average of 7,500,000 ms gives 2 hours with 300,000 ms left over, which
		    // is 5 minutes, so the text reads "2h5min".
		    int total_hour = (int)(avg_sleep_time/(1000*60*60)); 
		    int total_minute = (int)(avg_sleep_time%(1000*60*60)/(1000*60)); 

			int start ;

			// 時間設定
			if(total_hour != 0 || (total_hour == 0 && total_minute == 0) ){
				sb.length();
	 			sb.append(""+total_hour);
	 			start = sb.length();
	 			sb.append("h");						
	 			sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if(total_minute != 0){
				sb.length();
				sb.append(""+total_minute);
				start= sb.length();
				sb.append("min");						
				sb.setSpan(cyanTextAppearanceSpan2, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sleep_time_textview.setText(sb);
    	}
    	
    	// With no usable records, the placeholders are shown and all four views are faded with a
    	// translucent white.
    	if(bed_wake_active_count==0){
    		avg_bed_time_textview.setText("-- : --");
    		avg_wake_up_time_textview.setText("-- : --");
    		total_day_count_textview.setTextColor(Color.parseColor("#33ffffff"));
    		avg_bed_time_textview.setTextColor(Color.parseColor("#33ffffff"));
    		avg_wake_up_time_textview.setTextColor(Color.parseColor("#33ffffff"));
    		sleep_time_textview.setTextColor(Color.parseColor("#33ffffff"));
    	}else{
	        avg_start_sleep_time = avg_start_sleep_time/bed_wake_active_count;
	        // Undoes the noon shift. In the earlier example, 1455 becomes 15, which is 00:15.
	        if(avg_start_sleep_time/60 >= 24){
	        	avg_start_sleep_time -= 24*60;
	        }
	        avg_wake_up_time = avg_wake_up_time/bed_wake_active_count;
	        avg_bed_time_textview.setText(DateTimeUtil.getTimeStringForMinute(((int)avg_start_sleep_time),getActivity()));
	        avg_wake_up_time_textview.setText(DateTimeUtil.getTimeStringForMinute(((int)avg_wake_up_time),getActivity()));
    	}
    	// The count is always written, even when it is zero.
    	total_day_count_textview.setText(""+bed_wake_active_count);
	}
}
