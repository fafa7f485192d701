// Stand-in for Firebase Auth's FirebaseAuth: firebase-auth is not served and Google's servers are
// not here, so sign-in goes to the identity endpoints of the stand-in back end (POST JSON to
// <firebase_auth_url><endpoint>, the URL read from the string resource of that name). Calls run on
// a background thread; their tasks report on the main looper. The signed-in user is kept in
// SharedPreferences across app restarts.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseAuth {

    static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "firebase-auth");
        thread.setDaemon(true);
        return thread;
    });

    private static FirebaseAuth instance;

    private final Context context;
    private final SharedPreferences prefs;
    private FirebaseUser currentUser;

    private FirebaseAuth(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        String saved = prefs.getString("user", null);
        if (saved != null) {
            currentUser = new FirebaseUser(this, JsonParser.parseString(saved).getAsJsonObject());
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        Context appContext = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseAuth(appContext);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // No check on the arguments here: Firebase Auth throws IllegalArgumentException for a null
        // or empty email or password, while this stub sends them to the back end as they are.
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return signIn("signIn", body);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return signIn("signUp", body);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn("signInWithCredential", credential.toJson());
    }

    public Task<AuthResult> signInAnonymously() {
        // Always asks the back end for an account, whereas Firebase Auth gives back the anonymous
        // user already signed in, if there is one.
        return signIn("signInAnonymously", new JsonObject());
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        final JsonObject body = new JsonObject();
        body.addProperty("email", email);
        return call(() -> {
            post("sendPasswordReset", body);
            return null;
        });
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private Task<AuthResult> signIn(final String endpoint, final JsonObject body) {
        return call(() -> {
            FirebaseUser user = new FirebaseUser(this, post(endpoint, body));
            setCurrentUser(user);
            return new AuthResult(user);
        });
    }

    synchronized void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        if (user == null) {
            prefs.edit().remove("user").apply();
        } else {
            prefs.edit().putString("user", user.toJson().toString()).apply();
        }
    }

    /** Stores a user's refreshed fields when it is the signed-in one. */
    synchronized void userChanged(FirebaseUser user) {
        if (user == currentUser) {
            setCurrentUser(user);
        }
    }

    <T> Task<T> call(Callable<T> work) {
        return Tasks.call(EXECUTOR, work);
    }

    /** POSTs a JSON body to an identity endpoint and answers its JSON, or throws the exception its error code stands for. */
    JsonObject post(String endpoint, JsonObject body) throws FirebaseException {
        String url = setting("firebase_auth_url") + endpoint;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            JsonElement answer = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (code >= 400) {
                String error = answer.isJsonObject() && answer.getAsJsonObject().has("error")
                        ? answer.getAsJsonObject().get("error").getAsString() : "HTTP " + code;
                throw exceptionFor(error);
            }
            return answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            Log.w("FirebaseAuth", "identity/" + endpoint + " failed", e);
            throw new FirebaseException("A network error occurred (" + e.getMessage() + ")", e);
        }
    }

    private static FirebaseException exceptionFor(String error) {
        switch (error) {
            case "EMAIL_EXISTS":
                return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "An account already uses this email address.");
            case "WEAK_PASSWORD":
                return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password is too weak.", "The password needs at least 6 characters.");
            case "INVALID_EMAIL":
                return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is not valid.");
            case "INVALID_PASSWORD":
                return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is wrong.");
            case "EMAIL_NOT_FOUND":
                return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No account has this email address.");
            case "INVALID_TOKEN":
                return new FirebaseAuthInvalidUserException("ERROR_INVALID_USER_TOKEN", "The sign-in is no longer valid; sign in again.");
            default:
                return new FirebaseAuthException("ERROR_" + error, error);
        }
    }

    private String setting(String name) throws FirebaseException {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Without the firebase_auth_url string resource, every call fails its task with a
        // FirebaseException; Firebase Auth needs no such resource.
        if (id == 0) {
            throw new FirebaseException("String resource " + name + " is missing");
        }
        return context.getString(id);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
