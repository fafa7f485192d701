/*
 * Hosts the phone-number steps in one fragment container under a custom toolbar. onCreate inflates
 * the layout, binds the @BindView fields and, on first creation only, adds a ClientMobileFragment.
 * Fragments then call navigateToCode to stack the code-validation step. They also call
 * setDriverToolbar, setClientToolbar or showCloseBackIcon to restyle the toolbar's single back
 * button. Every listener set on that button ends in onBackPressed, except one a caller passes to
 * showCloseBackIcon.
 */
package com.garmevex.roby.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileCodeValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;

public class UserPhoneActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.toolbar_logo)
    ImageView toolbarLogo;
    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_phone);
        // Must run after setContentView, because the fields below are filled from the inflated
        // layout. toolbarBack is used right after this call.
        ButterKnife.bind(this);

        // After recreation the fragment manager restores the earlier fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, ClientMobileFragment.newInstance(true));
            // Commits even if the activity state was already saved, accepting that this
            // transaction may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Adds rather than replaces, so the earlier fragment stays underneath. No back-stack entry is
     * recorded. The tag is the class's toString, e.g. "class
     * com.garmevex.roby.fragments.connexion.flow.ClientMobileCodeValidationFragment".
     */
    public void navigateToCode(ClientMobileCodeValidationFragment f) {
        String str = f.getClass().toString();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, f, str);
        transaction.commitAllowingStateLoss();
    }

    public void setDriverToolbar() {
        // Driver style: white back arrow, white tint and the driver background colour.
        // setClientToolbar applies the same three steps with the black arrow on white.
        toolbarBack.setImageDrawable(getDrawable$(R.drawable.ic_back_white));
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The tint applied here overrides the drawable's own colour. A later call to
        // setNavigationIconColor changes the tint again.
        setNavigationIconColor(getColor$(R.color.white));
        toolbar.setBackgroundColor(getColor$(R.color.driver_common_background));
    }

    public void setClientToolbar() {
        toolbarBack.setImageDrawable(getDrawable$(R.drawable.ic_back_black));
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setNavigationIconColor(getColor$(R.color.black_taxi));
        toolbar.setBackgroundColor(getColor$(R.color.white));
    }

    /**
     * Swaps the icon to a close cross and tints it with the given colour. A null listener falls
     * back to onBackPressed, like the other toolbar styles.
     */
    public void showCloseBackIcon(int color, View.OnClickListener listener) {
        toolbarBack.setImageDrawable(getDrawable$(R.drawable.ic_close));
        if (listener != null) {
            toolbarBack.setOnClickListener(listener);
        } else {
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        setNavigationIconColor(color);
    }

    public void setNavigationIconColor(int color) {
        // SRC_ATOP paints the colour only over the image's opaque pixels, so the icon keeps its
        // shape and takes the new colour.
        toolbarBack.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
