package jp.co.evrerio.sleep.report.statistics;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.DateTimeUtil;

/**
 * Serializable holder of sleep statistics. Scalar fields start at -1, and the getters treat -1 (or
 * any negative value, depending on the getter) as no data.
 */
public class StatisticsData implements Serializable{

	/**
	 * Pinned so instances serialized before field additions still deserialize. Changing it makes
	 * them unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	public boolean isExistSleepData = false, isExistSnoreData = false;
	public long sleepTime =  -1; // 平均睡眠時間、睡眠時間
	public long bedTime = -1; // 平均就床時間、就床時間
	public int sleepEfficiency = -1; // 平均睡眠効率、睡眠効率
	public int startTime = -1; // 平均就床時刻、就床時刻
	public int endTime = -1; // 平均起床時刻、起床時刻
    public long snoreTime = -1; // いびき時間の合計
    public int snoreRate = -1; // いびき割合
    public int fallingASleepTime = -1; 
    public int sleepOnsetLatency = -1; // 入眠時間
    public int arousalTime = -1; // 中途覚醒・覚醒している時間の合計
    /**
     * Float so averaged counts such as 8.5 fit. -1 is stored exactly, so the == -1 checks in the
     * getters work.
     */
    public float arousalCount = -1; // midAwakeCount, 中途覚醒回数の合計
    public long bodyMovement = -1; // 体動の合計
    public int afterAlarmTime = -1; // アラームから起床までの時間
    public int alarmTime = -1;
    public float snoozeCount = -1; // スヌーズ回数

	// SnoreVolume
	public int avgSnoreVol = -1; // いびき音大きさ平均 平均いびき音平均値
	public int maxSnoreVol = -1; // いびき音大きさ平均 平均いびき時のいびき音最大値
	// SelfRating
	public int[] countBySelfRate = new int[6]; // 主観評価別
	public long[] startTimeBySelfRate = new long[]{-1l, -1l, -1l, -1l, -1l, -1l}; // 平均就床時刻
	public long[] endTimeBySelfRate = new long[]{-1l, -1l, -1l, -1l, -1l, -1l}; // 平均起床時刻
	/**
	 * Unlike the start and end arrays, these values are divided by 60000 in
	 * getBedTimeBySelfRateString, so they are treated as milliseconds.
	 */
	public long[] bedTimeBySelfRate = new long[]{-1l, -1l, -1l, -1l, -1l, -1l}; // 平均就床時間

	public ArrayList<Long> bedTimeThisMonthList = new ArrayList<>(); // 今月の就床時間
	public ArrayList<Long> sleepTimeThisMonthList = new ArrayList<>(); // 今月の睡眠時間
	public ArrayList<Float> sleepEfficiencyThisMonthList = new ArrayList<>(); // 睡眠効率
	
	// snoreTime系
	public ArrayList<Long> snoreTimeThisMonthList = new ArrayList<>();
	public ArrayList<Long> smallSnoreTimeThisMonthList = new ArrayList<>();
	public ArrayList<Long> midSnoreTimeThisMonthList = new ArrayList<>();
	public ArrayList<Long> bigSnoreTimeThisMonthList = new ArrayList<>();
	// SnoreVolume 系
	public ArrayList<Integer> avgSnoreVolThisMonthList = new ArrayList<>(); // 平均平均
	public ArrayList<Integer> maxSnoreVolThisMonthList = new ArrayList<>(); // 平均最大
	// SDMean/SD 系
	public ArrayList<Integer> startTimeDifFromAvgList = new ArrayList<>();
	public ArrayList<Integer> endTimeDifFromAvgList = new ArrayList<>();
	public ArrayList<Double> startTimeSDList = new ArrayList<>();
	public ArrayList<Double> endTimeSDList = new ArrayList<>();

	public ArrayList<Integer> arousalTimeList = new ArrayList<>();
	public ArrayList<Integer> arousalCountList = new ArrayList<>();
	public ArrayList<Integer> sleepOnsetLatencyList = new ArrayList<>(); // 入眠時間

	/**
	 * return <b>「00:00:00」</b> or <b>「n時間m分」</b> or <b>「mmm分」</b> as SpannableString.
	 * @param context
	 * @param isLocalize true:n時間, false:h時間
	 * @param isResize set text size.
	 * @param noDataStr set string when there is no sleep data
	 * @return
	 */
	@NonNull
	public SpannableString getBedTimeString(Context context, boolean isLocalize, boolean isResize, String... noDataStr){
		// Passing -1 when no sleep data exists makes bedTime ignored even if it was set.
		if(!isExistSleepData){
			return DateTimeUtil.minToHMinSpannableString(context, -1, isLocalize, isResize, noDataStr);
		}else {
			return DateTimeUtil.minToHMinSpannableString(context, bedTime, isLocalize, isResize, noDataStr);
		}
	}

	/**
	 * return <b>「00:00:00」</b> or <b>「n時間m分」</b> or <b>「mmm分」</b>  as SpannableString.
	 * @param context
	 * @param isLocalize true:n時間, false:h時間
	 * @param isResize set text size.
	 * @param noDataStr set string when there is no sleep data
	 * @return
	 */
	@NonNull
	public SpannableString getSleepTimeString(Context context, boolean isLocalize, boolean isResize, String... noDataStr){
		if(!isExistSleepData){
			return DateTimeUtil.minToHMinSpannableString(context, -1, isLocalize, isResize, noDataStr);
		}else {
			return DateTimeUtil.minToHMinSpannableString(context, sleepTime, isLocalize, isResize, noDataStr);
		}
	}

	/**
	 * return sleepEfficiency as String.
	 * @param noDataStr set string when sleepEfficiency is negative
	 * @return
	 */
	@NonNull
	public String getSleepEfficiencyString(String... noDataStr){
		// This checks the value itself, not isExistSleepData, so any negative efficiency yields
		// the no-data string.
		if(sleepEfficiency < 0){
			if(noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			return sleepEfficiency + "%";
		}
	}

	/**
	 * return <b>「0:00」</b> as String.
	 * @param noDataStr set string when there is no sleep data
	 * @return
	 */
	@NonNull
	public String getStartTimeString(String... noDataStr){
		// Only the flag is checked. If isExistSleepData is true, startTime is formatted even while
		// it is still -1.
		if(!isExistSleepData){
			if(noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			return DateTimeUtil.getTimeStringForMinute(startTime, null);
		}
	}

	/**
	 * return <b>「0:00」</b> as String.
	 * @param noDataStr set string when there is no sleep data
	 * @return
	 */
	@NonNull
	public String getEndTimeString(String... noDataStr){
		if(!isExistSleepData){
			if(noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			return DateTimeUtil.getTimeStringForMinute(endTime, null);
		}
	}

	/**
	 * return <b>「00:00:00」</b> or <b>「n分」</b> as SpannableString.
	 * @param context
	 * @param isLocalize true:n時間, false:h時間
	 * @param isResize set text size.
	 * @param noDataStr set string when there is no snore data
	 * @return
	 */
	@NonNull
	public SpannableString getSnoreTimeString(Context context, boolean isLocalize, boolean isResize, String... noDataStr){
		if(!isExistSnoreData){
			return DateTimeUtil.minToHMinSpannableString(context,-1, isLocalize, isResize, noDataStr);
		}else {
			return DateTimeUtil.minToHMinSpannableString(context, snoreTime, isLocalize, isResize, noDataStr);
		}
	}

	/**
	 * return snoreRate as String.
	 * @param noDataStr set string when there is no snore data or snoreRate is negative
	 * @return
	 */
	@NonNull
	public String getSnoreRateString(String... noDataStr){
		// Requires both the snore flag and a non-negative rate. Either failing gives noDataStr[0],
		// or "-" when none is passed.
		if(!isExistSnoreData || snoreRate < 0){
			if(noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			return snoreRate + "%";
		}
	}

	/**
	 * return fallingASleepTime as String or "-".
	 * @return
	 */
	@NonNull
	public String getFallingASleepTimeString(){
		// Only exactly -1 counts as missing. Other negative values reach the formatter.
		if(fallingASleepTime == -1){
			return "-";
		}else {
			return DateTimeUtil.getTimeStringForMinute(fallingASleepTime, null);
		}
	}

	/**
	 * return <b>「nnn分」</b> as SpannableString.
	 * @param context
	 * @return
	 */
	@NonNull
	public SpannableString getSleepOnsetLatencyString(Context context){
		// There is no isExistSleepData check and no noDataStr. The raw value, including -1, goes
		// to the helper.
		return DateTimeUtil.minToHMinSpannableString(context, sleepOnsetLatency, true, false);
	}

	/**
	 * return <b>「00:00:00」</b> or <b>「n分」</b> as SpannableString.
	 * @param context
	 * @param isResize true:resize textSize
	 * @return
	 */
	@NonNull
	public SpannableString getSleepOnsetLatencyString(Context context, boolean isResize){
		return DateTimeUtil.minToHMinSpannableString(context, sleepOnsetLatency, true, isResize);
	}

	/**
	 * return <b>「00:00:00」</b> or <b>「n分」</b> as SpannableString.
	 * @param context
	 * @return
	 */
	@NonNull
	public SpannableString getArousalTimeString(Context context){
		return DateTimeUtil.minToHMinSpannableString(context, arousalTime, true, false);
	}

	/**
	 * return <b>「00:00:00」</b> or <b>「n分」</b> as SpannableString.
	 * @param context
	 * @param isResize true:resize textSize
	 * @return
	 */
	@NonNull
	public SpannableString getArousalTimeString(Context context, boolean isResize){
		return DateTimeUtil.minToHMinSpannableString(context, arousalTime, true, isResize);
	}

	/**
	 * return <b>「〇〇回」</b> as String.
	 * @param context
	 * @return
	 */
	@NonNull
	public String getArousalCountString(Context context){
		if(arousalCount == -1){
			return "-";
		}else {
			if(arousalCount % 1 == 0){ // 割り切れる=整数の時は、int型にキャストしてから表示する
				// 8.0 などを 8　として表示する
				return (int)arousalCount + context.getString(R.string.label_count);
			}else {
				// 8.5 などはそのまま　8.5 と表示する
				return arousalCount + context.getString(R.string.label_count);
			}
		}
	}

	/**
	 * return bodyMovement as String.<br>
	 * if bodyMovement == -1 : "-"
	 * @return
	 */
	@NonNull
	public String getBodyMovementString(){
		if(bodyMovement == -1){
			return "-";
		}else {
			// Uses the default locale's grouping. For example, 12345 becomes "12,345" in an
			// English locale.
			return NumberFormat.getNumberInstance().format(bodyMovement);
		}
	}

	/**
	 * return <b>「〇〇分」</b> or <b>「n時間m分」</b> as SpannableString.<br>
	 * if afterAlarmTime == 0: SpannableString of <b>「0分」</b>
	 * @param context
	 * @return
	 */
	@NonNull
	public SpannableString getAfterAlarmTimeString(Context context){
		// Zero is built here as "0" plus the minute label. The span covers index 1 only, which
		// shrinks the label's first character to 67% size.
		if(afterAlarmTime == 0){
			SpannableString str = new SpannableString("0" + context.getString(R.string.label_minitue));
			str.setSpan(new RelativeSizeSpan(0.67f), 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			return str;
		}else {
			return DateTimeUtil.minToHMinSpannableString(context, afterAlarmTime, true, true);
		}
	}

	/**
	 * return alarmTime as String or "-".
	 * @return
	 */
	@NonNull
	public String getAlarmTimeString(){
		if(alarmTime == -1){
			return "-";
		}else {
			return DateTimeUtil.getTimeStringForMinute(alarmTime, null);
		}
	}

	/**
	 * return <b>「〇〇回」</b> as String.
	 * @param context
	 * @return
	 */
	@NonNull
	public String getSnoozeCountString(Context context){
		if(snoozeCount == -1){
			return "-";
		}else {
			if(snoozeCount % 1 == 0){ // 割り切れる=整数の時は、int型にキャストしてから表示する
				// 8.0 などを 8　として表示する
				return (int)snoozeCount + context.getString(R.string.label_count);
			}else {
				// 8.5 などはそのまま　8.5 と表示する
				return snoozeCount + context.getString(R.string.label_count);
			}
		}
	}

	/**
	 * return maxSnoreVol as String with "dB" or "-".
	 * @return
	 */
	@NonNull
	public String getMaxSnoreVolumeString(){
		if(maxSnoreVol == -1){
			return "-";
		}else {
			return maxSnoreVol + "dB";
		}
	}

	/**
	 * return avgSnoreVol as String with "dB" or "-".
	 * @return
	 */
	@NonNull
	public String getAvgSnoreVolumeString(){
		if(avgSnoreVol == -1){
			return "-";
		}else {
			return avgSnoreVol + "dB";
		}
	}

	/**
	 * return startTimeBySelfRate as String or "".
	 * @return
	 */
	@NonNull
	public String getStartTimeBySelfRateString(int rateStage, String... noDataStr){
		// An out-of-range stage returns "" rather than the no-data string, which keeps the array
		// index valid.
		if(rateStage < 0 || rateStage > 5){
			return "";
		}
		long time = startTimeBySelfRate[rateStage];

		if(time < 0){
			// A caller may pass an explicit null array, so null is checked before length.
			if(noDataStr != null && noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			// Values are treated as minutes and narrowed to int for the formatter.
			return DateTimeUtil.getTimeStringForMinute((int)time, null);
		}
	}

	/**
	 * return endTimeBySelfRate as String or "".
	 * @return
	 */
	@NonNull
	public String getEndTimeBySelfRateString(int rateStage, String... noDataStr){
		if(rateStage < 0 || rateStage > 5){
			return "";
		}
		long time = endTimeBySelfRate[rateStage];

		if(time < 0){
			if(noDataStr != null && noDataStr.length > 0){
				return noDataStr[0];
			}else {
				return "-";
			}
		}else {
			return DateTimeUtil.getTimeStringForMinute((int)time, null);
		}
	}

	/**
	 * return bedTimeBySelfRate as SpannableString.
	 * @param context
	 * @return
	 */
	@NonNull
	public SpannableString getBedTimeBySelfRateString(Context context, int rateStage, String... noDataStr){
		// The no-data text is "-" unless a first noDataStr is given.
		SpannableString noDataSpannable = new SpannableString("-");
		if(noDataStr != null && noDataStr.length > 0){
			noDataSpannable = new SpannableString(noDataStr[0]);
		}
		// Short-circuit order matters: the range check must come before any array access. Validity
		// is judged from the start and end arrays, not from bedTimeBySelfRate itself.
		if(rateStage < 0 || rateStage > 5 || endTimeBySelfRate[rateStage] < 0 || startTimeBySelfRate[rateStage] < 0){
			return noDataSpannable;
		}

		// Integer division truncates to whole minutes. For example, 27,000,000 / 60000 = 450.
		return DateTimeUtil.minToHMinSpannableString(context, bedTimeBySelfRate[rateStage] / 60000, true, true);

	}

	public void showDataOnLogcat(){
	}

}
