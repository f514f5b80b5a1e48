/*
 * Provides the screen that turns automatic sleep recording on or off and sets the daily time
 * window it watches. The switch saves its flag in the "alarm_common_preference" preferences and
 * then subscribes to or unsubscribes from Activity Recognition sleep segment updates through
 * SleepReceiver's PendingIntent. If that call fails, the switch and the flag are set back, and
 * isAutomaticallyChanged stops the listener from acting on the change. Tapping the start or end
 * row opens TimePickerDialogFragment with the stored time and a type code (0 for start, 1 for
 * end). Its set button calls setTime on the host activity, which rejects windows longer than ten
 * hours and otherwise saves the time.
 */
package jp.co.evrerio.sleep.setting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.SleepSegmentRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.AutoRecordSettingsLayoutBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.TimePickerDialog2Binding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.sleepapi.SleepAPIUtils
import jp.co.evrerio.sleep.sleepapi.SleepReceiver
import jp.co.evrerio.sleep.top.PermissionCheckListFragment
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.ToastUtil
import org.joda.time.DateTime

class AutoRecordSettingsActivity : BaseActivity() {
    private lateinit var binding: AutoRecordSettingsLayoutBinding
    private lateinit var commonSettingPreference: SharedPreferences

    // Set when the switch is reverted programmatically so its listener skips the next change
    var isAutomaticallyChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commonSettingPreference =
            CommonUtil.getSharedPreferences(this, "alarm_common_preference")
        binding = AutoRecordSettingsLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setComponents()
        // setComponents has already run, so the listeners are attached even when the screen closes
        // here because the Sleep API permission is missing.
        if (!PermissionCheckListFragment.isSleepApiPermmissionAllow(this)) {
            finish()
        }
    }

    /**
     * Applies only on Android 14 and later. The root is padded by the system bar insets on the
     * left, top and right, and by the navigation bar inset at the bottom.
     */
    override fun setEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(this.window)
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainRootLayout)) { view, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val navigationBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                view.setPadding(insets.left, insets.top, insets.right, navigationBarsInsets.bottom)
                windowInsets
            }
        }
    }

    fun setComponents() {
        binding.btnBack2.setOnClickListener {
            // A tap is dropped whenever CommonUtil.oneClickEvent() returns false.
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            this.finish()
        }
        // With no stored value, the switch starts from the current permission state, so a user who
        // has granted permission sees it on.
        val isAutoRecordSetting = commonSettingPreference.getBoolean(
            this.getString(R.string.setting_common_allow_auto_sleep_record_key),
            PermissionCheckListFragment.isSleepApiPermmissionAllow(this)
        )
        binding.autoSleepRangeLayout.visibility =
            if (isAutoRecordSetting) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.autoRecordSwitch.isChecked = isAutoRecordSetting
        // Programmatic reverts are filtered first. That way the flag is cleared even when the
        // debounce check below would drop the event.
        binding.autoRecordSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isAutomaticallyChanged) {
                isAutomaticallyChanged = false
                return@setOnCheckedChangeListener
            }
            if (!CommonUtil.oneClickEvent()) {
                return@setOnCheckedChangeListener
            }
            val edit = commonSettingPreference.edit()
            edit.putBoolean(this.getString(R.string.setting_common_allow_auto_sleep_record_key), isChecked)
            // Stores the end time of the current evaluation range as the last record date.
            edit.putLong("auto_sleep_last_record_date_key",  SleepAPIUtils.getEvalTargetRange(this).endTime).apply()
            edit.apply()
            // The preference is written before the async call. The failure listeners write it
            // again with the old value.
            if (isChecked) {
                subscribeToSleepSegmentUpdates()
            } else {
                unsubscribeToSleepSegmentUpdates()
            }
        }

        // The defaults are 00:00 and 07:00, and the elvis operator also covers a stored null.
        val timeRangeStartTime = commonSettingPreference.getString("auto_sleep_time_range_start_time_key", "00:00") ?: "00:00"
        val timeRangeEndTime = commonSettingPreference.getString("auto_sleep_time_range_end_time_key", "07:00") ?: "07:00"
        binding.startDateValue.text = timeRangeStartTime
        binding.endDateValue.text = timeRangeEndTime
        binding.autoSleepStartDateLayout.setOnClickListener {
            // Reads the preference again at tap time, so the dialog opens on the last saved value,
            // not the one loaded in setComponents.
            val startTime = commonSettingPreference.getString("auto_sleep_time_range_start_time_key", "00:00") ?: "00:00"
            TimePickerDialogFragment.create(startTime, 0)
                .show(supportFragmentManager, TimePickerDialogFragment::class.java.simpleName)
        }
        binding.autoSleepEndDateLayout.setOnClickListener {
            val endTime = commonSettingPreference.getString("auto_sleep_time_range_end_time_key", "07:00") ?: "07:00"
            TimePickerDialogFragment.create(endTime, 1)
                .show(supportFragmentManager, TimePickerDialogFragment::class.java.simpleName)
        }
    }

    /**
     * type 0 replaces the start of the window and any other value replaces the end. The other
     * bound comes from preferences, so the check below always looks at the full window.
     */
    fun setTime(type: Int, time: String) {
        val start = if (type == 0) {
            time
        } else {
            commonSettingPreference.getString("auto_sleep_time_range_start_time_key", "00:00")
        }

        val end = if (type == 0) {
            commonSettingPreference.getString("auto_sleep_time_range_end_time_key", "07:00")
        } else {
            time
        }

        val nowTime = DateTime()
        // Parsing "HH:mm" gives a time on the epoch day. Only the hour and minute are used. A null
        // or unparseable value falls back to the current time.
        val startTimeString = SimpleDateFormat("HH:mm")
        val startTime = DateTime(
            runCatching { startTimeString.parse(start) }.getOrDefault(Date()).time
        )
        val endTime = DateTime(runCatching { startTimeString.parse(end) }.getOrDefault(Date()).time)
        // Both bounds are placed on today so they can be compared in milliseconds.
        val startDateTime = DateTime().withTimeAtStartOfDay().withHourOfDay(startTime.hourOfDay).withMinuteOfHour(startTime.minuteOfHour)
        val endDateTime = DateTime().withTimeAtStartOfDay().withHourOfDay(endTime.hourOfDay).withMinuteOfHour(endTime.minuteOfHour)
        // A start at or after the end belongs to the previous day
        val startDateTimeTmp = if (startDateTime.isAfter(endDateTime) || startDateTime.isEqual(endDateTime)) {
            startDateTime.minusDays(1)
        } else {
            startDateTime
        }
        // The check uses strictly greater than. 01:00 to 11:00 is exactly 10 h and is accepted,
        // while 20:00 to 07:00 is 11 h, so it shows the error and nothing is saved.
        if (endDateTime.millis - startDateTimeTmp.millis > TimeUnit.HOURS.toMillis(10L)) {
            ToastUtil.showToast(this, R.string.auto_record_settings_sleep_range_error)
            return
        }
        val edit = commonSettingPreference.edit()
        edit.putString(if (type == 0) {
            "auto_sleep_time_range_start_time_key"
        } else {
            "auto_sleep_time_range_end_time_key"
        }, time)
        edit.apply()
        // Computed after the new time has been written. The last record date is then moved to that
        // range's end.
        val range = SleepAPIUtils.getEvalTargetRange(this)
        commonSettingPreference
            .edit()
            .putLong("auto_sleep_last_record_date_key", range.endTime)
            .apply()
        // The label changes only after validation passes, so a rejected time leaves the old text
        // on screen.
        if (type == 0) {
            binding.startDateValue.text = time
        } else {
            binding.endDateValue.text = time
        }
    }

    /**
     * The switch stays disabled while the task is pending, so it cannot be toggled again
     * mid-request. Success re-enables it and shows the range layout when the switch is on. Failure
     * stores false and unchecks the switch.
     */
    @SuppressLint("MissingPermission")
    private fun subscribeToSleepSegmentUpdates() {
        binding.autoRecordSwitch.isEnabled = false
        val task =
            ActivityRecognition.getClient(this)
                .requestSleepSegmentUpdates(
                    SleepReceiver.createSleepReceiverPendingIntent(this),
                    SleepSegmentRequest.getDefaultSleepSegmentRequest(),
                )
        task.addOnSuccessListener {
            binding.autoRecordSwitch.isEnabled = true
            binding.autoSleepRangeLayout.visibility =
                if (binding.autoRecordSwitch.isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
        task.addOnFailureListener {
            binding.autoRecordSwitch.isEnabled = true
            // This must be set before isChecked changes, because that change runs the
            // checked-change listener, which clears the flag and returns without writing
            // preferences or calling the API.
            isAutomaticallyChanged = true
            commonSettingPreference.edit().putBoolean(getString(R.string.setting_common_allow_auto_sleep_record_key), false).apply()
            binding.autoRecordSwitch.isChecked = false
            binding.autoSleepRangeLayout.visibility =
                if (binding.autoRecordSwitch.isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * Mirrors subscribeToSleepSegmentUpdates with the same PendingIntent. On failure the switch
     * and the stored flag go back to true, so the UI matches a subscription that is still active.
     */
    @SuppressLint("MissingPermission")
    private fun unsubscribeToSleepSegmentUpdates() {
        binding.autoRecordSwitch.isEnabled = false
        val task =
            ActivityRecognition.getClient(this)
                .removeSleepSegmentUpdates(SleepReceiver.createSleepReceiverPendingIntent(this))
        task.addOnSuccessListener {
            binding.autoRecordSwitch.isEnabled = true
            binding.autoSleepRangeLayout.visibility =
                if (binding.autoRecordSwitch.isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
        task.addOnFailureListener {
            binding.autoRecordSwitch.isEnabled = true
            // Set before the switch is re-checked, for the same reason as in the subscribe failure
            // path.
            isAutomaticallyChanged = true
            commonSettingPreference.edit().putBoolean(getString(R.string.setting_common_allow_auto_sleep_record_key), true).apply()
            binding.autoRecordSwitch.isChecked = true
            binding.autoSleepRangeLayout.visibility =
                if (binding.autoRecordSwitch.isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * Picks one bound of the window. The time string and the type code travel in the fragment
     * arguments, so they are kept when the fragment is recreated.
     */
    class TimePickerDialogFragment : DialogFragment() {
        companion object {
            fun create(time: String, type: Int): TimePickerDialogFragment {
                return TimePickerDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("time", time)
                        putInt("type", type)
                    }
                }
            }
        }

        private lateinit var _binding: TimePickerDialog2Binding
        private val binding get() = _binding

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            _binding = TimePickerDialog2Binding.inflate(requireActivity().layoutInflater)
            val time = arguments?.getString("time")
            val durationString = "%02d${getString(R.string.label_hour)}%02d${getString(R.string.label_minitue)}"
            val startTimeString = SimpleDateFormat("HH:mm")
            val startTime = DateTime(
                runCatching { startTimeString.parse(time) }.getOrDefault(Date()).time
            )
            val hour = startTime.hourOfDay
            val minute = startTime.minuteOfHour
            // The picker starts in 24-hour mode at the parsed time. A missing or unparseable
            // argument falls back to the current time.
            binding.timePicker.setIs24HourView(true)
            binding.timePicker.hour = hour
            binding.timePicker.minute = minute
            return AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.auto_record_settings_sleep_range_set_dialog_title))
                .setView(_binding.root)
                .setPositiveButton(R.string.label_set) { dialog, i ->
                    var time =
                        DateTime()
                            .withHourOfDay(binding.timePicker.hour)
                            .withMinuteOfHour(binding.timePicker.minute)
                    (activity as AutoRecordSettingsActivity).setTime(
                        arguments?.getInt("type") ?: 0,
                        DateFormat.format("HH:mm", time.millis).toString(),
                    )
                }
                .setNegativeButton(R.string.label_cancel, null)
                .create()
        }
    }
}
