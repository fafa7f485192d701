/*
 * Looks up nineteen views in the pro account summary layout by resource id and stores each one in
 * the matching field of the summary fragment, then sets all nineteen fields back to null on
 * unbind. The constructor needs a layout that holds every listed id, since each lookup is required
 * and fails when a view is absent or has another type. The only state is the target reference.
 * Once unbind() has run it is null, so the binding works exactly once.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.InterceptableScrollView;

public class ProAccountSummaryFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind(); while it is null, any later unbind() call
     * throws.
     */
    private ProAccountSummaryFragment target;

    /**
     * source is the root of the inflated layout; lookups run in declaration order, so the first
     * missing or mistyped id stops binding and leaves later fields unset.
     */
    public ProAccountSummaryFragment_ViewBinding(ProAccountSummaryFragment target, View source) {
        this.target = target;
        // The quoted text only names the field in the exception message raised when the id is
        // missing or the view is not a TextView.
        target.mProTitle = Utils.findRequiredViewAsType(source, R.id.pro_summary_title,
                "field 'mProTitle'",
                TextView.class);
        target.mProSubtitleInfo = Utils.findRequiredViewAsType(source, R.id.pro_summary_subtitle_info,
                "field 'mProSubtitleInfo'",
                TextView.class);
        target.mProCompany = Utils.findRequiredViewAsType(source, R.id.pro_summary_company,
                "field 'mProCompany'",
                TextView.class);
        target.mProAddress = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_place_address,
                "field 'mProAddress'",
                TextView.class);
        target.mProAddressSubtitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_place_address_subtitle,
                "field 'mProAddressSubtitle'",
                TextView.class);
        // The only Button in this binding; casting to Button fails if the layout puts another view
        // type under this id.
        target.mProValidateButton = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_validate_action,
                "field 'mProValidateButton'",
                Button.class);
        target.mProSummaryEmail = Utils.findRequiredViewAsType(source, R.id.pro_summary_email,
                "field 'mProSummaryEmail'",
                TextView.class);
        target.mProSummaryPhone = Utils.findRequiredViewAsType(source, R.id.pro_summary_phone,
                "field 'mProSummaryPhone'",
                TextView.class);
        target.mProSummaryCompanyTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_company_title,
                "field 'mProSummaryCompanyTitle'",
                TextView.class);
        target.mProSummaryContactTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_contact_title,
                "field 'mProSummaryContactTitle'",
                TextView.class);
        target.mProSummaryContact = Utils.findRequiredViewAsType(source, R.id.pro_summary_contact,
                "field 'mProSummaryContact'",
                TextView.class);
        target.mProSummaryEmailTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_email_title,
                "field 'mProSummaryEmailTitle'",
                TextView.class);
        target.mProSummaryPhoneTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_phone_title,
                "field 'mProSummaryPhoneTitle'",
                TextView.class);
        target.mProSummaryPlaceAddressTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_place_address_title,
                "field 'mProSummaryPlaceAddressTitle'",
                TextView.class);
        // Only the reference is stored; no MapView lifecycle method is called here.
        target.mProSummaryMapView = Utils.findRequiredViewAsType(source, R.id.pro_summary_map,
                "field 'mProSummaryMapView'",
                MapView.class);
        // Typed as the app's InterceptableScrollView, so the layout must declare that class for
        // this id, not a plain ScrollView.
        target.mMainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll_view,
                "field 'mMainScrollView'",
                InterceptableScrollView.class);
        // The split string concatenates to "field 'vehicleListLayout'", the same message form as
        // the others.
        target.vehicleListLayout = Utils.findRequiredViewAsType(source, R.id.vehicle_list_layout
                , "field " +
                        "'vehicleListLayout'",
                LinearLayout.class);
        target.proSummaryVehicleListTitle = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_vehicle_list_title,
                "field 'proSummaryVehicleListTitle'",
                TextView.class);
        target.proSummaryVehicleListPlaceholder = Utils.findRequiredViewAsType(source,
                R.id.pro_summary_vehicle_list_placeholder,
                "field 'proSummaryVehicleListPlaceholder'",
                TextView.class);
    }

    /**
     * Releases every view reference so the fragment does not keep a view hierarchy that has been
     * torn down.
     */
    @Override
    public void unbind() {
        ProAccountSummaryFragment target = this.target;
        // A second unbind() on the same binding lands here, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the already-cleared check holds even if a field
        // assignment below fails.
        this.target = null;

        // The nulling list mirrors the constructor one for one; a field added there must also be
        // added here, or it keeps its view.
        target.mProTitle = null;
        target.mProSubtitleInfo = null;
        target.mProCompany = null;
        target.mProAddress = null;
        target.mProAddressSubtitle = null;
        target.mProValidateButton = null;
        target.mProSummaryEmail = null;
        target.mProSummaryPhone = null;
        target.mProSummaryCompanyTitle = null;
        target.mProSummaryContactTitle = null;
        target.mProSummaryContact = null;
        target.mProSummaryEmailTitle = null;
        target.mProSummaryPhoneTitle = null;
        target.mProSummaryPlaceAddressTitle = null;
        target.mProSummaryMapView = null;
        target.mMainScrollView = null;
        target.vehicleListLayout = null;
        target.proSummaryVehicleListTitle = null;
        target.proSummaryVehicleListPlaceholder = null;
    }
}
