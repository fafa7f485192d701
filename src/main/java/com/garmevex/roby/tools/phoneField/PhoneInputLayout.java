/*
 * Builds its two children in code: a Spinner over every region that libphonenumber supports,
 * sorted by display name, and a TextInputLayout holding a phone-type field, sharing the width 2:3.
 * The spinner's selection gives the default region for parse, which both isValid and
 * getPhoneNumber use. A parse error becomes null, so unreadable input makes isValid false and
 * getPhoneNumber null.
 */
package com.garmevex.roby.tools.phoneField;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A phone number field: a country spinner beside a text field. The number typed is read in the
 * chosen country's plan, or as international when it starts with '+'.
 */
public class PhoneInputLayout extends LinearLayout {
    private final Spinner mSpinner;
    private final TextInputLayout mTextInputLayout;
    private final List<Country> mCountries = new ArrayList<>();

    public PhoneInputLayout(Context context) {
        this(context, null);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Each supported region becomes a Country with its dialling code, e.g. FR with 33.
        for (String region : util.getSupportedRegions())
            mCountries.add(new Country(region, util.getCountryCodeForRegion(region)));
        // Sorts on toString, whose localized country name comes first, so the order follows the
        // device language.
        Collections.sort(mCountries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.toString().compareToIgnoreCase(b.toString());
            }
        });
        mSpinner = new Spinner(context);
        // The spinner's positions match the indexes of mCountries, which setDefaultCountry relies
        // on to select by index.
        mSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, mCountries));
        // Zero width with weights 2 and 3 gives the spinner two fifths of the row and the text
        // field three fifths.
        addView(mSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        mTextInputLayout = new TextInputLayout(context);
        TextInputEditText editText = new TextInputEditText(mTextInputLayout.getContext());
        editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        mTextInputLayout.addView(editText);
        addView(mTextInputLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
    }

    public EditText getEditText() {
        return mTextInputLayout.getEditText();
    }

    public TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }

    public void setError(String error) {
        mTextInputLayout.setError(error);
    }

    /** Selects the country of this ISO code; an unknown code changes nothing. */
    public void setDefaultCountry(String code) {
        // Compares without case, so "fr" selects FR; every match is selected in turn, and the last
        // one stays.
        for (int i = 0; i < mCountries.size(); i++)
            if (mCountries.get(i).getCode().equalsIgnoreCase(code))
                mSpinner.setSelection(i);
    }

    public Country getCountry() {
        return (Country) mSpinner.getSelectedItem();
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            // A number starting with '+' is read as international and the selected region is
            // ignored; otherwise the number is read in the plan of the selected country.
            return PhoneNumberUtil.getInstance().parse(getEditText().getText().toString(), getCountry().getCode());
        } catch (NumberParseException e) {
            return null;
        }
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        // A number can parse and still be invalid, e.g. too short for its region, so the plan
        // check is needed on top of parsing.
        return number != null && PhoneNumberUtil.getInstance().isValidNumber(number);
    }

    /** The number in E.164 form, or null when it cannot be read. */
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber number = parse();
        // E.164 is '+', the country code and the national number with no spaces; a number that
        // parses but fails isValid is still formatted.
        return number == null ? null : PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }
}
