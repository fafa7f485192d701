/*
 * Decodes an image from a content Uri in three passes over fresh streams. The first reads bounds
 * only, the second decodes a down-sampled bitmap, and the third reads the EXIF orientation. The
 * bitmap is rotated only when that orientation is 90, 180 or 270 degrees.
 */
package com.garmevex.roby.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked photos at a size fit to upload, turned upright.
 */
public class ImageUtils {
    /**
     * Sampling threshold in pixels: halving stops once one more halving would bring both sides
     * below this value.
     */
    private static final int MAX_SIZE = 1024;

    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens its own stream, because decoding uses up the stream it reads.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size while one more halving still leaves a side of at
        // least 1024. For a 4000x3000 image, size 1 gives 2000, so it doubles to 2; at 2, the next
        // halving gives 1000 and 750, so it stops at 2 and the decoded bitmap is about 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIZE || options.outHeight / (options.inSampleSize * 2) >= MAX_SIZE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null)
            throw new IOException("Cannot decode " + uri);
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Any other orientation, including mirrored ones or a missing tag, leaves the bitmap
            // as decoded.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        }
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new rotated bitmap from the full source; the last argument, true, filters the
        // pixels during rotation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
