package com.garmevex.roby.tools.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display. Every method answers an empty string for a null date.
 */
public class DateFormat {

    public static String toDisplay(Date date) {
        return dateToString(date, "dd/MM/yyyy HH:mm");
    }

    public static String toDisplayDate(Date date) {
        return dateToString(date, "dd/MM/yyyy");
    }

    public static String toDisplayHour(Date date) {
        return dateToString(date, "HH:mm");
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
