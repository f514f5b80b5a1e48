/*
 * Adds a manual sleep log, or edits the bed and wake times of an existing one. A tracking_id of -1
 * in the intent means a new log, and both times start at midnight of the day given by the "time"
 * extra. Any other id loads that stored session. mStartCal and mEndCal are the shared state: the
 * dialogs change them in place, onSaveInstanceState stores them, and onCreate restores them before
 * applying defaults. Save checks the order and a nonzero bed time, inserts or updates under the
 * database lock, then returns RESULT_OK with the id.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.DialogUtil;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

public class ReportLogAddActivity extends ReportBaseActivity {

	/**
	 * mStartCal holds the bed time and mEndCal the wake time. The picker dialogs change these
	 * objects in place, so any reference to them sees the edits.
	 */
	private  Calendar mStartCal;
    private  Calendar mEndCal;
    private  int m_id;
    /**
     * addDate is the day shown in the header. When editing it is the same object as mEndCal, so
     * changing the wake time also moves the header date.
     */
    private Calendar addDate;

    /**
     * These views are looked up in setDateText, and the dialog buttons write to them. setDateText
     * must therefore run before any dialog is shown.
     */
    private TextView bedTimeDateTextView;
    private TextView bedTimeTextView;
    private TextView wakeUpTimeTextView;

    //ダイアログのID定義
  	private static final int DIALOG_DATE_ID = 2;							// ダイアログID
  	/**
  	 * Dialog ids for showDialog. The time dialog is built in the two-argument onCreateDialog
  	 * because it needs a bundle saying which time to edit.
  	 */
  	private static final int DIALOG_TIME_ID = 1;							// ダイアログID
	private static final int DIALOG_ERROR1_ID = 0;							// ダイアログID
	private static final int DIALOG_ERROR2_ID = 3;							// ダイアログID

  	/**
  	 * Builds the two error dialogs and the bed-date picker. For any other id the result of super
  	 * is returned.
  	 */
  	protected Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);
		if (id == DIALOG_ERROR1_ID) {
			dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert,
				R.string.dialog_add_log_error_title, R.string.dialog_add_log_error1_msg);
		} else if(id == DIALOG_ERROR2_ID) {
			dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert,
					R.string.dialog_add_log_error_title, R.string.dialog_add_log_error2_msg);
		} else if (id == DIALOG_DATE_ID) {
			// "%04d" pads the year to four digits, and the two "%02d" pad the month and day to
			// two, with the localized unit labels between them.
			String TIME_FORMAT = "%04d" + getString(R.string.label_year) + "%02d" + getString(R.string.label_month) + "%02d" + getString(R.string.label_day);
			LayoutInflater factory = getLayoutInflater();
			View			view = factory.inflate(R.layout.date_picker_dialog2, null);

			int year = mStartCal.get(Calendar.YEAR);
			int month = mStartCal.get(Calendar.MONTH);
			int day = mStartCal.get(Calendar.DAY_OF_MONTH);

		    TextView time = (TextView) view.findViewById(R.id.time);
		    // Calendar.MONTH は0始まりなので表示用に+1する
		    time.setText(String.format(TIME_FORMAT, year, month + 1, day));

		    final DatePicker dPicker = (DatePicker) view.findViewById(R.id.datepicker);
		    dPicker.updateDate(year, month, day);
			// The latest date the picker offers is the wake time's instant, which keeps the chosen
			// bed date from falling after the wake date.
			dPicker.setMaxDate(mEndCal.getTimeInMillis());

		    // When this dummy view gains focus it hides the soft keyboard, so the keyboard does
		    // not stay open over the picker.
		    View dummy = view.findViewById(R.id.dummyFoucus);
			dummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				/*
				 * (非 Javadoc)
				 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
				 */
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});

		    // ダイアログ作成
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.report_daily_bedtime_label)
		    .setView(view)
		    .setPositiveButton(R.string.label_set,
		    		new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		// Only the year, month and day are replaced, so the bed time's hour and
		        		// minute are kept. Whether it is still before the wake time is checked
		        		// only when saving.
		        		mStartCal.set(dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth());
		        		bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mStartCal).toString());
		    		}
		    	})
		    .setNegativeButton(R.string.label_cancel, null)
		    .create();
		}

	    return dialog;
	}

  	/**
   	 * Called when the activity is first created.
   	 */
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sleep_log_add);

    	// Restored calendars are set before the defaults below. The null checks there then keep
    	// the restored values instead of reloading or resetting them.
    	if(savedInstanceState != null) {
    		//端末回転、アプリ復帰状態

    		//編集カレンダ復元
    		mStartCal = Calendar.getInstance();
    		mStartCal.setTimeInMillis(savedInstanceState.getLong("startDate"));
    		mEndCal = Calendar.getInstance();
    		mEndCal.setTimeInMillis(savedInstanceState.getLong("endDate"));
    	}

	    Intent intent = getIntent();
	    m_id = intent.getIntExtra("tracking_id", -1);

	    TrackingData tracking_data;
	    if( m_id == -1 ) {
		    long time = intent.getLongExtra("time", 0);
		    addDate = Calendar.getInstance();
		    addDate.setTimeInMillis(time);
		    // Zeroing the clock fields makes a new log start with bed and wake both at midnight.
		    // Save therefore rejects it with the first error until at least one time is changed.
		    addDate.set(Calendar.HOUR_OF_DAY, 0);
		    addDate.set(Calendar.MINUTE, 0);
		    addDate.set(Calendar.SECOND, 0);
		    addDate.set(Calendar.MILLISECOND, 0);

		    if( mStartCal == null )
		    	mStartCal = (Calendar)addDate.clone();
		    if( mEndCal == null )
		    	mEndCal = (Calendar)addDate.clone();
	    } else {
	    	synchronized (SleepDataDatabase.lock_obj) {
	    		SleepDataDatabase db = new SleepDataDatabase(this);
	        	// The loaded session is used only when a calendar was not restored.
	        	tracking_data = db.getTrackingData(m_id);
	        	db.close();
	        }
		    if( mStartCal == null ) {
		    	mStartCal = Calendar.getInstance();
		    	mStartCal.setTimeInMillis(tracking_data.getStartDate());
		    }
		    if( mEndCal == null ) {
		    	mEndCal = Calendar.getInstance();
		    	mEndCal.setTimeInMillis(tracking_data.getEndDate());
		    }
		    // addDate becomes the same object as mEndCal, not a copy.
		    addDate = mEndCal;
	    }

    	setDateText();

    	Button   cancel = (Button)findViewById(R.id.add_log_cancel);
    	Button   save = (Button)findViewById(R.id.add_log_save);

    	cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

    	save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// compareTo >= 0 means the bed time is not before the wake time. For example, bed
				// 01:00 and wake 01:00 on the same day shows the first error.
				if( mStartCal.compareTo(mEndCal) >= 0) {
					//就寝、起床がおかしい〜
					showDialog(DIALOG_ERROR1_ID);
				} else if( mStartCal.getTimeInMillis() < 1) {
					//就寝時刻なし
					showDialog(DIALOG_ERROR2_ID);
				} else {
					// Disabling the button stops a second tap from saving the log twice before
					// finish takes effect.
					v.setEnabled(false);
					// 保存処理
					if( m_id == -1 ) {
						// 新規
						TrackingData trackingData = new TrackingData();
						trackingData.setStartDate(mStartCal.getTimeInMillis());
						trackingData.setEndDate(mEndCal.getTimeInMillis());
						// A manual log has no sensor samples, so it is stored with an empty value
						// list.
						trackingData.setAccelerometerValuesList(new ArrayList<>());
						synchronized (SleepDataDatabase.lock_obj) {
					        SleepDataDatabase db = new SleepDataDatabase(ReportLogAddActivity.this);
							db.insertTrackingData(trackingData);
							db.close();
						}

						SharedPreferences saved_common_values = getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
					    // If the preference has never been written, the default of true applies
					    // and both reuse notifications are scheduled.
					    boolean reuse_notification = saved_common_values.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key), true);
					    if( reuse_notification ) {
						    NotificationReceiver.schedule3DaysReuseNotification(ReportLogAddActivity.this, true);
						    NotificationReceiver.scheduleWeekReuseNotification(ReportLogAddActivity.this, true);
					    }
					} else {
						// 更新
						synchronized (SleepDataDatabase.lock_obj) {
					        SleepDataDatabase db = new SleepDataDatabase(ReportLogAddActivity.this);
					        // An edit changes only the two times of the stored session. Its other
					        // data is left as stored.
					        db.updateTimeTrackingData(m_id, mStartCal.getTimeInMillis(), mEndCal.getTimeInMillis() );
							db.close();
						}
					}

					// 親画面へ再表示指示
					Intent data = new Intent();
					// For a new log m_id is still -1, so the caller receives -1 rather than the
					// inserted id.
					data.putExtra("tracking_id", m_id);
    				setResult(RESULT_OK, data);

					finish();
				}
			}
		});
  	}

  	/* (非 Javadoc)
  	 * @see android.app.Activity#onStart()
  	 */
  	@Override
  	protected void onStart() {
  		super.onStart();

  		// Landscape uses background_l and portrait uses background. Any other orientation keeps
  		// the current background, and onStop clears it.
  		Window w = getWindow();
  		Configuration c = getResources().getConfiguration();
		if( c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w.setBackgroundDrawableResource(R.drawable.background_l);
		} else if( c.orientation == Configuration.ORIENTATION_PORTRAIT) {
			w.setBackgroundDrawableResource(R.drawable.background);
		}
	}

  	/* (非 Javadoc)
  	 * @see android.app.Activity#onResume()
  	 */
  	@Override
  	protected void onResume() {
  		super.onResume();
  	}

  	/* (非 Javadoc)
  	 * @see android.app.Activity#onStop()
  	 */
  	@Override
  	protected void onStop() {
  		super.onStop();

  		//背景画像を除去
		getWindow().setBackgroundDrawable(null);
	}

  	/* (非 Javadoc)
  	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
  	 */
  	@Override
  	protected void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);

  		// Stored as milliseconds so that a rotation or process restore keeps unsaved edits.
  		// onCreate reads these keys back.
  		outState.putLong("startDate", mStartCal.getTimeInMillis());
        outState.putLong("endDate", mEndCal.getTimeInMillis());
  	}

    /**
     * Looks up all header and time views, fills them from addDate, mStartCal and mEndCal, and
     * wires the taps that open the pickers. It also assigns the view fields the dialogs write to.
     */
    private void setDateText() {
    	TextView   dateTextView = (TextView)findViewById(R.id.add_log_date_text);
    	TextView   weekTextView = (TextView)findViewById(R.id.add_log_week_text);
    	TextView   typeTextView = (TextView)findViewById(R.id.add_log_type_text);
    	bedTimeTextView = (TextView)findViewById(R.id.add_log_bedtime);
    	TextView wakeUpTimeDateTextView = (TextView)findViewById(R.id.add_log_waketime_date);
    	wakeUpTimeTextView = (TextView)findViewById(R.id.add_log_waketime);
    	bedTimeDateTextView = (TextView)findViewById(R.id.add_log_bedtime_date);

        String date_str = (String) DateFormat.format(getString(R.string.full_date_format), this.addDate);
        String week_str = (String) DateFormat.format("(E)", this.addDate);

        dateTextView.setText(date_str);
        weekTextView.setText(week_str);
        // The header label is chosen by the same -1 test that decides insert or update on save.
        typeTextView.setText(m_id == -1 ? R.string.label_add : R.string.label_edit);

        if(this.addDate.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY) {
			weekTextView.setTextColor(getResources().getColor(R.color.report_day_saturday));
		} else if(this.addDate.get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY) {
			weekTextView.setTextColor(getResources().getColor(R.color.report_day_sunday));
		} else {
			weekTextView.setTextColor(Color.WHITE);
		}

        wakeUpTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mEndCal).toString());
        bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mStartCal).toString());
        bedTimeTextView.setText(DateFormat.format("kk:mm", mStartCal).toString());
        wakeUpTimeTextView.setText(DateFormat.format("kk:mm", mEndCal).toString());

        bedTimeDateTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Removing the dialog first makes showDialog call onCreateDialog again. Without
				// this, a cached dialog would reopen with the values from when it was first built.
				removeDialog(DIALOG_DATE_ID);
			    showDialog(DIALOG_DATE_ID);
			}
		});

        bedTimeTextView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// true opens the picker on the bed time, and false on the wake time.
				bundle.putBoolean("start_end", true);
				removeDialog(DIALOG_TIME_ID);
				showDialog(DIALOG_TIME_ID, bundle);
			}
		});
        wakeUpTimeTextView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("start_end", false);
				removeDialog(DIALOG_TIME_ID);
				showDialog(DIALOG_TIME_ID, bundle);
			}
		});
    }


    protected Dialog onCreateDialog(final int id, final Bundle bundle) {
    	// The base Activity implementation of this overload forwards to onCreateDialog(int), so
    	// the error and date dialogs are still built through this call.
    	Dialog dialog = super.onCreateDialog(id, bundle);

        if(id == DIALOG_TIME_ID) {
        	// Only the time dialog reads the bundle. Both callers in setDateText always pass one
        	// for this id.
        	final boolean start_end = bundle.getBoolean("start_end");
        	Calendar editCal;

        	if( start_end ) {
        		editCal = mStartCal;
        	} else {
        		editCal = mEndCal;
        	}

        	String format =  "%02d" + getString(R.string.label_hour);
        	final String TIME_FORMAT = format + "%02d" + getString(R.string.label_minitue);

            LayoutInflater factory = getLayoutInflater();
            View			view = factory.inflate(R.layout.time_picker_dialog2, null);

            // The dialog's title text and picker start from the current hour and minute of the
            // calendar being edited.
            final int hour = editCal.get(Calendar.HOUR_OF_DAY);
            final int minute = editCal.get(Calendar.MINUTE);

            TextView timeTextView = (TextView)view.findViewById(R.id.time);
            timeTextView.setText(String.format(TIME_FORMAT, hour, minute));

            final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
            // The picker uses a 24-hour view, so the hour written back is 0 to 23 for HOUR_OF_DAY.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            View dummy = view.findViewById(R.id.dummyFoucus);
			dummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				/*
				 * (非 Javadoc)
				 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
				 */
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});

            // This final alias lets the button listener write into the same Calendar object as
            // mStartCal or mEndCal.
            final Calendar calendar = editCal;
            // ダイアログ作成
        	dialog = new AlertDialog.Builder(this)
        	.setTitle(getString((start_end ? R.string.report_daily_bedtime_label : R.string.report_daily_wakeup_time_label)))
            .setView(view)
            .setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Only the hour and minute change, and the date stays. For example, a new log
                	// left on one day with bed 23:30 and wake 07:00 fails the order check on save,
                	// until the bed date is moved back a day.
                	calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
        			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());

        			if(start_end) {
        				bedTimeTextView.setText(DateFormat.format("kk:mm", calendar).toString());
        			} else {
        				wakeUpTimeTextView.setText(DateFormat.format("kk:mm", calendar).toString());
        			}
            	}
            })
            .setNegativeButton(R.string.label_cancel, null)
            .create();
        }

        return dialog;
    }

}
