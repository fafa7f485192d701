/*
 * Shows the detail of a single run request, taken either from a RunRequest handed to the
 * constructor or fetched by id through Services.api().runRequestGetOne. onViewCreated sets the
 * static labels and the share and rating buttons, then either calls refreshRunRequest when an id
 * is held or calls buildUIRunRequest directly; refreshRunRequest stores the fetched run in
 * mRunRequest and then rebuilds the views. mRunRequest, mIsComing and mRunPosition are shared by
 * every step: the position and the upcoming flag decide whether rating, feedback and contact are
 * offered, and the id is written to the saved state so a recreated screen fetches the run again.
 * Sharing captures the scroll view as a bitmap, writes it to external storage and offers it
 * through a chooser. Rating buttons open NotationFragment or FeedbackFragment with a listener that
 * fetches the run again.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;
import com.garmevex.roby.tools.Screenshot;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class RunHistoryDetailFragment extends BaseFragment {

    /**
     * ButterKnife.bind in onCreateView fills every bound view below, so none of them may be
     * touched before that call; onViewCreated is the first place they are used.
     */
    @BindView(R.id.run_detail_map)
    ImageView runDetailMap;
    @BindView(R.id.run_detail_run_title)
    TextView runDetailRunTitle;
    @BindView(R.id.run_detail_type_icon)
    AppCompatImageView runDetailTypeIcon;
    @BindView(R.id.run_detail_status)
    TextView runDetailStatus;
    @BindView(R.id.run_detail_type)
    TextView runDetailType;
    @BindView(R.id.run_detail_type_container)
    LinearLayout runDetailTypeContainer;
    @BindView(R.id.run_detail_date_icon)
    AppCompatImageView runDetailDateIcon;
    @BindView(R.id.run_detail_date)
    TextView runDetailDate;
    @BindView(R.id.run_detail_vehicle_icon)
    AppCompatImageView runDetailVehicleIcon;
    @BindView(R.id.run_detail_vehicle_type_name)
    TextView runDetailVehicleTypeName;
    @BindView(R.id.run_detail_vehicle_layout)
    LinearLayout runDetailVehicleLayout;
    @BindView(R.id.run_detail_price_icon)
    AppCompatImageView runDetailPaymentMethod;
    @BindView(R.id.run_detail_price)
    TextView runDetailPrice;
    @BindView(R.id.run_detail_price_container)
    LinearLayout runDetailPriceContainer;
    @BindView(R.id.run_detail_tips_icon)
    AppCompatImageView runDetailTipsIcon;
    @BindView(R.id.run_detail_tips)
    TextView runDetailTips;
    @BindView(R.id.run_detail_tips_container)
    LinearLayout runDetailTipsContainer;
    @BindView(R.id.run_detail_price_all_container)
    LinearLayout runDetailPriceAllContainer;
    @BindView(R.id.run_detail_driver_title)
    TextView runDetailDriverTitle;
    @BindView(R.id.run_detail_driver_container)
    CardView runDetailDriverContainer;
    @BindView(R.id.run_detail_driver_icon)
    AppCompatImageView runDetailDriverIcon;
    @BindView(R.id.run_detail_driver_name)
    TextView runDetailDriverName;
    @BindView(R.id.run_detail_driver_rating)
    CustomRatingBarMenu runDetailDriverRating;
    @BindView(R.id.run_detail_driver_left_container)
    LinearLayout runDetailDriverLeftContainer;
    @BindView(R.id.run_detail_driver_rating_button)
    AppCompatButton runDetailDriverRatingButton;
    @BindView(R.id.run_detail_driver_favorite_icon)
    AppCompatImageView runDetailDriverFavoriteIcon;
    @BindView(R.id.run_detail_driver_name_layout)
    LinearLayout runDetailDriverNameLayout;
    @BindView(R.id.run_detail_taxi_number)
    TextView runDetailTaxiNumber;
    @BindView(R.id.run_detail_taxi_number_layout)
    LinearLayout runDetailTaxiNumberLayout;
    @BindView(R.id.run_detail_icon_from)
    AppCompatImageView runDetailIconFrom;
    @BindView(R.id.run_detail_from_address)
    TextView runDetailFromAddress;
    @BindView(R.id.run_detail_icon_spacer)
    AppCompatImageView runDetailIconSpacer;
    @BindView(R.id.run_detail_icon_to)
    AppCompatImageView runDetailIconTo;
    @BindView(R.id.run_detail_to_address)
    TextView runDetailToAddress;
    @BindView(R.id.run_detail_taxi_number_icon)
    AppCompatImageView runDetailTaxiNumberIcon;
    @BindView(R.id.run_detail_cancel_run)
    Button runDetailCancelRun;
    @BindView(R.id.run_detail_driver_rating_icon)
    AppCompatImageView runDetailDriverRatingIcon;
    @BindView(R.id.run_detail_driver_rating_title)
    TextView runDetailDriverRatingTitle;
    @BindView(R.id.run_detail_driver_rating_container)
    LinearLayout runDetailDriverRatingContainer;
    @BindView(R.id.run_detail_receipt_button)
    Button runDetailReceiptButton;
    @BindView(R.id.run_detail_container)
    CardView runDetailContainer;
    @BindView(R.id.run_detail_contact_container)
    LinearLayout runDetailContactContainer;
    @BindView(R.id.run_detail_wa_button)
    AppCompatImageButton runDetailWaButton;
    @BindView(R.id.run_detail_phone_button)
    AppCompatImageButton runDetailPhoneButton;
    @BindView(R.id.bottom_container)
    LinearLayout bottomContainer;
    @BindView(R.id.run_detail_client_icon)
    AppCompatImageView runDetailClientIcon;
    @BindView(R.id.run_detail_client_title)
    TextView runDetailClientTitle;
    @BindView(R.id.run_detail_client_name)
    TextView runDetailClientName;
    @BindView(R.id.run_detail_client_left_container)
    LinearLayout runDetailClientLeftContainer;
    @BindView(R.id.run_detail_client_container)
    CardView runDetailClientContainer;
    @BindView(R.id.run_detail_client_rating_icon)
    AppCompatImageView runDetailClientRatingIcon;
    @BindView(R.id.run_detail_client_rating_title)
    TextView runDetailClientRatingTitle;
    @BindView(R.id.run_detail_client_rating)
    CustomRatingBarMenu runDetailClientRating;
    @BindView(R.id.run_detail_client_rating_container)
    LinearLayout runDetailClientRatingContainer;
    @BindView(R.id.run_detail_client_rating_button)
    AppCompatButton runDetailClientRatingButton;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Run shown on screen, set by the run constructor or replaced by each successful fetch in
     * refreshRunRequest; onSaveInstanceState and openRating read it.
     */
    private RunRequest mRunRequest;
    /**
     * True for an upcoming run: it picks the toolbar title, hides the rating and feedback buttons,
     * enables the contact buttons whatever the position, and hides the status of a completed
     * delayed run.
     */
    private boolean mIsComing;
    /**
     * Index of the run in the list it came from, compared with the config limits for rating and
     * feedback; for example, with a rate limit of 3, positions 0 to 2 get the change-rate label.
     * Only position 0 allows contact on a past run.
     */
    private int mRunPosition;
    /**
     * When not empty, onViewCreated fetches the run by this id and ignores mRunRequest.
     */
    private String mRunRequestId;

    /**
     * Used when the system recreates the fragment; its state then comes from the bundle read in
     * onCreate.
     */
    public RunHistoryDetailFragment() {
    }

    /**
     * The run is already loaded, so onViewCreated builds the views at once without a network call.
     */
    public RunHistoryDetailFragment(RunRequest runRequest, boolean isComing, int pos) {
        mRunRequest = runRequest;
        mIsComing = isComing;
        mRunPosition = pos;
    }

    /**
     * Only the id is known, so the run is fetched from the API once the view exists.
     */
    public RunHistoryDetailFragment(String runRequestId, boolean isComing, int pos) {
        mRunRequestId = runRequestId;
        mIsComing = isComing;
        mRunPosition = pos;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title depends on whether the run is upcoming or from history, and the
        // navigation icon is tinted white to match the help button set in onStart.
        if (mIsComing) {
            getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.menu.comingRun"));
        } else {
            getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.history.title"));
        }
        getNavigationActivity().enableViews(true);

        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView inflates this layout, so it must be set here before onCreateView runs.
        idLayout = R.layout.fragment_run_history_detail;
        // A screen the system recreates fetches its run again by id.
        if (savedInstanceState != null) {
            // After recreation mRunRequest is null and this id is set, so onViewCreated takes the
            // fetch branch.
            mRunRequestId = savedInstanceState.getString("runRequestId");
            mIsComing = savedInstanceState.getBoolean("isComing");
            mRunPosition = savedInstanceState.getInt("runPosition");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the id of the loaded run and falls back to the id given to the constructor, so a
        // restore always has an id to fetch when either was known.
        outState.putString("runRequestId", mRunRequest != null ? mRunRequest.getId() : mRunRequestId);
        outState.putBoolean("isComing", mIsComing);
        outState.putInt("runPosition", mRunPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(idLayout, container, false);
        // Binding must happen before onViewCreated, which writes to the bound views straight away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The help button is shown while the screen is started and hidden again in onStop; the
        // null checks skip both steps when no navigation activity is attached.
        if (getNavigationActivity() != null)
            getNavigationActivity().showHelpButtonForRunRequest(getColor$(R.color.white));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getNavigationActivity() != null)
            getNavigationActivity().hideHelpButton();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles come from the Services.dico() dictionary keys, so the layout's own texts are
        // overwritten.
        runDetailRunTitle.setText(Services.dico().getString("dico.client.runRequestList.labels.runRequest"));
        runDetailClientTitle.setText(Services.dico().getString("dico.client.runRequestList.labels.client"));
        runDetailDriverTitle.setText(Services.dico().getString("dico.client.runRequestList.labels.driver"));
        runDetailDriverRatingTitle.setText(Services.dico().getString("dico.client.runRequestList.labels.rating"));
        runDetailClientRatingTitle.setText(Services.dico().getString("dico.driver.runRequestList.labels.rating"));

        if (getUser() != null) {
            // The key is built from the user's role, for example
            // "dico.client.runRequestList.share" for a client, and the text is uppercased.
            runDetailReceiptButton.setText(Services.dico().getString(String.format("dico.%s.runRequestList.share", getUser().isClient ? "client" : "driver")).toUpperCase());
            runDetailReceiptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // The bitmap covers the scroll view's content; if storeImage cannot write it,
                    // it returns null and the click ends without a message.
                    Bitmap bitmap = Screenshot.takeScreenshotScrollView(scrollView);
                    final String filePath = storeImage(bitmap);
                    if (filePath == null) {
                        return;
                    }
                    Uri imageToShare = Uri.fromFile(new File(filePath));
                    shareImage(imageToShare);
                }
            });

            // Rating takes priority over feedback: a past run within the rate limit that can be
            // rated again gets the change-rate label; otherwise one within the feedback limit that
            // accepts feedback gets the leave-feedback label; otherwise both buttons are hidden.
            // For example, position 1 with a limit of 5 and canRateAgain true gives change-rate.
            if (!mIsComing && mRunRequest != null && mRunPosition < Services.config().getHistoryMaxRate(getUser().isClient) && mRunRequest.canRateAgain()) {
                runDetailClientRatingButton.setText(Services.dico().getString("dico.client.runRequestList.changeRate").toUpperCase());
                runDetailDriverRatingButton.setText(Services.dico().getString("dico.driver.runRequestList.changeRate").toUpperCase());
            } else if (!mIsComing && mRunRequest != null && mRunPosition < Services.config().getHistoryMaxFeedback(getUser().isClient) && mRunRequest.canLeaveFeedbackAgain(Services.session().getCurrentUser().isClient)) {
                runDetailClientRatingButton.setText(Services.dico().getString("dico.client.runRequestList.leaveFeedback").toUpperCase());
                runDetailDriverRatingButton.setText(Services.dico().getString("dico.driver.runRequestList.leaveFeedback").toUpperCase());
            } else {
                runDetailClientRatingButton.setVisibility(View.GONE);
                runDetailDriverRatingButton.setVisibility(View.GONE);
            }
            // Both buttons lead to openRating, which checks the limits again and picks the screen;
            // buildUIRunRequest shows only the card matching the user's role.
            runDetailClientRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRating();
                }
            });
            // The underline flag is ORed into the existing paint flags so the flags already set
            // are kept.
            runDetailClientRatingButton.setPaintFlags(runDetailClientRatingButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            runDetailDriverRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRating();
                }
            });
            runDetailDriverRatingButton.setPaintFlags(runDetailDriverRatingButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // Both star bars get the same tint before any score is set in buildUIRunRequest.
        runDetailDriverRating.setStarTintColor(getContext().getResources().getColor(R.color.black_taxi));
        runDetailClientRating.setStarTintColor(getContext().getResources().getColor(R.color.black_taxi));
        // A fragment built with a run leaves the id null unless it was recreated, so the id branch
        // means the run must be fetched first.
        if (!TextUtils.isEmpty(mRunRequestId)) {
            refreshRunRequest(mRunRequestId);
        } else if (mRunRequest != null) {
            buildUIRunRequest(mRunRequest);
        }
    }

    /**
     * Asynchronous fetch of one run; a response whose document is present replaces mRunRequest and
     * rebuilds the views, an empty body leaves the screen as it is, and failures are left to
     * MyCallback. The rating listeners also call it so the screen reflects a new rating.
     */
    private void refreshRunRequest(String id) {
        Call<Document<RunRequest>> call = Services.api().runRequestGetOne(id);

        call.enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {

            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.body() != null && response.body().get() != null) {
                    mRunRequest = response.body().get();
                    buildUIRunRequest(mRunRequest);

                }
            }

            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Sends the saved image to a chooser built from an ACTION_SEND image intent with empty subject
     * and text extras; if no app can take it, a short toast is shown.
     */
    private void shareImage(Uri imageToShare) {

        Intent share = new Intent();
        // ACTION_SEND lets the chooser list the apps able to handle the mime type
        share.setAction(Intent.ACTION_SEND);
        // Restrict the chooser to apps that accept images
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, "");
        // The image itself is passed by URI
        share.putExtra(Intent.EXTRA_STREAM, imageToShare);
        try {
            startActivity(Intent.createChooser(share, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the bitmap as PNG to the file from getOutputMediaFile and returns its path, or
     * returns null after logging if the file cannot be made, opened or written. PNG is lossless,
     * so the quality value 90 has no effect.
     */
    private String storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(getClass().getName(),
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            return pictureFile.getPath();
        } catch (FileNotFoundException e) {
            Log.d(getClass().getName(), "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(getClass().getName(), "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        // The folder sits under the external storage root at Android/data/<package>/Files, with
        // the package name read from the application context held by FacebookSdk.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + FacebookSdk.getApplicationContext().getPackageName()
                + "/Files");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, null is returned and storeImage logs and returns
            // null, which ends the share.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        File mediaFile;
        String mImageName = "MI_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Fills every section from the run; a null run instead shows an error dialog whose button
     * leaves the screen. It runs both for a run passed in and after each fetch.
     */
    private void buildUIRunRequest(final RunRequest runRequest) {
        if (runRequest != null) {
            // The map image is loaded by Glide from the static map URL and hidden when there is
            // none.
            if (!TextUtils.isEmpty(runRequest.staticMapUrl)) {
                runDetailMap.setVisibility(View.VISIBLE);
                Glide.with(FacebookSdk.getApplicationContext()).load(runRequest.staticMapUrl).into(runDetailMap);
            } else {
                runDetailMap.setVisibility(View.GONE);
            }

            if (runRequest.driverData != null) {
                runDetailDriverName.setText(runRequest.driverData.getNames());
            }
            // The role decides which card is shown: a driver sees the client card, a client sees
            // the driver card.
            if (Services.session().getCurrentUser().isDriver) {
                if (runRequest.clientData != null) {
                    runDetailClientName.setText(runRequest.clientData.getNames());

                }
                runDetailDriverContainer.setVisibility(View.GONE);
                runDetailClientContainer.setVisibility(View.VISIBLE);
            } else {
                runDetailDriverContainer.setVisibility(View.VISIBLE);
                runDetailClientContainer.setVisibility(View.GONE);
            }

            // A delayed run shows the delayed text as both status and type and hides both rating
            // containers; later steps only ever hide these containers, so they stay hidden for
            // delayed runs.
            if (runRequest.delayed) {
                runDetailTypeIcon.setImageResource(R.drawable.ic_delayed_timer);
                runDetailStatus.setText(Services.dico().getString("dico.client.runRequestList.types.delayed"));
                runDetailType.setText(Services.dico().getString("dico.client.runRequestList.types.delayed"));
                runDetailDriverRatingContainer.setVisibility(View.GONE);
                runDetailClientRatingContainer.setVisibility(View.GONE);

            } else {
                runDetailDriverRatingContainer.setVisibility(View.VISIBLE);
                runDetailClientRatingContainer.setVisibility(View.VISIBLE);
                // Checked in order: delivery, then isCPAM, then isPMR, then ride; a run matching
                // none keeps the layout's icon and text. A client pro run then overwrites only the
                // type text, keeping the icon.
                if (runRequest.type == RunRequest.RunType.RUN_TYPE_DELIVERY) {
                    runDetailTypeIcon.setImageResource(R.drawable.ic_delivery_driver);
                    runDetailType.setText(Services.dico().getString("dico.client.runRequestList.types.delivery"));
                } else if (runRequest.isCPAM()) {
                    runDetailTypeIcon.setImageResource(R.drawable.ic_medical);
                    runDetailType.setText(Services.dico().getString("dico.client.runRequestList.types.cpam"));
                } else if (runRequest.isPMR()) {
                    runDetailTypeIcon.setImageResource(R.drawable.ic_medical);
                    runDetailType.setText(Services.dico().getString("dico.client.runRequestList.types.pmr"));
                } else if (runRequest.type == RunRequest.RunType.RUN_TYPE_RIDE) {
                    runDetailTypeIcon.setImageResource(R.drawable.ic_run);
                    runDetailType.setText(Services.dico().getString("dico.client.runRequestList.types.classic"));
                }
                if (runRequest.isClientPro)
                    runDetailType.setText(Services.dico().getString("dico.driver.runRequestList.types.clientPro"));
            }

            // Date and hour of the desired pickup are joined with a single space.
            runDetailDate.setText(
                    DateFormat.toDisplayDate(runRequest.desiredPickupDate) + " " + DateFormat.toDisplayHour(runRequest.desiredPickupDate));

            // The taxi number is preferred and the driver's short id is the fallback; with
            // neither, the layout text stays.
            if (runRequest.driverData != null && runRequest.driverData.taxiNumber != null) {
                runDetailTaxiNumber.setText(runRequest.driverData.taxiNumber);
            } else if (runRequest.driverData != null && runRequest.driverData.shortId != null) {
                runDetailTaxiNumber.setText(runRequest.driverData.shortId);
            }

            runDetailVehicleTypeName.setText(runRequest.getVehicleType().getLocalizedName());


            // The status is hidden only for an upcoming delayed run that is already completed; its
            // text is still set below from the key built from status.type.
            if(runRequest.delayed && mIsComing && runRequest.status == RunRequest.Status.COMPLETED){
                runDetailStatus.setVisibility(View.GONE);
            }else{
                runDetailStatus.setVisibility(View.VISIBLE);
            }
            runDetailStatus.setText(Services.dico().getString("dico.client.runRequestList.status." + runRequest.status.type));

            // Price views are only filled when a payment exists; otherwise they keep the layout
            // text.
            if (runRequest.payment != null) {

                // The price falls back in order: payment driverAmount, then
                // estimatedPrice.packaging, then estimatedPrice.min, and the unknown-amount text
                // when the result is null. For example, no driver amount and no packaging shows
                // the minimum estimate.
                RunRequest.Price price = runRequest.payment.driverAmount;
                if (price == null) {
                    if (runRequest.estimatedPrice.packaging != null) {
                        price = runRequest.estimatedPrice.packaging;
                    } else {
                        price = runRequest.estimatedPrice.min;
                    }
                }
                if (price != null)
                    runDetailPrice.setText(price.toString());
                else
                    runDetailPrice.setText(Services.dico().getString("dico.client.runRequestList.unknownAmount"));

                runDetailTips.setText(runRequest.getFormattedTips());
                // The tips row is hidden when the formatted tips text is empty.
                runDetailTipsContainer.setVisibility(runDetailTips.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }
            // For a driver, the client card's stars take driverRate and the client rating
            // container is hidden when it is null; the driver rating container is always hidden
            // for a driver.
            if (Services.session().getCurrentUser().isDriver) {

                if (runRequest.driverRate != null) {
                    runDetailClientRating.setScore((float) runRequest.driverRate.getValue());

                } else {
                    runDetailClientRatingContainer.setVisibility(View.GONE);

                }
                runDetailDriverRatingContainer.setVisibility(View.GONE);
            }

            // clientRate feeds the driver card's stars; when it is null the driver rating
            // container is hidden.
            if (runRequest.clientRate != null) {
                runDetailDriverRating.setScore((float) runRequest.clientRate.getValue());

            } else {
                runDetailDriverRatingContainer.setVisibility(View.GONE);

            }

            // The favorite mark is only updated when driver data exists; otherwise the layout's
            // visibility is kept.
            if (runRequest.driverData != null) {
                if (runRequest.driverData.isFavoriteDriver) {
                    runDetailDriverFavoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    runDetailDriverFavoriteIcon.setVisibility(View.GONE);
                }
            }
            // Both addresses use displayName(true).
            runDetailFromAddress.setText(runRequest.from.displayName(true));
            runDetailToAddress.setText(runRequest.to.displayName(true));

            // Contact is offered only when both client and driver data exist and the run is
            // upcoming or is the first past run for which canContact holds; for example, a past
            // run at position 1 has no contact buttons.
            if (runRequest.clientData != null
                    && runRequest.driverData != null
                    && (mIsComing || (mRunPosition == 0 && runRequest.canContact()))) {
                runDetailContactContainer.setVisibility(View.VISIBLE);
                // The user's role picks whose number is dialed: the client's for a driver, the
                // driver's for a client. An analytics event is logged first, and a missing number
                // makes the click do nothing.
                runDetailPhoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Services.session().getCurrentUser().isDriver
                                && runRequest.clientData != null && runRequest.clientData.phoneNumber != null) {
                            Services.analytics().logEvent("driver_runs_click_phone");
                            IntentBasics.dialPhoneNumber(getActivity(), runRequest.clientData.phoneNumber);
                        } else if (Services.session().getCurrentUser().isClient
                                && runRequest.driverData != null && runRequest.driverData.phoneNumber != null) {
                            Services.analytics().logEvent("client_runs_click_phone");
                            IntentBasics.dialPhoneNumber(getActivity(), runRequest.driverData.phoneNumber);
                        }
                    }
                });
                // Same role-based choice of number as the phone button, opening a chat through
                // IntentBasics instead of dialing.
                runDetailWaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Services.session().getCurrentUser().isDriver
                                && runRequest.clientData != null && runRequest.clientData.phoneNumber != null) {
                            Services.analytics().logEvent("driver_runs_click_whatsapp");
                            IntentBasics.openWhatsApp(getActivity(), runRequest.clientData.phoneNumber);
                        } else if (Services.session().getCurrentUser().isClient
                                && runRequest.driverData != null && runRequest.driverData.phoneNumber != null) {
                            Services.analytics().logEvent("client_runs_click_whatsapp");
                            IntentBasics.openWhatsApp(getActivity(), runRequest.driverData.phoneNumber);
                        }
                    }
                });
            } else {
                runDetailContactContainer.setVisibility(View.GONE);
            }

            // Without driver data, the name and taxi number rows are hidden.
            if (runRequest.driverData == null) {
                runDetailDriverNameLayout.setVisibility(View.GONE);
                runDetailTaxiNumberLayout.setVisibility(View.GONE);
            }
            // Only a client can cancel, and only a run where isDelayedAndActive holds; the API
            // call is made after the confirmation dialog, and a successful response leaves the
            // screen. Failures are left to MyCallback.
            if (runRequest.isDelayedAndActive() && Services.session().getCurrentUser().isClient) {
                runDetailCancelRun.setText(Services.dico().getString("dico.client.runRequest.requestSummary.cancel"));
                runDetailCancelRun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogUtils.showalertDialog(getContext(),
                                "dico.driver.ongoingRun.popinCancel",
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Services.api().runRequestCancel(runRequest.getId())
                                                .enqueue(new MyCallback<Document<RunRequest>>(getContext()) {
                                                    @Override
                                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                                        super.onResponse(call, response);
                                                        if (response.isSuccessful())
                                                            onBackPressed();
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                                        super.onFailure(call, t);
                                                    }
                                                });
                                    }
                                },
                                null
                        );

                    }
                });
            } else {
                runDetailCancelRun.setVisibility(View.GONE);
            }
        } else {

            // A null run means nothing can be shown, so the error dialog's button leaves the
            // screen.
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.apiErrors.runRequest.invalidRunRequestStatus"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });

        }

    }

    /**
     * Rating is checked before feedback, as in onViewCreated but with inclusive limits. For
     * rating, the run is stored in REBUDatas before NotationFragment opens; for feedback, the run
     * goes to FeedbackFragment in editing mode. Both pass a listener that fetches the run by id
     * again when the child screen reports a change.
     */
    private void openRating() {
        if (mRunPosition <= Services.config().getHistoryMaxRate(getUser().isClient) && mRunRequest.canRateAgain()) {
            if (getMainActivity() != null) {
                REBUDatas.getInstance().runRequest = mRunRequest;
                getMainActivity()
                        .navFragment(new NotationFragment(true, new OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                refreshRunRequest(mRunRequest.getId());
                            }
                        }), false, false, true, false);
            }

        } else if (mRunPosition <= Services.config().getHistoryMaxFeedback(getUser().isClient) && mRunRequest.canLeaveFeedbackAgain(getUser().isClient)) {
            if (getMainActivity() != null) {
                FeedbackFragment fragment = new FeedbackFragment(mRunRequest, FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL, true);

                fragment.setRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshRunRequest(mRunRequest.getId());
                    }
                });
                fragment.setIsEditing(true);
                getMainActivity().navFragment(fragment, false, false, true, true);
            }
        }
    }

    /**
     * Callback through which the rating and feedback screens ask this screen to fetch its run
     * again.
     */
    public interface OnRefreshListener {
        public void onRefresh();

    }

}
