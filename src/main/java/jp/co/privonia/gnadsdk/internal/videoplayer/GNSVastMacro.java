/*
 * Detects and fills VAST macros in tracking URLs. Each has* method tests for a placeholder, and
 * the matching replace* method swaps the first occurrence of that placeholder for a value: the
 * current time, a mapped error code, a viewability ratio or a playhead position.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GNSVastMacro {
	public static boolean hasErrorCode(String url) {
		return (url.indexOf("[ERRORCODE]") != -1);
	}
	public static boolean hasInviewRatio(String url) {
		return (url.indexOf("${inview_ratio}") != -1);
	}
	public static boolean hasTimestamp(String url) {
		return (url.indexOf("[TIMESTAMP]") != -1);
	}
	public static String replaceTimestamp(String url) {
		String ret = url;
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String day = format.format(date);
		// Insert a colon into the time zone offset (+0900 -> +09:00)
		if (day.length() >= 28) {
			day = day.substring(0,26) + ":" + day.substring(26,28);
		}
		try {
			// Only the first [TIMESTAMP] is replaced, and URL encoding turns the colons and the
			// plus sign into percent escapes.
			ret = url.replaceFirst("\\[TIMESTAMP\\]", URLEncoder.encode(day, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static String replaceErrorCode(String url, int errorCode)
	{
		// GNSVastErrorCode maps the internal code, and the result is inserted as plain digits
		// without URL encoding.
		String errorCodeString = String.valueOf(GNSVastErrorCode.getVastErrorCode(errorCode));
		return url.replaceFirst("\\[ERRORCODE\\]", errorCodeString);
	}
	public static String replaceInviewRatio(String url, float ratio)
	{
		String ratioString = "";
		String ret = url;
		try {
			// Three decimals are kept, so 0.5 becomes 0.500.
			ratioString = URLEncoder.encode(String.format("%.3f", ratio), "UTF-8");
			ret = url.replaceFirst("\\$\\{inview_ratio\\}", ratioString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean hasContentPlayhead(String url) {
		return (url.indexOf("[CONTENTPLAYHEAD]") != -1);
	}
	public static String replaceContentPlayhead(String url, int position) {
		String ret = url;
		try {
			ret = url.replaceFirst("\\[CONTENTPLAYHEAD\\]", URLEncoder.encode(formatMillis(position), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	private static String formatMillis(int millis) {
		// Hours wrap at 24, so 3723004 ms gives 01:02:03.004.
		return String.format("%02d:%02d:%02d.%03d",
				millis / (1000 * 60 * 60) % 24,
				millis / (1000 * 60 ) % 60,
				millis / (1000) % 60,
				millis % 1000);
	}

}
