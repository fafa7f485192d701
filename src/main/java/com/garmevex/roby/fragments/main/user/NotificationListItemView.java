/*
 * One notification row. init inflates the item layout into this view and binds its card and text
 * views. configure fills the title and body from payload.notification, gives the card a white
 * background only for read notifications and grey for any other status, and shows the creation
 * time relative to now.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.RobyNotification;

import java.util.Date;

public class NotificationListItemView extends RelativeLayout {
  @BindView(R.id.card_container)
  CardView  cardContainer;
  @BindView(R.id.title)
  TextView  title;
  @BindView(R.id.subtitle)
  TextView  subtitle;
  @BindView(R.id.date)
  TextView  date;

  public NotificationListItemView(Context c) {
    super(c);

    init(c);
  }

  public NotificationListItemView(Context c, AttributeSet a) {
    super(c, a);

    init(c);
  }

  public NotificationListItemView(Context c, AttributeSet a, int i) {
    super(c, a, i);

    init(c);
  }

  private void init(Context c) {
    // The item layout is inflated with this view as its parent, and Butter Knife then binds the
    // views inside it.
    ButterKnife.bind(this, LayoutInflater.from(c).inflate(R.layout.item_notification, this));
  }

  public void configure(RobyNotification notification) {
    // When payload or its notification is null, the title and subtitle keep whatever text they
    // already had.
    if (notification.payload != null && notification.payload.notification != null) {
      this.title.setText(notification.payload.notification.title);
    }
    if (notification.payload != null && notification.payload.notification != null) {
      this.subtitle.setText(notification.payload.notification.body );
    }

    // Only Read gets white; every other status, including new, falls through to the grey
    // background.
    switch (notification.status) {
      case RobyNotificationStatusRead:
        cardContainer.setBackgroundColor(getResources().getColor(R.color.white));
        break;

      default:
        cardContainer.setBackgroundColor(getResources().getColor(R.color.unread_grey));
    }


    // Requires createdAt to be non-null; the span is measured against the current time with
    // abbreviated units.
    date.setText(
        DateUtils.getRelativeTimeSpanString(
            notification.createdAt.getTime(),
            new Date().getTime(),
            0,
            DateUtils.FORMAT_ABBREV_ALL
        )
    );
  }
}
