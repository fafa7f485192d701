/*
 * Covers sponsoring and the notification list in Robolectric: sharing a client's link, copying a
 * driver's code, sponsor links that reach a running app or come before sign-up, and paged
 * notifications. Links are fed in as ACTION_VIEW intents, either through newIntent on the shared
 * activity controller or as the launch intent of SplashActivity, and results are read from the
 * latest dialog's texts and from the back end's stored user. ShadowDialog.reset between steps
 * makes each wait see only the dialog raised by the newest link. setUp gives each test a fresh app
 * and the client ann, whose id the links name and who receives the notifications.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.ride;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.connexion.ConnexionSteps.entryScreen;
import static com.garmevex.roby.connexion.ConnexionSteps.gps;
import static com.garmevex.roby.connexion.ConnexionSteps.newGoogleClient;
import static com.garmevex.roby.settings.SettingsTestSupport.openMenu;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static com.garmevex.roby.settings.SettingsTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.fragments.main.user.NotificationListFragment;
import com.garmevex.roby.fragments.main.user.SponsorFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RobyNotification;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SponsorAndNotificationsTest {

    /**
     * The client made in setUp; she is the sponsor named by the links and the one whose
     * notifications are paged.
     */
    private Account ann;

    @Before
    public void setUp() throws Exception {
        freshApp();
        ann = signUp("ann@example.com", false);
    }

    /** The texts a dialog shows, title and message, one a line. */
    private static String message(android.app.Dialog dialog) {
        // Texts are gathered from the whole decor view, so title and message both appear, each on
        // its own line.
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString().trim();
    }

    /**
     * Walks the view tree depth-first, keeping visible non-empty TextViews but skipping Buttons,
     * which are TextViews too, so button labels are left out; each kept text ends in a newline
     * that message trims from the last one, e.g. a title and a message give "New godchild\nAnn
     * joined with your link".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && !(view instanceof android.widget.Button) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    /** A client shares the back end's sponsoring link; the code block is a driver's only. */
    @Test
    public void clientSharesHisSponsoringLink() throws Exception {
        MainActivity main = launchAs(ann);
        openMenu(main, Services.dico().getString("dico.client.menu.sponsorship"));
        SponsorFragment sponsor = screen(main, SponsorFragment.class);
        // A client's code block is INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, sponsor.getView().findViewById(R.id.code_container).getVisibility());
        assertEquals(Services.dico().getString("dico.client.sponsorship.send"), ((TextView) sponsor.getView().findViewById(R.id.submit)).getText().toString());
        sponsor.getView().findViewById(R.id.submit).performClick();
        // The share sheet starts asynchronously; peekNextStartedActivity waits without removing
        // the intent that getNextStartedActivity reads next.
        idleUntil("the share sheet", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the localized title, " : " and the sponsor URL carrying ann's id as
        // userId.
        assertEquals(Services.dico().getString("dico.sponsor.title") + " : http://localhost:8080/sponsor?userId=" + ann.user.getId(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A driver sees his sponsor code and copies it. */
    @Test
    public void driverCopiesHisCode() throws Exception {
        Account dan = signUp("dan@example.com", true);
        MainActivity main = launchAs(dan);
        openMenu(main, Services.dico().getString("dico.driver.menu.sponsorship"));
        SponsorFragment sponsor = screen(main, SponsorFragment.class);
        // The code is read from the back end's copy of the driver, so the screen must show the
        // stored code.
        String code = stored(dan).driverSponsorCode;
        assertEquals(code, ((TextView) sponsor.getView().findViewById(R.id.code)).getText().toString());
        sponsor.getView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the code as the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * A link arriving in the running app makes its user the sponsor; a link naming the user
     * himself is refused by the back end, the same sponsor again by the app.
     */
    @Test
    public void sponsorshipArrivesThroughALink() throws Exception {
        Account bob = signUp("bob@example.com", false);
        launchAs(bob);
        // newIntent hands the link to the already running MainActivity; bob's own id comes first,
        // and the back end refuses it.
        AppTestSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/sponsor?userId=" + bob.user.getId())));
        idleUntil("the back end's refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(Services.dico().getString("dico.apiErrors.sponsorship.invalidSponsorGodfather")));

        // Clears the recorded dialogs so the next wait cannot return the refusal still recorded.
        ShadowDialog.reset();
        Uri link = Uri.parse("http://localhost:8080/sponsor?userId=" + ann.user.getId());
        // Ann's link succeeds and the back end then stores ann as bob's sponsorGodfather.
        AppTestSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
        idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Services.dico().getString("dico.client.sponsorship.success"), message(ShadowDialog.getLatestDialog()));
        assertEquals(ann.user.getId(), stored(bob).sponsorGodfather.getId());

        ShadowDialog.reset();
        // The same link a second time must end in the already-sponsored message.
        AppTestSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
        idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(Services.dico().getString("dico.apiErrors.sponsorship.alreadySponsored")));
    }

    /** Someone who opens a sponsor's link before he has an account is sponsored once he has signed up. */
    @Test
    public void newClientSignedUpThroughTheLinkIsSponsored() throws Exception {
        // Signs out of Firebase so the splash screen goes on to ConnexionActivity, whose intent is
        // read below, instead of the main screen.
        FirebaseAuth.getInstance().signOut();
        gps();
        Uri link = Uri.parse("http://localhost:8080/sponsor?userId=" + ann.user.getId());
        // The link is the splash's launch intent, and each following activity is built from the
        // intent its predecessor started, so the link reaches MainActivity only through what
        // splash and connexion pass on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        ConnexionActivity connexion = entryScreen(Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get());
        newGoogleClient(connexion);
        Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup();
        idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Services.dico().getString("dico.client.sponsorship.success"), message(ShadowDialog.getLatestDialog()));
        // The new user's id comes from the session, since this account was made through the app's
        // screens and not by signUp.
        String gus = Services.session().getCurrentUser().getId();
        assertEquals(ann.user.getId(), Services.api().parseUser(Services.api().userGetOne(gus).execute().body()).sponsorGodfather.getId());
    }

    /**
     * Notifications come 20 a page, the next page when the list's end shows; opening a new one
     * shows its long texts and marks it read on the back end.
     */
    @Test
    public void notificationsArePagedAndMarkedRead() throws Exception {
        // Each of 23 godchildren sponsored by ann gives her one notification, 23 in all: a full
        // first page of 20 and a second page of 3.
        for (int i = 1; i <= 23; i++) {
            Account godchild = signUp("child" + i + "@example.com", false);
            assertTrue(godchild.api.sponsoring(godchild.user.getId(), ann.user.getId()).execute().isSuccessful());
        }
        MainActivity main = launchAs(ann);
        openMenu(main, Services.dico().getString("dico.client.menu.notifications"));
        NotificationListFragment notifications = screen(main, NotificationListFragment.class);
        RecyclerView list = notifications.getView().findViewById(R.id.payments_list);
        idleUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertTrue(Services.session().hasUnreadNotifications());
        // Bringing the last loaded row, 19, into view makes the list ask for the next page.
        list.scrollToPosition(19);
        idleUntil("the second page", () -> list.getAdapter().getItemCount() == 23);
        list.scrollToPosition(0);
        idleUntil("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the row opens its dialog at once and starts the read mark on the back end.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New godchild\nAnn joined with your link", message(dialog));
        // The read mark is sent in the background, so the wait polls readCount and counts a failed
        // call as not yet read.
        idleUntil("the read mark", () -> {
            try {
                return readCount() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Fetches only page 0 through ann's own API client and counts the notifications in read
     * status; one page is enough since exactly one is expected read.
     */
    private int readCount() throws Exception {
        int read = 0;
        for (RobyNotification notification : ann.api.getNotifications(0).execute().body().asList())
            if (notification.status == RobyNotification.RobyNotificationStatus.RobyNotificationStatusRead)
                read++;
        return read;
    }

    /** A notification screen opened for a run opens that run's detail. */
    @Test
    public void notificationOpensTheRunItNames() throws Exception {
        String runId = ann.api.runRequestCreate(ride()).execute().body().get().getId();
        MainActivity main = launchAs(ann);
        // Builds the list with a run id; the test passes once that run's RunHistoryDetailFragment
        // is on top, and the list itself is not checked.
        main.navigateToFragment(new NotificationListFragment(runId));
        screen(main, RunHistoryDetailFragment.class);
    }
}
