/*
 * Butter Knife binding for NotificationListItemView: it finds the card and three text views by id
 * and assigns them to the view's fields, and unbind clears them, which it allows only once.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class NotificationListItemView_ViewBinding implements Unbinder {
  private NotificationListItemView target;

  @UiThread
  public NotificationListItemView_ViewBinding(NotificationListItemView target) {
    // The view itself serves as the lookup source, since its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public NotificationListItemView_ViewBinding(NotificationListItemView target, View source) {
    this.target = target;

    // Every lookup is required, so a missing id throws here instead of leaving a null field.
    target.cardContainer = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainer'", CardView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationListItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardContainer = null;
    target.title = null;
    target.subtitle = null;
    target.date = null;
  }
}
