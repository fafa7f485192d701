// Stand-in for the country picker library's dialog. No registry serves a version with the called
// members (the code overrides CountryPickerCallbacks.onCancel()); written from
// DriverRegisterCityFragment / DriverProfileCompanyFragment: a list of the ISO countries
// (Locale.getISOCountries, names in the device language, dialing codes from libphonenumber) with
// the heading country first and a Cancel button.
package com.heetch.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPickerDialog extends Dialog {
    private final List<Country> countries = new ArrayList<>();
    private final ListView list;

    public CountryPickerDialog(Context context, final CountryPickerCallbacks callbacks, String headingCountryCode,
                               boolean showDialingCode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
        for (String iso : Locale.getISOCountries()) {
            int code = phoneNumbers.getCountryCodeForRegion(iso);
            countries.add(new Country(iso, code != 0 ? "+" + code : ""));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(displayName(a), displayName(b));
            }
        });
        int heading = indexOf(headingCountryCode);
        if (heading > 0) countries.add(0, countries.remove(heading));

        List<String> labels = new ArrayList<>();
        for (Country country : countries) {
            String label = displayName(country);
            if (showDialingCode && !country.getDialingCode().isEmpty()) label += " (" + country.getDialingCode() + ")";
            labels.add(label);
        }
        list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callbacks != null) callbacks.onCountrySelected(countries.get(position), 0);
            }
        });

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.onCancel();
                else dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callbacks != null) callbacks.onCancel();
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    /** Scrolls the list so the country with this ISO code is at the top. */
    public void scrollToCountryCode(String isoCode) {
        int index = indexOf(isoCode);
        if (index >= 0) list.setSelection(index);
    }

    private int indexOf(String isoCode) {
        if (isoCode == null) return -1;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getIsoCode().equalsIgnoreCase(isoCode)) return i;
        }
        return -1;
    }

    private static String displayName(Country country) {
        return new Locale(Locale.getDefault().getLanguage(), country.getIsoCode()).getDisplayCountry();
    }
}
