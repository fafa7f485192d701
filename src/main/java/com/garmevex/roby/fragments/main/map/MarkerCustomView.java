/*
 * A marker info window: it inflates its own layout into itself, binds three child views, and
 * configureView fills them from a ride request. The icon is chosen by whether the marker is the
 * start or the destination, and the bottom line by the request's status. Bottom texts are a
 * dictionary label from Services.dico() followed by a value such as a taxi count, a duration or an
 * HH:mm time.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MarkerCustomView extends LinearLayout {

    @BindView(R.id.info_window_top_text) AppCompatTextView topText;
    @BindView(R.id.info_window_bottom_text) TextView bottomText;
    @BindView(R.id.info_window_picto) ImageView pictoImageView;

    public MarkerCustomView(Context context) {
        super(context);
        init(context);
    }

    public MarkerCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarkerCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors route here; the layout is attached with this view as parent, so the
     * bound fields exist as soon as construction finishes.
     */
    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View resource = inflater.inflate(R.layout.layout_info_window, this, true);
        ButterKnife.bind(this, resource);
    }

    /**
     * Shortcut for callers without a taxi count; a NEW request on the start marker then shows 0.
     */
    public void configureView(RunRequest mRunRequest, boolean fromMarker, String title) {
        configureView(mRunRequest, fromMarker, title, 0);
    }

    public void configureView(RunRequest mRunRequest, boolean fromMarker, String title, int taxiCount) {
        // HH:mm renders only the time of day, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // With a null request nothing is changed, so the view keeps whatever it showed before.
        if (mRunRequest != null) {
            topText.setText(title);
            if (fromMarker) {
                pictoImageView.setImageResource(R.drawable.ic_from_location);
            } else {
                pictoImageView.setImageResource(R.drawable.ic_to_location);
            }
            // Statuses not listed below leave bottomText unchanged while the title and icon above
            // are still updated; a null status throws NullPointerException at this switch.
            switch (mRunRequest.status){
                case NEW:
                    if (fromMarker)
                        bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.numberOfTaxiAroundYou") + taxiCount);
                    else bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.duration") + mRunRequest.getFormattedDuration());
                    break;
                case NOTIFYING:
                case NOTIFIED:
                case SCHEDULED:
                    // Taxi arrival is desiredPickupDate plus clientWaiting.estimatedTime seconds,
                    // e.g. a pickup at 14:50 with 600 seconds shows 15:00; without clientWaiting,
                    // or on the destination marker, the duration is shown instead.
                    if (fromMarker && mRunRequest.clientWaiting != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(mRunRequest.desiredPickupDate.getTime());
                        cal.add(Calendar.SECOND,(int) mRunRequest.clientWaiting.estimatedTime);
                        Date date = cal.getTime();
                        bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.taxiArrival") + sdf.format(date));
                        break;
                    } else
                        bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.duration") +  mRunRequest.getFormattedDuration());
                    break;
                case CLIENT_PICKED_UP:
                case CLIENT_DROPPED_OFF:
                    // Both post-pickup statuses use the recorded pickup time; when none was
                    // recorded, the label is followed by NC on either marker.
                    Date date1 = mRunRequest.getRealDateForStatus(RunRequest.Status.CLIENT_PICKED_UP);
                    if (date1 == null) {
                        bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.pickedUpAt") + "NC");
                        break;
                    }
                    if (fromMarker) bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.pickedUpAt") + sdf.format(date1));
                    else{
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(date1.getTime());
                        // The destination marker adds estimatedTime seconds to the pickup time,
                        // e.g. a pickup at 10:05 plus 1500 seconds shows 10:30.
                        cal.add(Calendar.SECOND, mRunRequest.estimatedTime);
                        Date date = cal.getTime();
                        bottomText.setText(Services.dico().getString("dico.client.runRequest.popupInfo.estimatedArrival") + sdf.format(date));
                    }
                    break;
            }
        }
    }
}
