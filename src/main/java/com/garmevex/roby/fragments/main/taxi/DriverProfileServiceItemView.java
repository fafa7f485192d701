/*
 * A reusable row that shows a service icon, name and on/off switch. Callers set it up through
 * configure, which leaves out parts not given, resets the switch without calling the old listener,
 * and disables the switch when no listener is passed. The color variant runs the plain configure
 * first, then tints the icon and label.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;

public class DriverProfileServiceItemView extends LinearLayout {

    @BindView(R.id.driver_service_icon)
    ImageView driverServiceIcon;

    @BindView(R.id.driver_service_name)
    AppCompatTextView driverServiceName;

    @BindView(R.id.driver_service_enabled)
    SwitchCompat driverServiceEnabled;

    public DriverProfileServiceItemView(Context context) {
        super(context);
        init(context);
    }

    public DriverProfileServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverProfileServiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout, so the bound ids are found under this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_driver_profile_service, this);
        ButterKnife.bind(this, view);
    }

    public void configure(int drawableId, String name, boolean enable, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (drawableId != -1)
            driverServiceIcon.setImageDrawable(getContext().getResources().getDrawable(drawableId));

        if (!TextUtils.isEmpty(name))
            driverServiceName.setText(name);

        // The old listener is removed first so that the setChecked call below does not call back
        // into it, for example when a row is set up again with new data.
        driverServiceEnabled.setOnCheckedChangeListener(null);
        driverServiceEnabled.setChecked(enable);

        // With no listener the switch is disabled, so the row only shows the state.
        if (checkedChangeListener != null) {
            driverServiceEnabled.setOnCheckedChangeListener(checkedChangeListener);
            driverServiceEnabled.setEnabled(true);
        }
        else
            driverServiceEnabled.setEnabled(false);
    }

    public void configure(int color, int drawableId, String name, boolean enable, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        configure(drawableId, name, enable,checkedChangeListener);
        // mutate() gives this view's drawable its own state, so the tint does not reach other
        // places that load the same drawable resource. The icon must already hold a drawable here.
        driverServiceIcon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        driverServiceName.setTextColor(color);

    }


    @Override
    public boolean isSelected() {
        return driverServiceEnabled.isSelected();
    }
}
