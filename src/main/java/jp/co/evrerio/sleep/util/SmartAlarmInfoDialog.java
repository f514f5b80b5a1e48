/*
 * Shows an information dialog about a smart alarm's wake window unless its preference flag has
 * been set through the dialog's own checkbox. showDialog checks that flag, replaces any dialog
 * already added under the class-name tag, and passes the alarm in the arguments. onCreateDialog
 * reads the window length from the alarm preferences and fills in the message and the range from
 * window start to alarm time. It also writes the checkbox state straight back to the same flag
 * that showDialog reads.
 */
package jp.co.evrerio.sleep.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;

public class SmartAlarmInfoDialog extends DialogFragment {
    public static final String SHARED_PREFERENCES_KEY_SMART_ALARM_INFO_DISP = "smart_alarm_info_disp";

    public static void showDialog(final FragmentActivity activity, Alarm alarm) {
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(activity);
        // The flag defaults to false, so the dialog appears until the checkbox has been ticked.
        boolean isDisp = pref.getBoolean(SHARED_PREFERENCES_KEY_SMART_ALARM_INFO_DISP, false);
        if (isDisp) {
            return;
        } else {
            FragmentManager manager = activity.getSupportFragmentManager();
            // The old instance is removed and the new one added in the same transaction, so the
            // new dialog replaces the one found under this tag. commitAllowingStateLoss lets the
            // commit go ahead even after the activity has saved its state.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            SmartAlarmInfoDialog oldDialog = (SmartAlarmInfoDialog) manager.findFragmentByTag(SmartAlarmInfoDialog.class.getName());
            if (oldDialog != null) {
                transaction.remove(oldDialog);
            }
            SmartAlarmInfoDialog smartAlarmInfoDialog = new SmartAlarmInfoDialog();
            Bundle b = new Bundle();
            b.putParcelable("alarm", alarm);
            smartAlarmInfoDialog.setArguments(b);
            transaction.add(smartAlarmInfoDialog, SmartAlarmInfoDialog.class.getName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.smart_alarm_info_dialog, null);

        TextView message = (TextView) root.findViewById(R.id.smartAlarmInfoMessage);
        TextView startTime = (TextView) root.findViewById(R.id.smartAlarmStartTime);
        final CheckBox nextTimeDispCheck = (CheckBox) root.findViewById(R.id.smartAlarmInfoNextTimeDispCheck);

        SharedPreferences alarmPreferences = CommonUtil.getSharedPreferences(activity,
                "alarm_common_preference");
        // The window length in minutes is stored as a string and defaults to "30"; a value that is
        // not a number makes parseInt throw.
        String selectedSmartTime = alarmPreferences.getString(activity.getString(R.string.setting_common_alarm_smart_setting_key), "30");
        long time = Integer.parseInt(selectedSmartTime);

        // ダイアログメッセージセット
        message.setText(getString(R.string.dialog_smart_alarm_info_message, DateTimeUtil.getHourStringForMillSecond(time * 60 * 1000, activity)));

        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = pref.edit();

        Alarm alarm = getArguments().getParcelable("alarm");
        if (!alarm.isQuickAlarm()) {
            // The window start is the alarm time in minutes minus the window, wrapped past
            // midnight. For example, a 00:10 alarm with a 30-minute window gives 10 - 30 = -20,
            // plus 1440 = 1420, which is 23:40.
            int smartAlarmStart = (int) ((alarm.getTimeOfHour() * 60) + alarm.getTimeOfMinute() - time);
            if (smartAlarmStart < 0) {
                smartAlarmStart += 1440;
            }
            startTime.setText(getString(R.string.dialog_smart_alarm_info_time, DateTimeUtil.getTimeStringForMinute(smartAlarmStart, activity), DateTimeUtil.getTimeStringForMinute(((alarm.getTimeOfHour() * 60) + alarm.getTimeOfMinute()), activity)));
        } else {
            // For quick alarms the time range is left blank.
            startTime.setText("");
        }

        // チェックボックスセット＆リスナーセット
        nextTimeDispCheck.setChecked(pref.getBoolean(SHARED_PREFERENCES_KEY_SMART_ALARM_INFO_DISP, false));
        nextTimeDispCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(SHARED_PREFERENCES_KEY_SMART_ALARM_INFO_DISP, isChecked);
                // commit() writes the change synchronously on each tick or untick.
                editor.commit();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_smart_alarm_info_title);
        // With a null listener, the positive button just closes the dialog.
        builder.setView(root).setPositiveButton(R.string.label_close, null);
        return builder.create();
    }
}
