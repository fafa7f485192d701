/*
 * Draws the usual drawer arrow first, then a red circle in the top-right corner of the bounds,
 * with the badge text centred on it in white when non-empty. The circle is drawn even with no
 * text. setText stores the text and requests a redraw.
 */
package com.garmevex.roby.navigation.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer's burger with a red badge at its top right, holding a short text (or none).
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 9 density-independent pixels converted to pixels, e.g. 27 px at density 3.
        textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 9);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The radius is a fifth of the width, so the circle touches the top and right edges. At
        // width 60 the radius is 12, centred at (right - 12, top + 12).
        float radius = bounds.width() / 5f;
        float x = bounds.right - radius;
        float y = bounds.top + radius;
        canvas.drawCircle(x, y, radius, backgroundPaint);
        if (!text.isEmpty())
            canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
