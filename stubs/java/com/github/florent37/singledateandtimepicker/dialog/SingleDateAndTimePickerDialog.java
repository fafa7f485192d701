// Stand-in for the SingleDateAndTimePicker dialog. No registry serves it; written from
// MapFragment's call: a dialog built on Android's DatePicker and TimePicker, as wheels like the
// library's own (so the dialog and its buttons fit a phone's screen), shown at the bottom of the
// screen when asked, that hands the chosen moment (not before the minimum, minutes rounded to
// the step) to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    private final Builder builder;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void display() {
        Context context = builder.context;
        Calendar initial = Calendar.getInstance();
        if (builder.defaultDate != null) initial.setTime(builder.defaultDate);

        Context wheels = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(wheels);
        datePicker.setCalendarViewShown(false);
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
        if (builder.minDate != null) datePicker.setMinDate(startOfDay(builder.minDate));
        final TimePicker timePicker = new TimePicker(wheels);
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setPadding(padding, padding, padding, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (builder.titleTextColor != 0) title.setTextColor(builder.titleTextColor);
            content.addView(title);
        }
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        int minute = timePicker.getCurrentMinute();
                        // The library's minute wheel offers only multiples of the step, but here
                        // any minute can be picked and is rounded on OK instead. For example, 58
                        // with a step of 5 rounds to 60, and adding it as minutes rolls over to
                        // the next hour rather than giving an invalid minute.
                        if (builder.minutesStep > 1) minute = Math.round(minute / (float) builder.minutesStep) * builder.minutesStep;
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), 0, 0);
                        chosen.add(Calendar.MINUTE, minute);
                        Date date = chosen.getTime();
                        if (builder.minDate != null && date.before(builder.minDate)) date = builder.minDate;
                        if (builder.listener != null) builder.listener.onDateSelected(date);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (builder.bottomSheet && dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        if (builder.mainColor != 0) {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (ok != null) ok.setTextColor(builder.mainColor);
            if (cancel != null) cancel.setTextColor(builder.mainColor);
        }
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static class Builder {
        private final Context context;
        private Date defaultDate;
        private Date minDate;
        private boolean bottomSheet;
        private String title;
        private int titleTextColor;
        private Listener listener;
        private int minutesStep = 1;
        private int mainColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder defaultDate(Date date) {
            this.defaultDate = date;
            return this;
        }

        public Builder minDateRange(Date date) {
            this.minDate = date;
            return this;
        }

        public Builder bottomSheet() {
            this.bottomSheet = true;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder minutesStep(int step) {
            this.minutesStep = step;
            return this;
        }

        public Builder mainColor(int color) {
            this.mainColor = color;
            return this;
        }

        /** Builds and shows the dialog. */
        public void display() {
            new SingleDateAndTimePickerDialog(this).display();
        }
    }
}
