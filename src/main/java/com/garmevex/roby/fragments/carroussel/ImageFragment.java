/*
 * Shows one carousel page: an image, loaded from a URL with Glide or from a drawable resource id,
 * plus text taken from the run request's pricing entry at the stored position. A caller fills the
 * fields through the setters, onCreate restores them from saved state and picks the layout from
 * orientation, onSaveInstanceState writes them back, and onViewCreated fills the views from them.
 * The URL wins over the id for the image, while the id alone decides whether a non-ride entry gets
 * the delivery label.
 */
package com.garmevex.roby.fragments.carroussel;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.Vehicle;

import java.util.Locale;

/**
 * One carousel page for the pricing entry at position. The setters must run before onCreate,
 * because the layout and all the data are read from fields. When the system recreates the page,
 * the saved fields come back and the run request is the current one.
 */
public class ImageFragment extends BaseFragment {

    private String URL;
    /**
     * Drawable resource id; null or -1 shows no drawable, and R.drawable.ic_delivery also switches
     * the text to the delivery label.
     */
    private Integer id;
    /**
     * Index into runRequest.estimatedPricing, read unconditionally in onViewCreated, so it must
     * lie within that array.
     */
    private int position;
    private int orientation;
    /**
     * Not written to the bundle; after recreation it is taken from getRunRequest instead.
     */
    private RunRequest runRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the layout is chosen. Bundle.getInt returns 0 when the "id" key was
        // never written.
        if (savedInstanceState != null) {
            // After a restore id is never null, because getInt yields a primitive that is boxed
            // here.
            id = savedInstanceState.getInt("id");
            URL = savedInstanceState.getString("URL");
            orientation = savedInstanceState.getInt("orientation");
            position = savedInstanceState.getInt("position");
            runRequest = getRunRequest();
        }
        // 1 selects the portrait layout, 0 the landscape one
        switch (orientation) {
            // Any other orientation value leaves idLayout unchanged.
            case 1:
                idLayout = R.layout.fragment_image;
                break;
            case 0:
                idLayout = R.layout.fragment_image_landscape;
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putInt takes a primitive, so unboxing a null id would throw a NullPointerException; the
        // check avoids it.
        if (id != null){
            outState.putInt("id", id);
        }
        if (URL != null){
            outState.putString("URL", URL);
        }
        // Primitives are always saved, so a restored page keeps its layout choice and its pricing
        // index.
        outState.putInt("orientation", orientation);
        outState.putInt("position", position);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Glide loads asynchronously into the image view, and the id is then ignored for the
        // image.
        if (URL != null) {
            Glide.with(getContext()).load(URL).into((ImageView) $(R.id.image));
        } else if (id != null && !id.equals(-1)){
            try {
                // A failed lookup is only logged, leaving the image view as the layout defines it.
                Drawable drawable = AppCompatResources.getDrawable(getActivity(), id);
                ((ImageView) $(R.id.image)).setImageDrawable(drawable);
            }
            catch (Resources.NotFoundException e){
                Log.e("DRAWABLE", "NOT FOUND " + id);
            }

        }

        // Ride entries show a seat range built from maxSeats, e.g. maxSeats 4 gives "1-4", and the
        // vehicle type label comes from the config's sample vehicle for the type parsed from the
        // entry's name.
        if (runRequest.estimatedPricing[position].runType == RunRequest.RunType.RUN_TYPE_RIDE) {
            ((TextView) $(R.id.nb_seats)).setVisibility(View.VISIBLE);
            ((ImageView) $(R.id.icon_user)).setVisibility(View.VISIBLE);
            ((TextView) $(R.id.nb_seats)).setText(String.format(Locale.getDefault(), "1-%d", runRequest.estimatedPricing[position].maxSeats));
            ((TextView) $(R.id.vehicle_type)).setText(Services.config().getVehicleSampleFromType(Vehicle.VehicleType.getVehicleTypeFromString(runRequest.estimatedPricing[position].name)).getLocalizedName());
        } else {
            // The Integer id is unboxed for this comparison; non-ride pages with any other id keep
            // the layout's default views.
            if (id != null && id == R.drawable.ic_delivery){
                ((TextView) $(R.id.nb_seats)).setVisibility(View.GONE);
                ((ImageView) $(R.id.icon_user)).setVisibility(View.GONE);
                ((TextView) $(R.id.vehicle_type)).setText(Services.dico().getString("dico.common.lists.runRequestCriteria.delivery.label"));
            }
        }
    }

    /**
     * With a URL set, the id still decides the delivery label but no longer the image.
     */
    public void setURL(String URL) {
        this.URL = URL;
    }


    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * Must be non-null and hold an entry at position before the view is created.
     */
    public void setRunRequest(RunRequest runRequest) {
        this.runRequest = runRequest;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Without a call orientation stays 0, which selects the landscape layout.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
