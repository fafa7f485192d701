/*
 * Lists the user's saved cards from the backend in one of two modes held in type. In MODIFY_CARD
 * mode the user can open a card for editing, delete it or make it the default. In PAYMENT_CARD
 * mode the user picks one card and validates the current run request's payment with it.
 * getAllCards fetches the list and builds a new CardListAdapter each time, with this fragment as
 * its listener, so card taps, deletes and default switches come back to onCardSelected,
 * onCardDeleted and onCardDefaultChecked. Deletes and default changes end by fetching the list
 * again, so the screen reflects the backend's answer.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.StripePlan;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class CardListV2Fragment extends BaseFragment implements CardListAdapter.StripeCardClickListener {

    CardListAdapter adapter;
    /**
     * A fragment built without newInstance keeps the int default 0 for type, so it runs as
     * MODIFY_CARD.
     */
    public static final int MODIFY_CARD = 0;
    public static final int PAYMENT_CARD = 1;
    /**
     * Handed to the adapter and to AddModifyCardFragment on a card tap; when set, tapping a card
     * in modify mode opens the pay screen rather than the expiry editor.
     */
    public StripePlan sub;
    /**
     * Set by newInstance and stored in the arguments, so a fragment recreated by the system keeps
     * its mode.
     */
    public int type;
    /**
     * Set only by a tap in PAYMENT_CARD mode; while it is null the validate button shows an error
     * dialog instead of paying.
     */
    StripeCard selectedStripeCard;


    /**
     * These fields are filled by CardListV2Fragment_ViewBinding when onCreateView binds the
     * inflated layout, so they are usable from onViewCreated on.
     */
    @BindView(R.id.add)
    TextView addTextView;
    @BindView(R.id.history_container)
    LinearLayout historyContainer;
    @BindView(R.id.formTitle)
    TextView formTitle;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.validate_button)
    Button validateButton;
    @BindView(R.id.history_title)
    TextView historyTitle;
    @BindView(R.id.history_button_title)
    TextView historyButtonTitle;

    /**
     * The mode is written both to the field and to the arguments; onCreate reads the argument
     * back, with the field as fallback.
     */
    public static CardListV2Fragment newInstance(int type) {
        CardListV2Fragment cardList = new CardListV2Fragment();
        cardList.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        cardList.setArguments(args);
        return cardList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the system recreates the fragment the field starts at 0 again, and this restores
        // the real mode from the arguments.
        if (getArguments() != null)
            type = getArguments().getInt("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        // Binding also wires the add view's click to addClicked.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.add)
    public void addClicked() {
        // The new screen is opened with card left null, which puts it in add mode.
        navConnection(new AddModifyCardFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.payment.paymentMethod.listTitle"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null user, or a client, gets the client toolbar reset; only a known non-client gets
        // the driver toolbar reset.
        if (getUser() != null && !getUser().isClient)
            getNavigationActivity().setDriverToolbar(null);
        else
            getNavigationActivity().setClientToolbar(null);
        getNavigationActivity().enableViews(false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The fetch is asynchronous: the recycler has no adapter until the response arrives, so
        // taps cannot reach the listener methods before then.
        getAllCards();
        underlineTextView(R.id.add);
        setUI("dico.payment.paymentMethod");

        formTitle.setText(Services.dico().getString("dico.payment.paymentMethod.form.title"));
        validateButton.setText(Services.dico().getString("dico.payment.paymentMethod.useTitle"));
        historyButtonTitle.setText(Services.dico().getString("dico.payment.paymentMethod.paymentHistory"));

        // Payment mode hides the history block and the add link; the validate button is shown only
        // once a card is picked.
        if (type == PAYMENT_CARD) {
            historyTitle.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            addTextView.setVisibility(View.GONE);
            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedStripeCard != null) {
                        RunRequest.Payment payment = new RunRequest.Payment();
                        payment.setMethod("stripe");
                        payment.setStripe(selectedStripeCard.getId());
                        // The amount sent is the charged amount when present, otherwise the driver
                        // amount: with chargedAmount null and driverAmount 20, clientAmount
                        // becomes 20.
                        payment.clientAmount = getRunRequest().payment.chargedAmount != null ? getRunRequest().payment.chargedAmount : getRunRequest().payment.driverAmount;

                        Services.api().runRequestClientValidatePayment(REBUDatas.getInstance().runRequest.getId(), payment)
                                .enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        super.onResponse(call, response);
                                        // Only a successful HTTP status moves on to
                                        // NotationFragment; other statuses leave the user on this
                                        // list.
                                        if (response.isSuccessful())
                                            navFragment(new NotationFragment(), false, false, true,false);
                                    }

                                    @Override
                                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                        super.onFailure(call, t);
                                        showToast(Services.dico().getString("dico.payment.paymentMethod.form.errors.addCreditCardFailed") + " " + t.getLocalizedMessage());

                                    }
                                });
                    } else
                        AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.payment.paymentMethod.form.errors.addCreditCardFailed"), null);

                }
            });
        } else {
            historyTitle.setText(Services.dico().getString("dico.payment.paymentMethod.form.historyTitle", "Historique"));
            // In modify mode the history block opens the payment history screen.
            historyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getNavigationActivity().navFragment(new PaymentHistoryFragment(), false, false, false,true);
                }
            });
        }
    }

    /**
     * Left empty; it exists because StripeCardClickListener extends View.OnClickListener.
     */
    @Override
    public void onClick(View v) {

    }

    private void getAllCards() {
        Services.api().stripeCardGetAll().enqueue(new MyCallback<Document<StripeCard>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<StripeCard>> call, Response<Document<StripeCard>> response) {
                super.onResponse(call, response);
                if (response.body() != null) {

                    // A new adapter replaces the old one on every fetch. Delete buttons and
                    // default switches are shown only in MODIFY_CARD mode, through the showDelete
                    // flag.
                    adapter = new CardListAdapter(getActivity(), response.body().asList(), CardListV2Fragment.this, type == MODIFY_CARD);
                    adapter.setSub(sub);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<Document<StripeCard>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Override
    public void onCardSelected(View view, StripeCard card) {
        // Only the two mode constants are handled; any other type value ignores the tap.
        switch (type) {
            case MODIFY_CARD:
                AddModifyCardFragment addModifyCardFragment = new AddModifyCardFragment();
                addModifyCardFragment.card = card;
                // Forwarding sub lets a set plan turn the next screen into the pay flow for this
                // card.
                addModifyCardFragment.sub = sub;
                ((BaseActivity) getActivity()).navFragment(addModifyCardFragment,
                        false, true, true,true);
            break;
            case PAYMENT_CARD: {
                selectedStripeCard = card;
                validateButton.setVisibility(View.VISIBLE);
                // The adapter marks the picked card by id and redraws every row, so exactly the
                // chosen card shows its tick.
                adapter.setStripeCardSelectedId(selectedStripeCard.getId());
            }
            break;
        }
    }

    @Override
    public void onCardDeleted(View view, StripeCard card) {
        // Deletion waits for the user's confirmation in the dialog.
        AlertDialogUtils.showalertDialog(getActivity(), Services.dico().getString("dico.payment.paymentMethod.deleteConfirmation"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Services.api().stripeCardDelete(card.getId()).enqueue(new MyCallback<Void>(getActivity()) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        super.onResponse(call, response);
                        // Any response, even an error status, refetches the list, so a card stays
                        // visible if the backend kept it.
                        getAllCards();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        super.onFailure(call, t);
                        AlertDialogUtils.showalertDialog(getActivity(), Services.dico().getString("dico.payment.paymentMethod.form.errors.deleteCreditCardFailed"), Services.dico().getString("dico.common.navigation.ok"), null);

                    }
                });
            }
        });
    }

    @Override
    public void onCardDefaultChecked(boolean isChecked, StripeCard card) {
        // The card is changed in place and sent whole. On success the list is refetched, so every
        // row's default flag comes from the backend. On failure the flag is reverted and the rows
        // redrawn, so the switch matches the stored value again.
        card.defaultCard = isChecked;
        Services.api().stripeCardUpdate(card.getId(), card).enqueue(new MyCallback<Document<StripeCard>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<StripeCard>> call, Response<Document<StripeCard>> response) {
                super.onResponse(call, response);
                getAllCards();
            }

            @Override
            public void onFailure(Call<Document<StripeCard>> call, Throwable t) {
                super.onFailure(call, t);
                card.defaultCard = !isChecked;
                adapter.notifyDataSetChanged();
            }
        });

    }
}
