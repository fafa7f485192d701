// Stand-in for the country picker library's callbacks (see CountryPickerDialog.java), with the
// onCancel() that DriverRegisterCityFragment and DriverProfileCompanyFragment override.
package com.heetch.countrypicker;

public interface CountryPickerCallbacks {
    /** flagResId is 0: the stand-in has no flag images. */
    void onCountrySelected(Country country, int flagResId);

    void onCancel();
}
