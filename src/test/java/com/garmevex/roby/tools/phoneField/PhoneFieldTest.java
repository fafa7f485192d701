/*
 * Robolectric tests for two things: a themed PhoneInputLayout, which validates the typed number
 * against the country last passed to setDefaultCountry and returns it in E.164 form, and
 * DateFormat's display strings.
 */
package com.garmevex.roby.tools.phoneField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.garmevex.roby.R;
import com.garmevex.roby.tools.date.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PhoneFieldTest {

    /** The number is read in the chosen country's plan, or as international with its '+'. */
    @Test
    public void numberIsValidatedForTheChosenCountry() {
        PhoneInputLayout phone = new PhoneInputLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The code is passed in lower case and read back in upper case, as the next assertion
        // checks.
        phone.setDefaultCountry("fr");
        assertEquals("FR", phone.getCountry().getCode());
        phone.getEditText().setText("06 12 34 56 78");
        assertTrue(phone.isValid());
        // The national form drops its leading 0 and gains the French country code, which gives
        // +33612345678.
        assertEquals("+33612345678", phone.getPhoneNumber());
        phone.setDefaultCountry("GB");
        // The text is unchanged, so validity follows the current country: these French national
        // digits do not fit the GB plan.
        assertFalse(phone.isValid());
        phone.getEditText().setText("+33 6 12 34 56 78");
        // With a '+' the country code comes from the text itself, so this passes while the country
        // is still GB.
        assertTrue(phone.isValid());
        phone.getEditText().setText("abc");
        assertFalse(phone.isValid());
        // Text that cannot be parsed gives null rather than an empty or partial number.
        assertNull(phone.getPhoneNumber());
    }

    /** Dates show as day/month/year and hour:minute; a missing date shows nothing. */
    @Test
    public void datesDisplay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so MARCH is 2; seconds and milliseconds keep the current
        // time's values, but none of the formats below shows them.
        calendar.set(2026, Calendar.MARCH, 7, 9, 5);
        assertEquals("07/03/2026 09:05", DateFormat.toDisplay(calendar.getTime()));
        assertEquals("07/03/2026", DateFormat.toDisplayDate(calendar.getTime()));
        assertEquals("09:05", DateFormat.toDisplayHour(calendar.getTime()));
        // A null date gives an empty string, not an exception.
        assertEquals("", DateFormat.toDisplayDate(null));
    }
}
