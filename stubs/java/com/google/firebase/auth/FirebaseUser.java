// Stand-in for Firebase Auth's FirebaseUser: firebase-auth is not served and Google's servers are
// not here, so the user is the stand-in back end's user answer (uid, email, displayName, photoUrl,
// emailVerified, isAnonymous, providerId, idToken), refreshed through its identity endpoints (see
// FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private String uid;
    private String email;
    private String displayName;
    private String photoUrl;
    private String providerId;
    private String idToken;
    private boolean emailVerified;
    private boolean anonymous;

    FirebaseUser(FirebaseAuth auth, JsonObject user) {
        this.auth = auth;
        update(user);
    }

    private synchronized void update(JsonObject user) {
        uid = string(user, "uid", uid);
        email = string(user, "email", email);
        displayName = string(user, "displayName", displayName);
        photoUrl = string(user, "photoUrl", photoUrl);
        providerId = string(user, "providerId", providerId);
        idToken = string(user, "idToken", idToken);
        if (user.has("emailVerified")) {
            emailVerified = user.get("emailVerified").getAsBoolean();
        }
        if (user.has("isAnonymous")) {
            anonymous = user.get("isAnonymous").getAsBoolean();
        }
    }

    synchronized JsonObject toJson() {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("email", email);
        user.addProperty("displayName", displayName);
        user.addProperty("photoUrl", photoUrl);
        user.addProperty("providerId", providerId);
        user.addProperty("idToken", idToken);
        user.addProperty("emailVerified", emailVerified);
        user.addProperty("isAnonymous", anonymous);
        return user;
    }

    private static String string(JsonObject user, String name, String old) {
        JsonElement value = user.get(name);
        if (value == null) {
            return old;
        }
        return value.isJsonNull() ? null : value.getAsString();
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** The provider the back end signed this user in with ("password", "google.com", "facebook.com", "anonymous"). */
    public synchronized String getProviderId() {
        // Firebase Auth's own getProviderId always answers "firebase" and keeps the sign-in
        // providers in getProviderData, while this stub answers the provider the back end sent.
        return providerId;
    }

    public synchronized boolean isEmailVerified() {
        return emailVerified;
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    /** The cached id token, or with forceRefresh a fresh one from identity/lookup. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        synchronized (this) {
            // Without forceRefresh, the cached token is returned however old it is, whereas
            // Firebase Auth fetches a new one once the cached token has expired.
            if (!forceRefresh && idToken != null) {
                return Tasks.forResult(new GetTokenResult(idToken));
            }
        }
        return auth.call(() -> {
            refresh(auth.post("lookup", tokenBody()));
            return new GetTokenResult(idToken());
        });
    }

    public Task<Void> reload() {
        return auth.call(() -> {
            refresh(auth.post("lookup", tokenBody()));
            return null;
        });
    }

    public Task<Void> sendEmailVerification() {
        return auth.call(() -> {
            auth.post("sendEmailVerification", tokenBody());
            return null;
        });
    }

    public Task<Void> updatePassword(final String password) {
        return auth.call(() -> {
            JsonObject body = tokenBody();
            body.addProperty("password", password);
            refresh(auth.post("updatePassword", body));
            return null;
        });
    }

    /** Signs in again with the credential; it must name this same user. */
    public Task<Void> reauthenticate(final AuthCredential credential) {
        return auth.call(() -> {
            JsonObject answer = EmailAuthProvider.PROVIDER_ID.equals(credential.getProvider())
                    ? auth.post("signIn", credential.toJson())
                    : auth.post("signInWithCredential", credential.toJson());
            String answerUid = answer.has("uid") ? answer.get("uid").getAsString() : null;
            if (answerUid == null || !answerUid.equals(getUid())) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The credential belongs to another user.");
            }
            refresh(answer);
            return null;
        });
    }

    private synchronized String idToken() {
        return idToken;
    }

    private JsonObject tokenBody() {
        JsonObject body = new JsonObject();
        body.addProperty("idToken", idToken());
        return body;
    }

    private void refresh(JsonObject answer) {
        update(answer);
        auth.userChanged(this);
    }
}
