/*
 * Backs up sleep tracking records, alarms and app settings to external storage as CSV files packed
 * into one zip, and restores them from such a zip or from a bare tracking CSV. backupToSD writes
 * three CSV files in order (tracking rows, alarm rows, one settings row), reporting progress from
 * 0 to 80, 80 to 90 and 90 to 100, then zips them and deletes the CSVs. restoreFromSD disables
 * enabled alarms, unzips the archive into the same directory and replaces the tracking and alarm
 * tables inside one database transaction. It then rewrites preferences and reschedules alarms and
 * notifications. Both methods poll the caller's cancel flag between steps and return false on
 * cancellation or failure.
 */
package jp.co.evrerio.sleep.pokemedi.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.gcm.GCMAccessor;
import jp.co.evrerio.sleep.pokemedi.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.lib.opencsv.CSVWriter;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.tracking.TrackingData;

/**
 * Stateless helper: every member is static, and the field order each backup writer uses must match
 * the index order its restore reader expects.
 */
public class BackupUtil {
	/**
	 * Callback that lets a background task report percent progress (0 to 100) and be cancelled.
	 * Both methods poll isCancelled between records and stop with false when it returns true.
	 */
	public interface IAsyncTaskPublishProgress {
		public boolean isCancelled();
		public void publishProgress(int progress);
	}
	
	/**
	 * Full backup, including tracking data and alarm sound URIs.
	 */
	public static boolean backupToSD(Context context, String mDownloadFileDirectoryPath, IAsyncTaskPublishProgress publishProgress) {
		return backupToSD(context, mDownloadFileDirectoryPath, publishProgress, true);
	}
	
	/**
	 * Returns true only after the zip has been written and the intermediate CSVs deleted. When
	 * includeSleepData is false, the tracking CSV is still created but left empty, and alarm sound
	 * URIs are written as empty strings.
	 */
	public static boolean backupToSD(Context context, String mDownloadFileDirectoryPath, IAsyncTaskPublishProgress publishProgress, boolean includeSleepData) {
		if(CommonUtil.canUseExternalStorage()) {
			FileOutputStream output = null;
			OutputStreamWriter owriter = null;
			CSVWriter csvOutput = null;

			//バックアップファイル保存先のディレクトリ存在チェック
			CommonUtil.checkDirectory(mDownloadFileDirectoryPath);
			
			// Name shared with the zip entry and with the file name restoreFromSD looks for after
			// unzipping.
			File file = new File(mDownloadFileDirectoryPath, "tracking_backup.data");
			SleepDataDatabase db = new SleepDataDatabase(context);
			try {
				output = new FileOutputStream(file);
				owriter = new OutputStreamWriter(output, "UTF-8");
				csvOutput = new CSVWriter(new PrintWriter(owriter));
				// Skipping this block still leaves an empty tracking file, so the zip always holds
				// three entries.
				if(includeSleepData) {
					//トラッキングデータの取得
					Cursor cursor = db.mDb.query("tracking", null, null, null, null, null, "end_date");
					
					// Used as a divisor only inside the loop, which never runs when the count is
					// zero, so an empty table cannot divide by zero.
					int max = cursor.getCount();
					try {
						int idIndex = cursor.getColumnIndexOrThrow("_id");
						int startIndex = cursor.getColumnIndexOrThrow("start_date");
						int endIndex = cursor.getColumnIndexOrThrow("end_date");
						int tStartIndex = cursor.getColumnIndexOrThrow("tracking_start_date");
						int tEndIndex = cursor.getColumnIndexOrThrow("tracking_end_date");
						int scntIndex = cursor.getColumnIndexOrThrow("snooze_cnt");
						int selfIndex = cursor.getColumnIndexOrThrow("self_rate");
						int activeIndex = cursor.getColumnIndexOrThrow("active");
						int deepIndex = cursor.getColumnIndexOrThrow("deep_sleep_time");
						int remIndex = cursor.getColumnIndexOrThrow("rem_slepp_sensitivity");
						int counter = 0;
						while (cursor.moveToNext()) {
							TrackingData trackingData = new TrackingData();
							trackingData.setId(cursor.getInt(idIndex));
							trackingData.setStartDate(cursor.getLong(startIndex));
							trackingData.setEndDate(cursor.getLong(endIndex));
							trackingData.setTrackingStartDate(cursor.getLong(tStartIndex));
							trackingData.setTrackingEndDate(cursor.getLong(tEndIndex));
							trackingData.setSnooze_cnt(cursor.getInt(scntIndex));
							trackingData.setSelf_rate(cursor.getInt(selfIndex));
							trackingData.setDeep_sleep_time(cursor.getLong(deepIndex));
							trackingData.setRem_slepp_sensitivity(cursor.getInt(remIndex));
							trackingData.setActive(cursor.getInt(activeIndex) == 1);
							//加速度データの取得
							trackingData.setAccelerometerValuesList(db.getTrackingDataValue(trackingData.getId()));
							// Checked after the per-record accelerometer query, which can be slow,
							// so a cancel takes effect before the row is built.
							if(publishProgress.isCancelled()) { // タスクをキャンセルされていたら何もせずに終了
								return false;
							}
		
							
							List<Short> list = trackingData.getAccelerometerValuesList();
							
							// Eight scalar fields, one value count, the values and a trailing
							// active flag. For example, 3 accelerometer values give 8 + 1 + 3 + 1
							// = 13 cells.
							String[] data = new String[9 + list.size() + 1];
							int i = 0;
							data[i++] = ""+trackingData.getStartDate();
							data[i++] = ""+trackingData.getEndDate();
							data[i++] = ""+trackingData.getTrackingStartDate();
							data[i++] = ""+trackingData.getTrackingEndDate();
							data[i++] = ""+trackingData.getSnooze_cnt();
							data[i++] = ""+trackingData.getSelf_rate();
							data[i++] = ""+trackingData.getDeep_sleep_time();
							data[i++] = ""+trackingData.getRem_slepp_sensitivity();
							// The count is written before the values so the reader knows where the
							// variable-length list ends and the active flag begins.
							data[i++] = ""+list.size();
							for(Short s : list) {
								data[i++] = ""+s.intValue();
							}
							data[i++] = (trackingData.isActive() ? "1" : "0");

							//タスクをキャンセルされていたら何もせずに終了
							if(publishProgress.isCancelled()) { 
								if (file.exists())
									file.delete();
								return false;
							}
							//ファイルへの書き込み
							csvOutput.writeNext(data);
							
							//進捗状況を通知
							counter++;
							// Tracking rows fill 0 to 80 percent. For example, with max = 4, the
							// rows report 20, 40, 60 and 80.
							publishProgress.publishProgress(counter * 80 / max);
						}
					} finally {
						cursor.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (file.exists())
					file.delete();
				return false;
			} finally {
				try {
					if (csvOutput != null)
						csvOutput.close();
					if (owriter != null)
						owriter.close();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (file.exists())
						file.delete();
					return false;
				}
			}

			//アラームデータをバックアップ
			List<Alarm> list = db.getAlarmList();
			// The restore inserts alarms in file order, so this reversal decides the order in
			// which alarms are re-created.
			Collections.reverse(list);
			publishProgress.publishProgress(80);
			// Written after the tracking file is closed. The error and cancel paths below delete
			// both files so no partial set is left behind.
			File alarmFile = new File(mDownloadFileDirectoryPath, "alarm_backup.data");
			try {
				output = new FileOutputStream(alarmFile);
				owriter = new OutputStreamWriter(output, "UTF-8");
				csvOutput = new CSVWriter(new PrintWriter(owriter));
				
				int counter = 0;
				for(Alarm a : list) {
					// Exactly 21 cells per alarm. Restore reads them back by fixed index 0 to 20,
					// so the two sides must change together.
					String[] data = new String[21];
					int i = 0;
					data[i++] = ""+a.getId();
					data[i++] = ""+a.getType().ordinal();
	 				data[i++] = (a.isActive() ? "1" : "0");
					data[i++] = a.getTitle();
					data[i++] = ""+a.getTimeOfHour();
					data[i++] = ""+a.getTimeOfMinute();
					data[i++] = ""+a.getTimerOfHour();
					data[i++] = ""+a.getTimerOfMinute();
					data[i++] = ""+a.getTime();
					data[i++] = ""+a.getDaysOfWeek().getCoded();
					// An empty cell is restored as a null URI, so a backup without sleep data
					// restores alarms without their custom sounds.
					if(a.getSoundResourceUri() != null && includeSleepData) {
						data[i++] = a.getSoundResourceUri();
					} else {
						data[i++] = "";
					}
					data[i++] = ""+a.getSoundVolume();
					data[i++] = ""+a.getUntilMaxVolumeTime();
					data[i++] = (a.isVibration() ? "1" : "0");
					data[i++] = ""+a.getVibrationStartOffset();
					data[i++] = ""+a.getSoundSecond();
					data[i++] = ""+a.getSnoozeMinutes();
					data[i++] = (a.isSmartAlarm() ? "1" : "0");
					data[i++] = ""+a.getActionType().ordinal();
					data[i++] = (a.isQuickAlarm() ? "1" : "0");
					data[i++] = (a.isHoliday() ? "1" : "0");

					//タスクをキャンセルされていたら何もせずに終了
					if(publishProgress.isCancelled()) { 
						if (file.exists())
							file.delete();
						if (alarmFile.exists())
							alarmFile.delete();
						return false;
					}
					//ファイルへの書き込み
					csvOutput.writeNext(data);
					
					//進捗状況を通知
					counter++;
					// Alarms fill 80 to 90 percent. For example, with 5 alarms, the first reports
					// 80 + 10/5 = 82. The loop body never runs for an empty list, so list.size()
					// is never zero here.
					publishProgress.publishProgress(80 + (counter * 10 / list.size()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (file.exists())
					file.delete();
				if (alarmFile.exists())
					alarmFile.delete();
				return false;
			} finally {
				try {
					if (csvOutput != null)
						csvOutput.close();
					if (owriter != null)
						owriter.close();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (file.exists())
						file.delete();
					if (alarmFile.exists())
						alarmFile.delete();
					return false;
				}
			}
			
			// Holds one CSV row mixing the alarm_common_preference file, the default preferences
			// and the present lists from GrowthHackDatabase.
			File alarmCommonSettingFile = new File(mDownloadFileDirectoryPath, "alarm_common_backup.data");
			try {
				//Sharedpreferenceのバックアップ
				
				//プレゼントを取得
				GrowthHackDatabase growthHackDatabase = new GrowthHackDatabase(context);
				List<String> alarmPresentList = growthHackDatabase.getPresentList(OriginalSoundData.SoundType.ALARM);
				List<String> sleepPresentList = growthHackDatabase.getPresentList(OriginalSoundData.SoundType.SLEEP_INC);
				
				
				output = new FileOutputStream(alarmCommonSettingFile);
				owriter = new OutputStreamWriter(output, "UTF-8");
				csvOutput = new CSVWriter(new PrintWriter(owriter));
				
				SharedPreferences alarmCommonSP = context.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				//書き込み
				String[] data = new String[45 + alarmPresentList.size() + sleepPresentList.size()];
				int i = 0;
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_snooze_count_key), "5");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_stop_button_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), "1");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_tracking_offset_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_auto_mute_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_ostracized_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_calc_key), "0");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_common_alarm_shake_key), "20");
				data[i++] = alarmCommonSP.getBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false) ? "1" : "0";
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_default));
				data[i++] = alarmCommonSP.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "120");
				// The color int is stored as a decimal string. Restore falls back to the resource
				// color if it cannot be parsed.
				data[i++] = alarmCommonSP.getInt(context.getString(R.string.setting_common_alarm_background_color_key), context.getResources().getColor(R.color.trance_backgraound)) + "";
				data[i++] = alarmCommonSP.getBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), true) ? "1" : "0";
				data[i++] = alarmCommonSP.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ? "1" : "0";
				data[i++] = sp.getBoolean("present_campaign_msg_key", false) ? "1" : "0";
				data[i++] = sp.getInt("tracking_data_count_key", 0) + "";
				//プレゼント
				data[i++] = sp.getInt("tracking_data_present_count_key", 0) + "";
				//トラッキングデータ数
				data[i++] = sp.getInt("tracking_data_current_count_key", 0) + "";
				//プロモーション
				data[i++] = sp.getLong("promotion_month_end_date_key", 0) + "";
				data[i++] = sp.getLong("promotion_month_end_sns_date_key", 0) + "";
				data[i++] = sp.getBoolean("review_key", false) ? "1" : "0";
				data[i++] = sp.getLong("review_date_key", 0) + "";
				data[i++] = sp.getBoolean("promotion_sns_3days_post_key", false) ? "1" : "0";
				data[i++] = sp.getBoolean("promotion_sns_3days_no_thank_you_key", false) ? "1" : "0";
				data[i++] = sp.getLong("promotion_sns_3days_date_key", 0) + "";
				data[i++] = sp.getBoolean("promotion_sns_10days_no_thank_you_key", false) ? "1" : "0";
				data[i++] = sp.getLong("promotion_sns_10days_date_key", 0) + "";
				data[i++] = sp.getLong("sns_post_last_date_key", 0) + "";
				data[i++] = sp.getLong("last_tracking_data_record_date_key", 0) + "";
				data[i++] = sp.getLong("sns_present_date_key", 0) + "";
				data[i++] = sp.getBoolean("3days_reuse_notification_key", false) ? "1" : "0";
				data[i++] = sp.getLong("3days_reuse_notification_date_key", 0) + "";
				data[i++] = sp.getLong("week_reuse_notification_date_key", 0) + "";
				data[i++] = sp.getLong("tips_reuse_notification_date_key", 0) + "";
				data[i++] = sp.getInt("tips_reuse_notification_count_key", 0) + "";
				// Two constant placeholder cells. Restore skips exactly two positions (i += 2) to
				// stay aligned.
				data[i++] = "0";
				data[i++] = "0";
				
				//チュートリアル
				data[i++] = sp.getBoolean("top_tutorial_key", false) ? "1" : "0";
				data[i++] = sp.getBoolean("alarm_setting_tutorial_key", false) ? "1" : "0";
				data[i++] = sp.getBoolean("report_daily_tutorial_key", false) ? "1" : "0";
				
				
				//プレゼント
				data[i++] = alarmPresentList.size() + "";
				for(String s : alarmPresentList)
					data[i++] = s;
				data[i++] = sleepPresentList.size() + "";
				for(String s : sleepPresentList)
					data[i++] = s;
				
				//タスクをキャンセルされていたら何もせずに終了
				if(publishProgress.isCancelled()) {
					if(file.exists())
						file.delete();
					if(alarmFile.exists())
						alarmFile.delete();
					if(alarmCommonSettingFile.exists())
						alarmCommonSettingFile.delete();
					return false;
				}
				//ファイルへの書き込み
				csvOutput.writeNext(data);
				
			} catch (IOException e) {
				e.printStackTrace();
				if(file.exists())
					file.delete();
				if(alarmFile.exists())
					alarmFile.delete();
				if(alarmCommonSettingFile.exists())
					alarmCommonSettingFile.delete();
				return false;
			} finally {
				try {
					if (csvOutput != null)
						csvOutput.close();
					if (owriter != null)
						owriter.close();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
					if(file.exists())
						file.delete();
					if(alarmFile.exists())
						alarmFile.delete();
					if(alarmCommonSettingFile.exists())
						alarmCommonSettingFile.delete();
					return false;
				}
			}
			publishProgress.publishProgress(90);
					
			// The first two entries rebuild the same paths used above, because the earlier File
			// variables are scoped to this method but named separately.
			File[] fileArray = new File[3];
			fileArray[0] = new File(mDownloadFileDirectoryPath, "tracking_backup.data");
			fileArray[1] = new File(mDownloadFileDirectoryPath, "alarm_backup.data");
			fileArray[2] = alarmCommonSettingFile;
			
			//一時保存用のzipのファイルを準備
			File out = new File(mDownloadFileDirectoryPath, "full_tmp.data");
			
			InputStream in = null;
       	    ZipOutputStream zop = null;
       	    byte[] buf = new byte[1024 * 1];

       	    try {
     	        zop = new ZipOutputStream(new FileOutputStream(out));
       	    } 
       	    catch (FileNotFoundException e) {
       	    	e.printStackTrace();
       	    }
       	    try {
        	    // Entries carry only the bare file name, so on restore they are extracted directly
        	    // into the target directory.
        	    for (int i = 0; i < fileArray.length; i++) {
                    in = new FileInputStream(fileArray[i]);
                    
                    ZipEntry ze = new ZipEntry(fileArray[i].getName());
                    zop.putNextEntry(ze);
    
                    int len = 0;
                    while ((len = in.read(buf)) != -1) {
                        zop.write(buf, 0, len);
                    }
                    in.close();
                    in = null;
                    zop.closeEntry();
        	    }
        	    zop.close();
       	    }
       	    catch (FileNotFoundException e) {
       	    	e.printStackTrace();
       	    	if(out.exists())
       	    		out.delete();
       	    	return false;
       	    }
       	    catch (IOException e) {
       	    	e.printStackTrace();
       	    	if(out.exists())
       	    		out.delete();
       	    	return false;
       	    }
       	    finally {
       	    	//不要ファイルの削除
       	    	if(fileArray[0].exists())
       	    		fileArray[0].delete();
       	    	// This finally block runs on success and on failure, so the three CSVs are always
       	    	// removed. After a successful run only the zip remains.
       	    	if(fileArray[1].exists())
       	    		fileArray[1].delete();
       	    	if(fileArray[2].exists())
       	    		fileArray[2].delete();
       	    	
       	    	if (in != null){
       	    		try{
       	    			in.close();
       	    		}
       	    		catch(Exception e){
       	    			System.out.println(e);
       	    		}
       	    	}
       	    	if (zop != null){
       	    		try{
       	    			zop.close();
       	    		}
       	    		catch(Exception e){
       	    			System.out.println(e);
       	    		}
       	    	}
       	    }
       	    
       	    // Reached only when zipping succeeded; every failure path above returns false first.
       	    publishProgress.publishProgress(100);
		}
		else {
			// Without usable external storage, nothing is written.
			return false;
		}
		return true;
	}
	
	/**
	 * 失敗時、解除したアラームを元に戻す
	 */
	public static void reenableAlarms(Context context, List<Alarm> list) {
		for (Alarm alarm : list) {
			SleepAlarmManager.enableAlarm(context, alarm, true);
		}
	}
	
	/**
	 * trackingDataFile names a zip; if it exists, a full restore (tracking, alarms, settings)
	 * runs. Otherwise unzipedTrackingDataFile, if non-null, names a plain tracking CSV, and only
	 * tracking data is replaced.
	 */
	public static boolean restoreFromSD(Context context, String mDownloadFileDirectoryPath, String trackingDataFile, String unzipedTrackingDataFile, IAsyncTaskPublishProgress publishProgress) {
		if(!CommonUtil.canUseExternalStorage()) {
			return false;
		}
		
		// Set only on the zip path. It controls alarm and settings restore, cleanup of the
		// extracted files and rescheduling at the end.
		boolean isFullBackup = false;
		File zipFile = new File(mDownloadFileDirectoryPath, trackingDataFile);
		File alarmFile = null;
		File alarmCommonSettingFile = null;
		File backupFile = null;
		// Starts empty, so the re-enable calls on the non-zip path do nothing.
		List<Alarm> disabledAlarms = new ArrayList<Alarm>();
		
		if(zipFile.exists()) {
			SleepDataDatabase db = new SleepDataDatabase(context);
			
			// Only currently enabled alarms are captured, so only those are switched back on if
			// the restore fails.
			List<Alarm> list = db.getAlarmListEnable();
			disabledAlarms = list;
			SharedPreferences sp = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
			// A pending snooze is cleared before alarms are disabled, so it cannot fire while the
			// tables are being replaced.
			if(sp.getInt("snooze_id", -1) != -1) {
				SleepAlarmManager.saveSnoozeAlert(context, -1, -1L);
			}
			for (Alarm alarm : list) {
				SleepAlarmManager.enableAlarm(context, alarm, false);
			}
			isFullBackup = true;
			
			ZipInputStream zin = null;
			BufferedOutputStream bou = null;
			//zipファイル解凍
		    try {
		    	//実行
		    	zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		    	ZipEntry entry = null;
		    	//一個のentryを解凍
		    	byte[] data = new byte[1024];
		    	// Each entry is written as a file named after the entry. A duplicate entry name
		    	// overwrites the earlier file.
		    	while((entry = zin.getNextEntry()) != null) {
		    		//保存先ディレクトリの外に出るエントリは展開しない
		    		if(entry.getName().contains(".."))
		    			continue;
		    		//バックアップファイル出力
		    		System.out.println(entry.getName());
		    		// The directory path is concatenated directly with the entry name, so it must
		    		// end with a path separator for the files to land inside that directory.
		    		bou = new BufferedOutputStream(new FileOutputStream(mDownloadFileDirectoryPath + entry.getName()));
		    		int read = 0;
		    		
		    		while((read = zin.read(data)) != -1) {
		    			// Checked per 1 KB chunk, so cancellation also works during a large entry.
		    			if(publishProgress.isCancelled()) {
		    				zin.closeEntry();
		    				zin.close();
		    				bou.close();
		    				reenableAlarms(context, list);
		    				return false;
		    			}
		    			bou.write(data, 0, read);
		    		}
		    		zin.closeEntry();
		    		
		    		bou.close();
		    		bou = null;
		    	}
		    }
		    catch (FileNotFoundException e) {
		    	System.out.println(e);
		    	// Every unzip failure turns the alarms disabled above back on before returning.
		    	reenableAlarms(context, list);
		    	return false;
	    	}
		    catch (IOException e) {
		    	System.out.println(e);
		    	reenableAlarms(context, list);
		    	return false;
		    }
		    catch (Exception e) {
		    	System.out.println(e);
		    	e.printStackTrace();
		    	reenableAlarms(context, list);
		    	return false;
			} 
		    finally{
		    	if (zin != null){
		    		try{
		    			zin.close();
		    		}
		    		catch(Exception e){
		    			System.out.println(e);
		    		}
		    	}
		    	
		    	if (bou != null){
		    		try{
		    			bou.close();
		    		}
		    		catch(Exception e){
		    			System.out.println(e);
		    		}
		    	}
		    }
			//展開したバックアップファイル
			backupFile = new File(mDownloadFileDirectoryPath, "tracking_backup.data");
			// These names match what backupToSD zipped. If the archive lacked the tracking entry,
			// the existence check below sends control to the final false branch.
			alarmFile = new File(mDownloadFileDirectoryPath, "alarm_backup.data");
			alarmCommonSettingFile = new File(mDownloadFileDirectoryPath, "alarm_common_backup.data");
		} else if (unzipedTrackingDataFile != null) {
			// Partial restore: isFullBackup stays false, so alarms, preferences and extracted-file
			// cleanup are all skipped.
			backupFile = new File(mDownloadFileDirectoryPath, unzipedTrackingDataFile);
		}
		
		// Unzipping counts as the first 10 percent.
		publishProgress.publishProgress(10);
		
		//バックアップファイル読み込み
		if (backupFile != null && backupFile.exists()) {
			SleepDataDatabase db = new SleepDataDatabase(context);
			boolean restored = false;
			
			// Exceptions other than IOException, such as a NumberFormatException from a malformed
			// row, have no catch here. They propagate to the caller after the finally below rolls
			// back and re-enables alarms.
			try {
				CSVReader csvInput = null;
				// Both table deletions and all inserts below belong to this transaction. Any
				// return before setTransactionSuccessful makes the finally block roll them all
				// back.
				db.mDb.beginTransaction();
				try {
					int totalBytes = 0;
					// The file size in bytes is the denominator for the tracking progress
					// estimate.
					long size = backupFile.length();
					
					// Existing records are cleared first, so the restore replaces rather than
					// merges; a rollback brings them back.
					db.mDb.delete("tracking", null, null);
					db.mDb.delete("traking_data", null, null);
					
					csvInput = new CSVReader(new FileReader(backupFile));
					String[] nextLine;
					
					while ((nextLine = csvInput.readNext()) != null) {
						TrackingData trackingData = new TrackingData();
						ArrayList<Short> list = new ArrayList<Short>();

						int i = 0;
						trackingData.setStartDate(Long.parseLong(nextLine[i++]));
						trackingData.setEndDate(Long.parseLong(nextLine[i++]));
						trackingData.setTrackingStartDate(Long.parseLong(nextLine[i++]));
						trackingData.setTrackingEndDate(Long.parseLong(nextLine[i++]));
						trackingData.setSnooze_cnt((Integer.parseInt(nextLine[i++])));
						trackingData.setSelf_rate(Integer.parseInt(nextLine[i++]));
						trackingData.setDeep_sleep_time(Long.parseLong(nextLine[i++]));
						trackingData.setRem_slepp_sensitivity(Integer.parseInt(nextLine[i++]));
						// Approximates the bytes consumed by each cell as its UTF-8-free getBytes
						// length plus one separator. Quotes and line ends are not counted, so
						// progress is an estimate.
						for(int j=0;j<9;j++)
							totalBytes += nextLine[j].getBytes().length + 1;
						int listSize = Integer.parseInt(nextLine[i++]);
						// Values start at index 9. For example, listSize = 3 reads indices 9, 10
						// and 11, and i then ends at 12, the active flag position.
						for(;i<listSize+9;i++) {
							list.add(Short.parseShort(nextLine[i]));
							totalBytes += nextLine[i].getBytes().length + 1;
							//タスクをキャンセルされていたら何もせずに終了
							if(publishProgress.isCancelled())
								return false;
						}
						trackingData.setAccelerometerValuesList(list);
						//activeな項目があるか最初に調べる
						if(nextLine.length > i) {
							trackingData.setActive(Integer.parseInt(nextLine[i]) == 1);
						} else {
							trackingData.setActive(true);
						}
						
						//タスクをキャンセルされていたら何もせずに終了
						if(publishProgress.isCancelled()) {
							return false;
						}
						
						//データ準備
			            ContentValues values = new ContentValues();
						values.put("start_date", trackingData.getStartDate());
						values.put("end_date", trackingData.getEndDate());
						values.put("tracking_start_date", trackingData.getTrackingStartDate());
						values.put("tracking_end_date", trackingData.getTrackingEndDate());
						values.put("snooze_cnt", trackingData.getSnooze_cnt());
						values.put("self_rate", trackingData.getSelf_rate());
						values.put("deep_sleep_time", trackingData.getDeep_sleep_time());
						values.put("rem_slepp_sensitivity", trackingData.getRem_slepp_sensitivity());
						values.put("active", trackingData.isActive() ? 1 : 0);
						// insert returns the new row id, which links the accelerometer blob row
						// below to this record.
						long result = db.mDb.insert("tracking", null, values);
						int tracking_id = (int)result;

						ByteArrayOutputStream bos = null;
						ObjectOutput out = null;
						// If serialization fails, this one-byte array is what gets stored as the
						// value.
						byte[] byteData = new byte[1];
						try {
							bos = new ByteArrayOutputStream();
							out = new ObjectOutputStream(bos);

							// The accelerometer list is stored as a Java-serialized object blob in
							// the value column.
							out.writeObject(trackingData.getAccelerometerValuesList());
							byteData = bos.toByteArray();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						values = new ContentValues();
						values.put("tracking_id", tracking_id);
						values.put("value", byteData);
						db.mDb.insert("traking_data", null, values);

						// Maps bytes read onto 10 to 90 percent. For example, totalBytes = 500 of
						// size = 1000 gives 500 * 80 / 1000 + 10 = 50.
						publishProgress.publishProgress((int)(totalBytes * 80 / size) + 10);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(isFullBackup && backupFile.exists())
			    		backupFile.delete();
					if(isFullBackup && alarmFile != null && alarmFile.exists())
						alarmFile.delete();
					if(isFullBackup && alarmCommonSettingFile != null && alarmCommonSettingFile.exists())
						alarmCommonSettingFile.delete();
					return false;
				} finally {
					try {
						if(csvInput != null)
							csvInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				//アラーム復元
				publishProgress.publishProgress(80);
				// Alarms and settings are restored only from a zip. A missing alarm file skips
				// both steps without failing.
				if (isFullBackup && alarmFile != null) {
					if(alarmFile.exists()) {
						CSVReader alarmCsvInput = null;
						try {
							//アラームデータをクリア
							db.mDb.delete("alarm", null, null);
		
							//アラームデータの復元
							alarmCsvInput = new CSVReader(new FileReader(alarmFile));
							String[] nextLine;
							
							while ((nextLine = alarmCsvInput.readNext()) != null) {
								// The constructor takes the saved id, but setId(-1) follows so
								// insertAlarm creates a fresh row rather than reusing the old id.
								Alarm alarm = new Alarm(Integer.parseInt(nextLine[0]));
								//IDは新規にする
								alarm.setId(-1);
								// Type and stop action were saved as enum ordinals, so reordering
								// either enum would change the meaning of old backups.
								alarm.setType(Alarm.AlarmType.valueOf(Integer.parseInt(nextLine[1])));
								alarm.setActive(Integer.parseInt(nextLine[2]) == 1);
								alarm.setTitle(nextLine[3]);
								alarm.setTimeOfHour(Integer.parseInt(nextLine[4]));
								alarm.setTimeOfMinute(Integer.parseInt(nextLine[5]));
								alarm.setTimerOfHour(Integer.parseInt(nextLine[6]));
								alarm.setTimerOfMinute(Integer.parseInt(nextLine[7]));
								alarm.setTime(Long.parseLong(nextLine[8]));
								alarm.setDaysOfWeek(new Alarm.DaysOfWeek(Byte.parseByte(nextLine[9])));
								// Reverses the backup's empty-string encoding of a missing sound
								// URI.
								alarm.setSoundResourceUri(nextLine[10].length() == 0 ? null : nextLine[10]);
								// Parsed as a double and truncated, so a value such as "7.0" or
								// "7.9" becomes 7.
								alarm.setSoundVolume((int)Double.parseDouble(nextLine[11]));
								alarm.setUntilMaxVolumeTime(Integer.parseInt(nextLine[12]));
								alarm.setVibration(Integer.parseInt(nextLine[13]) == 1);
								alarm.setVibrationStartOffset(Integer.parseInt(nextLine[14]));
								alarm.setSoundSecond(Integer.parseInt(nextLine[15]));
								alarm.setSnoozeMinutes(Integer.parseInt(nextLine[16]));
								alarm.setSmartAlarm(Integer.parseInt(nextLine[17]) == 1);
								alarm.setActionType(Alarm.AlarmStopActionType.valueOf(Integer.parseInt(nextLine[18])));
								alarm.setQuickAlarm(Integer.parseInt(nextLine[19]) == 1);
								alarm.setHoliday(Integer.parseInt(nextLine[20]) == 1);
			
								//タスクをキャンセルされていたら何もせずに終了
								if(publishProgress.isCancelled()) {
									return false;
								}
								
								db.insertAlarm(alarm);
							}
						} catch (IOException e) {
							e.printStackTrace();
							if(isFullBackup && backupFile.exists())
					    		backupFile.delete();
							if(isFullBackup && alarmFile != null && alarmFile.exists())
								alarmFile.delete();
							if(alarmCommonSettingFile.exists())
								alarmCommonSettingFile.delete();
							return false;
						} finally {
							try {
								if(alarmCsvInput != null)
									alarmCsvInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						CSVReader commonCsvInput = null;
						publishProgress.publishProgress(90);
						try {
							
							//Sharedpreferenceの復元
							commonCsvInput = new CSVReader(new FileReader(alarmCommonSettingFile));
							String[] nextLine;
							//一行目しかみない
							if((nextLine = commonCsvInput.readNext()) != null) {
								SharedPreferences alarmCommonSP = context.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor alarmCommonSPEditor = alarmCommonSP.edit();
								SharedPreferences.Editor spEditor = sp.edit();
								
								int i = 0;
								
								//アラームコモン
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_snooze_count_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_stop_button_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_smart_setting_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_tracking_offset_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_auto_mute_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_ostracized_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_calc_key), nextLine[i++]);
								alarmCommonSPEditor.putString(context.getString(R.string.setting_common_alarm_shake_key), nextLine[i++]);
								alarmCommonSPEditor.putBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), nextLine[i++].equals("1"));
								alarmCommonSPEditor.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), nextLine[i++]);
								// Stored back as an integer string, so "50.5" becomes "50".
								alarmCommonSPEditor.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), (int)Double.parseDouble(nextLine[i++]) + "");
								alarmCommonSPEditor.putString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), nextLine[i++]);
								int backgraundColor = 0;
								try {
									// An unparsable color falls back to the resource default
									// instead of failing the restore.
									backgraundColor = Integer.parseInt(nextLine[i++]);
								} catch(NumberFormatException e) {
									backgraundColor = context.getResources().getColor(R.color.trance_backgraound);
								}
								alarmCommonSPEditor.putInt(context.getString(R.string.setting_common_alarm_background_color_key), backgraundColor);
								//項目がない場合はtrue
								alarmCommonSPEditor.putBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), nextLine.length > i ? nextLine[i++].equals("1") : true);
								
								//通知の有効無効
								if(nextLine.length > i) {
									alarmCommonSPEditor.putBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), nextLine[i++].equals("1"));
									
									//プロモーション
									spEditor.putBoolean("present_campaign_msg_key", nextLine[i++].equals("1"));
									spEditor.putInt("tracking_data_count_key", Integer.parseInt(nextLine[i++]));
									//プレゼント
									spEditor.putInt("tracking_data_present_count_key", Integer.parseInt(nextLine[i++]));
									//トラッキングデータ数
									spEditor.putInt("tracking_data_current_count_key", Integer.parseInt(nextLine[i++]));
									//プロモーション
									spEditor.putLong("promotion_month_end_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("promotion_month_end_sns_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putBoolean("review_key", nextLine[i++].equals("1"));
									spEditor.putLong("review_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putBoolean("promotion_sns_3days_post_key", nextLine[i++].equals("1"));
									spEditor.putBoolean("promotion_sns_3days_no_thank_you_key", nextLine[i++].equals("1"));
									spEditor.putLong("promotion_sns_3days_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putBoolean("promotion_sns_10days_no_thank_you_key", nextLine[i++].equals("1"));
									spEditor.putLong("promotion_sns_10days_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("sns_post_last_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("last_tracking_data_record_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("sns_present_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putBoolean("3days_reuse_notification_key", nextLine[i++].equals("1"));
									spEditor.putLong("3days_reuse_notification_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("week_reuse_notification_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putLong("tips_reuse_notification_date_key", Long.parseLong(nextLine[i++]));
									spEditor.putInt("tips_reuse_notification_count_key", Integer.parseInt(nextLine[i++]));
									// Skips the two placeholder cells written as "0" by the
									// backup.
									i+=2;
									//チュートリアル
									spEditor.putBoolean("top_tutorial_key", nextLine[i++].equals("1"));
									spEditor.putBoolean("alarm_setting_tutorial_key", nextLine[i++].equals("1"));
									spEditor.putBoolean("report_daily_tutorial_key", nextLine[i++].equals("1"));
									//プレゼント
									GrowthHackDatabase growthHackDatabase = new GrowthHackDatabase(context);
									// The present table is emptied before re-inserting, so the
									// backup's lists replace the current ones.
									growthHackDatabase.deletePresentTable();
									// アラーム音のプレゼントを追加
									int alarmPresentSize = Integer.parseInt(nextLine[i++]);
									// Reads alarmPresentSize names starting just after the size
									// cell. For example, a size of 2 reads the next two cells and
									// leaves i at the sleep list's size cell.
									for(int counter = 0; counter < alarmPresentSize; counter++, i++) {
										growthHackDatabase.insertPresent(nextLine[i], OriginalSoundData.SoundType.ALARM);
									}
									// 睡眠誘発音のプレゼントを追加
									int sleepPresentSize = Integer.parseInt(nextLine[i++]);
									for(int counter = 0; counter < sleepPresentSize; counter++, i++) {
										growthHackDatabase.insertPresent(nextLine[i], OriginalSoundData.SoundType.SLEEP_INC);
									}
								}
								
								// Preferences are written only after every cell of the row parsed.
								// A parse failure above leaves both preference files unchanged.
								alarmCommonSPEditor.commit();
								spEditor.commit();
							}
						} catch (IOException e) {
							e.printStackTrace();
							if(isFullBackup && backupFile.exists())
					    		backupFile.delete();
							if(alarmFile.exists())
								alarmFile.delete();
							if(alarmCommonSettingFile.exists())
								alarmCommonSettingFile.delete();
							return false;
						} finally {
							try {
								if(commonCsvInput != null)
									commonCsvInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Marks the transaction for commit; restored also stops the finally block from
				// re-enabling the old alarms.
				db.mDb.setTransactionSuccessful();
				restored = true;
				publishProgress.publishProgress(100);
			} finally {
				// Commits if marked successful above, otherwise discards the deletes and inserts
				// made since beginTransaction.
				db.mDb.endTransaction();
				// A rolled-back restore leaves the alarm table as it was, so its alarms go back on.
				if (!restored)
					reenableAlarms(context, disabledAlarms);
				db.close();
				// The extracted tracking CSV is removed whether or not the restore succeeded.
				if(isFullBackup && backupFile.exists())
		    		backupFile.delete();
				
				//アラームを復帰&通知の更新
				if (isFullBackup) {
					// Clears any snooze, disables alarms whose time has passed and schedules the
					// next alert from the restored alarm table.
					SleepAlarmManager.saveSnoozeAlert(context, -1, -1L);
					SleepAlarmManager.disableExpiredAlarms(context);
					SleepAlarmManager.setNextAlert(context);
					SharedPreferences alarmCommonSP = context.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
					// Uses the just-restored notification setting, defaulting to on, to choose
					// between registering and scheduling notifications or unregistering and
					// removing them.
					if(alarmCommonSP.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true)) {
						//ONの場合とOFFの場合で処理変更
						if (CommonUtil.checkPlayService(context.getApplicationContext())) {
							GCMAccessor.getInstance(context.getApplicationContext()).registGCM();
						}
						NotificationReceiver.schedule3DaysReuseNotification(context, false);
						NotificationReceiver.scheduleWeekReuseNotification(context, false);
						NotificationReceiver.scheduleTipsReuseNotification(context, false);
					} else {
						if (CommonUtil.checkPlayService(context.getApplicationContext())) {
							GCMAccessor.getInstance(context.getApplicationContext()).unregistGCM();
						}
						NotificationReceiver.removeNotification(context);
					}
				}
				// Extracted alarm and settings files are removed on both success and failure.
				if(alarmFile != null && alarmFile.exists())
					alarmFile.delete();
				if(alarmCommonSettingFile != null && alarmCommonSettingFile.exists())
					alarmCommonSettingFile.delete();
			}
			// Reached only when the transaction was committed.
			return true;
		}
		else {
			// No readable backup file: any alarms disabled before unzipping are turned back on,
			// and the restore fails.
			reenableAlarms(context, disabledAlarms);
			return false;
		}
	}
}
