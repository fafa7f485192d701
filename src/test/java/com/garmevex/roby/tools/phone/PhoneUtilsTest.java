/*
 * Checks PhoneUtils.isValidLocalPhoneNumber against the region FR: a full national number and a
 * '+' international number pass, while a short number and an empty string fail.
 */
package com.garmevex.roby.tools.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    @Test
    public void localNumberIsCheckedAgainstItsRegion() {
        assertTrue(PhoneUtils.isValidLocalPhoneNumber("06 12 34 56 78", "FR"));
        // The number carries its own '+44' country code, so it passes even though the region given
        // is FR.
        assertTrue(PhoneUtils.isValidLocalPhoneNumber("+44 7911 123456", "FR"));
        assertFalse(PhoneUtils.isValidLocalPhoneNumber("06 12 34", "FR"));
        assertFalse(PhoneUtils.isValidLocalPhoneNumber("", "FR"));
    }
}
