/*
 * Shows one centred line of text: a localized label followed by the driver count. The text view is
 * created in code as the only child, and each configureView call replaces its whole text.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevex.roby.service.Services;

/**
 * Tells how many taxis are around.
 */
public class AroundMeDriversView extends LinearLayout {
    private final TextView text;

    public AroundMeDriversView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        addView(text);
    }

    public void configureView(int driverCount) {
        text.setText(Services.dico().getString("dico.client.runRequest.popupInfo.numberOfTaxiAroundYou") + " " + driverCount);
    }
}
