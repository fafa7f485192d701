/*
 * Binds the sixteen views of a NotationFragment layout to the fragment's fields and releases them
 * on unbind. The one constructor takes the fragment and the inflated root separately, since a
 * fragment is not itself a view. Each lookup fails when the id is absent or the view has another
 * type, and the error names the field. After unbind every bound field is null again, so the
 * fragment must not use them until a new binding is made.
 */
package com.garmevex.roby.fragments.main.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.ToggleImageButton;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.gui.text.BottomDebugView;

public class NotationFragment_ViewBinding implements Unbinder {
    private NotationFragment target;

    /**
     * Lookups run in field declaration order. The first failing lookup throws, so the fields after
     * it are not assigned.
     */
    public NotationFragment_ViewBinding(NotationFragment target, View source) {
        this.target = target;

        target.submitFeedbackNo = Utils.findRequiredViewAsType(source, R.id.submit_feedback_no, "field 'submitFeedbackNo'", Button.class);
        target.submitFeedbackYes = Utils.findRequiredViewAsType(source, R.id.submit_feedback_yes, "field 'submitFeedbackYes'", Button.class);
        target.bottomPanelFeedback = Utils.findRequiredViewAsType(source, R.id.bottom_panel_feedback, "field 'bottomPanelFeedback'", LinearLayout.class);
        target.feedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackText'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.infosCourses = Utils.findRequiredViewAsType(source, R.id.infos_courses, "field 'infosCourses'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.ratingHeaderContainer = Utils.findRequiredViewAsType(source, R.id.rating_header_container, "field 'ratingHeaderContainer'", LinearLayout.class);
        target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", TextView.class);
        // The rating bar is bound as the custom CustomRatingBarMenu type, so the layout must use
        // that class under R.id.rating.
        target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", CustomRatingBarMenu.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", LinearLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
        target.addFavoriteButton = Utils.findRequiredViewAsType(source, R.id.addFavoriteButton, "field 'addFavoriteButton'", ToggleImageButton.class);
        target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
    }

    @Override
    public void unbind() {
        NotationFragment target = this.target;
        // Clearing this.target before the fields means a repeated call throws instead of nulling
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference taken in the constructor, so the fragment keeps none of them
        // after this call.
        target.submitFeedbackNo = null;
        target.submitFeedbackYes = null;
        target.bottomPanelFeedback = null;
        target.feedbackText = null;
        target.title = null;
        target.infosCourses = null;
        target.date = null;
        target.ratingHeaderContainer = null;
        target.rateText = null;
        target.rating = null;
        target.subtitle = null;
        target.text = null;
        target.bottomPanel = null;
        target.mainContainer = null;
        target.addFavoriteButton = null;
        target.bottomDebugView = null;
    }
}
