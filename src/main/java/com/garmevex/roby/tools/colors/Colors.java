/*
 * Builds a ColorStateList that shows the same colour whether the view is enabled or disabled, so a
 * tint stays unchanged in both states.
 */
package com.garmevex.roby.tools.colors;

import android.content.res.ColorStateList;

public class Colors {

    public static ColorStateList getColorStateList(int color) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};

        int[] colors = new int[2];
        colors[0] = color;
        colors[1] = color;

        return new ColorStateList(states, colors);

    }

}
