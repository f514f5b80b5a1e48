/*
 * Collects static helpers for an Android sleep-tracking app: alarm scheduling, device, network and
 * storage checks, small string and path tweaks, and the scoring of a night's accelerometer record.
 * Scoring starts at calcSleepRate, which fills six ratings from one TrackingData and its list. It
 * calls setStartEndSleepTimeRate for bedtime and wake-up regularity, setBeautyRate for the first
 * three hours, setObesityRate for length against an ideal, and the deep and shallow minute scales.
 * calcDeepSleepTime and setBeautyRate use the same 5-minute window scan. The nested VersionCheck
 * fetches a CSV over HTTP and reports the outcome as a StatsType.
 */
package jp.co.evrerio.sleep.pokemedi.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	
	/**
	 *  RFC1123 の日付書式
	 */
	static final String HTTPDATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
		
	/**
	 * Parser for HTTP Last-Modified values. The English locale lets day and month names parse
	 * whatever the device language is.
	 */
	static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(HTTPDATEFORMAT, Locale.ENGLISH);
	static final TimeZone GMTTIMEZONE = TimeZone.getTimeZone("GMT");
	
	static {
		// Set once at class load, so every VersionCheck parse shares this GMT-zoned formatter.
		DATEFORMAT.setTimeZone(GMTTIMEZONE);
	}
	
    /**
     * Below API 19, AlarmManager.set fires at the exact time. From API 19, set may be batched by
     * the system, so setExact is used instead.
     */
    public static void setAlarm(AlarmManager am, int type, long ms, PendingIntent pi) {
        if (Build.VERSION.SDK_INT < 19) {
        	am.set(type, ms, pi);
        } else {
            setAlarmFromKitkat(am, type, ms, pi);
        }
    }
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setAlarmFromKitkat(AlarmManager am, int type, long ms, PendingIntent pi) {
        am.setExact(type, ms, pi);
    }
	
	/**
	 * Play Service が使用可能かチェックする
	 * @return true=使用可能 false=使用不可能
	 */
	public static boolean checkPlayService(Context context){
		boolean result = true;
		//GooglePlayServices のチェック
		int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Any code other than SUCCESS yields false. The inner branch only picks the log message,
		// and user-recoverable codes are logged with their value.
		if(errCode != ConnectionResult.SUCCESS){
			result = false;
			if(GooglePlayServicesUtil.isUserRecoverableError(errCode)){
				Log.e("MedicineUtility", "error code >> "+errCode);
			}else{
				Log.e("MedicineUtility", "Playサービスがサポートされていない端末");
				//サポートしてない端末のエラー処理
			}
		}
		return result;
	}
	
	/**
	 * アプリのバージョンコードを取得します
	 * @param context Context
	 * @return versionCode
	 */
	public static int getAppVersion(Context context) {
		// Flags 0 are enough because only versionCode is read. If the app's own package is
		// missing, the lookup failure becomes an unchecked exception, so callers never get an
		// error value.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
     * 文字列と文字列の間に不可視文字を挟む処理を行う。
     */
    public static String appendZWidthSpaceToString(String originStr) {
        // Appends U+FEFF after every character, the last one included: "ab" becomes four chars a,
        // U+FEFF, b, U+FEFF. An empty string stays empty, and null throws.
        char[] charAry = originStr.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : charAry) {
            sb.append(c).append('\uFEFF');
        }
        return sb.toString();
    }
	
	
	/**
	 * アクティビティの画面回転固定をするか解除するかを設定する。
	 * @param flag true=固定する、false=解除する
	 */
	public static void setFixOrientation(Activity activity, boolean flag) {
		// Locking follows the current resource orientation. When that is neither landscape nor
		// portrait (for example undefined), no orientation is requested and the screen stays free.
		// false always restores UNSPECIFIED.
		if (flag) {
            Configuration config = activity.getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } 
            else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
		} else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

    }
	
	/**
	 * ネットに接続しているかどうか判断します
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		// アクティブなネットワークがない場合、falseを返却
		if (networkInfo == null) {
			return false;
		}
		
		// アクティブなネットワークが接続状態の場合、trueを返却
		return networkInfo.isConnected();
	}

	
	/**
	 * JSONをリストに変換する
	 * @param json_str
	 * @return List<OriginalSound> o_list 
	 */
	public static List<OriginalSoundData> getSoundListFromJson(String json_str){
		// Each array element must be an object whose five fields hold strings, with "type" as
		// decimal digits passed to SoundType.valueOf. A JSONException (bad text or missing key)
		// ends the loop, and the elements parsed so far are returned. A non-string value or
		// non-numeric type throws ClassCastException or NumberFormatException to the caller.
		List<OriginalSoundData> o_list = new ArrayList<OriginalSoundData>();
		//JSON パース
		try {
			JSONArray json = new JSONArray(json_str);
			for(int i = 0; i < json.length(); i++){
				JSONObject object = (JSONObject)json.get(i);
				OriginalSoundData data = new OriginalSoundData();
				data.setSongId((String) object.get("songId"));
				data.setSongName((String) object.get("songName"));
				data.setDescription((String) object.get("description"));
				data.setFileName((String) object.get("fileName"));
				data.setType(OriginalSoundData.SoundType.valueOf(Integer.parseInt((String) object.get("type"))));
				o_list.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return o_list;
	}
	
	/**
	 * ランチャーからの起動を模したIntentを取得
	 */
	public static Intent getLaunchIntent(Context context){
	    // Targets TopActivity with MAIN and LAUNCHER like a home-screen tap.
	    // FLAG_ACTIVITY_NEW_TASK is needed when the intent is started from a non-Activity Context.
	    ComponentName component = new ComponentName(context, TopActivity.class);
	    Intent launchIntent = new Intent();
	    launchIntent.setAction(Intent.ACTION_MAIN);
	    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    launchIntent.setComponent(component);
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    return launchIntent;
	}
	
	/**
	 * ファイル拡張子を削除する
	 * @param path ファイルパス
	 * @return 削除後のファイルパス
	 */
	public static String removeFileExtension(String path){
		String removedExtensionPath = path;
		// Only a dot after the first character counts: "song.mp3" gives "song", while ".nomedia"
		// and "song" come back unchanged.
		int index = path.lastIndexOf(".");
		
		if(index > 0) {
			removedExtensionPath = path.substring(0, index);
		}
		return removedExtensionPath;
	}
	
	/**
	 * 指定のパスにディレクトリがなかった場合作成する。
	 * @param filePath ディレクトリ
	 */
	public static void checkDirectory(String filePath){
		//ファイルディレクトリの存在チェック
        File file = new File(filePath);  
        if(!file.exists()){  
        	// File.mkdir creates only the last path level and its result is ignored, so the
        	// directory can still be absent if a parent is missing.
        	file.mkdir();  
        }  
	}
	/**
	 * 外部ストレージを利用できるかどうか
	 * @return true : 利用可能 false : 利用不可
	 */
	public static boolean canUseExternalStorage() {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means readable and writable; read-only mounts and every other state give
		// false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 外部ストレージのマウント先を取得する
	 */
	public static File getExternalStorageMountedPath() {
		// Returns null whenever storage is not mounted, so callers must check before using the
		// result.
		if (canUseExternalStorage()) {
			File exMemPath = Environment.getExternalStorageDirectory();
			return exMemPath;
		}else {
			return null;
		}
	}
	
	/**
	 * 外部ストレージの空き容量を取得する
	 */
	public static long getExteranlStorageAvailableSize() {
		long size = 0;
		// Returns 0 when storage is unavailable. The size in bytes is block size times free
		// blocks, e.g. 4096 × 250000 = 1,024,000,000, computed in long.
		if (canUseExternalStorage()) {
			File exMemPath = getExternalStorageMountedPath();
			if (exMemPath != null) {
				StatFs fs = new StatFs(exMemPath.getPath());
				long bkSize = fs.getBlockSize();
				long avaBlocks = fs.getAvailableBlocks();
				size = bkSize * avaBlocks;
			}
		}
		return size;
	}
	
	/**
	 * サービスが動いているかどうか
	 * @return true : 動いている
	 */
	public static boolean isServiceRunning(Context context, Class<?> cls) {
		// Integer.MAX_VALUE as the limit lists every running service. Both package and class name
		// must match, so a same-named class in another app does not count.
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
		for(ActivityManager.RunningServiceInfo info : runningService) {
			if (info.service.getPackageName().equals(context.getPackageName()) 
					&& cls.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * xxxx-xx-xx 00:00:00 処理時に時分秒を0にして日にちを増やす処理
	 */
	public static void stampDate(Context context, String key, int addDay) {
		// Takes today's local midnight and then moves by addDay days. For example, addDay 1 at
		// 15:20 stores tomorrow 00:00:00.000, and negative values go back. commit writes
		// synchronously before returning.
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTimeInMillis(System.currentTimeMillis());
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		todayCal.set(Calendar.MILLISECOND, 0);
		todayCal.add(Calendar.DAY_OF_MONTH, addDay);
		//時間T1保持
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putLong(key,todayCal.getTimeInMillis()).commit();
	}
	
	/**
	 * 深い眠り時間計算メソッド
	 * @param tracking_data
	 * @param rem_sleep_sensitivity レム睡眠感度設定
	 * @return 深い眠り時間(ミリ秒)、算出できない場合は-1
	 */
	public static long calcDeepSleepTime(TrackingData tracking_data, int rem_sleep_sensitivity) {
        // Returns -1 when there are no samples or the tracked span is under two hours.
        // calcSleepRate treats -1 as no deep or shallow rating.
        List<Short> tracking_data_value = tracking_data.getAccelerometerValuesList();
        if (tracking_data_value == null || tracking_data_value.size() == 0) {
        	return -1;
        }
        
        if (tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate() < 2 * DateUtils.HOUR_IN_MILLIS) {
        	return -1;
        }
        
        //10秒毎のデータなので5分で30の収束
        int convergence_count = 30;
        long tracking_time = tracking_data.getTrackingStartDate();
        long deep_sleep_time = 0;
        long deep_sleep_time_start = 0;
        // Samples come every 10 s and are grouped 30 at a time into 5-minute windows; only each
        // window's peak matters. A peak below DEEP_SLEEP_VALUE[rem_sleep_sensitivity] marks a
        // quiet window, so the sensitivity must be a valid index into that array.
        for (int i = 0; i < tracking_data_value.size();) {
        	long s = 0;
        	int j = 0;
            for (j = 0; j < convergence_count && i < tracking_data_value.size(); j++, i++) {
            	if (s < tracking_data_value.get(i)) {
            		s = tracking_data_value.get(i);
            	}
            }
            // Advances by the samples actually read, so a short final window of 12 samples moves
            // the clock by 120 s, not 5 minutes.
            tracking_time += j * 10000;
            // A movement window closes any open quiet run. A run counts only if it lasts 10
            // minutes, and only the part beyond those 10 minutes is added. A run opened at the end
            // of window 1 and closed at the end of window 6 spans 25 minutes and adds 15.
            if (s >= CommonConsts.DEEP_SLEEP_VALUE[rem_sleep_sensitivity]) {
        		if (deep_sleep_time_start != 0) {
        			long diff_time = tracking_time - deep_sleep_time_start;
        			if (diff_time >= 10 * DateUtils.MINUTE_IN_MILLIS) {
        				deep_sleep_time += diff_time - 10 * DateUtils.MINUTE_IN_MILLIS;
        			}
            		deep_sleep_time_start = 0;
        		}
        	}
        	else {
        		if (deep_sleep_time_start == 0) {
        			// A run opens at the end of its first quiet window, so that window's own 5
        			// minutes are not in the span. The value 0 marks that no run is open.
        			deep_sleep_time_start = tracking_time;
        		}
        	}
		}
        //最後の状況を反映
		if (deep_sleep_time_start != 0) {
			long diff_time = tracking_time - deep_sleep_time_start;
			if (diff_time >= 10 * DateUtils.MINUTE_IN_MILLIS) {
				deep_sleep_time += diff_time - 10 * DateUtils.MINUTE_IN_MILLIS;
			}
		}
        
		return deep_sleep_time;
	}
	
	/**
	 * 眠り指数算出メソッド
	 * @param tracking_data_list データ
	 * @param trackingData 対象データ
	 * @param position 対象位置
	 * @param ideal_sleep_time 理想睡眠時間
	 * @return 眠り指数
	 */
	public static List<Integer> calcSleepRate(List<TrackingData> tracking_data_list, TrackingData trackingData, int position, long ideal_sleep_time) {
		return calcSleepRate(tracking_data_list, trackingData, position, ideal_sleep_time, null);
	}
	/**
	 * 眠り指数算出メソッド
	 * @param tracking_data_list データ
	 * @param trackingData 対象データ
	 * @param position 対象位置
	 * @param ideal_sleep_time 理想睡眠時間
	 * @return 眠り指数
	 */
	public static List<Integer> calcSleepRate(List<TrackingData> tracking_data_list, TrackingData trackingData, int position, long ideal_sleep_time, long[] start_end_sleep_time) {
		// Slots are 0 deep sleep, 1 shallow sleep, 2 beauty, 3 bedtime regularity, 4 wake-up
		// regularity and 5 sleep length. Each is 0 to 5, or -1 where a rating cannot be given.
		int[] rate = new int[6];
		//睡眠時の時間レートを取得
		Calendar start_tracking_cal = Calendar.getInstance();
		// Bedtime, wake-up and length ratings use getStartDate and getEndDate, while deep and
		// shallow use the tracking dates below.
		start_tracking_cal.setTimeInMillis(trackingData.getStartDate());
		Calendar end_tracking_cal = Calendar.getInstance();
		end_tracking_cal.setTimeInMillis(trackingData.getEndDate());
		// Runs first; it fills slots 3 and 4 and updates the running totals in
		// start_end_sleep_time.
		setStartEndSleepTimeRate(tracking_data_list, position, rate, start_tracking_cal, end_tracking_cal, start_end_sleep_time);
		
		rate[2] = setBeautyRate(trackingData);
		rate[5] = setObesityRate(start_tracking_cal, end_tracking_cal, ideal_sleep_time);
		
		// Uses the stored deep-sleep value, where -1 means calcDeepSleepTime could not compute it.
		long deep_sleep_time = trackingData.getDeep_sleep_time();
		if (deep_sleep_time == -1) {
			rate[0] = -1;
			rate[1] = -1;
		}
		else {
			// Shallow time is the tracked span cut down to whole 10-second samples, minus deep
			// time. A span of 7 h 0 min 5 s gives 25,200,000 ms. With 4 h deep, shallow is 180 min
			// and rated 5, while deep at 240 min is rated 3.
			long sleep_time = trackingData.getTrackingEndDate() 
				- trackingData.getTrackingStartDate();
			//10秒毎のデータなので余りは入らない
			long shallow_sleep_time = sleep_time - sleep_time % 10000 - deep_sleep_time;
			//各睡眠時間レート取得
			rate[0] = CommonUtil.setDeepSleepTime((int)(deep_sleep_time/DateUtils.MINUTE_IN_MILLIS));
			rate[1] = CommonUtil.setShallowSleepTime((int)(shallow_sleep_time/DateUtils.MINUTE_IN_MILLIS));
		}
		
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < rate.length; i++) {
			list.add(rate[i]);
		}
		return list;
	}
	
	/**
	 * 片足ダンス肥満度算出メソッド
	 * @param start_tracking_cal 開始日
	 * @param end_tracking_cal 終了日
	 * @param ideal_sleep_time 理想睡眠時間(分)
	 * @return 片足ダンス肥満度
	 */
	private static int setObesityRate(Calendar start_tracking_cal, Calendar end_tracking_cal, long ideal_sleep_time){
		// ideal_sleep_time is in minutes and compared with the whole-minute length from start to
		// end. The rating drops with the absolute gap in either direction: ideal 420 and 330 slept
		// gives a gap of 90 and rate 4, and any gap over 210 gives 0.
		int rate = 0;
		long sleep_time = 
			(end_tracking_cal.getTimeInMillis() 
				- start_tracking_cal.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
		int diff_sleep_time = (int)(ideal_sleep_time - sleep_time);
		if(diff_sleep_time < 0) {
			diff_sleep_time = -diff_sleep_time;
		}
		if(diff_sleep_time  <= 60) {
			rate = 5;
		}
		else if(diff_sleep_time  <= 90) {
			rate = 4;
		}
		else if(diff_sleep_time  <= 120) {
			rate = 3;
		}
		else if(diff_sleep_time  <= 180) {
			rate = 2;
		}
		else if(diff_sleep_time  <= 210) {
			rate = 1;
		}
		return rate;
	}
	
	/**
	 * そばかす算出メソッド
	 * @param start_tracking_cal 開始日
	 * @param end_tracking_cal 終了日
	 * @return 美容指数
	 */
	private static int setBeautyRate(Calendar start_tracking_cal, Calendar end_tracking_cal){
		int rate = 0;
		//美容指数 22時~2時
		
		Calendar sleepRangeStart = (Calendar) end_tracking_cal.clone();
		sleepRangeStart.add(Calendar.DAY_OF_MONTH, -1);
		sleepRangeStart.set(Calendar.HOUR_OF_DAY, 22);
		sleepRangeStart.set(Calendar.MINUTE, 0);
		sleepRangeStart.set(Calendar.SECOND, 0);
		sleepRangeStart.set(Calendar.MILLISECOND, 0);
		Calendar sleepRangeEnd = (Calendar) sleepRangeStart.clone();
		sleepRangeEnd.add(Calendar.HOUR_OF_DAY, 4);
		if(start_tracking_cal.compareTo(sleepRangeEnd) >= 0) {
			sleepRangeStart.add(Calendar.DAY_OF_MONTH, 1);
			sleepRangeEnd.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		long range_time = 
			(sleepRangeEnd.getTimeInMillis() 
					- start_tracking_cal.getTimeInMillis())
			- (sleepRangeStart.getTimeInMillis() - start_tracking_cal.getTimeInMillis() > 0 ? 
				(sleepRangeStart.getTimeInMillis() - start_tracking_cal.getTimeInMillis()) : 0)
			- (sleepRangeEnd.getTimeInMillis() - end_tracking_cal.getTimeInMillis() > 0 ? 
				(sleepRangeEnd.getTimeInMillis() - end_tracking_cal.getTimeInMillis()) : 0);
			
		int range_percent = 
			(int)(100*range_time/
				(sleepRangeEnd.getTimeInMillis() 
					- sleepRangeStart.getTimeInMillis()));
		if(range_percent > 80) {
			rate = 5;
		}
		else if(range_percent > 60) {
			rate = 4;
		}
		else if(range_percent > 40) {
			rate = 3;
		}
		else if(range_percent > 20) {
			rate = 2;
		}
		else if(range_percent > 0) {
			rate = 1;
		}
		return rate;
	}
	/**
	 * 美容指数算出メソッド
	 * 計測開始から3時間の深い眠りの割合で算出する
	 * @param tracking_data
	 * @return 美容指数
	 */
	public static int setBeautyRate(TrackingData tracking_data) {
		int deep_sleep_time_rate = 0;
        // Looks only at the first three hours, 1080 samples of 10 s, with the same 5-minute
        // windows and 10-minute rule as calcDeepSleepTime. Returns 0 when there are no samples.
        List<Short> tracking_data_value = tracking_data.getAccelerometerValuesList();
        if (tracking_data_value == null || tracking_data_value.size() == 0) {
        	return 0;
        }
        
        //10秒毎のデータなので5分で30の収束
        long sleep_time = 3 * DateUtils.HOUR_IN_MILLIS;
        int convergence_count = 30;
        long tracking_time = tracking_data.getTrackingStartDate();
        long deep_sleep_time = 0;
        long deep_sleep_time_start = 0;
        int tracking_count = (int)(sleep_time / 10000);
        for (int i = 0; i < tracking_count;) {
        	long s = 0;
        	int j = 0;
            for (j = 0; j < convergence_count && i < tracking_count; j++, i++) {
            	// Past the recorded samples, the window peak is forced to the threshold, so
            	// missing time counts as movement and ends any quiet run.
            	if (i >= tracking_data_value.size() ) {
            		s = CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()];
            	}
            	else{
            		if (s < tracking_data_value.get(i)) {
                		s = tracking_data_value.get(i);
                	}
            	}
            }
            tracking_time += j * 10000;
            if (s >= CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()]) {
        		if (deep_sleep_time_start != 0) {
        			long diff_time = tracking_time - deep_sleep_time_start;
        			if (diff_time >= 10 * DateUtils.MINUTE_IN_MILLIS) {
        				deep_sleep_time += diff_time - 10 * DateUtils.MINUTE_IN_MILLIS;
        			}
	            	deep_sleep_time_start = 0;
        		}
        	}
        	else {
        		if (deep_sleep_time_start == 0) {
        			deep_sleep_time_start = tracking_time;
        		}
        	}
		}
        //最後の状況を反映
		if (deep_sleep_time_start != 0) {
			long diff_time = tracking_time - deep_sleep_time_start;
			if (diff_time >= 10 * DateUtils.MINUTE_IN_MILLIS) {
				deep_sleep_time += diff_time - 10 * DateUtils.MINUTE_IN_MILLIS;
			}
		}
        
		// The percentage is of the full three hours, whatever the tracking length: 2 h of deep
		// sleep gives 66 and rate 4, and 1 h gives 33 and rate 1.
		deep_sleep_time_rate = (int)(100 * deep_sleep_time / sleep_time);
		if (deep_sleep_time_rate >= 70) {
			return 5;
		}
		else if (deep_sleep_time_rate >= 60) {
			return 4;
		}
		else if (deep_sleep_time_rate >= 50) {
			return 3;
		}
		else if (deep_sleep_time_rate >= 40) {
			return 2;
		}
		else if (deep_sleep_time_rate >= 30) {
			return 1;
		}
		return 0;
	}
	/**
	 * 起床、就寝時間算出メソッド
	 * @param tracking_data_list データ
	 * @param position 対象ポジション
	 * @param rate レートリスト
	 * @param start_tracking_cal 開始日
	 * @param end_tracking_cal 終了日
	 * @param start_end_sleep_time 就寝時間
	 */
	private static void setStartEndSleepTimeRate(List<TrackingData> tracking_data_list, 
			int position, int[] rate, Calendar start_tracking_cal, 
			Calendar end_tracking_cal, long[] start_end_sleep_time) {
		// start_end_sleep_time carries running totals between calls. [0] is the count of entries
		// averaged, [1] the summed bedtime minutes and [2] the summed wake-up minutes. [3] counts
		// distinct end days seen, and [4] holds the millis of the last counted end day.
		long avg_start_sleep_time = 0;
		long avg_wake_up_time= 0;
		int active_count = 0;
		Calendar loop_start_tracking_cal = Calendar.getInstance();
		Calendar loop_end_tracking_cal = Calendar.getInstance();
		// A null array, or [0] set to -1, triggers a full scan of entries 0 to position-1. A null
		// array is replaced by a local one, so those totals are dropped after the call. Otherwise
		// only entry position-1 is added, which presumes the caller reuses the array while
		// stepping position up by one.
		if (start_end_sleep_time == null || start_end_sleep_time[0] == -1) {
			if (start_end_sleep_time == null) {
				start_end_sleep_time = new long[5];
			}
			else {
				//再計算フラグ設定
				start_end_sleep_time[0] = 0;
			}
			Calendar prev_cal = null;
			for(int i = 0; i < position; i++){
				//アクティブ計算
				TrackingData tracking_data = tracking_data_list.get(i);
				loop_start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
				loop_end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());
				// An entry counts only with an id other than -1, a non-zero start and the active
				// flag. The day count rises only when its end date differs from the last counted
				// day, so two sessions ending on the same calendar day count once but both feed
				// the averages.
				if (tracking_data.getId() != -1 && tracking_data.getStartDate() != 0 && tracking_data.isActive()) {
					if (prev_cal == null 
						|| prev_cal.get(Calendar.YEAR) != loop_end_tracking_cal.get(Calendar.YEAR)
						|| prev_cal.get(Calendar.MONTH) != loop_end_tracking_cal.get(Calendar.MONTH)
						|| prev_cal.get(Calendar.DAY_OF_MONTH) != loop_end_tracking_cal.get(Calendar.DAY_OF_MONTH)) {
						prev_cal = (Calendar) loop_end_tracking_cal.clone();
						start_end_sleep_time[3]++;
						start_end_sleep_time[4] = prev_cal.getTimeInMillis();
					}
					
					// Bedtimes before noon are shifted by 24 h so that averages work across
					// midnight. 23:30 is 1410 and 00:30 becomes 1470; they average to 1440, which
					// the later wrap turns into 00:00.
					int start = loop_start_tracking_cal.get(Calendar.HOUR_OF_DAY);
					if (start < 12) {
						start += 24;
					}
					avg_start_sleep_time += start * 60 + loop_start_tracking_cal.get(Calendar.MINUTE);
					avg_wake_up_time += loop_end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + loop_end_tracking_cal.get(Calendar.MINUTE);
					active_count++;
				}
			}
		}
		else {
			//アクティブ計算
			if (position - 1 >= 0) {
				TrackingData tracking_data = tracking_data_list.get(position - 1);
				//アクティブ
				if (tracking_data.getId() != -1 && tracking_data.getStartDate() != 0 && tracking_data.isActive()) {
					loop_start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
					loop_end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());

					Calendar prev_cal = null;
					if (start_end_sleep_time[4] > 0) {
						prev_cal = Calendar.getInstance();
						prev_cal.setTimeInMillis(start_end_sleep_time[4]);
					}

					if (prev_cal == null 
							|| prev_cal.get(Calendar.YEAR) != loop_end_tracking_cal.get(Calendar.YEAR)
							|| prev_cal.get(Calendar.MONTH) != loop_end_tracking_cal.get(Calendar.MONTH)
							|| prev_cal.get(Calendar.DAY_OF_MONTH) != loop_end_tracking_cal.get(Calendar.DAY_OF_MONTH)) {
						prev_cal = (Calendar) loop_end_tracking_cal.clone();
						start_end_sleep_time[3]++;
						start_end_sleep_time[4] = prev_cal.getTimeInMillis();
					}

					int start = loop_start_tracking_cal.get(Calendar.HOUR_OF_DAY);
					if (start < 12) {
						start += 24;
					}
					avg_start_sleep_time += start * 60 + loop_start_tracking_cal.get(Calendar.MINUTE);
					avg_wake_up_time += loop_end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + loop_end_tracking_cal.get(Calendar.MINUTE);
					active_count++;
				}
			}
		}
		
		// The entry at position adds only to the day count; its own times stay out of the averages
		// it is compared against. position must be a valid index.
		TrackingData last_td = tracking_data_list.get(position);
		if (last_td.getId() != -1 && last_td.getStartDate() != 0 && last_td.isActive()) {
			loop_end_tracking_cal.setTimeInMillis(last_td.getEndDate());

			Calendar prev_cal = null;
			if (start_end_sleep_time[4] > 0) {
				prev_cal = Calendar.getInstance();
				prev_cal.setTimeInMillis(start_end_sleep_time[4]);
			}

			if (prev_cal == null 
					|| prev_cal.get(Calendar.YEAR) != loop_end_tracking_cal.get(Calendar.YEAR)
					|| prev_cal.get(Calendar.MONTH) != loop_end_tracking_cal.get(Calendar.MONTH)
					|| prev_cal.get(Calendar.DAY_OF_MONTH) != loop_end_tracking_cal.get(Calendar.DAY_OF_MONTH)) {
				prev_cal = (Calendar) loop_end_tracking_cal.clone();
				start_end_sleep_time[3]++;
				start_end_sleep_time[4] = prev_cal.getTimeInMillis();
			}
		}
		start_end_sleep_time[0] += active_count;
		start_end_sleep_time[1] += avg_start_sleep_time;
		start_end_sleep_time[2] += avg_wake_up_time;
		// Regularity is rated only after at least four distinct days; until then, slots 3 and 4
		// are -1.
		if (start_end_sleep_time[3] < 4) {
			rate[4] = -1;
			rate[3] = -1;
		}
		else {
			avg_start_sleep_time = start_end_sleep_time[1] / start_end_sleep_time[0];
			// Averages of 24 h or more are wrapped back to minutes within a day.
			if ((avg_start_sleep_time / 60) >= 24) {
				avg_start_sleep_time -= 24 * 60;
			}
			avg_wake_up_time = start_end_sleep_time[2] / start_end_sleep_time[0];
			
			// 起床時間算出
			rate[4] = calcHourRate(end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + end_tracking_cal.get(Calendar.MINUTE), avg_wake_up_time);
			// 就寝時間算出
			rate[3] = calcHourRate(start_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + start_tracking_cal.get(Calendar.MINUTE), avg_start_sleep_time);
		}
	}
	
	/**
	 * 時間計算（５：３０分以内、４：４５分以内、３：６０分以内、２：７５分以内、１：９０分以内、０：それ以外）
	 * @param time 時刻(分)
	 * @param avg_time 平均
	 * @return レート
	 */
	private static int calcHourRate(long time, long avg_time) {
		int rate = 0;
		// The gap is taken both directly and across midnight (1440 minus the gap), and the smaller
		// one decides. 23:50 (1430) against an average of 00:10 (10) is 1420 directly but 20
		// around the clock, so the rate is 5.
		int diff_time = (int) (avg_time - time);
		if (diff_time < 0) {
			diff_time = -diff_time;
		}
		int diff_time2 = 1440 - diff_time;
		
		if (diff_time <= 30 || diff_time2 <= 30) {
			rate = 5;
		}
		else if (diff_time <= 45 || diff_time2 <= 45) {
			rate = 4;
		}
		else if (diff_time <= 60 || diff_time2 <= 60) {
			rate = 3;
		}
		else if (diff_time <= 75 || diff_time2 <= 75) {
			rate = 2;
		}
		else if (diff_time <= 90 || diff_time2 <= 90) {
			rate = 1;
		}
		return rate;
	}
	
    /**
     * 眠り指数深い眠りレート
     * @param min 深い眠り時間(分)
     * @return レート
     */
    private static int setDeepSleepTime(int min) {
    	// Each 30 minutes below 290 drops the rate one step, and under 170 minutes gives 0.
    	int rate = 0;
    	if (min >= 290) {
    		rate = 5;
    	}
    	else if (min >= 260) {
    		rate = 4;
    	}
    	else if (min >= 230) {
    		rate = 3;
    	}
    	else if (min >= 200) {
    		rate = 2;
    	}
    	else if (min >= 170) {
    		rate = 1;
    	}
		return rate;
    }
    /**
     * 眠り指数浅い眠りレート
     * @param min 浅い眠り時間(分)
     * @return レート
     */
    private static int setShallowSleepTime(int min) {
    	int rate = 0;
    	// Each 20 minutes below 100 drops the rate one step, and under 20 minutes gives 0.
    	int standard_shallow_sleep_time = 100;
    	if (min >= standard_shallow_sleep_time) {
    		rate = 5;
    	}
    	else if (min >= standard_shallow_sleep_time-20) {
    		rate = 4;
    	}
    	else if (min >= standard_shallow_sleep_time-40) {
    		rate = 3;
    	}
    	else if (min >= standard_shallow_sleep_time-60) {
    		rate = 2;
    	}
    	else if (min >= standard_shallow_sleep_time-80) {
    		rate = 1;
    	}
		return rate;
    }
    
	/**
	 * バージョンチェック
	 *
	 */
	public static class VersionCheck {
		/**
		 * Supplies the package name, the version URL string resource and the default preferences.
		 */
		private Context mContext;
		/**
		 * Read only at two points before the response body is opened, so a cancel that arrives
		 * later does not stop the current parse. A cancelled check returns NO_UPDATE.
		 */
		private boolean cancel;

		private HttpClient objHttp;

		public VersionCheck(Context context) {
			mContext = context;
		}

		/**
		 * 通信をキャンセルする
		 */
		public void cancel(){
			cancel = true;
		}

		/**
		 * バージョン情報
		 * @return ステータス
		 */
		public StatsType getVersionCode() {
			// NO_UPDATE is also the result for a non-200 status, a missing Last-Modified header,
			// an unparsable date, an unchanged file, a first row that is absent or malformed, and
			// cancellation.
			StatsType stats = StatsType.NO_UPDATE;

			objHttp = new DefaultHttpClient();
			HttpParams params = objHttp.getParams();
			// 10-second limits apply to connecting and to each read. The request runs on the
			// calling thread and blocks until it finishes.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			
			// Each flag marks a stream that was actually opened, so the finally block closes only
			// those.
			boolean isStreamOpen = false;
			InputStream reader = null;
			boolean isOpen = false;
			BufferedInputStream bufReader = null;
			boolean isCsvOpen = false;
			CSVReader csvReader = null;
			try {
				// Falls back to 1 if the package lookup fails.
				int current_version_code = 1;
				try {
					PackageManager pm = mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
					current_version_code = pi.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The file is named after the package: the resource URL prefix, then the package
				// name, then ".csv".
				HttpGet objGet =
					new HttpGet(mContext.getString(R.string.version_url) + mContext.getPackageName() + ".csv");
				HttpResponse objResponse = objHttp.execute(objGet);
				int status_code = objResponse.getStatusLine().getStatusCode();
				if (status_code == HttpStatus.SC_OK) {
					Header lym = objResponse.getFirstHeader("Last-Modified");
					if (lym != null) {
						if (cancel) {
							return stats;
						}
						SharedPreferences objPreference
						= PreferenceManager.getDefaultSharedPreferences(mContext);

						long last_modefid = DATEFORMAT.parse(lym.getValue()).getTime();
		                // The stored date is written only when no update is found. An unchanged
		                // file is then skipped next time, while a pending update keeps being
		                // reported on every check.
		                if (objPreference.getLong("verson_check_last_modified_date_key", 0) 
		                		< last_modefid) {
							if (cancel) {
								return stats;
							}
							reader = objResponse.getEntity().getContent();
		                    isStreamOpen = true;
		                	bufReader = new BufferedInputStream(reader, 1024);
							isOpen = true;
		                	// The first row is read as Shift_JIS and must have exactly two fields,
		                	// "version" and a decimal code. For example, "version,12" with
		                	// installed code 10 yields UPDATE.
		                	csvReader = new CSVReader(new InputStreamReader(bufReader, "sjis"));
		                	isCsvOpen = true;
							String[] nextLine = csvReader.readNext();
							if (nextLine != null) {
								if (nextLine.length != 2) {
									return stats;
								}
								String type = nextLine[0];
								if (type.equals("version")) {
									try {
										int version_code = Integer.parseInt(nextLine[1]);
										if (current_version_code < version_code) {
											stats = StatsType.UPDATE;
										}
										else {
											stats = StatsType.NO_UPDATE;
											objPreference.edit().putLong("verson_check_last_modified_date_key", last_modefid).commit();
										}
									}
									catch (NumberFormatException e) {
										return stats;
									}
								}
							}
		                }
		            }
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O failures, timeouts included, return NETWORK_ERROR, and the
				// finally block still runs.
				stats = StatsType.NETWORK_ERROR;
				return stats;
			} catch (IOException e) {
				e.printStackTrace();
				stats = StatsType.NETWORK_ERROR;
				return stats;
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {

				// Closes the CSV reader, the buffer and the entity stream, then shuts down the
				// client's connection manager. An IOException while closing is only logged.
				try {
					if(isCsvOpen){
						csvReader.close();
					}
					if(isOpen){
						bufReader.close();
					}
					if(isStreamOpen){
						reader.close();
					}
					if(objHttp != null){
						objHttp.getConnectionManager().shutdown();
					}
				}
				catch(IOException e){
					Log.e("error", e.getClass().getName() + " message: " + e.getMessage());
				}
			}
			return stats;
		}
	}

	/**
	 * バージョンチェック ステータス
	 *
	 */
	public enum StatsType {
		/**
		 * アップデートなし
		 */
		NO_UPDATE,
		/**
		 * アップデートあり
		 */
		UPDATE,
		/**
		 * 通信エラー
		 */
		NETWORK_ERROR
	}

}
