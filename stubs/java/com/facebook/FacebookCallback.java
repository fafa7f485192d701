// Stand-in for the Facebook SDK's callback (kept in facebook-common, which is not used here; see
// login/LoginManager.java).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
