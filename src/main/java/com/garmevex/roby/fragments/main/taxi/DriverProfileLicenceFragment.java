/*
 * Shows and edits one of two licence records of the signed-in driver, chosen by mode: the driving
 * licence, or the taxi licence together with the taxi number. onViewCreated fills the form from
 * the session user and enables it according to the driver account-edition feature. Picking an
 * image goes through QiPick; the result comes back in onActivityResult, then to mCallback, which
 * keeps the Uri and shows a preview. Saving writes the fields into the session user object in
 * place. If an image was picked, the code first uploads it to Storage and attaches its URL, then
 * sends the user with userUpdate and leaves the screen on success. The pick button and uploadImage
 * share the image type through the REBUDatas singleton.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.aviadmini.quickimagepick.QiPick;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Media;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.image.ImageUtils;
import com.garmevex.roby.tools.storage.Storage;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment containing the driving licence or taxi licence part of driver profile.
 *
 *
 */
public class DriverProfileLicenceFragment extends BaseFragment {

    /**
     * These values are stored under the "mode" argument key. Every check compares only against
     * MODE_DRIVING_LICENSE, so any value other than 0 takes the taxi branch.
     */
    public static final int MODE_DRIVING_LICENSE = 0;
    public static final int MODE_TAXI_LICENSE = 1;
    /**
     * Bound in onCreateView by ButterKnife. The fields are valid only between binding and
     * unbinding.
     */
    @BindView(R.id.profile_company_title)
    TextView profileCompanyTitle;
    @BindView(R.id.profile_taxi_number_field)
    EditText profileTaxiNumberField;
    /**
     * Hidden (GONE) in driving-licence mode and shown only for the taxi licence.
     */
    @BindView(R.id.profile_taxi_number)
    TextInputLayout profileTaxiNumber;
    @BindView(R.id.profile_licence_number_field)
    EditText profileLicenceNumberField;
    @BindView(R.id.profile_licence_number)
    TextInputLayout profileLicenceNumber;
    @BindView(R.id.profile_licence_date_field)
    EditText profileLicenceDateField;
    @BindView(R.id.profile_licence_date)
    TextInputLayout profileLicenceDate;
    @BindView(R.id.profile_personal_info_validate_action)
    Button profilePersonalInfoValidateAction;
    @BindView(R.id.profile_Licence_image)
    ImageView profileLicenceImage;
    @BindView(R.id.profile_Licence_action)
    AppCompatButton profileLicenceAction;

    /**
     * Set by the picker callback; a non-null value makes the save button upload before updating
     * the user.
     */
    private Uri mSelectedImage;
    /**
     * Set from the fragment arguments, so a re-created instance keeps its mode. An instance made
     * without newInstance reads 0 and shows the driving licence.
     */
    private int mode;

    /**
     * Receives the picker results passed in from onActivityResult and updates the preview image on
     * this fragment's views.
     */
    private final PickCallback mCallback = new PickCallback() {
        @Override
        public void onImagePicked(PickSource source, int type, Uri imageUri) {
            // Stored before decoding, so even when decoding fails the save still uploads, and
            // uploadImage then falls back to sending the raw Uri.
            mSelectedImage = imageUri;
            Bitmap bitmap =  null;
            try {
                // Decodes a down-sampled, correctly rotated bitmap for the preview only;
                // uploadImage decodes again on its own.
                bitmap = ImageUtils.handleSamplingAndRotationBitmap(getActivity(),mSelectedImage);
                profileLicenceImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onMultipleImagesPicked(int source, List<Uri> imageUri) {
            // Only the first Uri is kept. The integer source is passed on as the type, and
            // DOCUMENTS is fixed as the pick source.
            onImagePicked(PickSource.DOCUMENTS, source, imageUri.get(0));
        }

        @Override
        public void onError(PickSource source, int type, String message) {
            // Errors are only logged; any earlier selection and preview stay as they were.
            Log.e("PickCallback", "Err: " + message);
        }

        @Override
        public void onCancel(PickSource source, int type) {
            Log.d("PickCallback", "Cancel: " + source.name());
        }
    };

    /**
     * Seeded from the stored date in onViewCreated and replaced by the date picker. On save it is
     * written into the user as is, so a null here stores null.
     */
    private Date mSelectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it is in place before onCreateView runs.
        idLayout = R.layout.fragment_driver_profile_driving_licence;
        // With no arguments, mode keeps whatever it already holds: 0 by default, or a value from
        // setMode.
        if (getArguments() != null)
            mode = getArguments().getInt("mode");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matched by enableViews(false) in onDestroyView, so the navigation views are enabled only
        // while this screen is shown.
        getMainActivity().hideToolBar(false);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getNavigationActivity().enableViews(false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Driving mode hides the taxi number and reads the driverLicence record; the else branch
        // reads taxiLicence and taxiNumber from the same driver.
        if (mode == MODE_DRIVING_LICENSE) {
            Services.analytics().logEvent("driver_settings_driver_licence_display");
            profileTaxiNumber.setVisibility(View.GONE);
            profileCompanyTitle.setText(Services.dico().getString("dico.driver.parameters.driverLicense"));
            profileLicenceNumber.setHint(Services.dico().getString("dico.driver.parameters.driverLicenseNumber"));
            profileLicenceDate.setHint(Services.dico().getString("dico.driver.parameters.driverLicenseDate"));

            // Fields are prefilled only with non-empty stored values, so the layout's empty state
            // stays otherwise.
            if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.driverLicence.driverLicenceNumber))
                profileLicenceNumberField.setText(Services.session().getCurrentUser().driver.driverLicence.driverLicenceNumber);
            if (Services.session().getCurrentUser().driver.driverLicence.driverLicenceDate != null) {
                // Seeding mSelectedDate means a save without touching the picker keeps the stored
                // date instead of writing null.
                mSelectedDate = getUser().driver.driverLicence.driverLicenceDate;
                profileLicenceDateField.setText(DateFormat.toDisplayDate(Services.session().getCurrentUser().driver.driverLicence.driverLicenceDate));
            }

            // Only the first media entry is displayed. Glide loads it only while an activity is
            // attached and the URL is non-empty.
            if(Services.session().getCurrentUser().driver.driverLicence.medias!=null && !Services.session().getCurrentUser().driver.driverLicence.medias.isEmpty()) {
                String url = Services.session().getCurrentUser().driver.driverLicence.medias.get(0).url;
                if (getActivity() != null && !TextUtils.isEmpty(url)) {
                    Glide.with(getActivity()).load(url).into(profileLicenceImage);
                }
            }
        } else {
            Services.analytics().logEvent("driver_settings_taxi_licence_display");
            profileTaxiNumber.setHint(Services.dico().getString("dico.driver.parameters.taxiNumber"));
            profileCompanyTitle.setText(Services.dico().getString("dico.driver.parameters.taxiLicense"));
            profileLicenceNumber.setHint(Services.dico().getString("dico.driver.parameters.taxiLicenseNumber"));
            profileLicenceDate.setHint(Services.dico().getString("dico.driver.parameters.taxiLicenseExpireAt"));

            if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceNumber))
                profileLicenceNumberField.setText(Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceNumber);
            if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.taxiNumber))
                profileTaxiNumberField.setText(Services.session().getCurrentUser().driver.taxiNumber);

            if (Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceExpireAt != null) {
                mSelectedDate = getUser().driver.taxiLicence.taxiLicenceExpireAt;
                profileLicenceDateField.setText(DateFormat.toDisplayDate(Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceExpireAt));
            }

            if(Services.session().getCurrentUser().driver.taxiLicence.medias!=null && !Services.session().getCurrentUser().driver.taxiLicence.medias.isEmpty()) {
                String url = Services.session().getCurrentUser().driver.taxiLicence.medias.get(0).url;
                if (getActivity() != null && !TextUtils.isEmpty(url)) {
                    Glide.with(getActivity()).load(url).into(profileLicenceImage);
                }
            }
        }

        // The same feature flag controls all three controls. The pick button becomes INVISIBLE
        // rather than GONE, so it keeps its place in the layout.
        profileLicenceNumberField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
        profileLicenceDateField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
        profileLicenceAction.setVisibility(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()) ? View.VISIBLE : View.INVISIBLE);

        profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));
        // Set save action
        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session user object is changed directly, because updateUser sends that same
                // object to the server.
                if(mode==MODE_DRIVING_LICENSE) {
                    Services.session().getCurrentUser().driver.driverLicence.driverLicenceNumber = profileLicenceNumberField.getText().toString();
                    Services.session().getCurrentUser().driver.driverLicence.driverLicenceDate = mSelectedDate;
                }
                else
                {
                    Services.session().getCurrentUser().driver.taxiNumber = profileTaxiNumberField.getText().toString();
                    Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceNumber = profileLicenceNumberField.getText().toString();
                    Services.session().getCurrentUser().driver.taxiLicence.taxiLicenceExpireAt = mSelectedDate;
                }
                // With an image picked, the update is sent from the upload's success callback
                // instead, so the new media URL is included.
                if(mSelectedImage!=null)
                    uploadImage();
                else
                    updateUser();
            }
        });
        // Must run after the visibility and enabled states above are set, because isFormEnabled
        // reads them. Example: with edition disabled in driving mode, the action is INVISIBLE, the
        // date and number fields are disabled and the taxi number is GONE, so the result is false
        // and the button is grey. In taxi mode the taxi number row is visible, so its field
        // decides.
        profilePersonalInfoValidateAction.setEnabled(isFormEnabled());
        profilePersonalInfoValidateAction.setBackground(getDrawable$(isFormEnabled() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));

        // Set date field
        profileLicenceDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Date date;

                    // The picker starts from the user's stored date, not from mSelectedDate, so
                    // reopening it after a pick starts again from the saved value.
                    if(mode==MODE_DRIVING_LICENSE)
                        date = getUser().driver.driverLicence.driverLicenceDate;
                    else
                        date = getUser().driver.taxiLicence.taxiLicenceExpireAt;

                    // Falls back to today when no date is stored.
                    final Calendar dateToUse = Calendar.getInstance();
                    if (date != null) {
                        dateToUse.setTime(date);
                    }

                    SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                            .context(getActivity())
                            .callback(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Starts from the current moment, so only the day, month and
                                    // year come from the picker and the time of day is now.
                                    // monthOfYear is zero-based like Calendar.MONTH, so it is set
                                    // unchanged.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.YEAR, year);
                                    mSelectedDate = calendar.getTime();
                                    profileLicenceDateField.setText(DateFormat.toDisplayDate(mSelectedDate));
                                }
                            })
                            .defaultDate(dateToUse.get(Calendar.YEAR), dateToUse.get(Calendar.MONTH), dateToUse.get(Calendar.DAY_OF_MONTH));
                    DatePickerDialog dialog = builder.build();
                    dialog.show();

                    // Clearing focus lets the next tap fire onFocusChange again, and hiding the
                    // keyboard stops it from appearing behind the dialog.
                    profileLicenceDateField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileLicenceDateField.getWindowToken(), 0);
                }
            }
        });

        if(mode==MODE_DRIVING_LICENSE)
         profileLicenceAction.setText(Services.dico().getString("dico.driver.parameters.driverLicenseMediasUpdate"));
        else
            profileLicenceAction.setText(Services.dico().getString("dico.driver.parameters.taxiLicenseMediasUpdate"));

        profileLicenceAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type goes on the shared singleton; uploadImage reads it to build the storage
                // path and to choose which media list to replace.
                if(mode==MODE_DRIVING_LICENSE)
                    REBUDatas.getInstance().typeImage = "driverLicenceFiles";
                else
                    REBUDatas.getInstance().typeImage = "taxiLicenceFiles";

                // Opens a chooser for camera or documents; the result returns through
                // onActivityResult.
                QiPick.in(DriverProfileLicenceFragment.this)
                        .fromMultipleSources("All sources", PickSource.CAMERA,
                                PickSource.DOCUMENTS);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after the base class has created the view, so the annotated fields are usable from
        // onViewCreated on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every activity result to QiPick along with mCallback; the application context is
        // used for reading the picked content.
        QiPick.handleActivityResult(FacebookSdk.getApplicationContext(), requestCode, resultCode, data, mCallback);
    }

    private void updateUser() {
        // Sends the whole current user object. Only a successful response navigates back; other
        // responses go only through MyCallback's own handling.
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    // The response may arrive after the fragment has left its activity, so
                    // navigation happens only if one is still attached.
                    if (getNavigationActivity() != null) {
                        getNavigationActivity().onBackPressed();
                    }
                }
            }
        });
    }

    private void uploadImage() {
        // The dialog cannot be cancelled, which blocks input until the upload succeeds or fails;
        // both paths dismiss it.
        final ProgressDialog mDialog = new ProgressDialog(getContext());
        mDialog.setCancelable(false);
        mDialog.show();

        // The type is read once and cleared at once, so each pick's type is used by a single
        // upload.
        final String finalType = REBUDatas.getInstance().typeImage;
        REBUDatas.getInstance().typeImage = null;

        try {
            // The path is "images/", then the type, then a random UUID with no separator, for
            // example "images/driverLicenceFiles" immediately followed by the UUID.
            Storage.uploadBitmap(ImageUtils.handleSamplingAndRotationBitmap(getActivity(), mSelectedImage), "images/" + finalType + UUID.randomUUID(), new Storage.OnSuccessListener() {
                @Override
                public void onSuccess(String url) {
                    mDialog.dismiss();
                    // The matching media list is replaced by a new one holding only the uploaded
                    // file, so earlier media are not sent. The avatar branch sets the picture
                    // instead.
                    if (finalType.contains("taxiLicenceFiles")) {
                        Services.session().getCurrentUser().driver.taxiLicence.medias = new ArrayList<>();
                        Services.session().getCurrentUser().driver.taxiLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                    } else if (finalType.contains("driverLicenceFiles")) {
                        Services.session().getCurrentUser().driver.driverLicence.medias = new ArrayList<>();
                        Services.session().getCurrentUser().driver.driverLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                    } else if (finalType.contains("avatar")) {
                        Services.session().getCurrentUser().picture = new Media(UUID.randomUUID().toString(), url);
                    }
                    updateUser();
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure only the dialog closes; updateUser is not called, so the edited
                    // fields are not sent.
                    mDialog.dismiss();
                }
            });
        } catch (IOException e) {
            // When decoding the image throws, the raw content at the Uri is uploaded instead, with
            // the same path scheme and the same success and failure handling.
            Storage.uploadUri(mSelectedImage, "images/" + finalType + UUID.randomUUID(), new Storage.OnSuccessListener() {
                @Override
                public void onSuccess(String url) {
                    mDialog.dismiss();
                    if (finalType.contains("taxiLicenceFiles")) {
                        Services.session().getCurrentUser().driver.taxiLicence.medias = new ArrayList<>();
                        Services.session().getCurrentUser().driver.taxiLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                    } else if (finalType.contains("driverLicenceFiles")) {
                        Services.session().getCurrentUser().driver.driverLicence.medias = new ArrayList<>();
                        Services.session().getCurrentUser().driver.driverLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                    } else if (finalType.contains("avatar")) {
                        Services.session().getCurrentUser().picture = new Media(UUID.randomUUID().toString(), url);
                    }
                    updateUser();
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    mDialog.dismiss();
                }
            });
        }
    }
    /**
     * Storing mode in the arguments lets onCreate restore it when the system re-creates the
     * fragment.
     */
    public static DriverProfileLicenceFragment newInstance(int mode){
        DriverProfileLicenceFragment fragment = new DriverProfileLicenceFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the field directly. onCreate overwrites it whenever arguments exist, since a missing
     * "mode" key reads as 0, and the value is not kept across re-creation.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Returns true if any control is still editable. Checks run in order and stop at the first
     * match: the visible pick button, then the date, the licence number and the taxi number, each
     * only when both visible and enabled.
     */
    private boolean isFormEnabled() {
        boolean enabled = false;
        if (profileLicenceAction.getVisibility() == View.VISIBLE) {
            enabled = true;
        } else if (profileLicenceDate.getVisibility() == View.VISIBLE && profileLicenceDateField.isEnabled()) {
            enabled = true;
        } else if (profileLicenceNumber.getVisibility() == View.VISIBLE && profileLicenceNumberField.isEnabled()) {
            enabled = true;
        }  else if (profileTaxiNumber.getVisibility() == View.VISIBLE && profileTaxiNumberField.isEnabled()) {
            enabled = true;
        }

        return enabled;
    }
}
