// Stand-in for the Facebook login manager (facebook-login; only facebook-core is used here). The
// Facebook sign-in service is not here, so logging in needs no page: written from
// ClientEmailValidationFragment, logInWithReadPermissions hands the fragment, on the main looper,
// the activity result a finished login would give, and the CallbackManager it forwards it to calls
// the registered FacebookCallback's onSuccess with an AccessToken whose token is
// "facebook-device-user" (the identity the FirebaseAuth stand-in sends to the back end).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginManager {
    /** The request code login results come back with. */
    public static final int REQUEST_CODE = 0xFB01;
    static final String DEVICE_USER = "facebook-device-user";
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }


    /** Login results that reach callbackManager.onActivityResult go to callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).unregisterCallback(REQUEST_CODE);
        }
    }

    /** Signs in the device user; the result reaches fragment.onActivityResult on the main looper. */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent result = new Intent()
                .putExtra(EXTRA_TOKEN, DEVICE_USER)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                if (fragment.isAdded()) fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result);
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login failed"));
            return;
        }
        List<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Date now = new Date();
        currentToken = new AccessToken(token, "facebook-device-app", DEVICE_USER,
                permissions != null ? permissions : Collections.<String>emptyList(), null, null,
                AccessTokenSource.TEST_USER, new Date(now.getTime() + TOKEN_LIFETIME_MILLIS), now, null);
        callback.onSuccess(new LoginResult(currentToken));
    }
}
