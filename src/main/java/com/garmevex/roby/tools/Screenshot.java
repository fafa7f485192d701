package com.garmevex.roby.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

/**
 * Draws views into bitmaps.
 */
public class Screenshot {

    /** The whole content of the scroll view, the part scrolled out of sight included. */
    public static Bitmap takeScreenshotScrollView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++)
            height += scrollView.getChildAt(i).getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < scrollView.getChildCount(); i++)
            scrollView.getChildAt(i).draw(canvas);
        return bitmap;
    }
}
