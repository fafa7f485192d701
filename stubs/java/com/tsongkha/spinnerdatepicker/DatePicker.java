// Stand-in for the SpinnerDatePicker library's date picker view. No registry serves it; written
// from DriverRegisterLicenceFragment / DriverProfileLicenceFragment: three number spinners (day,
// month, year) in a row.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker day;
    private final NumberPicker month;
    private final NumberPicker year;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        day = new NumberPicker(context);
        month = new NumberPicker(context);
        year = new NumberPicker(context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        year.setMinValue(1900);
        year.setMaxValue(2100);
        day.setMinValue(1);
        NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        month.setOnValueChangedListener(update);
        year.setOnValueChangedListener(update);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(day, params);
        addView(month, new LayoutParams(params));
        addView(year, new LayoutParams(params));
    }

    void init(int year, int monthOfYear, int dayOfMonth) {
        this.year.setValue(year);
        this.month.setValue(monthOfYear);
        updateDays();
        this.day.setValue(dayOfMonth);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue(), 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year.getValue();
    }

    /** Zero-based, like Calendar.MONTH. */
    public int getMonth() {
        return month.getValue();
    }

    public int getDayOfMonth() {
        return day.getValue();
    }
}
