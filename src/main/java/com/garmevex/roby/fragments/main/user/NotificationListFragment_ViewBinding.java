/*
 * Butter Knife binding for NotificationListFragment: the constructor looks up the list,
 * placeholder and swipe container by id in the inflated view and stores them in the fragment's
 * fields. unbind sets those fields to null and can run only once.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class NotificationListFragment_ViewBinding implements Unbinder {
  private NotificationListFragment target;

  @UiThread
  public NotificationListFragment_ViewBinding(NotificationListFragment target, View source) {
    this.target = target;

    target.mNotificationsList = Utils.findRequiredViewAsType(source, R.id.payments_list, "field 'mNotificationsList'", RecyclerView.class);
    // The placeholder is looked up as optional, so this field may be null if the layout lacks the
    // id, whereas the required lookups throw.
    target.mPlaceholder = Utils.findOptionalViewAsType(source, R.id.payments_placeholder, "field 'mPlaceholder'", TextView.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    NotificationListFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationsList = null;
    target.mPlaceholder = null;
    target.swipeContainer = null;
  }
}
