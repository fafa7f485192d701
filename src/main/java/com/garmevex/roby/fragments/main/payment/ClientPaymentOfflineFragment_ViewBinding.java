/*
 * Connects ClientPaymentOfflineFragment to its inflated layout for ButterKnife. The constructor
 * looks up each view by id in the source view and stores it in the matching fragment field, and
 * unbind clears those fields again. ButterKnife.bind in the fragment's onCreateView leads to this
 * constructor, so the fields are set before onViewCreated runs. The fragment fields are
 * package-private so that this class, in the same package, can assign them directly.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class ClientPaymentOfflineFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private ClientPaymentOfflineFragment target;

    public ClientPaymentOfflineFragment_ViewBinding(ClientPaymentOfflineFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when an id is missing from
        // the layout or the view has another type, so the layout must contain all fifteen ids with
        // these view types.
        target.clientPaymentOfflineMethod = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_method, "field 'clientPaymentOfflineMethod'", TextView.class);
        target.clientPaymentOfflineTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_title, "field 'clientPaymentOfflineTitle'", TextView.class);
        target.mClientPaymentOfflinePrice = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_price, "field 'mClientPaymentOfflinePrice'", EditText.class);
        target.mClientPaymentOfflineCurrency = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_currency, "field 'mClientPaymentOfflineCurrency'", TextView.class);
        target.mClientPaymentOfflineGenerate = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_generate, "field 'mClientPaymentOfflineGenerate'", Button.class);
        target.clientPaymentOfflineCodeTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_code_title, "field 'clientPaymentOfflineCodeTitle'", TextView.class);
        target.clientPaymentOfflineCode = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_code, "field 'clientPaymentOfflineCode'", TextView.class);
        target.clientPaymentOfflineValidate = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_validate, "field 'clientPaymentOfflineValidate'", Button.class);
        target.clientPaymentOfflineCodeContainer = Utils.findRequiredViewAsType(source, R.id.client_payment_offline_code_container, "field 'clientPaymentOfflineCodeContainer'", LinearLayout.class);
        target.mTipsLayout = Utils.findRequiredViewAsType(source, R.id.tips_layout, "field 'mTipsLayout'", LinearLayout.class);
        target.mTipsTitle = Utils.findRequiredViewAsType(source, R.id.tips_title, "field 'mTipsTitle'", TextView.class);
        target.mTipsFirstButton = Utils.findRequiredViewAsType(source, R.id.tips_first_button, "field 'mTipsFirstButton'", Button.class);
        target.mTipsSecondButton = Utils.findRequiredViewAsType(source, R.id.tips_second_button, "field 'mTipsSecondButton'", Button.class);
        target.mTipsThirdButton = Utils.findRequiredViewAsType(source, R.id.tips_third_button, "field 'mTipsThirdButton'", Button.class);
        target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
    }

    @Override
    public void unbind() {
        ClientPaymentOfflineFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clientPaymentOfflineMethod = null;
        target.clientPaymentOfflineTitle = null;
        target.mClientPaymentOfflinePrice = null;
        target.mClientPaymentOfflineCurrency = null;
        target.mClientPaymentOfflineGenerate = null;
        target.clientPaymentOfflineCodeTitle = null;
        target.clientPaymentOfflineCode = null;
        target.clientPaymentOfflineValidate = null;
        target.clientPaymentOfflineCodeContainer = null;
        target.mTipsLayout = null;
        target.mTipsTitle = null;
        target.mTipsFirstButton = null;
        target.mTipsSecondButton = null;
        target.mTipsThirdButton = null;
        target.bottomDebugView = null;
    }
}
