/*
 * Static shortcuts that build float PropertyValuesHolder objects for a View's rotation,
 * translation and scale, ready to combine in one ObjectAnimator.
 */
package com.garmevex.roby.gui.animation;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {

    /**
     * These strings must match View property names such as setRotation and setTranslationX, which
     * ObjectAnimator resolves by name.
     */
    public static final String ROTATION = "rotation";
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";

    /**
     * Private so the class is never instantiated; it holds only static helpers.
     */
    private AnimatorUtils() {
    }

    /**
     * The values are keyframes: rotation(0f, 90f) turns from 0 to 90 degrees, while a single value
     * animates from the property's current value to that one.
     */
    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }
}
