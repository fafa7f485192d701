/*
 * Shows a popup for the driver with the address they are heading to next and buttons for
 * contacting the client and navigating. The constructors inflate the popup layout into this
 * RelativeLayout and bind its children. configure() then attaches the caller's listeners and fills
 * the address block according to the run's status. It shows the pickup address before pickup and
 * the destination afterwards. Tapping the popup or its close button hides this view and notifies
 * the caller.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

public class DriverRunAddressPopupView extends RelativeLayout {

    @BindView(R.id.driver_address_popup)
    FrameLayout driverAddressPopup;
    @BindView(R.id.driver_address_wa_action)
    ImageButton driverAddressWhatsappAction;
    @BindView(R.id.driver_address_call_action)
    ImageButton driverAddressCallAction;
    @BindView(R.id.driver_address_title_text)
    TextView driverAddressTitleText;
    @BindView(R.id.driver_address_name_text)
    TextView driverAddressNameText;
    @BindView(R.id.driver_address_text)
    TextView driverAddressText;
    @BindView(R.id.driver_address_button)
    ImageButton driverAddressButton;
    @BindView(R.id.driver_address_icon)
    ImageView driverAddressIcon;
    @BindView(R.id.driver_address_waze_action_top)
    ImageButton driverAddressWazeActionTop;
    @BindView(R.id.driver_address_waze_action_bottom)
    ImageButton driverAddressWazeActionBottom;
    @BindView(R.id.driver_address_title_layout)
    LinearLayout driverAddressTitleLayout;

    public DriverRunAddressPopupView(Context context) {
        super(context);
        init(context);
    }

    public DriverRunAddressPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverRunAddressPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation attaches the layout to this view, and binding must finish before configure() can
     * use the fields.
     */
    private void init(Context context){
        View root = LayoutInflater.from(context).inflate(R.layout.layout_driver_run_address_popup, this, true);
        ButterKnife.bind(this, root);
    }

    /**
     * The caller's listeners are attached directly to the action buttons and replace any set by an
     * earlier call. A null request leaves both the listeners and the content unchanged.
     */
    public void configure(RunRequest request, OnClickListener wazeAction, OnClickListener waAction, OnClickListener callAction, final OnClickListener hideCallback){
        if (request != null) {
            driverAddressWhatsappAction.setOnClickListener(waAction);
            driverAddressWazeActionTop.setOnClickListener(wazeAction);
            driverAddressWazeActionBottom.setOnClickListener(wazeAction);
            driverAddressCallAction.setOnClickListener(callAction);
            // The popup background and the close button share the same closing behaviour.
            driverAddressPopup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is hidden before the callback runs, so the callback sees this view
                    // already GONE. A null hideCallback just hides the view.
                    setVisibility(GONE);
                    if (hideCallback != null) {
                        hideCallback.onClick(v);
                    }
                }
            });
            driverAddressButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (hideCallback != null){
                        hideCallback.onClick(v);
                    }
                }
            });

            // CLIENT_PICKED_UP shows the destination. Every other status falls to default and
            // shows the pickup address. In both cases request.clientData must be non-null, and so
            // must request.to or request.from.
            switch (request.status) {
                case CLIENT_PICKED_UP: {
                    driverAddressIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_to_location));
                    // toUpperCase() with no argument uses the default locale.
                    driverAddressTitleText.setText(Services.dico().getString("dico.driver.ongoingRun.toAddressTitle").toUpperCase());
                    driverAddressNameText.setText(request.clientData.firstname);
                    driverAddressText.setText(request.to.displayName(true));
                    // INVISIBLE keeps the top slot's space, so the layout does not shift while the
                    // bottom navigation button is in use.
                    driverAddressWazeActionTop.setVisibility(INVISIBLE);
                    driverAddressWazeActionBottom.setVisibility(VISIBLE);
                    // After pickup the call and WhatsApp buttons are removed. They come back only
                    // when configure() is called with a status other than picked up.
                    driverAddressCallAction.setVisibility(GONE);
                    driverAddressWhatsappAction.setVisibility(GONE);
                }
                break;
                default: {
                    driverAddressIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_from_location));
                    driverAddressTitleText.setText(Services.dico().getString("dico.driver.ongoingRun.fromAddressTitle").toUpperCase());
                    driverAddressNameText.setText(request.clientData.firstname);
                    driverAddressText.setText(request.from.displayName(true));
                    // Before pickup, navigation sits in the top slot, and the client can be
                    // reached by call or WhatsApp.
                    driverAddressWazeActionTop.setVisibility(VISIBLE);
                    driverAddressWazeActionBottom.setVisibility(GONE);
                    driverAddressCallAction.setVisibility(VISIBLE);
                    driverAddressWhatsappAction.setVisibility(VISIBLE);
                }
                break;
            }
        }
    }


}
