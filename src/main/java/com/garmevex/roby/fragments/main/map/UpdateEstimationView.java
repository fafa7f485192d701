/*
 * A dismissible banner that inflates its own layout into itself and shows a localized "estimation
 * refreshed" text from Services.dico(). Pressing its close button slides the banner out. Every
 * constructor goes through init, which binds the child views and then calls configureView. The
 * banner is therefore visible and wired as soon as it is constructed.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;

public class UpdateEstimationView extends RelativeLayout {

    @BindView(R.id.update_text)
    TextView titleText;
    @BindView(R.id.update_close_button)
    ImageButton closeButton;

    public UpdateEstimationView(Context context) {
        super(context);
        init(context);
    }


    public UpdateEstimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UpdateEstimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, the layout's views become children of this RelativeLayout and
        // the returned view is this one, so binding against it finds them.
        View view = inflater.inflate(R.layout.layout_update_estimation, this, true);
        // Must run before configureView, which dereferences titleText and closeButton.
        ButterKnife.bind(this, view);

        configureView();
    }

    /**
     * Public, so calling it again after a dismissal makes the banner visible again and re-applies
     * the text and click listener.
     */
    public void configureView() {
        setVisibility(View.VISIBLE);

        titleText.setText(Services.dico().getString("dico.client.ongoingRun.estimationRefreshed"));

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the view from no offset to a downward offset of its own full height (Y
                // from 0 to +1.0 relative to self); X stays at 0.
                final Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, +1.0f);

                // The slide lasts 600 ms.
                slide.setDuration(600);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A TranslateAnimation only shifts drawing, so without GONE here the
                        // banner would snap back into place and keep its layout space once the
                        // slide ends.
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                startAnimation(slide);
            }
        });
    }
}
