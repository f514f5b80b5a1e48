/*
 * Exports the app's sleep-tracking rows, alarms and shared-preference settings to three CSV files
 * in a directory on external storage. It then zips them into full_tmp.data and deletes the CSVs,
 * reporting progress and polling for cancel through IAsyncTaskPublishProgress. restoreFromSD
 * reverses this: it unpacks such a zip, or reads a lone tracking CSV, replaces the database rows
 * inside one transaction, rewrites preferences and reschedules alarms. Alarms it switched off at
 * the start are switched back on whenever the restore does not complete. The column order
 * backupToSD writes is exactly the order restoreFromSD reads, so both must change together.
 * replaceAllAlarmList and setAllCommonSettings apply alarms and settings handed over as objects
 * and a map instead of files.
 */
package jp.co.evrerio.sleep.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.lib.opencsv.CSVWriter;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.tracking.TrackingData;

/**
 * Has no fields; every method works only through the database, the shared preferences and the
 * files it is given.
 */
public class BackupUtil {
	
	/**
	 * Backs up with tracking data included, the same as calling the four-argument version with
	 * true.
	 */
	public static boolean backupToSD(Context context, String mDownloadFileDirectoryPath, IAsyncTaskPublishProgress asyncTask){
		return backupToSD(context, mDownloadFileDirectoryPath, asyncTask, true);
	}
	/**
	 * SDカードへのバックアップ
	 * @return 保存に成功するとtrue
	 */
	public static boolean backupToSD(Context context, String mDownloadFileDirectoryPath, IAsyncTaskPublishProgress asyncTask, boolean isBackupTrackingData) {
		
		// Without usable external storage nothing is written and the result is false.
		if(!CommonUtil.canUseExternalStorage()){
		    return false;
		}

		// Every file below is created inside this directory, so it is checked before anything is
		// opened.
		CommonUtil.checkDirectory(mDownloadFileDirectoryPath);
		
		// The tracking CSV is opened even when isBackupTrackingData is false, so on success the
		// zip holds this entry in both cases, just empty when tracking data is left out.
		File file = new File(mDownloadFileDirectoryPath, "tracking_backup.data");
		
		// This one database object serves both the tracking query and the alarm list read further
		// down.
		SleepDataDatabase db = new SleepDataDatabase(context);
		
		CSVWriter writer = null;
		FileOutputStream out = null;
		OutputStreamWriter outWriter = null;
		
		try{
		    out = new FileOutputStream(file);
		    // 文字コードをUTF-8に明示
		    outWriter = new OutputStreamWriter(out, "UTF-8");	
		    // The writer chain is CSVWriter over PrintWriter over a UTF-8 OutputStreamWriter over
		    // the file; the finally below closes it outermost first.
		    writer = new CSVWriter(new PrintWriter(outWriter));
		    	
		    	
		    if(isBackupTrackingData){
			    // No DESC is given, so rows come in ascending end_date order and the CSV lists
			    // sessions from earliest to latest end.
			    Cursor cur = db.mDb.query("tracking", null,
			    		null, null, null,
			    		null, "end_date");
					
			    // totalCount is used only as the progress divisor; with zero rows the loop body
			    // never runs, so it is never divided by zero.
			    int totalCount = cur.getCount();
			    try{
				    // getColumnIndexOrThrow raises IllegalArgumentException if a column is
				    // missing; that is not an IOException, so it is not handled by the catch below
				    // and leaves the method after the finally blocks run.
				    int columnIndexId = cur.getColumnIndexOrThrow("_id");
				    int columnIndexStartDate = cur.getColumnIndexOrThrow("start_date");
				    int columnIndexEndDate = cur.getColumnIndexOrThrow("end_date");
				    int columnIndexTrackingStartDate = cur.getColumnIndexOrThrow("tracking_start_date");
				    int columnIndexTrackingEndDate = cur.getColumnIndexOrThrow("tracking_end_date");
				    int columnIndexSnoozeCount = cur.getColumnIndexOrThrow("snooze_cnt");
				    int columnIndexSelfRate = cur.getColumnIndexOrThrow("self_rate");
				    int columnIndexActive = cur.getColumnIndexOrThrow("active");
				    int columnIndexDeepSleepTime = cur.getColumnIndexOrThrow("deep_sleep_time");
				    int columnIndexRemSleepSensitivity = cur.getColumnIndexOrThrow("rem_slepp_sensitivity");
					
				    int count = 0;
					
				    while(cur.moveToNext()){
				    	TrackingData trackingData = new TrackingData();
						
				    	trackingData.setId(cur.getInt(columnIndexId));
				    	trackingData.setStartDate(cur.getLong(columnIndexStartDate));
				    	trackingData.setEndDate(cur.getLong(columnIndexEndDate));
				    	trackingData.setTrackingStartDate(cur.getLong(columnIndexTrackingStartDate));
				    	trackingData.setTrackingEndDate(cur.getLong(columnIndexTrackingEndDate));
				    	trackingData.setSnooze_cnt(cur.getInt(columnIndexSnoozeCount));
				    	trackingData.setSelf_rate(cur.getInt(columnIndexSelfRate));
				    	trackingData.setDeep_sleep_time(cur.getLong(columnIndexDeepSleepTime));
				    	trackingData.setRem_slepp_sensitivity(cur.getInt(columnIndexRemSleepSensitivity));
						
				    	boolean is_active = false;
				    	// Only a stored 1 counts as active; any other integer maps to false.
				    	if(cur.getInt(columnIndexActive) == 1){
				    		is_active = true;
				    	}
				    	trackingData.setActive(is_active);
				    	
				    	// The sample values come from a separate lookup keyed by this row's _id.
				    	// The _id itself is never written to the CSV; on restore the database
				    	// assigns new ids.
				    	trackingData.setAccelerometerValuesList(db.getTrackingDataValue(trackingData.getId()));
				    	
				    	if(asyncTask.isCancelled()){
				    	    return false;
				    	}
				    
				    	List<Short> valueList = trackingData.getAccelerometerValuesList();
						
				    	// Row layout is 8 scalar fields, the sample count, the n samples, then the
				    	// active flag: 10 + n columns. With n = 3 the row has 13 fields, samples
				    	// in columns 9 to 11 and the flag in column 12; restoreFromSD reads
				    	// exactly this layout.
				    	String writeValue[] = new String[10 + valueList.size()];
				    	writeValue[0] = (trackingData.getStartDate()) + "";
				    	writeValue[1] = (trackingData.getEndDate()) + "";
				    	writeValue[2] = (trackingData.getTrackingStartDate()) + "";
				    	writeValue[3] = (trackingData.getTrackingEndDate()) + "";
				    	writeValue[4] = (trackingData.getSnooze_cnt()) + "";
				    	writeValue[5] = (trackingData.getSelf_rate()) + "";
				    	writeValue[6] = (trackingData.getDeep_sleep_time()) + "";
				    	writeValue[7] = (trackingData.getRem_slepp_sensitivity()) + "";
				    	writeValue[8] = (valueList.size()) + "";
				    	int i = 9;
				    	for(short value: valueList){
				    		// Samples are written in decimal and restored with Short.parseShort,
				    		// so each must stay within -32768 to 32767.
				    		writeValue[i] = (int)(value) + "";
				    		i++;
				    	}
				    	writeValue[i] = (trackingData.isActive() ? 1 : 0) + "";
						
				    	// A cancel at this point removes the partly written tracking file before
				    	// returning false; the outer finally still closes the streams.
				    	if(asyncTask.isCancelled()){
				    		if(file.exists()){
				    			file.delete();
				    		}
				    	    return false;
				    	}
				    	
				    	writer.writeNext(writeValue);

				    	count++;
				    	
				    	// Tracking export fills the 0 to 80 band of progress. With 3 rows, integer
				    	// division reports 26, 53 and 80.
				    	asyncTask.publishProgress(80 * count / totalCount);
				    }
			    }finally{
			    	// The cursor is closed even when a cancel returns from inside the loop.
			    	cur.close();
			    }
		    }
		} catch (IOException e) {
			// A write failure removes the partial file; the finally below still runs and closes
			// whichever streams were opened.
			e.printStackTrace();
			if(file.exists()){
				file.delete();
			}
			return false;
		} finally {
		    try {
		    	// Each stream is null-checked because the FileOutputStream or the encoding setup
		    	// may have failed before the later streams were created.
		    	if(writer != null){
		    		writer.close();
		    	}
		    	if(outWriter != null){
		    		outWriter.close();
		    	}
		    	if(out != null){
		    		out.close();
		    	}
		    } catch (IOException e) {
		    	// A failure while closing counts as a failed backup, since buffered rows may not
		    	// have been flushed to the file.
		    	e.printStackTrace();
				if(file.exists()){
					file.delete();
				}
		    	return false;
		    }
		}
	    
	    // Alarms are written in the reverse of the order getAlarmList returns.
	    List<Alarm> alarmList = db.getAlarmList();
	    Collections.reverse(alarmList);
	    
	    // Progress jumps to 80 here even when no tracking rows were written.
	    asyncTask.publishProgress(80);
	    
	    File alarmFile = new File(mDownloadFileDirectoryPath, "alarm_backup.data");
	    try{
		    out = new FileOutputStream(alarmFile);
		    outWriter = new OutputStreamWriter(out, "UTF-8");
		    writer = new CSVWriter(new PrintWriter(outWriter));
		    int i = 0;
		    for(Alarm alarm: alarmList){
		    	// Each alarm row has exactly 22 fields. restoreFromSD reads the first 21 and takes
		    	// the 22nd, the speech clock flag, only when it is present, so shorter rows still
		    	// load.
		    	String data[] = new String[22];
		    	int j = 0;
		    	data[j++] = (alarm.getId()) + "";
		    	// Enums are stored by ordinal. Reordering the AlarmType or AlarmStopActionType
		    	// constants would change what existing backups restore to.
		    	data[j++] = (alarm.getType().ordinal()) + "";
		    	data[j++] = (alarm.isActive() ? 1 : 0) + "";
		    	data[j++] = (alarm.getTitle());
		    	data[j++] = (alarm.getTimeOfHour()) + "";
		    	data[j++] = (alarm.getTimeOfMinute()) + "";
		    	data[j++] = (alarm.getTimerOfHour()) + "";
		    	data[j++] = (alarm.getTimerOfMinute()) + "";
		    	data[j++] = (alarm.getTime()) + "";
		    	// Restore rebuilds this with Alarm.DaysOfWeek(Byte.parseByte(...)), so the coded
		    	// value written here must fit in a byte.
		    	data[j++] = (alarm.getDaysOfWeek().getCoded()) + "";
				
		    	//睡眠データを含めないときは音源を空にする
		    	data[j++] = (alarm.getSoundResourceUri() != null && isBackupTrackingData ? alarm.getSoundResourceUri() : "");
				
		    	data[j++] = (alarm.getSoundVolume()) + "";
		    	data[j++] = (alarm.getUntilMaxVolumeTime()) + "";
		    	data[j++] = (alarm.isVibration() ? 1 : 0) + "";
		    	data[j++] = (alarm.getVibrationStartOffset()) + "";
		    	data[j++] = (alarm.getSoundSecond()) + "";
		    	data[j++] = (alarm.getSnoozeMinutes()) + "";
		    	data[j++] = (alarm.isSmartAlarm() ? 1 : 0) + "";
		    	data[j++] = (alarm.getActionType().ordinal()) + "";
		    	data[j++] = (alarm.isQuickAlarm() ? 1 : 0) + "";
		    	data[j++] = (alarm.isHoliday() ? 1 : 0) + ""; 
		    	data[j++] = (alarm.isSpeechClock() ? 1 : 0) + "";
					
		    	// A cancel here deletes both CSVs written so far; the finally still closes the
		    	// writer.
		    	if(asyncTask.isCancelled()){
		    		if(file.exists()){
		    			file.delete();
		    		}
		    		if(alarmFile.exists()){
		    		    alarmFile.delete();
		    		}
		    	    return false;
		    	}
		    	writer.writeNext(data);
				
		    	i++;
		    	// Alarms fill the 80 to 90 band: with 4 alarms progress reads 82, 85, 87 and 90.
		    	// An empty list skips the loop, so size() is never a zero divisor.
		    	asyncTask.publishProgress(80 + 10 * i / alarmList.size());
		    }
	    } catch (IOException e) {
	    	e.printStackTrace();
			if(file.exists()){
				file.delete();
			}
	    	if(alarmFile.exists()){
				alarmFile.delete();
	    	}
	    	return false;
	    } finally {
		    try {
		    	writer.close();
		    	outWriter.close();
		    	out.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
				if(file.exists()){
					file.delete();
				}
		    	if(alarmFile.exists()){
					alarmFile.delete();
		    	}
		    	return false;
		    }
	    }
	    
	    //共通設定のバックアップ
	    File commonSettingFile = new File(mDownloadFileDirectoryPath, "alarm_common_backup.data");
	    try {
	    	// Present titles are fetched before the file is opened because their counts size the
	    	// row array.
	    	GrowthHackDatabase growthHackDb = new GrowthHackDatabase(context);
	    	List<String> alarmPresentTitleList = growthHackDb.getPresentList(OriginalSoundData.SoundType.ALARM);
	    	List<String> sleepPresentTitleList = growthHackDb.getPresentList(OriginalSoundData.SoundType.SLEEP_INC);
	    	
            out = new FileOutputStream(commonSettingFile);
            outWriter = new OutputStreamWriter(out, "UTF-8");
            writer = new CSVWriter(new PrintWriter(outWriter));
            SharedPreferences alarmPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
            
            // All common settings go into one CSV row. The 45 fixed slots hold 43 settings plus
            // the two list-size fields, and the trailing 1 is the skip setting. With 2 alarm
            // titles and 1 sleep title the row has 49 fields.
            String data[] = new String[45 + alarmPresentTitleList.size() + sleepPresentTitleList.size() + 1];
            int i = 0;
            // The default after each key is stored whenever that key was never saved, so every
            // slot receives a value.
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_snooze_count_key), "5");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_stop_button_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), "1");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_tracking_offset_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_auto_mute_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_ostracized_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_calc_key), "0");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_shake_key), "20");
            data[i++] = alarmPreference.getBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false) ? "1" : "0";
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_default));
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "30");
            // Background colour is an int preference written in decimal. On restore, a slot that
            // does not parse falls back to the resource colour.
            data[i++] = alarmPreference.getInt(context.getString(R.string.setting_common_alarm_background_color_key), context.getResources().getColor(R.color.trance_backgraound)) + "";
            data[i++] = alarmPreference.getBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), true) ? "1" : "0";
            
            
            // From here on, values come from the default preferences. The only exceptions are the
            // notification flag on the next line and the skip setting at the end, which still come
            // from alarm_common_preference.
            SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
            data[i++] = alarmPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ? "1" : "0";
            data[i++] = pref.getBoolean("present_campaign_msg_key", false) ? "1" : "0";
            data[i++] = pref.getInt("tracking_data_count_key", 0) + "";
            data[i++] = pref.getInt("tracking_data_present_count_key", 0) + "";
            data[i++] = pref.getInt("tracking_data_current_count_key", 0) + "";
            data[i++] = pref.getLong("promotion_month_end_date_key", 0) + "";
            data[i++] = pref.getLong("promotion_month_end_sns_date_key", 0) + "";
            // The two literals differ, so the else branch runs and review_key and review_date_key
            // are saved. restoreFromSD and setAllCommonSettings make the same test, which keeps
            // the slots aligned.
            if("GooglePlay".equals("au")){
            	data[i++] = pref.getBoolean("review2_key", false) ? "1" : "0";
            	data[i++] = pref.getLong("review2_date_key", 0) + "";
            }else{
            	data[i++] = pref.getBoolean("review_key", false) ? "1" : "0";
            	data[i++] = pref.getLong("review_date_key", 0) + "";
            }
            data[i++] = pref.getBoolean("promotion_sns_3days_post_key", false) ? "1" : "0";
            data[i++] = pref.getBoolean("promotion_sns_3days_no_thank_you_key", false) ? "1" : "0";
            data[i++] = pref.getLong("promotion_sns_3days_date_key", 0) + "";
            data[i++] = pref.getBoolean("promotion_sns_10days_no_thank_you_key", false) ? "1" : "0";
            data[i++] = pref.getLong("promotion_sns_10days_date_key", 0) + "";
            data[i++] = pref.getLong("sns_post_last_date_key", 0) + "";
            data[i++] = pref.getLong("last_tracking_data_record_date_key", 0) + "";
            data[i++] = pref.getLong("sns_present_date_key", 0) + "";
            data[i++] = pref.getBoolean("3days_reuse_notification_key", false) ? "1" : "0";
            data[i++] = pref.getLong("3days_reuse_notification_date_key", 0) + "";
            data[i++] = pref.getLong("week_reuse_notification_date_key", 0) + "";
            data[i++] = pref.getLong("tips_reuse_notification_date_key", 0) + "";
            data[i++] = pref.getInt("tips_reuse_notification_count_key", 0) + "";
            // 2週間通知の項目は常に0で保存
            data[i++] = "0";
            // restoreFromSD passes over these two slots with i += 2 under the same literal test,
            // so they only hold places in the row.
            data[i++] = "0";
            data[i++] = pref.getBoolean("top_tutorial_key", false) ? "1" : "0";
            data[i++] = pref.getBoolean("alarm_setting_tutorial_key", false) ? "1" : "0";
            data[i++] = pref.getBoolean("report_daily_tutorial_key", false) ? "1" : "0";
            
            // Each title list is written as its size followed by that many titles. Restore reads
            // the count first to know how many slots to consume.
            data[i++] = alarmPresentTitleList.size() + "";
            for(String title: alarmPresentTitleList){
            	data[i++] = title;
            }
            data[i++] = sleepPresentTitleList.size() + "";
            for(String title: sleepPresentTitleList){
            	data[i++] = title;
            }
            // The skip setting sits last so that restore can treat it as optional through its
            // data.length > i check.
            data[i++] = alarmPreference.getString(context.getString(R.string.setting_common_alarm_skip_setting_key), "0");
				
            // Cancelling at this point deletes all three CSVs before returning false.
            if(asyncTask.isCancelled()){
	    		if(file.exists()){
	    			file.delete();
	    		}
	    		if(alarmFile.exists()){
	    		    alarmFile.delete();
	    		}
	    		if(commonSettingFile.exists()){
	    			commonSettingFile.delete();
	    		}
	    	    return false;
	    	}
	    	
            // writeNext writes the whole array as a single CSV line.
            writer.writeNext(data);
	    } catch (IOException e) {
	        	e.printStackTrace();
				if(file.exists()){
					file.delete();
				}
	        	if(alarmFile.exists()){
					alarmFile.delete();
	        	}
	        	if(commonSettingFile.exists()){
	        		commonSettingFile.delete();
	        	}
		    	return false;
            }finally{
	        try {
	    	    writer.close();
	    	    outWriter.close();
	        	out.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
				if(file.exists()){
					file.delete();
				}
	        	if(alarmFile.exists()){
					alarmFile.delete();
	        	}
	        	if(commonSettingFile.exists()){
	        		commonSettingFile.delete();
	        	}
		    	return false;
	        }
	    }
			
	    //全てまとめる
	    asyncTask.publishProgress(90);
	    
	    // The three files are zipped in this order under their plain names, and restoreFromSD
	    // looks up those same names after extraction.
	    File[] files = new File[]{file, alarmFile, commonSettingFile};

	    
	    // 出力ストリームのオープン
        File full_tmp_file = new File(mDownloadFileDirectoryPath, "full_tmp.data");
        FileInputStream in = null;
        ZipOutputStream zipOut = null;
        // full_tmp.data is the file left behind on success. A failure to open it is only printed
        // here.
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(full_tmp_file));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // The buffer size caps each copy step at 1024 bytes.
        byte[] tmp = new byte[1024];         // 一時バッファ
        int len;                             // ファイル出力時のバイト長
        
        try{
        	// 入力ファイルを順番に読み込み、ZIP出力ストリームへ書き込み
            for (int j = 0; j<files.length; j++){
                in = new FileInputStream(files[j]);
                // Entry names come from File.getName(), so the zip holds no directory parts.
                zipOut.putNextEntry(new ZipEntry(files[j].getName()));
                while ((len=in.read(tmp)) != -1) {
                    zipOut.write(tmp, 0, len);
                }
                in.close();
                zipOut.closeEntry();
            }
            // Closing the ZipOutputStream writes the archive's central directory; only after this
            // is full_tmp.data a complete zip.
            zipOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
			// On failure the partial archive is removed as well, so no half-written zip is left.
			if(full_tmp_file.exists()){
				full_tmp_file.delete();
			}
			if(file.exists()){		
				file.delete();
			}
			if(alarmFile.exists()){
				alarmFile.delete();
			}
			if(commonSettingFile.exists()){
				commonSettingFile.delete();
			}
			if(in != null){
				try{
					in.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
			if(zipOut != null){
				try{
					zipOut.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
			return false;
        } catch (IOException e) {
            e.printStackTrace();
			if(full_tmp_file.exists()){
				full_tmp_file.delete();
			}
			if(file.exists()){		
				file.delete();
			}
			if(alarmFile.exists()){
				alarmFile.delete();
			}
			if(commonSettingFile.exists()){
				commonSettingFile.delete();
			}
			if(in != null){
				try{
					in.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
			if(zipOut != null){
				try{
					zipOut.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
			return false;
        }finally{
        	// The intermediate CSVs are removed on success too, leaving only full_tmp.data in the
        	// directory.
        	if(file.exists()){
        		file.delete();
        	}
            if(alarmFile.exists()){
            	alarmFile.delete();
            }
			if(commonSettingFile.exists()){
				commonSettingFile.delete();
			}
			// These streams may already be closed; closing them again does no harm, and any
			// exception is only printed.
			if(in != null){
				try{
					in.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
			if(zipOut != null){
				try{
					zipOut.close();
				}catch(Exception e2){
					System.out.println(e2);
				}
			}
        }
        
		// Reaching 100 means the three CSVs were zipped and then removed.
		asyncTask.publishProgress(100);
		return true;
	}
	
	/**
	 * SDカードからの復元
	 * @return 復元に成功するとtrue
	 */
	public static boolean restoreFromSD(Context context, String mDownloadFileDirectoryPath, String restoreFileName, String restore_1_3FileName, IAsyncTaskPublishProgress asyncTask){
	    // restoreFileName names the zip, and restore_1_3FileName names a lone tracking CSV used
	    // only when that zip does not exist. If there is no zip and restore_1_3FileName is null,
	    // the method ends in false.
	    if(!CommonUtil.canUseExternalStorage()){
		return false;
	    }
	    
	    // isRestore1_4 is true on the zip path. It decides whether alarms and settings are
	    // restored and whether extracted files are deleted afterwards.
	    boolean isRestore1_4 = true;
	    File file = new File(mDownloadFileDirectoryPath, restoreFileName);
	    File trackingDataFile;
	    File alarmFile;
	    File commonSettingFile;
	    // The list stays empty on the lone-CSV path, so reenableAlarms then does nothing.
	    List<Alarm> alarmList1_4 = new ArrayList<Alarm>();
	    
	    if(file.exists()){ //ZIPにTRACKING,ALARM,共通設定が入っているので展開してから読み込み
    		// Alarms enabled before the restore are remembered so that every failure path can
    		// switch them back on.
    		alarmList1_4 = new SleepDataDatabase(context).getAlarmListEnable();
    		// A pending snooze, shown by a snooze_id other than -1, is cleared along with
    		// switching off the enabled alarms.
    		if(CommonUtil.getSharedPreferences(context, "AlarmClock").getInt("snooze_id", -1) != -1){
	    		SleepAlarmManager.saveSnoozeAlert(context, -1, -1);
	    	}
    		// 有効なアラームを一旦OFFにする
    		for(Alarm alarm:alarmList1_4){
    			SleepAlarmManager.enableAlarm(context, alarm, false);
    		}
	    
	    	BufferedOutputStream out = null;
	    	ZipInputStream in = null;
	    	try {
		        // ZIP入力ストリームのオープン
	            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
	            byte[] buf = new byte[1024];
	                
	            // ZipEntryを順番に読み込み、出力ストリームへ書き込み
	            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
	            	System.out.println(entry.getName());
	            	// resolveZipEntryFile keeps every extracted file inside the directory; an
	            	// entry pointing elsewhere raises IOException and the restore fails. Any entry
	            	// name is extracted, but only the three known names are read later.
	            	out = new BufferedOutputStream(new FileOutputStream(resolveZipEntryFile(mDownloadFileDirectoryPath, entry.getName())));
	                for (int len; (len = in.read(buf)) != -1; ) {
	                	// Cancel is checked once per buffer read, at most 1024 bytes, and ends
	                	// with the remembered alarms switched back on.
	                	if(asyncTask.isCancelled()){
	                		in.closeEntry();
	                		in.close();
	                		out.close();
	                		reenableAlarms(context, alarmList1_4);
	                		return false;
	                	}
	                	out.write(buf, 0, len);	
	                }
	                in.closeEntry();
	                out.close();
	            }
	        } catch (FileNotFoundException e) {
	            System.out.println(e);
	            reenableAlarms(context, alarmList1_4);
	            return false;
	        } catch (IOException e) {
	            System.out.println(e);
	            reenableAlarms(context, alarmList1_4);
	            return false;
	        } catch (Exception e){
	        	System.out.println(e);
	        	e.printStackTrace();
	        	reenableAlarms(context, alarmList1_4);
	        	return false;
	        } finally{
	        	if(in != null){
	        		try {
	        			in.close();
	        		} catch (Exception e) {
	        			System.out.println(e);
	        		}
	        	}
	        	if(out != null){
	        		try {
	        			out.close();
	        		} catch (Exception e) {
	        			System.out.println(e);
	        		}
	        	}
	        }
	                
	    	// These names match the entries backupToSD writes. If the zip lacked the tracking
	    	// entry, the exists() check below fails the restore.
	    	trackingDataFile = new File(mDownloadFileDirectoryPath, "tracking_backup.data");
	    	alarmFile = new File(mDownloadFileDirectoryPath, "alarm_backup.data");
	    	commonSettingFile = new File(mDownloadFileDirectoryPath, "alarm_common_backup.data");
	    }else{ //TRACKINGデータ単体のファイルの場合
	    	// On the lone-CSV path only tracking data is restored; alarms and settings stay as
	    	// they are.
	    	isRestore1_4 = false;
	    	if(restore_1_3FileName != null){
	    		trackingDataFile = new File(mDownloadFileDirectoryPath, restore_1_3FileName);
	    	}else{
	    		trackingDataFile = null;
	    	}
	    	alarmFile = null;
	    	commonSettingFile = null;
	    }
	    // Extraction covers progress 0 to 10.
	    asyncTask.publishProgress(10);
	    
	    if(trackingDataFile == null || !trackingDataFile.exists()){
	    	reenableAlarms(context, alarmList1_4);
	    	return false;
	    }
	    
	    // ここで一旦全削除
	    SleepDataDatabase db = new SleepDataDatabase(context);
	    // restored becomes true only after setTransactionSuccessful. The finally uses it to decide
	    // whether the old alarms must be switched back on.
	    boolean restored = false;
	    
	    try {
	    	// One transaction spans the tracking, send and alarm table changes, so any early
	    	// return or exception rolls them all back in endTransaction. Preference writes are not
	    	// part of it.
	    	db.mDb.beginTransaction();
	    	CSVReader reader = null;
	    	try {
	    		// send is emptied here. The report ids from getAllSendReportIdList are inserted
	    		// again after the tracking rows.
	    		db.mDb.delete("send", null, null);
	    		ContentValues values = new ContentValues();
	    		values.put("delete_flag", 1);
	    		values.put("timestamp", CommonUtil.getCurrentTimeMillis(context));
	    		values.put("sync_flag", 0);
	    		// Existing tracking rows are not deleted. Every row that is live or not yet synced
	    		// gets delete_flag 1, sync_flag 0 and a fresh timestamp, while the sample rows in
	    		// traking_data are deleted outright.
	    		db.mDb.update("tracking", values, "delete_flag == 0 or sync_flag == 0", null);
	    		db.mDb.delete("traking_data", null, null);
	    		
	    		reader = new CSVReader(new FileReader(trackingDataFile));
	    		String buffer[];
	    		// fileLength is the progress divisor; the byte count built below estimates how far
	    		// into the file the reader has got.
	    		long fileLength = trackingDataFile.length();
	    		int count = 0;
	    		while((buffer = reader.readNext()) != null){
	    			TrackingData trackingData = new TrackingData();
	    			List<Short> valueList = new ArrayList<Short>();
	    			int index = 0;
	    			// Fields are read in backup order. A short or non-numeric row throws an
	    			// unchecked exception that leaves the method, after the finally blocks roll
	    			// back and switch the alarms back on.
	    			trackingData.setStartDate(Long.parseLong(buffer[index++]));
	    			trackingData.setEndDate(Long.parseLong(buffer[index++]));
	    			trackingData.setTrackingStartDate(Long.parseLong(buffer[index++]));
	    			trackingData.setTrackingEndDate(Long.parseLong(buffer[index++]));
	    			trackingData.setSnooze_cnt(Integer.parseInt(buffer[index++]));
	    			trackingData.setSelf_rate(Integer.parseInt(buffer[index++]));
	    			trackingData.setDeep_sleep_time(Long.parseLong(buffer[index++]));
	    			trackingData.setRem_slepp_sensitivity(Integer.parseInt(buffer[index++]));
	    			// The bytes of the first nine fields, plus one separator each, are added to
	    			// count. Quotes and line ends are ignored, so this is only an estimate.
	    			for(int i = 0; i < 9; i++){
	    				count += buffer[i].getBytes().length + 1; 
	    			}

	    			int valueListCount = Integer.parseInt(buffer[index++]);
	    			
	    			// Both i and index are 9 here, so they walk the same columns. For example, a
	    			// count of 3 reads columns 9 to 11 and leaves index at 12, the active flag.
	    			for(int i = 9; i < 9 + valueListCount; i++, index++){
	    				valueList.add(Short.parseShort(buffer[index]));
	    				count += buffer[i].getBytes().length + 1; 
	    				
	    				// Returning false reaches endTransaction without success, so the marked
	    				// and deleted rows come back.
	    				if(asyncTask.isCancelled()){
	    					return false;
	    				}
	    			}

	    			trackingData.setAccelerometerValuesList(valueList);
	    			
	    			// Older CSVs without the trailing flag restore every row as active.
	    			if(buffer.length > index){
	    				trackingData.setActive(Integer.parseInt(buffer[index]) == 1);
	    			}else{
	    				trackingData.setActive(true);
	    			}
	    			
	    			if(asyncTask.isCancelled()){
	    				return false;
	    			}
	    			
	    			ContentValues values2 = new ContentValues();
	    			values2.put("start_date", trackingData.getStartDate());
	    			values2.put("end_date", trackingData.getEndDate());
	    			values2.put("tracking_start_date", trackingData.getTrackingStartDate());
	    			values2.put("tracking_end_date", trackingData.getTrackingEndDate());
	    			values2.put("snooze_cnt", trackingData.getSnooze_cnt());
	    			values2.put("self_rate", trackingData.getSelf_rate());
	    			values2.put("deep_sleep_time", trackingData.getDeep_sleep_time());
	    			values2.put("rem_slepp_sensitivity", trackingData.getRem_slepp_sensitivity());
	    			values2.put("active", trackingData.isActive() ? 1 : 0);
	    			values2.put("timestamp", CommonUtil.getCurrentTimeMillis(context));
	    			// insert returns the new row id, or -1 on failure, and that id becomes
	    			// tracking_id for the sample row.
	    			int trackingId = (int)db.mDb.insert("tracking", null, values2);
	    			
	    			{ 	
	    				// 加速度の値リストをシリアライズして保存
	    				byte[] value = new byte[1];
	    				// The sample list is stored as a Java-serialized List<Short> blob. If
	    				// serialization fails, the stored value stays the one-byte array set just
	    				// above.
	    				ByteArrayOutputStream bao = null;
	    				ObjectOutput oo = null;
	    				try{
	    					bao = new ByteArrayOutputStream();
	    					oo = new ObjectOutputStream(bao);
	    					oo.writeObject(trackingData.getAccelerometerValuesList());
	    					value = bao.toByteArray();
	    				}catch(IOException e){
	    					e.printStackTrace();
	    				}finally{
	    					try{
	    						oo.close();
	    						bao.close();
	    					}catch(IOException e){
	    						e.printStackTrace();
	    					}
	    				}
	    				
	    				values2 = new ContentValues();
	    				values2.put("tracking_id", trackingId);
	    				values2.put("value", value);
	    				db.mDb.insert("traking_data", null, values2);
	    			}
	    			
	    			// Progress here starts at 10 and rises with the byte estimate: a 1000-byte
	    			// file with 500 bytes counted shows 10 + 40 = 50.
	    			asyncTask.publishProgress(10 + (int)(count * 80 / fileLength));
	    		}
	    	}catch(IOException e){
	    		// If the tracking file cannot be read, the extracted files are removed (zip path
	    		// only) and false is returned. The outer finally then rolls back and switches the
	    		// alarms back on.
	    		e.printStackTrace();
	    		if(isRestore1_4 && trackingDataFile.exists()){
	    			trackingDataFile.delete();
	    		}
	    		if(isRestore1_4 && alarmFile != null && alarmFile.exists()){
	    			alarmFile.delete();
	    		}
	    		if(isRestore1_4 && commonSettingFile != null && commonSettingFile.exists()){
	    			commonSettingFile.delete();
	    		}
	    		return false;
	    	}finally{
	    		if(reader != null){
	    			try {
	    				reader.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}
	    	
	    	// Each saved report id is put back into send by a statement that sets _no to one above
	    	// the current maximum. It skips the insert when another row already carries that
	    	// report_id, not counting the row with the smallest _no.
	    	List<Integer> sendTagIdList = db.getAllSendReportIdList();
	    	SQLiteStatement stmt = db.mDb.compileStatement(
	    			"insert into send(_no, report_id) "
	    			+ "select (select max(_no) from send) + 1, ? "
	    			+ "where not exists (select 1 from send "
	    			+ "where report_id = ? and _no != (select min(_no) from send));");
	    	for(int i = 0; i < sendTagIdList.size(); i++) {
	    		stmt.bindLong(1, sendTagIdList.get(i));
	    		stmt.bindLong(2, sendTagIdList.get(i));
	    		stmt.executeInsert();
	    	}
	    	
	    	asyncTask.publishProgress(80);
	    	
	    	// Alarms and settings are restored only on the zip path.
	    	if(isRestore1_4 && alarmFile != null && alarmFile.exists()){
	    		reader = null;
	    		
	    		try {
	    			// The whole alarm table is cleared inside the transaction, so a failure below
	    			// brings the old rows back on rollback.
	    			db.mDb.delete("alarm", null, null);
	    			reader = new CSVReader(new FileReader(alarmFile));
	    			String buffer[];
	    			while((buffer = reader.readNext()) != null){
	    				int index = 0;
	    				// The parsed id goes to the constructor and is then replaced by -1 before
	    				// insertAlarm.
	    				Alarm alarm = new Alarm(Integer.parseInt(buffer[index++]));
	    				alarm.setId(-1);
	    				alarm.setType(Alarm.AlarmType.valueOf(Integer.parseInt(buffer[index++])));
	    				alarm.setActive(Integer.parseInt(buffer[index++]) == 1);
	    				alarm.setTitle(buffer[index++]);
	    				alarm.setTimeOfHour(Integer.parseInt(buffer[index++]));
	    				alarm.setTimeOfMinute(Integer.parseInt(buffer[index++]));
	    				alarm.setTimerOfHour(Integer.parseInt(buffer[index++]));
	    				alarm.setTimerOfMinute(Integer.parseInt(buffer[index++]));
	    				alarm.setTime(Long.parseLong(buffer[index++]));
	    				alarm.setDaysOfWeek(new Alarm.DaysOfWeek(Byte.parseByte(buffer[index++])));
	    				// An empty sound field becomes null. Backup writes it empty when the alarm
	    				// has no sound URI or when tracking data was left out.
	    				alarm.setSoundResourceUri(buffer[index].length() == 0 ? null : buffer[index]);
	    				index++;
	    				// Volume is parsed as a double and truncated, so both 70 and 70.0 are
	    				// accepted.
	    				alarm.setSoundVolume((int)Double.parseDouble(buffer[index++]));
	    				alarm.setUntilMaxVolumeTime(Integer.parseInt(buffer[index++]));
	    				alarm.setVibration(Integer.parseInt(buffer[index++]) == 1);
	    				alarm.setVibrationStartOffset(Integer.parseInt(buffer[index++]));
	    				alarm.setSoundSecond(Integer.parseInt(buffer[index++]));
	    				alarm.setSnoozeMinutes(Integer.parseInt(buffer[index++]));
	    				alarm.setSmartAlarm(Integer.parseInt(buffer[index++]) == 1);
	    				alarm.setActionType(Alarm.AlarmStopActionType.valueOf(Integer.parseInt(buffer[index++])));
	    				alarm.setQuickAlarm(Integer.parseInt(buffer[index++]) == 1);
	    				alarm.setHoliday(Integer.parseInt(buffer[index++]) == 1);
	    				// Rows with only 21 fields carry no speech clock column; the flag then
	    				// keeps the Alarm default.
	    				if(buffer.length > index){
	    					alarm.setSpeechClock(Integer.parseInt(buffer[index++]) == 1);
	    				}
	    				
	    				if(asyncTask.isCancelled()){
	    					return false;
	    				}
	    				db.insertAlarm(alarm);
	    			}
	    		}catch (IOException e) {
	    			e.printStackTrace();
	    			// Only the zip path reaches this catch, so all three files are non-null here.
	    			if(trackingDataFile.exists()){
	    				trackingDataFile.delete();
	    			}
	    			if(alarmFile.exists()){
	    				alarmFile.delete();
	    			}
	    			if(commonSettingFile.exists()){
	    				commonSettingFile.delete();
	    			}
	    			return false;
	    		}finally{
	    			if(reader != null){
	    				try {
	    					reader.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}
	    		asyncTask.publishProgress(90);
	    		
	    		reader = null;
	    		try {
	    			// A missing settings file raises FileNotFoundException, handled below as an
	    			// IOException that fails the whole restore. An empty file yields null and
	    			// leaves the preferences unchanged.
	    			reader = new CSVReader(new FileReader(commonSettingFile));
	    			String data[] = reader.readNext();
	    			if (data != null) {
	    				SharedPreferences alarmPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
	    				SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
	    				// There is one editor for alarm_common_preference and one for the default
	    				// preferences. Neither commits until the whole row has been read.
	    				SharedPreferences.Editor prefEdit = alarmPreference.edit();
	    				SharedPreferences.Editor prefEdit2 = pref.edit();
	    				int i = 0;
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_snooze_count_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_stop_button_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_smart_setting_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_tracking_offset_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_auto_mute_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_ostracized_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_calc_key), data[i++]);
	    				prefEdit.putString(context.getString(R.string.setting_common_alarm_shake_key), data[i++]);
	    				prefEdit.putBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), data[i++].equals("1"));
	    				prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), data[i++]);
	    				// The volume may have been saved as a decimal string; it is stored back as
	    				// an integer string, so 40.0 becomes 40.
	    				prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), "" + (int)Double.parseDouble(data[i++]));
	    				prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), data[i++]);
	    				
	    				int backgroundColor = context.getResources().getColor(R.color.trance_backgraound); 
	    				try{
	    					// i++ runs before parseInt, so a value that does not parse still
	    					// advances to the next slot while the resource colour is kept.
	    					backgroundColor = Integer.parseInt(data[i++]);
	    				}catch(NumberFormatException e){
	    				}
	    				prefEdit.putInt(context.getString(R.string.setting_common_alarm_background_color_key), backgroundColor);
	    				
	    				// Rows in older formats may stop early. The sound-stream flag is slot 15
	    				// and needs at least 16 fields; otherwise true is stored.
	    				prefEdit.putBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), data.length >= 16 ? data[i++].equals("1") : true);
	    				
	    				// Slot 16 onward exists only in rows of at least 17 fields. Shorter rows
	    				// restore only the settings up to this point.
	    				if(data.length >= 17){
	    					prefEdit.putBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), data[i++].equals("1"));
	    					prefEdit2.putBoolean("present_campaign_msg_key", data[i++].equals("1"));
	    					prefEdit2.putInt("tracking_data_count_key", Integer.parseInt(data[i++]));
	    					prefEdit2.putInt("tracking_data_present_count_key", Integer.parseInt(data[i++]));
	    					prefEdit2.putInt("tracking_data_current_count_key", Integer.parseInt(data[i++]));
	    					prefEdit2.putLong("promotion_month_end_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("promotion_month_end_sns_date_key", Long.parseLong(data[i++]));
	    					if("GooglePlay".equals("au")){
	    						prefEdit2.putBoolean("review2_key", data[i++].equals("1"));
	    						prefEdit2.putLong("review2_date_key", Long.parseLong(data[i++]));
	    					}else{
	    						prefEdit2.putBoolean("review_key", data[i++].equals("1"));
	    						prefEdit2.putLong("review_date_key", Long.parseLong(data[i++]));
	    					}
	    					prefEdit2.putBoolean("promotion_sns_3days_post_key", data[i++].equals("1"));
	    					prefEdit2.putBoolean("promotion_sns_3days_no_thank_you_key", data[i++].equals("1"));
	    					prefEdit2.putLong("promotion_sns_3days_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putBoolean("promotion_sns_10days_no_thank_you_key", data[i++].equals("1"));
	    					prefEdit2.putLong("promotion_sns_10days_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("sns_post_last_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("last_tracking_data_record_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("sns_present_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putBoolean("3days_reuse_notification_key", data[i++].equals("1"));
	    					prefEdit2.putLong("3days_reuse_notification_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("week_reuse_notification_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putLong("tips_reuse_notification_date_key", Long.parseLong(data[i++]));
	    					prefEdit2.putInt("tips_reuse_notification_count_key", Integer.parseInt(data[i++]));
	    					// The two literals are equal, so this branch passes over the two
	    					// placeholder slots that backup writes as 0.
	    					if(!"GooglePlay".equals("GooglePlay")){
	    						prefEdit2.putLong("2weeks_reuse_notification_date_key", Long.parseLong(data[i++]));
	    						prefEdit2.putInt("2weeks_reuse_notification_count_key", Integer.parseInt(data[i++]));
	    					}else{
	    						i += 2;
	    					}
	    					prefEdit2.putBoolean("top_tutorial_key", data[i++].equals("1"));
	    					prefEdit2.putBoolean("alarm_setting_tutorial_key", data[i++].equals("1"));
	    					prefEdit2.putBoolean("report_daily_tutorial_key", data[i++].equals("1"));
	    					GrowthHackDatabase growthHackDb = new GrowthHackDatabase(context);
	    					// The present lists are replaced, not merged.
	    					growthHackDb.deletePresentTable();
	    					int alarmPresentTitleListSize = Integer.parseInt(data[i++]);
	    					for(int j = 0; j < alarmPresentTitleListSize; j++){
	    						growthHackDb.insertPresent(data[i++], OriginalSoundData.SoundType.ALARM);
	    					}
	    					int sleepPresentTitleListSize = Integer.parseInt(data[i++]);
	    					for(int j = 0; j < sleepPresentTitleListSize; j++){
	    						growthHackDb.insertPresent(data[i++], OriginalSoundData.SoundType.SLEEP_INC);
	    					}

	    					// The skip setting is optional: a row with no slot after the title
	    					// lists keeps the current value.
	    					if(data.length > i){
	    						prefEdit.putString(context.getString(R.string.setting_common_alarm_skip_setting_key), data[i++]);
	    					}
	    				}
	    				// commit writes synchronously, so the preferences are saved before the
	    				// transaction is marked successful.
	    				prefEdit.commit();
	    				prefEdit2.commit();	
	    			}
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			if(trackingDataFile.exists()){
	    				trackingDataFile.delete();
	    			}
	    			if(alarmFile.exists()){	
	    				alarmFile.delete();
	    			}
	    			if(commonSettingFile.exists()){
	    				commonSettingFile.delete();
	    			}
	    			return false;
	    		}finally{
	    			if(reader != null){
	    				try {
	    					reader.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}
	    	}
	    	
	    	// This point is reached only when every step above finished without returning; only
	    	// then do the database changes persist.
	    	db.mDb.setTransactionSuccessful();
	    	restored = true;
	    	asyncTask.publishProgress(100);
	    	return true;
	    } finally{
	    	// endTransaction commits or rolls back depending on setTransactionSuccessful. It runs
	    	// on every return inside the try, cancels included.
	    	db.mDb.endTransaction();
	    	// A rolled-back restore leaves the alarm table as it was, so its alarms go back on.
	    	if(!restored){
	    		reenableAlarms(context, alarmList1_4);
	    	}
	    	db.close();
	    	// Setting sync starts whether or not the restore succeeded.
	    	CommonUtil.startSettingSync(context);
	    	
	    	// Extracted files are deleted only on the zip path; a lone CSV chosen by the caller
	    	// stays in place.
	    	if(isRestore1_4 && trackingDataFile.exists()){	
	    		trackingDataFile.delete();
	    	}
	    	
	    	if(isRestore1_4){
	    		// After a zip restore, the snooze is cleared, expired alarms are disabled and the
	    		// next alert is scheduled from whatever the alarm table now holds.
	    		SleepAlarmManager.saveSnoozeAlert(context, -1, -1);
	    		SleepAlarmManager.disableExpiredAlarms(context);
	    		SleepAlarmManager.setNextAlert(context);

	    		// This reads the notification switch just restored, or its old value if the
	    		// restore failed. Topic subscription waits on the Play services check, while the
	    		// local notification calls run either way.
	    		if(CommonUtil.getSharedPreferences(context, "alarm_common_preference").getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), context.getResources().getBoolean(R.bool.notification_default_allow))){
	    			if(CommonUtil.checkPlayService(context.getApplicationContext())){
	    				FirebaseMessaging.getInstance().subscribeToTopic("notification");
	    			}
	    			NotificationReceiver.removeNotificationAlarm(context);
	    		}else{
	    			if(CommonUtil.checkPlayService(context.getApplicationContext())){
	    				FirebaseMessaging.getInstance().unsubscribeFromTopic("notification");
	    			}
	    			NotificationReceiver.removeNotification(context);
	    		}
	    	}
	    	
	    	if(alarmFile != null && alarmFile.exists()){	
	    		alarmFile.delete();
	    	}
	    	
	    	if(commonSettingFile != null && commonSettingFile.exists()){
	    		commonSettingFile.delete();
	    	}
	    }
	}

	/**
	 * Switches the given alarms back on; enableAlarm schedules the next alert.
	 */
	private static void reenableAlarms(Context context, List<Alarm> alarmList) {
		for(Alarm alarm: alarmList){
			SleepAlarmManager.enableAlarm(context, alarm, true);
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the comparison. The separator is
	 * appended so a sibling such as /sd/backup2 does not pass as inside /sd/backup. For example,
	 * entry ../x under /sd/backup resolves to /sd/x and throws IOException.
	 */
	private static File resolveZipEntryFile(String dirPath, String entryName) throws IOException {
		String basePath = new File(dirPath).getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		File target = new File(dirPath, entryName).getCanonicalFile();
		if(!target.getPath().startsWith(basePath)){
			throw new IOException("Invalid zip entry: " + entryName);
		}
		return target;
	}

	/**
	 * Replaces the whole alarm table with the given list while holding SleepDataDatabase.lock_obj,
	 * then reschedules. The list is sorted in place by id, so the caller sees its order change.
	 */
	public static void replaceAllAlarmList(Context context, List<Alarm> alarmList) {
		synchronized(SleepDataDatabase.lock_obj){
			SleepDataDatabase db = new SleepDataDatabase(context);
			db.mDb.delete("alarm", null, null);
			Collections.sort(alarmList,new Comparator<Alarm>(){
				@Override
				public int compare(Alarm lhs, Alarm rhs) {
					return lhs.getId() - rhs.getId();
				}
			});
			for(Alarm alarm:alarmList){
				// Each alarm's id is set to -1 before insertAlarm, and the raw type, action and
				// repeat fields are turned into typed values.
				alarm.setId(-1);
				alarm.setType(Alarm.AlarmType.valueOf(alarm.type));
				// When actionType2 is -2, the stop action comes from actionType instead.
				if(alarm.actionType2 == -2){
					alarm.setActionType(Alarm.AlarmStopActionType.valueOf(alarm.actionType));
				}else{
					alarm.setActionType(Alarm.AlarmStopActionType.valueOf(alarm.actionType2));
				}
				alarm.setDaysOfWeek(new Alarm.DaysOfWeek(alarm.repeatAtWeek));
				// Sound URIs are cleared, so every inserted alarm has none.
				alarm.setSoundResourceUri(null);
				db.insertAlarm(alarm);
			}
			// Once every alarm is inserted, the snooze is cleared, expired alarms are disabled and
			// the next alert is scheduled.
			SleepAlarmManager.saveSnoozeAlert(context, -1, -1);
			SleepAlarmManager.disableExpiredAlarms(context);
			SleepAlarmManager.setNextAlert(context);
		}
	}
	
	/**
	 * Numbers in the map arrive as Double and flags as Boolean; each number is truncated with
	 * intValue or longValue. Every key read from here through report_daily_tutorial must be
	 * present, since a missing one fails on the cast or the unboxing.
	 */
	public static void setAllCommonSettings(Context context, Map<String, Object> common_setting){
		
		SharedPreferences alarmPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEdit = alarmPreference.edit();
		SharedPreferences.Editor prefEdit2 = pref.edit();
    
		prefEdit.putString(context.getString(R.string.setting_common_alarm_snooze_count_key), String.valueOf(((Double)common_setting.get("snooze_count_key")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_stop_button_key), String.valueOf(((Double)common_setting.get("stop_button")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_smart_setting_key), String.valueOf(((Double)common_setting.get("smart_setting")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), String.valueOf(((Double)common_setting.get("tracking_sensitivity")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_tracking_offset_key), String.valueOf(((Double)common_setting.get("tracking_offset")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), String.valueOf(((Double)common_setting.get("auto_airplane_mode")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_auto_mute_key), String.valueOf(((Double)common_setting.get("auto_mute")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_ostracized_key), String.valueOf(((Double)common_setting.get("ostracized")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_calc_key), String.valueOf(((Double)common_setting.get("calc")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_common_alarm_shake_key), String.valueOf(((Double)common_setting.get("shake")).intValue()));
		prefEdit.putBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), (Boolean)common_setting.get("sleep_inducing_sound_onoff"));
		// String.valueOf turns a missing value into the text "null" instead of failing.
		prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), String.valueOf(common_setting.get("sleep_inducing_sound")));
		prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), String.valueOf(((Double)common_setting.get("sleep_inducing_sound_volume")).intValue()));
		prefEdit.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), String.valueOf(((Double)common_setting.get("sleep_inducing_sound_auto_stop")).intValue()));
		prefEdit.putBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), (Boolean)common_setting.get("alarm_sound_stream_alarm"));
		prefEdit.putBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), (Boolean)common_setting.get("notification_on_off"));
		prefEdit2.putBoolean("present_campaign_msg_key", (Boolean)common_setting.get("present_campaign_msg"));
		prefEdit2.putInt("tracking_data_count_key", ((Double)common_setting.get("tracking_data_count")).intValue());
		prefEdit2.putInt("tracking_data_present_count_key", ((Double)common_setting.get("tracking_data_present_count")).intValue());
		prefEdit2.putInt("tracking_data_current_count_key", ((Double)common_setting.get("tracking_data_current_count")).intValue());
		prefEdit2.putLong("promotion_month_end_date_key", ((Double)common_setting.get("promotion_month_end_date")).longValue());
		prefEdit2.putLong("promotion_month_end_sns_date_key", ((Double)common_setting.get("promotion_month_end_sns_date")).longValue());
		if("GooglePlay".equals("au")){
			prefEdit2.putBoolean("review2_key", (Boolean)common_setting.get("review"));
			prefEdit2.putLong("review2_date_key", ((Double)common_setting.get("review_date")).longValue());
		}else{
			prefEdit2.putBoolean("review_key", (Boolean)common_setting.get("review"));
			prefEdit2.putLong("review_date_key", ((Double)common_setting.get("review_date")).longValue());
		}
		prefEdit2.putBoolean("promotion_sns_3days_post_key", (Boolean)common_setting.get("promotion_sns_3days_post"));
		prefEdit2.putBoolean("promotion_sns_3days_no_thank_you_key", (Boolean)common_setting.get("promotion_sns_3days_no_thank_you"));
		prefEdit2.putLong("promotion_sns_3days_date_key", ((Double)common_setting.get("promotion_sns_3days_date")).longValue());
		prefEdit2.putBoolean("promotion_sns_10days_no_thank_you_key", (Boolean)common_setting.get("promotion_sns_10days_no_thank_you"));
		prefEdit2.putLong("promotion_sns_10days_date_key", ((Double)common_setting.get("promotion_sns_10days_date")).longValue());
		prefEdit2.putLong("sns_post_last_date_key", ((Double)common_setting.get("sns_post_last_date")).longValue());
		prefEdit2.putLong("last_tracking_data_record_date_key", ((Double)common_setting.get("last_tracking_data_record_date")).longValue());
		prefEdit2.putLong("sns_present_date_key", ((Double)common_setting.get("sns_present_date")).longValue());
		prefEdit2.putBoolean("3days_reuse_notification_key", (Boolean)common_setting.get("3days_reuse_notification"));
		prefEdit2.putLong("3days_reuse_notification_date_key", ((Double)common_setting.get("3days_reuse_notification_date")).longValue());
		prefEdit2.putLong("week_reuse_notification_date_key", ((Double)common_setting.get("week_reuse_notification_date")).longValue());
		prefEdit2.putLong("tips_reuse_notification_date_key", ((Double)common_setting.get("tips_reuse_notification_date")).longValue());
		prefEdit2.putInt("tips_reuse_notification_count_key", ((Double)common_setting.get("tips_reuse_notification_count")).intValue());
		if(!"GooglePlay".equals("GooglePlay")){
			prefEdit2.putLong("2weeks_reuse_notification_date_key", ((Double)common_setting.get("tips_reuse_notification_date")).longValue());
			prefEdit2.putInt("2weeks_reuse_notification_count_key", ((Double)common_setting.get("tips_reuse_notification_count")).intValue());
		}
		prefEdit2.putBoolean("top_tutorial_key", (Boolean)common_setting.get("top_tutorial"));
		prefEdit2.putBoolean("alarm_setting_tutorial_key", (Boolean)common_setting.get("alarm_setting_tutorial"));
		prefEdit2.putBoolean("report_daily_tutorial_key", (Boolean)common_setting.get("report_daily_tutorial"));
		
		// review_key is written again here and defaults to true when review is absent; this value
		// replaces the one set above.
		prefEdit2.putBoolean("review_key", 
				common_setting.get("review") == null ? true : (Boolean)common_setting.get("review"));
		prefEdit.putBoolean(context.getString(R.string.setting_common_alarm_tracking_proximity_sensor_key),
				common_setting.get("proximity_sensor_on_off") == null ? true : (Boolean)common_setting.get("proximity_sensor_on_off"));
		// Auto-sleep keys are written only when auto_sleep_record exists. Its time range then
		// defaults to 00:00 to 07:00.
		if(common_setting.get("auto_sleep_record") != null){
			prefEdit.putBoolean(context.getString(R.string.setting_common_allow_auto_sleep_record_key),
				(Boolean)common_setting.get("auto_sleep_record"));
			prefEdit.putString("auto_sleep_time_range_start_time_key",
					common_setting.get("auto_sleep_record_start_date") == null ? 
					"00:00" : (String)common_setting.get("auto_sleep_record_start_date"));
			prefEdit.putString("auto_sleep_time_range_end_time_key", 
					common_setting.get("auto_sleep_record_end_date") == null ? 
					"07:00" : (String)common_setting.get("auto_sleep_record_end_date"));
		}
		// From here on, an absent key falls back to a fixed default: audio quality 1, recording
		// level 2, save term 5 and judgment algorithm 1.
		prefEdit.putString("record_snore_audio_quality_key", 
				common_setting.get("reord_snore_audio_quality") == null ? String.valueOf(1)
				: String.valueOf(((Double)common_setting.get("reord_snore_audio_quality")).intValue()));
		prefEdit.putString("record_snore_reording_level_key", String.valueOf(
				common_setting.get("record_snore_reording_level") == null ? 2
				: ((Double)common_setting.get("record_snore_reording_level")).intValue()));
		prefEdit.putString("record_data_save_term_key", String.valueOf(
				common_setting.get("record_data_save_term") == null ? 5
				: ((Double)common_setting.get("record_data_save_term")).intValue()));
		prefEdit.putString("record_snore_judgment_algorithm_key", 
				common_setting.get("record_snore_judgment_algorithm") == null ? String.valueOf(1) 
				: String.valueOf(((Double)common_setting.get("record_snore_judgment_algorithm")).intValue()));
		prefEdit2.putBoolean("PremiumPromotionFirstKey", common_setting.get("premium_promotion_first") == null ? 
				false : (Boolean)common_setting.get("premium_promotion_first"));
		prefEdit2.putLong("PremiumPromotionFirstDateKey", common_setting.get("premium_promotion_first_date") == null ? 
				0 : ((Double)common_setting.get("premium_promotion_first_date")).longValue());
		prefEdit2.putLong("PremiumPromotionLastDateKey", common_setting.get("premium_promotion_last_date") == null ? 
				0 : ((Double)common_setting.get("premium_promotion_last_date")).longValue());
		prefEdit2.putLong("PremiumPromotion7daysCountKey", common_setting.get("premium_promotion_7days_count") == null ? 
				0 : ((Double)common_setting.get("premium_promotion_7days_count")).intValue());
	    // When account_create_date is absent, the current time from
	    // getCurrentTimeMillisDefaultSystemTime is used.
	    CommonUtil.setAccountCreateDate(context, common_setting.get("account_create_date") == null ? CommonUtil.getCurrentTimeMillisDefaultSystemTime(context) : ((Double)common_setting.get("account_create_date")).longValue());
		prefEdit2.putBoolean("sleep_analysis_best_use_app_key", 
				common_setting.get("sleep_analysis_best_use_app") == null ? true : (Boolean)common_setting.get("sleep_analysis_best_use_app"));
		prefEdit2.putInt("sleep_analysis_best_start_key", 
				common_setting.get("sleep_analysis_best_start") == null ? -1 : ((Double)common_setting.get("sleep_analysis_best_start")).intValue());
		prefEdit2.putInt("sleep_analysis_best_end_key", 
				common_setting.get("sleep_analysis_best_end") == null ? -1 : ((Double)common_setting.get("sleep_analysis_best_end")).intValue());
		prefEdit.putBoolean(context.getString(R.string.setting_common_sleep_memo_logging_on_off_key), 
				common_setting.get("sleep_memo_logging_on_off") ==  null ? false : (Boolean)common_setting.get("sleep_memo_logging_on_off"));
		prefEdit.putString(context.getString(R.string.setting_common_sleep_memo_list_height_key),
				common_setting.get("sleep_memo_list_height") == null ? "1" 
				: String.valueOf(((Double)common_setting.get("sleep_memo_list_height")).intValue()));
		
		// The present tables are cleared and refilled. Both lists must be non-null because the
		// loops below iterate them directly.
		GrowthHackDatabase growthHackDb = new GrowthHackDatabase(context);
    	growthHackDb.deletePresentTable();
    	
		List<String> alarmPresent = (List<String>)common_setting.get("alarm_present");
		List<String> sleepPresent = (List<String>)common_setting.get("sleep_sound_present");
		
		for(String present: alarmPresent){
			growthHackDb.insertPresent(present, OriginalSoundData.SoundType.ALARM);
		}
		
		for(String present: sleepPresent){
			growthHackDb.insertPresent(present, OriginalSoundData.SoundType.SLEEP_INC);
		}
		
		// apply writes to disk asynchronously but updates the in-memory preferences at once, so
		// the getBoolean just below sees the new notification value.
		prefEdit.apply();
		prefEdit2.apply();
		
		// When notifications are on, two topics are subscribed, with an _en suffix for
		// non-Japanese locales. Otherwise the stored flag is turned off and notifications are
		// cleared.
		if(alarmPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), context.getResources().getBoolean(R.bool.notification_default_allow))){
			FirebaseMessaging.getInstance().subscribeToTopic("notification"+(CommonUtil.isJa(context) ? "" : "_en"));
			FirebaseMessaging.getInstance().subscribeToTopic("notification_GooglePlay"+(CommonUtil.isJa(context) ? "" : "_en"));
			CommonUtil.setFcm(context, true);
		}else{
			CommonUtil.setFcm(context, false);
			NotificationReceiver.removeNotification(context);
		}

	}
	
	/**
	 * Progress sink used by both backup and restore. The values passed are percentages, and
	 * isCancelled is polled between steps so the work can stop with a false result.
	 */
	public interface IAsyncTaskPublishProgress{
		void publishProgress(int progress);
		boolean isCancelled();
	}
}
