/*
 * Builds one centred line of small dark grey text from a run request's debug code, followed by the
 * vehicle code of the user's driver, and skips either part when its source is null.
 */
package com.garmevex.roby.gui.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;

/**
 * A strip that shows the run's debug code and the driver's vehicle code.
 */
public class BottomDebugView extends AppCompatTextView {

    public BottomDebugView(Context context) {
        this(context, null);
    }

    public BottomDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setTextSize(10);
    }

    /**
     * Either argument may be null. The vehicle code is added only when the user, driver and
     * vehicle are all non-null. The trim drops the leading space when there is no run request, so
     * a null run with vehicle code X shows just "X".
     */
    public void configureView(RunRequest runRequest, User user) {
        StringBuilder text = new StringBuilder();
        if (runRequest != null)
            text.append(runRequest.getDebugCode());
        if (user != null && user.driver != null && user.driver.vehicle != null)
            text.append(' ').append(user.driver.vehicle.getVehicleCode());
        setText(text.toString().trim());
    }
}
