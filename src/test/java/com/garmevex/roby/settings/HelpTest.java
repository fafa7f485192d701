/*
 * Checks a client's help, legal and support screens and the run help button in the toolbar, in
 * Robolectric. Web pages are verified through the WebView shadow's last loaded URL against the
 * localized strings; support rows and the toolbar button are tapped and the started intent
 * captured from the activity's shadow. For the Zendesk screens the test starts the captured intent
 * with Robolectric and reads the first text view under the content root, which is expected to hold
 * lines such as "Subject:", "Tags:" or "Labels:". setUp launches MainActivity once per test as a
 * freshly signed-up client, so every menu title used is a client one.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.settings.SettingsTestSupport.openMenu;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.user.HelpFragment;
import com.garmevex.roby.fragments.main.user.HelpSupportFragment;
import com.garmevex.roby.fragments.main.user.LegalFragment;
import com.garmevex.roby.service.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * The client's activity shared by every test; launched in setUp after the reset.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
        main = launchAs(signUp("ann@example.com", false));
    }

    /** The help page loads the role's help address. */
    @Test
    public void helpPageLoadsTheRolesAddress() throws Exception {
        openMenu(main, Services.dico().getString("dico.client.menu.help"));
        HelpFragment help = screen(main, HelpFragment.class);
        WebView web = help.getView().findViewById(R.id.help_webview);
        // shadowOf(web) returns the URL last passed to the WebView, compared with the client's
        // localized help URL.
        assertEquals(Services.dico().getString("dico.client.help.url"), shadowOf(web).getLastLoadedUrl());
    }

    /** The legal footer opens the role's legal page, the wait shown until the page has loaded. */
    @Test
    public void legalPageLoadsFromTheFooter() throws Exception {
        main.findViewById(R.id.legal).performClick();
        LegalFragment legal = screen(main, LegalFragment.class);
        WebView web = legal.getView().findViewById(R.id.legal_webview);
        assertEquals(Services.dico().getString("dico.client.legal.url"), shadowOf(web).getLastLoadedUrl());
        // The test calls onPageFinished itself because the shadow WebView does not load pages;
        // only after this call is the toolbar title checked.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(Services.dico().getString("dico.client.menu.legal"), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Scrolls and then waits because a row has no view holder until the RecyclerView has laid it
     * out.
     */
    private View supportRow(HelpSupportFragment support, int row) throws InterruptedException {
        RecyclerView rows = support.getView().findViewById(R.id.help_support_recycler_view);
        rows.scrollToPosition(row);
        idleUntil("support row " + row, () -> rows.findViewHolderForAdapterPosition(row) != null);
        return rows.findViewHolderForAdapterPosition(row).itemView;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap's check sees only the
     * intent that tap started.
     */
    private Intent tap(HelpSupportFragment support, int row) throws InterruptedException {
        supportRow(support, row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Support offers the configured ways: call, mail, the request list (new requests carry the
     * user's tags) and the help centre with the client's label.
     */
    @Test
    public void supportOpensEachWay() throws Exception {
        openMenu(main, Services.dico().getString("dico.client.menu.support"));
        HelpSupportFragment support = screen(main, HelpSupportFragment.class);
        assertEquals(Services.dico().getString("dico.client.support.modules.assistance.text"),
                ((TextView) supportRow(support, 0).findViewById(R.id.help_mode_text)).getText().toString());

        // Row 0 is assistance by phone: an ACTION_DIAL intent carrying a tel: URI.
        Intent call = tap(support, 0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33100000002", call.getDataString());

        // Row 1 wraps a mail intent in a chooser; the support address sits in the inner intent's
        // EXTRA_EMAIL array.
        Intent mail = tap(support, 1);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertArrayEquals(new String[]{"help@roby.example"},
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Row 2 opens the request list; building that activity from the captured intent shows the
        // ticket settings it carries.
        Intent requests = tap(support, 2);
        assertEquals(RequestListActivity.class.getName(), requests.getComponent().getClassName());
        String shown = text(Robolectric.buildActivity(RequestListActivity.class, requests).setup().get());
        assertTrue(shown, shown.contains("Subject: Android ticket"));
        // The tag list is checked in full and in order, including the session's app version and a
        // final null entry.
        assertTrue(shown, shown.contains("Tags: android, mobile, client, runRequest, " + Services.session().getAppVersion() + ", null"));

        // Row 3 opens the help centre with the client's label.
        Intent helpCentre = tap(support, 3);
        assertEquals(HelpCenterActivity.class.getName(), helpCentre.getComponent().getClassName());
        assertTrue(text(Robolectric.buildActivity(HelpCenterActivity.class, helpCentre).setup().get()).contains("Labels: client"));
    }

    /** The run's help button opens the client's article with his tags, also with no user loaded in the session. */
    @Test
    public void runHelpButtonOpensTheRolesArticle() throws Exception {
        // Shows the toolbar info button first, then clears the session user, so the click must
        // build its tags with no user loaded.
        main.showHelpButtonForRunRequest();
        Services.session().setCurrentUser(null);
        main.findViewById(R.id.toolbar_info).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewArticleActivity.class.getName(), article.getComponent().getClassName());
        String shown = text(Robolectric.buildActivity(ViewArticleActivity.class, article).setup().get());
        assertTrue(shown, shown.contains("Article: 360028059972") && shown.contains("Tags: android, mobile, client, runRequest"));
    }

    /**
     * Reads the first child of the first child of the content root as a TextView, the layout these
     * test runs expect from the Zendesk screens.
     */
    private static String text(android.app.Activity screen) {
        View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) ((ViewGroup) root).getChildAt(0)).getText().toString();
    }
}
