/*
 * Keeps the device's installation id, phone number, phone and code tokens, preferred communication
 * mode and raw region in memory, and mirrors each in the default shared preferences under keys
 * prefixed with this class name. The constructor reloads all of them and decodes the raw region
 * from Gson JSON. The setters update memory and storage together, and the phone, token and
 * communication-mode setters remove the stored key when given null. The region and the resend
 * expiration date live only in memory. isPhoneTokenStillValid decodes the phone token as a JWT and
 * checks its expiry against the application's time source.
 */
package com.garmevex.roby.service.installationManager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.garmevex.roby.Application;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RawRegion;

import java.util.Date;

public class InstallationManagerService {

    /**
     * Memory only: never written to or read from preferences, unlike mRawRegion.
     */
    private Place.Region mRegion;
    private RawRegion mRawRegion;
    private String mInstallationId;
    private String mPhoneToken;
    private String mCodeToken;
    private String mPhone;
    private String mPreferredCommunicationMode;
    private SharedPreferences mSharedPref;
    /**
     * Memory only; starts null with each new instance.
     */
    private Date mExpirationResendDate;

    private static final String STORE_INSTALLATIONID_KEY = InstallationManagerService.class.getName() + "::installationId";
    private static final String STORE_RAWREGION_KEY = InstallationManagerService.class.getName() + "::rawRegion";
    private static final String STORE_PHONETOKEN_KEY = InstallationManagerService.class.getName() + "::phoneToken";
    private static final String STORE_CODETOKEN_KEY = InstallationManagerService.class.getName() + "::codeToken";
    private static final String STORE_PHONE_KEY = InstallationManagerService.class.getName() + "::phone";
    private static final String STORE_COMM_KEY = InstallationManagerService.class.getName() + "::preferredCommunicationMode";

    public InstallationManagerService()
    {
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        mPhoneToken = mSharedPref.getString(STORE_PHONETOKEN_KEY, null);
        mCodeToken = mSharedPref.getString(STORE_CODETOKEN_KEY, null);
        mPhone = mSharedPref.getString(STORE_PHONE_KEY, null);
        mPreferredCommunicationMode = mSharedPref.getString(STORE_COMM_KEY, null);
        mInstallationId = mSharedPref.getString(STORE_INSTALLATIONID_KEY, null);
        String strRawRegion = mSharedPref.getString(STORE_RAWREGION_KEY, null);
        if(strRawRegion != null)
        {
            Gson gson = new Gson();
            // A stored value that Gson cannot parse is logged and leaves mRawRegion null instead
            // of failing construction.
            try
            {
                mRawRegion = gson.fromJson(strRawRegion, RawRegion.class);
            }
            catch (Exception e)
            {
                Log.e("READ RAW REGION PREF", "Exception occured during json parsing of rawRegion in shared prefs");
            }
        }
    }

    public String getInstallationId()
    {
        return mInstallationId;
    }

    public void setInstallationId(String newInstallationId)
    {
        mInstallationId = newInstallationId;
        // Unlike the other setters there is no null branch; the value goes straight to putString.
        mSharedPref.edit().putString(STORE_INSTALLATIONID_KEY, mInstallationId).apply();
    }

    public void setPhone(String phone)
    {
        mPhone = phone;
        if(phone != null) {
            mSharedPref.edit().putString(STORE_PHONE_KEY, mPhone).apply();
        }
        else
        {
            mSharedPref.edit().remove(STORE_PHONE_KEY).apply();
        }
    }

    /**
     * Null clears both memory and the stored key, so the next constructor also reads null.
     */
    public void setPhoneToken(String phoneToken)
    {
        mPhoneToken = phoneToken;
        if(phoneToken != null)
        {
            mSharedPref.edit().putString(STORE_PHONETOKEN_KEY, mPhoneToken).apply();
        }
        else
        {
            mSharedPref.edit().remove(STORE_PHONETOKEN_KEY).apply();
        }
    }

    public void setPreferredCommunicationMode(String preferredCommunicationMode)
    {
        mPreferredCommunicationMode = preferredCommunicationMode;
        if(preferredCommunicationMode != null) {
            mSharedPref.edit().putString(STORE_COMM_KEY, mPreferredCommunicationMode).apply();
        }
        else
        {
            mSharedPref.edit().remove(STORE_COMM_KEY).apply();
        }
    }

    public Date getExpirationResendDate()
    {
        return mExpirationResendDate;
    }

    public void setExpirationResendDate(Date expirationResendDate)
    {
        mExpirationResendDate = expirationResendDate;
    }

    public String getPhoneToken()
    {
        return mPhoneToken;
    }

    public String getPreferredCommunicationMode()
    {
        return mPreferredCommunicationMode;
    }

    public boolean isPhoneTokenStillValid()
    {
        if(mPhoneToken != null)
        {
            JWT myToken = new JWT(mPhoneToken);
            // Truncates the time to whole seconds, the precision of a JWT expiry: 12345678 ms
            // becomes 12345 after integer division and 12345000 after multiplying back.
            long currentDate = (long)(Math.floor(Application.getTrueTimeIfPossible().getTime() / 1000) * 1000);
            Date trueDateNow = new Date(currentDate);
            // A token with no exp claim counts as valid, and a token expiring exactly at the
            // truncated second is still valid because after() is strict.
            if(myToken.getExpiresAt() != null && trueDateNow.after(myToken.getExpiresAt()))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    public void setCodeToken(String token)
    {
        mCodeToken = token;
        if(token == null)
        {
            mSharedPref.edit().remove(STORE_CODETOKEN_KEY).apply();
        }
        else
        {
            mSharedPref.edit().putString(STORE_CODETOKEN_KEY, mCodeToken).apply();
        }
    }

    public String getCodeToken()
    {
        return mCodeToken;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void resetUserPhone()
    {
        // Both the stored values and the in-memory phone and tokens are cleared.
        mPhone = null;
        mPhoneToken = null;
        mCodeToken = null;
        // The preferred communication mode, installation id and raw region survive this reset;
        // each key removal is applied separately.
        mSharedPref.edit().remove(STORE_PHONE_KEY).apply();
        mSharedPref.edit().remove(STORE_PHONETOKEN_KEY).apply();
        mSharedPref.edit().remove(STORE_CODETOKEN_KEY).apply();
    }

    public Place.Region getRegion()
    {
        return mRegion;
    }

    public void setRegion(Place.Region region)
    {
        mRegion = region;
    }

    public RawRegion getRawRegion()
    {
        return mRawRegion;
    }

    public void setRawRegion(RawRegion rawRegion)
    {
        mRawRegion = rawRegion;
        Gson gson = new Gson();
        // Gson writes a null region as the text null, which the constructor reads back as a null
        // mRawRegion.
        String strRawRegion = gson.toJson(mRawRegion);
        mSharedPref.edit().putString(STORE_RAWREGION_KEY, strRawRegion).apply();
    }



}
