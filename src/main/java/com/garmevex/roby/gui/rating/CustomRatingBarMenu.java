package com.garmevex.roby.gui.rating;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The star bar of menus and run panels: a {@link CustomRatingBar} whose stars take a tint.
 */
public class CustomRatingBarMenu extends CustomRatingBar {

    public CustomRatingBarMenu(Context context) {
        super(context);
    }

    public CustomRatingBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the stars, from now on included. */
    public void setStarTintColor(int color) {
        setColor(color);
        setScore(getScore());
    }
}
