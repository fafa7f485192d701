package com.garmevex.roby.tools.phoneField;

import java.util.Locale;

/**
 * A country of the phone field: its ISO 3166 code and its dialling code.
 */
public class Country {
    private final String mCode;
    private final int mDialCode;

    public Country(String code, int dialCode) {
        mCode = code;
        mDialCode = dialCode;
    }

    /** ISO 3166-1 alpha-2 code, upper case. */
    public String getCode() {
        return mCode;
    }

    public int getDialCode() {
        return mDialCode;
    }

    @Override
    public String toString() {
        return new Locale("", mCode).getDisplayCountry() + " (+" + mDialCode + ")";
    }
}
