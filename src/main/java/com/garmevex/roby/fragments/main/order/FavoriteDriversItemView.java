/*
 * Renders one favourite-driver row: it inflates its own layout and shows the driver's names and
 * localized vehicle type. Background colour requests are redirected to an inner container so the
 * adapter's touch-state colours paint that container.
 */
package com.garmevex.roby.fragments.main.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.User;

public class FavoriteDriversItemView extends RelativeLayout {

    @BindView(R.id.favorite_driver_name)
    TextView favoriteDriverName;
    @BindView(R.id.favorite_driver_info)
    TextView favoriteDriverInfo;
    @BindView(R.id.main_container)
    LinearLayout mainContainer;
    @BindView(R.id.favorite_driver_container)
    LinearLayout favoriteDriverContainer;


    public FavoriteDriversItemView(Context context) {
        super(context);
        init(context);
    }

    public FavoriteDriversItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavoriteDriversItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root and no attach flag, inflate attaches the layout's views to this
        // view and returns this view.
        View view = inflater.inflate(R.layout.item_favorite_driver, this);
        ButterKnife.bind(this, view);
    }


    /**
     * Overridden so touch-state colours from FavoriteDriversAdapter.ViewHolder paint mainContainer
     * instead of this outer layout.
     */
    @Override
    public void setBackgroundColor(int color) {
        mainContainer.setBackgroundColor(color);
    }

    public void configure(User favoriteDriver) {

        // A null driver leaves the row untouched; a recycled row would then keep the previous
        // driver's text.
        if (favoriteDriver != null) {

            favoriteDriverName.setText(favoriteDriver.getNames());

            // The vehicle type is shown only when the whole driver-vehicle-type chain is non-null.
            // Otherwise it is cleared so a recycled row does not show a stale type.
            if (favoriteDriver.driver != null && favoriteDriver.driver.vehicle !=null && favoriteDriver.driver.vehicle.vehicleType != null) {
                favoriteDriverInfo.setText(favoriteDriver.driver.vehicle.vehicleType.getLocalizedName());
            } else {
                favoriteDriverInfo.setText("");
            }
        }
    }


}
