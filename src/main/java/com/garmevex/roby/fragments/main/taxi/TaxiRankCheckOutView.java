/*
 * Compound view that fills itself from layout_taxi_rank_check_out, labels itself CHECK-OUT, and
 * can show a driver's rank taken from a map. All three constructors run the same init, after which
 * configureView sets the rank text.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;

import java.util.Date;
import java.util.HashMap;

public class TaxiRankCheckOutView extends RelativeLayout {

    @BindView(R.id.taxi_rank_order)
    TextView taxiRankOrder;

    @BindView(R.id.taxi_rank_separator)
    View taxiRankSeparator;

    @BindView(R.id.taxi_rank_poi)
    ImageView taxiRankPoi;

    @BindView(R.id.taxi_rank_title)
    TextView taxiRankTitle;
    @BindView(R.id.taxi_rank_main_container)
    CardView taxiRankMainContainer;


    public TaxiRankCheckOutView(Context context) {
        super(context);
        init(context);
    }

    public TaxiRankCheckOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaxiRankCheckOutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes this RelativeLayout the parent of the layout's
        // views before ButterKnife binds them.
        View view = inflater.inflate(R.layout.layout_taxi_rank_check_out, this, true);
        ButterKnife.bind(this, view);

        taxiRankTitle.setText("CHECK-OUT");
    }

    /**
     * Only the value under the key rank is read, and string concatenation turns it into text, so
     * an Integer 3 shows as "3". When that value is absent or null, the previous rank text stays.
     */
    public void configureView(HashMap driver, Date date, int numRank) {
        if(driver.get("rank") != null) {
            taxiRankOrder.setText(driver.get("rank") + "");
        }
    }

}
