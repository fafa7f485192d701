/*
 * Shows the title and price of one store product and lets the user buy it. onCreate reads the
 * product id from the config. Once the view exists, an asynchronous inventory query for that id
 * fills the two labels, and the button starts the purchase flow for the same id through the main
 * activity's helper. Each failure path (no inventory, product absent from it, helper busy with
 * another async operation, failed or unverified purchase) shows an error dialog whose button goes
 * back, while a completed purchase of that id shows a thank-you dialog leading to
 * ProAccountOrderFragment. The toolbar is styled on resume and switched back when the view is
 * destroyed.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.iabhelpers.IabHelper;
import com.garmevex.roby.tools.iabhelpers.IabResult;
import com.garmevex.roby.tools.iabhelpers.Inventory;
import com.garmevex.roby.tools.iabhelpers.Purchase;
import com.garmevex.roby.tools.iabhelpers.SkuDetails;

import java.util.ArrayList;

public class ProAccountPurchaseFragment extends BaseFragment {
    /**
     * Request code passed with every purchase flow launched from this fragment.
     */
    private static final int RC_REQUEST = 10001;
    /** The store's product of the pro account, from the config. */
    private String productId;
    @BindView(R.id.header)
    TextView header;
    @BindView(R.id.product_title)
    TextView productTitle;
    @BindView(R.id.product_price)
    TextView productPrice;
    @BindView(R.id.pro_buy_validate_action)
    Button proBuyValidateAction;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView only calls super and binds, naming no layout itself, so the layout is
        // chosen through this field, which must be set here before the view is created.
        idLayout = R.layout.fragment_pro_buy;
        // Read once per creation; both the inventory query and the purchase flow use this value,
        // so a config change after onCreate is not seen until the fragment is created again.
        productId = Services.config().inAppPurchases.pro.productId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styles the toolbar for this screen on every resume; onDestroyView switches it back.
        getMainActivity().hideToolBar(false);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.client.pro.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Switches the views, the toolbar and the icon colour back to the values other screens
        // use, so leaving this screen does not leave them white and enabled.
        getNavigationActivity().enableViews(false);
        getNavigationActivity().setClientToolbar(null);
        getNavigationActivity().setNavigationIconColor(Color.BLACK);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is hidden either in the query callback or in the catch below, so each
        // outcome clears it.
        getMainActivity().setProgress(true);
        // The query asks only about the configured product, so the inventory holds details for at
        // most that one id.
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        try {
            // Returns at once; the listener runs later, so the header and the button below are set
            // before any price is shown.
            getMainActivity().getIABHelper().queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Only the inventory's null-ness picks the branch below; the result argument
                    // is not read.
                    getMainActivity().setProgress(false);
                    if(inv != null){
                        SkuDetails proAccount = inv.getSkuDetails(productId);
                        if(proAccount != null){
                            // Price and title are shown as the store formats them, with no local
                            // formatting.
                            productPrice.setText(proAccount.getPrice());
                            productTitle.setText(proAccount.getTitle());
                        }else{
                            // The inventory came back but holds no details for the configured id.
                            AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à la récupération de l'achat intégré Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();//Go back in this case
                                }
                            });
                        }
                    }else{
                        AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à la récupération de l'achat intégré Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();//Go back in this case
                            }
                        });
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown when the helper is still running another async operation; the listener will
            // then never run, so the spinner has to be hidden here.
            e.printStackTrace();
            getMainActivity().setProgress(false);
            AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à la récupération de l'achat intégré Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();//Go back in this case
                }
            });
        }

        header.setText("Activation de votre compte conciergerie");

        // The button works before the query finishes, since launching needs only productId and not
        // the fetched details.
        proBuyValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    launchPurchaseConciergerie();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    // Starts the in-app purchase flow for the Conciergerie account.
    public void launchPurchaseConciergerie(){
        Log.d("IABHELPER", "Launching purchase flow for Conciergerie.");
        try {
            // The listener runs once the store reports back, either with a failure result or with
            // the purchase.
            getMainActivity().getIABHelper().launchPurchaseFlow(getActivity(), productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                        /**
                         * Callback that notifies when a purchase is finished.
                         * @param result Result of the purchase.
                         * @param purchase Purchase information.
                         */
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            Log.d("IABHELPER", "Purchase finished: " + result + ", purchase: " + purchase);
                            // Checked first so the purchase object is not read when the store
                            // reports a failure.
                            if(result.isFailure()){
                                Log.e("IABHELPER", "Error purchasing: " + result);
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à l'achat de la Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();//Go back in this case
                                    }
                                });
                                return;
                            }

                            // verifyDeveloperPayload returns true for any purchase, so this branch
                            // is not taken with the code as shown.
                            if(!verifyDeveloperPayload(purchase)){
                                Log.e("IABHELPER", "Error purchasing. Authenticity verification failed.");
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à l'achat de la Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();//Go back in this case
                                    }
                                });
                                return;
                            }

                            Log.d("IABHELPER", "Purchase successful.");

                            // Only the configured id leads to the thank-you dialog; a purchase of
                            // any other id ends the callback with no dialog and no navigation.
                            if(purchase.getSku().equals(productId)) {
                                Log.d("IABHELPER", "Purchase Conciergerie is done.");
                                AlertDialogUtils.showAlertDialog(getActivity(), "Merci d'avoir acheté le service Conciergerie !", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Navigation waits for the user to close the dialog.
                                        navMain(new ProAccountOrderFragment());
                                    }
                                });
                            }
                        }
               }, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            // No purchase was started; the user sees the error and is sent back.
            Log.e("IABHELPER", "Error launching purchase flow. Another async operation in progress.");
            AlertDialogUtils.showErrorAlertDialog(getActivity(), "Une erreur s'est produite à l'achat de la Conciergerie, veuillez réessayer ultérieurement.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();//Go back in this case
                }
            });
        }
    }

    /** Accepts every purchase; the developer payload is read but not checked. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }
}
