/*
 * Builds its view in code, with no layout file: a translucent black layer filling the container,
 * with an indeterminate spinner centred on it.
 */
package com.garmevex.roby.navigation.drawer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * A full-screen progress spinner over the content, which also swallows touches while shown.
 */
public class ProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // An alpha of 96 out of 255 dims the content beneath by about 38 percent.
        root.setBackgroundColor(Color.argb(96, 0, 0, 0));
        // A clickable layer consumes touches, so the views below it cannot be tapped while it is
        // shown.
        root.setClickable(true);
        root.addView(new ProgressBar(inflater.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
