/*
 * Edits one alarm on a single screen and passes it to SleepAlarmManager when the user backs out.
 * onCreate takes the alarm from the saved instance state, loads it from the database by the
 * "alarm_id" extra, or builds a new one at the current time. A chain of setAlarm...Layout methods
 * then binds each row of the layout to a field of m_alarm. Every listener changes m_alarm in place
 * and raises mAlarmEditFlag, and saveAlarm, run from onBackPressed, writes only when that flag is
 * set. Static DialogFragment classes reach back through getAlarm and the public setters, and one
 * shared MediaPlayer previews the chosen sound at the chosen volume.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.ankri.views.Switch;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.Alarm.AlarmStopActionType;
import jp.co.evrerio.sleep.alarm.Alarm.AlarmType;
import jp.co.evrerio.sleep.alarm.Alarm.DaysOfWeek;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.pokemedi.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.TutorialAlarmSettingDialog;
import jp.co.evrerio.sleep.pokemedi.growthhack.TutorialDialog;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.pokemedi.setting.sound.SoundResourceActivity;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePicker.OnTimeChangedListener;

/**
 * Implements TutorialDialog.ITutorial so the tutorial dialog can ask getTargetViews for the views
 * it points at; those views exist only after the layout setters in onCreate have run.
 */
public class AlarmSettingActivity extends BaseActivity implements TutorialDialog.ITutorial {

	/**
	 * Delay in milliseconds between steps while a plus or minus button is held; each repeating
	 * runnable passes it to Handler.postDelayed to schedule its next step.
	 */
	private static final int REPEAT_INTERVAL = 300;

	private SharedPreferences mPreferences;
	
	/**
	 * Main-thread handler created in onCreate before setProcessDialog needs it. It drives the
	 * held-button repeats and carries icon updates posted from the MediaPlayer callbacks.
	 */
	private Handler mHandler;
	
	/**
	 * The alarm being edited. Every listener and dialog writes into this one object,
	 * onSaveInstanceState parcels it, and saveAlarm hands it to SleepAlarmManager.
	 */
	private Alarm m_alarm;
	/**
	 * Music-stream volume captured when a preview starts so it can be put back afterwards; -1
	 * means there is nothing to restore.
	 */
	private int m_defualt_vol = -1;

	private DialogUtil.ProcessWaitDialog mProcessProgressDialog;

	/**
	 * Whether the detail section is expanded; it is kept in the saved state so recreation shows
	 * the same section.
	 */
	private boolean mDetailMode;
	/**
	 * Raised by any change to m_alarm; saveAlarm writes only while it is true. A new alarm starts
	 * with it set, so backing out saves the alarm even if nothing was touched.
	 */
	private boolean mAlarmEditFlag;
	/**
	 * Raised by setRepeatSummary; together with an active alarm it makes saveAlarm show the
	 * confirmation toast.
	 */
	private boolean mAlarmRepeadEditFlag;
	private boolean mAlarmOnOffEditFlag;
	/**
	 * Raised when the time picker changes. For a NAP alarm it makes saveAlarm turn the timer into
	 * a clock time, and for any active alarm it triggers the toast.
	 */
	private boolean mAlarmTimeEditFlag;
	/**
	 * Whether the locale equalled Locale.JAPAN when the views were last built. onResume compares
	 * it with the current locale to decide whether to rebuild, and the repeat summary uses it to
	 * add the holiday suffix.
	 */
	private boolean mIsJa;
	
	/**
	 * Position in the sound-duration resource array of the value m_alarm currently holds; it stays
	 * 0 when no entry matches.
	 */
	private int mSoundSecondArrayIndex;
	
	/**
	 * Active state of the stored alarm before editing. saveAlarm compares it with m_alarm to
	 * detect an alarm that has just been switched on.
	 */
	private boolean mPrevActive;
	
	// UI component
	private Button mAlarmStopAction;
	/**
	 * Its image switches between the play and stop icons to mirror mPlaying.
	 */
	private ImageButton mSoundPlayButton;
	/**
	 * Created once in setMediaPlayer, reused for every preview and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Kept as fields so the dialogs, onResume and onActivityResult can refresh these views after
	 * the layout has been built.
	 */
	private TextView mRepeatSummary;
	private TextView mSoundResSummary;
	private Switch mAlarmOnOffSwitchWidget;
	private Switch mSmartAlarmSwitchWidget;
	/**
	 * Runnable of the button most recently long-pressed; the touch listener and onPause remove it
	 * from mHandler to stop the repeat.
	 */
	private Runnable repeatRunnable;

	// playing flag to check sound now play or not
	private boolean mPlaying;

	/**
	 * Set in onCreate when the tutorial should appear; onWindowFocusChanged reads it once and
	 * clears it.
	 */
	private boolean mTutorialFlag;

	/**
	 * True only between onCreate and the first onResume, so that first resume skips the locale
	 * check and reload that onCreate has just done.
	 */
	private boolean onCreateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_layout);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//if have not showing, then add showing flag
		if(TutorialAlarmSettingDialog.dissmisDialog(this)||!mPreferences.getBoolean("alarm_setting_tutorial_key", false)){
			mTutorialFlag =true;
		}
		
		mHandler = new Handler();

		Configuration config = getResources().getConfiguration();
		mIsJa = Locale.JAPAN.equals(config.locale);

		// On recreation the edited alarm and flags come from the Bundle written by
		// onSaveInstanceState, so unsaved edits survive without rereading the database.
		if(savedInstanceState != null){
			m_alarm = (Alarm) savedInstanceState.getParcelable("alarm");
			mDetailMode = savedInstanceState.getBoolean("detail_mode");
			mAlarmEditFlag = savedInstanceState.getBoolean("alarm_edit");
			mAlarmRepeadEditFlag = savedInstanceState.getBoolean("alarm_repead_edit");
			mAlarmTimeEditFlag = savedInstanceState.getBoolean("alarm_time_edit");
			mPrevActive = savedInstanceState.getBoolean("prev_active");
		}else{
			// An id of -1, also the default when the extra is absent, means a new alarm. It gets
			// id -1 and the current hour and minute, and mAlarmEditFlag is set so it is saved on
			// back.
			int alarm_id = getIntent().getIntExtra("alarm_id",-1);
			if(alarm_id != -1){
				// The database is opened, read and closed while holding
				// SleepDataDatabase.lock_obj, the lock other database users in this code also
				// take.
				synchronized (SleepDataDatabase.lock_obj) {
					SleepDataDatabase db = new SleepDataDatabase(this);
					m_alarm = db.getAlarm(alarm_id);
					db.close();
				}
			}else{
				m_alarm = new Alarm(-1);
				m_alarm.setTimeOfHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				m_alarm.setTimeOfMinute(Calendar.getInstance().get(Calendar.MINUTE));
				mAlarmEditFlag = true;
			}
			// if alarm have not alarm sound resource, load device default sound
			if (m_alarm.getSoundResourceUri() == null) {
				m_alarm.setSoundResourceUri(SoundUtil.getDeviceDefaultSound(this));
			}
			// Captured before any edit, so saveAlarm can tell whether the user switched the alarm
			// on.
			mPrevActive = m_alarm.isActive();
		}
		// mHandler must already exist because setProcessDialog passes it on, and the layout
		// setters read m_alarm, so they must run after it is loaded.
		setMediaPlayer();
		setProcessDialog();
		setAlarmTimeAndOnOffSettingLayout();
		setAlarmRepeatSettingLayout();
		setAlarmSoundResSettingLayout();
		setAlarmDetailOpenLayout();
		setAlarmSoundVolLayout();
		setAlarmSnoozeLayout();
		setAlarmTitleLayout();
		setAlarmVibeLayout();
		setAlarmSoundSecondLayout();
		setAlarmStopActionLayout();
		setAlarmSmartAlarmLayout();
		setAlarmCommonSettongLayout();
		setAlarmDeleteButton();
		
		// Set last so the onResume that follows creation does not rebuild or reread what was just
		// set up.
		onCreateFlag =true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The background is chosen again each time the activity becomes visible, because onStop
		// clears it; any orientation other than landscape or portrait leaves it unset.
		Window window = this.getWindow();
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setBackgroundDrawableResource(R.drawable.background_l);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.setBackgroundDrawableResource(R.drawable.background);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Skipped on the resume that follows onCreate. Later resumes, such as a return from
		// SoundResourceActivity or the common settings screen, rebuild every row if the locale
		// changed. The rebuild runs against the current m_alarm, so unsaved edits are kept.
		if(!onCreateFlag){
			Configuration config = getResources().getConfiguration();
			Locale local = config.locale;
			boolean ja = false;
			// now language is Japan
			if(local.equals(Locale.JAPAN)){
				ja = true;
			}else{
				ja = false;
			}
			if(mIsJa!=ja){
				mIsJa = ja;
				setContentView(R.layout.alarm_setting_layout);
				setAlarmTimeAndOnOffSettingLayout();
				setAlarmRepeatSettingLayout();
				setAlarmSoundResSettingLayout();
				setAlarmDetailOpenLayout();
				setAlarmSoundVolLayout();
				setAlarmSnoozeLayout();
				setAlarmTitleLayout();
				setAlarmVibeLayout();
				setAlarmSoundSecondLayout();
				setAlarmStopActionLayout();
				setAlarmSmartAlarmLayout();
				setAlarmCommonSettongLayout();
				setAlarmDeleteButton();
			}
			// For a stored alarm, the stored copy is reread. If it is gone, the screen closes
			// without saving. Otherwise mPrevActive is refreshed from storage while m_alarm keeps
			// its local edits, and the sound title is recomputed from m_alarm's URI.
			if(m_alarm.getId()!=-1){
				Alarm alarm = SleepAlarmManager.getAlarm(this, m_alarm.getId());
				if(alarm == null){
					//if alarm has deleted, then finish activity
					finish();
				}else{
					mPrevActive = alarm.isActive();

					// update sound resource summary
					String sound_title = SoundUtil.getSoundTitle(this,
							m_alarm.getSoundResourceUri(), OriginalSoundData.SoundType.ALARM);
					mSoundResSummary.setText(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));
				}
			}
		}else{
			onCreateFlag = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends any held-button repeat and stops a running preview. After stop, prepare returns the
		// player to a state from which start can run again, and the volume captured at preview
		// start is put back.
		if(repeatRunnable!=null)
			mHandler.removeCallbacks(repeatRunnable);
		if (mMediaPlayer != null) {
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
					if(m_defualt_vol!=-1){
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
						m_defualt_vol = -1;
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("detail_mode", mDetailMode);
		outState.putBoolean("alarm_edit", mAlarmEditFlag);
		outState.putBoolean("alarm_repead_edit", mAlarmRepeadEditFlag);
		outState.putBoolean("alarm_time_edit", mAlarmTimeEditFlag);
		outState.putParcelable("alarm", m_alarm);
		outState.putBoolean("prev_active", mPrevActive);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// finished view refer to bitmap to clear
		this.getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mProcessProgressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Saving runs before super, which finishes the activity. Leaving by other routes, such as
		// deleteAlarm or the removal check in onResume, never calls saveAlarm.
		saveAlarm();
		super.onBackPressed();
	}

	// set media player on create
	private void setMediaPlayer() {
		// One player is shared by all previews; both listeners below put mPlaying and the play
		// icon back into step when playback ends on its own.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The player is reset here so later previews can use it, the kept volume is put
				// back and the error is reported as handled. The icon
				// change is posted through mHandler so it runs on the main thread.
				synchronized(AlarmSettingActivity.this){
					mp.reset();
					if (mPlaying && m_defualt_vol != -1) {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
						m_defualt_vol = -1;
					}
					mPlaying = false;
					mHandler.post(new Runnable(){
						
						@Override
						public void run() {
							mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
						}
					});
					return true;
				}
			}
		});
		// Prepares the player again so the next start can run, clears mPlaying and posts the icon
		// change to the main thread.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// if music finished, do prepare for next play.
				synchronized(AlarmSettingActivity.this){
					if (mMediaPlayer != null) {
						try {
							mMediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPlaying = false;
						mHandler.post(new Runnable(){
							
							@Override
							public void run() {
								mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
							}
						});
					}
				}
			}
		});
	}

	//set processWaitDialog
	private void setProcessDialog(){
		// Built once here, made not cancelable, and dismissed in onDestroy.
		mProcessProgressDialog = new DialogUtil.ProcessWaitDialog(this, mHandler, false);
		mProcessProgressDialog.setCancelable(false);
	}
	

	/**
	 * Writes m_alarm through SleepAlarmManager only when some edit raised mAlarmEditFlag, then
	 * decides whether to confirm with a toast.
	 */
	private void saveAlarm() {
		//if alarm edit flag is true, set or update alarm to system
		if(mAlarmEditFlag){
			
			// convert from timer to time for set AlarmManager service and popup toast 
			if(m_alarm.isActive() && m_alarm.getType()==AlarmType.NAP&&(mPrevActive!=m_alarm.isActive()||mAlarmTimeEditFlag)){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.add(Calendar.HOUR_OF_DAY, m_alarm.getTimerOfHour());
				c.add(Calendar.MINUTE, m_alarm.getTimerOfMinute());
				if(c.getTimeInMillis()%60000L>=59000L){
					c.add(Calendar.MINUTE, 1);
				}
				m_alarm.setTimeOfHour(c.get(Calendar.HOUR_OF_DAY));
				m_alarm.setTimeOfMinute(c.get(Calendar.MINUTE));
			}
			// The toast appears only for an active alarm that was off before or had its repeat
			// days or time changed. For example, editing only the title of an active alarm saves
			// it without a toast, and switching an alarm off never shows one.
			long time = SleepAlarmManager.setAlarm(this, m_alarm);
			if((mPrevActive!=m_alarm.isActive()&&m_alarm.isActive())||(m_alarm.isActive()&&(mAlarmRepeadEditFlag||mAlarmTimeEditFlag)))
				SleepAlarmManager.popAlarmSetToast(this, time);
			
		}
	}

	private void setAlarmDeleteButton() {
		View deleteButton = findViewById(R.id.deleteButton);
		// Any delete dialog already attached under the same tag is removed in the same
		// transaction, so at most one is present. commitAllowingStateLoss lets the commit go
		// through even after the state has been saved.
		deleteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				AlarmDeleteFragment dialog = (AlarmDeleteFragment) fm.findFragmentByTag(AlarmDeleteFragment.class.getName());
				if (dialog != null) {
					ft.remove(dialog);
				}
				ft.add(new AlarmDeleteFragment(), AlarmDeleteFragment.class.getName());
				ft.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Confirmation dialog for deletion. It is public and static as fragment recreation needs, and
	 * its Yes button casts the host to AlarmSettingActivity, so it must only be attached to this
	 * activity.
	 */
	static public class AlarmDeleteFragment extends DialogFragment{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.dialog_alarm_delete_title))
			.setMessage(R.string.dialog_alarm_delete_msg)
			.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
					activity.deleteAlarm();
				}
			})
			.setNegativeButton(R.string.label_cancel, null)
			.create();
			return dialog;
		}
		
	}

	/**
	 * Removes the stored alarm by id and finishes without calling saveAlarm, so edits made on this
	 * screen are dropped.
	 */
	final void deleteAlarm(){
		SleepAlarmManager.deleteAlarm(this, m_alarm.getId());
		finish();
	}

	/**
	 * Binds the on/off switch and the time picker. For a NORMAL alarm the picker shows the clock
	 * time; for a NAP alarm it shows the timer duration.
	 */
	private void setAlarmTimeAndOnOffSettingLayout() {
		View view = findViewById(R.id.alarmSettingAlarmLayout);

		TextView type = (TextView)findViewById(R.id.alarmSettingAlarmTypeText);
		String type_str = getString(R.string.setting_alarm_title);
		if(m_alarm.getType()==AlarmType.NAP){
			type_str += " ("+getString(R.string.setting_alarm_timer_title)+")";
		}
		type.setText(type_str);

		mAlarmOnOffSwitchWidget = (Switch)view.findViewById(R.id.alarmOnOffSwitch);
		TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);

		mAlarmOnOffSwitchWidget.setChecked(m_alarm.isActive());
		mAlarmOnOffSwitchWidget.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any manual on/off change clears the quick-alarm mark before storing the new
				// state.
				m_alarm.setQuickAlarm(false);
				m_alarm.setActive(isChecked);
				mAlarmEditFlag = true;
			}
		});

		
		// Alarm types other than NORMAL and NAP leave the picker at 0:00.
		int hour = 0;
		int minute = 0;
		if (m_alarm.getType() == AlarmType.NORMAL) {
			hour = m_alarm.getTimeOfHour();
			minute = m_alarm.getTimeOfMinute();
		} else if (m_alarm.getType() == AlarmType.NAP) {
			hour = m_alarm.getTimerOfHour();
			minute = m_alarm.getTimerOfMinute();
		}
		// The 24-hour view lets hourOfDay, from 0 to 23, be stored as it is.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(m_alarm.getType()==AlarmType.NORMAL){
					m_alarm.setTimeOfHour(hourOfDay);
					m_alarm.setTimeOfMinute(minute);
				}else{
					// A 0:00 timer is refused: the picker is moved to 0:01 and nothing is stored
					// from this call.
					if(hourOfDay==0&&minute==0){
						view.setCurrentMinute(1);
						return;
					}
					m_alarm.setTimerOfHour(hourOfDay);
					m_alarm.setTimerOfMinute(minute);
				}
				// The time flag is also needed, so that saveAlarm recomputes a NAP ring time and
				// shows the toast.
				mAlarmEditFlag = true;
				mAlarmTimeEditFlag = true;
			}
		});
		
		View divider = findViewById(R.id.alarmSettingAlarmLayoutDivider);
		// When the divider gains focus, the soft keyboard that the title field may have opened is
		// hidden.
		divider.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean flag) {
				if(flag){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Returns the live object, not a copy; the dialog fragments change the alarm through it
	 * directly.
	 */
	public Alarm getAlarm() {
		return m_alarm;
	}

	/**
	 * Sets the repeat summary and the click that opens the repeat dialog; NAP alarms hide the row
	 * and its divider and get no listener.
	 */
	private void setAlarmRepeatSettingLayout() {
		View view = findViewById(R.id.alarmSettingRepeatLayout);
		mRepeatSummary = (TextView) view.findViewById(R.id.summary);
		mRepeatSummary.setText(m_alarm.getDaysOfWeek().toString(this, true)
				+ (m_alarm.isHoliday() && mIsJa ? " " + getString(R.string.exclude_holiday) : ""));
		if(m_alarm.getType() == AlarmType.NAP){
			View divider = findViewById(R.id.alarmSettingRepeatLayoutDivider);
			divider.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		else{
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RepeatDialogFragment.showDialog(AlarmSettingActivity.this);
				}
			});
		}
	}
	
	static public class RepeatDialogFragment extends DialogFragment{

		/**
		 * Removes any attached copy under the same tag and adds a fresh one in one transaction, so
		 * taps in quick succession leave a single dialog.
		 */
		static public void showDialog(FragmentActivity activity) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			RepeatDialogFragment dialog = (RepeatDialogFragment) fm.findFragmentByTag(RepeatDialogFragment.class.getName());
			if (dialog != null) {
				ft.remove(dialog);
			}
			ft.add(new RepeatDialogFragment(), RepeatDialogFragment.class.getName());
			ft.commit();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
			final Alarm m_alarm = activity.getAlarm();
			// Choices are made on a copy built from the coded value, so Cancel leaves m_alarm
			// untouched and only Set copies them back.
			final DaysOfWeek daysOfWeek = new DaysOfWeek(m_alarm.getDaysOfWeek().getCoded());

			/* アラームの繰り返し設定 */
			String[] daysOfWeekStrs = new DateFormatSymbols().getWeekdays();
			// アプリ固有の設定の曜日の配列
			final String[] values = new String[] { daysOfWeekStrs[Calendar.MONDAY], daysOfWeekStrs[Calendar.TUESDAY],
					daysOfWeekStrs[Calendar.WEDNESDAY], daysOfWeekStrs[Calendar.THURSDAY], daysOfWeekStrs[Calendar.FRIDAY],
					daysOfWeekStrs[Calendar.SATURDAY], daysOfWeekStrs[Calendar.SUNDAY] };

			LayoutInflater inflater = activity.getLayoutInflater();
			View holidayCheckBoxLayout = inflater.inflate(R.layout.holiday_checkbox_layout, null);

			final CheckBox holidayCheckBox = (CheckBox) holidayCheckBoxLayout.findViewById(R.id.holidayCheckBox);
			holidayCheckBox.setChecked(m_alarm.isHoliday());
			holidayCheckBox.setText(R.string.exclude_holiday_label);
			// The holiday option is hidden unless the current locale equals Locale.JAPAN.
			if (!Locale.JAPAN.equals(getResources().getConfiguration().locale)) {
				holidayCheckBox.setVisibility(View.GONE);
			}

			// When the device time zone's rules differ from Asia/Tokyo, ticking the box shows a
			// fixed notice; the box still takes effect.
			TimeZone jaTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
			if(!jaTimeZone.hasSameRules(TimeZone.getDefault())){
				holidayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							ToastUtil.showToast(buttonView.getContext(), "祝日の除外は、日本の祝日のみに対応しています");
						}
					}
				});
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(R.string.setting_alarm_repeat_title)
					.setView(holidayCheckBoxLayout)
					.setMultiChoiceItems(values, m_alarm.getDaysOfWeek().getBooleanArray(),
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int index, boolean isChecked) {
									daysOfWeek.set(index, isChecked);
								}
							})
					.setPositiveButton(getString(R.string.label_set), new DialogInterface.OnClickListener() {
						// Set stores the holiday choice, clears the quick-alarm mark, copies the
						// chosen days and lets setRepeatSummary refresh the text and raise the
						// flags.
						public void onClick(DialogInterface dialog, int id) {
							m_alarm.setHoliday(holidayCheckBox.isChecked());
							m_alarm.setQuickAlarm(false);
							m_alarm.getDaysOfWeek().set(daysOfWeek);
							activity.setRepeatSummary();
						}

					}).setNegativeButton(R.string.label_cancel, null);
			return builder.create();
		}
	}

	/**
	 * Called by the repeat dialog after Set. It raises both flags even if the days are unchanged,
	 * so an active alarm then gets the toast on save.
	 */
	public void setRepeatSummary() {
		mRepeatSummary.setText(m_alarm.getDaysOfWeek().toString(this, true)
				+ (m_alarm.isHoliday() && mIsJa ? " " + getString(R.string.exclude_holiday) : ""));
		mAlarmEditFlag = true;
		mAlarmRepeadEditFlag = true;
	}

	private void setAlarmSoundResSettingLayout() {
		View view = findViewById(R.id.alarmSettingSoundResLayout);
		mSoundResSummary = (TextView)view.findViewById(R.id.summary);
		String sound_title = SoundUtil.getSoundTitle(this, m_alarm.getSoundResourceUri(),OriginalSoundData.SoundType.ALARM);
		// A null title from SoundUtil is shown as the load-error string instead.
		mSoundResSummary.setText(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));

		view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// start new activity by intent and wait result
				Intent intent = new Intent(AlarmSettingActivity.this, SoundResourceActivity.class);
				// Sends the current URI, the ALARM type ordinal and the volume level; request code
				// 2 is the one onActivityResult handles.
				intent.putExtra("sound_res_path", m_alarm.getSoundResourceUri());
				intent.putExtra("sound_type", OriginalSoundData.SoundType.ALARM.ordinal());
				intent.putExtra("sound_vol", m_alarm.getSoundVolume());
				
				startActivityForResult(intent, 2);
			}
		});
	}

	// catch result data from SoundResourceActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 2 is handled. On RESULT_OK the returned path replaces the URI only when it
		// differs, so picking the same sound does not mark an edit. The summary is refreshed for
		// every result code, including a cancel.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("sound_res_path");
				if(!path.equals(m_alarm.getSoundResourceUri())){
					m_alarm.setSoundResourceUri(path);
					mAlarmEditFlag = true;
				}
			}
			String sound_title = SoundUtil.getSoundTitle(this, m_alarm.getSoundResourceUri(), OriginalSoundData.SoundType.ALARM);
			mSoundResSummary.setText(sound_title != null ? sound_title : getString(R.string.sound_load_error_msg));
		}
	}

	private void setAlarmDetailOpenLayout() {
		View view = findViewById(R.id.alarmSettingDetailOpenLayout);
		final ImageView openButton = (ImageView)findViewById(R.id.alarmSettingDetailOpenButton);
		final View detailLayout = findViewById(R.id.alarmSettingDetailLayout);
		// The initial state comes from mDetailMode, so a restored activity opens with the same
		// section expanded; each click flips both the view and the flag.
		if(mDetailMode){
			detailLayout.setVisibility(View.VISIBLE);
			openButton.setImageResource(R.drawable.close_detail);
		}else{
			detailLayout.setVisibility(View.GONE);
			openButton.setImageResource(R.drawable.open_detail);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mDetailMode){
					detailLayout.setVisibility(View.GONE);
					openButton.setImageResource(R.drawable.open_detail);
				}else{
					detailLayout.setVisibility(View.VISIBLE);
					openButton.setImageResource(R.drawable.close_detail);
				}
				mDetailMode = !mDetailMode;
			}
		});
	}

	private void setAlarmSoundVolLayout() {
		final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		final int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is stored as a level from 0 to 10, and each level maps to a tenth of the music
		// stream maximum. Example: a maximum of 15 gives 1.5 per level, so level 7 sets
		// round(10.5) = 11.
		final float max_one_level_vol = max_vol / 10f;

		View view = findViewById(R.id.alarmSettingSoundVolLayout);
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
		seekBar.setMax(10);
		seekBar.setProgress(m_alarm.getSoundVolume());
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The stream volume follows the bar only while a preview plays; otherwise the
				// level is only stored.
				if (mPlaying) {
					int set_vol = Math.round(max_one_level_vol * progress);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);
				}
				m_alarm.setSoundVolume(progress);
				mAlarmEditFlag = true;
			}
		});
		mSoundPlayButton = (ImageButton)view.findViewById(R.id.alarmSettingSoundPlay);
		mSoundPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping resets the player and restores the volume captured when the preview
				// began.
				if (mPlaying) {
					mMediaPlayer.reset();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
					mSoundPlayButton.setImageResource(R.drawable.selector_sound_play_button);
				} else {
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					// The current volume is captured before the preview changes it.
					m_defualt_vol = SoundUtil.getStreamMusicVolum(audioManager);
					// process play sound
					try {
						mMediaPlayer.reset();
					} catch (Exception e) {
					}

					String path = m_alarm.getSoundResourceUri();
					// An empty path plays nothing and returns before mPlaying is toggled.
					if (path.length() != 0) {
						try {
							// A URI starting with "assets:" is opened from the app assets through
							// a file descriptor; any other value is given to the player as a path
							// or URI string.
							if (path.startsWith("assets:")) {
								path = path.replace("assets:", "");
								AssetFileDescriptor afd = getAssets().openFd(path);
								try {
									mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								} finally {
									afd.close();
								}
							} else {
								mMediaPlayer.setDataSource(path);
							}
							setMusic(mMediaPlayer);
						} catch (Exception e) {
							// Any failure with the chosen sound falls back to the bundled
							// R.raw.fallbackring; if that fails too, the click returns without
							// playing or toggling mPlaying.
							try{
								mMediaPlayer.reset();
								setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
								setMusic(mMediaPlayer);
							}catch(Exception e2){
								return;
							}
						}
						// The preview plays at the alarm's level, set only after the player has
						// been prepared.
						int set_vol = Math.round(max_one_level_vol * m_alarm.getSoundVolume());
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol, 0);

						mMediaPlayer.start();
						mSoundPlayButton.setImageResource(R.drawable.selector_sound_stop_button);
					} else {
						return;
					}
				}
				// Reached only when a preview was started or stopped; every early return above
				// leaves mPlaying as it was.
				mPlaying = !mPlaying;
			}
		});

		final TextView summary = (TextView)view.findViewById(R.id.summary);
		// Seconds until full volume, kept between 0 and 60; a tap on plus or minus moves it by
		// one.
		summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
		final ImageButton minus = (ImageButton)view.findViewById(R.id.minus);
		final ImageButton plus = (ImageButton)view.findViewById(R.id.plus);
		if(m_alarm.getUntilMaxVolumeTime()<=0)
			minus.setEnabled(false);
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getUntilMaxVolumeTime()==0)
						return;
					int second = m_alarm.getUntilMaxVolumeTime()-1;
					m_alarm.setUntilMaxVolumeTime(second);
					plus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime()<=0)
						minus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// Holding minus steps down to the previous multiple of 5 and reposts itself every
		// REPEAT_INTERVAL until 0 or release. Example: 23 has rest 3 and goes to 20, then 15.
		setRepeatButtonEvent(minus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getUntilMaxVolumeTime()==0)
						return;
					int rest = m_alarm.getUntilMaxVolumeTime()%5;
					int second = m_alarm.getUntilMaxVolumeTime()-(rest!=0?rest:5);
					m_alarm.setUntilMaxVolumeTime(second);
					plus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime()<=0){
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						// continue repeat
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
		if(m_alarm.getUntilMaxVolumeTime()>=60)
			plus.setEnabled(false);
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getUntilMaxVolumeTime()==60)
						return;
					int second = m_alarm.getUntilMaxVolumeTime()+1;
					m_alarm.setUntilMaxVolumeTime(second);
					minus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime()>=60)
						plus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// Holding plus steps up to the next multiple of 5 until 60. Example: 23 goes to 25 and
		// then 30, and 58 goes to 60.
		setRepeatButtonEvent(plus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getUntilMaxVolumeTime()==60)
						return;
					int rest = m_alarm.getUntilMaxVolumeTime()%5;
					int second = m_alarm.getUntilMaxVolumeTime()-rest+5;
					m_alarm.setUntilMaxVolumeTime((second!=60)?second:60);
					minus.setEnabled(true);
					summary.setText(m_alarm.getUntilMaxVolumeTime()+getString(R.string.label_second));
					if(m_alarm.getUntilMaxVolumeTime()>=60){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
	}

	/**
	 * Snooze minutes of 0 mean off. When on, the value runs from 5 to 30 in steps of 5, and the
	 * interval row shows only while it is on.
	 */
	private void setAlarmSnoozeLayout() {
		View view = findViewById(R.id.alarmSettingSnoozLayout);
		final View IntervalLayout = view.findViewById(R.id.alarmSettingSnoozIntervalLayout);
		final TextView summary = (TextView)view.findViewById(R.id.summary);
		final ImageButton minus = (ImageButton)view.findViewById(R.id.minus);
		final ImageButton plus = (ImageButton)view.findViewById(R.id.plus);

		Switch switchWidget = (Switch)view.findViewById(R.id.snoozeSwitch);
		switchWidget.setChecked(m_alarm.getSnoozeMinutes()!=0);
		if(m_alarm.getSnoozeMinutes()==0)
			IntervalLayout.setVisibility(View.GONE);
		else
			IntervalLayout.setVisibility(View.VISIBLE);
		switchWidget.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching on always restarts at 5 minutes, so minus is disabled and plus
				// enabled.
				if(isChecked){
					m_alarm.setSnoozeMinutes(5);
					IntervalLayout.setVisibility(View.VISIBLE);
					minus.setEnabled(false);
					plus.setEnabled(true);
				}else{
					m_alarm.setSnoozeMinutes(0);
					IntervalLayout.setVisibility(View.GONE);
				}
				summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
				mAlarmEditFlag = true;
			}
		});
		summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
		if(m_alarm.getSnoozeMinutes()<=5)
			minus.setEnabled(false);
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getSnoozeMinutes()==5)
						return;
					int minutes = m_alarm.getSnoozeMinutes()-5;
					m_alarm.setSnoozeMinutes(minutes);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
					if(m_alarm.getSnoozeMinutes()<=5)
						minus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// While held, minus steps 5 minutes per tick, for example 20, 15, 10, 5, and stops at 5.
		setRepeatButtonEvent(minus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getSnoozeMinutes()==5)
						return;
					int minutes = m_alarm.getSnoozeMinutes()-5;
					m_alarm.setSnoozeMinutes(minutes);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
					if(m_alarm.getSnoozeMinutes()<=5){
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
		if(m_alarm.getSnoozeMinutes()>=30)
			plus.setEnabled(false);
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getSnoozeMinutes()==30)
						return;
					int minutes = m_alarm.getSnoozeMinutes()+5;
					m_alarm.setSnoozeMinutes(minutes);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
					if(m_alarm.getSnoozeMinutes()>=30)
						plus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// While held, plus steps 5 minutes per tick and stops at 30, six values from 5.
		setRepeatButtonEvent(plus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getSnoozeMinutes()==30)
						return;
					int minutes = m_alarm.getSnoozeMinutes()+5;
					m_alarm.setSnoozeMinutes(minutes);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSnoozeMinutes()+getString(R.string.label_minitue));
					if(m_alarm.getSnoozeMinutes()>=30){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
	}

	/**
	 * The title is one line of at most 10 characters, enforced by the LengthFilter and shown in
	 * the hint.
	 */
	private void setAlarmTitleLayout() {
		EditText titleEditText = (EditText)findViewById(R.id.alarmTitleEditText);
		titleEditText.setMaxLines(1);
		titleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		titleEditText.setHint((10)+getString(R.string.setting_alarm_title_length));
		// The text is set before the watcher is added, so filling in the stored title does not
		// count as an edit.
		titleEditText.setText(m_alarm.getTitle());
		titleEditText.clearFocus();
		InputFilter[] inputFilter = {new InputFilter.LengthFilter(10)};
		titleEditText.setFilters(inputFilter);
		titleEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		// Stores the text again on an editor action; returning false lets the default handling of
		// the action go on.
		titleEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				m_alarm.setTitle(v.getText().toString());
				mAlarmEditFlag = true;
				return false;
			}
		});
		
		View divider = findViewById(R.id.alarmSettingTitleLayoutDivider);
		// As with the time section's divider, focus here hides the soft keyboard.
		divider.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean flag) {
				if(flag){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Vibration on/off plus a start offset in seconds from 0 to 60; the offset row shows only
	 * while vibration is on. Taps move it by one, and holding steps to multiples of 5, as for the
	 * volume ramp.
	 */
	private void setAlarmVibeLayout() {
		View view = findViewById(R.id.alarmSettingVibeLayout);
		final View IntervalLayout = view.findViewById(R.id.alarmSettingVibeOffsetLayout);
		final TextView summary = (TextView)view.findViewById(R.id.summary);
		final ImageButton minus = (ImageButton)view.findViewById(R.id.minus);
		final ImageButton plus = (ImageButton)view.findViewById(R.id.plus);

		Switch switchWidget = (Switch)view.findViewById(R.id.vibeSwitch);
		switchWidget.setChecked(m_alarm.isVibration());
		if(!m_alarm.isVibration())
			IntervalLayout.setVisibility(View.GONE);
		else
			IntervalLayout.setVisibility(View.VISIBLE);
		switchWidget.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				m_alarm.setVibration(isChecked);
				IntervalLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
				mAlarmEditFlag = true;
			}
		});
		summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
		if(m_alarm.getVibrationStartOffset()<=0)
			minus.setEnabled(false);
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getVibrationStartOffset()==0)
						return;
					int second = m_alarm.getVibrationStartOffset()-1;
					m_alarm.setVibrationStartOffset(second);
					plus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
					if(m_alarm.getVibrationStartOffset()<=0)
						minus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(minus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getVibrationStartOffset()==0)
						return;
					// Example: an offset of 12 has rest 2 and goes to 10, then 5, then 0, where
					// the repeat stops.
					int rest = m_alarm.getVibrationStartOffset()%5;
					int second = m_alarm.getVibrationStartOffset()-(rest!=0?rest:5);
					m_alarm.setVibrationStartOffset(second);
					plus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
					if(m_alarm.getVibrationStartOffset()<=0){
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
		if(m_alarm.getVibrationStartOffset()>=60)
			plus.setEnabled(false);
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getVibrationStartOffset()==60)
						return;
					int second = m_alarm.getVibrationStartOffset()+1;
					m_alarm.setVibrationStartOffset(second);
					minus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
					if(m_alarm.getVibrationStartOffset()>=60)
						plus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		setRepeatButtonEvent(plus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(m_alarm.getVibrationStartOffset()==60)
						return;
					// Example: an offset of 12 goes to 15, then 20, and the repeat stops once 60
					// is reached.
					int rest = m_alarm.getVibrationStartOffset()%5;
					int second = m_alarm.getVibrationStartOffset()-rest+5;
					m_alarm.setVibrationStartOffset((second!=60)?second:60);
					minus.setEnabled(true);
					summary.setText(m_alarm.getVibrationStartOffset()+getString(R.string.label_second));
					if(m_alarm.getVibrationStartOffset()>=60){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
	}

	/**
	 * Duration choices come from the resource array, and buttons move one entry at a time through
	 * it.
	 */
	private void setAlarmSoundSecondLayout() {
		View view = findViewById(R.id.alarmSettingSoundSecondLayout);
		final TextView summary = (TextView)view.findViewById(R.id.summary);
		final ImageButton minus = (ImageButton)view.findViewById(R.id.minus);
		final ImageButton plus = (ImageButton)view.findViewById(R.id.plus);

		mSoundSecondArrayIndex = 0;
		final int[] sound_second_array = getResources().getIntArray(R.array.setting_alarm_sound_second_entry_value);
		getResources().getStringArray(R.array.setting_alarm_sound_second_entries);
		// Finds the entry equal to the stored duration; if none matches, the index stays 0, so the
		// first plus stores the second entry.
		for(int i=0;i<sound_second_array.length;i++){
			if(sound_second_array[i]==m_alarm.getSoundSecond()){
				mSoundSecondArrayIndex = i;
				break;
			}
		}
		// Values under 60 show as seconds and larger ones as whole minutes by integer division;
		// for example, 120 shows 2 with the minute label and 90 shows 1.
		summary.setText(m_alarm.getSoundSecond()<60?m_alarm.getSoundSecond()+getString(R.string.label_second):(m_alarm.getSoundSecond()/60)+getString(R.string.label_minitue));
		if(mSoundSecondArrayIndex<=0)
			minus.setEnabled(false);
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(mSoundSecondArrayIndex<=0)
						return;
					mSoundSecondArrayIndex--;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond()<60?m_alarm.getSoundSecond()+getString(R.string.label_second):(m_alarm.getSoundSecond()/60)+getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex<=0)
						minus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// While held, minus moves one entry per tick and stops at the first entry.
		setRepeatButtonEvent(minus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(mSoundSecondArrayIndex<=0)
						return;
					mSoundSecondArrayIndex--;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					plus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond()<60?m_alarm.getSoundSecond()+getString(R.string.label_second):(m_alarm.getSoundSecond()/60)+getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex<=0){
						minus.setEnabled(false);
						minus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
		if(mSoundSecondArrayIndex>=sound_second_array.length-1)
			plus.setEnabled(false);
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (AlarmSettingActivity.this) {
					if(mSoundSecondArrayIndex>=sound_second_array.length-1)
						return;
					mSoundSecondArrayIndex++;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond()<60?m_alarm.getSoundSecond()+getString(R.string.label_second):(m_alarm.getSoundSecond()/60)+getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex>=sound_second_array.length-1)
						plus.setEnabled(false);
					mAlarmEditFlag = true;
				}
			}
		});
		// While held, plus moves one entry per tick and stops at the last entry.
		setRepeatButtonEvent(plus, new Runnable(){

			@Override
			public void run() {
				synchronized (AlarmSettingActivity.this) {
					if(mSoundSecondArrayIndex>=sound_second_array.length-1)
						return;
					mSoundSecondArrayIndex++;
					m_alarm.setSoundSecond(sound_second_array[mSoundSecondArrayIndex]);
					minus.setEnabled(true);
					summary.setText(m_alarm.getSoundSecond()<60?m_alarm.getSoundSecond()+getString(R.string.label_second):(m_alarm.getSoundSecond()/60)+getString(R.string.label_minitue));
					if(mSoundSecondArrayIndex>=sound_second_array.length-1){
						plus.setEnabled(false);
						plus.setPressed(false);
						mHandler.removeCallbacks(this);
					}else{
						mHandler.postDelayed(this, REPEAT_INTERVAL);
					}
					mAlarmEditFlag = true;
				}
			}});
	}
	
	private void setAlarmStopActionLayout(){
		// The button shows the current stop action and opens the single-choice dialog.
		mAlarmStopAction = (Button)findViewById(R.id.alarmSettingStopActionButton);
		mAlarmStopAction.setText(m_alarm.getActionType().toString(this));
		mAlarmStopAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StopActionDialogFragment.showDialog(AlarmSettingActivity.this);
			}
		});
	}
	
	/**
	 * Called by the stop action dialog after a choice; it refreshes the button text and marks the
	 * alarm as edited.
	 */
	public void setStopActionSummary(){
		mAlarmStopAction.setText(m_alarm.getActionType().toString(this));
		mAlarmEditFlag = true;
	}
	
	/**
	 * The list position is used as the enum ordinal both ways, so the resource array must list the
	 * actions in AlarmStopActionType order.
	 */
	static public class StopActionDialogFragment extends DialogFragment{
		
		static public void showDialog(FragmentActivity activity){
			FragmentManager fm = activity.getSupportFragmentManager();
			StopActionDialogFragment dialog = (StopActionDialogFragment) fm.findFragmentByTag(StopActionDialogFragment.class.getName());
			FragmentTransaction ft;
			ft = fm.beginTransaction();
			if (dialog != null) {
				ft.remove(dialog);
			}
			ft.add(new StopActionDialogFragment(), StopActionDialogFragment.class.getName());
			ft.commit();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
			final Alarm m_alarm = activity.getAlarm();
			
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.setting_alarm_stop_action_title))
			.setSingleChoiceItems(getResources().getStringArray(R.array.setting_alarm_stop_action_array), m_alarm.getActionType().ordinal(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed right after a choice, so no confirm button is
					// needed.
					m_alarm.setActionType(AlarmStopActionType.valueOf(which));
					activity.setStopActionSummary();
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.label_cancel, null)
			.create();
			return dialog;
		}
	}
	
	/**
	 * The switch itself is not clickable; taps on its row decide the change. Turning off happens
	 * at once, while turning on first asks for confirmation.
	 */
	private void setAlarmSmartAlarmLayout(){
		View view = findViewById(R.id.alarmSettingSmartAlarmLayout);
		View smartAlarmSwitchLayout = view.findViewById(R.id.alarmSettingSmartAlarmSwitchLayout);
		mSmartAlarmSwitchWidget = (Switch)view.findViewById(R.id.smartAlarmSwitch);
		mSmartAlarmSwitchWidget.setChecked(m_alarm.isSmartAlarm());
		mSmartAlarmSwitchWidget.setClickable(false);
		smartAlarmSwitchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = m_alarm.isSmartAlarm();
				if(flag){
					flag = !flag;
					m_alarm.setSmartAlarm(flag);
					mSmartAlarmSwitchWidget.setChecked(flag);
					mAlarmEditFlag = true;
				}else{
					SmartDialogFragment.showDialog(AlarmSettingActivity.this);
				}
			}
		});
	}
	
	/**
	 * Confirmation for turning the smart alarm on; Yes calls setSmartAlarm on the host activity.
	 */
	static public class SmartDialogFragment extends DialogFragment{
		
		static public void showDialog(FragmentActivity activity){
			FragmentManager fm = activity.getSupportFragmentManager();
			SmartDialogFragment dialog = (SmartDialogFragment) fm.findFragmentByTag(SmartDialogFragment.class.getName());
			FragmentTransaction ft;
			ft = fm.beginTransaction();
			if (dialog != null) {
				ft.remove(dialog);
			}
			ft.add(new SmartDialogFragment(), SmartDialogFragment.class.getName());
			ft.commit();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AlarmSettingActivity activity = (AlarmSettingActivity)getActivity();
			Dialog dialog = new AlertDialog.Builder(activity)
		    .setTitle(getString(R.string.setting_alarm_smart_onoff_title))
		    .setMessage(R.string.setting_alarm_smart_on_dialog_msg)
		    .setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		activity.setSmartAlarm();
		    	}
		    })
		    .setNegativeButton(R.string.label_cancel, null)
		    .create();
		return dialog;
		}
	}
	
	/**
	 * Turns the smart alarm on, then opens the common settings screen; returning from it runs
	 * onResume again.
	 */
	public void setSmartAlarm(){
		m_alarm.setSmartAlarm(true);
		mSmartAlarmSwitchWidget.setChecked(true);
		mAlarmEditFlag = true;
		Intent intent = new Intent(this, AlarmCommonSettingPreferenceActivity.class);
		startActivity(intent);
	}
	
	private void setAlarmCommonSettongLayout(){
		// Opens the same common settings screen without changing the alarm.
		View view = findViewById(R.id.alarmSettingCommonSettingLayout);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmSettingActivity.this, AlarmCommonSettingPreferenceActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * setting button to repeat event
	 * @param view target view
	 * @param runnable repeat action
	 */
	private void setRepeatButtonEvent(View view,final Runnable runnable){
		// Returning true consumes the long press, so the single-step click does not also fire. The
		// runnable reposts itself until its limit or release.
		view.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				repeatRunnable = runnable;
				mHandler.post(repeatRunnable);
				return true;
			}});
		// Release, cancel or outside touch removes the shared repeatRunnable. Returning false lets
		// the view still handle clicks and long presses.
		view.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mHandler.removeCallbacks(repeatRunnable);
				}
				return false;
			}});
	}
	
	/**
	 * Must follow setDataSource. It loops the sound on the music stream and prepares
	 * synchronously, and any exception goes to the caller's fallback.
	 */
	private void setMusic(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException{
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(true);
		player.prepare();
	}
	
	/**
	 * If no descriptor comes back, the player is left without a source and the caller's prepare
	 * fails inside its own catch.
	 */
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// when window loading finished, then call dialog event
		//if flag is not dismissed, then show dialog
		if(mTutorialFlag){
			// Cleared before showing, so later focus changes, such as the one after the tutorial
			// closes, do not show it again.
			mTutorialFlag=false;
			TutorialAlarmSettingDialog.showDialog(this);
		}
	}

	@Override
	public View[] getTargetViews() {
		// Gives the tutorial the root scroll view, a switch and the time picker from the alarm
		// row, and the repeat and sound summaries.
		View rootLayout = findViewById(R.id.alarmSettingRootScrollView);
		View view = findViewById(R.id.alarmSettingAlarmLayout);
		Switch alarmOnOffSwitchWidget = (Switch)view.findViewById(R.id.switch_a);
		TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
		
		return new View[]{rootLayout,alarmOnOffSwitchWidget,timePicker,mRepeatSummary,mSoundResSummary};
	}
}
