/*
 * Compound view that fills itself from layout_taxi_rank_check_in and labels itself CHECK-IN. Each
 * of its three constructors runs the same init, so it works whether it is created in code or from
 * XML.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;

public class TaxiRankCheckInView extends RelativeLayout {

    @BindView(R.id.taxi_rank_poi)
    AppCompatImageView taxiRankPoi;
    @BindView(R.id.taxi_rank_title)
    TextView taxiRankTitle;
    @BindView(R.id.taxi_rank_main_container)
    CardView taxiRankMainContainer;
    @BindView(R.id.taxi_rank_arrow_anim)
    View taxiRankArrowAnim;

    public TaxiRankCheckInView(Context context) {
        super(context);
        init(context);
    }

    public TaxiRankCheckInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaxiRankCheckInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the layout's views as children of this RelativeLayout, so the
        // returned view is this view itself and bind finds the fields under it.
        View view = inflater.inflate(R.layout.layout_taxi_rank_check_in, this, true);
        ButterKnife.bind(this, view);

        // The title is fixed text; the other bound views keep what the layout defines.
        taxiRankTitle.setText("CHECK-IN");
    }



}
