package com.garmevex.roby.tools.phone;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Utilities for phone number validation regarding Regions
 */
public class PhoneUtils {
 
    /**
     * Checks if the number is a valid phone number for any region.
     */
    private static boolean isValidNumber(Phonenumber.PhoneNumber phoneNumber) {
        if (phoneNumber == null)
            return false;
 
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.isValidNumber(phoneNumber);
    }
 
    /**
     * Checks if a given phone number String is a valid local number for a given region.
     */
    public static boolean isValidLocalPhoneNumber(String phone, String region) {
        if (TextUtils.isEmpty(phone))
            return false;
 
        // Every non-digit but '+' is stripped, so "(555) 010-20" becomes "55501020" and is read in
        // region, while an international "+33 6 12..." keeps its country code.
        phone = phone.replaceAll("[^0-9+]", "");
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber output = null;
        try {
            // Any parse failure leaves output null, which isValidNumber reports as false.
            output = phoneNumberUtil.parse(phone, region);
        } catch (Exception e) { }
        return isValidNumber(output);
    }
 
 
    /**
     * English-tagged locales, but getDisplayCountry() names them in the device's default locale.
     * The returned names do not keep their region codes.
     */
    public static List<String> getABcCoutriesName(){
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Set<String> regionCodes =  phoneNumberUtil.getSupportedRegions();
        String[] countryNames = regionCodes.toArray(new String[regionCodes.size()]);
        List<String> countries = new ArrayList<>();
        for (int i = 0; i < regionCodes.size(); i++) {
            countries.add(new Locale("en", countryNames[i]).getDisplayCountry());
        }
        // A plain case-sensitive sort, unlike the ignore-case order in getABcLocaleName.
        Collections.sort(countries);
        return countries;
    }
    
    
    /**
     * The same regions as getABcCoutriesName, kept as Locale so getCountry() still gives the
     * region code.
     */
    public static List<Locale> getABcLocaleName(){
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Set<String> regionCodes =  phoneNumberUtil.getSupportedRegions();
        String[] countryNames = regionCodes.toArray(new String[regionCodes.size()]);
        List<Locale> countries = new ArrayList<>();
        for (int i = 0; i < regionCodes.size(); i++) {
            countries.add(new Locale("en", countryNames[i]));
        }
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale obj1, Locale obj2) {
                return obj1.getDisplayCountry().compareToIgnoreCase(obj2.getDisplayCountry());
            }
        });
        return countries;
    }
}
