/*
 * Shows the ringing alarm over the lock screen, or a quieter sleep-tracking screen when no alarm
 * is held, and turns a right-hand drawer into the stop control. The drawer starts locked closed
 * and is opened on first window focus or by a fling. Opening it enables snooze. Closing it
 * dismisses the alarm and, if tracking runs, asks tracking to stop. mAlarm is the shared switch:
 * non-null selects the ringing layout via setAlarm, null the tracking layout via updateLayout.
 * onNewIntent and the broadcast receiver change it while the screen is up. A background executor
 * refreshes the clock each minute.
 */
package jp.co.evrerio.sleep.alarm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.os.UserManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.stopaction.CalcActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.OstracizedActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.ShakeActionFragment;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

/**
 * Alarm alert screen. This activity is the full screen version which shows over
 * the lock screen.
 */
public class AlarmAlertFullScreen extends BaseActivity {

	/** Admob バナー */
	public static final String ADMOB_MEDIATION_ID = "YOUR_ADMOB_BANNER_MEDIATION_ID";

	/** Admob バナーのAdサイズ */
	public static final AdSize ADMOB_ADSIZE = AdSize.BANNER;

	/** Admob インタースティシャル */
	public static final String ADMOB_INTERSTITIAL_MEDIATION_ID = "YOUR_ADMOB_INTERSTITIAL_MEDIATION_ID";

	/**
	 * Part of setPublisherAd's one-banner guard; removeAd detaches it and resets it to null.
	 */
	private FiveAdCustomLayout fiveAdView;

	/**
	 * Upper bound used by checkRetryCount when handleScreenOff re-polls the keyguard.
	 */
	private final int MAX_KEYGUARD_CHECKS = 5;

	public static String EXTRA_START_BUTTON = "start_button";

	public static final String FULL_SCREEN = "full_screen";

	/**
	 * Used when the stop-button preference is unset; any value other than "1" makes
	 * dispatchKeyEvent swallow the volume, camera and focus keys without acting.
	 */
	private static final String DEFAULT_VOLUME_BEHAVIOR = "0";

	/**
	 * Extra set to true on the intent handleScreenOff uses to relaunch this activity.
	 */
	protected static final String SCREEN_OFF = "screen_off";

	/** 停止動作 */
	private static final Class<?>[] STOP_ACTION_CLASS = {
		OstracizedActionFragment.class, CalcActionFragment.class, ShakeActionFragment.class
	};

	/**
	 * Right-hand drawer whose open and close callbacks drive snooze enabling and dismissal; null
	 * if the layout has no layout_drawer view.
	 */
	private DrawerLayout mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Fling detector fed every touch from dispatchTouchEvent before the views see it.
	 */
	private GestureDetector gesture;
	/**
	 * Supplies density so onFling can turn a fling's pixel distance into dp.
	 */
	private DisplayMetrics metrics;
	/**
	 * Assigned in updateLayout, so updateLayout must run before setAlarm or any setEnabled call
	 * touches it.
	 */
	private Button snooze;

	/**
	 * The alarm now ringing; null means the screen shows the tracking-only layout, and key
	 * handling falls back to the default.
	 */
	protected Alarm mAlarm;

	private TrackingService mBinddService;

	/**
	 * Post-incremented by checkRetryCount on every call and never reset.
	 */
	private int mKeyguardRetryCount;

	/**
	 * Single-thread scheduler for the clock tick; created in onCreate and shut down in onDestroy.
	 */
	private ScheduledExecutorService service;

	/**
	 * Handle of the current clock tick; cancelled in onStop so each onStart leaves only one tick
	 * running.
	 */
	private ScheduledFuture<?> future;

	private AdView mAdmobView;

	private AdManagerAdView mPublisherAdView;

	private AdView adView;

	/**
	 * Stays false until the first onResume, so the drawer unlock in onResume and the finish check
	 * in onPause skip the first pass.
	 */
	private boolean isFirst;

	/**
	 * Set by snooze when tracking is not running, so the following drawer close finishes without
	 * calling dismiss.
	 */
	private boolean isSnoozeEnd;

	/**
	 * Makes the drawer-opening runnable in onWindowFocusChanged run only for the first focus
	 * change.
	 */
	private boolean isFirstWindowFocusChanged;

	private boolean isHack;

	/**
	 * Stop-button preference parsed in onCreate; 1 means a released volume, camera or focus key
	 * snoozes.
	 */
	private int mVolumeBehavior;

	/**
	 * Built on the thread that creates the activity, so runnables posted here from the executor
	 * thread run there and may touch views.
	 */
	private final Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Messages sent to this handler come from handleScreenOff, which puts the
            // KeyguardManager in obj.
            handleScreenOff((KeyguardManager) msg.obj);
        }
    };

	public AlarmAlertFullScreen() {}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, which follows below, or the window feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			// The back button is ignored on the alarm screen
			@Override
			public void handleOnBackPressed() {
			}
		});

		metrics = this.getResources().getDisplayMetrics();
		// May be null when the screen is opened only to show tracking; later steps check for that.
		mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");

		// Lock-screen flags are applied unless the launch carries the "hack" extra while the user
		// is still locked; the screen is turned on only when an alarm is present.
		if (getIntent().getBooleanExtra("hack", false) == false || UserManagerCompat.isUserUnlocked(this)) {
			final Window window = getWindow();
			if (mAlarm != null) {
				setTurnScreenOn(true);
			}

			setShowWhenLocked(true);

			window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (km != null) {
				km.requestDismissKeyguard(this, null);
			}

			CommonUtil.DLog(this, "aaabbb", "hack alarmAlert2");
		}
		setContentView(R.layout.alarm_layout);

		// Must exist before onStart, because setTimeTimer schedules on it.
		service = Executors.newSingleThreadScheduledExecutor();

		SharedPreferences preference =
			CommonUtil.getSharedPreferences(this, "alarm_common_preference");

		// A stored value that is not a number makes parseInt throw here and aborts onCreate.
		mVolumeBehavior = Integer.parseInt(preference.getString(
			getString(R.string.setting_common_alarm_stop_button_key), DEFAULT_VOLUME_BEHAVIOR));

		final IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_KILLED");
		filter.addAction("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_DISMISS");
		filter.addAction("jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_START");
		filter.addAction("jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_COMPLITE");
		filter.addAction("jp.co.evrerio.deepsleep.pokemedi.alarm.SET_SNOOZE");

		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);


		// Registered not exported, so only this app's broadcasts of these actions arrive;
		// onDestroy unregisters it.
		ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX,
								   float velocityY) {

				FragmentManager fm = getSupportFragmentManager();
				Fragment f = fm.findFragmentById(R.id.fragmentLayout);

				// While a stop-action fragment fills fragmentLayout, flings are not consumed, so
				// the drawer cannot be pulled open until the task is done and the fragment
				// removed.
				if (f != null) {
					return false;
				}

				try {
					float absVelocityX = Math.abs(velocityX);
					float absVelocityY = Math.abs(velocityY);

					// Horizontal flings faster than 200 px/s are measured in dp. Example: start x
					// 900, finish x 300, density 3 gives x = 200 > 0, a leftward swipe, so the
					// drawer opens. Start 100, finish 800, density 2 gives x = -350; 350 > 200, so
					// it closes. A shorter rightward swipe, a slow fling or a vertical fling also
					// opens it.
					if (absVelocityX > absVelocityY && absVelocityX > 200) {
						float x = ((start.getX() - finish.getX()) / metrics.density);
						if (x > 0) {
							mDrawer.openDrawer(Gravity.RIGHT);
							return true;
						} else if (x * -1 > 200) {
							mDrawer.closeDrawer(Gravity.RIGHT);
							return true;
						} else {
							mDrawer.openDrawer(Gravity.RIGHT);
						}

					} else {
						mDrawer.openDrawer(Gravity.RIGHT);
					}

					return true;
				} catch (Exception e) {
				}
				return false;
			}
		});

		// Order matters: the drawer is wired first, then updateLayout assigns snooze, which stays
		// disabled until onDrawerOpened or unLockOpen enables it.
		prepareAlarmView();
		updateLayout();
		snooze.setEnabled(false);

		if (mAlarm != null) {
			setAlarm();
			// Only on a fresh start; after recreation the FragmentManager restores the stop-action
			// fragment itself, and adding again would stack a second copy.
			if (icicle == null &&
				mAlarm.getActionType() != Alarm.AlarmStopActionType.NONE) {

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				try {
					// Ordinal minus one indexes STOP_ACTION_CLASS, so the enum order after its
					// first constant must match the array order. RANDOM draws from values().length
					// - 2 choices; with five constants, nextInt(3) gives 0 to 2, one per class in
					// the array.
					int actionType = mAlarm.getActionType().ordinal() - 1;
					if (mAlarm.getActionType() == Alarm.AlarmStopActionType.RANDOM) {
						actionType = new Random(System.currentTimeMillis())
							.nextInt(Alarm.AlarmStopActionType.values().length - 2);
					}
					// Reflection needs a public no-argument constructor; if it fails, the
					// exception skips add and commit, and the alarm shows without a task.
					Fragment fragment = (Fragment) STOP_ACTION_CLASS[actionType].newInstance();
					ft.add(R.id.fragmentLayout, fragment, STOP_ACTION_CLASS[actionType].getName());

					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					ft.commit();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				Bundle bundle = new Bundle();
				bundle.putString("type", String.valueOf(mAlarm.getActionType().index()));
				FirebaseAnalytics.getInstance(this).logEvent("StopAction", bundle);
			}
		}

		// A recreated screen with neither the alarm sound service nor tracking running has nothing
		// left to show, so it closes.
		if (icicle != null && !CommonUtil.isServiceRunning(this, AlarmKlaxon.class) &&
			!CommonUtil.isServiceRunning(this, TrackingService.class)
		) {
			finish();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Null when prepareAlarmView returned early for a layout without a drawer.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	protected void prepareAlarmView() {

		mDrawer = (DrawerLayout) findViewById(R.id.layout_drawer);
		// Without a drawer, mDrawerToggle stays null and later drawer calls are guarded or caught.
		if (mDrawer == null) {
			return;
		}

		// Locked closed so the user cannot drag it open directly; opening comes from code, and
		// onDrawerOpened unlocks it so it can be swiped shut.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

		mDrawer.setDrawerShadow(null, Gravity.RIGHT);

		mDrawer.setDrawerElevation(0.0f);
		mDrawer.setDrawerShadow(null, Gravity.LEFT);

		mDrawer.setScrimColor(Color.TRANSPARENT);

		mDrawerToggle = new ActionBarDrawerToggle(
			this, mDrawer, R.string.open_drawer, R.string.close_drawer
		) {

			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

				boolean trackingFlag = false;

				// snooze has already stopped the sound and scheduled the snooze, so only the
				// screen closes here.
				if (isSnoozeEnd) {
					finish();
					overridePendingTransition(0, 0);
					return;
				}

				// Uses the same monitor as setAlarm, snooze, dismiss and the receiver, so tracking
				// state and mAlarm are not changed halfway through.
				synchronized (AlarmAlertFullScreen.this) {
					if (CommonUtil.isServiceRunning(
						AlarmAlertFullScreen.this, TrackingService.class
					)) {
						// wake_by_alarm is recorded only when SleepAlarmManager.beforeSnooze
						// returns true for this alarm.
						if(mAlarm!=null && SleepAlarmManager.beforeSnooze(AlarmAlertFullScreen.this,mAlarm)){
							CommonUtil.getSharedPreferences(AlarmAlertFullScreen.this, "tracking_data_preference")
								.edit()
								.putBoolean("wake_by_alarm", true)
								.apply();
						}

						Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						trackingFlag = true;
					}
				}

				// trackingFlag true tells dismiss that tracking was running, which rules out the
				// interstitial.
				dismiss(false, trackingFlag);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Unlocked so the user can swipe it closed to dismiss; snooze becomes usable only
				// from this point.
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
				snooze.setEnabled(true);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		mDrawer.addDrawerListener(mDrawerToggle);

		mDrawer.setFocusable(false);
		// The drawer panel is stretched to the full display width so it covers the whole screen
		// when open.
		View view = findViewById(R.id.drawer_right);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		Point point = AlarmAlertFullScreen.getDisplaySize(this);
		params.width = point.x;
		view.requestLayout();
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!isFirstWindowFocusChanged) {
			isFirstWindowFocusChanged = true;
			// Deferred so the drawer opens after the window is shown. In the foreground it
			// animates open and onDrawerOpened unlocks it; otherwise it opens without animation
			// and unlocks and enables snooze directly here.
			post(new Runnable() {

				@Override
				public void run() {
					if(((BaseApplication)getApplication()).isForground()) {
						mDrawer.openDrawer(Gravity.RIGHT, true);
					}else{
						mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
						snooze.setEnabled(true);
						mDrawer.openDrawer(Gravity.RIGHT, false);
					}
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		return size;
	}

	@Override
	protected void setBackgroundEdge() {

	}

	@Override
	protected void setEdge() {
		// From API 34 the window draws edge to edge; the root gets side padding from system bars
		// and bottom padding from the navigation bar but none at the top, so the background runs
		// under the status bar.
		if (Build.VERSION.SDK_INT >= 34) {
			WindowCompat.enableEdgeToEdge(getWindow());
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.trackingRootLayout), (v, windowInsets) -> {

				Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				Insets naviBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
				v.setPadding(systemBars.left, 0, systemBars.right, naviBars.bottom);

				// Returned unconsumed so child views still receive the insets.
				return windowInsets;
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows the time at once, then the timer keeps it current; onStop cancels the timer.
		setTime();
		setTimeTimer();
	}

	private void setPublisherAd() {
		// Skipped while the user is locked, and when any banner already exists, so at most one
		// banner is attached to adBanner.
		if (!UserManagerCompat.isUserUnlocked(this)) {
			return;
		}

		if (mAdmobView != null || mPublisherAdView != null || fiveAdView != null) {
			return;
		}

		// The ad SDK is initialized on first use before AdUtil builds the banner.
		if (!((FiveAd.isInitialized()))) {
			FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
			FiveAd.initialize(getApplicationContext(), config);
		}
		mAdmobView = AdUtil.getPrebdBannerView(this, true, "YOUR_ADMOB_ALERT_BANNER_UNIT_ID", "YOUR_ALERT_BANNER_SLOT_ID");
		((LinearLayout) findViewById(R.id.adBanner)).addView(mAdmobView);
	}

	/**
	 * Each banner is destroyed, detached from adBanner and reset to null, which lets
	 * setPublisherAd add a fresh one later.
	 */
	public void removeAd() {
		if (mAdmobView != null) {
			mAdmobView.destroy();

			((LinearLayout) findViewById(R.id.adBanner)).removeView(mAdmobView);
			mAdmobView = null;
		}
		if (adView != null) {
			adView.destroy();

			((LinearLayout) findViewById(R.id.adBanner)).removeView(adView);
			adView = null;
		}
		if (mPublisherAdView != null) {
			mPublisherAdView.destroy();
			((LinearLayout) findViewById(R.id.adBanner)).removeView(mPublisherAdView);
			mPublisherAdView = null;
		}
		if (fiveAdView != null) {
			((LinearLayout) findViewById(R.id.adBanner)).removeView(fiveAdView);
			fiveAdView = null;
		}
	}

	private void setTimeTimer() {
		// The first tick is aligned to the next minute boundary. Example: at 12:00:42.300, offset
		// is 42300 ms and initial is 17700 ms, so the first tick lands at 12:01:00; later ticks
		// follow 60 s after each previous run ends.
		long offset = System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS;

		long period = DateUtils.MINUTE_IN_MILLIS;
		long initial = period - offset;
		future = service.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// The tick runs on the executor thread, so the view update is handed to mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setTime();
					}
				});
			}
		}, initial, period, TimeUnit.MILLISECONDS);
	}

	private void setTitle() {
		String title = mAlarm.getTitle();

		TextView view = ((TextView) findViewById(R.id.alarm_title));

		// Null or empty titles hide the view with GONE, unlike updateLayout, which uses INVISIBLE.
		if (title != null && !title.equals("")) {
			view.setText(title);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setText("");
			view.setVisibility(View.GONE);
		}

	}

	private void setTime() {
		TextView view = ((TextView) findViewById(R.id.alarm_layout_time));

		Calendar nowTime = Calendar.getInstance();
		nowTime.setTimeInMillis(System.currentTimeMillis());
		int hour = nowTime.get(Calendar.HOUR_OF_DAY);
		int minute = nowTime.get(Calendar.MINUTE);

		// Zero-pads a 24-hour clock: 7:05 becomes "07:05", 23:40 stays "23:40".
		view.setText(
			(hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute
		);
	}

	/**
	 * Switches to the tracking-only layout. It runs at creation and whenever mAlarm is cleared,
	 * such as a snooze during tracking, a killed alarm or a SET_SNOOZE broadcast. It hides the
	 * snooze button and removes any banner.
	 */
	private void updateLayout() {
		TextView titleView = ((TextView) findViewById(R.id.alarm_title));
		titleView.setText("");
		titleView.setVisibility(View.INVISIBLE);

		((ImageView)findViewById(R.id.hitsuzi)).setVisibility(View.VISIBLE);

		// 背景
		ImageView bgView = ((ImageView) findViewById(R.id.backgroundImage));
		bgView.setImageResource(R.drawable.gradation_tracking_background);

		snooze = ((Button) findViewById(R.id.alarm_layout_snooze));
		snooze.setBackgroundResource(R.drawable.selector_snooze_button);
		snooze.setTextColor(getResources().getColor(R.color.thme_color));
		snooze.setVisibility(View.GONE);
		snooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});

		showScheduleAlarmTime();

		((TextView) findViewById(R.id.messageLabel)).setVisibility(View.VISIBLE);
		TextView view = ((TextView) findViewById(R.id.alarm_layout_time));
		view.setAlpha(0.5f);
		view.setTextColor(getResources().getColor(R.color.thme_color));
		((TextView) findViewById(R.id.swipLabel)).setAlpha(0.7f);

		removeAd();
	}

	private void showScheduleAlarmTime() {
		// The label shows the next scheduled alarm; with none, it is hidden.
		Alarm nextAlarm = SleepAlarmManager.getNextAlert(this);
		TextView alarmTimeView = (TextView) findViewById(R.id.scheduledAlarmTime);
		if (nextAlarm == null) {
			alarmTimeView.setVisibility(View.INVISIBLE);
		} else {
			// アラームは次のアラームを取得して表示
			alarmTimeView.setVisibility(View.VISIBLE);

			SharedPreferences preference =
				CommonUtil.getSharedPreferences(this, "alarm_common_preference");

			SharedPreferences trackingPrefs =
				CommonUtil.getSharedPreferences(this, "tracking_data_preference");

			// Start of the smart window. Example: next alarm 07:00 with the preference at "30"
			// gives 06:30 and a range of 06:30 to 07:00; a non-numeric preference makes parseInt
			// throw.
			long minutes = Integer.parseInt(preference.getString(
				getString(R.string.setting_common_alarm_smart_setting_key), "30"));
			Calendar calcSmartAlarmTime = Calendar.getInstance();
			calcSmartAlarmTime.setTimeInMillis(nextAlarm.time);
			Calendar alermTime = (Calendar) calcSmartAlarmTime.clone();
			calcSmartAlarmTime.add(Calendar.MINUTE, -(int)minutes);

			Calendar currentTime = Calendar.getInstance();
			currentTime.setTimeInMillis(System.currentTimeMillis());
			// An alarm more than 24 hours away is hidden, even when smart alarm or auto tracking
			// is on.
			if (nextAlarm.time > currentTime.getTimeInMillis() + DateUtils.DAY_IN_MILLIS){
				//24時間越えなら表示しない
				alarmTimeView.setVisibility(View.INVISIBLE);
			}
			// スマートアラーム設定時または自動記録時は時刻を範囲で表示
			else if ((nextAlarm.isSmartAlarm() && currentTime.before(calcSmartAlarmTime)) ||
				trackingPrefs.getBoolean("auto_tracking", false)
			) {
				alarmTimeView.setText(getString(
					R.string.schedule_alarm_time_with_smart_alarm,
					DateFormat.format("kk:mm", calcSmartAlarmTime),
					DateFormat.format("kk:mm", alermTime)
				));
			} else {
				alarmTimeView.setText(getString(
					R.string.schedule_alarm_time, DateFormat.format("kk:mm", alermTime)
				));
			}
		}

	}

	private void setFlag() {
		// Brings the ringing screen over the lock screen, keeps the screen on and asks the system
		// to dismiss the keyguard; clearFlag undoes most of this.
		final Window window = getWindow();
		setTurnScreenOn(true);
		setShowWhenLocked(true);
		window.addFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
		);

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			km.requestDismissKeyguard(this, null);
		}
	}

	private void clearFlag() {
		// Called from onDestroy so the window stops showing over the lock screen and stops holding
		// the screen on; turn-screen-on is left unchanged.
		final Window window = getWindow();
		setShowWhenLocked(false);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		window.clearFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
		);
	}

	/**
	 * Switches to the ringing layout and requires updateLayout to have assigned snooze first. The
	 * banner is added only while AlarmKlaxon.alarmScreenViewCount is 0, and the counter grows on
	 * each call, so repeated alarms in one session add it once.
	 */
	private synchronized void setAlarm() {


		// アラーム表示のレイアウトに変更
		setFlag();
		ImageView bgView = ((ImageView) findViewById(R.id.backgroundImage));
		bgView.setImageResource(R.drawable.alarm_background);
		((ImageView)findViewById(R.id.hitsuzi)).setVisibility(View.GONE);

		snooze.setBackgroundResource(R.drawable.selector_alarm_fire_snooze_button);
		snooze.setTextColor(Color.WHITE);
		// The snooze button is only made visible when SleepAlarmManager allows snoozing this
		// alarm; otherwise it keeps the GONE set by updateLayout.
		if (SleepAlarmManager.isEnabaleSnooze(this, mAlarm)) {
			snooze.setVisibility(View.VISIBLE);
		}
		setTitle();
		((TextView) findViewById(R.id.messageLabel)).setVisibility(View.INVISIBLE);
		TextView view = (TextView) findViewById(R.id.alarm_layout_time);
		view.setAlpha(1.0f);
		view.setTextColor(Color.WHITE);
		((TextView) findViewById(R.id.swipLabel)).setAlpha(1.0f);
		((TextView) findViewById(R.id.scheduledAlarmTime)).setVisibility(View.INVISIBLE);

		if ("GooglePlay".equals("GooglePlay") && !((BaseApplication) getApplication()).isBilling()) {
			// Google play時は画面遷移時ではなくAlarmAlertFullScreen初回表示時のみ関連アプリ広告を表示
			if (AlarmKlaxon.alarmScreenViewCount == 0) {
				setPublisherAd();
			}
			AlarmKlaxon.alarmScreenViewCount++;
		}
	}

	/**
	 * Acts only while an alarm is held and the alarm sound service runs. It stops the sound,
	 * schedules the snooze and marks last_alarm_end. Without tracking, it sets isSnoozeEnd and
	 * closes the drawer so onDrawerClosed just finishes. With tracking, the screen stays up in the
	 * tracking layout and no longer keeps the screen on.
	 */
	private synchronized void snooze() {
		if (mAlarm != null) {
			if (CommonUtil.isServiceRunning(this, AlarmKlaxon.class)) {
				Intent alarmIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT");
				alarmIntent.setPackage(getPackageName());
				startService(alarmIntent);

				CommonUtil.setAlarmEventLog(this, mAlarm.getId(), 3002);

				SleepAlarmManager.snooze(this, mAlarm);
				SharedPreferences settings = CommonUtil.getSharedPreferences(this, "AlarmClock");
				settings.edit().putBoolean("last_alarm_end", true).commit();

				if (!CommonUtil.isServiceRunning(this, TrackingService.class)){
					isSnoozeEnd = true;
					mDrawer.closeDrawer(Gravity.RIGHT);
				} else {
					mAlarm = null;
					updateLayout();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

	private NotificationManager getNotificationManager() {
		final NotificationManager manager =
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return manager;
	}

	/**
	 * With killed true it only finishes. Otherwise, if an alarm is held and the sound service
	 * runs, it cancels the alarm's notification, stops the sound, clears the saved snooze with -1
	 * values and marks last_alarm_end before finishing.
	 */
	private synchronized void dismiss(boolean killed, boolean trackingFlag) {
		if (!killed) {
			if (mAlarm != null) {
				if (CommonUtil.isServiceRunning(this,AlarmKlaxon.class)){
					Log.v("alarm stop start");

					CommonUtil.setAlarmEventLog(this, mAlarm.getId(), 3003);

					final NotificationManager notificationManager = getNotificationManager();
					notificationManager.cancel(mAlarm.getId());

					Intent alarmIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT");
					alarmIntent.setPackage(getPackageName());
					startService(alarmIntent);

					SleepAlarmManager.saveSnoozeAlert(this, -1, -1L);
					SharedPreferences settings =
						CommonUtil.getSharedPreferences(this, "AlarmClock");
					settings.edit().putBoolean("last_alarm_end", true).commit();

					// Google play版のみ(記録中以外)
					if (UserManagerCompat.isUserUnlocked(this) && "GooglePlay".equals("GooglePlay") &&
						!trackingFlag && ((BaseApplication) getApplication()).isForground() &&
						!((BaseApplication) getApplication()).isBilling() &&
						CommonUtil.getAdRate(this).interstitial.after_alarm != 0
					) {
						SharedPreferences prefs = CommonUtil.getDefaultSharedPreferences(this);
						// The ad shows when the stored count is 0, and the count wraps at
						// after_alarm. Example with after_alarm 3: 0 shows the ad and stores 1,
						// then 2, then 3 wraps to 0, so every third dismissal shows it. With
						// after_alarm 1 it shows every time.
						int wakeCount = prefs.getInt("wake_interstitial_count_key", 0);
						if(wakeCount == 0) {
							boolean interstitial = showInterstitialAd();
							if (interstitial) {
								wakeCount++;
								if (wakeCount >= CommonUtil.getAdRate(this).interstitial.after_alarm) {
									wakeCount = 0;
								}
								prefs.edit().putInt("wake_interstitial_count_key", wakeCount)
									.commit();
								// After the ad is requested, the lock-screen flags are dropped and
								// the method returns without finish, so this screen stays open
								// behind the ad.
								getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
										WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
										WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
										WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
										WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								);
								setTurnScreenOn(false);
								setShowWhenLocked(false);
								return;
							}
						} else {
							wakeCount++;
							if (wakeCount >= CommonUtil.getAdRate(this).interstitial.after_alarm) {
								wakeCount = 0;
							}
							prefs.edit().putInt("wake_interstitial_count_key", wakeCount)
								.commit();
						}
					}
				}
			}
			Log.v("alarm stop end");
		}
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Locks the drawer open so it cannot be swiped shut until unLockOpen is called.
	 */
	public void lockOpen() {
		if (mDrawer != null) {
			//閉じれなくしてドローオープン
			mDrawer.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_OPEN, findViewById(R.id.drawer_right)
			);
		}
	}

	/**
	 * Unlocks the drawer and enables snooze as well, matching what onDrawerOpened does.
	 */
	public void unLockOpen() {
		if (mDrawer != null) {
			mDrawer.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.drawer_right)
			);
			snooze.setEnabled(true);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		CommonUtil.DLog(this, "aaabbb", "onNewIntent");

		// The "hack" extra reapplies the lock-screen flags even when no alarm arrives with it.
		if (intent.getBooleanExtra("hack", false) == true) {
			isHack = true;
			setFlag();
			CommonUtil.DLog(this, "aaabbb", "hack alarmAlert2");
		}

		DialogUtil.RectangleBannerDialogFragment.dissmisDialog(this);

		final Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");

		// An intent without an alarm leaves the current state as it is.
		if (alarm == null) {
			return;
		}

		if ("GooglePlay".equals("GooglePlay") && !((BaseApplication) getApplication()).isBilling()) {
			removeAd();
		}

		// A repeat delivery of the alarm already shown changes nothing more.
		if (mAlarm != null && mAlarm.getId() == alarm.getId()) {
			return;
		}

		// The fragment change is posted so it runs after this callback. A new alarm with a task
		// replaces the current fragment; a new alarm with NONE removes any task left from the
		// previous alarm.
		if ((mAlarm != null && mAlarm.getActionType() != Alarm.AlarmStopActionType.NONE) ||
			alarm.getActionType() != Alarm.AlarmStopActionType.NONE
		) {
			post(new Runnable() {
				@Override
				public void run() {

					FragmentManager fm = getSupportFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();

					if (alarm.getActionType() != Alarm.AlarmStopActionType.NONE) {
						int actionType = alarm.getActionType().ordinal() - 1;
						if (alarm.getActionType() == Alarm.AlarmStopActionType.RANDOM) {
							actionType = new Random(System.currentTimeMillis())
								.nextInt(Alarm.AlarmStopActionType.values().length - 2);
						}
						Fragment fragment = null;
						try {
							fragment = (Fragment) STOP_ACTION_CLASS[actionType].newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						if (fragment != null) {
							// If reflection failed, nothing is replaced and the earlier fragment
							// stays.
							ft.replace(R.id.fragmentLayout, fragment, STOP_ACTION_CLASS[actionType].getName());
							ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}

						Bundle bundle = new Bundle();
						bundle.putString("type", String.valueOf(alarm.getActionType().index()));
						FirebaseAnalytics.getInstance(AlarmAlertFullScreen.this).logEvent("StopAction", bundle);
					} else {
						Fragment fragment = fm.findFragmentById(R.id.fragmentLayout);
						if (fragment != null) {
							ft.remove(fragment);
						}
					}
					ft.commit();

				}
			});
		}

		// The new alarm takes over; snooze is enabled at once because the drawer may already be
		// open from the previous alarm.
		mAlarm = alarm;
		snooze.setEnabled(true);
		setAlarm();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final LottieAnimationView animationView = ((LottieAnimationView) findViewById(R.id.animationView2));
		if(animationView!=null) {
			if (!animationView.isAnimating()) {
				animationView.playAnimation();
			}
		}

		if (mAdmobView != null) {
			mAdmobView.resume();
		}

		if (adView != null) {
			adView.resume();
		}

		if (mPublisherAdView != null) {
			mPublisherAdView.resume();
		}

		// On later resumes, a drawer left open but locked closed is unlocked so the user can still
		// swipe it shut.
		if (isFirst == false) {
			isFirst = true;
		} else {
			if (mDrawer != null) {
				if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
					if (mDrawer.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
						mDrawer.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT
						);
					}
				}
			}
		}

		// Without the alarm sound service or tracking there is nothing to show, so the screen
		// closes; finish does not stop the rest of this method.
		if (!(CommonUtil.isServiceRunning(this, AlarmKlaxon.class) ||
			CommonUtil.isServiceRunning(this, TrackingService.class))
		) {
			finish();
		}

		// The sound service is running but this screen holds no alarm, so it broadcasts
		// AlarmKlaxon.SHOW_ALMR_SCREEN.
		if (CommonUtil.isServiceRunning(this, AlarmKlaxon.class) && mAlarm == null) {
			this.sendBroadcast(new Intent(AlarmKlaxon.SHOW_ALMR_SCREEN));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		final LottieAnimationView animationView = ((LottieAnimationView) findViewById(R.id.animationView2));

		if(animationView!=null){
			if(animationView.isAnimating()) {
				animationView.pauseAnimation();
			}
		}

		// After the first resume, a pause while the drawer is hidden and neither service runs also
		// closes the screen.
		if (isFirst && !isFinishing()) {
			if (mDrawer != null) {
				if (!mDrawer.isDrawerVisible(Gravity.RIGHT)) {
					if (!(CommonUtil.isServiceRunning(this, AlarmKlaxon.class) ||
						CommonUtil.isServiceRunning(this, TrackingService.class))
					) {
						finish();
					}
				}
			}
		}

		if (mAdmobView != null) {
			mAdmobView.pause();
		}

		if (adView != null) {
			adView.pause();
		}

		if (mPublisherAdView != null) {
			mPublisherAdView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (future != null) {
			// cancel(false) lets a tick already running finish and stops further ticks.
			future.cancel(false);
			future = null;
		}
	}

	@Override
	public void onDestroy() {
		// The window flags are cleared before the base teardown, then ads, the receiver registered
		// in onCreate and the executor are released.
		clearFlag();
		super.onDestroy();

		if (mAdmobView != null) {
			mAdmobView.destroy();
		}

		if (adView != null) {
			adView.destroy();
		}

		if (mPublisherAdView != null) {
			mPublisherAdView.destroy();
		}
		unregisterReceiver(mReceiver);
		service.shutdown();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the fling detector first, even over child views; a consumed fling
		// never reaches them.
		if (gesture.onTouchEvent(ev)) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Without a ringing alarm, every key gets the default handling.
		if (mAlarm == null) {
			return super.dispatchKeyEvent(event);
		}

		boolean up = event.getAction() == KeyEvent.ACTION_UP;

		int keyCode = event.getKeyCode();
		// Only volume, camera and focus keys are handled here; both down and up events of these
		// keys are consumed.
		if (!(keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
			keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_CAMERA ||
			keyCode == KeyEvent.KEYCODE_FOCUS)
		) {
			return super.dispatchKeyEvent(event);
		}

		// The released key snoozes only when no stop-action fragment is showing, the sound service
		// runs and snooze is allowed; the posted removal clears any fragment left after the layout
		// change.
		if (up && mVolumeBehavior == 1) { // Volume behavior "1 = snooze"
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = fm.findFragmentById(R.id.fragmentLayout);

			if (f == null && mAlarm != null && CommonUtil.isServiceRunning(this, AlarmKlaxon.class) &&
				SleepAlarmManager.isEnabaleSnooze(this, mAlarm)
			) {

				snooze();

				post(new Runnable() {
					@Override
					public void run() {
						FragmentManager fm = getSupportFragmentManager();
						Fragment fragment = fm.findFragmentById(R.id.fragmentLayout);

						if (fragment != null) {
							FragmentTransaction transaction = fm.beginTransaction();
							transaction.remove(fragment);
							transaction.commit();
						}
					}
				});

			}
		}

		return true;
	}

	private boolean checkRetryCount() {
		// Post-increment: calls with count 0 to 4 return true, and later calls return false while
		// the count keeps rising.
		if (mKeyguardRetryCount++ < MAX_KEYGUARD_CHECKS) {
			return true;
		} else {
			return false;
		}
	}

	private void handleScreenOff(KeyguardManager km) {

		// While the keyguard is not yet in restricted input mode, it re-checks after 500 ms. Each
		// pass calls checkRetryCount twice: counts 0 and 1, then 2 and 3, pass; at 4 and 5 the
		// second call fails, so it returns without re-posting.
		if (!km.inKeyguardRestrictedInputMode() && checkRetryCount()) {
			if (checkRetryCount()) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(0, km), 500);
			}
			return;
		}

		// Once the keyguard is active, the screen relaunches itself with the same alarm and the
		// SCREEN_OFF extra, and this instance finishes.
		final Intent i = new Intent(this, AlarmAlertFullScreen.class);
		i.putExtra("intent.extra.alarm", mAlarm);
		i.putExtra(SCREEN_OFF, true);
		startActivity(i);
		finish();
	}

	/**
	 * Receives the actions registered in onCreate. An alarm that is killed or dismissed elsewhere,
	 * a snooze being set, tracking saving and screen power changes all update this screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if ("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_KILLED".equals(action)) {
				// The alarm has been killed, show blank alarm alert
				final Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
				Log.v("alarm_killer:" + (alarm == null ? "null" : alarm.getId()));
				synchronized (AlarmAlertFullScreen.this) {
					// During tracking, a killed alarm that matches the shown one only drops back
					// to the tracking layout and removes any stop-action fragment.
					if (CommonUtil.isServiceRunning(AlarmAlertFullScreen.this, TrackingService.class)) {
						if (alarm != null && mAlarm != null && mAlarm.getId() == alarm.getId()) {
							mAlarm = null;
							updateLayout();
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

							post(new Runnable() {
								@Override
								public void run() {
									FragmentManager fm = getSupportFragmentManager();
									Fragment fragment = fm.findFragmentById(R.id.fragmentLayout);

									if (fragment != null) {
										FragmentTransaction transaction = fm.beginTransaction();
										transaction.remove(fragment);
										transaction.commit();
									}
								}
							});
						}
					} else {
						if (alarm != null && mAlarm != null && mAlarm.getId() == alarm.getId()) {
							// Without tracking, a matching kill finishes at once in the
							// background. In the foreground it closes the drawer, and
							// onDrawerClosed then runs dismiss.
							if (!((BaseApplication) getApplication()).isForground()) {
								finish();
								overridePendingTransition(0, 0);
								return;
							} else {
								mDrawer.closeDrawer(Gravity.RIGHT);
							}
						}
					}
				}
			} else if ("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_DISMISS".equals(action)) {
				final Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
				Log.v("alarm_killer:" + (alarm == null ? "null" : alarm.getId()));
				// Whether tracking runs decides the trackingFlag passed on, which controls the
				// interstitial in dismiss.
				dismiss(false, CommonUtil.isServiceRunning(AlarmAlertFullScreen.this, TrackingService.class));
			} else if (action.equals("record_debug")) {
				TextView titleView = ((TextView) findViewById(R.id.alarm_title));
				String logText = intent.getStringExtra("log");
				if (titleView != null) {
					titleView.setText(logText);
					titleView.setVisibility(View.VISIBLE);
				}
			} else if ("jp.co.evrerio.deepsleep.pokemedi.alarm.SET_SNOOZE".equals(action)) {
				synchronized (AlarmAlertFullScreen.this) {
					// With no alarm held, the tracking layout is rebuilt so the scheduled time
					// shows the new snooze.
					if (mAlarm == null) {
						updateLayout();
					}
				}

			} else if ("jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_COMPLITE".equals(action)) {
				// Close the screen once the recording is saved unless the alarm is still ringing
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted through mHandler; if the alarm sound service still runs when it
						// executes, the screen stays.
						if (!CommonUtil.isServiceRunning(AlarmAlertFullScreen.this, AlarmKlaxon.class)) {
							dismiss(false, false);
						}
					}
				});
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Records the last screen power broadcast in isScreenOFF.
				isScreenOFF = true;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isScreenOFF = false;
			}
		}
	};

	private Boolean isScreenOFF = false;

	/**
	 * Initializes the ad SDK if needed and hands the interstitial to AdUtil. It returns true in
	 * every case, so dismiss always takes the early-return branch when the count is 0.
	 */
	private boolean showInterstitialAd() {

		if (!((FiveAd.isInitialized()))) {
			FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
			FiveAd.initialize(getApplicationContext(), config);
		}
		AdUtil.setAdmobInterstitialAd(this, "YOUR_ADMOB_AFTER_ALARM_INTERSTITIAL_UNIT_ID", "YOUR_AFTER_ALARM_INTERSTITIAL_SLOT_ID");
		return true;
	}
}
