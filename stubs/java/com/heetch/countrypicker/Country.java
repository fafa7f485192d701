// Stand-in for the country picker library's country (see CountryPickerDialog.java): an ISO 3166
// code and its dialing code.
package com.heetch.countrypicker;

public class Country {
    private final String isoCode;
    private final String dialingCode;

    public Country(String isoCode, String dialingCode) {
        this.isoCode = isoCode;
        this.dialingCode = dialingCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getDialingCode() {
        return dialingCode;
    }
}
