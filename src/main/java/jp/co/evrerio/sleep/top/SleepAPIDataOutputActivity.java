/*
 * Lets the user pick a start and an end date and time, then reads sleep classify and segment event
 * rows in that range from the app database and writes them to one CSV file in the app's external
 * files directory. Both bounds default to today's local midnight, and they survive recreation
 * through the saved-state bundle. The date and time labels open managed dialogs, passing a
 * "start_end" flag, and each dialog's set button edits mStartCal or mEndCal in place and refreshes
 * the matching label. Save checks the range, disables itself, and runs the queries and the file
 * write on a background thread, which then posts the toast and the output path back to the UI
 * thread.
 */
package jp.co.evrerio.sleep.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.lib.opencsv.CSVWriter;
import jp.co.evrerio.sleep.report.ReportBaseActivity;
import jp.co.evrerio.sleep.sleepapi.db.SleepClassifyEventEntity;
import jp.co.evrerio.sleep.sleepapi.db.SleepDatabase;
import jp.co.evrerio.sleep.sleepapi.db.SleepSegmentEventEntity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class SleepAPIDataOutputActivity extends ReportBaseActivity {

    /**
     * The two error ids are built by the one-argument onCreateDialog, and the time and date ids by
     * the Bundle variant. The values only need to be distinct from one another.
     */
    private static final int DIALOG_ERROR1_ID = 0;
    private static final int DIALOG_ERROR2_ID = 3;
    private static final int DIALOG_TIME_ID = 1;
    private static final int DIALOG_DATE_ID = 2;
    private TextView bedTimeTextView;
    private TextView wakeUpTimeTextView;
    private TextView bedTimeDateTextView;
    private TextView wakeUpTimeDateTextView;
    /**
     * The start and end bounds are shared by the labels, the picker dialogs and the export thread.
     * The dialogs hold references to these same objects, so picking a value changes the bound
     * itself.
     */
    private Calendar mStartCal;
    private Calendar mEndCal;
    private int m_id;
    /**
     * Holds today's date at local midnight and serves only as the template that both default
     * bounds are cloned from.
     */
    private Calendar addDate;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_api_data_output);

        // Restores the bounds saved by onSaveInstanceState as epoch milliseconds, for example
        // after a rotation. On a first launch both stay null and take the defaults below.
        if (savedInstanceState != null) {

                mStartCal = Calendar.getInstance();
                mStartCal.setTimeInMillis(savedInstanceState.getLong("startDate"));

                mEndCal = Calendar.getInstance();
                mEndCal.setTimeInMillis(savedInstanceState.getLong("endDate"));

        }

            // Truncates the current time to midnight, so 14:35:12.345 becomes 00:00:00.000 on the
            // same day. With both bounds defaulted, start equals end, and save reports the first
            // error until one of them is changed.
            addDate = Calendar.getInstance();
            addDate.setTimeInMillis(System.currentTimeMillis());
            addDate.set(Calendar.HOUR_OF_DAY, 0);
            addDate.set(Calendar.MINUTE, 0);
            addDate.set(Calendar.SECOND, 0);
            addDate.set(Calendar.MILLISECOND, 0);

            if (mStartCal == null) {
                    // Each bound gets its own clone, so that editing the start in place does not
                    // also move the end.
                    mStartCal = (Calendar) addDate.clone();
            }

            if (mEndCal == null) {
                    mEndCal = (Calendar) addDate.clone();
            }

            // Must run after both calendars are non-null, because it formats them into the labels
            // straight away.
            setDateText();
        Button cancelButton = (Button) findViewById(R.id.add_log_cancel);
        Button saveButton = (Button) findViewById(R.id.add_log_save);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole save path runs only when CommonUtil.oneClickEvent() returns true.
                if (CommonUtil.oneClickEvent()) {
                        // compareTo >= 0 also rejects equal bounds, such as the default of
                        // midnight to midnight, so the range must be strictly increasing.
                        if (mStartCal.compareTo(mEndCal) >= 0) {
                            showDialog(DIALOG_ERROR1_ID);
                        } else  if (mStartCal.getTimeInMillis()<1){
                            showDialog(DIALOG_ERROR2_ID);
                    } else {
                            // The button is disabled before the thread starts, so a second tap
                            // cannot launch a parallel export.
                            v.setEnabled(false);
                            SleepDatabase database = ((BaseApplication) getApplication()).database;

                            // The export runs only when the application object holds a database
                            // instance.
                            if (database != null) {
                                // The queries and the file I/O run off the main thread, because
                                // Room rejects main-thread queries by default and file writes
                                // would block the UI.
                                Thread thread = new Thread() {
                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void run() {
                                        Log.i("StartDate", "run: "+mStartCal.getTimeInMillis());
                                        Log.i("EndDate", "run: "+mEndCal.getTimeInMillis());
                                        // Both queries receive the same millisecond range taken
                                        // from the shared calendars.
                                        List<SleepClassifyEventEntity> classifyEvents = database.sleepClassifyEventDao().getAllByStartAndEndDate(mStartCal.getTimeInMillis(), mEndCal.getTimeInMillis());
                                        List<SleepSegmentEventEntity> segmentEvents = database.sleepSegmentEventDao().getAllByStartAndEndDate(mStartCal.getTimeInMillis(), mEndCal.getTimeInMillis());
                                        try{

                                            // The row layout is a title row, a header row, the
                                            // segment rows, two spacer rows, a second title row, a
                                            // second header row and then the classify rows. That
                                            // makes six fixed rows around the data.
                                            List<String[]> csv_list = new ArrayList<String[]>();
                                            csv_list.add(new String[]{"SegmentEvent"});
                                            csv_list.add(new String[]{"BroadcastTime","StartTime","EndTime","status"});
                                            for (SleepSegmentEventEntity sleepSegmentEventEntity : segmentEvents) {
                                                // Each segment becomes its broadcast, start and end
                                                // times formatted as month/day and time, followed by
                                                // its status concatenated to a string.
                                                csv_list.add(new String[]{DateFormat.format("MM/dd kk:mm:ss", sleepSegmentEventEntity.getBroadcastTimeMillis()).toString(), DateFormat.format("MM/dd kk:mm:ss", sleepSegmentEventEntity.getStartTimeMillis()).toString(), DateFormat.format("MM/dd kk:mm:ss", sleepSegmentEventEntity.getEndTimeMillis()).toString(), sleepSegmentEventEntity.getStatus()+""});
                                                Log.i("SleepClassifyEvent csv", "run: " + sleepSegmentEventEntity.toString());
                                            }
                                            csv_list.add(new String[]{" "});
                                            csv_list.add(new String[]{" "});
                                            csv_list.add(new String[]{"ClassifyEvent"});
                                            csv_list.add(new String[]{"time","Confidence","Motine","Light"});
                                            // Each classify event becomes a formatted time plus
                                            // its confidence, motion and light values, each
                                            // concatenated to a string.
                                            for (SleepClassifyEventEntity sleepClassifyEventEntity : classifyEvents) {
                                                csv_list.add(new String[]{DateFormat.format("MM/dd kk:mm:ss", sleepClassifyEventEntity.getTimestampSeconds()).toString(),sleepClassifyEventEntity.getConfidence()+"",sleepClassifyEventEntity.getMotion()+"",sleepClassifyEventEntity.getLight()+""});
                                                Log.i("SleepClassifyEvent csv", "run: " + sleepClassifyEventEntity.toString());
                                            }
                                            // The file name comes from the start bound, so a start
                                            // of 07:05 gives SleepAPI_Data_<yyyyMMdd>_0705.csv. A
                                            // FileOutputStream opened without the append flag
                                            // truncates the file, so exporting twice with the same
                                            // start replaces the earlier file.
                                            FileOutputStream fo = new FileOutputStream(getExternalFilesDir(null)+"/SleepAPI_Data_"+ DateFormat.format("yyyyMMdd_kkmm", mStartCal)+".csv");
                                            // The CSV text is encoded as UTF-8 before it reaches
                                            // the CSV writer.
                                            OutputStreamWriter wr = new OutputStreamWriter(fo,"utf-8");
                                            CSVWriter writer = new CSVWriter(new PrintWriter(wr));
                                            writer.writeAll(csv_list);
                                            writer.flush();
                                            writer.close();

                                            // The toast and the TextView belong to the UI thread,
                                            // so the result is posted back from the worker.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Subtracting 6 removes the fixed rows from the
                                                    // count. For example, 3 segments and 10 classify
                                                    // events give a list of 19 rows, and the toast
                                                    // reports 13.
                                                    ToastUtil.showToast(SleepAPIDataOutputActivity.this, (csv_list.size()-6)+"レコードの記録を出力しました。");
                                                    final TextView outputText = (TextView) findViewById(R.id.outputPathMessage);

                                                    outputText.setText("出力先フォルダ:"+getExternalFilesDir(null)+"/SleepAPI_Data_"+ DateFormat.format("yyyyMMdd_kkmm", mStartCal)+".csv");
                                                }
                                            });

                                        } catch (IOException e) {
                                            // On a write failure only the stack trace is printed,
                                            // and no toast or path appears.
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        }
                    }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
            // These keys must match the ones read back in onCreate. The bounds are stored as epoch
            // milliseconds.
            outState.putLong("startDate", mStartCal.getTimeInMillis());
            outState.putLong("endDate", mEndCal.getTimeInMillis());
    }

    /**
     * Binds the four labels, shows each bound as yyyy/MM/dd plus a 24-hour kk:mm, and wires the
     * click listeners. A flag of true means the start (bed time) and false means the end (wake-up
     * time).
     */
    private void setDateText() {
        bedTimeTextView = (TextView) findViewById(R.id.add_log_bedtime);
        wakeUpTimeDateTextView = (TextView) findViewById(R.id.add_log_waketime_date);
        wakeUpTimeTextView = (TextView) findViewById(R.id.add_log_waketime);
        bedTimeDateTextView = (TextView) findViewById(R.id.add_log_bedtime_date);

        wakeUpTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mEndCal).toString());
        bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", mStartCal).toString());

            bedTimeTextView.setText(DateFormat.format("kk:mm", mStartCal).toString());
            wakeUpTimeTextView.setText(DateFormat.format("kk:mm", mEndCal).toString());

        bedTimeDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                args.putBoolean("start_end", true);
                    // removeDialog discards the cached managed dialog so that onCreateDialog runs
                    // again. Without it, the dialog built first would be reused with its old flag
                    // and old picker values.
                    removeDialog(DIALOG_DATE_ID);
                    showDialog(DIALOG_DATE_ID, args);
            }
        });
        wakeUpTimeDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                args.putBoolean("start_end", false);
                removeDialog(DIALOG_DATE_ID);
                showDialog(DIALOG_DATE_ID, args);
            }
        });

        bedTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                args.putBoolean("start_end", true);

                    removeDialog(DIALOG_TIME_ID);
                    showDialog(DIALOG_TIME_ID, args);

            }
        });

        wakeUpTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                args.putBoolean("start_end", false);

                    removeDialog(DIALOG_TIME_ID);
                    showDialog(DIALOG_TIME_ID, args);

            }
        });
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // For ids not handled here, Activity's default returns null.
        Dialog dialog = super.onCreateDialog(id);
        if (id == DIALOG_ERROR1_ID) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert,
                    R.string.dialog_add_log_error_title,
                    R.string.dialog_add_log_error1_msg);

        }else if (id == DIALOG_ERROR2_ID) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert,
                    R.string.dialog_add_log_error_title,
                    R.string.dialog_add_log_error2_msg);

        }
        return dialog;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Activity's default for this variant delegates to onCreateDialog(int), which is how the
        // error ids still get their dialogs. args must be non-null for the time and date ids, and
        // every caller here supplies it.
        Dialog dialog = super.onCreateDialog(id, args);
        if (id == DIALOG_TIME_ID) {
            boolean start_end = args.getBoolean("start_end");
            // editCal aliases the field, so the set button writes straight into mStartCal or
            // mEndCal.
            final Calendar editCal = start_end ? mStartCal : mEndCal;

            // Produces two-digit hour and minute, each followed by its localized unit label. For
            // example, 7:05 becomes "07" + hour label + "05" + minute label.
            String format = "%02d" + getString(R.string.label_hour) + "%02d" + getString(R.string.label_minitue);
            LayoutInflater inflater = getLayoutInflater();
            final View inflate = inflater.inflate(R.layout.time_picker_dialog2, null);

            final int hour = editCal.get(Calendar.HOUR_OF_DAY);
            final int minute = editCal.get(Calendar.MINUTE);

            TextView timeText = (TextView) inflate.findViewById(R.id.time);
            timeText.setText(String.format(format, hour, minute));

            final TimePicker timePicker = (TimePicker) inflate.findViewById(R.id.timePicker);
            timePicker.setIs24HourView(true);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
            // When focus lands on the dummy view, the soft keyboard is hidden.
            inflate.findViewById(R.id.dummyFoucus).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == true) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int id_title = start_end ? R.string.report_daily_bedtime_label : R.string.report_daily_wakeup_time_label;
            dialog = builder.setTitle(getString(id_title))
                    .setView(inflate)
                    .setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the hour and minute change, and the calendar keeps its date and
                            // its seconds.
                            editCal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            editCal.set(Calendar.MINUTE, timePicker.getMinute());
                            if (start_end) {
                                bedTimeTextView.setText(DateFormat.format("kk:mm", editCal).toString());
                            } else {
                                wakeUpTimeTextView.setText(DateFormat.format("kk:mm", editCal).toString());
                            }

                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
        else if (id == DIALOG_DATE_ID) {
            boolean start_end = args.getBoolean("start_end");
            // Produces a four-digit year, a two-digit month and a two-digit day, each followed by
            // its localized label.
            String format = "%04d" + getString(R.string.label_year) + "%02d" + getString(R.string.label_month) + "%02d" + getString(R.string.label_day);

            LayoutInflater inflater = getLayoutInflater();
            final View inflate = inflater.inflate(R.layout.date_picker_dialog2, null);
            final Calendar editCal = start_end ? mStartCal : mEndCal;

            final int year = editCal.get(Calendar.YEAR);
            final int month = editCal.get(Calendar.MONTH);
            final int day = editCal.get(Calendar.DAY_OF_MONTH);

            TextView dateText = (TextView) inflate.findViewById(R.id.time);
            // Calendar.MONTH is zero-based
            dateText.setText(String.format(format, year, month + 1, day));

            final DatePicker dPicker = (DatePicker) inflate.findViewById(R.id.datepicker);
            {
                // Turns off view-state saving for the platform DatePicker's internal day, month
                // and year spinners, so a restored view state is not applied over the values set
                // by updateDate. This relies on the platform picker containing views with these
                // android ids.
                NumberPicker np = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                np.setSaveFromParentEnabled(false);
                np.setSaveEnabled(false);
            }
            {
                NumberPicker np = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                np.setSaveFromParentEnabled(false);
                np.setSaveEnabled(false);
            }
            {
                NumberPicker np = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                np.setSaveFromParentEnabled(false);
                np.setSaveEnabled(false);
            }
            dPicker.updateDate(year, month, day);
            // The current end is the latest selectable date while the start is being edited.
            if (start_end) {
                // While the start is being edited, the current end caps the selectable date. No
                // lower limit is applied when the end is being edited.
                dPicker.setMaxDate(mEndCal.getTimeInMillis());
            }

            inflate.findViewById(R.id.dummyFoucus).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == true) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(start_end ? R.string.report_daily_bedtime_label : R.string.report_daily_wakeup_time_label)
                    .setView(inflate)
                    .setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only year, month and day change, and the hour and minute already
                            // chosen are kept.
                            editCal.set(dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth());
                            if (start_end) {
                                bedTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", editCal).toString());
                            } else {
                                wakeUpTimeDateTextView.setText(DateFormat.format("yyyy/MM/dd", editCal).toString());
                            }
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();

        }
        return dialog;
    }
}
