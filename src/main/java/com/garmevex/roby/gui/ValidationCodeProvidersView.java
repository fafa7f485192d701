/*
 * Lets the user choose how to receive a validation code. configure stores the channels and
 * listener, sets the dico texts for the validation type, moves unavailable channels behind
 * available ones, and builds one button per channel up to the configured limit. Each button's
 * click goes through the channel's onClick, which either reports the channel to the listener or
 * opens the store for a missing app. The other options button sets a flag and rebuilds the list
 * with every channel, and that flag is never cleared afterwards.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.session.SessionService;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one button per validation-code channel. Available channels come first; only the first
 * maxDisplayedProviders() are shown until "other options" is tapped.
 */
public class ValidationCodeProvidersView extends LinearLayout {
    /**
     * Read from the config in force at each use.
     */
    private static int maxDisplayedProviders() {
        // A limit of 0 or less shows no channel buttons until other options is tapped.
        return Services.config().registration.nbChannelToDisplay;
    }

    @BindView(R.id.providers_layout)
    LinearLayout providersLayout;

    @BindView(R.id.mode_title)
    TextView modeTitle;

    @BindView(R.id.resend_layout)
    LinearLayout resendLayout;

    @BindView(R.id.other_options_button)
    AppCompatButton otherOptionsButton;

    private ValidationCodeProviderListener mListener;

    /**
     * Each Json name matches the type string, so Moshi values and
     * getValidationCodeProviderFromString agree.
     */
    public enum ValidationCodeProvider {
        @Json(name ="unknown")
        ValidationCodeProviderUnknown("unknown"),
        @Json(name ="sms")
        ValidationCodeProviderSMS("sms"),
        @Json(name ="voice")
        ValidationCodeProviderPhone("voice"),
        @Json(name ="whatsapp")
        ValidationCodeProviderWhatsApp("whatsapp"),
        @Json(name ="wechat")
        ValidationCodeProviderWeChat("wechat"),
        @Json(name ="messenger")
        ValidationCodeProviderMessenger("messenger");

        public static final String WHATS_APP_PACKAGE = "com.whatsapp";
        public static final String WHATS_APP_BUSINESS_PACKAGE = "com.whatsapp.w4b";
        public static final String WE_CHAT_APP_PACKAGE = "com.tencent.mm";
        public static final String MESSENGER_APP_PACKAGE = "com.facebook.orca";

        private final String type;

        ValidationCodeProvider(String type) {
            this.type = type;
        }

        /**
         * Matches ignoring case and falls back to Unknown, also for null; "SMS" gives the SMS
         * constant, "fax" gives Unknown.
         */
        public static ValidationCodeProvider getValidationCodeProviderFromString(String type) {
            for (ValidationCodeProvider provider : ValidationCodeProvider.values()) {
                if (provider.equalsName(type)) {
                    return provider;
                }
            }
            return ValidationCodeProviderUnknown;
        }

        public int getBackgroundDrawable() {
            // The lookup resolves this constant's own type string, which is distinct per constant,
            // so it yields this constant. Messenger shares the SMS background, and Unknown gets
            // -1.
            switch (this.getValidationCodeProviderFromString(type)) {
                case ValidationCodeProviderSMS:
                case ValidationCodeProviderMessenger:
                    return R.drawable.blue_sms_button;
                case ValidationCodeProviderPhone:
                    return R.drawable.red_voice_button;
                case ValidationCodeProviderWeChat:
                    return R.drawable.green_wechat_button;
                case ValidationCodeProviderWhatsApp:
                    return R.drawable.green_wa_button;
                default:
                    return -1;
            }
        }

        public int getImage() {
            switch (this.getValidationCodeProviderFromString(type)) {
                case ValidationCodeProviderSMS:
                    return R.drawable.ic_sms;
                case ValidationCodeProviderMessenger:
                    return R.drawable.ic_subscription_facebook_circle;
                case ValidationCodeProviderPhone:
                    return R.drawable.ic_phone_white;
                case ValidationCodeProviderWeChat:
                    return R.drawable.ic_sms;
                case ValidationCodeProviderWhatsApp:
                    return R.drawable.ic_whatsapp;
                default:
                    return -1;
            }
        }

        /**
         * Only the three app-based channels have a package id; WhatsApp maps to the standard app
         * package.
         */
        public String getPackageId() {
            switch (this.getValidationCodeProviderFromString(type)) {
                case ValidationCodeProviderMessenger:
                    return MESSENGER_APP_PACKAGE;
                case ValidationCodeProviderWeChat:
                    return WE_CHAT_APP_PACKAGE;
                case ValidationCodeProviderWhatsApp:
                    return WHATS_APP_PACKAGE;
                default:
                    return null;
            }
        }

        public void onClick(Context activity, ValidationCodeProviderListener onProviderClickListener) {
            if (activity == null) {
                return;
            }

            // Unavailable SMS, voice and WhatsApp channels are still reported to the listener. The
            // remaining channels open the store for their package, so an uninstalled WeChat opens
            // the store page of com.tencent.mm.
            if (isProviderCurrentlyAvailable(activity)) {
                onProviderClickListener.onProviderClicked(this);
            } else {
                switch (getValidationCodeProviderFromString(type)) {
                    case ValidationCodeProviderSMS:
                    case ValidationCodeProviderPhone:
                    case ValidationCodeProviderWhatsApp:
                        onProviderClickListener.onProviderClicked(getValidationCodeProviderFromString(type));
                        break;
                    default:
                        SessionService.openMarket(activity, getPackageId());
                        break;
                }
            }
        }

        public boolean isProviderCurrentlyAvailable(Context activity) {
            if (activity == null) {
                return false;
            }

            switch (getValidationCodeProviderFromString(type)) {
                case ValidationCodeProviderSMS:
                case ValidationCodeProviderPhone:
                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return false;
                    }

                    // Both telephony channels fail in airplane mode; otherwise SMS needs an
                    // SMS-capable device and voice a voice-capable one.
                    return !Application.isAirplaneModeOn(activity) && (getValidationCodeProviderFromString(type) == ValidationCodeProviderSMS ? telephonyManager.isSmsCapable() : telephonyManager.isVoiceCapable());
                case ValidationCodeProviderMessenger:
                case ValidationCodeProviderWeChat:
                case ValidationCodeProviderWhatsApp:
                    // App channels count as available when their package is installed.
                    return SessionService.isPackageInstalled(getPackageId(), activity.getPackageManager());
                default:
                    return false;
            }
        }

        /**
         * Returns the dico text in upper case, or an empty string for Unknown.
         */
        public String getLocalizedName() {
            switch (this.getValidationCodeProviderFromString(type)) {
                case ValidationCodeProviderSMS:
                    return Services.dico().getString("dico.phoneValidation.registration.step1.useSMS").toUpperCase();
                case ValidationCodeProviderMessenger:
                    return Services.dico().getString("dico.phoneValidation.registration.step1.useMessenger").toUpperCase();
                case ValidationCodeProviderPhone:
                    return Services.dico().getString("dico.phoneValidation.registration.step1.useVoice").toUpperCase();
                case ValidationCodeProviderWeChat:
                    return Services.dico().getString("dico.phoneValidation.registration.step1.useWeChat").toUpperCase();
                case ValidationCodeProviderWhatsApp:
                    return Services.dico().getString("dico.phoneValidation.registration.step1.useWhatsApp").toUpperCase();
            }

            return "";
        }

        public String getTypeString() {
            return type;
        }

        public boolean equalsName(String otherName) {
            return type.equalsIgnoreCase(otherName);
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Order here is display order; configure replaces it only when a non-null array is given.
     */
    private ArrayList<ValidationCodeProvider> mProviders = new ArrayList<>();

    /**
     * Once true, every later rebuild shows all channels and hides other options.
     */
    private boolean shouldShowMore = false;

    public interface ValidationCodeProviderListener {
        void onProviderClicked(ValidationCodeProvider provider);
    }

    public ValidationCodeProvidersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValidationCodeProvidersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void configure(String validationType, ValidationCodeProvider[] providers, ValidationCodeProviderListener listener) {
        this.mListener = listener;
        if (providers != null) {
            // The array is copied into a new list, so sorting does not touch the caller's array.
            mProviders = new ArrayList<>(Arrays.asList(providers));
        }

        // The validation type is inserted into the key, so type x reads
        // dico.phoneValidation.registration.x.chooseMode.
        modeTitle.setText(Services.dico().getString(String.format("dico.phoneValidation.registration.%s.chooseMode", validationType)));
        otherOptionsButton.setText(Services.dico().getString(String.format("dico.phoneValidation.registration.%s.otherOptions", validationType)));
        otherOptionsButton.setOnClickListener(v -> {
            shouldShowMore = true;
            buildUIProviders();
        });

        // Availability is checked once here; rebuilds from other options reuse this order without
        // rechecking.
        checkAndSortAvailableProviders();
        buildUIProviders();
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates the layout into this view and binds the annotated fields, which configure
        // needs, so it runs in both constructors.
        ButterKnife.bind(this, mInflater.inflate(R.layout.validation_code_providers_view, this, true));
    }

    private void checkAndSortAvailableProviders() {
        ArrayList<ValidationCodeProvider> unavailableProviders = new ArrayList<>();
        for (ValidationCodeProvider provider : mProviders) {
            if (!provider.isProviderCurrentlyAvailable(getContext())) {
                unavailableProviders.add(provider);
            }
        }

        // Moves unavailable channels to the end while both groups keep their order: [WeChat not
        // installed, SMS, WhatsApp] becomes [SMS, WhatsApp, WeChat]. A duplicated unavailable
        // channel is removed in all copies and appended once per copy, so the count is kept.
        mProviders.removeAll(unavailableProviders);
        mProviders.addAll(unavailableProviders);
    }

    private void buildUIProviders() {
        // Clears old buttons first, so each call draws the list from scratch.
        providersLayout.removeAllViews();

        int mCurrentItemCount = 0;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins, padding and height here are raw pixels, not density-scaled.
        layoutParams.setMargins(20, 20, 20, 20);

        for (ValidationCodeProvider provider : mProviders) {
            if (shouldShowMore || mCurrentItemCount < maxDisplayedProviders()) {
                Button providerButton = new Button(getContext());
                providerButton.setBackgroundResource(provider.getBackgroundDrawable());
                providerButton.setText(provider.getLocalizedName());
                providerButton.setCompoundDrawablesWithIntrinsicBounds(provider.getImage(), 0, 0, 0);
                // Negative padding pulls the text toward the icon.
                providerButton.setCompoundDrawablePadding(-60);
                providerButton.setPadding(20, 0, 0, 0);
                providerButton.setHeight(44);
                providerButton.setTextColor(getResources().getColor(R.color.white));
                providerButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so the one from the latest configure
                        // is used.
                        provider.onClick(getContext(), mListener);
                    }
                });

                providersLayout.addView(providerButton, layoutParams);
                mCurrentItemCount++;
            } else {
                // Later channels would also be over the limit, so the loop stops.
                break;
            }
        }

        // Other options shows only while channels exceed the limit and the list is not expanded.
        // With a limit of 2 and three channels, two buttons and the option show; after tapping,
        // three buttons show and the option is gone.
        if (this.mProviders.size() > maxDisplayedProviders()) {
            otherOptionsButton.setVisibility(shouldShowMore ? GONE : VISIBLE);
        } else {
            otherOptionsButton.setVisibility(GONE);
        }
    }
}
