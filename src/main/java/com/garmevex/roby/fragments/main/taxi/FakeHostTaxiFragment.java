/*
 * Shows a placeholder screen for the instant run request: the layout id is chosen in onCreate,
 * ahead of view creation, then onViewCreated sets the screen text through setUI and fills the info
 * text with a string from the dictionary service.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class FakeHostTaxiFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_host_taxi_fake;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUI("dico.driver.runRequest.instant");
        ((TextView) $(R.id.infos_text)).setText(Services.dico().getString("dico.driver.runRequest.info"));
    }
}
