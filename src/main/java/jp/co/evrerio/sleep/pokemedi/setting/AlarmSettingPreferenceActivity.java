/*
 * Shows and edits the settings of one alarm as a preference list. The alarm is loaded from the
 * database using the "alarm_id" intent extra, or a new one is built at the current time. Each row
 * opens a dialog or another activity that writes into the shared m_alarm, refreshes that row's
 * summary, and then persists through saveAlarm or saveAlarmAndSetToast. Those two run
 * SleepAlarmManager.setAlarm on a worker thread behind a non-cancelable wait dialog and dismiss it
 * back through mHandler. Two category rows fold and unfold groups of rows by removing and
 * re-adding them, and their open state survives recreation through the saved bundle. One
 * MediaPlayer previews the alarm sound from the volume dialog, and the music stream volume it
 * changes is put back when that dialog closes or the activity pauses.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.Alarm.AlarmType;
import jp.co.evrerio.sleep.alarm.Alarm.DaysOfWeek;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.lib.drumpicker.SecondDrumPicker;
import jp.co.evrerio.sleep.pokemedi.lib.drumpicker.TimeDrumPicker;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData.SoundType;
import jp.co.evrerio.sleep.pokemedi.setting.sound.SoundResourceActivity;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundUtil;

/**
 * Every dialog is built on demand in onCreateDialog from the current m_alarm. Most click listeners
 * call removeDialog before showDialog so a cached dialog with stale values is never reused.
 */
public class AlarmSettingPreferenceActivity extends PreferenceActivity {
	// タイム設定
	private static final int DIALOG_TIME_ID = 1;
	
	// リピート設定
	private static final int DIALOG_REPEAT_ID = 2;
	
	// タイム設定
	private static final int DIALOG_TIME2_ID = 0x21;
	
	// タイトル入力
	private static final int DIALOG_TITLE_ID = 3;
	
	// スヌーズ
	private static final int DIALOG_SNOOZE_ID = 4;
	
	// サウンドリソース
	private static final int DIALOG_SOUND_RES_ID = 5;
	
	// ボリューム設定
	private static final int DIALOG_SOUND_VOL_ID = 6;
	
	// バイブレーション
	private static final int DIALOG_VIBRATION_ID = 7;
	
	// 鳴動時間
	private static final int DIALOG_SOUND_SECOND_ID = 8;
	
	// 停止アクション
	private static final int DIALOG_STOP_ACTION_ID = 9;
	
	// スマートアラーム
	private static final int DIALOG_SMART_ID = 10;
	
	/**
	 * Single-choice list of alarm types, indexed by AlarmType ordinal.
	 */
	private static final int DIALOG_TYPE_ID = 0;
	
	/**
	 * The one alarm being edited. UI listeners mutate it, and the save threads pass it to
	 * SleepAlarmManager.setAlarm.
	 */
	private Alarm m_alarm;
	
	private CheckBoxPreference m_onoffPreference;
	private Preference m_timePreference;
	private Preference m_repeatPreference;
	private Preference m_titlePreference;
	private Preference m_snoozePreference;
	private CheckBoxPreference m_smartPreference;
	private Preference m_soundResPreference;
	private Preference m_soundVolPreference;
	private Preference m_vibrationPreference;
	private Preference m_soundSecondPreference;
	private Preference m_stopActionPreference;
	private Preference m_commonPreference;
	
	/**
	 * Created once in onCreate, reset and reloaded each time the volume dialog is built, and
	 * released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * True while the preview is playing. The media listeners and the seek bar change it while
	 * synchronized on the activity, so the seek bar only calls start when it is false.
	 */
	private boolean mPlaying;
	
	/**
	 * Music stream volume saved when the volume dialog opens. -1 means there is nothing to
	 * restore; both restore paths reset it to -1 so the volume is restored once.
	 */
	private int m_defualt_vol =-1;
	
	/**
	 * Latch that stops a second volume dialog from being created by repeated taps before the first
	 * is dismissed; the dialog's dismiss listener clears it.
	 */
	private boolean mButtonEnable;
	
	/**
	 * True while the time, repeat and on/off rows are on the screen.
	 */
	private boolean mBaseMode;
	/**
	 * True while the snooze, sound, volume, ring time, stop action, title, vibration and smart
	 * rows are on the screen.
	 */
	private boolean mDetailMode;
	
	/**
	 * Set at the end of onCreate and cleared by the first onResume, so only later resumes reload
	 * the alarm.
	 */
	private boolean onCreateFlag;
	
	private PreferenceScreen mPreferenceScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handler must exist before setProcessDialog, because the wait dialog is constructed
		// with it.
		setContentView(R.layout.preference_list);
		mHandler = new Handler();
		setProcessDialog();
		
		getListView().setScrollingCacheEnabled(false);
		
		TextView tv = (TextView)findViewById(R.id.setting_title);
		tv.setText(R.string.setting_alarm_category_title);
		
		// -1 marks a new alarm. The same value is passed to the Alarm constructor and later tested
		// through getId() in onResume and onBackPressed.
		int alarm_id = getIntent().getIntExtra("alarm_id", -1);
		if (alarm_id != -1) {
			// Database access is serialized on the shared lock object, and the connection is
			// closed inside the lock.
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db = new SleepDataDatabase(this);
				m_alarm = db.getAlarm(alarm_id);
				db.close();
			}
		}
		else {
			// A new alarm starts at the current hour and minute, for example 21:47 if the screen
			// opens at 21:47:30.
			m_alarm = new Alarm(-1);
			m_alarm.setTimeOfHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			m_alarm.setTimeOfMinute(Calendar.getInstance().get(Calendar.MINUTE));
		}
		
		// An alarm without a sound gets the device default sound, so the later summary and preview
		// code has a path to work with.
		if (m_alarm.getSoundResourceUri() == null) {
			m_alarm.setSoundResourceUri(SoundUtil.getDeviceDefaultSound(this));		
		}
		
		getPreferenceManager().setSharedPreferencesName(null);
		addPreferencesFromResource(R.xml.alarm_setting);
		
		mPreferenceScreen = getPreferenceScreen();
		
		m_onoffPreference = (CheckBoxPreference)findPreference(getString(R.string.setting_alarm_onoff_key));
		m_onoffPreference.setChecked(m_alarm.isActive());
		// Returning false tells the framework not to apply the checkbox change itself; the checked
		// state is set from m_alarm instead.
		m_onoffPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				m_alarm.setQuickAlarm(false);
				
				m_alarm.setActive((Boolean)newValue);
				m_onoffPreference.setChecked(m_alarm.isActive());
				
				// A NAP alarm stores its countdown in the timer fields and its ring moment in the
				// clock fields. Turning it on converts now plus the countdown into a clock time,
				// for example 22:40:30 plus 1h30m gives 00:10.
				if (m_alarm.getType() == Alarm.AlarmType.NAP && m_alarm.isActive()) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis());
					c.add(Calendar.HOUR_OF_DAY, m_alarm.getTimerOfHour());
					c.add(Calendar.MINUTE, m_alarm.getTimerOfMinute());
					// 59秒以上経過していれば1分繰り上げる
					if (c.getTimeInMillis() % 60000L >= 59000L) {
						c.add(Calendar.MINUTE, 1);
					}
					m_alarm.setTimeOfHour(c.get(Calendar.HOUR_OF_DAY));
					m_alarm.setTimeOfMinute(c.get(Calendar.MINUTE));
				}
				
				saveAlarmAndSetToast();
				return false;
			}
		});
		
		m_timePreference = findPreference(getString(R.string.setting_alarm_time_key));
		// The row reads as an alarm time for NORMAL and as a timer for NAP; the DIALOG_TIME2_ID
		// handler updates it when the type is switched.
		m_timePreference.setTitle((m_alarm.getType() == AlarmType.NORMAL) ? R.string.setting_alarm_time_title : R.string.setting_alarm_timer_title);
		m_timePreference.setSummary(m_alarm.getTimeAsString(this));
		m_timePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				removeDialog(DIALOG_TIME_ID);
				showDialog(DIALOG_TIME_ID);
				return false;
			}
		});
		
		m_repeatPreference = findPreference(getString(R.string.setting_alarm_repeat_key));
		// The summary is the day list, followed by the exclude-holiday label when the holiday flag
		// is set.
		m_repeatPreference.setSummary(m_alarm.getDaysOfWeek().toString(this, true) + (m_alarm.isHoliday() ? " " + getString(R.string.exclude_holiday) : ""));
		m_repeatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
			    // Repeat days are editable only for NORMAL alarms; for NAP the click does nothing.
			    if (m_alarm.getType() == AlarmType.NORMAL) {
			    	removeDialog(DIALOG_REPEAT_ID);
			        showDialog(DIALOG_REPEAT_ID);
			    }
				return false;
			}
		});

		m_titlePreference = findPreference(getString(R.string.setting_alarm_title_key));
		m_titlePreference.setSummary(m_alarm.getTitle());
		m_titlePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				removeDialog(DIALOG_TITLE_ID);
				showDialog(DIALOG_TITLE_ID);
				return false;
			}
		});
		
		m_snoozePreference = findPreference(getString(R.string.setting_alarm_snooze_key));
		
		// A snooze of 0 minutes is shown as the "none" label; any other value is shown as the
		// number plus the minute label.
		m_snoozePreference.setSummary(m_alarm.getSnoozeMinutes() == 0 
				? getString(R.string.label_none) : "" + m_alarm.getSnoozeMinutes() + getString(R.string.label_minitue));
		m_snoozePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				removeDialog(DIALOG_SNOOZE_ID);
				showDialog(DIALOG_SNOOZE_ID);
				return false;
			}
		});

		m_soundResPreference = findPreference(getString(R.string.setting_alarm_sound_key));
		String sound_title = SoundUtil.getSoundTitle(this, m_alarm.getSoundResourceUri(), SoundType.ALARM);
		// A null title from SoundUtil means the sound could not be resolved, so the load-error
		// text is shown instead.
		m_soundResPreference.setSummary(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));
		m_soundResPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				Intent intent = new Intent(AlarmSettingPreferenceActivity.this, SoundResourceActivity.class);
				intent.putExtra("sound_res_path", m_alarm.getSoundResourceUri());
				intent.putExtra("sound_type", SoundType.ALARM.ordinal());
				intent.putExtra("sound_vol", m_alarm.getSoundVolume());
				// Request code 2 is what onActivityResult matches to read back the chosen sound
				// path.
				startActivityForResult(intent, 2);
				return false;
			}
		});

		m_soundVolPreference = findPreference(getString(R.string.setting_alarm_sound_volume_key));
		m_soundVolPreference.setSummary(m_alarm.getSoundVolume() + " " + 
				getString(R.string.setting_alarm_sound_vol_summary, m_alarm.getUntilMaxVolumeTime()));
		
		m_soundVolPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				// Only the first tap opens the dialog; mButtonEnable stays true until that dialog
				// is dismissed.
				if (!mButtonEnable) {
					mButtonEnable = true;
					
					removeDialog(DIALOG_SOUND_VOL_ID);
					showDialog(DIALOG_SOUND_VOL_ID);
				}
				return false;
			}
		});
		
		m_vibrationPreference = findPreference(getString(R.string.setting_alarm_vibration_key));
		m_vibrationPreference.setSummary(m_alarm.isVibration() ?
				getString(R.string.label_on) + " " + 
				getString(R.string.setting_alarm_vibration_start_offset_summary, m_alarm.getVibrationStartOffset())
				:
				getString(R.string.label_off));
		m_vibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				removeDialog(DIALOG_VIBRATION_ID);
				showDialog(DIALOG_VIBRATION_ID);
				return false;
			}
		});
		
		m_soundSecondPreference = findPreference(getString(R.string.setting_alarm_sound_second_key));
		// Ring times under 60 seconds are shown in seconds; longer ones are shown in whole minutes
		// by integer division, so 90 shows as 1 plus the minute label.
		m_soundSecondPreference.setSummary(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second)
				: m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
		m_soundSecondPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				removeDialog(DIALOG_SOUND_SECOND_ID);
				showDialog(DIALOG_SOUND_SECOND_ID);
				return false;
			}
		});

		m_stopActionPreference = findPreference(getString(R.string.setting_alarm_stop_action_key));
		m_stopActionPreference.setSummary(m_alarm.getActionType().toString());
		m_stopActionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				// This dialog is not removed first, so after its first creation showDialog reuses
				// the same instance.
				showDialog(DIALOG_STOP_ACTION_ID);
				return false;
			}
		});
		
		m_smartPreference = (CheckBoxPreference)findPreference(getString(R.string.setting_alarm_smart_onoff_key));
		m_smartPreference.setChecked(m_alarm.isSmartAlarm());
			// Turning smart alarm on only opens a confirmation dialog, whose Yes button checks the
			// row. Turning it off is applied and saved at once. Returning false keeps the
			// framework from checking the box itself.
			m_smartPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean flag = (Boolean)newValue;
					if (flag) {
						showDialog(DIALOG_SMART_ID);
					}
					else {
						m_alarm.setSmartAlarm((Boolean)newValue);
						m_smartPreference.setChecked(m_alarm.isSmartAlarm());
						saveAlarm();
					}
					return false;
				}
		});
		
		m_commonPreference = findPreference(getString(R.string.setting_alarm_common_setting_key));
		m_commonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				Intent intent = new Intent(AlarmSettingPreferenceActivity.this, AlarmCommonSettingPreferenceActivity.class);
				startActivity(intent);
				return false;
			}
		});
		
		// Both category rows start enabled. The base group starts open here, and the saved state
		// below may close it.
		final AlarmDetailOriginalPreference m_baseCategoryPreference = (AlarmDetailOriginalPreference)findPreference(getString(R.string.setting_alarm_category_base_key));
		m_baseCategoryPreference.setEnabled(true);
		m_baseCategoryPreference.setOpen(true);
		m_baseCategoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				// Toggles the base group by removing or re-adding its three rows and updates the
				// row's open indicator to match mBaseMode.
				if (mBaseMode) {
					mPreferenceScreen.removePreference(m_timePreference);
					mPreferenceScreen.removePreference(m_repeatPreference);
					mPreferenceScreen.removePreference(m_onoffPreference);
					mBaseMode = false;
					m_baseCategoryPreference.setOpen(mBaseMode);
				}
				else {
					mPreferenceScreen.addPreference(m_timePreference);
					mPreferenceScreen.addPreference(m_repeatPreference);
					mPreferenceScreen.addPreference(m_onoffPreference);
					mBaseMode = true;
					m_baseCategoryPreference.setOpen(mBaseMode);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});

		final AlarmDetailOriginalPreference m_detailCategoryPreference = (AlarmDetailOriginalPreference)findPreference(getString(R.string.setting_alarm_category_detail_key));
		m_detailCategoryPreference.setEnabled(true);
		m_detailCategoryPreference.setOpen(false);
		m_detailCategoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				// Same toggle for the eight detail rows, driven by mDetailMode.
				if (mDetailMode) {
					mPreferenceScreen.removePreference(m_snoozePreference);
					mPreferenceScreen.removePreference(m_soundResPreference);
					mPreferenceScreen.removePreference(m_soundSecondPreference);
					mPreferenceScreen.removePreference(m_soundVolPreference);
					mPreferenceScreen.removePreference(m_stopActionPreference);
					mPreferenceScreen.removePreference(m_titlePreference);
					mPreferenceScreen.removePreference(m_vibrationPreference);
					mPreferenceScreen.removePreference(m_smartPreference);
					
					mDetailMode = false;
					m_detailCategoryPreference.setOpen(mDetailMode);
				}
				else {
					mPreferenceScreen.addPreference(m_snoozePreference);
					mPreferenceScreen.addPreference(m_soundResPreference);
					mPreferenceScreen.addPreference(m_soundSecondPreference);
					mPreferenceScreen.addPreference(m_soundVolPreference);
					mPreferenceScreen.addPreference(m_stopActionPreference);
					mPreferenceScreen.addPreference(m_titlePreference);
					mPreferenceScreen.addPreference(m_vibrationPreference);
					mPreferenceScreen.addPreference(m_smartPreference);
					
					mDetailMode = true;
					m_detailCategoryPreference.setOpen(mDetailMode);
				}
				return true;
			}
		});
		
		// After recreation the folded state comes from onSaveInstanceState; a fresh start opens
		// the base group and closes the detail group.
		if (savedInstanceState != null) {
			mBaseMode = savedInstanceState.getBoolean("base_mode");
			mDetailMode = savedInstanceState.getBoolean("detail_mode");
		}
		else {
			mBaseMode = true;
			mDetailMode = false;
		}
		
		// The XML adds every row, so the rows of any closed group are removed here to match the
		// restored state.
		if (!mBaseMode) {
			mPreferenceScreen.removePreference(m_timePreference);
			mPreferenceScreen.removePreference(m_repeatPreference);
			mPreferenceScreen.removePreference(m_onoffPreference);
			m_baseCategoryPreference.setOpen(mBaseMode);
		}
		if (!mDetailMode) {
			mPreferenceScreen.removePreference(m_snoozePreference);
			mPreferenceScreen.removePreference(m_soundResPreference);
			mPreferenceScreen.removePreference(m_soundSecondPreference);
			mPreferenceScreen.removePreference(m_soundVolPreference);
			mPreferenceScreen.removePreference(m_stopActionPreference);
			mPreferenceScreen.removePreference(m_titlePreference);
			mPreferenceScreen.removePreference(m_vibrationPreference);
			mPreferenceScreen.removePreference(m_smartPreference);
			m_detailCategoryPreference.setOpen(mDetailMode);
		}

		
		mMediaPlayer = new MediaPlayer();
		// On error the player is reset and marked stopped. Returning true reports the error as
		// handled, so the completion listener is not also called.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int msg) {
				synchronized (AlarmSettingPreferenceActivity.this) {
					mp.reset();
					mPlaying = false;
				}
				return true;
			}
	    });
		// After a preview finishes, the player is prepared again, with failures only logged, and
		// mPlaying is cleared so the next seek bar move calls start again.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				synchronized (AlarmSettingPreferenceActivity.this) {
					if (mMediaPlayer != null) {
						try {
							mMediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					    mPlaying = false;
					}
				}
			}
		});
		
		// Must be set last so the first onResume after this skips the reload.
		onCreateFlag = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, for example on return from the common settings screen, reread the stored
		// alarm. If it no longer exists the screen closes. Otherwise only the active flag is
		// copied, and the sound summary is refreshed, leaving other in-memory edits in place.
		if (!onCreateFlag) {
			if (m_alarm.getId() != -1) {
				Alarm alarm = SleepAlarmManager.getAlarm(this, m_alarm.getId());
				if (alarm == null) {
					finish();
				}
				else {
					m_alarm.setActive(alarm.isActive());
					m_onoffPreference.setChecked(m_alarm.isActive());
					String sound_title = SoundUtil.getSoundTitle(this, m_alarm.getSoundResourceUri(), SoundType.ALARM);
				    m_soundResPreference.setSummary(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));
				}
			}
		}
		else {
			onCreateFlag = false;
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer != null) {
			synchronized (mMediaPlayer) {
				// A running preview is stopped and prepared again so the same data source can be
				// started later without reloading.
				if (mPlaying) {
					mMediaPlayer.stop();
					try {
						mMediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mPlaying = false;
				}
			}
			
			// Puts back the music volume the volume dialog changed, then clears the saved value so
			// the dismiss listener does not restore it a second time.
			if (m_defualt_vol != -1) {
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
				m_defualt_vol = -1;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys read back in onCreate to rebuild the folded and unfolded groups.
		outState.putBoolean("base_mode", mBaseMode);
		outState.putBoolean("detail_mode", mDetailMode);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			// Frees the single preview player; it is not used again after this.
			mMediaPlayer.release();
		}
		
		mProcessProgressDialog.dismiss();
	}
    
    @Override
    public void onBackPressed() {
    	
    	// A new alarm is saved when leaving with Back. Existing alarms are already saved by each
    	// dialog.
    	if (m_alarm.getId() == -1) {
    		saveAlarm();
    	}
    	super.onBackPressed();
    }

	private Handler mHandler;
	private void setProcessDialog() {
		// The wait dialog is shown by saveAlarm and saveAlarmAndSetToast and cannot be cancelled
		// by the user, so the screen stays blocked until the save thread posts its dismissal.
		mProcessProgressDialog = new DialogUtil.ProcessWaitDialog(this, mHandler, false);

		mProcessProgressDialog.setCancelable(false);
	}
	
	private DialogUtil.ProcessWaitDialog mProcessProgressDialog;
    
	private void saveAlarm() {
		// The dialog is shown on the UI thread, and setAlarm then runs off it. Dismissal is posted
		// back through mHandler because dialogs are touched only on the UI thread.
		mProcessProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				SleepAlarmManager.setAlarm(AlarmSettingPreferenceActivity.this, m_alarm);
				mHandler.post(new Runnable() {
					public void run() {
						mProcessProgressDialog.dismiss();
					}
				});
			}
		};
		thread.start();
			
	}
	
	private void saveAlarmAndSetToast() {
		mProcessProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				// setAlarm's return value is passed to popAlarmSetToast, which is called only for
				// active alarms; the wait dialog is dismissed in both cases.
				final long time = SleepAlarmManager.setAlarm(AlarmSettingPreferenceActivity.this, m_alarm);
				mHandler.post(new Runnable() {
					public void run() {
						if (m_alarm.isActive()) {
							SleepAlarmManager.popAlarmSetToast(AlarmSettingPreferenceActivity.this, time);
						}
						mProcessProgressDialog.dismiss();
					}
				});
			}
		};
		thread.start();
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts from the framework result; each matching branch replaces it with a newly built
		// dialog for that id.
		Dialog dialog = super.onCreateDialog(id);
		
		if (id == DIALOG_TYPE_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(getString(R.string.setting_alarm_type_title))
						.setSingleChoiceItems(R.array.setting_alarm_type_value_array, m_alarm.getType().ordinal(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				                // Picking the current type only closes the list. Picking the other
				                // type opens the switch dialog, removed first so it is rebuilt
				                // from the current type.
				                if (m_alarm.getType().ordinal() != which) {
				                	removeDialog(DIALOG_TIME2_ID);
				                	showDialog(DIALOG_TIME2_ID);
				                }
				                dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.label_cancel, null)
						.create();
		}
		else if (id == DIALOG_TIME_ID) {
			// Builds a two-digit display pattern whose labels depend on the type: 7:05 on a NORMAL
			// alarm shows "07", the hour label, "05" and the minute label. NAP uses the hour-time
			// label and adds the "after" label.
			final String TIME_FORMAT = "%02d" 
					+ getString(m_alarm.getType() == AlarmType.NORMAL ? R.string.label_hour : R.string.label_hour_time) 
					+ "%02d" 
					+ getString(R.string.label_minitue)
					+ (m_alarm.getType() == AlarmType.NORMAL ? "" : (getString(R.string.label_after)));
			View view = getLayoutInflater().inflate(R.layout.time_picker_dialog2, null); 
			final TextView time;
			time = (TextView)view.findViewById(R.id.time);
			
			int hour = 0;
			int minute = 0;
			// NORMAL edits the clock time; NAP edits the countdown held in the timer fields.
			if (m_alarm.getType() == AlarmType.NORMAL) {
				hour = m_alarm.getTimeOfHour();
				minute = m_alarm.getTimeOfMinute();
			}
			else if (m_alarm.getType() == AlarmType.NAP) {
				hour = m_alarm.getTimerOfHour();
				minute = m_alarm.getTimerOfMinute();
			}
			time.setText(String.format(TIME_FORMAT, hour, minute));
			final TimeDrumPicker tPicker = (TimeDrumPicker)view.findViewById(R.id.timepicker);
			tPicker.setType(m_alarm.getType());
			tPicker.setHour(hour);
			tPicker.setMinitue(minute);
			
			// The text above the picker follows each picker change using the same format.
			tPicker.setOnTimeChangedListener(new OnTimeChangedListener() {
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					time.setText(String.format(TIME_FORMAT, hourOfDay, minute));
				}

			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(getString(m_alarm.getType() == AlarmType.NORMAL ? R.string.setting_alarm_time_dialog_title : 
				R.string.setting_alarm_timer_dialog_title))
						.setView(view)
						.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// NORMAL stores the picked clock time directly. NAP stores the
								// countdown and, if the alarm is on, recomputes the ring clock
								// time from now using the same rounding as the on/off switch.
								if (m_alarm.getType() == AlarmType.NORMAL) {
									m_alarm.setTimeOfHour(tPicker.getHour());
									m_alarm.setTimeOfMinute(tPicker.getMinitue());
								}
								else {
									m_alarm.setTimerOfHour(tPicker.getHour());
									m_alarm.setTimerOfMinute(tPicker.getMinitue());
									if (m_alarm.isActive()) {
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(System.currentTimeMillis());
										c.add(Calendar.HOUR_OF_DAY, m_alarm.getTimerOfHour());
										c.add(Calendar.MINUTE, m_alarm.getTimerOfMinute());
										if (c.getTimeInMillis() % 60000L >= 59000L) {
											c.add(Calendar.MINUTE, 1);
										}
										m_alarm.setTimeOfHour(c.get(Calendar.HOUR_OF_DAY));
										m_alarm.setTimeOfMinute(c.get(Calendar.MINUTE));
									}
								}
								m_timePreference.setSummary(m_alarm.getTimeAsString(AlarmSettingPreferenceActivity.this));

								saveAlarmAndSetToast();
								
								
							}
						}).setNegativeButton(R.string.label_cancel, null)
						.create();
						
		}
		else if (id == DIALOG_TIME2_ID) {
			// Labels here are chosen for the type being switched to. A NAP alarm becoming NORMAL
			// gets the plain hour label with no "after" suffix, and a NORMAL alarm becoming NAP
			// gets the countdown labels.
			final String TIME_FORMAT = "%02d" 
					+ getString(m_alarm.getType() == AlarmType.NAP ? R.string.label_hour : R.string.label_hour_time) 
					+ "%02d" + getString(R.string.label_minitue)
					+ (m_alarm.getType() == AlarmType.NAP ? "" : (getString(R.string.label_after)));
			
			int hour = 0;
			int minute = 0;
			// The starting values also belong to the target type: a one-hour countdown when
			// switching to NAP, or the current clock time when switching to NORMAL.
			if (m_alarm.getType() == AlarmType.NORMAL) {
				hour = 1;
				minute = 0;
			}
			else if (m_alarm.getType() == AlarmType.NAP) {
				hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				minute = Calendar.getInstance().get(Calendar.MINUTE);
			}
			
			View view = getLayoutInflater().inflate(R.layout.time_picker_dialog2, null);
			final TextView time = (TextView)view.findViewById(R.id.time);
			time.setText(String.format(TIME_FORMAT, hour, minute));
			final TimeDrumPicker tPicker = (TimeDrumPicker)view.findViewById(R.id.timepicker);
			
			// The picker is configured for the target type, not the alarm's current type.
			tPicker.setType(m_alarm.getType() == AlarmType.NORMAL ? AlarmType.NAP : AlarmType.NORMAL);
			tPicker.setHour(hour);
			tPicker.setMinitue(minute);
			
			tPicker.setOnTimeChangedListener(new OnTimeChangedListener() {
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					time.setText(String.format(TIME_FORMAT, hourOfDay, minute));
				}

			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(getString(m_alarm.getType() == AlarmType.NORMAL ? R.string.setting_alarm_timer_dialog_title : 
				R.string.setting_alarm_time_dialog_title))
						.setView(view)
						.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_alarm.setQuickAlarm(false);
								
								// The type is flipped first, so the following branch stores the
								// picked values into the fields of the new type.
								m_alarm.setType(m_alarm.getType() == AlarmType.NORMAL ? AlarmType.NAP : AlarmType.NORMAL);
								if (m_alarm.getType() == AlarmType.NORMAL) {
									m_alarm.setTimeOfHour(tPicker.getHour());
									m_alarm.setTimeOfMinute(tPicker.getMinitue());
								}
								else {
									m_alarm.setTimerOfHour(tPicker.getHour());
									m_alarm.setTimerOfMinute(tPicker.getMinitue());
									if (m_alarm.isActive()) {
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(System.currentTimeMillis());
										c.add(Calendar.HOUR_OF_DAY, m_alarm.getTimerOfHour());
										c.add(Calendar.MINUTE, m_alarm.getTimerOfMinute());
										if (c.getTimeInMillis() % 60000L >= 59000L) {
											c.add(Calendar.MINUTE, 1);
										}
										m_alarm.setTimeOfHour(c.get(Calendar.HOUR_OF_DAY));
										m_alarm.setTimeOfMinute(c.get(Calendar.MINUTE));
									}
									// A NAP alarm keeps no holiday exclusion.
									m_alarm.setHoliday(false);
								}
								m_timePreference.setTitle((m_alarm.getType() == AlarmType.NORMAL) ? R.string.setting_alarm_time_title : R.string.setting_alarm_timer_title);
								m_timePreference.setSummary(m_alarm.getTimeAsString(AlarmSettingPreferenceActivity.this));
								
								getResources().getStringArray(R.array.setting_alarm_type_value_array);
								// A NAP alarm gets an empty day set (coded 0), so the repeat
								// summary below shows no repeat days.
								if (m_alarm.getType() == AlarmType.NAP) {
									m_alarm.setDaysOfWeek(new DaysOfWeek(0));
								}
								
								m_timePreference.setSummary(m_alarm.getTimeAsString(AlarmSettingPreferenceActivity.this));
								m_repeatPreference.setSummary(m_alarm.getDaysOfWeek().toString(AlarmSettingPreferenceActivity.this, true));
								
								saveAlarmAndSetToast();

							}
						}).setNegativeButton(R.string.label_cancel, null)
						.create();
		}
		else if (id == DIALOG_REPEAT_ID) {
			// Works on a copy of the day set, so ticks made before Cancel never reach m_alarm.
			final DaysOfWeek mode = new DaysOfWeek(m_alarm.getDaysOfWeek().getCoded());
			
			DateFormatSymbols symbols = new DateFormatSymbols();
			String[] dows = symbols.getWeekdays();
					
			// Day names are listed Monday first, so an index passed to mode.set is a position in
			// this Monday-to-Sunday list.
			String[] displayDOW = new String[7];
			displayDOW[0] = dows[Calendar.MONDAY];
			displayDOW[1] = dows[Calendar.TUESDAY];
			displayDOW[2] = dows[Calendar.WEDNESDAY];
			displayDOW[3] = dows[Calendar.THURSDAY];
			displayDOW[4] = dows[Calendar.FRIDAY];
			displayDOW[5] = dows[Calendar.SATURDAY];
			displayDOW[6] = dows[Calendar.SUNDAY];
			
			LayoutInflater inflater = getLayoutInflater();
			View holidayCheckBoxLayout = inflater.inflate(R.layout.holiday_checkbox_layout, null);
			final CheckBox holidayCheckBox = (CheckBox) holidayCheckBoxLayout.findViewById(R.id.holidayCheckBox);
			holidayCheckBox.setChecked(m_alarm.isHoliday());
			holidayCheckBox.setText(R.string.exclude_holiday_label);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.setting_alarm_repeat_title)
						.setView(holidayCheckBoxLayout)
						.setMultiChoiceItems(displayDOW, m_alarm.getDaysOfWeek().getBooleanArray(),  new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int index, boolean isChecked) {
								mode.set(index, isChecked);
							}
						});

			dialog = builder
						.setPositiveButton(getString(R.string.label_set), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								
								m_alarm.setHoliday(holidayCheckBox.isChecked());
								m_alarm.setQuickAlarm(false);
								// On Set, the ticked copy is written into the alarm's own day set
								// together with the holiday flag.
								m_alarm.getDaysOfWeek().set(mode);
								m_repeatPreference.setSummary(m_alarm.getDaysOfWeek().toString(AlarmSettingPreferenceActivity.this, true) 
										+ ((m_alarm.isHoliday()) ? " " + getString(R.string.exclude_holiday) : ""));
								
								saveAlarmAndSetToast();
							}
						}).setNegativeButton(R.string.label_cancel, null)
						.create();
			return dialog;
		}
		else if (id == DIALOG_TITLE_ID) {
			// A single-line text field with a length filter that caps input at 10 characters; the
			// hint shows that limit with its label.
			final EditText editText = new EditText(this);
			editText.setMaxLines(1);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setHint("" + 10 + getString(R.string.setting_alarm_title_length));
			editText.setText(m_alarm.getTitle());
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(getString(R.string.setting_alarm_title_title))
						.setView(editText)
						.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				                m_alarm.setTitle(editText.getText().toString());
				                m_titlePreference.setSummary(editText.getText().toString());
								saveAlarm();
				            }
        				})
						.setNegativeButton(R.string.label_cancel, null)
						.create();
		}
		else if (id == DIALOG_SNOOZE_ID) {
			// Builds seven choices in 5-minute steps: 0 (shown as "none"), 5, 10, 15, 20, 25 and
			// 30 minutes.
			final int[] snooze_array = new int[7];
			String[] snooze_str_array = new String[snooze_array.length];
			
			final int interval = 5;
			int sum = 0;
			
			int check = 0;
			for (int i = 0; i < snooze_array.length; i++) {
				snooze_array[i] = sum;
				if (i == 0) {
					snooze_str_array[i] = getString(R.string.label_none);
				}
				else {
					snooze_str_array[i] = "" + sum + getString(R.string.label_minitue);
				}
				
				// Preselects the stored value. A stored value outside the list leaves the first
				// entry, "none", checked.
				if (sum == m_alarm.getSnoozeMinutes()) {
					check = i;
				}
				
				sum += interval;
			}
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_snooze_title))
			.setSingleChoiceItems(snooze_str_array, check, new DialogInterface.OnClickListener() {
				
				// A choice is applied, saved and closes the list at once; there is no Set button.
				public void onClick(DialogInterface dialog, int which) {
					m_alarm.setSnoozeMinutes(snooze_array[which]);
					m_snoozePreference.setSummary(m_alarm.getSnoozeMinutes() == 0 
							? getString(R.string.label_none) : "" + m_alarm.getSnoozeMinutes() + getString(R.string.label_minitue));
					saveAlarm();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.label_cancel, null).create();
		}
		else if (id == DIALOG_SOUND_VOL_ID) {
			View view = getLayoutInflater().inflate(R.layout.alarm_sound_vol, null);
			final SeekBar seek = (SeekBar)view.findViewById(R.id.sound_vol_seek);
			final SecondDrumPicker sPicker = (SecondDrumPicker)view.findViewById(R.id.sound_vol_secondDrumPicker);

			seek.setProgress(m_alarm.getSoundVolume());
			final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Remembers the current music volume before the seek bar starts changing it.
			m_defualt_vol = SoundUtil.getStreamMusicVolum(audioManager);
			
			final int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Each seek step is one tenth of the stream maximum. With a maximum of 15 a step is
			// 1.5, so progress 7 sets round(10.5) = 11.
			final float max_one_level_vol = (float)max_vol/10;
			// Resets the shared player so a new data source can be set.
			mMediaPlayer.reset();

			String path = m_alarm.getSoundResourceUri();
			// With an empty path no source is loaded and no seek listener is attached, so moving
			// the bar neither plays a preview nor changes the volume.
			if (path.length() != 0) {
				try {
					// Paths with the "assets:" prefix name a file in the app's assets; the prefix
					// is stripped before opening it. Any other path is handed to setDataSource as
					// it is.
					if (path.startsWith("assets:")) {
						path = path.replace("assets:", "");
						AssetFileDescriptor afd = getAssets().openFd(path);
						try {
							mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						}
						finally {
							// The descriptor is closed whether or not setDataSource succeeds.
							afd.close();
						}
					}
					else {
						mMediaPlayer.setDataSource(path);
					}
					setMusic(mMediaPlayer);
				}
				catch (Exception e ) {
					// If the chosen sound fails to load or prepare, the bundled fallback ring is
					// tried instead; if that also fails the preview stays silent.
					try {
						mMediaPlayer.reset();
						setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
						setMusic(mMediaPlayer);
					}
					catch (Exception e2) {
					}
				}

				seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Each move sets the music stream volume live and starts the preview if it
						// is not already playing.
						int set_vol = Math.round(max_one_level_vol * (float)progress);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);
						synchronized (AlarmSettingPreferenceActivity.this) {
							if (!mPlaying) {
								mMediaPlayer.start();
								mPlaying = true;
							}
						}
					}
				});

			}

			sPicker.setMinitue(m_alarm.getUntilMaxVolumeTime());
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_sound_volume_title))
			.setView(view)
			.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// Only Set writes the volume and the until-max-volume time from the picker
					// into the alarm; Cancel keeps the old values.
					m_alarm.setSoundVolume(seek.getProgress());
					m_alarm.setUntilMaxVolumeTime(sPicker.getMinitue());
					
					m_soundVolPreference.setSummary(m_alarm.getSoundVolume() + " " + 
							getString(R.string.setting_alarm_sound_vol_summary, m_alarm.getUntilMaxVolumeTime()));
					
					saveAlarm();
				}
			})
			.setNegativeButton(R.string.label_cancel, null)
			.create();
			
			// Runs after both Set and Cancel. It stops the preview, restores the saved music
			// volume, clears the tap latch and removes the dialog so the next open rebuilds it
			// with a fresh player source.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					synchronized (AlarmSettingPreferenceActivity.this) {
						if (mPlaying) {
							mMediaPlayer.stop();
						}
						mPlaying = false;
					}
					
					if (m_defualt_vol != -1) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
					}
					m_defualt_vol = -1;
					mButtonEnable = false;
					removeDialog(DIALOG_SOUND_VOL_ID);
				}
			});
		}
		else if (id == DIALOG_VIBRATION_ID) {
			View view = getLayoutInflater().inflate(R.layout.vibration, null);
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.vibe_onoff_checkBox);
			final SecondDrumPicker sPicker = (SecondDrumPicker)view.findViewById(R.id.vibration_secondDrumPicker);

			checkBox.setChecked(m_alarm.isVibration());
			
			sPicker.setMinitue(m_alarm.getVibrationStartOffset());
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_vibration_title))
			.setView(view)
			.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// The checkbox sets vibration on or off; the picker value becomes the
					// vibration start offset shown in the summary.
					m_alarm.setVibration(checkBox.isChecked());
					m_alarm.setVibrationStartOffset(sPicker.getMinitue());
					
					m_vibrationPreference.setSummary(m_alarm.isVibration() ?
							getString(R.string.label_on) + " " + 
							getString(R.string.setting_alarm_vibration_start_offset_summary, m_alarm.getVibrationStartOffset())
							:
							getString(R.string.label_off));
					saveAlarm();
				}
			})
			.setNegativeButton(R.string.label_cancel, null)
			.create();
		}
		else if (id == DIALOG_SOUND_SECOND_ID) {
			int check = 0;
			// The value array and the label array are read in parallel, so index i in one matches
			// index i in the other.
			final int[] sound_second_array = getResources().getIntArray(R.array.setting_alarm_sound_second_entry_value);
			String[] sound_second_str_arrays = getResources().getStringArray(R.array.setting_alarm_sound_second_entries);
			// Preselects the entry equal to the stored ring time; if none matches, the first entry
			// stays checked.
			for (int i = 0; i < sound_second_array.length; i++) {
				if (sound_second_array[i] == m_alarm.getSoundSecond()) {
					check = i;
					break;
				}
			}
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_sound_second_title))
			.setSingleChoiceItems(sound_second_str_arrays, check, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					m_alarm.setSoundSecond(sound_second_array[which]);
					m_soundSecondPreference.setSummary(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second)
							: m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
					saveAlarm();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.label_cancel, null).create();
		}
		else if (id == DIALOG_STOP_ACTION_ID) {
			// Entries are indexed by AlarmStopActionType ordinal, and valueOf(which) maps the
			// chosen index back to a type.
			final String[] stop_action_str_arrays = Alarm.AlarmStopActionType.getStringArray();
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_stop_action_title))
			.setSingleChoiceItems(stop_action_str_arrays, m_alarm.getActionType().ordinal(), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					m_alarm.setActionType(Alarm.AlarmStopActionType.valueOf(which));
					m_stopActionPreference.setSummary(m_alarm.getActionType().toString());
					saveAlarm();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.label_cancel, null).create();
		}
		else if (id == DIALOG_SMART_ID) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting_alarm_smart_onoff_title))
			.setMessage(R.string.setting_alarm_smart_on_dialog_msg)
			.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				// Yes checks the row, saves the alarm and opens the common alarm settings; Cancel
				// leaves the row unchecked.
				public void onClick(DialogInterface dialog, int which) {
					m_smartPreference.setChecked(true);
					m_alarm.setSmartAlarm(true);
					saveAlarm();
					
					Intent intent = new Intent(AlarmSettingPreferenceActivity.this, AlarmCommonSettingPreferenceActivity.class);
					startActivity(intent);
				}
			})
			.setNegativeButton(R.string.label_cancel, null)
			.create();
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the sound picker started from the sound row.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("sound_res_path");
				// The alarm is saved only when the returned path differs from the current one.
				if (!path.equals(m_alarm.getSoundResourceUri())) {
					m_alarm.setSoundResourceUri(path);
					saveAlarm();
				}
			}
		    // The summary is refreshed after any return from the picker, including a cancelled
		    // one.
		    String sound_title = SoundUtil.getSoundTitle(this, m_alarm.getSoundResourceUri(), SoundType.ALARM);
			m_soundResPreference.setSummary(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));
		}
	}
	
	/**
	 * Plays on the music stream, the same stream the seek bar adjusts, without looping, and
	 * prepares synchronously so start can follow at once.
	 */
	private void setMusic(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(false);
		player.prepare();
	}
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		// When no descriptor is returned, no source is set, and the caller's following prepare
		// call in setMusic throws into its empty catch.
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}
}
