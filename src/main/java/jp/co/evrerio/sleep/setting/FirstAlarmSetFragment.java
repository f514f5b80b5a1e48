/*
 * Runs a full-screen dialog for first-time alarm setup in two steps: a 24-hour time picker, then a
 * weekday list for repeat days, both shown in the same layout. onCreate prepares the shared alarm
 * object, m_alarm, and onCreateDialog wires the picker, the list and both buttons to it. The
 * adapter reads m_alarm's day flags to draw check marks. Pressing the setting button once swaps to
 * the day list, and pressing it again schedules the alarm. That path and the skip path both set
 * the "first_alarm_set_key" preference and open FirstAlarmSetAfterFragment, unless one with that
 * tag is already shown.
 */
package jp.co.evrerio.sleep.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

public class FirstAlarmSetFragment extends DialogFragment {

    /**
     * Alarm being edited. The picker listener and row clicks write into it, and the adapter reads
     * it. It is only scheduled by the second press of the setting button.
     */
    private Alarm m_alarm;
    /**
     * False while the time step is shown. The first press of the setting button sets it true, so
     * the next press takes the save branch instead of switching steps again.
     */
    private boolean isTimeSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SleepDataDatabase db = new SleepDataDatabase(getActivity());
        // Loads the stored alarm for key 3. When none exists, a new Alarm(-1) is used, so the rest
        // of the code never sees null.
        m_alarm = db.getAlarm(3);
        if(m_alarm == null) {
            m_alarm = new Alarm(-1);
        }
        m_alarm.setActive(true);
        // Overwrites any stored time with the current clock, so a NORMAL alarm's picker opens at
        // the present hour and minute.
        m_alarm.setTimeOfHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        m_alarm.setTimeOfMinute(Calendar.getInstance().get(Calendar.MINUTE));

        //Firebaseにログを送信
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs a parameterless "FirstAlarmSet" event each time the fragment is created.
        mFirebaseAnalytics.logEvent("FirstAlarmSet", null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(
                getActivity(), R.style.EdgeDialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_alarm_set_layout);


        // On API 34 and above, pads the root by the system-bar insets on the left, top and right
        // and by the navigation-bar inset at the bottom, so content stays clear of the bars. The
        // insets are returned unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(dialog.findViewById(R.id.mainRootLayout), (v, windowInsets) -> {
                Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, navigationBarsInsets.bottom);
                return windowInsets;
            });
        }

        ArrayList<String> alistAlertStrings = new ArrayList<String>();

        String[] strings = {getString(R.string.permission_check_mic_title), getString(R.string.permission_check_storage_title), getString(R.string.permission_check_overlay_title), getString(R.string.permission_check_doze_title)};
        alistAlertStrings.addAll(Arrays.asList(strings));

        // ダイアログボタンの処理
        // 今は無視するボタン
        Button button = (Button) dialog.findViewById(R.id.skip_button);
        // Skip path: records setup as done without scheduling or saving m_alarm, then moves on to
        // the follow-up dialog.
        button.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){

                        CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("first_alarm_set_key", true)
                                .apply();
                        // 画面を閉じる
                        dismiss();
                        //次の画面を出す
                        if (getFragmentManager().findFragmentByTag(FirstAlarmSetAfterFragment.class.getName()) != null) {
                            return;
                        }
                        FirstAlarmSetAfterFragment firstAlarmSetAfterFragment = new FirstAlarmSetAfterFragment();
                        firstAlarmSetAfterFragment.show(getFragmentManager(), FirstAlarmSetAfterFragment.class.getName());

                    }
                }
        );


        // 設定ボタン
        Button nextButton = (Button) dialog.findViewById(R.id.next_button);

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first press only switches to the repeat-day step, and nothing is
                        // saved yet.
                        if (!isTimeSet) {
                            isTimeSet = true;
                            TimePicker timePicker =
                                    (TimePicker) dialog.findViewById(R.id.alarmTimePicker);

                            ListView ListView =
                                    (ListView) dialog.findViewById(R.id.repeatListView);

                            View beforeView = dialog.findViewById(R.id.view6);

                            beforeView.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the picker's space in the layout,
                            // so the list takes its place without the dialog resizing.
                            timePicker.setVisibility(View.INVISIBLE);
                            ListView.setVisibility(View.VISIBLE);

                            TextView messageLabel =
                                    (TextView) dialog.findViewById(R.id.firstAlarmSetMessage);

                            messageLabel.setText(R.string.first_alarm_set_repeat_set_message);
                        } else {
                            // 初回アラーム設定済みをSharedに保存
                            CommonUtil.getDefaultSharedPreferences(getActivity()).edit()
                                    .putBoolean("first_alarm_set_key", true)
                                    .apply();

                            // Marks the alarm active again, hands it to SleepAlarmManager for
                            // scheduling, then starts a settings sync.
                            m_alarm.setActive(true);
                            SleepAlarmManager.setAlarm(getActivity(), m_alarm);
                            CommonUtil.startSettingSync(getActivity());

                            // 「起床アラーム」の表示を更新
                            BaseTopActivity activity = (BaseTopActivity) getActivity();
                            if (activity.mAlarmListFragment != null) {
                                activity.mAlarmListFragment.setAlarmList();
                            }

                            // 画面を閉じる
                            dismiss();
                            //次の画面を出す
                            if (getFragmentManager().findFragmentByTag(FirstAlarmSetAfterFragment.class.getName()) != null) {
                                return;
                            }
                            FirstAlarmSetAfterFragment firstAlarmSetAfterFragment = new FirstAlarmSetAfterFragment();
                            firstAlarmSetAfterFragment.show(getFragmentManager(), FirstAlarmSetAfterFragment.class.getName());
                        }
                    }
                }
        );

        Alarm.DaysOfWeek daysOfWeek = new Alarm.DaysOfWeek(m_alarm.getDaysOfWeek().getCoded());

        // アダプタを設定して曜日リストを有効化
        DateFormatSymbols dfs = new DateFormatSymbols();

        // getWeekdays is indexed by the Calendar constants, SUNDAY=1 to SATURDAY=7. This reorders
        // the names so that list position 0 is Monday and position 6 is Sunday. That position is
        // the index used for m_alarm's day flags below.
        String[] weekdays    = dfs.getWeekdays();
        String[] weekString = {weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
                weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY],
                weekdays[Calendar.FRIDAY],weekdays[Calendar.SATURDAY],weekdays[Calendar.SUNDAY]};

        ListView listview = (ListView) dialog.findViewById(R.id.repeatListView);

        // Each row's check mark is drawn from m_alarm's flag at the same position.
        listview.setAdapter(new RepeartAdapter(getActivity(), weekString));
        listview.setScrollingCacheEnabled(false);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles one day. It copies the coded days into a fresh DaysOfWeek, flips the
                // flag at position, and writes the result back. For example, tapping position 2
                // while it is false sets it true and shows that row's check mark. Only the clicked
                // row is updated, not the whole list.
                Alarm.DaysOfWeek daysOfWeek = new Alarm.DaysOfWeek(m_alarm.getDaysOfWeek().getCoded());
                boolean[] array = daysOfWeek.getBooleanArray();
                daysOfWeek.set(position, !array[position]);
                m_alarm.getDaysOfWeek().set(daysOfWeek);

                // チェックが入っていれば表示
                View imageView = view.findViewById(R.id.checkMark);
                imageView.setVisibility(m_alarm.getDaysOfWeek().getBooleanArray()[position] ? View.VISIBLE : View.GONE);
            }
        });

        // Starts on the time step: the day list is invisible and view6 is gone until the first
        // press of the setting button.
        ListView ListView = (ListView) dialog.findViewById(R.id.repeatListView);
        ListView.setVisibility(View.INVISIBLE);

        View beforeView = (View) dialog.findViewById(R.id.view6);
        beforeView.setVisibility(View.GONE);

        // Fills the time step now, before the dialog is returned.
        setAlarmTimeSettingLayout(dialog.getWindow().getDecorView().getRootView());

        return dialog;
    }

    /**
     * Seeds the picker from the time fields for NORMAL alarms and from the timer fields for NAP
     * alarms. Any other type leaves it at 0:00. The listener is attached after setHour and
     * setMinute, so seeding does not write back into m_alarm.
     */
    private void setAlarmTimeSettingLayout(View rootView) {
        TextView messageLabel =
                (TextView) rootView.findViewById(R.id.firstAlarmSetMessage);

        messageLabel.setText(R.string.first_alarm_set_time_set_message);

        TimePicker alarmTimePicker =
                (TimePicker) rootView.findViewById(R.id.alarmTimePicker);

        int alertHours = 0;
        int alertMinutes = 0;
        if (m_alarm.getType() == Alarm.AlarmType.NORMAL) {
            alertHours = m_alarm.getTimeOfHour();
            alertMinutes = m_alarm.getTimeOfMinute();
        } else if (m_alarm.getType() == Alarm.AlarmType.NAP) {
            alertHours = m_alarm.getTimerOfHour();
            alertMinutes = m_alarm.getTimerOfMinute();
        }

        alarmTimePicker.setIs24HourView(true);

        alarmTimePicker.setHour(alertHours);
        alarmTimePicker.setMinute(alertMinutes);

        alarmTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                if (m_alarm.getType() == Alarm.AlarmType.NORMAL) {
                    m_alarm.setTimeOfHour(hourOfDay);
                    m_alarm.setTimeOfMinute(minute);
                } else {
                    // A 0:00 timer is refused. Instead of storing it, the picker is moved to 0:01,
                    // and that change can come back through this listener to be stored.
                    if (hourOfDay == 0 && minute == 0) {
                        timePicker.setMinute(1);
                    } else {
                        m_alarm.setTimerOfHour(hourOfDay);
                        m_alarm.setTimerOfMinute(minute);
                    }
                }
            }
        });
    }

    /**
     * Redraws the rows so their check marks match m_alarm's day flags. This runs only when the
     * fragment has a view.
     */
    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            ListView listview = (ListView) view.findViewById(R.id.repeatListView);

            ((RepeartAdapter)listview.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Makes the window full-screen with a transparent background. The back key and outside touches
     * cannot cancel the dialog, so it only closes through its buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();

        int screenHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the weekday rows, reusing recycled views. The divider and the check mark are
     * recomputed on every bind, so a recycled row never keeps another row's state.
     */
    public class RepeartAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;
        public RepeartAdapter(Context context, String[] objects) {
            // Resource 0 is passed because getView inflates its own row layout instead.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.first_alarm_set_item, null);
            }

            String dayName = getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.repeatTitle);
            View imageView = convertView.findViewById(R.id.checkMark);
            View footerDivider = convertView.findViewById(R.id.footer_divider);
            View footerDivider2 = convertView.findViewById(R.id.footer_divider2);

            // 最後のアイテムの時は区切り線表示
            int count = getCount();
            // With 7 days, only position 6 (Sunday) counts as last and shows the second divider in
            // place of the first.
            if (count - 1 == position) {
                footerDivider.setVisibility(View.GONE);
                footerDivider2.setVisibility(View.VISIBLE);
            } else {
                footerDivider.setVisibility(View.VISIBLE);
                footerDivider2.setVisibility(View.GONE);
            }

            textView.setText(dayName);

            // チェックが入っていれば表示
            imageView.setVisibility(m_alarm.getDaysOfWeek().getBooleanArray()[position] ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
    }

}
