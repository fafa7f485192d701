// Stand-in for Firebase Realtime Database's FirebaseDatabase: firebase-database is not served and
// Google's servers are not here, so the tree lives in the stand-in back end under
// <firebase_database_url> (string resource read by name): GET/PUT <path>.json with JSON bodies over
// HttpURLConnection. Value listeners poll GET every 500 ms on a background thread.
package com.google.firebase.database;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class FirebaseDatabase {

    static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "firebase-database");
        thread.setDaemon(true);
        return thread;
    });

    private static FirebaseDatabase instance;

    private final Context context;
    private Logger.Level logLevel = Logger.Level.INFO;
    /** Active value listeners by path, then listener. */
    final Map<String, Map<ValueEventListener, DatabaseReference.Poll>> listeners = new HashMap<>();

    private FirebaseDatabase(Context context) {
        this.context = context;
    }

    /**
     * The library keeps one cached instance per FirebaseApp, and its getInstance throws
     * DatabaseException when no database URL is set. This stub builds a new instance whenever the
     * application context changes, and a missing firebase_database_url only fails later, on the
     * first request.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Context appContext = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseDatabase(appContext);
        }
        return instance;
    }

    /**
     * The library throws DatabaseException if this is called after the database is already in use.
     * Here the level may change at any time, and only DEBUG has an effect: it logs each request.
     */
    public synchronized void setLogLevel(Logger.Level level) {
        logLevel = level;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Thrown when the back end answers with an error status (as opposed to no answer at all). */
    static class StatusException extends IOException {
        StatusException(String message) {
            super(message);
        }
    }

    /** Runs one request on the tree at path; answers the JSON the back end gave. */
    JsonElement request(String method, String path, String body) throws IOException {
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        if (id == 0) {
            throw new StatusException("String resource firebase_database_url is missing");
        }
        StringBuilder url = new StringBuilder(context.getString(id));
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                url.append(URLEncoder.encode(key, "UTF-8").replace("+", "%20")).append('/');
            }
        }
        if (url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        url.append(".json");
        synchronized (this) {
            if (logLevel == Logger.Level.DEBUG) {
                Log.d("FirebaseDatabase", method + " " + url + (body != null ? " " + body : ""));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        connection.disconnect();
        if (code >= 400) {
            throw new StatusException("HTTP " + code + " " + text);
        }
        return text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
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
