/*
 * Shows the help page in a WebView for the current user's role. While resumed, it logs a
 * role-specific analytics event and sets the matching toolbar title; onPause and onDestroyView
 * clear that title again. The page address comes from the dictionary, with separate keys for
 * clients and drivers.
 */
package com.garmevex.roby.fragments.main.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class HelpFragment extends BaseFragment
{
	//----------------------------------------------------------------------------------------------
	// OVERRIDES
	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		idLayout = R.layout.fragment_help_old;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (getUser() != null)
		{
			if (getUser().isClient)
			{
				// Both branches read the title from the same client menu key; only the toolbar
				// style and the event name differ by role.
				Services.analytics().logEvent("client_help_display");
				getNavigationActivity().setClientToolbar(Services.dico().getString("dico.client.menu.help"));
			} else
			{
				Services.analytics().logEvent("driver_help_display");
				getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.client.menu.help"));
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (getUser() != null)
		{
			if (getUser().isClient)
			{
				getNavigationActivity().setClientToolbar(null);
			} else
			{
				getNavigationActivity().setDriverToolbar(null);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (getUser() != null)
		{
			if (getUser().isClient)
			{
				getNavigationActivity().setClientToolbar(null);
			} else
			{
				getNavigationActivity().setDriverToolbar(null);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		WebView myWebView = (WebView)view.findViewById(R.id.help_webview);
		// With a WebViewClient set, links opened by the page load inside this WebView instead of
		// being handed to another app.
		myWebView.setWebViewClient(new WebViewClient());

		// With no user, nothing is loaded and the WebView stays blank.
		if (getUser() != null)
		{
			if (getUser().isClient)
			{
				myWebView.loadUrl(String.valueOf(Services.dico().getString("dico.client.help.url")));
			} else
			{
				myWebView.loadUrl(String.valueOf(Services.dico().getString("dico.driver.help.url")));
			}
		}
	}
}
