/*
 * Formats durations given in minutes or milliseconds as short text. The output is either a
 * zero-padded clock string or hour and minute text, using localized label resources or fixed h and
 * min suffixes. minToHMinSpannableString chooses between the localized and fixed minute formatters
 * and can shrink the unit suffixes to 67% size. The minute formatters treat a negative value as
 * missing and return a caller-given placeholder or a dash.
 */
package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class DateTimeUtil {

	/**
	 * 分を時間と分に分割して文字列で返す
	 */
	public static String getTimeStringForMinute(int time, Context context)
	{
		// Hours are not wrapped at 24. Example: 65 gives 01:05, and 1505 gives 25:05.
		int hour = time / 60;
		int minutes = time % 60;
		StringBuilder builder = new StringBuilder();
		builder.append(hour < 10 ? "0" : "").append(hour).append(":").append(minutes < 10 ? "0" : "").append(minutes);
		return builder.toString();
	}

	/**
	 * 分を時間と分に分割して文字列で返す
	 */
	public static String getHourMinuteStringForMinute(int time, Context context)
	{
		// Same split with localized labels. Example: 65 gives 01, the hour label, 05, the minute
		// label.
		int hour = time / 60;
		int minutes = time % 60;
		StringBuilder builder = new StringBuilder();
		builder.append(hour < 10 ? "0" : "");
		builder.append(hour).append(context.getString(R.string.label_hour));
		builder.append(minutes < 10 ? "0" : "");
		builder.append(minutes).append(context.getString(R.string.label_minitue));
		return builder.toString();
	}

	/**
	 * ミリ秒を時間と分に分割して文字列で返す
	 */
	public static String getHourStringForMillSecond(long time, Context context)
	{
		// Seconds are truncated. Example: 5,430,000 ms gives hour 1 and minutes 30. The divisor
		// 3,600,000 is an int, but time is long, so the division is done in long.
		int hour = (int) (time / (1000 * 60 * 60));
		int minutes = (int) (time % (1000 * 60 * 60) / (1000 * 60));
		StringBuilder builder = new StringBuilder();
		// The hour part is written when it is nonzero or when both parts are zero. So 0 ms gives 0
		// plus the hour label instead of an empty string, and 30 minutes gives only the minute
		// part.
		if(hour != 0 || (hour == 0 && minutes == 0))
		{
			builder.append(hour).append(context.getString(R.string.label_hour_time));
		}
		if(minutes != 0)
		{
			builder.append(minutes).append(context.getString(R.string.label_minitue));
		}
		return builder.toString();
	}

	/**
	 * ミリ秒を時間と分に分割して文字列で返す
	 */
	public static String getHourMinuteStringForMillSecond(long time, Context context)
	{
		int hour = (int) (time / (1000 * 60 * 60));
		int minutes = (int) (time % (1000 * 60 * 60) / (1000 * 60));
		StringBuilder builder = new StringBuilder();
		if(hour != 0)
		{
			builder.append(hour).append(context.getString(R.string.label_hour_time));
		}
		// Mirror of getHourStringForMillSecond for the zero case. 0 ms gives 0 plus the minute
		// label, and an exact 3,600,000 ms gives only the hour part.
		if(minutes != 0 || (hour == 0 && minutes == 0))
		{
			builder.append(minutes).append(context.getString(R.string.label_minitue));
		}
		return builder.toString();
	}

	/**
	 * Examples: 90 gives 1h30min, 60 gives 1h, 45 gives 45min and 0 gives 0h. -1 gives the first
	 * empStr element, or a dash when none is passed.
	 */
	public static String minToHMinString(long min, String... empStr){
		if(min < 0){
			if(empStr != null && empStr.length > 0){
				return empStr[0];
			}else {
				return "-";
			}
		}
		if(min == 0) return "0h";

		StringBuilder ret = new StringBuilder();
		long hourLong = min / 60;
		long minLong = min % 60;
		if(hourLong > 0){
			ret.append(String.valueOf(hourLong)).append("h");
		}
		if(minLong > 0){
			ret.append(String.valueOf(minLong)).append("min");
		}
		return ret.toString();
	}

	/**
	 * Localized twin of the public overload, called only by minToHMinSpannableString. Its branches
	 * are the same, with label resources in place of h and min.
	 */
	private static String minToHMinString(Context context, long min, String... empStr){
		if(min < 0){
			if(empStr != null && empStr.length > 0){
				return empStr[0];
			}else {
				return "-";
			}
		}
		if(min == 0) return "0" + context.getString(R.string.label_hour_time);

		StringBuilder ret = new StringBuilder();
		long hourLong = min / 60;
		long minLong = min % 60;
		if(hourLong > 0){
			ret.append(String.valueOf(hourLong)).append(context.getString(R.string.label_hour_time));
		}
		if(minLong > 0){
			ret.append(String.valueOf(minLong)).append(context.getString(R.string.label_minitue));
		}
		return ret.toString();
	}

	public static SpannableString minToHMinSpannableString(Context context, long min , boolean isLocalize, boolean isResize, String... empStr ){
		String ret;
		// The placeholder is forwarded only when it has a non-null first element. A null first
		// element falls back to the dash.
		if(empStr != null && empStr.length > 0 && empStr[0] != null){
			if(isLocalize){
				ret = minToHMinString(context, min, empStr);
			}else{
				ret = minToHMinString(min, empStr);
			}
		}else{
			if(isLocalize){
				ret = minToHMinString(context, min);
			}else {
				ret = minToHMinString(min);
			}
		}
		SpannableString ss =
				new SpannableString(ret);
		if(isResize) {
			String hourStr;
			String minStr;
			if (isLocalize) {
				hourStr = context.getString(R.string.label_hour_time);
				minStr = context.getString(R.string.label_minitue);
			} else {
				hourStr = "h";
				minStr = "min";
			}
			// indexOf finds the first occurrence of each suffix. Example: 90 without localization
			// gives 1h30min, where h covers index 1 and min covers 4 to 6. Each suffix gets a 0.67
			// relative size.
			int hourPos = ret.indexOf(hourStr);
			int minPos = ret.indexOf(minStr);
			if (hourPos != -1) {
				ss.setSpan(new RelativeSizeSpan(0.67f), hourPos, hourPos + hourStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if (minPos != -1) {
				ss.setSpan(new RelativeSizeSpan(0.67f), minPos, minPos + minStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return ss;
	}


}
