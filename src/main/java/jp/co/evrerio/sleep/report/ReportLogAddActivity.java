/*
 * Lets the user add a sleep log for a chosen day or change the start and end times of an existing
 * one, picked by the "tracking_id" extra (-1 means add). mStartCal and mEndCal hold the times
 * being edited. They are filled from saved state, the "time" extra or the stored record. The
 * picker dialogs change them in place, and the save button checks them and writes them to
 * SleepDataDatabase. Every database access opens a new SleepDataDatabase and closes it under
 * SleepDataDatabase.lock_obj. A restore path, confirmed through RestoreConfirmFragment, writes the
 * record's tracking start and end back as its times. Both the save and restore paths finish with
 * RESULT_OK and the id.
 */
package jp.co.evrerio.sleep.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

import org.joda.time.DateTime;

/**
 * 睡眠ログ追加Activityクラス
 * 
 * 
 */
public class ReportLogAddActivity extends ReportBaseActivity {

	/** 終了日時エラーダイアログ ID */
	private static final int DIALOG_ERROR1_ID = 0;

	/** 時間設定ダイアログ ID */
	private static final int DIALOG_TIME_ID = 1;

	/**
	 * Date picker dialog that edits only the date part of the start (bedtime) calendar.
	 */
	private static final int DIALOG_DATE_ID = 2;

	/**
	 * Error dialog shown when the start time is not above 0 ms since the epoch.
	 */
	private static final int DIALOG_ERROR2_ID = 3;

	/** 日付Calendar */
	private Calendar addDate;

	/** 開始日時 */
	private Calendar mStartCal;

	/** 終了日時 */
	private Calendar mEndCal;

	/**
	 * Kept as fields so the dialog listeners can redraw the times after setDateText has bound
	 * these views.
	 */
	private TextView bedTimeTextView;

	private TextView wakeUpTimeTextView;

	private TextView bedTimeDateTextView;

	/**
	 * Id of the record being edited, or -1 in add mode; it is also put into the result intent, so
	 * add mode returns -1.
	 */
	private int m_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_log_add);

		// Times restored after recreation take precedence, because the null checks below only fill
		// calendars that are still unset.
		if(savedInstanceState != null){
			mStartCal = Calendar.getInstance();
			mStartCal.setTimeInMillis(savedInstanceState.getLong("startDate"));
			
			mEndCal = Calendar.getInstance();
			mEndCal.setTimeInMillis(savedInstanceState.getLong("endDate"));
		}

		// A missing "tracking_id" extra gives -1, so the activity opens in add mode.
		m_id = getIntent().getIntExtra("tracking_id", -1);
		if(m_id == -1){
			long time = getIntent().getLongExtra("time", 0);
			addDate = Calendar.getInstance();
			addDate.setTimeInMillis(time);
			// The day is cut to local midnight, so a new log starts with start equal to end at
			// 00:00. Saving is refused with error dialog 1 until the user moves one of them: for a
			// "time" of 14:30, both calendars become 00:00, compareTo returns 0, and the check
			// fails.
			addDate.set(Calendar.HOUR_OF_DAY, 0);
			addDate.set(Calendar.MINUTE, 0);
			addDate.set(Calendar.SECOND, 0);
			addDate.set(Calendar.MILLISECOND, 0);
			
			if(mStartCal == null)
				mStartCal = (Calendar) addDate.clone();
		
			if(mEndCal == null)
				mEndCal = (Calendar) addDate.clone();
		}else{
			TrackingData data;
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db  = new SleepDataDatabase(this);
				data = db.getTrackingData(m_id); 
				db.close();
			}
			// If the record is gone, the activity closes, and the return keeps the null data from
			// being used below.
			if(data == null){
				finish();
				return;
			}
			if(mStartCal == null){
				mStartCal = Calendar.getInstance();
				mStartCal.setTimeInMillis(data.getStartDate());
			}
			
			if(mEndCal == null){
				mEndCal = Calendar.getInstance();
				mEndCal.setTimeInMillis(data.getEndDate());
			}
			// This is the same object as mEndCal, not a copy, so the header date follows the
			// wake-up calendar, though the header is drawn only once in setDateText.
			addDate = mEndCal;
		}

		// Reads the record a second time to set the restore widgets; it can also call finish when
		// the record is missing.
		setRestoreLayout();
		
		// 日付設定
		setDateText();

		// ボタンとのアクセス処理
		Button cancelBtn = (Button) findViewById(R.id.add_log_cancel);
		Button saveBtn = (Button) findViewById(R.id.add_log_save);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap is ignored when CommonUtil.oneClickEvent() returns false.
				if (!CommonUtil.oneClickEvent())
					return;
				
				// ログの開始日時をチェック
				if (mStartCal.compareTo(mEndCal) >= 0) {
					showDialog(DIALOG_ERROR1_ID);
					return;
				}

				if (mStartCal.getTimeInMillis() < 1) {// 0ｍｓ以上でないといけない
					showDialog(DIALOG_ERROR2_ID);
					return;
				}

				// 86400000 ms is 24 h, and exactly 24 h passes. For example, 22:00 to 22:00 the
				// next day is 86,400,000 and saves, while one more minute shows the toast.
				if (mEndCal.getTimeInMillis() - mStartCal.getTimeInMillis() > 86400000) {// 24時間を超えてはいけない
					ToastUtil.showToast(ReportLogAddActivity.this,R.string.dialog_add_log_error3_msg);
					return;
				}
						
				// The button is disabled before any write so a second tap cannot insert twice;
				// only the per-day limit error turns it back on, and every other path finishes the
				// activity.
				v.setEnabled(false);
				
				if (m_id == -1) {
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(ReportLogAddActivity.this);
						DateTime dt = new DateTime(mEndCal.getTimeInMillis());
						// Counts records in the half-open range from the start of the wake-up day,
						// in local time, to the start of the next day; ten or more blocks a new
						// insert.
						int count = db.getTrackingDataListRenge(dt.withTimeAtStartOfDay().getMillis(), dt.withTimeAtStartOfDay().plusDays(1).getMillis(), true, false).size();
						db.close();
						if(count >= 10){
							ToastUtil.showToast(ReportLogAddActivity.this,R.string.dialog_add_log_error4_msg);
							v.setEnabled(true);
							return;
						}
					}
										
					TrackingData data = new TrackingData();
					data.setStartDate(mStartCal.getTimeInMillis());
					data.setEndDate(mEndCal.getTimeInMillis());
					
					long expire = CommonUtil
							.getDefaultSharedPreferences(ReportLogAddActivity.this)
							.getLong("preference_auth_expire_date_key", 0);
					// company_id is set to "1" only when a non-zero expiry time is stored and it
					// is not earlier than the current time from CommonUtil.
					if (expire != 0 && expire >= CommonUtil.getCurrentTimeMillisDefaultSystemTime(ReportLogAddActivity.this)) {
						data.company_id = "1";
					}
					
					// A log added by hand starts with an empty accelerometer list.
					data.setAccelerometerValuesList(new ArrayList<>());

					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase sdb = new SleepDataDatabase(
								ReportLogAddActivity.this);
						sdb.insertTrackingData(data);
						sdb.close();
						CommonUtil.startSync(ReportLogAddActivity.this);
					}

					CommonUtil.getSharedPreferences(ReportLogAddActivity.this,
							"alarm_common_preference");

					
				}else{
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase sdb = new SleepDataDatabase(
								ReportLogAddActivity.this);
						// In edit mode only the start and end times of the existing record are
						// replaced.
						sdb.updateTimeTrackingData(m_id, mStartCal.getTimeInMillis(), mEndCal.getTimeInMillis());
						sdb.close();
						CommonUtil.startSync(ReportLogAddActivity.this);
					}
				}

				// Both the add and edit paths end here, returning m_id to the caller.
				Intent ret = new Intent();
				ret.putExtra("tracking_id", m_id);
				setResult(RESULT_OK, ret);
				finish();
			}
		});
	}
	
	/**
	 * In add mode both the edit message and the restore button are hidden. In edit mode, a record
	 * whose tracking start and end are both 0 also hides them. Otherwise the restore button is
	 * shown only when the record is marked as edited, with the message chosen to match.
	 */
	private void setRestoreLayout() {
		TextView editMsg = (TextView)findViewById(R.id.dateEditMessage);
		Button restoreBtn = (Button) findViewById(R.id.dateRestoreButton);
		
		if(m_id == -1){
			editMsg.setVisibility(View.GONE);
			restoreBtn.setVisibility(View.GONE);
		}else{
			TrackingData data;
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db  = new SleepDataDatabase(this);
				data = db.getTrackingData(m_id); 
				db.close();
			}
			
			if(data == null){
				finish();
				return;
			}
			
			if(data.getTrackingStartDate() == 0 && data.getTrackingEndDate() == 0){
				editMsg.setVisibility(View.GONE);
				restoreBtn.setVisibility(View.GONE);
			}else{
				if(data.isEdited()){
					restoreBtn.setVisibility(View.VISIBLE);
					editMsg.setText(R.string.report_date_edit_after);
				}else{
					restoreBtn.setVisibility(View.GONE);
					editMsg.setText(R.string.report_date_edit_bifore);
				}
			}
		}
		
		// The listener is attached even while the button is hidden; the confirm dialog calls
		// restore() when the user says yes.
		restoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.oneClickEvent())
					return;
				//ダイアログ表示
				RestoreConfirmFragment changePassworkFragment = new RestoreConfirmFragment();
				changePassworkFragment.show(getSupportFragmentManager(), RestoreConfirmFragment.class.getName());
			}
		});
	}
	
	/**
	 * Reloads the record, copies its tracking start and end into mStartCal and mEndCal, and stores
	 * them as the record's times. It then returns RESULT_OK and closes the activity, closing
	 * without a result if the record no longer exists.
	 */
	public void restore(){
		TrackingData data;
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db  = new SleepDataDatabase(this);
			data = db.getTrackingData(m_id); 
			db.close();
		}
		
		if(data == null){
			finish();
			return;
		}
		mStartCal.setTimeInMillis(data.getTrackingStartDate());
		mEndCal.setTimeInMillis(data.getTrackingEndDate());
		
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase sdb = new SleepDataDatabase(
					ReportLogAddActivity.this);
			sdb.updateTimeTrackingData(m_id, mStartCal.getTimeInMillis(), mEndCal.getTimeInMillis());
			sdb.close();
			CommonUtil.startSync(ReportLogAddActivity.this);
		}
		
		Intent ret = new Intent();
		ret.putExtra("tracking_id", m_id);
		setResult(RESULT_OK, ret);
		finish();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys are read back at the top of onCreate, so edits made in the pickers survive
		// recreation.
		outState.putLong("startDate", mStartCal.getTimeInMillis());
		outState.putLong("endDate", mEndCal.getTimeInMillis());
	}

	/**
	 * 表示用の日付テキストの設定します。
	 */
	private void setDateText() {
		// 画面のレイアウトからテキストViewを取得する
		TextView dateText = (TextView) findViewById(R.id.add_log_date_text);
		// Binds the views, draws the header from addDate and the times from the two calendars, and
		// attaches the click handlers that open the picker dialogs.
		TextView weekText = (TextView) findViewById(R.id.add_log_week_text);
		TextView typeText = (TextView) findViewById(R.id.add_log_type_text);
		bedTimeTextView = (TextView) findViewById(R.id.add_log_bedtime);
		TextView wakeDateTimeTextView = (TextView) findViewById(R.id.add_log_waketime_date);
		wakeUpTimeTextView = (TextView) findViewById(R.id.add_log_waketime);
		
		bedTimeDateTextView = (TextView) findViewById(R.id.add_log_bedtime_date);

		// アプリケーション中で設定されている文字列フォーマットから、表示する文字列を取得
		String dateStr = (String) DateFormat.format(
				getString(R.string.full_date_format), addDate);
		// "(E)" gives the short day-of-week name in parentheses.
		String weekStr = (String) DateFormat.format("(E)", addDate);

		// テキストを設定
		dateText.setText(dateStr);
		weekText.setText(weekStr);
		typeText.setText((m_id == -1) ? R.string.label_add:R.string.label_edit);

		// 曜日の表示を変える
		if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			weekText.setTextColor(getResources().getColor(
					R.color.report_day_saturday));
		} else if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			weekText.setTextColor(getResources().getColor(
					R.color.report_day_sunday));
		} else {
			weekText.setTextColor(Color.WHITE);
		}

		// 時間の設定
		wakeDateTimeTextView
				.setText(DateFormat.format("yyyy/MM/dd", mEndCal).toString());
		bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mStartCal).toString());
		
		bedTimeTextView.setText(DateFormat.format("kk:mm", mStartCal).toString());
		wakeUpTimeTextView.setText(DateFormat.format("kk:mm", mEndCal).toString());

		// クリック時のイベントの設定
		bedTimeDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ダイアログの再表示
				removeDialog(DIALOG_DATE_ID);
				showDialog(DIALOG_DATE_ID);
			}
		});
		
		bedTimeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// true selects mStartCal (bedtime) and false selects mEndCal (wake-up) in the time
				// dialog.
				bundle.putBoolean("start_end", true);
				removeDialog(DIALOG_TIME_ID);
				showDialog(DIALOG_TIME_ID, bundle);
			}
		});
		wakeUpTimeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("start_end", false);
				removeDialog(DIALOG_TIME_ID);
				showDialog(DIALOG_TIME_ID, bundle);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Handles the two error dialogs and the date dialog; the time dialog needs the bundle and
		// is built in the overload below.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
		// 終了時刻エラーダイアログ
		case DIALOG_ERROR1_ID:
			dialog = DialogUtil.createSimpleDialog(this,
					android.R.drawable.ic_dialog_alert,
					R.string.dialog_add_log_error_title,
					R.string.dialog_add_log_error1_msg);
			break;
		case DIALOG_ERROR2_ID:
			dialog = DialogUtil.createSimpleDialog(this,
					android.R.drawable.ic_dialog_alert,
					R.string.dialog_add_log_error_title,
					R.string.dialog_add_log_error2_msg);
			break;
		case DIALOG_DATE_ID:

			// A format of year, two-digit month and day joined by localized labels, fed with
			// Calendar.MONTH + 1 so month index 0 shows as 01.
			final String DATE_FORMAT = "%04d"
					+ getString(R.string.label_year)
					+ "%02d"
					+ getString(R.string.label_month) + "%02d"
					+ getString(R.string.label_day);

			LayoutInflater factory = getLayoutInflater();
			final View timePickerView = factory.inflate(
					R.layout.date_picker_dialog2, null);

			int year;
			int mon;
			int day;

			// 開始日時の日付を表示する
			year = mStartCal.get(Calendar.YEAR);
			mon = mStartCal.get(Calendar.MONTH);
			day = mStartCal.get(Calendar.DAY_OF_MONTH);

			TextView textView = (TextView) timePickerView
					.findViewById(R.id.time);
			// Calendar.MONTH は0始まりのため表示時に1を足す
			textView.setText(String.format(DATE_FORMAT, year, mon + 1, day));

			final DatePicker dPicker = (DatePicker) timePickerView
					.findViewById(R.id.datepicker);
			
			// Finds the platform's day, month and year pickers by their system id names and turns
			// off their state saving, so a restored state does not replace the values set by
			// updateDate.
			NumberPicker day_picker = (NumberPicker)dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			day_picker.setSaveFromParentEnabled(false);
			day_picker.setSaveEnabled(false);
			
			NumberPicker month_picker = (NumberPicker)dPicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
			month_picker.setSaveFromParentEnabled(false);
			month_picker.setSaveEnabled(false);
			
			NumberPicker year_picker = (NumberPicker)dPicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
			year_picker.setSaveFromParentEnabled(false);
			year_picker.setSaveEnabled(false);
			
			dPicker.updateDate(year, mon, day);
			// The start date cannot be picked later than the end time's date.
			dPicker.setMaxDate(mEndCal.getTimeInMillis());

			View dummyFocus = (View) timePickerView
					.findViewById(R.id.dummyFoucus);
			// When the hidden focus view gains focus, the soft keyboard is closed.
			dummyFocus.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});

			// Listenerでの処理
			OnClickListener timeDialogSetClickListner = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only year, month and day change, so the start's hour and minute are kept.
					mStartCal.set(dPicker.getYear(), dPicker.getMonth(),
							dPicker.getDayOfMonth());

					bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd",
							mStartCal).toString());
				}
			};

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.report_daily_bedtime_label)
					.setView(timePickerView)
					.setPositiveButton(R.string.label_set,
							timeDialogSetClickListner)
					.setNegativeButton(R.string.label_cancel, null).create();
			break;
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = super.onCreateDialog(id, args);

		if (id == DIALOG_TIME_ID) {
			// The bundle comes from showDialog in setDateText; true edits the start, false the
			// end.
			final boolean start_end = args.getBoolean("start_end");
			
			final Calendar editCal1;
			if (start_end)
				editCal1 = mStartCal;
			else
				editCal1 = mEndCal;
			
			// editCal is the same object as mStartCal or mEndCal, so the positive button changes
			// it directly. For example, an end of 07:30 set to 06:45 gets hour 6 and minute 45
			// while its date stays the same.
			final Calendar editCal = editCal1;

			final String TIME_FORMAT = "%02d"
					+ getString(R.string.label_hour) + "%02d"
					+ getString(R.string.label_minitue);

			LayoutInflater factory = getLayoutInflater();
			final View timePickerView = factory.inflate(
					R.layout.time_picker_dialog2, null);

			int hour;
			int minute;

			hour = editCal.get(Calendar.HOUR_OF_DAY);
			minute = editCal.get(Calendar.MINUTE);

			TextView textView = (TextView) timePickerView
					.findViewById(R.id.time);
			textView.setText(String.format(TIME_FORMAT, hour, minute));

			final TimePicker timePicker = (TimePicker) timePickerView
					.findViewById(R.id.timePicker);
			// The picker shows 0–23 hours, matching the HOUR_OF_DAY value it is loaded with and
			// written back to.
			timePicker.setIs24HourView(true);
			timePicker.setHour(hour);
			timePicker.setMinute(minute);

			
			
			View dummyFocus = (View) timePickerView
					.findViewById(R.id.dummyFoucus);
			dummyFocus.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});

			// Listenerでの処理
			OnClickListener timeDialogSetClickListner = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					editCal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
					editCal.set(Calendar.MINUTE, timePicker.getMinute());
					if(start_end){
						bedTimeTextView.setText(DateFormat.format("kk:mm", editCal).toString());
					}else{
						wakeUpTimeTextView.setText(DateFormat.format("kk:mm", editCal).toString());
					}
				}
			};
			
			int resId;
			// The title matches the calendar being edited: bedtime for the start, wake-up time for
			// the end.
			if(args.getBoolean("start_end")){
				resId = R.string.report_daily_bedtime_label;
			}else{
				resId = R.string.report_daily_wakeup_time_label;
			}
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(resId))
			.setView(timePickerView)
			.setPositiveButton(R.string.label_set,
					timeDialogSetClickListner)
			.setNegativeButton(R.string.label_cancel, null)
			.create();
		}

		return dialog;
	}
	
	/**
	 * Static nested class so the fragment manager can recreate it; the positive button assumes the
	 * host activity is a ReportLogAddActivity.
	 */
	public static class RestoreConfirmFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder
			.setMessage(R.string.report_date_restore_dialog_msg)
			.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Once detached from the activity, the click does nothing, so no cast or
					// restore is attempted.
					if(isDetached())
						return;
					
					((ReportLogAddActivity)getActivity()).restore();
				}
			}).setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(isDetached())
						return;
				}
			});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

}
