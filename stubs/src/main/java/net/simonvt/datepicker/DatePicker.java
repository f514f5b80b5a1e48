/*
 * Stand-in (stubs/) for net.simonvt.datepicker.DatePicker (SimonVT's backport of the platform date picker,
 * not served): year, month and day spinners (platform NumberPickers) kept within the maximum date.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * The spinners take the ids "year", "month" and "day" of the app's resources (as the library's own
 * layout gives them), so the app can find and hide one.
 */
public class DatePicker extends LinearLayout {
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private long mMaxDate = Long.MAX_VALUE;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYear = addSpinner("year", 1900, 2100);
        mMonth = addSpinner("month", 1, 12);
        mDay = addSpinner("day", 1, 31);
        NumberPicker.OnValueChangeListener clamp = (picker, oldVal, newVal) -> updateDate(getYear(), getMonth(), getDayOfMonth());
        mYear.setOnValueChangedListener(clamp);
        mMonth.setOnValueChangedListener(clamp);
        mDay.setOnValueChangedListener(clamp);
        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addSpinner(String idName, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        picker.setId(id != 0 ? id : generateViewId());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** month is zero-based, as in Calendar; a day past the month's end or a date past the maximum is pulled back. */
    public void updateDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (cal.getTimeInMillis() > mMaxDate) {
            cal.setTimeInMillis(mMaxDate);
        }
        mYear.setValue(cal.get(Calendar.YEAR));
        mMonth.setValue(cal.get(Calendar.MONTH) + 1);
        mDay.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setValue(cal.get(Calendar.DAY_OF_MONTH));
    }

    public void setMaxDate(long maxDate) {
        mMaxDate = maxDate;
        updateDate(getYear(), getMonth(), getDayOfMonth());
    }

    public int getYear() {
        return mYear.getValue();
    }

    /** Zero-based, as in Calendar. */
    public int getMonth() {
        return mMonth.getValue() - 1;
    }

    public int getDayOfMonth() {
        return mDay.getValue();
    }
}
