/*
 * Fills the detail-list page from the TrackingData object held in its arguments: durations, bed
 * and wake times, sleep-onset time and latency, efficiency, arousal figures and alarm/snooze data,
 * with "-" wherever a value is absent. setView runs when the view is created and again through
 * reload, which the host activity calls after replacing the arguments with an edited session. The
 * edit button starts ReportLogAddActivity from the host activity with request code 1, so the
 * result arrives in the activity rather than here.
 */
package jp.co.evrerio.sleep.report.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.ReportLogAddActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

public class ReportRecordDetailListFragment extends Fragment {
	/**
	 * Has the same string as the activity's constant. The argument holds the serialized
	 * TrackingData, not an id.
	 */
	public final static String TRACKINGDATA_ID_KEY = "TRACKINGDATA_ID_KEY";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_record_detail_list, container, false);
		setView(v);
		return v;
	}

	private void setView(View v){
		TrackingData trackingData = (TrackingData)getArguments().getSerializable(TRACKINGDATA_ID_KEY);
		// Must run before the arousal fields are read further down in this method.
		CommonUtil.calcArousal(trackingData);	//覚醒時間の計算

		/**
		 * 睡眠時間
		 */
        TextView sleepTime1View = (TextView)v.findViewById(R.id.report_record_detail_sleeptime1);
        sleepTime1View.setText(getSpannableStringTime(trackingData.getEndDate() - trackingData.getStartDate()));
        /**
         * 起床時間
         */
        TextView getUpTimeView = (TextView)v.findViewById(R.id.report_record_detail_getuptime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(trackingData.getEndDate());
        getUpTimeView.setText(DateFormat.format("kk:mm", calendar));
        /**
         * 就床時間
         */
        TextView inBedTimeView = (TextView)v.findViewById(R.id.report_record_detail_inbedtime);
        calendar.setTimeInMillis(trackingData.getStartDate());
        inBedTimeView.setText(DateFormat.format("kk:mm", calendar));
        /**
         * 睡眠時間
    	 * 入眠時間
    	 * 睡眠効率
         */
        TextView sleepTimeView = (TextView)v.findViewById(R.id.report_record_detail_sleeptime2);
        TextView inSleepView = (TextView)v.findViewById(R.id.report_record_detail_insleeptime);
        TextView inSleepLatencyView = (TextView)v.findViewById(R.id.report_record_detail_insleeplatency);
        TextView sleepEfficiencyView = (TextView)v.findViewById(R.id.report_record_detail_sleepefficiency);
        TextView arousalTimeView = (TextView)v.findViewById(R.id.report_record_detail_arousaltime);
        TextView arousalCountView = (TextView)v.findViewById(R.id.report_record_detail_arousalcount);
        TextView bodyMovementView = (TextView)v.findViewById(R.id.report_record_detail_bodymovement);
        /*
         * 時間編集
         */
		ImageButton editButton = (ImageButton)v.findViewById(R.id.timeEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arguments are read at click time, so the id comes from whichever session
				// they hold when the button is pressed.
				TrackingData trackingData = (TrackingData)getArguments().getSerializable(TRACKINGDATA_ID_KEY);
				Intent intent = new Intent(getActivity(), ReportLogAddActivity.class);
				intent.putExtra("tracking_id", trackingData.getId());
				// Started through the activity, so the activity's onActivityResult receives the
				// result and then calls reload here.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		long sleepTime = trackingData.getSleepTime();
		// -1 marks a session with no sleep time, and every sleep metric then shows "-".
		if(sleepTime != -1){	//睡眠あり
	        sleepTimeView.setText(getSpannableStringTime(sleepTime));
	        // The onset time shows only when it is known and the latency is under 3,600,000 ms
	        // (one hour). A latency of an hour or more shows a dedicated message instead of "-".
	        if(trackingData.getFallingAsleep() != -1 && trackingData.fallingAsleepDuration < 1000*3600){	//入眠時間あり and 入眠潜時1時間未満（0時間も可）
	        	calendar.setTimeInMillis(trackingData.getFallingAsleep());
	        	inSleepView.setText(DateFormat.format("kk:mm", calendar));
	        	inSleepLatencyView.setText(getHourMinuteString(trackingData.fallingAsleepDuration));
	        }else{	//入眠時間なし
	        	inSleepView.setText("-");
	        	if(trackingData.fallingAsleepDuration >= 1000*3600){	//入眠時間なし(入眠潜時1時間以上)
		        	inSleepLatencyView.setText(R.string.fallingAsleepOverHour);
	        	}else{
		        	inSleepLatencyView.setText("-");
	        	}
	        }
	        // The int cast truncates, so an efficiency of 87.9 shows as "87%".
	        sleepEfficiencyView.setText((int)trackingData.getSleepEfficiency() + "%");	// 睡眠効率
	        if(trackingData.realArousalCount != -1){	//覚醒時間、覚醒回数
	        	// realArousalCount is treated as minutes. For example, 45 becomes 2,700,000 ms,
	        	// which shows as "45min".
	        	arousalTimeView.setText(getHourMinuteString(trackingData.realArousalCount*60*1000));
	        	arousalCountView.setText(String.valueOf(trackingData.arousalCount) + getString(R.string.label_count));
	        	// Uses the default locale's digit grouping, for example 12345 as "12,345" in an
	        	// English locale.
	        	bodyMovementView.setText(NumberFormat.getNumberInstance().format(trackingData.bodyMovement));
	        }else{	//覚醒時間、覚醒回数なし
	        	arousalTimeView.setText("-");
	        	arousalCountView.setText("-");
	        	bodyMovementView.setText("-");
	        }
		}else{	//睡眠なし
			sleepTimeView.setText("-");
			inSleepView.setText("-");
			inSleepLatencyView.setText("-");
			sleepEfficiencyView.setText("-");
			arousalTimeView.setText("-");
			arousalCountView.setText("-");
			bodyMovementView.setText("-");
		}
		/*
		 * 起床と目覚まし
		 */
        TextView wakeUpView = (TextView)v.findViewById(R.id.report_record_detail_wakeup);
        TextView alarmView = (TextView)v.findViewById(R.id.report_record_detail_alarm);
        TextView snoozeView = (TextView)v.findViewById(R.id.report_record_detail_snooze);
                
		// A null or 0 alarm_time means no alarm was set, so the wake, alarm and snooze fields all
		// show "-".
		if(trackingData.alarm_time == null || trackingData.alarm_time == 0){
			wakeUpView.setText("-");
			alarmView.setText("-");
			snoozeView.setText("-");
		}else{
			if(trackingData.isEdited()){
				wakeUpView.setText("-");
			}else{
				// Shows end minus alarm time. For example, waking at 06:10 with a 06:00 alarm
				// gives 600,000 ms, shown as 10 minutes. Edited records show "-" instead.
				wakeUpView.setText(getSpannableStringTime(trackingData.getEndDate() - trackingData.alarm_time));
			}
			calendar.setTimeInMillis(trackingData.alarm_time);
	        alarmView.setText(DateFormat.format("kk:mm", calendar));
	        snoozeView.setText(String.valueOf(trackingData.getSnooze_cnt() + getString(R.string.label_count)));
		}
	}
	
	/*
	 * グラフの時刻編集後にリロードする
	 */
	public void reload(){
		// Rebuilds every field from the current arguments, so the caller must set the new
		// arguments first, as the activity does.
		View v = getView();
		setView(v);
	}

	private SpannableStringBuilder getSpannableStringTime(long time) {
		// Only hour and minute digits are enlarged 1.5×, and the unit labels stay normal size. The
		// minute part is left out only for an exact non-zero hour: 7,200,000 ms gives "2" plus the
		// hour label, and 0 gives "0" plus the minute label.
		int totalSeconds = (int) (time / 1000);
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds % 3600) / 60;
		int index = 0;


		SpannableStringBuilder ret = new SpannableStringBuilder();
		if (hour != 0) {
			ret.append(String.valueOf(hour));
			// The span starts at 0 and ends before the hour label is appended, so it covers only
			// the hour digits.
			ret.setSpan(new RelativeSizeSpan(1.5f), index, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ret.append(this.getString(R.string.label_hour_time));
		}

		if ((minute != 0) || (hour == 0)) {
			index = ret.length();
			ret.append(String.valueOf(minute));
			ret.setSpan(new RelativeSizeSpan(1.5f), index, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ret.append(this.getString(R.string.label_minitue));
		}
		return ret;
	}

	/**
	 * Same rounding as the activity's version but with a "min" suffix. For example, 5,400,000 ms
	 * gives "1h30min" and 0 gives "0h".
	 */
	private String getHourMinuteString(long diff){
		String timeString = "";
		int diffSecond = (int)(diff / 1000);
		int hour = diffSecond / 3600;
		int minute = (diffSecond % 3600) / 60;
		if(hour > 0 || (hour == 0 && minute == 0)){
			timeString += hour + "h";
		}
		if(minute != 0){
			timeString += minute + "min";
		}
		return timeString;
	}
}
