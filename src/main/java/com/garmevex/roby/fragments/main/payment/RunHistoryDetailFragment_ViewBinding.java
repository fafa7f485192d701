/*
 * Connects a RunHistoryDetailFragment to its inflated layout. The constructor looks up fifty-six
 * views by id under the root it is given and writes each one, cast to the field's type, into the
 * matching field of the fragment, and unbind writes null back into the same fields. The binding
 * holds only its target, so the two calls form a pair: construct once per view hierarchy, then
 * unbind once, after which a second unbind throws. The views cover the run's map, date, status,
 * addresses, type, price, tips, driver, vehicle, client, ratings and contact buttons, plus the
 * scroll view and bottom container.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;

public class RunHistoryDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is non-null from construction until the first unbind, and it is
   * the only state this binding keeps.
   */
  private RunHistoryDetailFragment target;

  /**
   * source must be the root that contains every id below. Each lookup throws with the quoted field
   * description when an id is missing or its view is not an instance of the requested class, and
   * fields set by earlier lines stay set on the fragment when a later one fails.
   */
  public RunHistoryDetailFragment_ViewBinding(RunHistoryDetailFragment target, View source) {
    this.target = target;

    // The lookups run in a fixed order but do not depend on one another; a layout without
    // run_detail_map fails here, before any other field is assigned.
    target.runDetailMap = Utils.findRequiredViewAsType(source, R.id.run_detail_map, "field 'runDetailMap'", ImageView.class);
    target.runDetailDateIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_date_icon, "field 'runDetailDateIcon'", AppCompatImageView.class);
    target.runDetailDate = Utils.findRequiredViewAsType(source, R.id.run_detail_date, "field 'runDetailDate'", TextView.class);
    target.runDetailDriverIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_icon, "field 'runDetailDriverIcon'", AppCompatImageView.class);
    target.runDetailDriverName = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_name, "field 'runDetailDriverName'", TextView.class);
    target.runDetailDriverFavoriteIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_favorite_icon, "field 'runDetailDriverFavoriteIcon'", AppCompatImageView.class);
    target.runDetailVehicleIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_vehicle_icon, "field 'runDetailVehicleIcon'", AppCompatImageView.class);
    target.runDetailVehicleTypeName = Utils.findRequiredViewAsType(source, R.id.run_detail_vehicle_type_name, "field 'runDetailVehicleTypeName'", TextView.class);
    target.runDetailTaxiNumber = Utils.findRequiredViewAsType(source, R.id.run_detail_taxi_number, "field 'runDetailTaxiNumber'", TextView.class);
    target.runDetailPrice = Utils.findRequiredViewAsType(source, R.id.run_detail_price, "field 'runDetailPrice'", TextView.class);
    // The field name and the id differ here: runDetailPaymentMethod receives whatever view carries
    // run_detail_price_icon, because the pairing rests on this id alone.
    target.runDetailPaymentMethod = Utils.findRequiredViewAsType(source, R.id.run_detail_price_icon, "field 'runDetailPaymentMethod'", AppCompatImageView.class);
    target.runDetailPriceContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_price_container, "field 'runDetailPriceContainer'", LinearLayout.class);
    // The view under this id must be a CustomRatingBarMenu instance, not a plain rating bar, or
    // the typed lookup throws; the same holds for the client rating further down.
    target.runDetailDriverRating = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_rating, "field 'runDetailDriverRating'", CustomRatingBarMenu.class);
    target.runDetailStatus = Utils.findRequiredViewAsType(source, R.id.run_detail_status, "field 'runDetailStatus'", TextView.class);
    target.runDetailIconFrom = Utils.findRequiredViewAsType(source, R.id.run_detail_icon_from, "field 'runDetailIconFrom'", AppCompatImageView.class);
    target.runDetailFromAddress = Utils.findRequiredViewAsType(source, R.id.run_detail_from_address, "field 'runDetailFromAddress'", TextView.class);
    target.runDetailIconSpacer = Utils.findRequiredViewAsType(source, R.id.run_detail_icon_spacer, "field 'runDetailIconSpacer'", AppCompatImageView.class);
    target.runDetailIconTo = Utils.findRequiredViewAsType(source, R.id.run_detail_icon_to, "field 'runDetailIconTo'", AppCompatImageView.class);
    target.runDetailToAddress = Utils.findRequiredViewAsType(source, R.id.run_detail_to_address, "field 'runDetailToAddress'", TextView.class);
    // runDetailCancelRun and runDetailReceiptButton are typed as Button, while the rating buttons
    // further down are typed as AppCompatButton, so each id must resolve to a view of its own
    // field's class.
    target.runDetailCancelRun = Utils.findRequiredViewAsType(source, R.id.run_detail_cancel_run, "field 'runDetailCancelRun'", Button.class);
    target.runDetailTypeIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_type_icon, "field 'runDetailTypeIcon'", AppCompatImageView.class);
    target.runDetailType = Utils.findRequiredViewAsType(source, R.id.run_detail_type, "field 'runDetailType'", TextView.class);
    target.runDetailTypeContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_type_container, "field 'runDetailTypeContainer'", LinearLayout.class);
    // runDetailContainer is one of three CardView fields, together with runDetailDriverContainer
    // and runDetailClientContainer; a layout that turns any of them into another view class fails
    // here.
    target.runDetailContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_container, "field 'runDetailContainer'", CardView.class);
    target.runDetailTaxiNumberIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_taxi_number_icon, "field 'runDetailTaxiNumberIcon'", AppCompatImageView.class);
    target.runDetailDriverLeftContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_left_container, "field 'runDetailDriverLeftContainer'", LinearLayout.class);
    target.runDetailDriverContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_container, "field 'runDetailDriverContainer'", CardView.class);
    // runDetailPhoneButton and runDetailWaButton must be AppCompatImageButton instances, while
    // runDetailContactContainer is bound separately as a LinearLayout.
    target.runDetailPhoneButton = Utils.findRequiredViewAsType(source, R.id.run_detail_phone_button, "field 'runDetailPhoneButton'", AppCompatImageButton.class);
    target.runDetailWaButton = Utils.findRequiredViewAsType(source, R.id.run_detail_wa_button, "field 'runDetailWaButton'", AppCompatImageButton.class);
    target.runDetailContactContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_contact_container, "field 'runDetailContactContainer'", LinearLayout.class);
    target.runDetailClientIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_client_icon, "field 'runDetailClientIcon'", AppCompatImageView.class);
    target.runDetailClientName = Utils.findRequiredViewAsType(source, R.id.run_detail_client_name, "field 'runDetailClientName'", TextView.class);
    target.runDetailClientLeftContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_client_left_container, "field 'runDetailClientLeftContainer'", LinearLayout.class);
    target.runDetailClientRating = Utils.findRequiredViewAsType(source, R.id.run_detail_client_rating, "field 'runDetailClientRating'", CustomRatingBarMenu.class);
    target.runDetailClientContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_client_container, "field 'runDetailClientContainer'", CardView.class);
    target.runDetailRunTitle = Utils.findRequiredViewAsType(source, R.id.run_detail_run_title, "field 'runDetailRunTitle'", TextView.class);
    target.runDetailDriverTitle = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_title, "field 'runDetailDriverTitle'", TextView.class);
    target.runDetailClientTitle = Utils.findRequiredViewAsType(source, R.id.run_detail_client_title, "field 'runDetailClientTitle'", TextView.class);
    target.runDetailReceiptButton = Utils.findRequiredViewAsType(source, R.id.run_detail_receipt_button, "field 'runDetailReceiptButton'", Button.class);
    // scrollView and bottomContainer use ids without the run_detail_ prefix, but they are looked
    // up under the same root as the rest.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.runDetailDriverRatingIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_rating_icon, "field 'runDetailDriverRatingIcon'", AppCompatImageView.class);
    target.runDetailDriverRatingTitle = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_rating_title, "field 'runDetailDriverRatingTitle'", TextView.class);
    target.runDetailDriverRatingContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_rating_container, "field 'runDetailDriverRatingContainer'", LinearLayout.class);
    target.runDetailClientRatingIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_client_rating_icon, "field 'runDetailClientRatingIcon'", AppCompatImageView.class);
    target.runDetailClientRatingTitle = Utils.findRequiredViewAsType(source, R.id.run_detail_client_rating_title, "field 'runDetailClientRatingTitle'", TextView.class);
    target.runDetailClientRatingContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_client_rating_container, "field 'runDetailClientRatingContainer'", LinearLayout.class);
    // runDetailTipsIcon, runDetailTips and runDetailTipsContainer form one group of icon, text and
    // LinearLayout, which is the same shape used for the type row and both rating rows.
    target.runDetailTipsIcon = Utils.findRequiredViewAsType(source, R.id.run_detail_tips_icon, "field 'runDetailTipsIcon'", AppCompatImageView.class);
    target.runDetailTips = Utils.findRequiredViewAsType(source, R.id.run_detail_tips, "field 'runDetailTips'", TextView.class);
    target.runDetailTipsContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_tips_container, "field 'runDetailTipsContainer'", LinearLayout.class);
    target.runDetailPriceAllContainer = Utils.findRequiredViewAsType(source, R.id.run_detail_price_all_container, "field 'runDetailPriceAllContainer'", LinearLayout.class);
    // The view found under each rating-button id must be an AppCompatButton instance, or the type
    // check throws.
    target.runDetailDriverRatingButton = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_rating_button, "field 'runDetailDriverRatingButton'", AppCompatButton.class);
    target.runDetailClientRatingButton = Utils.findRequiredViewAsType(source, R.id.run_detail_client_rating_button, "field 'runDetailClientRatingButton'", AppCompatButton.class);
    target.runDetailDriverNameLayout = Utils.findRequiredViewAsType(source, R.id.run_detail_driver_name_layout, "field 'runDetailDriverNameLayout'", LinearLayout.class);
    target.runDetailTaxiNumberLayout = Utils.findRequiredViewAsType(source, R.id.run_detail_taxi_number_layout, "field 'runDetailTaxiNumberLayout'", LinearLayout.class);
    target.runDetailVehicleLayout = Utils.findRequiredViewAsType(source, R.id.run_detail_vehicle_layout, "field 'runDetailVehicleLayout'", LinearLayout.class);
    // bottomContainer is the last lookup, so every field of the fragment is filled only once it
    // succeeds and the constructor returns.
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
  }

  /**
   * Drops the fragment's references to every bound view, so those views are no longer held through
   * these fields once the hierarchy goes away; call it once per binding.
   */
  @Override
  public void unbind() {
    RunHistoryDetailFragment target = this.target;
    // A second unbind on the same binding throws here, because the line below has already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the check above catches any later call, while
    // the local copy is still used for the nulling that follows.
    this.target = null;

    // The fields are nulled in the same order they were bound; after this, code in the fragment
    // that reads any of them gets null.
    target.runDetailMap = null;
    target.runDetailDateIcon = null;
    target.runDetailDate = null;
    target.runDetailDriverIcon = null;
    target.runDetailDriverName = null;
    target.runDetailDriverFavoriteIcon = null;
    target.runDetailVehicleIcon = null;
    target.runDetailVehicleTypeName = null;
    target.runDetailTaxiNumber = null;
    target.runDetailPrice = null;
    target.runDetailPaymentMethod = null;
    target.runDetailPriceContainer = null;
    target.runDetailDriverRating = null;
    target.runDetailStatus = null;
    target.runDetailIconFrom = null;
    target.runDetailFromAddress = null;
    target.runDetailIconSpacer = null;
    target.runDetailIconTo = null;
    target.runDetailToAddress = null;
    target.runDetailCancelRun = null;
    target.runDetailTypeIcon = null;
    target.runDetailType = null;
    target.runDetailTypeContainer = null;
    target.runDetailContainer = null;
    target.runDetailTaxiNumberIcon = null;
    target.runDetailDriverLeftContainer = null;
    target.runDetailDriverContainer = null;
    target.runDetailPhoneButton = null;
    target.runDetailWaButton = null;
    target.runDetailContactContainer = null;
    target.runDetailClientIcon = null;
    target.runDetailClientName = null;
    target.runDetailClientLeftContainer = null;
    target.runDetailClientRating = null;
    target.runDetailClientContainer = null;
    target.runDetailRunTitle = null;
    target.runDetailDriverTitle = null;
    target.runDetailClientTitle = null;
    target.runDetailReceiptButton = null;
    target.scrollView = null;
    target.runDetailDriverRatingIcon = null;
    target.runDetailDriverRatingTitle = null;
    target.runDetailDriverRatingContainer = null;
    target.runDetailClientRatingIcon = null;
    target.runDetailClientRatingTitle = null;
    target.runDetailClientRatingContainer = null;
    target.runDetailTipsIcon = null;
    target.runDetailTips = null;
    target.runDetailTipsContainer = null;
    target.runDetailPriceAllContainer = null;
    target.runDetailDriverRatingButton = null;
    target.runDetailClientRatingButton = null;
    target.runDetailDriverNameLayout = null;
    target.runDetailTaxiNumberLayout = null;
    target.runDetailVehicleLayout = null;
    // bottomContainer closes the list, matching the constructor's last lookup; a field added to
    // the constructor needs a matching null line here, or unbind leaves it holding its view.
    target.bottomContainer = null;
  }
}
