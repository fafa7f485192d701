/*
 * Rebuilds the text an edit would produce and rejects the edit when that text holds more than one
 * separator or too many digits after the first one.
 */
package com.garmevex.roby.gui.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave a number with more digits after its decimal point ('.' or ',')
 * than it was given.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digitsAfterDecimalPoint;

    public DecimalDigitsInputFilter(int digitsAfterDecimalPoint) {
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate text is the part before the replaced range, then the new characters, then
        // the rest after the range.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.'), comma = result.indexOf(',');
        // The first separator of either kind counts as the point. With 2 digits allowed, "12.345"
        // gives 6 - 2 - 1 = 3 > 2, so "" is returned and the inserted text is dropped. Returning
        // null keeps the edit as typed.
        int point = dot < 0 ? comma : comma < 0 ? dot : Math.min(dot, comma);
        if (point >= 0 && (result.length() - point - 1 > digitsAfterDecimalPoint
                || result.indexOf('.', point + 1) >= 0 || result.indexOf(',', point + 1) >= 0))
            return "";
        return null;
    }
}
