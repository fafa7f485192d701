/*
 * Connects CardListV2Fragment's annotated fields to views in its inflated layout and sends clicks
 * on the add view to addClicked. The constructor looks up each id in the given root and casts it
 * to the field's type; unbind clears the fields and the click listener again. The description
 * string passed with each lookup names the field or method involved.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class CardListV2Fragment_ViewBinding implements Unbinder {
  private CardListV2Fragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View addClickView;

  @UiThread
  public CardListV2Fragment_ViewBinding(final CardListV2Fragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add, "field 'addTextView' and method 'addClicked'");
    target.addTextView = Utils.castView(view, R.id.add, "field 'addTextView'", TextView.class);
    addClickView = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap does not open the add
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addClicked();
      }
    });
    target.historyContainer = Utils.findRequiredViewAsType(source, R.id.history_container, "field 'historyContainer'", LinearLayout.class);
    target.formTitle = Utils.findRequiredViewAsType(source, R.id.formTitle, "field 'formTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.validateButton = Utils.findRequiredViewAsType(source, R.id.validate_button, "field 'validateButton'", Button.class);
    target.historyTitle = Utils.findRequiredViewAsType(source, R.id.history_title, "field 'historyTitle'", TextView.class);
    target.historyButtonTitle = Utils.findRequiredViewAsType(source, R.id.history_button_title, "field 'historyButtonTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardListV2Fragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addTextView = null;
    target.historyContainer = null;
    target.formTitle = null;
    target.recyclerView = null;
    target.validateButton = null;
    target.historyTitle = null;
    target.historyButtonTitle = null;

    // Removing the listener stops the add view from holding a reference to the fragment.
    addClickView.setOnClickListener(null);
    addClickView = null;
  }
}
