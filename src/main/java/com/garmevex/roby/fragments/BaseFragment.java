/*
 * Base for the app's fragments, tying a layout id, a title and click routing to the fragment
 * lifecycle. A subclass sets idLayout and title. onCreateView then inflates the layout, and
 * onViewCreated routes clicks of every leaf Button that has an id to setClickInteraction, which
 * subclasses override. onResume writes the title when autotitle is on. The keyboard is hidden in
 * onPause and onDestroyView. The navigation helpers cast the host to BaseActivity and forward to
 * its navFragment. setUI fills views whose id names match keys of a dictionary block.
 */
package com.garmevex.roby.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.NavigationActivity;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * BaseFragment class will contains all basic objects and actions.
 */

public class BaseFragment extends Fragment {

    /**
     * Set only in onCreate, and only when the auth mode is non-null and the host is a
     * ConnexionActivity; otherwise it stays 0.
     */
    public int colorPrimary;
    /**
     * Must be set by the subclass before onCreateView runs, since it is inflated there as is.
     */
    protected int idLayout;
    protected String title;
    /**
     * When false, onResume leaves the action bar title unchanged.
     */
    protected boolean autotitle = true;
    protected View.OnClickListener clickListener ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated or setClicksEvent run in the lifecycle, so both find
        // the listener ready.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClickInteraction(view.getId());
            }
        };
        // For a single auth mode, the colour key is built from the mode's string form as
        // "config.colors.<mode>.primary". The value must parse with Color.parseColor. The
        // both-modes case skips the lookup and uses black.
        if(Services.config().getAuthMode() != null && getActivity() instanceof  ConnexionActivity) {
            if(!Services.config().getAuthMode().equals(Config.AuthMode.AuthModeBoth))
                colorPrimary = Color.parseColor(Services.dico().getString("config.colors." + Services.config().getAuthMode() + ".primary"));
            else
                colorPrimary = Color.BLACK;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(idLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewGroupClick(view);
    }

    /**
     * Recurses into nested groups. Only leaf Buttons whose id is not -1 (View.NO_ID) get the
     * shared listener; groups themselves never do.
     */
    private void setViewGroupClick(View view) {
        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View child = ((ViewGroup)view).getChildAt(i);
                if(child instanceof ViewGroup) {
                    setViewGroupClick(child);
                } else if(child.getId() != -1) {
                    if(child instanceof Button)
                        child.setOnClickListener(clickListener);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(autotitle) {
            setActionBarTitle(title);
        }
    }

    /**
     * popBackStackImmediate does nothing when the back stack is empty.
     */
    public void onBackPressed() {
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes the fragment is still attached; the window token comes from this fragment's own
        // view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null)
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * With a MainActivity host, it always logs out through processLogout(false), whatever
     * forceLogout says. With a ConnexionActivity host, only forceLogout leads to
     * UserChoiceFragment, and not when that fragment is already showing.
     */
    private void logoutOrRestart(boolean forceLogout) {
        if(getMainActivity() != null) {
            getMainActivity().processLogout(false);
        } else if(forceLogout && getConnexionActivity() != null){
            if(!getClass().equals(UserChoiceFragment.class))
                navMain(new UserChoiceFragment());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same navigation as navMain: replace, slide animation, entry added to the back stack.
     * Throws ClassCastException if the host is not a BaseActivity.
     */
    public void navConnection(Fragment fragment) {
        if(getActivity() != null)
            ((BaseActivity)getActivity()).navFragment(fragment, false, false, true, true);
    }

    protected void setClickInteraction(int id) {
    }

    /**
     * Arguments map to navFragment's add, fade, slide and addToBackStack: replace, no fade, slide,
     * and record on the back stack.
     */
    public void navMain(Fragment fragment) {
        if(getActivity() != null)
            ((BaseActivity)getActivity()).navFragment(fragment, false, false, true, true);
    }

    public void navFragment(Fragment fragment, boolean add, boolean fade, boolean slide, boolean addToBackStack) {
        if(getActivity() != null)
            ((BaseActivity)getActivity()).navFragment(fragment, add, fade, slide, addToBackStack);
    }

    /**
     * Needs a created view: getView is null before onCreateView and after onDestroyView, and the
     * call then throws NullPointerException.
     */
    public  <T extends View> T $(int id)  {
        return getView().findViewById(id);
    }

    /**
     * Skipped entirely when there is no view yet; each id must exist in it, or findViewById
     * returns null and the call throws.
     */
    public void setClicksEvent(int... ids) {
        View v = getView();
        if (v != null) {
            for (int id : ids) {
                v.findViewById(id).setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Creates the arguments bundle on first use, so callers can set keys one at a time.
     */
    public void setArgs(String key, String value) {
        if(getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString(key, value);
    }

    public String getArgs(String key) {
        // Returns null both when there are no arguments and when the key is absent.
        if(getArguments() != null) {
            return getArguments().getString(key);
        } else
            return null;
    }

    public NavigationActivity getNavigationActivity() {
        if(getActivity() != null && getActivity() instanceof NavigationActivity)
            return (NavigationActivity)getActivity();
        return null;
    }

    public MainActivity getMainActivity() {
        if(getActivity() != null && getActivity() instanceof MainActivity)
            return (MainActivity)getActivity();
        return null;
    }

    public ConnexionActivity getConnexionActivity() {
        if(getActivity() != null && getActivity() instanceof ConnexionActivity)
            return (ConnexionActivity)getActivity();
        return null;
    }

    public void showToast(String message) {
        if(getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Spanned spanned) {
        if(getActivity() != null)
            Toast.makeText(getActivity(), spanned.toString(), Toast.LENGTH_SHORT).show();
    }

    public void showTODO() {
        if(getActivity() != null)
            Toast.makeText(getActivity(), "TODO", Toast.LENGTH_SHORT).show();
    }

    public void showSnackBar(String message){
        if(getActivity() != null && getView() != null)
            Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Casts the host to AppCompatActivity; a null title clears the action bar title.
     */
    public void setActionBarTitle (String title){
        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null )
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /** Return the color corresponding to the id */
    public int getColor$(int id) {
        // Falls back to black when the fragment is detached and has no context to resolve
        // resources.
        if(getContext() == null)
            return Color.BLACK;
        return ContextCompat.getColor(getContext(), id);
    }

    public int getColor(int id) {
        return getColor$(id);
    }

    public Drawable getDrawable(int id) {
        return getDrawable$(id);
    }

    /**
     * Returns null when detached; callers that set it on a view then show no image.
     */
    public Drawable getDrawable$(int id) {
        if(getContext() != null)
            return AppCompatResources.getDrawable(getContext(), id);
        return null;
    }

    public void underlineTextView(int id) {
        TextView textView = $(id);
        // The paint flag underlines the whole text and survives later setText calls, unlike the
        // spans below.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void underlineItalicTextView(int id) {

        TextView textView = $(id);
        // The spans cover the current text from 0 to its length: underline, bold and italic
        // together. Text set later replaces them.
        SpannableString text = new SpannableString(textView.getText());
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
        textView.setText(text);
    }


    protected void clearKeyboard(){

        if(getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when some view in the activity has focus.
            if (getActivity() != null && getActivity().getCurrentFocus() != null )
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void clearKeyboard(View view){
        // Needs an attached fragment, since the input service comes from the activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fetches the dictionary block by name. Each key is resolved as a view id in the app package,
     * and keys with no matching id are skipped. A value is either a label string or a map holding
     * "label". For example, a key "title" mapped to "<b>Hi</b>" makes the view with id title show
     * bold "Hi". A view that is found is made visible even when its label is null.
     */
    public void setUI(String name) {
        int id;
        LinkedHashMap<String , Object> bloc = (LinkedHashMap<String , Object>) Services.dico().get(name);
        Iterator it = bloc.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            id = getResources().getIdentifier(key, "id", getActivity().getPackageName());
            if (id != 0 && getView() != null) {
                String label = "";
                if(bloc.get(key) instanceof  String)
                    label = (String) bloc.get(key);
                else
                    label = (String)((LinkedHashMap)bloc.get(key)).get("label");

                View view = getView().findViewById(id);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    if(label != null) {
                        // The label is HTML; this rewrites the font name to its capitalised form
                        // before parsing.
                        String hint = label.replaceAll("Roboto-light", "Roboto-Light");
                        // TextInputLayout and EditText get a hint. EditText is tested before
                        // TextView because it is one, and would otherwise get text instead of a
                        // hint.
                        if (view instanceof TextInputLayout) {
                            ((TextInputLayout) view).setHint(Html.fromHtml(hint));
                        } else if (view instanceof EditText) {
                            ((EditText) view).setHint(Html.fromHtml(hint));
                        } else if (view instanceof TextView) {
                            ((TextView) view).setText(Html.fromHtml(hint));
                        }
                    }
                }
            }
        }
    }

    public User getUser() {
        return Services.session().getCurrentUser();
    }

    public RunRequest getRunRequest() {
        // Reads the run request held by the shared REBUDatas singleton, so every fragment sees the
        // same object.
        return REBUDatas.getInstance().runRequest;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is being torn down, so the keyboard is hidden for whichever view has focus.
        clearKeyboard();
    }
}
