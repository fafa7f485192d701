/*
 * Turns a bitmap or a content Uri into a byte array in memory, then POSTs it raw on a new
 * background thread to the back end at api_base_url + "storage/" + path. A 2xx answer is read as
 * JSON, and its "url" field goes to onSuccess. A failure during the upload, including a non-2xx
 * status, goes to onFailure. The upload's listeners run on the main thread, but a read failure in
 * uploadUri reports on the caller's thread.
 */
package com.garmevex.roby.tools.storage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Uploads files to the back end's file storage and hands back their download URL, on the main
 * thread.
 */
public class Storage {

    /**
     * Receives the stored file's download URL, on the main thread.
     */
    public interface OnSuccessListener {
        void onSuccess(String url);
    }

    public static void uploadBitmap(Bitmap bitmap, String path, OnSuccessListener onSuccess, OnFailureListener onFailure) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 90; these bytes are what gets sent, not the raw pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        upload(out.toByteArray(), path, onSuccess, onFailure);
    }

    public static void uploadUri(final Uri uri, final String path, final OnSuccessListener onSuccess, final OnFailureListener onFailure) {
        // The whole file is read into memory before the upload starts.
        try (InputStream in = Application.getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            upload(out.toByteArray(), path, onSuccess, onFailure);
        } catch (Exception e) {
            // Runs on the caller's thread, unlike the upload's listeners, which are posted to the
            // main thread.
            onFailure.onFailure(e);
        }
    }

    private static void upload(final byte[] data, final String path, final OnSuccessListener onSuccess, final OnFailureListener onFailure) {
        // Read on the caller's thread before the worker starts; "storage/" is appended directly,
        // so the base URL has to end with '/'.
        final String base = Application.getContext().getString(R.string.api_base_url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "storage/" + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data);
                    }
                    // Any status outside 200 to 299, e.g. 404, becomes an IOException that reaches
                    // onFailure.
                    if (connection.getResponseCode() / 100 != 2)
                        throw new java.io.IOException("Upload failed: HTTP " + connection.getResponseCode());
                    final String url;
                    // The \A delimiter makes next() return the whole body in one token; that body
                    // has to be a JSON object with a string "url".
                    try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                        url = new JSONObject(scanner.next()).getString("url");
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess(url);
                        }
                    });
                } catch (final Exception e) {
                    // Errors from the connection, the status check or the JSON parsing all end
                    // here and are handed to the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
