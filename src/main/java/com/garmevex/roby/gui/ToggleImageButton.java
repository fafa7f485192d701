/*
 * Image button with a checked state that picks both its background and its image from two resource
 * pairs, set from XML attributes or by code. init applies the pair for the current state and runs
 * after every state change. Clicks flip the state only once setOnClickListener has been called,
 * since the toggling lives in the wrapper it installs.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.garmevex.roby.R;

public class ToggleImageButton extends AppCompatImageButton {
    private boolean mChecked = false;
    private int mBackgroundOnResource = R.drawable.bg_gray_rounded;
    private int mBackgroundOffResource = R.drawable.bg_gray_light_rounded;
    /**
     * Image ids default to 0 when the attributes are absent.
     */
    private int mSrcOnResource;
    private int mSrcOffResource;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeAttributes(attrs, context);
        init();
    }

    private void initializeAttributes(AttributeSet attrs, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);
        int indexCount = typedArray.getIndexCount();
        // getIndex walks only the attributes actually set, so unset ones keep the field defaults.
        for (int i = 0; i < indexCount; ++i) {
            int attr = typedArray.getIndex(i);
            // Styleable indices: 0 backgroundOff, 1 backgroundOn, 2 checked, 3 srcOff, 4 srcOn
            if (attr == 1) {
                mBackgroundOnResource = typedArray.getResourceId(attr, mBackgroundOnResource);
            } else if (attr == 0) {
                mBackgroundOffResource = typedArray.getResourceId(attr, mBackgroundOffResource);
            } else if (attr == 2) {
                mChecked = typedArray.getBoolean(attr, mChecked);
            } else if (attr == 3) {
                mSrcOffResource = typedArray.getResourceId(attr, mSrcOffResource);
            } else if (attr == 4) {
                mSrcOnResource = typedArray.getResourceId(attr, mSrcOnResource);
            }
        }

        typedArray.recycle();
    }

    private void init() {
        if (mChecked) {
            setBackgroundResource(mBackgroundOnResource);
            setImageResource(mSrcOnResource);
        } else {
            setBackgroundResource(mBackgroundOffResource);
            setImageResource(mSrcOffResource);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Setting the same value still reapplies the resources.
     */
    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
        init();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The wrapper toggles before calling the given listener, so the listener reads the new
        // state; passing null still enables toggling.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleImageButton.this.setChecked(!mChecked);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }
}
