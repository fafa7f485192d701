/*
 * Lets the user add a new card, change a saved card's expiry date, or pay a plan with a saved
 * card. The mode depends on which of the public fields card and sub the caller set before showing
 * the fragment. onViewCreated labels the button and toolbar for that mode and hands card to the
 * CreditCardView. A tap on the add button runs the form check, then goes to submitCard, pay or
 * setModify. Each successful path pops the back stack, except paying from ConnexionActivity, which
 * asks that activity to check the user and start instead.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.StripePlan;
import com.garmevex.roby.service.api.model.StripeSubscription;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Locale;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class AddModifyCardFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated; check, submitCard and setModify read the typed number, expiry and
     * code from it, so they can only run after the view exists.
     */
    private CreditCardView cardView;

    /**
     * Set by the caller before showing the fragment, as CardListV2Fragment does: null selects add
     * mode, otherwise it is the saved card to update or charge.
     */
    public StripeCard card;
    /**
     * Only read when card is non-null; a non-null plan turns the screen into pay mode, which
     * subscribes card to this plan.
     */
    public StripePlan sub ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_add_modify_card;
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
    }

    @Override
    protected void setClickInteraction(int id) {
        super.setClickInteraction(id);
        if (id == R.id.add) {
            // Nothing is sent unless the form passes its check; then a null card means add, card
            // plus plan means pay, and card alone means expiry update.
            if (check()) {
                if (card == null)
                    submitCard();
                else if(sub != null){

                    pay();
                }else
                    setModify();
            }
        }
    }

    private void pay() {
        // Pairs the saved card's id with the plan's id; no form value is sent here, the form check
        // only gates the call.
        StripeSubscription stripeSubscription = new StripeSubscription();
        stripeSubscription.cardId = card.getId();
        stripeSubscription.planId = sub.getId();

        Services.api().stripeSubscriptionCreate(stripeSubscription).enqueue(new MyCallback<Document<StripeSubscription>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<StripeSubscription>> call, Response<Document<StripeSubscription>> response) {
                super.onResponse(call, response);
                // A response without a body is treated as failure and leaves the screen open.
                if(response.body() != null){
                    if (getActivity() instanceof ConnexionActivity)
                        getConnexionActivity().checkUserAndStart();
                    else {
                        showToast("n_dico paiement pris en compte");
                        // The subscriptions screen is found by the tag equal to its class's
                        // toString, so it must have been added under that tag for refresh to reach
                        // it before going back.
                        SubscriptionsFragment fragment = (SubscriptionsFragment)getFragmentManager().findFragmentByTag(SubscriptionsFragment.class.toString());
                        fragment.refresh();
                        getFragmentManager().popBackStack();
                    }

                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClicksEvent(R.id.add);

        AppCompatButton btn = (AppCompatButton) $(R.id.add);

        if(card == null) {
            btn.setText(Services.dico().getString("dico.payment.paymentMethod.addTitle"));
            getMainActivity().setDriverToolbar(Services.dico().getString("dico.payment.paymentMethod.addTitle"));

        } else if(sub != null) {
                // Pay mode labels the button with the plan total as its toString renders it.
                btn.setText(String.format(Locale.getDefault(), "Payer %s", sub.totalAmount.toString()));
            getMainActivity().setDriverToolbar("Payer");
        }
        else {
            btn.setText(Services.dico().getString("dico.payment.paymentMethod.updateTitle"));
            getMainActivity().setDriverToolbar(Services.dico().getString("dico.payment.paymentMethod.updateTitle"));

        }
        cardView = (CreditCardView) $(R.id.card_view);
        // In add mode this passes null, leaving the form empty.
        cardView.setCard(card);
        ((TextView)$(R.id.formTitle)).setText(Services.dico().getString("dico.payment.paymentMethod.form.title"));
    }


    /** Update mode: only the expiry date (MM/YY) of a saved card can be changed. */
    private void setModify() {
        // The expiry text is read as characters 0-1 for the month and 3-4 for a two-digit year,
        // offset by 2000: "07/26" gives expMonth 7 and expYear 2026.
        card.expMonth = Integer.valueOf(cardView.getExpDate().substring(0, 2));
        card.expYear = 2000 + Integer.valueOf(cardView.getExpDate().substring(3, 5));
        // The whole card object is sent under its id; the screen closes only when the response has
        // a body.
        Services.api().stripeCardUpdate(card.getId(), card).enqueue(new MyCallback<Document<StripeCard>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<StripeCard>> call, Response<Document<StripeCard>> response) {
                super.onResponse(call, response);
                if (response.body() != null)
                    getFragmentManager().popBackStack();
            }
        });
    }


    private boolean check() {
        return cardView.check();
    }

    public void submitCard() {
        Application.hideKeyboard(getActivity());

        String stripePublishableKey = getString(R.string.stripe_prod);
        // Unlike setModify, the year goes to Stripe as the two typed digits: "07/26" gives month 7
        // and year 26.
        Card card = new Card(cardView.getCardNumber(),
                Integer.valueOf(cardView.getExpDate().substring(0, 2)),
                Integer.valueOf(cardView.getExpDate().substring(3, 5)),
                cardView.getCCV());

        Stripe stripe = new Stripe();
        // Progress is turned on before tokenizing; only the error callback below turns it off.
        getMainActivity().setProgress(true);

        // The typed card is first exchanged with Stripe for a token using the publishable key from
        // resources.
        stripe.createToken(card, stripePublishableKey, new TokenCallback() {
            public void onSuccess(Token token) {


                // Only the token id goes to the backend, never the card number or code.
                StripeCard card = new StripeCard();
                card.tokenId = token.getId();
                Services.api().stripeCardCreate(card).enqueue(new MyCallback<Document<StripeCard>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<StripeCard>> call, Response<Document<StripeCard>> response) {
                        super.onResponse(call, response);
                        if (response.body() != null) {
                            Toast.makeText(getActivity(), Services.dico().getString("dico.payment.paymentMethod.form.success.cardAdded"), Toast.LENGTH_SHORT).show();
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }

            public void onError(Exception error) {
                Log.d("Stripe", error.getLocalizedMessage());
                showToast(error.getMessage());
                getMainActivity().setProgress(false);
            }
        });
    }

}
