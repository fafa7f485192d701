/*
 * Drives the driver's pricing and rating screens in Robolectric against the app's back end, using
 * the shared helpers to reset the app, sign up accounts and wait on the main looper. Each test
 * first sets up server-side state through an account's API client, then launches MainActivity as
 * that account, opens a drawer entry by its localized title and waits for the fragment before
 * touching its views. Assertions read both the screen and the back end's stored user, so a pass
 * shows that an edit reached the server or, without the tick, did not.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.droppedOffRun;
import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.settings.SettingsTestSupport.openMenu;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static com.garmevex.roby.settings.SettingsTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.fragments.main.taxi.PricingFragment;
import com.garmevex.roby.fragments.main.taxi.RatingFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest {

    /**
     * The driver account, made again before each test; its user carries the driver record whose
     * pricing the first test edits.
     */
    private Account dan;

    @Before
    public void setUp() throws Exception {
        // Runs before signUp so the account is made on the reset app.
        freshApp();
        dan = signUp("dan@example.com", true);
    }

    /**
     * Builds a Price from the map shape it is read from: an integer "amount" in hundredths plus a
     * nested "currency" map with symbol and code; for example price(500) shows as "5.0" in the
     * first pricing row.
     */
    private static RunRequest.Price price(int cents) {
        HashMap<String, Object> amount = new HashMap<>();
        amount.put("amount", cents);
        HashMap<String, Object> currency = new HashMap<>();
        currency.put("symbol", "€");
        currency.put("code", "EUR");
        amount.put("currency", currency);
        return new RunRequest.Price(amount);
    }

    /**
     * Rows are bound lazily by the RecyclerView, so this waits until the view holder for that
     * adapter position exists before returning its text field.
     */
    private static EditText priceField(PricingFragment pricing, int row) throws InterruptedException {
        RecyclerView rows = pricing.getView().findViewById(R.id.recycler);
        idleUntil("price row " + row, () -> rows.findViewHolderForAdapterPosition(row) != null);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.infos);
    }

    /**
     * The pricing screen edits a copy: without the tick nothing is saved nor changed; with it the
     * typed amounts (in hundredths) and the area are saved. Text that is not a number is ignored.
     */
    @Test
    public void pricingIsEditedAndSaved() throws Exception {
        // Seeds 500 take-on and 3000 day hourly rate on the back end before launch, so the screen
        // opens on known values.
        dan.user.driver.pricing = new User.Pricing();
        dan.user.driver.pricing.pricingTakeOn = price(500);
        dan.user.driver.pricing.pricingDayHourlyRate = price(3000);
        assertTrue(dan.api.userUpdate(dan.user.getId(), dan.user).execute().isSuccessful());
        MainActivity main = launchAs(dan);
        openMenu(main, Services.dico().getString("dico.driver.menu.pricing"));
        PricingFragment pricing = screen(main, PricingFragment.class);
        // Row 0 holds the take-on amount: 500 hundredths is shown as "5.0".
        assertEquals("5.0", priceField(pricing, 0).getText().toString());

        ((EditText) pricing.getView().findViewById(R.id.register_driver_pricing_area)).setText("Paris");
        // "19.99" should reach the back end as 1999; the "." in row 1 is not a number and must
        // leave the hourly rate at 3000.
        priceField(pricing, 0).setText("19.99");
        priceField(pricing, 1).setText(".");
        // Without the tick the submit only shows the missing-parameter toast; the session user's
        // take-on still at 500 shows the typed value stayed in the screen's copy.
        pricing.getView().findViewById(R.id.submit).performClick();
        assertEquals(Services.dico().getString("dico.common.parameters.missingParameter"), ShadowToast.getTextOfLatestToast());
        assertEquals(500, (int) Services.session().getCurrentUser().driver.pricing.pricingTakeOn.amount);

        ((CheckBox) pricing.getView().findViewById(R.id.price_check)).setChecked(true);
        // With the tick set, the same edits are sent; waiting for the "modify" toast marks the end
        // of the save before the stored user is read.
        pricing.getView().findViewById(R.id.submit).performClick();
        idleUntil("the saved toast", () -> Services.dico().getString("dico.common.parameters.modify").equals(ShadowToast.getTextOfLatestToast()));
        // stored reads the user back from the back end, so these checks see what was saved, not
        // the screen's copy.
        User.Pricing saved = stored(dan).driver.pricing;
        assertEquals("Paris", saved.pricingArea);
        assertEquals(1999, (int) saved.pricingTakeOn.amount);
        // 3000 unchanged shows the "." row was ignored instead of clearing or zeroing the rate.
        assertEquals(3000, (int) saved.pricingDayHourlyRate.amount);
        idleUntil("the home after the save", () -> top(main) instanceof DriverWaitingFragment);
    }

    /** The rating screen shows the driver's rate as his clients gave it, read again from the back end. */
    @Test
    public void ratingShowsTheDriversRate() throws Exception {
        // Ann is the client of a dropped-off run with dan and rates it 4 through the API before
        // the driver's app is launched.
        Account ann = signUp("ann@example.com", false);
        String runId = droppedOffRun(ann, dan);
        RunRequest.Rate rate = new RunRequest.Rate();
        rate.setValue(4);
        assertTrue(ann.api.runRequestClientRate(runId, rate, false).execute().isSuccessful());

        MainActivity main = launchAs(dan);
        openMenu(main, Services.dico().getString("dico.driver.menu.rating"));
        RatingFragment rating = screen(main, RatingFragment.class);
        // The rate arrives asynchronously, so the test waits until the text reads "4.0", the value
        // 4 shown with one decimal.
        idleUntil("the rate", () -> "4.0".equals(((TextView) rating.getView().findViewById(R.id.rating)).getText().toString()));
        assertEquals(Services.dico().getString("dico.driver.rating.text"), ((TextView) rating.getView().findViewById(R.id.rating_text)).getText().toString());
    }
}
