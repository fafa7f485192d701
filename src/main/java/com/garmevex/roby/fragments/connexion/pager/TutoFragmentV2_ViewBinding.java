/*
 * Binds the title and description views of the tutorial page to the fragment's fields, failing if
 * either view is missing or has another type. unbind clears both fields and may run only once.
 */
package com.garmevex.roby.fragments.connexion.pager;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class TutoFragmentV2_ViewBinding implements Unbinder {

    private TutoFragmentV2 target;

    @UiThread
    public TutoFragmentV2_ViewBinding(TutoFragmentV2 target, View source) {
        this.target = target;

        target.tutoItemTitle = Utils.findRequiredViewAsType(source, R.id.tuto_item_title, "field 'tutoItemTitle'", TextView.class);
        target.tutoItemDescription = Utils.findRequiredViewAsType(source, R.id.tuto_item_description, "field 'tutoItemDescription'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TutoFragmentV2 target = this.target;
        // A cleared target means unbind has already run, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tutoItemTitle = null;
        target.tutoItemDescription = null;
    }

}
