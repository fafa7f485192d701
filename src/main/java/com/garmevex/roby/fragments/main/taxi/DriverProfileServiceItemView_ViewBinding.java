/*
 * Finds the three child views of DriverProfileServiceItemView by id, stores them in its fields,
 * and clears those fields again on unbind.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverProfileServiceItemView_ViewBinding implements Unbinder {
    private DriverProfileServiceItemView target;

    @UiThread
    public DriverProfileServiceItemView_ViewBinding(DriverProfileServiceItemView target) {
        // The item view is both target and source because it inflates its layout into itself.
        this(target, target);
    }

    @UiThread
    public DriverProfileServiceItemView_ViewBinding(DriverProfileServiceItemView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // the message names the field.
        target.driverServiceIcon = Utils.findRequiredViewAsType(source, R.id.driver_service_icon, "field 'driverServiceIcon'", ImageView.class);
        target.driverServiceName = Utils.findRequiredViewAsType(source, R.id.driver_service_name, "field 'driverServiceName'", AppCompatTextView.class);
        target.driverServiceEnabled = Utils.findRequiredViewAsType(source, R.id.driver_service_enabled, "field 'driverServiceEnabled'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DriverProfileServiceItemView target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.driverServiceIcon = null;
        target.driverServiceName = null;
        target.driverServiceEnabled = null;
    }
}
