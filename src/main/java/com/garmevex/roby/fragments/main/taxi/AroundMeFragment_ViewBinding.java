/*
 * Binds the map view and the drivers summary view of the around-me fragment from its inflated
 * layout, failing if either id is missing, and nulls both on unbind.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.map.AroundMeDriversView;

public class AroundMeFragment_ViewBinding implements Unbinder {
    private AroundMeFragment target;

    public AroundMeFragment_ViewBinding(AroundMeFragment target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.around_me_map, "field 'mMapView'",
                MapView.class);
        target.aroundMeDriversView = Utils.findRequiredViewAsType(source,
                R.id.around_me_bottom_infos,
                "field 'aroundMeDriversView'",
                AroundMeDriversView.class);
    }

    @Override
    public void unbind() {
        AroundMeFragment target = this.target;
        // A second unbind() call throws here, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapView = null;
        target.aroundMeDriversView = null;
    }
}
