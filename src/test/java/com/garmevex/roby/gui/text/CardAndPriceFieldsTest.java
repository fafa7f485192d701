/*
 * Drives real EditText widgets under Robolectric to check two input rules: a
 * DecimalDigitsInputFilter that limits what a price field accepts, and two Watchers listeners that
 * reformat card numbers and expiry dates while the text changes.
 */
package com.garmevex.roby.gui.text;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardAndPriceFieldsTest {

    /**
     * A new EditText on the Robolectric application, so each check starts with no filters,
     * listeners or text.
     */
    private EditText field() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    /** A price keeps at most two decimals, with a point or a comma, and one separator. */
    @Test
    public void pricesKeepTwoDecimals() {
        EditText price = field();
        price.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        // Keys go in one at a time through append so the filter judges each insert. "1", "2", ",",
        // "5", "0" give 12,50; then "9" would be a third decimal, "," a second separator and "1"
        // another third decimal, so all three are refused.
        for (String key : new String[]{"1", "2", ",", "5", "0", "9", ",", "1"})
            price.append(key);
        assertEquals("12,50", price.getText().toString());
        // A point counts as a separator just like a comma, and a third decimal after it is still
        // refused.
        price.setText("3.14");
        price.append("1");
        assertEquals("3.14", price.getText().toString());
        price.setText("1.5");
        // A second separator is refused even when it is a different character from the first.
        price.append(",");
        assertEquals("1.5", price.getText().toString());
    }

    /** A card number is grouped by four and an expiry date reads MM/YY, as typed. */
    @Test
    public void cardFieldsFormatAsTyped() {
        EditText number = field();
        number.addTextChangedListener(new Watchers.WatcherFourDigitCardFormat());
        // Seventeen digits set at once come out as sixteen in four groups, so the watcher caps the
        // digits at sixteen and puts a space after every fourth.
        number.setText("42424242424242421");
        assertEquals("4242 4242 4242 4242", number.getText().toString());
        EditText expiry = field();
        expiry.addTextChangedListener(new Watchers.ExpDateDigitCardFormat());
        // Typing 1, 2, 3, 0 one key at a time gives 12/30, so the watcher inserts the slash after
        // the month's two digits.
        for (String key : new String[]{"1", "2", "3", "0"})
            expiry.append(key);
        assertEquals("12/30", expiry.getText().toString());
    }
}
