package com.garmevex.roby.gui.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watchers that format card fields as they are typed.
 */
public class Watchers {

    /**
     * Keeps digits only, at most {@code max}, with {@code separator} inserted before each index of
     * {@code groups}; other text (a saved card's masked number) is left as it is.
     */
    private static void format(Editable s, int max, String separator, int... groups) {
        if (!s.toString().matches("[0-9" + separator + "]*"))
            return;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > max)
            digits = digits.substring(0, max);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            for (int g : groups)
                if (i == g)
                    out.append(separator);
            out.append(digits.charAt(i));
        }
        if (!out.toString().equals(s.toString()))
            s.replace(0, s.length(), out);
    }

    /** "#### #### #### ####" */
    public static class WatcherFourDigitCardFormat implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            format(s, 16, " ", 4, 8, 12);
        }
    }

    /** "MM/YY" */
    public static class ExpDateDigitCardFormat implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            format(s, 4, "/", 2);
        }
    }
}
