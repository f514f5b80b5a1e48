/*
 * Shows the month's average bed time and wake time, plus a distribution chart, from the list the
 * hosting ReportMonthlyActivity already holds. onCreateView fetches that list and, if it is
 * present, setView averages the clock times of the valid, active entries. It then passes the list
 * and both averages to the chart view. onStart reports the screen to analytics.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.DateTimeUtil;

public class ReportMonthlyBedTimeWakeUpTimeFragment extends Fragment {

	private List<TrackingData> mTrackingDataList;
	private View mView;

	/**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (非 Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
    	super.onStart();
    	// Analytics連携時に利用、アプリのContextを通知
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("\u5c31\u5bdd/\u8d77\u5e8a\u6642\u523b\u5206\u5e03\uff08\u6708\u6b21\u30ec\u30dd\u30fc\u30c8\uff09");
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the host to be a ReportMonthlyActivity. Any other host throws a
		// ClassCastException here.
		mTrackingDataList = ((ReportMonthlyActivity)getActivity()).getTrackingDataList();

		View view = inflater.inflate(R.layout.report_monthly_bedtime_wakeup_time, container, false);
		mView = view;

		// When the list is null, the inflated layout is returned unfilled, with no averages and no
		// chart.
		if( mTrackingDataList != null ) {
			setView();
		}

        return view;
    }

	private void setView() {
		View		view = mView;
		TextView   avg_bedTime_text = (TextView)view.findViewById(R.id.report_monthly_avg_bedtime_text);
		TextView   avg_wakeUpTime_text = (TextView)view.findViewById(R.id.report_monthly_avg_waketime_text);

		long avg_start_sleep_time = 0;	//就寝時刻の平均
		long avg_wake_up_time = 0;		//起床時刻の平均
		int active_count = 0;
		for( int i = 0; i < mTrackingDataList.size(); i++) {
			TrackingData tracking_data = mTrackingDataList.get(i);

			//idが-1のものは何のデータもないので飛ばし
			if( tracking_data.getId() == -1 ) {
				continue;
			} else if(tracking_data.getStartDate() == 0 ) {
				//就寝時刻なしは飛ばす
				continue;
			} else if( !tracking_data.isActive() ) {
				//無効化データは集計から外す
				continue;
			}

			Calendar start_tracking_cal = Calendar.getInstance();
			start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());

	        int startHour = start_tracking_cal.get(Calendar.HOUR_OF_DAY);
	        // Hours before noon are moved to the next day so that times either side of midnight
	        // average correctly. For example, 23:00 (1380) and 01:00 (1500) average to 1440, which
	        // the code reduces to 00:00 instead of 12:00.
	        if(startHour < 12)
	        	startHour += 24;
	        avg_start_sleep_time += (startHour * 60 + start_tracking_cal.get(Calendar.MINUTE));

	        // Wake times are added without a shift, so they average as plain minutes past
	        // midnight.
	        avg_wake_up_time += (end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + end_tracking_cal.get(Calendar.MINUTE));

	        active_count++;
		}

        // With no counted entries, both labels show the no-data text and both averages stay 0 when
        // passed to the chart.
        if(active_count == 0) {
        	String no_data = getString(R.string.report_top_no_data_label);
        	avg_bedTime_text.setText(no_data);
        	avg_wakeUpTime_text.setText(no_data);
        } else {
        	// Integer division drops any fraction of a minute.
        	avg_start_sleep_time = avg_start_sleep_time /  active_count;
        	// An average of 24 hours or more lies past midnight and is brought back into the 0 to
        	// 1439 minute range.
        	if((avg_start_sleep_time / 60L) >= 24L)
        		avg_start_sleep_time -= 24*60;

        	avg_wake_up_time = avg_wake_up_time /  active_count;

        	avg_bedTime_text.setText(DateTimeUtil.getTimeStringForMinute((int)avg_start_sleep_time, getActivity()));
        	avg_wakeUpTime_text.setText(DateTimeUtil.getTimeStringForMinute((int)avg_wake_up_time, getActivity()));
        }

        ViewGroup chartLayout = (ViewGroup)view.findViewById(R.id.chartLayout);
        BedTimeWakeupTimeChartViwe chart = new BedTimeWakeupTimeChartViwe( getActivity() );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        chart.setLayoutParams( layoutParams );
        // The chart receives the whole list, not only the entries counted in the averages above.
        chart.setChartBitmap(mTrackingDataList, (int)avg_start_sleep_time, (int)avg_wake_up_time );
        // Index 0 adds the chart as the first child of chartLayout, before the views already in
        // it.
        chartLayout.addView(chart, 0);
	}
}
