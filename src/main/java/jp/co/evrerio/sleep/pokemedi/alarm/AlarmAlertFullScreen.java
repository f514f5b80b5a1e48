/*
 * Shows an alarm's alert over the lock screen and lets the user snooze or stop it. onCreate reads
 * the alarm and the key-behavior setting, sets the window flags, builds the layout and registers
 * mReceiver, which the instance initializer creates; onNewIntent swaps in a newer alarm without
 * rebuilding the layout. snooze() and dismiss(false) both send STOP_ALERT to the klaxon service
 * and set "last_alarm_end" in the "AlarmClock" preferences, the flag AlarmInitReceiver checks
 * before ringing the last alarm again. The clock line is refreshed each minute by an executor task
 * started in onStart and cancelled in onStop, which hands setTime to mHandler; onDestroy
 * unregisters the receiver and shuts the executor down.
 */
package jp.co.evrerio.sleep.pokemedi.alarm;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.CalcActivity;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.OstracizedActivity;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.ShakeActivity;
import jp.co.evrerio.sleep.pokemedi.common.BaseActivity;
import jp.co.evrerio.sleep.pokemedi.tracking.TrackingService;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;

/**
 * Full screen alarm alert, shown over the lock screen.
 */
public class AlarmAlertFullScreen extends BaseActivity {
	/**
	 * Stored as a string and parsed in onCreate; only the value 1 makes the volume and camera keys
	 * snooze, so this default leaves them doing nothing.
	 */
	private final static String DEFAULT_VOLUME_BEHAVIOR = "0";
    protected static final String SCREEN_OFF = "screen_off";
    public static final String FULL_SCREEN
            = "full_screen";
    /**
     * Set from the launching intent in onCreate and replaced by onNewIntent; its id is matched
     * against killed or dismissed alarms.
     */
    protected Alarm mAlarm;
    private int mVolumeBehavior;
    // Receives the ALARM_KILLED and ALARM_DISMISS actions
    private BroadcastReceiver mReceiver;
    
	private ImageButton stop;
	private ImageButton snooze;
	/**
	 * Indexed by ordinal() - 1 of the alarm's stop action type once NONE is ruled out; e.g. a type
	 * with ordinal 2 opens CalcActivity, so this order must follow the enum's order after NONE.
	 */
	private static final Class<?>[] STOP_ACTION_CLASS = { OstracizedActivity.class, CalcActivity.class, ShakeActivity.class };
    
    private ScheduledFuture<?> future;
    /**
     * Created in onCreate and shut down in onDestroy; future holds the current minute task and is
     * null while none is scheduled.
     */
    private ScheduledExecutorService service;
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		service = Executors.newSingleThreadScheduledExecutor();
		mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");
		
		// Get the volume/camera button behavior setting
		String val = getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE)
				.getString(getString(R.string.setting_common_alarm_stop_button_key), DEFAULT_VOLUME_BEHAVIOR);
		// A value that is not an integer makes parseInt throw here, before the window is set up.
		mVolumeBehavior = Integer.parseInt(val);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Turn on the screen unless we are relaunched after the screen went off.
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The relaunch from handleScreenOff sets SCREEN_OFF, and then the screen is not forced on
		// or kept on; showing over and dismissing the keyguard apply either way.
		if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.dimAmount = 0.5f;
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		updateLayout();

		// Register to get the alarm killed/dismiss intent.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_KILLED");
		filter.addAction("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_DISMISS");
		// mReceiver is built by the instance initializer, which runs before onCreate, so it is
		// non-null here; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart schedules one minute task and onStop cancels it, so a stopped screen does
		// no clock updates.
		setTimeTimer();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread; messages carry a
	 * KeyguardManager for handleScreenOff, and runnables posted from the executor also run here.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleScreenOff((KeyguardManager) msg.obj);
        }
    };

	private void setTitle() {
	}

	private void setTime() {
		TextView title = (TextView)findViewById(R.id.alarm_layout_time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		title.setText(SleepAlarmManager.formatTime(this, cal));
	}

	private void updateLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);

		setContentView(inflater.inflate(R.layout.alarm_layout, null));
		
		snooze = (ImageButton)findViewById(R.id.alarm_layout_snooze);
		snooze.requestFocus();
		snooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});
		
		stop = (ImageButton)findViewById(R.id.alarm_layout_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( mAlarm.getActionType() != Alarm.AlarmStopActionType.NONE ) {
					// With no stop action, dismiss(false) ends the alert at once; otherwise the
					// chosen activity opens with the alarm and this screen stays open.
					Intent i = new Intent(AlarmAlertFullScreen.this, STOP_ACTION_CLASS[mAlarm.getActionType().ordinal() - 1]);
					i.putExtra("intent.extra.alarm", mAlarm);
					startActivity(i);
				} else {
					dismiss(false);
				}
			}
		});
		
		// Hidden when snoozing is not allowed; only onNewIntent can make the button visible again.
		if( !SleepAlarmManager.isEnabaleSnooze(this, mAlarm) ) {
			snooze.setVisibility(View.GONE);
		}
		
		setTitle();
		setTime();
	}

	/**
	 * this is called when a second alarm is triggered while a previous alert
	 * window is still active.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only the alarm, snooze visibility and time change; the button listeners read mAlarm when
		// clicked, so they act on the new alarm.
		mAlarm = intent.getParcelableExtra("intent.extra.alarm");
	
		if( !SleepAlarmManager.isEnabaleSnooze(this, mAlarm) ) {
			snooze.setVisibility(View.GONE);
		} else {
			snooze.setVisibility(View.VISIBLE);
		}
		setTitle();
		setTime();
	}

	/**
	 * Stops the alert, snoozes the alarm and closes the screen.
	 */
	private void snooze() {
        // When the klaxon is not running, nothing is stopped, snoozed or recorded and the screen
        // just closes.
        if( CommonUtil.isServiceRunning(AlarmAlertFullScreen.this, AlarmKlaxon.class) ) {
            Intent alarmKlaxon = new Intent("jp.co.evrerio.sleep.pokemedi.alarm.STOP_ALERT");
            startService(alarmKlaxon);
            SleepAlarmManager.snooze(this, mAlarm);
            SharedPreferences settings = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Marks the last alarm as ended so a package replacement within 30 seconds does not
            // ring it again.
            editor.putBoolean("last_alarm_end", true);
            editor.commit();
        }
        
        finish();
	}
	
    private NotificationManager getNotificationManager() {
    	return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

	/**
	 * killed is true only from mReceiver, when the alarm was killed or dismissed elsewhere; then
	 * the screen just finishes.
	 */
	private void dismiss(boolean killed) {
		// The service told us that the alarm has been killed, do not modify
        // the notification or stop the service.
        if( !killed ) {
            // Kill the service (and cancel the notification) in case the alarm
            // was dismissed from the notification directly.
            if (CommonUtil.isServiceRunning(this, AlarmKlaxon.class)) {
            	Log.v("alarm stop start");
                NotificationManager nm = getNotificationManager();
                // The alarm's notification uses the alarm id as its notification id.
                nm.cancel(mAlarm.getId());

                Intent stop = new Intent("jp.co.evrerio.sleep.pokemedi.alarm.STOP_ALERT");
                startService(stop);
                // A running tracking session is stopped with save set to true when the alarm is
                // stopped.
                if( CommonUtil.isServiceRunning(AlarmAlertFullScreen.this, TrackingService.class) ) {
                	Intent intent = new Intent("jp.co.evrerio.sleep.pokemedi.tracking.STOP_TRACKING");
                	intent.putExtra("save", true);
                	startService(intent);        
                }
                
                // クイックだったら削除
        		if( mAlarm.isQuickAlarm() ) {
        			SleepAlarmManager.deleteAlarm(this, mAlarm.getId());
        		}
                
                // Clears the stored snooze alert with -1 values, as the boot path does.
                SleepAlarmManager.saveSnoozeAlert(this, -1, -1L);
                SharedPreferences settings = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("last_alarm_end", true);
                editor.commit();
            }
            Log.v("alarm stop end");
        }
		
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if( future != null ) {
			// cancel(false) lets a tick already running finish; null marks that no task is
			// scheduled.
			future.cancel(false);
			future = null;
		}
	}
	
	private void setTimeTimer() {
        // Delay to the next whole minute: at 125,000 ms, 125,000 % 60,000 is 5,000, so the first
        // tick comes after 55,000 ms at 180,000 and then every 60,000 ms.
        long next_count_time = 60000L - System.currentTimeMillis() % 60000L;
		
		future = service.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// The task runs on the executor thread, so it posts setTime to mHandler to change
				// the view on the main thread.
				AlarmAlertFullScreen.this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						setTime();
					}
				});
			}
		}, next_count_time, 60000L, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
		
		// onStop runs before this and cancels the minute task; shutdown then ends the executor's
		// thread.
		service.shutdown();
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Consumes volume and camera keys; they snooze the alarm when so configured.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    
	        switch (event.getKeyCode()) {
	            // Volume keys and camera keys snooze the alarm if the setting says so.
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            case KeyEvent.KEYCODE_FOCUS:
	            case KeyEvent.KEYCODE_CAMERA:
	                 // Acting only on ACTION_UP makes one press snooze once; when mVolumeBehavior
	                 // is not 1 the key is consumed with no effect.
	                 if (event.getAction() == KeyEvent.ACTION_UP) {
	                     switch (mVolumeBehavior) {
	                         case 1:
	                             snooze();
	                             break;
	                         default:
	                             break;
	                     }
	                 }
	                 // Returning true for both down and up keeps these keys from reaching their
	                 // default handling, such as changing the volume, while the alert shows.
	                 return true;
	        }
	        return super.dispatchKeyEvent(event);

	}

	private int mKeyguardRetryCount;
    private final int MAX_KEYGUARD_CHECKS = 5;

    private boolean checkRetryCount() {
        // Post-increment: true for the first five calls, while the count goes from 0 through 4.
        return (mKeyguardRetryCount++ < MAX_KEYGUARD_CHECKS);
    }

    private void handleScreenOff(KeyguardManager km) {
        // While the keyguard is not restricting input, the count rises twice per pass: from 0 the
        // message is reposted at 2 and 4, and the pass starting at 4 ends at 5 with no repost.
        // Once the keyguard restricts input, or a call finds the count at 5 or more, the screen
        // relaunches itself with SCREEN_OFF and finishes.
        if (!km.inKeyguardRestrictedInputMode() && checkRetryCount()) {
            if (checkRetryCount()) {
                // Checks again in 500 ms, passing the same KeyguardManager as the message object.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, km), 500);
            }
        } else {
            Intent i = new Intent(this, AlarmAlertFullScreen.class);
            i.putExtra("intent.extra.alarm", mAlarm);
            i.putExtra(SCREEN_OFF, true);
            startActivity(i);
            
            finish();
        }
    }

    {
	    // Instance initializer: runs on construction, before onCreate registers mReceiver.
	    mKeyguardRetryCount = 0;
    	
	    mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();

	            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
	            	KeyguardManager km =
	            		(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	            	handleScreenOff(km);
	            } else if ("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_KILLED".equals(action) || "jp.co.evrerio.sleep.pokemedi.alarm.ALARM_DISMISS".equals(action) ) {
	            	Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
	            	Log.v("alarm_killer:" + ((alarm == null) ? "null" : alarm.getId()));
	                // Only an alarm with the same id ends this screen, and dismiss(true) leaves
	                // the notification and services alone; a missing extra is only logged.
	                if( alarm != null && mAlarm.getId() == alarm.getId() ) {
	                	dismiss(true);
	                }
	            }
	        }
	    };
    }
}
