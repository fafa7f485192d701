/*
 * Shows one tutorial page with a title and a description, and turns both texts white for the
 * driver variant. newInstance stores the values in the arguments bundle and onCreateView reads
 * them back after binding the views. onViewCreated then applies them, so the values come back when
 * the fragment is re-created from its arguments.
 */
package com.garmevex.roby.fragments.connexion.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;

public class TutoFragmentV2  extends Fragment {

    private String title;
    private String description;

    private boolean isDriver;

    @BindView(R.id.tuto_item_title)
    TextView tutoItemTitle;

    @BindView(R.id.tuto_item_description)
    TextView tutoItemDescription;


    public TutoFragmentV2() {}

    /**
     * The bundle keys must match the ones read in onCreateView.
     */
    public static TutoFragmentV2 newInstance(String title, String description, boolean isDriver){
        final TutoFragmentV2 fragment = new TutoFragmentV2();
        Bundle b = new Bundle();
        b.putString("title",title);
        b.putString("description",description);
        b.putBoolean("isDriver",isDriver);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuto_item, container, false);
        ButterKnife.bind(this, view);

        // Requires arguments set by newInstance; a missing key gives null text or false.
        title = getArguments().getString("title");
        description = getArguments().getString("description");
        isDriver = getArguments().getBoolean("isDriver");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tutoItemTitle.setText(title);

        tutoItemDescription.setText(description);

        // Non-driver pages keep the colors set in the layout.
        if(isDriver){
            tutoItemTitle.setTextColor(getResources().getColor(R.color.white));
            tutoItemDescription.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
