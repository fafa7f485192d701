/*
 * Edit text that takes its four compound drawables from its own styleable attributes and places
 * them as start, top, end and bottom, so start and end follow the layout direction.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garmevex.roby.R;

public class CustomCompatEditText extends AppCompatEditText {

    public CustomCompatEditText(Context context) {
        super(context);
    }

    public CustomCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, no drawables are set.
        if (attrs != null) {
            TypedArray typedAttrs = context.obtainStyledAttributes(
                    attrs, R.styleable.CustomCompatEditText);

            Drawable drawableStart = typedAttrs.getDrawable(2);
            Drawable drawableEnd = typedAttrs.getDrawable(1);
            Drawable drawableBottom = typedAttrs.getDrawable(0);
            Drawable drawableTop = typedAttrs.getDrawable(3);

            // Absent attributes give null drawables, which leave that side empty; intrinsic bounds
            // size each drawable at its own width and height.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);

            typedAttrs.recycle();
        }
    }
}
