/*
 * A popup view that inflates its layout into itself, binds its children and fills the search
 * label, title, subtitle and the cancel and wait button captions with dictionary strings from
 * Services.dico(). configureView then attaches the caller's handlers to those two buttons.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;

public class NoDriverRespondingView extends LinearLayout {

    @BindView(R.id.no_driver_responding_icon) ImageView noDriverRespondingIcon;
    @BindView(R.id.no_driver_responding_title) TextView noDriverRespondingTitle;
    @BindView(R.id.no_driver_responding_subtitle) TextView noDriverRespondingSubtitle;
    @BindView(R.id.no_driver_responding_button_cancel) AppCompatButton noDriverRespondingButtonCancel;
    @BindView(R.id.no_driver_responding_button_wait) AppCompatButton noDriverRespondingButtonWait;
    @BindView(R.id.no_driver_responding_arrow) ImageView noDriverRespondingArrow;
    @BindView(R.id.no_driver_responding_container) RelativeLayout noDriverRespondingContainer;
    @BindView(R.id.no_driver_responding_background) RelativeLayout noDriverRespondingBackground;
    /**
     * Bound from the id search, which this layout must contain as an AppCompatTextView or a
     * subclass.
     */
    @BindView(R.id.search) AppCompatTextView search;

    public NoDriverRespondingView(Context context) {
        super(context);
        init(context);
    }

    public NoDriverRespondingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoDriverRespondingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so the texts are set once at construction and later dictionary
     * changes appear only in a newly built view.
     */
    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View resource = inflater.inflate(R.layout.view_no_driver_responding, this, true);
        // Binding must come before the setText calls below, which would otherwise run on unset
        // fields.
        ButterKnife.bind(this, resource);

        //Text
        search.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.label"));
        noDriverRespondingTitle.setText(Services.dico().getString("dico.client.runRequest.requestSummary.popupTimeout.title"));
        noDriverRespondingSubtitle.setText(Services.dico().getString("dico.client.runRequest.requestSummary.popupTimeout.subtitle"));
        noDriverRespondingButtonCancel.setText(Services.dico().getString("dico.client.runRequest.requestSummary.popupTimeout.actions.cancel"));
        noDriverRespondingButtonWait.setText(Services.dico().getString("dico.client.runRequest.requestSummary.popupTimeout.actions.wait"));
    }

    /**
     * A null listener skips its button, leaving any listener set earlier in place rather than
     * clearing it; calling again with a non-null listener replaces the old one.
     */
    public void configureView(View.OnClickListener cancelOnClickListener, View.OnClickListener waitOnClickListener) {
        if (cancelOnClickListener != null)
            noDriverRespondingButtonCancel.setOnClickListener(cancelOnClickListener);
        if (waitOnClickListener != null)
            noDriverRespondingButtonWait.setOnClickListener(waitOnClickListener);
    }
}
