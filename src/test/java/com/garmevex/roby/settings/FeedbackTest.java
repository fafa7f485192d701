/*
 * Exercises the feedback screen that follows a rating or a cancellation, on both the client's and
 * the driver's side, in Robolectric. Each test builds a dropped-off or cancelled run on the back
 * end between ann and dan, launches MainActivity as one of them, and reaches a FeedbackFragment
 * either by placing one built from the run fetched with run() or through a run's detail screen.
 * Tags are chosen by tapping rows of the fragment's RecyclerView and sent with the validation
 * button; the test then checks which screen is on top and what the back end stored on the run's
 * clientRate, driverRate or clientCancel.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.droppedOffRun;
import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.ride;
import static com.garmevex.roby.AppTestSupport.run;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Ann is the client and dan the driver in every run these tests create; both are signed up
     * again before each test.
     */
    private Account ann;
    private Account dan;

    @Before
    public void setUp() throws Exception {
        freshApp();
        ann = signUp("ann@example.com", false);
        dan = signUp("dan@example.com", true);
    }

    /**
     * Scrolls first because the tags list may hold rows beyond the laid-out area (row 4 in the
     * client test), then waits for the view holder and taps the whole row view.
     */
    private static void tapTag(FeedbackFragment feedback, int row) throws InterruptedException {
        RecyclerView tags = feedback.getView().findViewById(R.id.feedback_recycler_view);
        tags.scrollToPosition(row);
        idleUntil("tag row " + row, () -> tags.findViewHolderForAdapterPosition(row) != null);
        tags.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Unlike tapTag this does not scroll, so it is used only for rows near the top (0 and 1).
     */
    private static String tagLabel(FeedbackFragment feedback, int row) throws InterruptedException {
        RecyclerView tags = feedback.getView().findViewById(R.id.feedback_recycler_view);
        idleUntil("tag row " + row, () -> tags.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) tags.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.single_choice_item_text)).getText().toString();
    }

    /**
     * After a low rating the client picks tags; "other" asks for a comment of more than 32
     * characters. The tags and comment are saved on the run, and the map comes back.
     */
    @Test
    public void clientGivesTagsAndComment() throws Exception {
        String runId = droppedOffRun(ann, dan);
        MainActivity main = launchAs(ann);
        // Puts the feedback screen in place of the current one, typed for a negative rating, which
        // offers the client's complaint tags.
        main.navigateReplaceToFragment(new FeedbackFragment(run(ann, runId), FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING));
        FeedbackFragment feedback = screen(main, FeedbackFragment.class);
        View submit = feedback.getView().findViewById(R.id.feeback_validation_button);
        // No tag has been chosen yet, so the button starts disabled.
        assertFalse(submit.isEnabled());
        assertEquals("Late", tagLabel(feedback, 0));
        tapTag(feedback, 0);
        // Row 4 is the "other" tag (stored as "other" below); choosing it shows the comment box.
        tapTag(feedback, 4);
        assertEquals(View.VISIBLE, feedback.getView().findViewById(R.id.feedback_comment).getVisibility());
        ((EditText) feedback.getView().findViewById(R.id.feedback_comment_text)).setText("Too slow");
        submit.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(Services.dico().getString("dico.client.runRequest.feedbacks.rating.errors.commentRequirements"), message.getText().toString());

        // This comment has 47 characters, over 32, so the second submit goes through.
        String comment = "The driver took the longest way around the city";
        ((EditText) feedback.getView().findViewById(R.id.feedback_comment_text)).setText(comment);
        submit.performClick();
        // Waiting for the map shows the client is sent home once the feedback is sent.
        screen(main, MapFragment.class);
        RunRequest.Rate saved = run(ann, runId).clientRate;
        // Tags are stored as keys such as "late", not as the shown labels such as "Late", and in
        // the order of their rows 0 and 4.
        assertEquals(Arrays.asList("late", "other"), saved.tags);
        assertEquals(comment, saved.comment);
    }

    /** After a good rating the driver picks a tag; it is saved and his home screen comes back. */
    @Test
    public void driverGivesTags() throws Exception {
        String runId = droppedOffRun(ann, dan);
        MainActivity main = launchAs(dan);
        // The driver's side uses the positive-rating type, whose row 1 is "Friendly".
        main.navigateReplaceToFragment(new FeedbackFragment(run(dan, runId), FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING));
        FeedbackFragment feedback = screen(main, FeedbackFragment.class);
        assertEquals("Friendly", tagLabel(feedback, 1));
        tapTag(feedback, 1);
        feedback.getView().findViewById(R.id.feeback_validation_button).performClick();
        // The driver returns to his waiting screen rather than the map.
        screen(main, DriverWaitingFragment.class);
        assertEquals(Arrays.asList("friendly"), run(dan, runId).driverRate.tags);
    }

    /** Feedback left later from a cancelled run's detail goes back to that detail once sent. */
    @Test
    public void feedbackFromTheRunDetailComesBackToIt() throws Exception {
        // This run is created and then cancelled by the client instead of dropped off, so the
        // feedback given later is stored in clientCancel.
        String runId = ann.api.runRequestCreate(ride()).execute().body().get().getId();
        Services.session().setCurrentUser(ann.user);
        assertTrue(ann.api.runRequestCancel(runId).execute().isSuccessful());
        MainActivity main = launchAs(ann);
        // navigateToFragment pushes the detail, so there is a screen below the feedback to come
        // back to.
        main.navigateToFragment(new RunHistoryDetailFragment(run(ann, runId), false, 0));
        RunHistoryDetailFragment detail = screen(main, RunHistoryDetailFragment.class);
        detail.getView().findViewById(R.id.run_detail_client_rating_button).performClick();
        FeedbackFragment feedback = screen(main, FeedbackFragment.class);
        // Row 0 of the cancellation tags is stored as "changedMind".
        tapTag(feedback, 0);
        feedback.getView().findViewById(R.id.feeback_validation_button).performClick();

        // assertSame proves the very same detail instance is back on top, not a new one, and the
        // next line checks that no fragment remains under the feedback's class-name tag.
        assertSame(detail, screen(main, RunHistoryDetailFragment.class));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.toString()));
        assertEquals(Arrays.asList("changedMind"), run(ann, runId).clientCancel.tags);
    }
}
