/*
 * Connects the feedback screen's fields to views in its layout. The constructor finds the header,
 * list, comment card and text, submit button and debug view by id and checks their types. unbind
 * sets every one of those fields back to null.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  public FeedbackFragment_ViewBinding(FeedbackFragment target, View source) {
    this.target = target;

    // Each lookup is the required kind, so a missing id or wrong view type fails at once; the
    // quoted field name only describes that failure.
    target.feedbackHeader = Utils.findRequiredViewAsType(source, R.id.feedback_header, "field 'feedbackHeader'", TextView.class);
    target.feedbackRecyclerView = Utils.findRequiredViewAsType(source, R.id.feedback_recycler_view, "field 'feedbackRecyclerView'", RecyclerView.class);
    target.feedbackCommentText = Utils.findRequiredViewAsType(source, R.id.feedback_comment_text, "field 'feedbackCommentText'", AppCompatEditText.class);
    target.feedbackComment = Utils.findRequiredViewAsType(source, R.id.feedback_comment, "field 'feedbackComment'", CardView.class);
    target.feebackValidationButton = Utils.findRequiredViewAsType(source, R.id.feeback_validation_button, "field 'feebackValidationButton'", Button.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
  }

  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    // unbind works once; a second call throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackHeader = null;
    target.feedbackRecyclerView = null;
    target.feedbackCommentText = null;
    target.feedbackComment = null;
    target.feebackValidationButton = null;
    target.bottomDebugView = null;
  }
}
