/*
 * Shows a month's average sleep time and average deep-sleep percentage, along with a stacked bar
 * chart, using the tracking-data list and current date held by the hosting ReportMonthlyActivity.
 * onCreateView pulls the list from that activity, and setView fills the layout only when the list
 * is non-null. Both averages walk the list and group each valid record with the records directly
 * after it whose end time falls on the same day of month, so a night split into several records
 * counts as one entry. The density read in onCreate scales every text span.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.lib.chart.SleepTimeStackedBarChart;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.achartengine.GraphicalView;

public class ReportMonthlySleepTimeFragment extends Fragment {
	private List<TrackingData> mTrackingDataList;

	private View mView;
	private float density;
	private long dateTimeMill;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is read here because onCreate runs before onCreateView, and onCreateView calls
		// setView, which sizes each span at 20 × density pixels.
		density = getResources().getDisplayMetrics().density;
	}

	@Override
	public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(getActivity());
        // Reports this screen to Google Analytics every time the fragment starts.
        EasyTracker.getTracker().sendView("睡眠時間（月次レポート）");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host must be a ReportMonthlyActivity or this cast throws. With a null list, the
		// inflated layout is returned unfilled.
		mTrackingDataList = ((ReportMonthlyActivity)getActivity()).getTrackingDataList();

		mView = inflater.inflate(R.layout.report_monthly_avg_sleep, container, false);
		if (mTrackingDataList != null) {
			setView();
		}

		 return mView;
	}

	public void setView(){

		Calendar currentDate = ((ReportMonthlyActivity)getActivity()).getCurrentDate();


		ViewGroup graph_layout = (ViewGroup) mView.findViewById(R.id.report_monthly_sleep_graph_layout);
		TextView avg_sleep_text = (TextView) mView.findViewById(R.id.report_monthly_avg_sleep_text);
		TextView deep_sleep_text = (TextView) mView.findViewById(R.id.report_monthly_deep_sleep_text);

		long mAvgSleepTime = getAvgSleepTime();
		// The chart gets the average in hours as a float, so 27,000,000 ms becomes 7.5. With no
		// data, the -1 sentinel is passed as roughly -0.00028.
		GraphicalView graphView = new SleepTimeStackedBarChart().execute(getActivity(), mTrackingDataList, (mAvgSleepTime/3600000f), currentDate);
		if(graphView != null){
			graph_layout.addView(graphView);
		}

		// -1 is the no-data result of getAvgSleepTime.
		if(mAvgSleepTime==-1){
			String no_data = getString(R.string.report_top_no_data_label);
			avg_sleep_text.setText(no_data);
		}else{
			TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(20 * density), new ColorStateList(new int[][]{ { -android.R.attr.state_pressed } }, new int[] { Color.parseColor("#ffffff") }), null);
			TextAppearanceSpan cyanTextAppearanceSpan2 = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(20 * density), new ColorStateList(new int[][]{ { -android.R.attr.state_pressed } }, new int[] { Color.parseColor("#ffffff") }), null);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			// Splits the average into whole hours and leftover minutes, dropping seconds.
			// 27,000,000 ms shows "7h30min", 1,800,000 shows "30min", 3,600,000 shows "1h", and 0
			// shows "0h", so the text is never empty.
			int hour = (int)(mAvgSleepTime / 3600000);
			int minute = (int)(mAvgSleepTime % 3600000 / 60000);
			if (hour != 0 || (hour == 0 && minute == 0)) {
				int start, end;
				start = sb.length();
				sb.append("" + hour);
				// start is taken again after the digits are appended, so the bold white span
				// covers only the "h" unit.
				start = sb.length();
				sb.append("h");
				end = sb.length();
				sb.setSpan(cyanTextAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (minute != 0) {
				int start, end;
				start = sb.length();
				sb.append("" + minute);
				// As with hours, the span covers only "min".
				start = sb.length();
				sb.append("min");
				end = sb.length();
				sb.setSpan(cyanTextAppearanceSpan2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			avg_sleep_text.setText(sb);
		}

		TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(20 * density), new ColorStateList(new int[][]{ { -android.R.attr.state_pressed } }, new int[] { Color.parseColor("#ffffff") }), null);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int start,end;
		// The whole-number percentage, with the span on the "%" sign only. A value of 0 appears
		// both for no data and for no deep sleep.
		sb.append("" + getAvgDeepSleep());
		start = sb.length();
		sb.append("%");
		end = sb.length();
		sb.setSpan(cyanTextAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		deep_sleep_text.setText(sb);
	}

	/**
	 * Returns total deep-sleep time as a truncated percentage of total tracked time. A valid
	 * record with a deep-sleep time other than -1 adds that time, and it adds its tracking span
	 * rounded down to whole 10 seconds, so 27,004,321 ms counts as 27,000,000. Example: 5,400,000
	 * ms of deep sleep over 27,000,000 ms gives 20. It returns 0 when nothing was counted, which
	 * avoids dividing by zero.
	 */
	private int getAvgDeepSleep() {
		long deep_sleep_time_scale = 0;
		long sleep_time_scale = 0;

		for(int i=0 ; i<mTrackingDataList.size() ; i++){
			TrackingData trackingData = mTrackingDataList.get(i);

			Calendar start_tracking_cal = Calendar.getInstance();
			start_tracking_cal.setTimeInMillis(trackingData.getStartDate());

			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(trackingData.getEndDate());

			if (trackingData.getId() == -1 || trackingData.getStartDate() == 0 || !trackingData.isActive()) {
				continue;
			}

			long tmp_deep_sleep_time = trackingData.getDeep_sleep_time();
			if (tmp_deep_sleep_time != -1) {
				deep_sleep_time_scale += tmp_deep_sleep_time;
				long sleep_time = trackingData.getTrackingEndDate() - trackingData.getTrackingStartDate();
				sleep_time_scale += (sleep_time - sleep_time % 10000);
			}
			////////////////////////
			// Check to next data //
			////////////////////////
			for (int j = i + 1; j < mTrackingDataList.size(); j++) {

				TrackingData nextTd = mTrackingDataList.get(j);

				Calendar nextTdEndDate = Calendar.getInstance();
				nextTdEndDate.setTimeInMillis(nextTd.getEndDate());

				// Only the day of month of the end times is compared, so a group holds list
				// neighbours only, and the first record ending on another day ends it.
				if (end_tracking_cal.get(Calendar.DAY_OF_MONTH) != nextTdEndDate.get(Calendar.DAY_OF_MONTH)) {
					break;
				}

				if (!nextTd.isActive()) {
					// Every record reached in this loop, counted or not, advances i so the outer
					// loop does not visit it again.
					i++;
					continue;
				}

				tmp_deep_sleep_time = nextTd.getDeep_sleep_time();
				if (tmp_deep_sleep_time != -1) {
					deep_sleep_time_scale += tmp_deep_sleep_time;
					long sleep_time = nextTd.getTrackingEndDate() - nextTd.getTrackingStartDate();
					sleep_time_scale += (sleep_time - sleep_time % 10000);
				}

				i++;
			}
		}

		if (sleep_time_scale == 0) {
			return (int) 0;
		} else {
			// Multiplying before dividing keeps the long arithmetic from losing the fraction too
			// early. The result still truncates, so 19.9% shows as 19.
			return (int) (100 * deep_sleep_time_scale / sleep_time_scale);
		}
	}

	/**
	 * Returns the average per night in milliseconds, using end date minus start date rather than
	 * the tracking dates used for deep sleep, or -1 when no valid record exists. Each group adds
	 * its records' spans but counts once. Example: 3 h and 4 h ending on one day plus 6 h on
	 * another gives 13 h / 2 = 23,400,000 ms.
	 */
	private long getAvgSleepTime(){
		long avg_sleep_time = 0;
		int active_count = 0;

		for(int i=0 ; i<mTrackingDataList.size() ; i++){
			TrackingData tracking_data = mTrackingDataList.get(i);

			if(tracking_data.getId() == -1 || tracking_data.getStartDate() == 0 || !tracking_data.isActive()){ //データ無しの場合
				continue;
			}

			Calendar start_tracking_cal = Calendar.getInstance();
			start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());

			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());

			avg_sleep_time += (end_tracking_cal.getTimeInMillis()-start_tracking_cal.getTimeInMillis());

			////////////////////////
			// Check to next data //
			////////////////////////

			for(int j=i+1;j<mTrackingDataList.size();j++) {

				TrackingData nextTd = mTrackingDataList.get(j);
				Calendar nextTdStartDate = Calendar.getInstance();
				nextTdStartDate.setTimeInMillis(nextTd.getStartDate());

				Calendar nextTdEndDate = Calendar.getInstance();
				nextTdEndDate.setTimeInMillis(nextTd.getEndDate());

				if (end_tracking_cal.get(Calendar.DAY_OF_MONTH) != nextTdEndDate.get(Calendar.DAY_OF_MONTH)) {
					break;
				}

				// Inactive records and records without a start time are still consumed so they never
				// start a night of their own.
				if (nextTd.getStartDate() == 0 || !nextTd.isActive()) {
					i++;
					continue;
				}
				avg_sleep_time += (nextTdEndDate.getTimeInMillis()-nextTdStartDate.getTimeInMillis());
				i++;
			}

			active_count ++;
		}

		if(active_count == 0){
			avg_sleep_time = -1;
		}else{
			avg_sleep_time = (long) avg_sleep_time / active_count;
		}

		return avg_sleep_time;
	}


}
