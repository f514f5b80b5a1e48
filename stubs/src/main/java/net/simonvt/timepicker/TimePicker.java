/*
 * Stand-in (stubs/) for net.simonvt.timepicker.TimePicker (SimonVT's backport of the platform time picker,
 * not served): hour and minute spinners (platform NumberPickers) that report each change.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** The hour runs 0-23 (the app only shows the 24-hour view). */
public class TimePicker extends LinearLayout {
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private OnTimeChangedListener mListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mHour = addSpinner(23);
        mMinute = addSpinner(59);
    }

    private NumberPicker addSpinner(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(java.util.Locale.US, "%02d", value));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onTimeChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Ignored in this stub, which always shows hours 0-23; the platform picker switches to a
     * 12-hour view with AM/PM when given false.
     */
    public void setIs24HourView(Boolean is24HourView) {
    }

    /**
     * Unlike the platform picker, this notifies the listener even when the hour is unchanged.
     */
    public void setCurrentHour(Integer currentHour) {
        mHour.setValue(currentHour);
        onTimeChanged();
    }

    public void setCurrentMinute(Integer currentMinute) {
        mMinute.setValue(currentMinute);
        onTimeChanged();
    }

    public Integer getCurrentHour() {
        return mHour.getValue();
    }

    public Integer getCurrentMinute() {
        return mMinute.getValue();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mListener = listener;
    }

    private void onTimeChanged() {
        if (mListener != null) {
            mListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }
}
