// Stand-in for the QuickImagePick library. No registry serves it; written from the licence
// fragments: starts the system camera (ACTION_IMAGE_CAPTURE) or a chooser of camera and documents
// (ACTION_GET_CONTENT image/*) from a fragment, and handleActivityResult turns the result into the
// picked image Uri for the PickCallback. The camera is asked to write into a MediaStore entry when
// one can be made; a picture it returns as a bitmap instead is saved to the cache directory.
package com.aviadmini.quickimagepick;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class QiPick {
    private static final String TAG = "QiPick";
    public static final int REQ_CAMERA = 0x5150;
    public static final int REQ_MULTIPLE = 0x5151;

    /** Where the camera was asked to write, kept until its result arrives. */
    private static Uri pendingCameraUri;

    private final Fragment fragment;

    private QiPick(Fragment fragment) {
        this.fragment = fragment;
    }

    public static QiPick in(@NonNull Fragment fragment) {
        return new QiPick(fragment);
    }

    /** Opens the camera app. */
    public boolean fromCamera() {
        return start(cameraIntent(), REQ_CAMERA);
    }

    /** Opens a chooser titled chooserTitle over the given sources. */
    public boolean fromMultipleSources(String chooserTitle, PickSource... sources) {
        Intent documents = null;
        Intent camera = null;
        for (PickSource source : sources) {
            if (source == PickSource.DOCUMENTS) {
                documents = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else if (source == PickSource.CAMERA) {
                camera = cameraIntent();
            }
        }
        if (documents == null && camera == null) return false;
        if (documents == null) return start(camera, REQ_CAMERA);
        Intent chooser = Intent.createChooser(documents, chooserTitle);
        if (camera != null) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return start(chooser, REQ_MULTIPLE);
    }

    private Intent cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pendingCameraUri = null;
        Context context = fragment.getContext();
        if (context != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                pendingCameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                Log.w(TAG, "no MediaStore entry for the camera", e);
            }
        }
        if (pendingCameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    private boolean start(Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app to pick an image", e);
            return false;
        }
    }

    /**
     * Hands a result of a pick started here to the callback; returns false for other request codes.
     */
    public static boolean handleActivityResult(@NonNull Context context, int requestCode, int resultCode,
                                               Intent data, @NonNull PickCallback callback) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_MULTIPLE) return false;
        Uri cameraUri = pendingCameraUri;
        pendingCameraUri = null;

        // A result with data from the chooser comes from the documents side; without, from the camera.
        ClipData clip = data != null ? data.getClipData() : null;
        Uri dataUri = data != null ? data.getData() : null;
        boolean fromDocuments = requestCode == REQ_MULTIPLE && (clip != null || dataUri != null)
                && (cameraUri == null || !cameraUri.equals(dataUri));
        PickSource source = fromDocuments ? PickSource.DOCUMENTS : PickSource.CAMERA;

        if (resultCode != Activity.RESULT_OK) {
            if (cameraUri != null) deleteQuietly(context, cameraUri);
            callback.onCancel(source, requestCode);
            return true;
        }
        if (fromDocuments) {
            if (cameraUri != null) deleteQuietly(context, cameraUri);
            if (clip != null && clip.getItemCount() > 1) {
                List<Uri> uris = new ArrayList<>();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
                callback.onMultipleImagesPicked(requestCode, uris);
            } else {
                Uri uri = dataUri != null ? dataUri : clip.getItemAt(0).getUri();
                if (uri != null) callback.onImagePicked(source, requestCode, uri);
                else callback.onError(source, requestCode, "No image was picked");
            }
            return true;
        }

        // A camera that ignored EXTRA_OUTPUT returns its picture as a bitmap in the "data" extra.
        Bundle extras = data != null ? data.getExtras() : null;
        Object thumbnail = extras != null ? extras.get("data") : null;
        if (thumbnail instanceof Bitmap) {
            if (cameraUri != null) deleteQuietly(context, cameraUri);
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                callback.onImagePicked(PickSource.CAMERA, requestCode, Uri.fromFile(file));
            } catch (IOException e) {
                callback.onError(PickSource.CAMERA, requestCode, "Could not save the photo: " + e.getMessage());
            }
            return true;
        }
        if (cameraUri != null) {
            callback.onImagePicked(PickSource.CAMERA, requestCode, cameraUri);
            return true;
        }
        callback.onError(PickSource.CAMERA, requestCode, "The camera returned no image");
        return true;
    }

    private static void deleteQuietly(Context context, Uri uri) {
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "could not delete " + uri, e);
        }
    }
}
