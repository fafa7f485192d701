/*
 * Connects the fragment's view fields to the views of its inflated layout and clears them again.
 * The constructor looks up each id, checks its type and fails when a view is missing. unbind nulls
 * every field once and refuses a second call.
 */
package com.garmevex.roby.fragments.connexion.pager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class LocationAskFragment_ViewBinding implements Unbinder {
    private LocationAskFragment target;

    @UiThread
    public LocationAskFragment_ViewBinding(LocationAskFragment target, View source) {
        this.target = target;

        target.toolBarClose = Utils.findRequiredViewAsType(source, R.id.toolbar_close, "field 'toolBarClose'", ImageButton.class);
        target.infoText = Utils.findRequiredViewAsType(source, R.id.text1, "field 'infoText'", TextView.class);
        target.continueButton = Utils.findRequiredViewAsType(source, R.id.submit, "field 'continueButton'", AppCompatButton.class);
        target.robylogo = Utils.findRequiredViewAsType(source, R.id.toolbar_logo, "field 'robylogo'", ImageView.class);

        target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        LocationAskFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding its views after they are destroyed.
        target.toolBarClose = null;
        target.infoText = null;
        target.continueButton = null;
        target.robylogo = null;

        target.link = null;

    }
}
