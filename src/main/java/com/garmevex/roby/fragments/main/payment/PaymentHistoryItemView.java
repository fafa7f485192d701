/*
 * Displays one run request as a card in the payment history. Construction inflates the item layout
 * into the view itself, binds its child views and applies fixed colours. configure then fills
 * those children from a RunRequest: the static map loaded with Glide, a price picked by a fallback
 * chain, the run type icon, the status or rating, and for bookings the remaining time and contact
 * buttons. configure sets visibility explicitly in most branches, so an item can be configured
 * again with another request. Later steps overwrite earlier ones, so their order matters.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

import java.util.Date;

public class PaymentHistoryItemView extends RelativeLayout {
    @BindView(R.id.selector)
    AppCompatImageView selector;
    @BindView(R.id.date)
    TextView dateText;
    /**
     * Permet d'appeler le client/chauffeur.
     */
    @BindView(R.id.phone_button)
    AppCompatImageButton phoneButton;
    /**
     * Permet de lancer WhatsApp pour appeler le client/chauffeur.
     */
    @BindView(R.id.wa_button)
    AppCompatImageButton waButton;
    /**
     * COntient les deux boutons.
     */
    @BindView(R.id.contact_container)
    LinearLayout contactContainer;
    /**
     * Shows the rate for the run. configure picks the driver's or the client's rate from the
     * signed-in user's role.
     */
    @BindView(R.id.rating)
    CustomRatingBarMenu rating;
    @BindView(R.id.payment_price)
    AppCompatTextView paymentPrice;
    @BindView(R.id.bottom_infos_container)
    LinearLayout bottomInfosContainer;
    @BindView(R.id.run_type_icon_small)
    AppCompatImageView runTypeIconSmall;
    @BindView(R.id.taxi_number)
    TextView taxiNumber;
    @BindView(R.id.vehicle_type)
    TextView vehicleType;
    @BindView(R.id.runrequest_status)
    TextView runrequestStatus;
    @BindView(R.id.remaining_time)
    TextView remainingTime;
    /**
     * Holds the countdown to pickup. Only processRemainingTimeUI makes it visible, and configure
     * calls that only for bookings.
     */
    @BindView(R.id.remaining_container)
    LinearLayout remainingContainer;
    @BindView(R.id.remaining_icon)
    ImageView remainingIcon;
    @BindView(R.id.card_container)
    CardView cardContainer;

    @BindView(R.id.map)
    ImageView map;
    /**
     * Visible while the map image loads and hidden once Glide reports the image ready.
     */
    @BindView(R.id.map_loader)
    ProgressBar mapLoader;

    @BindView(R.id.top_left_info_container)
    LinearLayout topLeftInfoContainer;
    @BindView(R.id.taxi_info_container)
    LinearLayout taxiInfoContainer;
    @BindView(R.id.top_right_info_container)
    LinearLayout topRightInfoContainer;
    @BindView(R.id.top_info_container)
    RelativeLayout topInfoContainer;
    @BindView(R.id.map_container)
    RelativeLayout mapContainer;
    @BindView(R.id.info_container)
    LinearLayout infoContainer;

    public PaymentHistoryItemView(Context context) {
        super(context);
        init(context);
    }

    public PaymentHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaymentHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Construit la vue.
     *
     * @param context Le contexte.
     */
    private void init(Context context) {
        // inflate with this as root attaches the layout and returns this view, so the bindings are
        // found among the children just added. Every colour call below needs those fields to be
        // set first.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.item_payment_history, this));

        cardContainer.setCardBackgroundColor(getResources().getColor(R.color.white));

        // A single-colour list gives the icon the same tint in every state, such as pressed or
        // disabled.
        runTypeIconSmall.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.black_taxi)));

        remainingIcon.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.black_taxi)));
        rating.setStarTintColor(getContext().getResources().getColor(R.color.black_taxi));


        dateText.setTextColor(getResources().getColor(R.color.black));
        paymentPrice.setTextColor(getResources().getColor(R.color.black));
        remainingTime.setTextColor(getResources().getColor(R.color.black));
        taxiNumber.setTextColor(getResources().getColor(R.color.black));
        vehicleType.setTextColor(getResources().getColor(R.color.black));
        runrequestStatus.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Configure l'item.
     *
     * @param request      La requête.
     * @param phoneListener Click sur le bouton phone.
     * @param waListener Click sur le bouton wa.
     * @param isResa       Si l'item est en revervation (le temps restant et le bouton d'appel seront alors afficé).
     * @param fiveMinHide  Si le bouton d'appel peut être affiché quand la course autorise le contact.
     */
    public void configure(RunRequest request,
                          @Nullable View.OnClickListener phoneListener,
                          @Nullable View.OnClickListener waListener,
                          boolean isResa,
                          boolean fiveMinHide) {
        // With no map URL the whole map area is hidden. Otherwise the loader is shown again on
        // each call, because an earlier load may have hidden it.
        if (TextUtils.isEmpty(request.staticMapUrl)) {
            mapContainer.setVisibility(View.GONE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
            mapLoader.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(request.staticMapUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load hides the whole map area, loader included, rather than
                            // leaving an empty frame.
                            mapContainer.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its default handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mapLoader.setVisibility(View.GONE);
                            // Returning false here still lets Glide set the drawable into map.
                            return false;
                        }
                    })
                    .into(map);
        }

        // Price, taxi number and vehicle type are written only when a payment exists; otherwise
        // those views keep the text from any earlier configure.
        if (request.payment != null) {
            // The price falls back from charged amount to driver amount, then to the estimate's
            // packaging price, then to its minimum. For example, a payment with neither amount and
            // an estimate with no packaging shows estimatedPrice.min. The unknown-amount text
            // appears only when that is null too.
            RunRequest.Price price = request.payment.chargedAmount;
            if (price == null)
                price = request.payment.driverAmount;
            if (price == null) {
                if (request.estimatedPrice.packaging != null)
                    price = request.estimatedPrice.packaging;
                else
                    price = request.estimatedPrice.min;
            }
            if (price != null)
                paymentPrice.setText(price.toString());
            else
                paymentPrice.setText(Services.dico().getString("dico.client.runRequestList.unknownAmount"));

            // A missing taxi number clears the text, so a number from an earlier configure does
            // not remain.
            if (request.driverData != null && request.driverData.taxiNumber != null)
                taxiNumber.setText("N°" + request.driverData.taxiNumber);
            else
                taxiNumber.setText("");
            vehicleType.setText(request.getVehicleType().getLocalizedName());
        }

        // The label comes from the dictionary key built from the status type. The run type block
        // may replace it for completed delayed runs, and the rating block may hide it.
        runrequestStatus.setText(Services.dico().getString("dico.client.runRequestList.status." + request.status.type));

        // Type de course.
        if (request.delayed) {
            // delayed is checked first, so a delayed delivery gets the timer icon. When no branch
            // matches, the icon keeps whatever image it had before.
            runTypeIconSmall.setImageResource(R.drawable.ic_delayed_timer);
            if (request.status == RunRequest.Status.COMPLETED)
                runrequestStatus.setText(Services.dico().getString("dico.client.runRequestList.types.delayed"));
        } else if (request.type == RunRequest.RunType.RUN_TYPE_DELIVERY) {
            runTypeIconSmall.setImageResource(R.drawable.ic_delivery_driver);
        } else if (request.isCPAM() || request.isPMR()) {
            runTypeIconSmall.setImageResource(R.drawable.ic_medical);
        } else if(request.type == RunRequest.RunType.RUN_TYPE_RIDE) {
            runTypeIconSmall.setImageResource(R.drawable.ic_run);
        }

        dateText.setText(DateFormat.toDisplayDate(request.desiredPickupDate) + " " + DateFormat.toDisplayHour(request.desiredPickupDate));

        // Note
        if (Services.session().getCurrentUser().isDriver) {
            // Drivers see the driver's rate and clients the client's rate. With no rate the bar
            // turns INVISIBLE, keeping its space, and the status text shows instead.
            if (request.driverRate != null) {
                rating.setScore((float) request.driverRate.getValue());

                // The driver branch also hides the remaining time container.
                remainingContainer.setVisibility(View.GONE);
                runrequestStatus.setVisibility(View.GONE);
                rating.setVisibility(View.VISIBLE);
            } else {
                rating.setVisibility(View.INVISIBLE);
                runrequestStatus.setVisibility(View.VISIBLE);
            }
        } else {
            if (request.clientRate != null) {
                rating.setScore((float) request.clientRate.getValue());

                runrequestStatus.setVisibility(View.GONE);
                rating.setVisibility(View.VISIBLE);
            } else {
                rating.setVisibility(View.INVISIBLE);
                runrequestStatus.setVisibility(View.VISIBLE);
            }
        }

        // UI spéciale réservation, afficher le bouton d'appel.
        if (!isResa)
            remainingContainer.setVisibility(View.GONE);
        // The contact area shows for bookings, and outside bookings only when fiveMinHide is true
        // and canContact returns true. For example, isResa false, fiveMinHide true and canContact
        // false hides it.
        if (!isResa && !(fiveMinHide && request.canContact())) {
            contactContainer.setVisibility(View.GONE);
        } else {
            // processRemainingTimeUI runs after the rating block and overrides it. For any booking
            // it hides both status and rating, even when a rate exists.
            if(isResa)
                processRemainingTimeUI(request.desiredPickupDate);

            // Even when the area qualifies for display, it collapses if neither listener was
            // given.
            if (phoneListener == null && waListener == null) {
                contactContainer.setVisibility(View.GONE);
            } else {
                contactContainer.setVisibility(View.VISIBLE);

                if (phoneListener != null) {
                    phoneButton.setOnClickListener(phoneListener);
                    phoneButton.setVisibility(View.VISIBLE);
                } else {
                    // A missing listener makes the button INVISIBLE, so the other button keeps its
                    // place in the row. A given listener makes it visible again.
                    phoneButton.setVisibility(View.INVISIBLE);
                }

                if (waListener != null) {
                    waButton.setOnClickListener(waListener);
                    waButton.setVisibility(View.VISIBLE);
                } else {
                    waButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows the time left until pickup, or 00:00:00 once the pickup date has passed. The text is
     * set once per call, and nothing in this class refreshes it.
     */
    private void processRemainingTimeUI(Date pickupDate) {
        Date now = new Date();

        remainingContainer.setVisibility(View.VISIBLE);

        if (now.after(pickupDate)) {
            remainingTime.setText("00:00:00");
        } else {
            // The millisecond difference is truncated to whole seconds before formatting. For
            // example, 5,400,000 ms becomes 5400 s and shows as 1:30:00, while 125 s shows as
            // 02:05, with no hour part.
            long diff = pickupDate.getTime() - now.getTime();

            diff = diff / 1000;

            String text = DateUtils.formatElapsedTime(diff);

            remainingTime.setText(text);
        }

        // Hiding the status and rating leaves the countdown as the only state shown in that spot.
        runrequestStatus.setVisibility(View.GONE);
        rating.setVisibility(View.INVISIBLE);
    }
}
