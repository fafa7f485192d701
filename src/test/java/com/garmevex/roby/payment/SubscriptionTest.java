/*
 * Robolectric tests of the driver's subscription plans, each from a freshly signed-up driver.
 * plans() opens the plans screen and waits until its radio group holds four options, one of them
 * checked. The first test shows that submitting needs the terms box ticked, and that the free plan
 * then leads to the driver's waiting screen. The second saves a card and picks the third option.
 * It pays with the card, checks that the back end holds one premiumMonthly subscription, and that
 * the plans screen shows it as current afterwards.
 */
package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.payment.AddModifyCardFragment;
import com.garmevex.roby.fragments.main.payment.CardListV2Fragment;
import com.garmevex.roby.fragments.main.payment.SubscriptionsFragment;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.StripeSubscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The driver's subscription: the free plan, or a paid plan paid with a saved card. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * The only account in these tests, both subscriber and payer.
     */
    private Account driver;

    @Before
    public void setUp() throws Exception {
        // Runs first, so a ButterKnife click gate left shut by an earlier test cannot swallow the
        // submit clicks.
        clicksOpen();
        freshApp();
        driver = signUp("dan@example.com", true);
    }

    /** As the drawer's "subscription" entry: the plans, the current one chosen. */
    private MainActivity plans() throws Exception {
        MainActivity main = launchAs(driver);
        main.navigateReplaceToFragment(new SubscriptionsFragment());
        // RadioGroup reports -1 while nothing is checked, so the wait ends only once the current
        // plan has been loaded and checked.
        idleUntil("the plans", () -> top(main) instanceof SubscriptionsFragment
                && ((RadioGroup) main.findViewById(R.id.r_group)).getChildCount() == 4
                && ((RadioGroup) main.findViewById(R.id.r_group)).getCheckedRadioButtonId() != -1);
        return main;
    }

    @Test
    public void freePlanLeadsHome() throws Exception {
        MainActivity main = plans();
        // A new driver starts on the free option.
        assertEquals(R.id.free_description, ((RadioGroup) main.findViewById(R.id.r_group)).getCheckedRadioButtonId());
        main.findViewById(R.id.submit).performClick();
        // Without the terms box the submit is refused with the missing-parameter message, and the
        // screen stays put.
        assertEquals(Services.dico().getString("dico.payment.subscription.terms.errors.missingParameter"), dialogMessage());

        ((CheckBox) main.findViewById(R.id.terms_check)).setChecked(true);
        main.findViewById(R.id.submit).performClick();
        idleUntil("the home screen", () -> top(main) instanceof DriverWaitingFragment);
    }

    @Test
    public void paidPlanWithSavedCard() throws Exception {
        // The saved card is the single row the card list must show below.
        savedCard(driver, "5555555555554444");
        MainActivity main = plans();
        RadioGroup group = main.findViewById(R.id.r_group);
        // Index 2 is the third of the four options, the paid plan checked for again at the end.
        group.check(group.getChildAt(2).getId());
        ((CheckBox) main.findViewById(R.id.terms_check)).setChecked(true);
        main.findViewById(R.id.submit).performClick();
        // Waits for the list's single card row to be laid out before it is clicked.
        idleUntil("the cards", () -> top(main) instanceof CardListV2Fragment
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler)).getChildCount() == 1);
        ((RecyclerView) top(main).getView().findViewById(R.id.recycler)).getChildAt(0).performClick();
        idleUntil("the card to pay with", () -> top(main) instanceof AddModifyCardFragment);
        // The pay button's label carries the plan's price, 29.00€.
        assertEquals("Payer 29.00€", text(main, R.id.add));
        top(main).getView().findViewById(R.id.add).performClick();

        idleUntil("the cards again", () -> top(main) instanceof CardListV2Fragment);
        // The back end holds exactly one subscription, on the premiumMonthly plan.
        List<StripeSubscription> subscriptions = driver.api.stripeSubscriptionGetAll().execute().body().asList();
        assertEquals(1, subscriptions.size());
        assertEquals("premiumMonthly", subscriptions.get(0).planId);

        // Back on the plans, the paid one is the current one.
        main.onBackPressed();
        // Going back from the cards returns to the plans, which load the current plan afresh.
        idleUntil("the plans again", () -> top(main) instanceof SubscriptionsFragment);
        RadioGroup again = main.findViewById(R.id.r_group);
        // The screen is rebuilt, so the wait needs four options again with the third one checked.
        idleUntil("the paid plan chosen", () -> again.getChildCount() == 4 && again.getCheckedRadioButtonId() == again.getChildAt(2).getId());
        // The terms box shows as ticked for a driver with a paid plan.
        assertTrue(((CheckBox) main.findViewById(R.id.terms_check)).isChecked());
    }
}
