/*
 * One step of driver registration, shown in one of two modes read from the arguments: taxi licence
 * (taxi number, licence number, expiry date, photo) or driving licence (number, date, photo). It
 * fills the fields from the current user and shows a stored photo. It lets the driver take a new
 * photo with the camera once camera permission is checked, and pick a date in a spinner dialog. On
 * submit it checks the fields the config marks required and writes the values into the user's
 * driver objects. If a bitmap is held it uploads it to Storage first, then sends the user to the
 * API and moves on. Taxi mode leads to this fragment in driving mode, and driving mode leads to
 * the first vehicle step; mSelectedMode, mSelectedDate and mSelectedImage carry the state between
 * these steps.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.aviadmini.quickimagepick.QiPick;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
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

public class DriverRegisterLicenceFragment extends BaseFragment {
    /**
     * Key of the int in the arguments bundle that picks the mode; onCreate reads it with
     * MODE_DRIVING_LICENSE as the default when the key is absent.
     */
    public static final String MODE = "mode";
    /**
     * With any value other than these two constants, every mode branch below is skipped, so no
     * labels, prefill or save of licence fields happen.
     */
    public static final int MODE_DRIVING_LICENSE = 0;
    public static final int MODE_TAXI_LICENSE = 1;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    @BindView(R.id.register_driver_taxi_number_input)
    TextInputLayout registerDriverTaxiNumberInput;
    @BindView(R.id.register_driver_taxi_number)
    AppCompatEditText registerDriverTaxiNumber;

    @BindView(R.id.register_driver_licence_number_input)
    TextInputLayout registerDriverLicenceNumberInput;
    @BindView(R.id.register_driver_licence_number)
    AppCompatEditText registerDriverLicenceNumber;

    @BindView(R.id.register_driver_licence_expiration_input)
    TextInputLayout registerDriverLicenceExpirationInput;
    @BindView(R.id.register_driver_licence_expiration)
    AppCompatEditText registerDriverLicenceExpiration;

    @BindView(R.id.register_driver_licence_expiration_container)
    RelativeLayout registerDriverLicenceExpirationContainer;
    @BindView(R.id.register_driver_licence_expiration_button)
    Button registerDriverLicenceExpirationButton;

    @BindView(R.id.register_driver_licence_image_container)
    RelativeLayout registerDriverLicenceImageContainer;
    @BindView(R.id.register_driver_licence_image_button)
    Button registerDriverLicenceImageButton;
    @BindView(R.id.register_driver_licence_image)
    ImageView registerDriverLicenceImage;

    @BindView(R.id.signin_button)
    Button signinButton;

    /**
     * Created in onCreateView and released in onDestroyView; the bound view fields are usable only
     * between those two calls.
     */
    Unbinder unbinder;

    /**
     * Stays 0, which is MODE_DRIVING_LICENSE, when the fragment has no arguments bundle at all.
     */
    private int mSelectedMode;
    /**
     * Date shown in the expiry field, seeded from the user's stored date or set by the picker;
     * saveAndNext copies it to the user as is, so a null here writes null.
     */
    private Date mSelectedDate;
    /**
     * Bitmap from a camera pick or from a server image loaded by loadUrlIntoImageView; when
     * non-null it meets the required-files check and makes saveAndNext upload it before updating
     * the user.
     */
    private Bitmap mSelectedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getConnexionActivity().newConnexion = true;

        // Set in onCreate so the layout id is in place before onCreateView calls the base class to
        // build the view.
        idLayout = R.layout.fragment_taxi_register_licence;

        if (getArguments() != null) {
            mSelectedMode = getArguments().getInt(MODE, MODE_DRIVING_LICENSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUser() != null) {
            // Coming back from the camera, the decoded bitmap is shown again; a null view here
            // means the view is not bound, so the bitmap is only kept.
            if (mSelectedImage != null) {
                if (registerDriverLicenceImage != null) {
                    registerDriverLicenceImage.setImageBitmap(mSelectedImage);
                }
            } else if (getUser().driver != null) {
                // The nested conditional picks the first media URL of the licence for the current
                // mode, and only if that licence and its non-empty media list exist; every other
                // case yields null, which loadUrlIntoImageView ignores because it skips empty
                // URLs.
                loadUrlIntoImageView(mSelectedMode == MODE_TAXI_LICENSE
                    && getUser().driver.taxiLicence != null && getUser().driver.taxiLicence.medias != null && !getUser().driver.taxiLicence.medias.isEmpty()
                    ? getUser().driver.taxiLicence.medias.get(0).url
                    : mSelectedMode == MODE_DRIVING_LICENSE
                    && getUser().driver.driverLicence != null && getUser().driver.driverLicence.medias != null && !getUser().driver.driverLicence.medias.isEmpty()
                    ? getUser().driver.driverLicence.medias.get(0).url
                    : null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the annotated fields to the view built by the base class; before this they are
        // null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, which is why the async callbacks below test
        // registerDriverLicenceImage before using it.
        unbinder.unbind();
        // Checked for null because the fragment may already be detached from its activity when the
        // view is torn down.
        if (getConnexionActivity() != null) {
            getConnexionActivity().setProgress(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getConnexionActivity().setDriverToolbar(true, 10);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        // Gives the three inputs the driver styling before the mode branches set their hints.
        setDriverUI(registerDriverTaxiNumberInput, registerDriverTaxiNumber);
        setDriverUI(registerDriverLicenceNumberInput, registerDriverLicenceNumber);
        setDriverUI(registerDriverLicenceExpirationInput, registerDriverLicenceExpiration);

        if (mSelectedMode == MODE_TAXI_LICENSE) {
            // Each hint is the text Services.dico() returns for the key, plus "*" when the config
            // marks the field required; a required taxiNumber shows its label followed by "*".
            registerDriverTaxiNumberInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiNumber.label")
                    + (Services.config().isDriverFieldRequired("taxiNumber") ? "*" : ""));
            registerDriverLicenceNumberInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceNumber.label")
                    + (Services.config().isDriverFieldRequired("taxiLicenceNumber") ? "*" : ""));
            registerDriverLicenceExpirationInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceExpireAt.label")
                    + (Services.config().isDriverFieldRequired("taxiLicenceExpireAt") ? "*" : ""));
            SpannableString content = new SpannableString(
                    Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceFiles.label")
                            + (Services.config().isDriverFieldRequired("taxiLicenceFiles") ? "*" : "")
            );
            // Underlines the whole label, from index 0 to its length, so the image button reads as
            // a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            registerDriverLicenceImageButton.setText(content);
            signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step5.submit"));

            if (Services.config().isDriverFieldHidden("taxiNumber")) {
                registerDriverTaxiNumberInput.setVisibility(View.GONE);
            }
            if (Services.config().isDriverFieldHidden("taxiLicenceNumber")) {
                registerDriverLicenceNumberInput.setVisibility(View.GONE);
            }
            if (Services.config().isDriverFieldHidden("taxiLicenceExpireAt")) {
                // Hides the whole container rather than the input alone, so the date button goes
                // with it.
                registerDriverLicenceExpirationContainer.setVisibility(View.GONE);
            }
            if (Services.config().isDriverFieldHidden("taxiLicenceFiles")) {
                registerDriverLicenceImageContainer.setVisibility(View.GONE);
            }
        } else if (mSelectedMode == MODE_DRIVING_LICENSE) {
            // Driving mode never uses the taxi number, so that input is always hidden here.
            registerDriverTaxiNumberInput.setVisibility(View.GONE);

            registerDriverLicenceNumberInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceNumber.label")
                    + (Services.config().isDriverFieldRequired("driverLicenceNumber") ? "*" : ""));
            registerDriverLicenceExpirationInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceDate.label")
                    + (Services.config().isDriverFieldRequired("driverLicenceDate") ? "*" : ""));
            SpannableString content = new SpannableString(
                    Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceFiles.label")
                            + (Services.config().isDriverFieldRequired("driverLicenceFiles") ? "*" : "")
            );
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            registerDriverLicenceImageButton.setText(content);
            signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step6.submit"));

            if (Services.config().isDriverFieldHidden("driverLicenceNumber")) {
                registerDriverLicenceNumberInput.setVisibility(View.GONE);
            }
            if (Services.config().isDriverFieldHidden("driverLicenceDate")) {
                registerDriverLicenceExpirationContainer.setVisibility(View.GONE);
            }
            if (Services.config().isDriverFieldHidden("driverLicenceFiles")) {
                registerDriverLicenceImageContainer.setVisibility(View.GONE);
            }
        }

        if (mSelectedMode == MODE_TAXI_LICENSE) {

            signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step5.title"));

            if (getUser() != null) {
                if (getUser().driver != null && getUser().driver.taxiNumber != null) {
                    registerDriverTaxiNumber.setText(getUser().driver.taxiNumber);
                }

                if (getUser().driver != null && getUser().driver.taxiLicence != null) {
                    // TextView treats a null text as empty, so a licence without a number leaves
                    // the field blank.
                    registerDriverLicenceNumber.setText(getUser().driver.taxiLicence.taxiLicenceNumber);
                }

                if (getUser().driver != null && getUser().driver.taxiLicence != null && getUser().driver.taxiLicence.taxiLicenceExpireAt != null) {
                    // Seeding mSelectedDate means submitting without opening the picker saves the
                    // stored date again instead of null.
                    mSelectedDate = getUser().driver.taxiLicence.taxiLicenceExpireAt;
                    registerDriverLicenceExpiration.setText(DateFormat.toDisplayDate(getUser().driver.taxiLicence.taxiLicenceExpireAt));
                }

                if (getUser().driver != null && getUser().driver.taxiLicence != null && getUser().driver.taxiLicence.medias != null && !getUser().driver.taxiLicence.medias.isEmpty()) {
                    // This path goes through loadUrlIntoImageView, so the loaded bitmap also lands
                    // in mSelectedImage.
                    loadUrlIntoImageView(getUser().driver.taxiLicence.medias.get(0).url);
                }
            }
        } else if (mSelectedMode == MODE_DRIVING_LICENSE) {

            signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step6.title"));

            if (getUser() != null) {
                if (getUser().driver != null
                        && getUser().driver.driverLicence != null) {
                    registerDriverLicenceNumber.setText(getUser().driver.driverLicence.driverLicenceNumber);
                }

                if (getUser().driver != null
                        && getUser().driver.driverLicence != null
                        && getUser().driver.driverLicence.driverLicenceDate != null) {
                    mSelectedDate = getUser().driver.driverLicence.driverLicenceDate;
                    registerDriverLicenceExpiration.setText(DateFormat.toDisplayDate(getUser().driver.driverLicence.driverLicenceDate));
                }

                if (getUser().driver != null
                        && getUser().driver.driverLicence != null
                        && getUser().driver.driverLicence.medias != null
                        && !getUser().driver.driverLicence.medias.isEmpty()) {
                    // This plain Glide load only fills the view and does not set mSelectedImage;
                    // the onResume call to loadUrlIntoImageView that follows onViewCreated is what
                    // stores the bitmap.
                    String url = getUser().driver.driverLicence.medias.get(0).url;
                    if (getActivity() != null && !TextUtils.isEmpty(url)) {
                        Glide
                                .with(getActivity())
                                .load(url)
                                .into(registerDriverLicenceImage);
                        registerDriverLicenceImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Photo button: checks the camera permission through Dexter, then opens the camera with
        // QiPick; the result comes back through onActivityResult to mCallback.
        registerDriverLicenceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter
                        .withActivity(getActivity())
                        .withPermissions(Manifest.permission.CAMERA)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (!report.isAnyPermissionPermanentlyDenied()) {
                                    // The camera is launched unless the report shows a permanent
                                    // denial.
                                    QiPick.in(DriverRegisterLicenceFragment.this).fromCamera();
                                } else {
                                    // permission denied, open setting
                                    AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.camera_unavailable") ,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens up the respective settings page
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // ACTION_APPLICATION_DETAILS_SETTINGS expects a
                                            // "package:" URI naming the app, built here from the
                                            // activity's package name.
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Goes on with the request without showing a rationale of its own,
                                // so the system permission dialog appears again.
                                token.continuePermissionRequest();
                            }

                        })
                        .check();
            }
        });

        registerDriverLicenceExpirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date button: the keyboard is hidden first so it does not cover the spinner
                // dialog.
                Application.hideKeyboard(getActivity());

                Date date = null;

                if (getUser() != null) {
                    if (mSelectedMode == MODE_DRIVING_LICENSE) {
                        // The picker starts from the date already stored on the user for this
                        // mode, not from mSelectedDate.
                        date = getUser().driver.driverLicence.driverLicenceDate;
                    } else {
                        date = getUser().driver.taxiLicence.taxiLicenceExpireAt;
                    }
                }

                // With no stored date, the calendar stays at the current day and the picker opens
                // there.
                Calendar calendar = Calendar.getInstance();
                if (date != null) {
                    calendar.setTime(date);
                }

                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                        .context(getActivity())
                        .callback(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Starts from now and replaces day, month and year, so the time of
                                // day is the moment of picking; monthOfYear is 0-based like
                                // Calendar.MONTH, so 2 means March.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.YEAR, year);
                                mSelectedDate = cal.getTime();
                                registerDriverLicenceExpiration.setText(DateFormat.toDisplayDate(mSelectedDate));
                            }
                        })
                        .spinnerTheme(R.style.NumberPickerStyle)
                        .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                DatePickerDialog dialog = builder.build();
                dialog.show();
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written or sent unless every required field passes check.
                if (check()) {
                    saveAndNext();
                }
            }
        });

    }

    /**
     * Does nothing when the activity is gone or the URL is null or empty. Loading as a bitmap lets
     * the listener keep the result in mSelectedImage. The listener hides the host progress on both
     * success and failure, and returns false so Glide still puts the result into the target
     * itself. The view is made visible at once, before the load ends.
     */
    private void loadUrlIntoImageView(String url) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            Glide
                    .with(getActivity())
                    .asBitmap()
                    .load(url)
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (getConnexionActivity() != null) {
                                getConnexionActivity().setProgress(false);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (getConnexionActivity() != null) {
                                getConnexionActivity().setProgress(false);
                            }
                            // Keeping the server image makes it count as selected: a
                            // required-files check passes, and saveAndNext uploads this bitmap
                            // again.
                            mSelectedImage = resource;
                            // The load can finish after onDestroyView has unbound the view,
                            // leaving this field null.
                            if (registerDriverLicenceImage != null) {
                                registerDriverLicenceImage.setImageBitmap(resource);
                            }
                            return false;
                        }
                    })
                    .into(registerDriverLicenceImage);
            registerDriverLicenceImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates in a fixed order, stops at the first failure and returns false. Only fields the
     * config marks required are checked, and the text is trimmed, so a required taxi number of "
     * " becomes "" and fails. The date is judged by the text shown, not by mSelectedDate. A
     * missing photo shows an alert dialog rather than a field error.
     */
    private boolean check() {
        // Errors from an earlier submit are cleared so only the current failure is shown.
        registerDriverLicenceNumberInput.setError(null);
        registerDriverLicenceExpirationInput.setError(null);

        if (mSelectedMode == MODE_TAXI_LICENSE) {
            // taxiNumber
            if (Services.config().isDriverFieldRequired("taxiNumber") && TextUtils.isEmpty(registerDriverTaxiNumber.getText().toString().trim())) {
                registerDriverTaxiNumberInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiNumber.errors.missingParameter"));
                return false;
            }
            // taxiLicenceNumber
            if (Services.config().isDriverFieldRequired("taxiLicenceNumber") && TextUtils.isEmpty(registerDriverLicenceNumber.getText().toString().trim())) {
                registerDriverLicenceNumberInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceNumber.errors.missingParameter"));
                return false;
            }
            // taxiLicenceExpireAt
            if (Services.config().isDriverFieldRequired("taxiLicenceExpireAt") && TextUtils.isEmpty(registerDriverLicenceExpiration.getText().toString().trim())) {
                registerDriverLicenceExpirationInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceExpireAt.errors.missingParameter"));
                return false;
            }
            // taxiLicenceFiles
            if (Services.config().isDriverFieldRequired("taxiLicenceFiles") && mSelectedImage == null) {
                AlertDialogUtils.showAlertDialog(getActivity(), Services.dico().getString("dico.authentication.driverRegistration.step5.taxiLicenceFiles.errors.missingParameter"),null,null);
                return false;
            }
        } else if (mSelectedMode == MODE_DRIVING_LICENSE) {
            // driverLicenceNumber
            if (Services.config().isDriverFieldRequired("driverLicenceNumber") && TextUtils.isEmpty(registerDriverLicenceNumber.getText().toString().trim())) {
                registerDriverLicenceNumberInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceNumber.errors.missingParameter"));
                return false;
            }
            // driverLicenceDate
            if (Services.config().isDriverFieldRequired("driverLicenceDate") && TextUtils.isEmpty(registerDriverLicenceExpiration.getText().toString().trim())) {
                registerDriverLicenceExpirationInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceDate.errors.missingParameter"));
                return false;
            }
            // driverLicenceFiles
            if (Services.config().isDriverFieldRequired("driverLicenceFiles") && mSelectedImage == null) {
                AlertDialogUtils.showAlertDialog(getActivity(), Services.dico().getString("dico.authentication.driverRegistration.step6.driverLicenceFiles.errors.missingParameter"),null,null);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the field values into the existing driver and licence objects, so getUser() and those
     * objects must be non-null here. Text is stored untrimmed, unlike in check.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());

        if (mSelectedMode == MODE_TAXI_LICENSE) {
            getUser().driver.taxiNumber = registerDriverTaxiNumber.getText().toString();
            getUser().driver.taxiLicence.taxiLicenceNumber = registerDriverLicenceNumber.getText().toString();
            getUser().driver.taxiLicence.taxiLicenceExpireAt = mSelectedDate;
        } else if (mSelectedMode == MODE_DRIVING_LICENSE) {
            getUser().driver.driverLicence.driverLicenceNumber = registerDriverLicenceNumber.getText().toString();
            getUser().driver.driverLicence.driverLicenceDate = mSelectedDate;
        }

        // The upload runs first so its media URL is set on the user before updateUser sends it;
        // with no bitmap the user is sent straight away.
        if (mSelectedImage != null) {
            uploadImage();
        } else {
            updateUser();
        }
    }

    private void updateUser() {
        // Sends the whole user under its id; MyCallback gets the activity and its onResponse runs
        // before the code below.
        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);

                // With a null body, nothing is stored and the screen does not move on.
                if (response.body() != null) {
                    // The server's returned user becomes the session's current user before the
                    // next step opens.
                    Services.session().setCurrentUser(response.body().get());

                    if (mSelectedMode == MODE_TAXI_LICENSE) {
                        // Taxi mode chains into a fresh instance of this fragment in driving mode,
                        // so both licences go through the same screen.
                        DriverRegisterLicenceFragment fragment = new DriverRegisterLicenceFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(MODE, MODE_DRIVING_LICENSE);
                        fragment.setArguments(bundle);

                        navConnection(fragment);
                    } else if (mSelectedMode == MODE_DRIVING_LICENSE) {
                        navConnection(new DriverRegisterVehicleFirstFragment());
                    }
                }
            }
        });
    }

    /**
     * Puts a field into the driver look: hint style from R.style.Item, plus white text, highlight
     * and underline tint.
     */
    private void setDriverUI(TextInputLayout layout, AppCompatEditText edit) {
        layout.setHintTextAppearance(R.style.Item);
        edit.setTextColor(getColor$(R.color.white));
        edit.setHighlightColor(getColor$(R.color.white));
        edit.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to QiPick with mCallback, using the application context from
        // FacebookSdk rather than the fragment's context.
        QiPick.handleActivityResult(FacebookSdk.getApplicationContext(), requestCode, resultCode, data, mCallback);
    }

    /**
     * A field, not a method-local object, so the same callback handles results in
     * onActivityResult.
     */
    private final PickCallback mCallback = new PickCallback() {
        @Override
        public void onImagePicked(@NonNull PickSource source, int type, Uri imageUri) {
            try {
                // Decodes the picked image through ImageUtils with sampling and rotation handling;
                // on IOException the assignment does not happen, so the previous mSelectedImage
                // stays.
                mSelectedImage = ImageUtils.handleSamplingAndRotationBitmap(getActivity(), imageUri);
                // If the view is unbound when the result arrives, the bitmap is still kept and
                // onResume shows it later.
                if (registerDriverLicenceImage != null) {
                    registerDriverLicenceImage.setImageBitmap(mSelectedImage);
                    registerDriverLicenceImage.setVisibility(View.VISIBLE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMultipleImagesPicked(int type, @NonNull List<Uri> imageUri) {
            // Only the first image of a multiple pick is used, and it is reported as coming from
            // DOCUMENTS.
            onImagePicked(PickSource.DOCUMENTS, type, imageUri.get(0));
        }

        @Override
        public void onError(@NonNull PickSource source, int type, @NonNull String message) {
            // Errors are only logged; the held image and the view stay as they were.
            Log.e("PickCallback", "Err: " + message);
        }

        @Override
        public void onCancel(@NonNull PickSource source, int type) {
            Log.d("PickCallback", "Cancel: " + source.name());
        }
    };

    /**
     * Shows a progress dialog that cannot be cancelled until the upload ends. The path is
     * "images/" plus the field name plus a random UUID with no separator, such as
     * "images/taxiLicenceFiles" followed directly by the UUID.
     */
    private void uploadImage() {
        final ProgressDialog mDialog = new ProgressDialog(getContext());
        mDialog.setCancelable(false);
        mDialog.show();

        // Stays empty for a mode other than the two constants, leaving "images/" plus the UUID.
        String filename = "";
        switch (mSelectedMode)
        {
            case MODE_TAXI_LICENSE:     filename = "taxiLicenceFiles"; break;
            case MODE_DRIVING_LICENSE:     filename = "driverLicenceFiles"; break;
        }
        Storage.uploadBitmap(mSelectedImage, "images/" + filename + UUID.randomUUID(), new Storage.OnSuccessListener() {
            @Override
            public void onSuccess(String url) {
                mDialog.dismiss();
                // Replaces the licence's media list with a single Media holding a new random id
                // and the uploaded URL. This is set on the session's current user, and then
                // updateUser sends getUser().
                if (mSelectedMode == MODE_TAXI_LICENSE) {
                    Services.session().getCurrentUser().driver.taxiLicence.medias = new ArrayList<>();
                    Services.session().getCurrentUser().driver.taxiLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                } else if (mSelectedMode == MODE_DRIVING_LICENSE) {
                    Services.session().getCurrentUser().driver.driverLicence.medias = new ArrayList<>();
                    Services.session().getCurrentUser().driver.driverLicence.medias.add(new Media(UUID.randomUUID().toString(), url));
                }
                updateUser();
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the dialog is only closed: no update is sent and no navigation
                // happens, so the driver stays on this screen and can submit again.
                mDialog.dismiss();
            }
        });
    }
}
