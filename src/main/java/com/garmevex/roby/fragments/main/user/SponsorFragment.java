/*
 * Shows the sponsorship screen: localized texts chosen by user type, today's date, the user's
 * sponsor code with a tap-to-copy label, and a submit button that asks the API for a sponsoring
 * link and opens a share with it. onCreate sets the layout id, onCreateView binds the annotated
 * views, and onViewCreated fills them. The bound fields are therefore usable only between view
 * creation and onDestroyView, which restores the toolbar and then unbinds them. Clients get the
 * same screen with the code block hidden.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.action.ApplicationSponsoringLinkAction;
import com.garmevex.roby.tools.IntentBasics;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Calendar;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class SponsorFragment extends BaseFragment
{
	@BindView(R.id.date)
	TextView date;

	@BindView(R.id.image)
	ImageView image;

	@BindView(R.id.text1)
	TextView text1;

	@BindView(R.id.text2)
	TextView text2;

	@BindView(R.id.code)
	TextView code;

	@BindView(R.id.copy)
	TextView copy;

	@BindView(R.id.code_container)
	RelativeLayout codeContainer;

	@BindView(R.id.submit)
	AppCompatButton submit;

	// Butterknife
	Unbinder unbinder;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Set in onCreate so the layout id is in place before onCreateView runs later in the
		// fragment lifecycle.
		idLayout = R.layout.fragment_sponsor;
	}

	@Override
	protected void setClickInteraction (int id)
	{
		super.setClickInteraction (id);
		// Only the submit id is handled here; the base call runs first for every id.
		if (id == R.id.submit)
		{
            // Sent with no fields set; only the url of the returned resource is used.
            ApplicationSponsoringLinkAction data = new ApplicationSponsoringLinkAction ();
            Services.api ().applicationSponsoringLinkAction (data).enqueue (new MyCallback<Document<ApplicationSponsoringLinkAction>> (getActivity ())
            {
                @Override
                public void onResponse (Call<Document<ApplicationSponsoringLinkAction>> call, Response<Document<ApplicationSponsoringLinkAction>> response)
                {
                    super.onResponse (call, response);
                    // Retrofit leaves the body null for unsuccessful responses, so no share
                    // happens then. The text is the dico title, falling back to the given default,
                    // then " : " and the returned url; for a title T and url U it reads "T : U".
                    if (response.body () != null)
                    {
                        IntentBasics.share (SponsorFragment.this.getActivity (), Services.dico ().getString ("dico.sponsor.title", "Rejoins moi sur roby.taxi") + " : " + response.body ().get ().url);
                    }
                }
            });
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume ();
		// Runs on each resume, so coming back to this fragment puts the sponsorship title back on
		// the toolbar.
		this.getNavigationActivity ().setDriverToolbar (Services.dico ().getString ("dico.client.sponsorship.title"));
		this.getNavigationActivity ().enableViews (true);
		this.getNavigationActivity ().setNavigationIconColor (getColor$ (R.color.white));
	}

	@Override
	public void onDestroyView ()
	{
		super.onDestroyView ();
		// With no user the toolbar is left as is, but views are still disabled and the binding
		// released.
		if (getUser () != null)
		{
			if (getUser ().isClient)
			{
				this.getNavigationActivity ().setClientToolbar (null);
			}
			else
			{
				this.getNavigationActivity ().setDriverToolbar (null);
			}
		}
		this.getNavigationActivity ().enableViews (false);
		// Unbinding nulls every bound field, so nothing after this may touch them; a second unbind
		// throws.
		unbinder.unbind ();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView (inflater, container, savedInstanceState);
		// Binds to the view the base class inflated; the Unbinder is kept for onDestroyView.
		unbinder = ButterKnife.bind (this, view);
		return view;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);
		this.setClicksEvent (R.id.submit);

		// The session's user type picks both the analytics event and the dico keys; any type other
		// than client gets the driver texts.
		if (Services.session ().getUserType () == Config.AuthMode.AuthModeClient)
		{
			Services.analytics().logEvent("client_sponsoring_display");
			this.text1.setText (Services.dico ().getString ("dico.client.sponsorship.text1"));
			this.text2.setText (Services.dico ().getString ("dico.client.sponsorship.text2"));
			this.submit.setText (Services.dico ().getString ("dico.client.sponsorship.send"));
		}
		else
		{
			Services.analytics().logEvent("driver_sponsoring_display");
			this.text1.setText (Services.dico ().getString ("dico.driver.sponsorship.text1"));
			this.text2.setText (Services.dico ().getString ("dico.driver.sponsorship.text2"));
			this.submit.setText (Services.dico ().getString ("dico.driver.sponsorship.send"));
		}
		Calendar today = Calendar.getInstance ();
		this.date.setText (DateFormat.toDisplay (today.getTime ()));

		// The underline spans the whole label; the label key is the driver one for both user
		// types.
		SpannableString content = new SpannableString (Services.dico ().getString ("dico.driver.sponsorship.copy"));
		content.setSpan (new UnderlineSpan (), 0, content.length (), 0);
		this.copy.setText (content);
		this.copy.setOnClickListener (new View.OnClickListener()
		{
			@Override public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getActivity ().getSystemService (Context.CLIPBOARD_SERVICE);
				// Copies the raw sponsor code under the clip label "code".
				ClipData clip = ClipData.newPlainText ("code", getUser ().driverSponsorCode);
				clipboard.setPrimaryClip (clip);
			}
		});

		// INVISIBLE hides the code block while keeping its space in the layout; this happens when
		// there is no user or the code is null or empty.
		if (getUser () != null && !TextUtils.isEmpty (getUser ().driverSponsorCode))
		{
			this.code.setText (getUser ().driverSponsorCode);
		}
		else
		{
			this.codeContainer.setVisibility (View.INVISIBLE);
		}


		// Sponsorship code is not for client so we hide it
		if (Services.session ().getUserType () == Config.AuthMode.AuthModeClient)
		{
			this.codeContainer.setVisibility (View.INVISIBLE);
		}
	}
}
