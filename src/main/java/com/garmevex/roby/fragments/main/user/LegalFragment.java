/*
 * Shows the legal page for the current user's role in a WebView, with the activity's progress
 * indicator on until the page finishes. It restores the role's toolbar when the view goes away.
 * The role also picks the URL key and the analytics event name.
 */
package com.garmevex.roby.fragments.main.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class LegalFragment extends BaseFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_legal;
        getMainActivity().setDriverToolbar(Services.dico().getString("dico.client.menu.legal"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(-1);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Clients get the client toolbar back and the burger color reset, and others get the
        // driver toolbar. Progress is also cleared here, which covers a page that never finished
        // loading.
        super.onDestroyView();
        if (getUser() != null) {
            if (getUser().isClient) {
                getNavigationActivity().setClientToolbar(null);
                getMainActivity().resetBurgerColor();
            } else {
                getNavigationActivity().setDriverToolbar(null);
            }
        }
        getNavigationActivity().enableViews(false);
        getNavigationActivity().setProgress(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getMainActivity().setProgress(true);
        WebView webView = view.findViewById(R.id.legal_webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page may finish after the fragment has left its activity, hence the null
                // check.
                if (getMainActivity() != null) getMainActivity().setProgress(false);
            }
        });
        // Any non-client user is treated as a driver.
        if (getUser().isClient) {
            Services.analytics().logEvent("client_legal_display");
            String url = Services.dico().getString("dico.client.legal.url");
            webView.loadUrl(url);
        }
        else {
            Services.analytics().logEvent("driver_legal_display");
            String url = Services.dico().getString("dico.driver.legal.url");
            webView.loadUrl(url);
        }
    }
}
