/*
 * Lets the user edit a single alarm: its on/off state and time (a clock time, or for nap alarms a
 * countdown), weekday repeat, sound, preview volume, volume ramp, snooze, title, vibration, play
 * length, stop action, smart mode and spoken clock. onCreate loads the alarm from saved state,
 * from the database by the "alarm_id" extra, or builds a new one, then wires every settings row to
 * mutate that one shared Alarm and raise mAlarmEditFlag. Nothing is persisted while editing;
 * saveAlarm runs only from onBackPressed, schedules the alarm and logs changes against the prev*
 * snapshot taken at start. A single MediaPlayer and a TextToSpeech engine preview the sound and
 * spoken time; both temporarily change the stream volume, which is restored in onPause from
 * m_defualt_vol. Nested dialog fragments edit repeat days, stop action, smart mode confirmation
 * and deletion, then call back into the activity's public setters.
 */
package jp.co.evrerio.sleep.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.privonia.sdk.ads.nativead.GNNativeAdRequest;

public class AlarmSettingActivity extends BaseActivity {
	public final static AdSize ADMOB_ADSIZE = AdSize.BANNER;
	public final static String ADMOB_MEDIATION_ID = "YOUR_ADMOB_MEDIATION_UNIT_ID";

    /**
     * Delay in milliseconds between steps while a plus or minus button is held down; see
     * setRepeatButtonEvent.
     */
    private static final int REPEAT_INTERVAL = 300;
	
	private Handler mHandler;
	/**
	 * Gate for saveAlarm: when false, leaving the screen writes nothing. Set by every control's
	 * change handler and up front for a brand-new alarm.
	 */
	private boolean mAlarmEditFlag;
	/**
	 * Set only when the time picker changes; drives the nap fire-time recalculation and the "alarm
	 * set" toast in saveAlarm.
	 */
	private boolean mAlarmTimeEditFlag;
	/**
	 * Set when the repeat dialog is confirmed; only used to decide whether saveAlarm shows the
	 * "alarm set" toast.
	 */
	private boolean mAlarmRepeadEditFlag;
	/**
	 * Either AudioManager.STREAM_ALARM or STREAM_MUSIC, from the common alarm-stream preference;
	 * read again in onResume because that preference can change while this screen is in the
	 * background.
	 */
	private int mAudioType;
	/**
	 * The one Alarm instance all handlers and dialog fragments mutate; id -1 marks an alarm not
	 * yet stored.
	 */
	private Alarm m_alarm;
	private Button mAlarmStopAction;
	private TextView mRepeatSummary;
	/**
	 * True while the sound preview is running; toggled by the play button and cleared by onPause
	 * and by the player's completion and error listeners.
	 */
	private boolean mPlaying;
	private MediaPlayer mMediaPlayer;
	private DialogUtil.ProcessWaitDialog mProcessProgressDialog;
	/**
	 * The runnable most recently started by a long press, kept so a finger-up event or onPause can
	 * cancel its self-rescheduling loop.
	 */
	private Runnable repeatRunnable;
	private TextView mSoundResSummary;
	private ImageButton mSoundPlayButton;
	/**
	 * Position in the sound-second value array that matches the alarm's current play length; 0
	 * when the stored value is not in the array.
	 */
	private int mSoundSecondArrayIndex;
	private Switch mSmartAlarmSwitchWidget;
	private AdView mAdmobView;

	/**
	 * -1 means no volume has been saved yet; the play button, speech button and utterance start
	 * only save when it is -1, so the first saved level survives repeated previews.
	 */
	private int m_defualt_vol = -1; // 音声を鳴らす前に端末の設定音量を退避させておく。復帰するのに使う。

	private SharedPreferences mSettingPreference;

	/**
	 * Text-to-speech readiness: 0 while the engine is initialising, 1 once a Japanese or US voice
	 * is set, 2 when initialisation succeeded but neither language is available.
	 */
	private int checkTts = 0;
	/**
	 * True only while an utterance has paused a playing preview, so restoreMediaPlayerState
	 * resumes playback just in that case.
	 */
	private boolean isPauseByTts = false;

	private Switch mAlarmOnOffSwitchWidget;
	/**
	 * Whether the advanced-settings section is expanded; kept across recreation through the
	 * instance state.
	 */
	private boolean mDetailMode;
	/**
	 * Snapshot of the on/off value, time (clock or timer) and coded repeat days taken when the
	 * alarm was loaded; saveAlarm compares against these to decide which change events to log.
	 */
	private boolean prevOnOffValue;
	private int prevTimeHour;
	private int prevTimeMinute;

	private int prevRepeatValue;
	private String prevLang;
	private SharedPreferences mPreferences;

	private TextToSpeech textToSpeech;

	/**
	 * Flag for the activity's own use; it does not change the inherited recreate() method called
	 * in onActivityResult.
	 */
	private boolean recreate;
	private boolean mTutorialFlag;
	/**
	 * True when the device language is Japanese; holiday wording in the repeat summary is shown
	 * only then.
	 */
	private boolean mIsJa;

	private GNNativeAdRequest nativeAdRequest;
	private FiveAdCustomLayout fiveAdView;
	private AdManagerAdView mPublisherAdView;
	/**
	 * Active state of the stored alarm when editing began (refreshed from storage on resume);
	 * saveAlarm uses it to detect that the user has just switched the alarm on.
	 */
	private boolean mPrevActive;
	private boolean mAlarmOnOffEditFlag;
    /**
     * Set at the end of onCreate so the very next onResume skips the refresh work that onCreate
     * has just done.
     */
    private boolean onCreateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_setting_layout);
		mPreferences = CommonUtil.getDefaultSharedPreferences(this);

		mSettingPreference = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
		// Language setting at creation time, compared in onActivityResult to decide whether the
		// screen must be recreated.
		prevLang = mSettingPreference.getString(getString(R.string.setting_common_language_key), "1");

		// Defaults to the alarm stream when the preference has never been written.
		boolean useAlarmStream  = mSettingPreference.getBoolean(getString(R.string.setting_common_alarm_sound_stream_alarm_key), true);
		mAudioType = useAlarmStream ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;

		// msgHandler生成
		mHandler = new Handler();


		// mIsJa compares only the language of the first configured locale, so "ja" in any region
		// counts as Japanese.
		if ("GooglePlay".equals("GooglePlay")) {
			Configuration config = getResources().getConfiguration();
			Locale locale = config.getLocales().get(0);

			mIsJa = Locale.JAPAN.getLanguage().equals(locale.getLanguage());
		} else {
			mIsJa = true;
		}

		// After recreation the edited, unsaved alarm and all edit flags and snapshots come back
		// from the bundle written in onSaveInstanceState, so pending edits are not lost and the
		// database is not reread.
		if(savedInstanceState != null) {
			m_alarm = savedInstanceState.getParcelable("alarm");
			mDetailMode = savedInstanceState.getBoolean("detail_mode");
			mAlarmEditFlag = savedInstanceState.getBoolean("alarm_edit");
			mAlarmRepeadEditFlag = savedInstanceState.getBoolean("alarm_repead_edit");
			mAlarmTimeEditFlag = savedInstanceState.getBoolean("alarm_time_edit");
			mPrevActive = savedInstanceState.getBoolean("prev_active");
			prevOnOffValue = savedInstanceState.getBoolean("prev_on_off");
			prevTimeHour = savedInstanceState.getInt("prev_time_hour");
			prevTimeMinute = savedInstanceState.getInt("prev_time_minute");
			prevRepeatValue = savedInstanceState.getInt("prev_repeat");
		} else {
			int alarmId = getIntent().getIntExtra("alarm_id", -1);
			if (alarmId != -1) {
				// Database access is serialised on the shared lock object; the connection is
				// closed inside the lock before any other code can touch it.
				synchronized (SleepDataDatabase.lock_obj) {
					// 既存のアラームを流用
					SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(this);
					m_alarm = sleepDataDatabase.getAlarm(alarmId);
					sleepDataDatabase.close();
				}
			} else {
				// 新規アラーム作成
				m_alarm = new Alarm(-1);
				m_alarm.setActive(true);
				m_alarm.setTimeOfHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				m_alarm.setTimeOfMinute(Calendar.getInstance().get(Calendar.MINUTE));
				// A new alarm counts as edited from the start, so backing out without touching
				// anything still creates it with the current hour and minute.
				mAlarmEditFlag = true;
			}
			
			// An alarm without a sound gets the device default sound, so the preview and summary
			// always have a path to work with.
			if(m_alarm.getSoundResourceUri() == null){
				m_alarm.setSoundResourceUri(SoundUtil.getDeviceDefaultSound(this));
			}

			mPrevActive = m_alarm.isActive();
			prevOnOffValue = m_alarm.active;
			// For a nap alarm the snapshot holds the countdown length, not a clock time, matching
			// what the time picker edits.
			if (m_alarm.m_type == Alarm.AlarmType.NORMAL) {
				prevTimeHour = m_alarm.timeOfHour;
				prevTimeMinute = m_alarm.timeOfMinute;
			} else {
				prevTimeHour = m_alarm.timerOfHour;
				prevTimeMinute = m_alarm.timerOfMinute;
			}
			prevRepeatValue = m_alarm.m_repeatAtWeek.getCoded();

		}


		// プレイヤーの生成
		setMediaPlayer();
		// 処理ダイアログの設定
		setProcessDialog();


		// アラーム時刻・オンオフ切替レイアウトの設定
		setAlarmTimeAndOnOffSettingLayout();
		// アラームリピート設定レイアウトの設定
		setAlarmRepeatSettingLayout();
		// アラーム音設定レイアウトの設定
		setAlarmSoundResSettingLayout();
		// アラーム詳細レイアウトの設定
		setAlarmDetailOpenLayout();
		// アラーム音音量調整レイアウトの設定
		setAlarmSoundVolLayout();
		// 音量増加時間・スヌーズ間隔時間設定レイアウトの設定
		setAlarmSnoozeLayout();
		// タイトルレイアウトの設定
		setAlarmTitleLayout();
		// バイブレーションレイアウトの設定
		setAlarmVibeLayout();
		// 再生秒数レイアウトの設定
		setAlarmSoundSecondLayout();
		// アラームを止めたらレイアウトの設定
		setAlarmStopActionLayout();
		// スマートアラームレイアウトの設定
		setAlarmSmartAlarmLayout();
        // 時刻読み上げレイアウトの設定
        setSpeechClockLayout();
		// ボタン処理
		setAlarmDeleteButton();

        // Ads are shown only when the application reports no purchase; a later purchase is handled
        // by the billing check in onResume.
        if ("GooglePlay".equals("GooglePlay")) {
			BaseApplication baseApplication = (BaseApplication) getApplication();

			if (!baseApplication.isBilling()) {
				setAd("YOUR_PRIVONIA_ADSPOT_ID");
			}
        } else {
			removeAd();
		}

		ImageButton imageButtonBack = (ImageButton) findViewById(R.id.btn_back);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        // Must be the last step so the first onResume after creation sees the flag and only clears
        // it.
        onCreateFlag = true;
	}

	/**
	 * Empties the ad container before adding a new banner so repeated calls never stack banners,
	 * and initialises the ad SDK only once per process.
	 */
	private void setAd(String adspotId) {
		ViewGroup layout = (ViewGroup)findViewById(R.id.adNativeView1);
		layout.setVisibility(View.VISIBLE);

		if(layout.getChildCount() >= 1) {
			layout.removeAllViews();
		}

		if(!FiveAd.isInitialized()) {
			FiveAdConfig fiveAdConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
			FiveAd.initialize(getApplicationContext(), fiveAdConfig);
		}

		// The banner view is kept in mAdmobView so the lifecycle callbacks can pause, resume and
		// destroy it.
		mAdmobView = AdUtil.getAdmobBannerView(this, false, "YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_AD_UNIT_NAME");

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(mAdmobView, params);
	}

	/**
	 * Hides the ad container and removes and clears each ad view that exists, so later lifecycle
	 * calls skip them through their null checks.
	 */
	private void removeAd() {
		ViewGroup layout = (ViewGroup)findViewById(R.id.adNativeView1);
		layout.setVisibility(View.GONE);

		if(fiveAdView != null) {
			layout.removeView(fiveAdView);
			fiveAdView = null;
		}
		if(mPublisherAdView != null) {
			mPublisherAdView.destroy();
			layout.removeView(mPublisherAdView);
			mPublisherAdView = null;
		}
		if(mAdmobView!=null) {
			layout.removeView(mAdmobView);
			mAdmobView = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereads the stream choice because the common setting may have changed while another
		// screen was on top.
		boolean useAlarmStream  = mSettingPreference.getBoolean(getString(R.string.setting_common_alarm_sound_stream_alarm_key), true);
		mAudioType = useAlarmStream ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;

        // Skipped on the first resume after onCreate; on later resumes it rebuilds the screen when
        // the device language changed and refreshes data that another screen may have altered.
        if(!onCreateFlag) {
			if ("GooglePlay".equals("GooglePlay")) {
				Configuration config = getResources().getConfiguration();
				Locale locale = config.getLocales().get(0);

				boolean isJa = Locale.JAPAN.getLanguage().equals(locale.getLanguage());
				if (mIsJa != isJa) {
					mIsJa = isJa;

					// Re-inflating the layout throws away every view and listener, so each
					// set…Layout method runs again in the same order as in onCreate to rebind them
					// to m_alarm; the player and ads are not recreated.
					setContentView(R.layout.alarm_setting_layout);

					// アラーム時刻・オンオフ切替レイアウトの設定
					setAlarmTimeAndOnOffSettingLayout();
					// アラームリピート設定レイアウトの設定
					setAlarmRepeatSettingLayout();
					// アラーム音設定レイアウトの設定
					setAlarmSoundResSettingLayout();
					// アラーム詳細レイアウトの設定
					setAlarmDetailOpenLayout();
					// アラーム音音量調整レイアウトの設定
					setAlarmSoundVolLayout();
					// 音量増加時間・スヌーズ間隔時間設定レイアウトの設定
					setAlarmSnoozeLayout();
					// タイトルレイアウトの設定
					setAlarmTitleLayout();
					// バイブレーションレイアウトの設定
					setAlarmVibeLayout();
					// 再生秒数レイアウトの設定
					setAlarmSoundSecondLayout();
					// アラームを止めたらレイアウトの設定
					setAlarmStopActionLayout();
					// スマートアラームレイアウトの設定
					setAlarmSmartAlarmLayout();
					// 時刻読み上げレイアウトの設定
					if (textToSpeech != null) {
						// The old engine is shut down before setSpeechClockLayout creates a new
						// one, so only one engine instance stays alive.
						textToSpeech.shutdown();
					}
					setSpeechClockLayout();
					// ボタン処理
					setAlarmDeleteButton();

					ImageButton imageButtonBack = (ImageButton) findViewById(R.id.btn_back);
					imageButtonBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
				}
			}

			// Only stored alarms are checked; a new alarm (id -1) has nothing to reload.
			if (m_alarm.getId() != -1) {

				Alarm alarm = SleepAlarmManager.getAlarm(this, m_alarm.getId());
				// The alarm was deleted while this screen was in the background, so the screen
				// closes without saving.
				if (alarm == null) {
					finish();
					return;
				}
				// Only the active state is taken from storage; the rest of the in-memory edits are
				// kept as they are.
				mPrevActive = alarm.isActive();

				// The sound summary has three outcomes: no resource or no trial gives the title or
				// an error text; a trial with a non-zero state gives the trial-ended label;
				// otherwise the trial label is prefixed to the title.
				SoundResource soundResource = SoundLibraryUtil.Companion.getSoundResourceFromPath(this, m_alarm.getSoundResourceUri(), OriginalSoundData.SoundType.ALARM);
				if (soundResource == null || soundResource.getTrialSound() == null) {
					mSoundResSummary.setText(soundResource != null && soundResource.getTitle() != null ? soundResource.getTitle() :getString(R.string.sound_load_error_msg));
				} else {
					if(soundResource.getTrialSound().state != 0){
						mSoundResSummary.setText(getString(R.string.label_trial_end_sound));
					}else{
						mSoundResSummary.setText(soundResource!=null && soundResource.getTitle() != null ? getString(R.string.label_trial_midst) + soundResource.getTitle() :getString(R.string.sound_load_error_msg));
					}
				}
			}
		} else {
			onCreateFlag = false;
		}


		if ("GooglePlay".equals("GooglePlay")) {
			BaseApplication baseApplication = (BaseApplication) getApplication();

			// Removes the ads as soon as a purchase is detected after returning from another
			// screen.
			if (baseApplication.isBilling()) {
				removeAd();
			}
		}

		if (mPublisherAdView != null) {
			mPublisherAdView.resume();
		}
		if (mAdmobView != null) {
			mAdmobView.resume();
		}
	}

	@Override
	protected void onPause() {
		// Ad views are paused before the superclass call, and destroyed before it in onDestroy,
		// mirroring their resume after super.onResume().
		if (mPublisherAdView != null) {
			mPublisherAdView.pause();
		}
		if (mAdmobView != null) {
			mAdmobView.pause();
		}
		super.onPause();
		// Stops any held-button repeat loop so it does not keep changing values while the screen
		// is not visible.
		if(repeatRunnable != null){
			mHandler.removeCallbacks(repeatRunnable);
		}

		if(mMediaPlayer != null) {
			// After stop() the player must be prepared again before it can start, so the preview
			// is put back into a startable state and the play button icon is reset.
			synchronized (mMediaPlayer) {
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
					mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
				}
			}
		}

		// Puts the stream volume back to the level saved before a preview or spoken time, then
		// clears the sentinel so the next preview saves afresh.
		if(m_defualt_vol != -1) {
			// 音量を元へ戻す
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			SoundUtil.setStreamVolume(this, audioManager, mAudioType, m_defualt_vol, 0);
			m_defualt_vol = -1;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every field restored in onCreate's savedInstanceState branch is written here under the
		// same key; adding state requires updating both places.
		outState.putBoolean("detail_mode", mDetailMode);
		outState.putBoolean("alarm_edit", mAlarmEditFlag);
		outState.putBoolean("alarm_repead_edit", mAlarmRepeadEditFlag);
		outState.putBoolean("alarm_time_edit", mAlarmTimeEditFlag);
		outState.putParcelable("alarm", m_alarm);
		outState.putBoolean("prev_active", mPrevActive);
		outState.putBoolean("prev_on_off", prevOnOffValue);
		outState.putInt("prev_time_hour", prevTimeHour);
		outState.putInt("prev_time_minute", prevTimeMinute);
		outState.putInt("prev_repeat", prevRepeatValue);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getWindow().setBackgroundDrawable(null);
	}


	@Override
	protected void onDestroy() {
		if(mPublisherAdView != null) {
			mPublisherAdView.destroy();
		}
		if(mAdmobView != null) {
			mAdmobView.destroy();
		}
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}

		// The dialog is created in onCreate before any layout setup, so it exists here.
		mProcessProgressDialog.dismiss();

		// An utterance in progress is stopped first, then the engine is released.
		if (textToSpeech != null) {
			if (textToSpeech.isSpeaking()) {
				textToSpeech.stop();
			}

			textToSpeech.shutdown();
		}
	}

	@Override
	public void onBackPressed() {
		// The back button is the only path that saves; the in-layout back button calls this method
		// too, while deleting finishes the activity without saving.
		saveAlarm();
		super.onBackPressed();
	}

	// メディアプレイヤーの設定処理
	private void setMediaPlayer() {
		// Replaces mMediaPlayer with a fresh player; the error listener calls this method again so
		// the field always refers to a usable player.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, int what, int extra) {
				synchronized (AlarmSettingActivity.this) {
					mp.release();
					// A new player replaces the released one so later previews can play.
					setMediaPlayer();
					mPlaying = false;
					// Listener callbacks may arrive off the UI thread, so the button icon is
					// changed through the handler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
						}
					});
					// Returning true marks the error as handled, so the completion listener is not
					// also invoked.
					return true;
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Both listeners lock on the activity, the same monitor the plus/minus handlers
				// use, so player replacement and state changes do not interleave.
				synchronized (AlarmSettingActivity.this) {
					if (mMediaPlayer == null) {
						return;
					}

					try {
						// Playback is looped in setMusic, so completion normally follows only
						// non-looping sources; preparing again lets the next play tap start at
						// once.
						mMediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					mPlaying = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
						}
					});
				}
			}
		});
	}
	
	private void setProcessDialog() {
		mProcessProgressDialog = new DialogUtil.ProcessWaitDialog(this, false);
		mProcessProgressDialog.setCancelable(false);
	}
	
	/**
	 * Persists the edit: recomputes a nap alarm's clock time, schedules the alarm, may show the
	 * "alarm set" toast, logs what changed against the snapshot, marks the random-sound target and
	 * starts a settings sync.
	 */
	private void saveAlarm() {
		if(mAlarmEditFlag == false) return;
		boolean newAlarmFlag = m_alarm.id == -1;

        // A nap alarm fires after a countdown from now, so its clock time is recalculated only
        // when it is active and was just switched on or its countdown was edited; otherwise the
        // earlier fire time is kept.
        if (m_alarm.isActive() && m_alarm.getType() == Alarm.AlarmType.NAP
                && (mPrevActive != m_alarm.isActive() || mAlarmTimeEditFlag)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.HOUR_OF_DAY, m_alarm.getTimerOfHour());
            cal.add(Calendar.MINUTE, m_alarm.getTimerOfMinute());
            // Rounds up when the fire time lands in the last second of a minute: now 10:15:59.500
            // plus 0:30 gives 10:45:59.500, its remainder 59500 is at least 59000, so the stored
            // time becomes 10:46.
            if (cal.getTimeInMillis() % 60000 >= 59000) {
                cal.add(Calendar.MINUTE, 1);
            }

            m_alarm.setTimeOfHour(cal.get(Calendar.HOUR_OF_DAY));
            m_alarm.setTimeOfMinute(cal.get(Calendar.MINUTE));
        }

		// アラーム登録処理
		long alarmTime = SleepAlarmManager.setAlarm(this, m_alarm);

		// The toast appears when the alarm was just switched on, or is on and its repeat or time
		// changed; merely editing the sound of an active alarm shows none.
		if (mPrevActive != m_alarm.isActive() && m_alarm.isActive()
				|| m_alarm.isActive() && (mAlarmRepeadEditFlag || mAlarmTimeEditFlag)) {
			SleepAlarmManager.popAlarmSetToast(this, alarmTime);
		}

		// The alarm's position in the stored list is reported with each event log; it stays -1
		// when the id is not found, and a later duplicate id would win.
		List<Alarm> alarmList;
		int index = -1;
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(this);
			alarmList = sleepDataDatabase.getAlarmList();
			sleepDataDatabase.close();
		}
		for (int i = 0; i < alarmList.size(); i++) {
			if (alarmList.get(i).getId() == m_alarm.getId()) {
                index = i;
            }
        }

		// Tested after the setAlarm call, so a new alarm is logged only when its id is no longer
		// -1 by this point.
		if (m_alarm.getId() != -1) {
			if (prevOnOffValue != m_alarm.active) {
				CommonUtil.setAlarmOnOffEventLog(this, index, m_alarm.isActive());
			}

			if (m_alarm.getType() == Alarm.AlarmType.NORMAL && (prevTimeHour != m_alarm.timeOfHour || prevTimeMinute != m_alarm.timeOfMinute)) {
				// Logged as minutes since midnight, e.g. 7:30 gives 7 * 60 + 30 = 450; for a nap
				// alarm the countdown length is logged the same way.
				CommonUtil.setAlarmTimeEventLog(this, index, m_alarm.getTimeOfHour() * 60 + m_alarm.getTimeOfMinute());
			} else if (m_alarm.getType() == Alarm.AlarmType.NAP && (prevTimeHour != m_alarm.timerOfHour || prevTimeMinute != m_alarm.timerOfMinute)) {
				CommonUtil.setAlarmTimeEventLog(this, index, m_alarm.getTimerOfHour() * 60 + m_alarm.getTimerOfMinute());
			}

			if (prevRepeatValue != m_alarm.m_repeatAtWeek.getCoded()) {
				CommonUtil.setAlarmRepeatEventLog(this, index, m_alarm.m_repeatAtWeek.getCoded());
			}

			// newAlarmFlag was captured before saving, so this marks the random-sound target only
			// for an alarm created on this screen whose sound is the "random:" marker.
			if (newAlarmFlag && m_alarm.getId() != -1 && m_alarm.getSoundResourceUri().equals("random:")) {
				synchronized (SleepDataDatabase.lock_obj) {
					SleepDataDatabase db = new SleepDataDatabase(getApplicationContext());
					db.updateTemporaryRandomSoundTarget(m_alarm.getId());
				}
			}
		}

        CommonUtil.startSettingSync(this);
	}

	/**
	 * Any earlier delete dialog is removed before a new one is added in one transaction, so only
	 * one can be shown; commitAllowingStateLoss lets the tap work even after the state was saved.
	 */
	private void setAlarmDeleteButton() {
		View button = findViewById(R.id.deleteButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				AlarmDeleteFragment alarmDeleteFragment = (AlarmDeleteFragment)fragmentManager.findFragmentByTag(AlarmDeleteFragment.class.getName());
				if(alarmDeleteFragment != null) {
					transaction.remove(alarmDeleteFragment);
				}
				alarmDeleteFragment = new AlarmDeleteFragment();
				transaction.add(alarmDeleteFragment, AlarmDeleteFragment.class.getName());
				transaction.commitAllowingStateLoss();
			}
		});
	}
	
	/**
	 * Finishing directly skips onBackPressed, so the deleted alarm is not saved again by
	 * saveAlarm.
	 */
	private void deleteAlarm() {
		SleepAlarmManager.deleteAlarm(this, m_alarm.getId());
		finish();
	}
	
	private void setAlarmTimeAndOnOffSettingLayout() {
		View alarmLayout = findViewById(R.id.alarmSettingAlarmLayout);

        final TextView alarmActiveText = (TextView) findViewById(R.id.alarmSettingAlarmTypeText);
		String titleText = getString(R.string.setting_alarm_title);
        // Nap alarms show a timer suffix on the heading; the same picker edits a countdown instead
        // of a clock time.
        if (m_alarm.getType() == Alarm.AlarmType.NAP) {
			titleText += " (" + getString(R.string.setting_alarm_timer_title) + ")";
        }
		alarmActiveText.setText(titleText);

		mAlarmOnOffSwitchWidget = (Switch) alarmLayout.findViewById(R.id.alarmOnOffSwitch);
		final TextView value = (TextView) findViewById(R.id.alarmActiveValue);
		
		TimePicker timePicker = (TimePicker) alarmLayout.findViewById(R.id.timePicker);
		
		value.setText(m_alarm.isActive() ? "ON" : "OFF");
        mAlarmOnOffSwitchWidget.setChecked(m_alarm.isActive());
		// Toggling only changes the in-memory alarm and label; scheduling happens in saveAlarm.
		mAlarmOnOffSwitchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_alarm.setActive(isChecked);
                mAlarmEditFlag = true;
                value.setText(m_alarm.isActive() ? "ON" : "OFF");
			}
		});
		
		int hour;
		int minute;

        // Any alarm type other than NORMAL or NAP starts the picker at 0:00.
        if (m_alarm.getType() == Alarm.AlarmType.NORMAL) {
			hour = m_alarm.getTimeOfHour();
			minute = m_alarm.getTimeOfMinute();
		} else if (m_alarm.getType() == Alarm.AlarmType.NAP){
			hour = m_alarm.getTimerOfHour();
			minute = m_alarm.getTimerOfMinute();
		} else {
			hour = 0;
			minute = 0;
		}

		timePicker.setIs24HourView(true);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Normal alarms store the picked clock time; any other type stores it as the
                // countdown length.
                if (m_alarm.getType() == Alarm.AlarmType.NORMAL) {
					m_alarm.setTimeOfHour(hourOfDay);
					m_alarm.setTimeOfMinute(minute);
				} else {
					// A zero countdown is refused: the picker is moved to 0:01 and this event
					// returns without raising the edit flags.
					if (hourOfDay == 0
							&& minute == 0) {
						view.setMinute(1);
						return;
					}
					m_alarm.setTimerOfHour(hourOfDay);
					m_alarm.setTimerOfMinute(minute);
				}

                mAlarmEditFlag = true;
				mAlarmTimeEditFlag = true;
			}
		});
		
		View divider = findViewById(R.id.alarmSettingAlarmLayoutDivider);
		// When focus moves to this divider the soft keyboard is hidden, taking it away from the
		// title field.
		divider.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Used by the nested dialog fragments, which mutate the returned alarm directly.
	 */
	public Alarm getAlarm() {
		return m_alarm;
	}

	private void setAlarmRepeatSettingLayout() {
		View alarmRepeatLayout = findViewById(R.id.alarmSettingRepeatLayout);
		mRepeatSummary = (TextView) alarmRepeatLayout.findViewById(R.id.summaryRepeat);
		// Holiday wording is appended only on a Japanese device, since the holiday options are
		// hidden elsewhere.
		mRepeatSummary.setText(m_alarm.getDaysOfWeek().toString(this, true)
				+ (m_alarm.isHoliday() && mIsJa ? (" " + getString(R.string.exclude_holiday)) : "")
				+ (m_alarm.isIncludeHoliday() && mIsJa ? " + " + getString(R.string.include_holiday) : ""));
		// Nap alarms have no weekday repeat, so the row and its divider are hidden and no click
		// handler is set.
		if(m_alarm.getType() == Alarm.AlarmType.NAP){
            findViewById(R.id.alarmSettingRepeatLayoutDivider).setVisibility(View.GONE);
			alarmRepeatLayout.setVisibility(View.GONE);
        } else {
			alarmRepeatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the dialog is posted rather than done inside the click.
					post(new Runnable() {
						@Override
						public void run() {
							RepeatDialogFragment.showDialog(AlarmSettingActivity.this);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Callback from the repeat dialog after it has written the new days and holiday flags into the
	 * alarm; refreshes the summary and marks the repeat as edited for saveAlarm.
	 */
	public void setRepeatSummary() {
		mRepeatSummary.setText(m_alarm.getDaysOfWeek().toString(this, true)
				+ (m_alarm.isHoliday() && mIsJa ? (" " + getString(R.string.exclude_holiday)) : "")
				+ (m_alarm.isIncludeHoliday() && mIsJa ? " + " + getString(R.string.include_holiday) : ""));

		mAlarmEditFlag = true;
		mAlarmRepeadEditFlag = true;
	}

	private void setAlarmSoundResSettingLayout() {
		View soundResLayout = findViewById(R.id.alarmSettingSoundResLayout);
		mSoundResSummary = (TextView) soundResLayout.findViewById(R.id.summarySoundRes);

		SoundResource soundResource = SoundLibraryUtil.Companion.getSoundResourceFromPath(this, m_alarm.getSoundResourceUri(), OriginalSoundData.SoundType.ALARM);

		if (soundResource == null || soundResource.getTrialSound() == null) {
			mSoundResSummary.setText(soundResource != null && soundResource.getTitle() != null ? soundResource.getTitle() : getString(R.string.sound_load_error_msg));
		} else {
			if(soundResource.getTrialSound().state != 0){
				mSoundResSummary.setText(getString(R.string.label_trial_end_sound));
			}else{
				mSoundResSummary.setText(soundResource!=null && soundResource.getTitle() != null ? getString(R.string.label_trial_midst) + soundResource.getTitle() : getString(R.string.sound_load_error_msg));
			}
		}

		soundResLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Ignores rapid repeat taps so the library screen is not opened twice.
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                Intent intent = new Intent(AlarmSettingActivity.this, SoundLibraryActivity.class);
				intent.putExtra("from", "AlarmSettingActivity");
				intent.putExtra("sound_res_path", m_alarm.getSoundResourceUri());
				intent.putExtra("alarm_id", m_alarm.getId());
				// Request code 2 is matched in onActivityResult, which takes the chosen path from
				// the "sound_res_path" extra.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2){
			// The summary below is refreshed even after a cancel.
			if (resultCode == RESULT_OK) {
				// ライブラリから
				String soundPath = data.getStringExtra("sound_res_path");
                // The edit flag is raised only when the returned path differs from the current
                // one, so picking the same sound again does not count as an edit.
                if (!soundPath.equals(m_alarm.getSoundResourceUri())) {
					m_alarm.setSoundResourceUri(soundPath);
					mAlarmEditFlag = true;
				}
			}

			SoundResource soundResource = SoundLibraryUtil.Companion.getSoundResourceFromPath(this, m_alarm.getSoundResourceUri(), OriginalSoundData.SoundType.ALARM);

			if (soundResource == null || soundResource.getTrialSound() == null) {
				mSoundResSummary.setText(soundResource != null && soundResource.getTitle() != null ? soundResource.getTitle() : getString(R.string.sound_load_error_msg));
			} else {
				if(soundResource.getTrialSound().state != 0){
					mSoundResSummary.setText(getString(R.string.label_trial_end_sound));
				}else{
					mSoundResSummary.setText(soundResource!=null && soundResource.getTitle() != null ? getString(R.string.label_trial_midst) + soundResource.getTitle() : getString(R.string.sound_load_error_msg));
				}
			}
		} else if (requestCode == 10) {
			String lang = mSettingPreference.getString(getString(R.string.setting_common_language_key), "1");
            if (!lang.equals(prevLang)) {
				recreate();
            }
		}
	}

	private void setAlarmSoundSecondLayout() {
		final View layout = findViewById(R.id.alarmSettingSoundSecondLayout);
		final TextView summary = layout.findViewById(R.id.summary);
		final ImageButton minus = layout.findViewById(R.id.minus);
		final ImageButton plus = layout.findViewById(R.id.plus);

		// Falls back to the first entry when the stored play length is not one of the array
		// values.
		mSoundSecondArrayIndex = 0;
		final int[] sound_second_array = getResources().getIntArray(R.array.setting_alarm_sound_second_entry_value);
		getResources().getStringArray(R.array.setting_alarm_sound_second_entries);
		for (int i = 0; i < sound_second_array.length; i++) {
            if (sound_second_array[i] == m_alarm.getSoundSecond()) {
				mSoundSecondArrayIndex = i;
				break;
			}
		}
		// Under 60 the value is shown in seconds, otherwise in whole minutes: 30 shows as 30
		// seconds, 90 as 1 minute because of integer division.
		summary.setText(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second) : m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
		if(mSoundSecondArrayIndex <= 0){
			minus.setEnabled(false);
		}
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click and repeat handlers lock on the activity so a tap and a running repeat
				// step cannot move the index at the same time.
				synchronized (AlarmSettingActivity.this) {
					if (mSoundSecondArrayIndex <= 0) {
                        return;
                    }
                    mSoundSecondArrayIndex--;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second) : m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex <= 0){
						minus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		// Held down, minus steps one array entry every REPEAT_INTERVAL until the first entry,
		// where it disables itself, clears the pressed look and cancels its own loop.
		setRepeatButtonEvent(minus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (mSoundSecondArrayIndex <= 0) {
                        return;
                    }
                    mSoundSecondArrayIndex--;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second) : m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex <= 0){
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		if(mSoundSecondArrayIndex >= sound_second_array.length - 1){
			plus.setEnabled(false);
		}
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (mSoundSecondArrayIndex >= sound_second_array.length - 1) {
                        return;
                    }
                    mSoundSecondArrayIndex++;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second) : m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex >= sound_second_array.length - 1){
						plus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		// Held down, plus steps one entry per interval up to the last entry, then stops itself the
		// same way.
		setRepeatButtonEvent(plus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (mSoundSecondArrayIndex >= sound_second_array.length - 1) {
                        return;
                    }
                    mSoundSecondArrayIndex++;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond() < 60 ? m_alarm.getSoundSecond() + getString(R.string.label_second) : m_alarm.getSoundSecond() / 60 + getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex >= sound_second_array.length - 1){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
	}

	private void setAlarmDetailOpenLayout() {
		View openLayout = findViewById(R.id.alarmSettingDetailOpenLayout);		
		final ImageView openButton = (ImageView) findViewById(R.id.alarmSettingDetailOpenButton);	
		final View detailLayout = findViewById(R.id.alarmSettingDetailLayout);
        // Restores the expanded or collapsed state kept in mDetailMode, which survives recreation.
        if (mDetailMode) {
			detailLayout.setVisibility(View.VISIBLE);
			openButton.setImageResource(R.drawable.close_detail);
        } else {
			detailLayout.setVisibility(View.GONE);
			openButton.setImageResource(R.drawable.open_detail);
        }
		openLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mDetailMode) {
					detailLayout.setVisibility(View.GONE);
					openButton.setImageResource(R.drawable.open_detail);
				} else {
					detailLayout.setVisibility(View.VISIBLE);
					openButton.setImageResource(R.drawable.close_detail);
                }
                mDetailMode = !mDetailMode;
			}
		});
	}
	
	private void setAlarmSoundVolLayout() {
        final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(mAudioType);
		// The 0–10 seek bar maps to the stream in tenths of its maximum: with a maximum of 7,
		// level 5 gives round(0.7 * 5) = round(3.5) = 4.
		final float max_one_level_vol = maxVolume / 10f;
		View volLayout = findViewById(R.id.alarmSettingSoundVolLayout);
		SeekBar seekBar = volLayout.findViewById(R.id.seekBar);
		seekBar.setMax(10);
		seekBar.setProgress(m_alarm.getSoundVolume());
		final TextView title = (TextView) findViewById(R.id.alarmVolTitle);
		title.setText(getString(R.string.setting_alarm_sound_volume_title) + (m_alarm.getSoundVolume() == 0 ? " (OFF)" : ""));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
                // The device volume is changed live only while a preview is playing; otherwise
                // only the stored level changes.
                if (mPlaying) {
					int idest = Math.round(max_one_level_vol * progress);
					SoundUtil.setStreamVolume(AlarmSettingActivity.this, audioManager, mAudioType, idest, 0);

					// Level 0 on the alarm stream mutes the player itself instead of relying on
					// the stream volume alone.
					if (progress == 0 && mAudioType == AudioManager.STREAM_ALARM) {
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(0.0f, 0.0f);
						}
					} else {
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(1.0f, 1.0f);
						}
					}
				}
				m_alarm.setSoundVolume(progress);
				title.setText(getString(R.string.setting_alarm_sound_volume_title) + (m_alarm.getSoundVolume() == 0 ? " (OFF)" : ""));
				mAlarmEditFlag = true;
			}
		});

		mSoundPlayButton = volLayout.findViewById(R.id.alarmSettingSoundPlay);
		mSoundPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Stopping resets the player and restores the saved volume but keeps
                // m_defualt_vol, which onPause restores again and then clears.
                if (mPlaying) {
					mMediaPlayer.reset();

					SoundUtil.setStreamVolume(AlarmSettingActivity.this, audioManager, mAudioType, m_defualt_vol, 0);

					mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
				} else {
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// The user's stream volume is saved before the preview changes it, unless an
					// earlier change has already saved it.
					if (m_defualt_vol == -1) {
						m_defualt_vol = SoundUtil.getStreamMusicVolum(AlarmSettingActivity.this, mAudioType, audioManager);
					}
					try {
						mMediaPlayer.reset();
					} catch (Exception e3) {
					}
					String tmp_sound_res_path = m_alarm.getSoundResourceUri();

					// An empty path leaves the preview off and returns before the playing flag is
					// toggled.
					if (tmp_sound_res_path.length() == 0) {
						mPlaying = false;
						return;
					}

					try {
						// The random-sound marker is previewed with one fixed bundled asset.
						if (tmp_sound_res_path.equals("random:")) {
							tmp_sound_res_path = "assets:alarm/a001.mp4";
						}

						// Paths are tried in order: "assets:" files from the APK, files under the
						// app's external folder or internal files directory, content URIs, then a
						// lookup through SoundUtil with the raw path as a last resort.
						if (tmp_sound_res_path.startsWith("assets:")) {
							String location = tmp_sound_res_path.replace("assets:", "");
							AssetFileDescriptor afd = getAssets().openFd(location);
							mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							// The descriptor can be closed after setDataSource because the player
							// keeps its own reference to the file.
							afd.close();
						} else if ((CommonUtil.canUseExternalStorage() && tmp_sound_res_path.startsWith(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/"))
								|| tmp_sound_res_path.startsWith(getFilesDir().getAbsolutePath())) {
							mMediaPlayer.setDataSource(tmp_sound_res_path);
						} else if (tmp_sound_res_path.startsWith("content://")) {
							mMediaPlayer.setDataSource(AlarmSettingActivity.this, Uri.parse(tmp_sound_res_path));
						} else {
							Uri tmp_music_uri = SoundUtil.getSoundUriForPath(AlarmSettingActivity.this, tmp_sound_res_path);
							if (tmp_music_uri == null) {
								// サウンドが取得できなかった場合は直接指定してみる
								mMediaPlayer.setDataSource(tmp_sound_res_path);
							} else {
								mMediaPlayer.setDataSource(AlarmSettingActivity.this, tmp_music_uri);
							}
						}
						setMusic(mMediaPlayer);
					} catch (Exception e) {
						// 再生できない場合は予備の音源で再生する
						try {
							mMediaPlayer.reset();
							setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
							setMusic(mMediaPlayer);
						} catch (Exception e1) {
							return;
						}
					}

					// The stream volume is set from the alarm's level before start, using the same
					// tenth-of-maximum mapping as the seek bar.
					int idest = Math.round(max_one_level_vol * m_alarm.getSoundVolume());
					SoundUtil.setStreamVolume(AlarmSettingActivity.this, audioManager, mAudioType, idest, 0);
					if (m_alarm.getSoundVolume() == 0 && mAudioType == AudioManager.STREAM_ALARM) {
						mMediaPlayer.setVolume(0.0f, 0.0f);
					} else {
						mMediaPlayer.setVolume(1.0f, 1.0f);
					}
					mMediaPlayer.start();
					mSoundPlayButton.setImageResource(R.drawable.selector_sound_stop_button);
				}
				// Flipped only after the branch succeeded; the early returns above leave the
				// previous state.
				mPlaying = !mPlaying;
			}
		});
		final TextView summary = volLayout.findViewById(R.id.summarySoundVolOffset);
		summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
		final ImageButton minus = volLayout.findViewById(R.id.minus1);
		final ImageButton plus = volLayout.findViewById(R.id.plus1);
		// The ramp time runs from 0 to 60 seconds; each bound disables its button.
		if(m_alarm.getUntilMaxVolumeTime() <= 0){
			minus.setEnabled(false);
		}
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getUntilMaxVolumeTime() == 0) {
                        return;
                    }
                    // A single tap changes the ramp time by one second.
                    int newValue = m_alarm.getUntilMaxVolumeTime() - 1;
					m_alarm.setUntilMaxVolumeTime(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime() <= 0){
						minus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(minus, new Runnable() {
            @Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getUntilMaxVolumeTime() == 0) {
                        return;
                    }
                    // Held down, minus first drops to the previous multiple of 5 and then moves in
                    // steps of 5: from 23 it goes 20, 15, 10, and stops at 0.
                    int v = m_alarm.getUntilMaxVolumeTime() % 5 == 0 ? 5 : m_alarm.getUntilMaxVolumeTime() % 5;
					int newValue = m_alarm.getUntilMaxVolumeTime() - v;
					m_alarm.setUntilMaxVolumeTime(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime() + getString(R.string.label_second));
					if (m_alarm.getUntilMaxVolumeTime() <= 0) {
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		if(m_alarm.getUntilMaxVolumeTime() >= 60){
			plus.setEnabled(false);
		}
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getUntilMaxVolumeTime() == 60) {
                        return;
                    }
                    int newValue = m_alarm.getUntilMaxVolumeTime() + 1;
					m_alarm.setUntilMaxVolumeTime(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime() >= 60){
						plus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(plus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getUntilMaxVolumeTime() == 60) {
                        return;
                    }
                    // Held down, plus rises to the next multiple of 5 and then steps by 5: from 23
                    // it goes 25, 30, and stops at 60.
                    int v = 5 - (m_alarm.getUntilMaxVolumeTime() % 5);
					int newValue = m_alarm.getUntilMaxVolumeTime() + v;
					m_alarm.setUntilMaxVolumeTime(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime() >= 60){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
	}
	
	private void setAlarmSnoozeLayout() {
		View layout = findViewById(R.id.alarmSettingSnoozLayout);
		final View IntervalLayout = layout.findViewById(R.id.alarmSettingSnoozIntervalLayout);
		final TextView summary = layout.findViewById(R.id.summarySnoozInterval);
		final ImageButton minus = layout.findViewById(R.id.minus2);
		final ImageButton plus = layout.findViewById(R.id.plus2);
		Switch switchWidget = layout.findViewById(R.id.snoozeSwitch);
		// A snooze interval of 0 means snooze is off, so the switch and the interval row follow
		// that value.
		switchWidget.setChecked(m_alarm.getSnoozeMinutes() != 0);
        if (m_alarm.getSnoozeMinutes() == 0) {
			IntervalLayout.setVisibility(View.GONE);
        } else {
			IntervalLayout.setVisibility(View.VISIBLE);
        }
		switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
					// Turning snooze on always starts at 5 minutes.
					m_alarm.setSnoozeMinutes(5);
					IntervalLayout.setVisibility(View.VISIBLE);
					minus.setEnabled(false);
					plus.setEnabled(true);
				} else {
					m_alarm.setSnoozeMinutes(0);
					IntervalLayout.setVisibility(View.GONE);
				}
				summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
				mAlarmEditFlag = true;
			}
		});
		
		summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
		// Snooze runs from 1 to 30 minutes when on; each bound disables its button.
		if(m_alarm.getSnoozeMinutes() <= 1){
			minus.setEnabled(false);
		}
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getSnoozeMinutes() == 1) {
                        return;
                    }
                    // A tap lowers the interval by one minute but never below 1.
                    int newValue = m_alarm.getSnoozeMinutes() - 1 <= 0 ? 1 : m_alarm.getSnoozeMinutes() - 1;
					m_alarm.setSnoozeMinutes(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
					if(m_alarm.getSnoozeMinutes() <= 1){
						minus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(minus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getSnoozeMinutes() == 1) {
                        return;
                    }
                    // Held down, minus subtracts the remainder to a multiple of 5 and then 5 more,
                    // floored at 1: 12 gives 12 - 2 - 5 = 5, and 5 gives 0, stored as 1.
                    int v = m_alarm.getSnoozeMinutes() % 5 == 0 ? 0 : m_alarm.getSnoozeMinutes() % 5;
					int newValue = m_alarm.getSnoozeMinutes() - v - 5 <= 0 ? 1 : m_alarm.getSnoozeMinutes() - v - 5;
					m_alarm.setSnoozeMinutes(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes() + getString(R.string.label_minitue));
					if (m_alarm.getSnoozeMinutes() <= 1) {
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		if(m_alarm.getSnoozeMinutes() >= 30){
			plus.setEnabled(false);
		}
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getSnoozeMinutes() == 30) {
                        return;
                    }
                    int newValue = m_alarm.getSnoozeMinutes() + 1;
					m_alarm.setSnoozeMinutes(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes() + getString(R.string.label_minitue));
					if (m_alarm.getSnoozeMinutes() >= 30) {
						plus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(plus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getSnoozeMinutes() == 30) {
                        return;
                    }
                    // Held down, plus goes to the next multiple of 5: 12 becomes 15, 15 becomes
                    // 20, stopping at 30.
                    int v = 5 - (m_alarm.getSnoozeMinutes() % 5);
					int newValue = m_alarm.getSnoozeMinutes() + v;
					m_alarm.setSnoozeMinutes(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes() + getString(R.string.label_minitue));
					if (m_alarm.getSnoozeMinutes() >= 30) {
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
	}


    private void setAlarmTitleLayout() {
		EditText editText = (EditText) findViewById(R.id.alarmTitleEditText);
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The hint shows the 10-character limit, matching the LengthFilter below.
		editText.setHint("10" + getString(R.string.setting_alarm_title_length));
		editText.setText(m_alarm.getTitle());
		editText.clearFocus();
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(10);
		editText.setFilters(filters);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke writes the title into the alarm, so it is saved even if the
				// editor action is never sent.
				m_alarm.setTitle(s.toString());
				mAlarmEditFlag = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				m_alarm.setTitle(v.getText().toString());
				mAlarmEditFlag = true;
				// Returning false lets the keyboard's default action, such as closing, still
				// happen.
				return false;				
			}
		});
		
		View divider = findViewById(R.id.alarmSettingTitleLayoutDivider);
		// Same keyboard-hiding focus trick as the time section's divider.
		divider.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
			}
		});
	}
	
	private void setAlarmVibeLayout() {
		View layout = findViewById(R.id.alarmSettingVibeLayout);
		final View IntervalLayout = layout.findViewById(R.id.alarmSettingVibeOffsetLayout);
		final TextView summary = layout.findViewById(R.id.summaryVibeOffset);
		final ImageButton minus = layout.findViewById(R.id.minus3);
		final ImageButton plus = layout.findViewById(R.id.plus3);
		Switch switchWidget = layout.findViewById(R.id.vibeSwitch);
		
		// The vibration start delay row is shown only while vibration is on.
		switchWidget.setChecked(m_alarm.isVibration());
        if (!m_alarm.isVibration()) {
			IntervalLayout.setVisibility(View.GONE);
        } else {
			IntervalLayout.setVisibility(View.VISIBLE);
        }
		switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_alarm.setVibration(isChecked);
                IntervalLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				mAlarmEditFlag = true;
			}
		});
		
		summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
		// The delay runs from 0 to 60 seconds and uses the same tap and 5-second repeat stepping
		// as the volume ramp time.
		if(m_alarm.getVibrationStartOffset() <= 0){
			minus.setEnabled(false);
		}
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getVibrationStartOffset() == 0) {
                        return;
                    }
                    int newValue = m_alarm.getVibrationStartOffset() - 1;
					m_alarm.setVibrationStartOffset(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
					if(m_alarm.getVibrationStartOffset() <= 0){
						minus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(minus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getVibrationStartOffset() == 0) {
                        return;
                    }
                    // Held down, minus goes to the previous multiple of 5: 23 becomes 20, then 15.
                    int v = m_alarm.getVibrationStartOffset() % 5 == 0 ? 5 : m_alarm.getVibrationStartOffset() % 5;
					int newValue = m_alarm.getVibrationStartOffset() - v;
					m_alarm.setVibrationStartOffset(newValue);
					plus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset() + getString(R.string.label_second));
					if (m_alarm.getVibrationStartOffset() <= 0) {
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		if(m_alarm.getVibrationStartOffset() >= 60){
			plus.setEnabled(false);
		}
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getVibrationStartOffset() == 60) {
                        return;
                    }
                    int newValue = m_alarm.getVibrationStartOffset() + 1;
					m_alarm.setVibrationStartOffset(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset() + getString(R.string.label_second));
					if (m_alarm.getVibrationStartOffset() >= 60) {
						plus.setEnabled(false);
					}
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(plus, new Runnable() {
			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if (m_alarm.getVibrationStartOffset() == 60) {
                        return;
                    }
                    // Held down, plus goes to the next multiple of 5: 23 becomes 25, then 30,
                    // stopping at 60.
                    int v = 5 - (m_alarm.getVibrationStartOffset() % 5);
					int newValue = m_alarm.getVibrationStartOffset() + v;
					m_alarm.setVibrationStartOffset(newValue);
					minus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset() + getString(R.string.label_second));
					if (m_alarm.getVibrationStartOffset() >= 60) {
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}
		});
	}
	
	private void setAlarmStopActionLayout() {
		mAlarmStopAction = (Button) findViewById(R.id.alarmSettingStopActionButton);
		mAlarmStopAction.setText(m_alarm.getActionType().toString(this));
		mAlarmStopAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The choice dialog is shown in a posted runnable, as with the repeat row.
				post(new Runnable() {					
					@Override
					public void run() {
                        StopActionDialogFragment.showDialog(AlarmSettingActivity.this);
					}
				});
			}
		});
	}
	
	/**
	 * Callback from the stop action dialog once it has written the new type into the alarm.
	 */
	public void setStopActionSummary() {
        mAlarmStopAction.setText(m_alarm.getActionType().toString(this));
		
		mAlarmEditFlag = true;
	}

	private void setAlarmSmartAlarmLayout() {
		View layout = findViewById(R.id.alarmSettingSmartAlarmLayout);
		final View switchLayout = layout.findViewById(R.id.alarmSettingSmartAlarmSwitchLayout);
		mSmartAlarmSwitchWidget = layout.findViewById(R.id.smartAlarmSwitch);

		mSmartAlarmSwitchWidget.setChecked(m_alarm.isSmartAlarm());
		// The switch ignores direct taps; its row's click handler decides, so switching on can go
		// through the confirmation dialog.
		mSmartAlarmSwitchWidget.setClickable(false);

		switchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isSmartAlarm = m_alarm.isSmartAlarm();

				// オンにする場合は確認ダイアログを表示する
				if (!isSmartAlarm) {
					post(new Runnable() {
						@Override
						public void run() {
							SmartDialogFragment.showDialog(AlarmSettingActivity.this);
						}
					});
                    return;
                }
                isSmartAlarm = !isSmartAlarm;
				m_alarm.setSmartAlarm(isSmartAlarm);
				mSmartAlarmSwitchWidget.setChecked(isSmartAlarm);
				mAlarmEditFlag = true;
			}
		});
	}

    /**
     * Called from the smart alarm confirmation dialog's Yes button.
     */
    public void setSmartAlarm() {
        m_alarm.setSmartAlarm(true);
        mSmartAlarmSwitchWidget.setChecked(true);

        mAlarmEditFlag = true;
    }


    private void setSpeechClockLayout() {
        Switch switchWidget = findViewById(R.id.speechClockSwitch);
        View speechClockPlay = findViewById(R.id.speechClockSoundPlay);

        switchWidget.setChecked(m_alarm.isSpeechClock());
		// Starts engine initialisation, which disables the switch until the engine reports back.
		setTextToSpeech();

        switchWidget.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            m_alarm.setSpeechClock(isChecked);
            mAlarmEditFlag = true;

			// Once the user turns speech off on a device without a usable voice, the switch is
			// locked and its row shows the error dialog instead, so it cannot be turned back on.
			if (checkTts == 2 && !isChecked) {
				compoundButton.setEnabled(false);
				compoundButton.setClickable(false);
				View switchLayout = findViewById(R.id.alarmSettingSpeechClockSwitchLayout);
				switchLayout.setOnClickListener(view -> {
					showSpeechClockErrorDialog();
				});
			}
        });

        speechClockPlay.setOnClickListener(view -> {
            // Ignored until the engine is ready with a chosen voice (checkTts == 1).
            if (textToSpeech != null && checkTts == 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());

				String text;
				// Text follows the engine's voice: a Japanese voice hears 24-hour "HH:mm", any
				// other voice hears a US 12-hour time such as "it is now 7:05 AM."
				if (Locale.JAPAN.equals(textToSpeech.getVoice().getLocale())) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.JAPAN);
					String timeText = dateFormat.format(cal.getTime());

					text = "ただいま" + timeText + "です。";
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
					String timeText = dateFormat.format(cal.getTime());

					text = "it is now " + timeText + ".";
				}

                // The stream volume is saved here because the utterance start callback raises it;
                // onPause restores it.
                if (m_defualt_vol == -1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    m_defualt_vol = SoundUtil.getStreamMusicVolum(this, mAudioType, audioManager);
                }
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "alarmSetting");
            }
        });
    }

    private void setTextToSpeech() {
        final Switch switchWidget = findViewById(R.id.speechClockSwitch);
		final View speechClockPlay = findViewById(R.id.speechClockSoundPlay);

		// The switch stays disabled and checkTts at 0 until the engine's init callback decides
		// availability.
		switchWidget.setEnabled(false);
		checkTts = 0;

        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
				// A Japanese device prefers a Japanese voice and falls back to US English; other
				// devices try only US English.
				if(CommonUtil.isJa(this)) {
					int result = textToSpeech.isLanguageAvailable(Locale.JAPAN);
					// isLanguageAvailable returns 0 when only the language matches and higher
					// values when the country also matches, so a country-level match is required.
					if (result > 0) {
						textToSpeech.setLanguage(Locale.JAPAN);
						checkTts = 1;
					} else {
						result = textToSpeech.isLanguageAvailable(Locale.US);
						if (result > 0) {
							textToSpeech.setLanguage(Locale.US);
							checkTts = 1;
						}
					}
				} else {
					int result = textToSpeech.isLanguageAvailable(Locale.US);
					if (result > 0) {
						textToSpeech.setLanguage(Locale.US);
						checkTts = 1;
					}
				}

                switchWidget.setEnabled(true);

				if (checkTts != 1) {
					checkTts = 2;
					// An alarm that already has speech on keeps an enabled switch so the user can
					// still turn it off; an unchecked one is locked and its row shows the error
					// dialog.
					if (!switchWidget.isChecked()) {
						switchWidget.setEnabled(false);
						switchWidget.setClickable(false);

						View switchLayout = findViewById(R.id.alarmSettingSpeechClockSwitchLayout);
						switchLayout.setOnClickListener(view -> {
							showSpeechClockErrorDialog();
						});
					}

					speechClockPlay.setEnabled(false);

					return;
				}

				// Speech uses the same stream type as the alarm sound, so the volume handling
				// applies to both.
				textToSpeech.setAudioAttributes(new AudioAttributes.Builder().setUsage(mAudioType != AudioManager.STREAM_ALARM ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_ALARM)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build());
				textToSpeech.setSpeechRate(0.8f);

				textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
					@Override
					public void onStart(String utteranceId) {
						// MediaPlayerが起動中の場合、音を鳴らしている場合のみ、一時停止させる
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							isPauseByTts = true;
						}

						AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
						if (m_defualt_vol == -1) {
							m_defualt_vol = audioManager.getStreamVolume(mAudioType);
						}

						int maxVolume = audioManager.getStreamMaxVolume(mAudioType);
						float max_one_level_vol = maxVolume / 10f;
						// Speech plays one level above the alarm's own volume, capped at the
						// maximum: with a maximum of 15, level 10 gives round(15 + 1.5) = 17,
						// which is capped to 15; level 5 gives round(7.5 + 1.5) = 9.
						int idest = Math.round(max_one_level_vol * m_alarm.getSoundVolume() + max_one_level_vol);
						// 音量を上げる
						if (idest <= maxVolume) {
							SoundUtil.setStreamVolume(AlarmSettingActivity.this.getApplicationContext(), audioManager, mAudioType, idest, 0);
						} else {
							SoundUtil.setStreamVolume(AlarmSettingActivity.this.getApplicationContext(), audioManager, mAudioType, maxVolume, 0);
						}
					}

					@Override
					public void onDone(String utteranceId) {
						// Completion and error both take the same restore path.
						restoreMediaPlayerState(m_alarm);
					}

					@Override
					public void onError(String utteranceId) {
						restoreMediaPlayerState(m_alarm);
					}
				});
            }
        });
    }

    // メディアプレイヤーの状態復帰処理
	private void restoreMediaPlayerState(final Alarm alarm) {
		try {
			if (mMediaPlayer == null) return;

			// Only a preview that speech paused is resumed; the volume drops back from the raised
			// speech level to the alarm's level first.
			if (isPauseByTts) {
				// アラームの設定音量に戻して再生を再開する
				AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
				int v = audioManager.getStreamMaxVolume(mAudioType);

				float max_one_level_vol = v / 10f;
				int idest = Math.round(max_one_level_vol * alarm.getSoundVolume());
				SoundUtil.setStreamVolume(AlarmSettingActivity.this.getApplicationContext(), audioManager, mAudioType, idest, 0);
				mMediaPlayer.start();
				isPauseByTts = false;
			}
		} catch (Exception e) {}
	}

	private void showSpeechClockErrorDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.setting_alarm_speech_error)
				.setPositiveButton(R.string.label_close, null)
				.create()
				.show();
	}

	/**
	 * Adds press-and-hold repeat to a button: a long press starts the runnable, which reschedules
	 * itself every REPEAT_INTERVAL until it reaches a bound, and lifting or cancelling the touch
	 * removes it.
	 */
	private void setRepeatButtonEvent(View b, final Runnable r) {
		b.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				repeatRunnable = r;
				mHandler.post(repeatRunnable);
				// Returning true consumes the long press, so lifting the finger does not also fire
				// the button's single-step click.
				return true;
			}
		});
		b.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mHandler.removeCallbacks(repeatRunnable);
				}
				// Returning false leaves the touch to the button so clicks and long presses still
				// work.
				return false;
			}
		});
	}

	/**
	 * Must be called after a data source is set; prepares synchronously with looping on the
	 * alarm's stream type so the preview plays until stopped.
	 */
	private void setMusic(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
		player.setAudioStreamType(mAudioType);
		player.setLooping(true);
		player.prepare();
	}

	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(res);

		// The descriptor is used only when the resource could be opened.
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public static class AlarmDeleteFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.dialog_alarm_delete_title))
					.setMessage(R.string.dialog_alarm_delete_msg)
					.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Guards against a tap after the dialog has lost its activity.
							if(AlarmDeleteFragment.this.isDetached()) return;
							
							((AlarmSettingActivity)getActivity()).deleteAlarm();
						}
					})
					.setNegativeButton(R.string.label_cancel, null)
					.create();
		}
	}

    public static class SmartDialogFragment extends DialogFragment {
        /**
         * Replaces any earlier instance under the same tag in one transaction, so repeated taps
         * show a single dialog.
         */
        public static void showDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SmartDialogFragment sleepStateDialog = (SmartDialogFragment)fragmentManager.findFragmentByTag(SmartDialogFragment.class.getName());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(sleepStateDialog != null) {
                transaction.remove(sleepStateDialog);
            }
            transaction.add(new SmartDialogFragment(), SmartDialogFragment.class.getName());
            transaction.commit();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured when the dialog is built; the Yes button calls back into it
            // to switch smart mode on.
            final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();

            return new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.setting_alarm_smart_onoff_title))
                    .setMessage(R.string.setting_alarm_smart_on_dialog_msg)
                    .setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.setSmartAlarm();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    public static class RepeatDialogFragment extends DialogFragment {
        public static void showDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            RepeatDialogFragment alarmRepeatDialog = (RepeatDialogFragment)fragmentManager.findFragmentByTag(RepeatDialogFragment.class.getName());
            if(alarmRepeatDialog != null) {
            	transaction.remove(alarmRepeatDialog);
            }
            transaction.add(new RepeatDialogFragment(), RepeatDialogFragment.class.getName());
            transaction.commit();
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
            final Alarm alarm = activity.getAlarm();
            // The day choices are edited on a copy made from the coded value, so Cancel leaves the
            // alarm's own days untouched.
            final Alarm.DaysOfWeek daysOfWeek = new Alarm.DaysOfWeek(alarm.getDaysOfWeek().getCoded());
            String[] days;
            // getWeekdays is indexed by the Calendar day constants, so the list is reordered to
            // run Monday through Sunday.
            String[] weekDays = new DateFormatSymbols().getWeekdays();
            String[] weekday = {weekDays[Calendar.MONDAY],
                    weekDays[Calendar.TUESDAY], weekDays[Calendar.WEDNESDAY],
                    weekDays[Calendar.THURSDAY], weekDays[Calendar.FRIDAY],
                    weekDays[Calendar.SATURDAY], weekDays[Calendar.SUNDAY]};
            days = weekday;
						
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.holiday_checkbox_layout, null);
			final CheckBox holiday = (CheckBox)dialogLayout.findViewById(R.id.holidayCheckBox);
			holiday.setChecked(alarm.isHoliday());
			holiday.setText(R.string.exclude_holiday_label);

			final CheckBox includeHoliday = dialogLayout.findViewById(R.id.includeHolidayCheckBox);
			includeHoliday.setChecked(alarm.isIncludeHoliday());
			includeHoliday.setText(R.string.include_holiday_label);

			if ("GooglePlay".equals("GooglePlay")) {
				Configuration config = getResources().getConfiguration();
				Locale locale = config.getLocales().get(0);
				// Holiday options are hidden unless the device language is Japanese.
				if (!Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {
					holiday.setVisibility(View.GONE);
					includeHoliday.setVisibility(View.GONE);
				}

				final TimeZone jaTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
				// The two holiday checkboxes exclude each other: checking one clears the other,
				// and a toast warns when the device time zone follows different rules from
				// Tokyo's.
				holiday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (!jaTimeZone.hasSameRules(TimeZone.getDefault())) {
								ToastUtil.showToast(buttonView.getContext(), "祝日の除外は、日本の祝日のみに対応しています");
							}
							includeHoliday.setChecked(false);
						}
					}
				});

				includeHoliday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (!jaTimeZone.hasSameRules(TimeZone.getDefault())) {
								ToastUtil.showToast(buttonView.getContext(), "祝日を含む機能は、日本の祝日のみに対応しています");
							}
							holiday.setChecked(false);
						}
					}
				});
			}

			return new AlertDialog.Builder(activity)
					.setTitle(R.string.setting_alarm_repeat_title)
					.setView(dialogLayout)
					.setMultiChoiceItems(days, alarm.getDaysOfWeek().getBooleanArray(),
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									daysOfWeek.set(which, isChecked);
								}
							})
							.setPositiveButton(getString(R.string.label_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
							// Both holiday flags are written, with exclusion winning if both ended
							// up checked, then the edited days are copied in and the activity
							// refreshes its summary and edit flags.
							alarm.setHoliday(holiday.isChecked());
							alarm.setIncludeHoliday(includeHoliday.isChecked());
							if (holiday.isChecked() && includeHoliday.isChecked()) {
								alarm.setIncludeHoliday(false);
							}
							alarm.getDaysOfWeek().set(daysOfWeek);
							activity.setRepeatSummary();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
			
		}
    }

	public static class StopActionDialogFragment extends DialogFragment {
        /**
         * Same remove-then-add pattern as the other dialogs, so only one stop action dialog
         * exists.
         */
        public static void showDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            StopActionDialogFragment stopActionDialog = (StopActionDialogFragment)fragmentManager.findFragmentByTag(StopActionDialogFragment.class.getName());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(stopActionDialog != null) {
                transaction.remove(stopActionDialog);
            }
            transaction.add(new StopActionDialogFragment(), StopActionDialogFragment.class.getName());
            transaction.commit();
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
            final Alarm alarm = activity.getAlarm();

            return new AlertDialog.Builder(getActivity())
            	.setTitle(getString(R.string.setting_alarm_stop_action_title))
            	.setSingleChoiceItems(getResources().getStringArray(R.array.setting_alarm_stop_action_array),
            			alarm.getActionType().ordinal(),
            			new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
				                // A tap arriving when the fragment is not resumed is ignored.
				                if (!isResumed()) {
                                    return;
                                }

				                // The last list entry maps to the type value -1 and every other
				                // row to its own index: with four entries, row 3 gives -1 and row
				                // 1 gives 1.
				                int stringType = which == getResources().getStringArray(R.array.setting_alarm_stop_action_array).length - 1 ? -1 : which;
								alarm.setActionType(Alarm.AlarmStopActionType.valueOf(stringType));
                                activity.setStopActionSummary();
								dialog.dismiss();
				            }
        		}).setNegativeButton(R.string.label_cancel, null).create();
	    }
	}
}
