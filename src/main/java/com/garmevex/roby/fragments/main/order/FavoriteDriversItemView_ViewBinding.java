/*
 * Binds the four child views of a FavoriteDriversItemView to its fields and clears them again on
 * unbind. Each constructor looks up every view by id under a source view and assigns it to the
 * target. Unbind then nulls every field and can run only once.
 */
package com.garmevex.roby.fragments.main.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class FavoriteDriversItemView_ViewBinding implements Unbinder {
    private FavoriteDriversItemView target;

    public FavoriteDriversItemView_ViewBinding(FavoriteDriversItemView target) {
        // The item view itself is the root that is searched for its children.
        this(target, target);
    }

    public FavoriteDriversItemView_ViewBinding(FavoriteDriversItemView target, View source) {
        this.target = target;

        // Each lookup fails when the id is absent or the view has a different type, and the quoted
        // field name appears in that error.
        target.favoriteDriverName = Utils.findRequiredViewAsType(source, R.id.favorite_driver_name, "field 'favoriteDriverName'", TextView.class);
        target.favoriteDriverInfo = Utils.findRequiredViewAsType(source, R.id.favorite_driver_info, "field 'favoriteDriverInfo'", TextView.class);
        target.favoriteDriverContainer = Utils.findRequiredViewAsType(source, R.id.favorite_driver_container, "field 'favoriteDriverContainer'", LinearLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FavoriteDriversItemView target = this.target;
        // A second unbind finds target already null and throws, so the fields are cleared exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.favoriteDriverName = null;
        target.favoriteDriverInfo = null;
        target.favoriteDriverContainer = null;
        target.mainContainer = null;
    }
}
