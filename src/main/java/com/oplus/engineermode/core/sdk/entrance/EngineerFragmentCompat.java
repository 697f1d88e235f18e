/*
 * Base preference fragment that settings screens extend. When the view is created, it disables
 * each top-level preference whose intent resolves to no available activity. A preference that
 * names a fragment is opened inside EngineerFragmentContainer, with the preference's extras and
 * title passed along. A MultiSelectListPreference is instead shown as a dialog fragment built from
 * its fragment name. Helper methods let subclasses remove preferences or set summaries, including
 * from a system property with a resource default.
 */
package com.oplus.engineermode.core.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.core.sdk.R;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class EngineerFragmentCompat extends PreferenceFragmentCompat implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {
    private static final String TAG = "EngineerFragmentCompat";
    private static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";
    private static final String ARG_KEY = "key";

    /**
     * Both fields are set in onAttach, so they stay null until the fragment is attached;
     * onCreateView reads mContext's theme and relies on that order.
     */
    protected Context mContext;
    protected Activity mCurrentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mCurrentActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // enable each intent item only if its target activity is available
        final PreferenceScreen prefScreen = getPreferenceManager().getPreferenceScreen();
        if (prefScreen != null) {
            // Only direct children of the screen are checked, so preferences nested inside a
            // category keep their own enabled state.
            for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
                Preference pref = prefScreen.getPreference(i);
                Intent intent = pref.getIntent();
                if (intent != null) {
                    // Preferences without an intent are skipped and keep whatever enabled state
                    // they were declared with.
                    pref.setEnabled(ApplicationUtils.isActivityAvailable(getActivity(), intent));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.material_grey_850, mContext.getTheme()));

        return view;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Bundle args = pref.getExtras();
        String fragment = pref.getFragment();

        // Multi-select list items are shown as dialogs by onPreferenceDisplayDialog, so returning
        // true here only consumes the click without starting an activity.
        if (pref instanceof MultiSelectListPreference){
            return true;
        }
        Intent intent = new Intent(mContext, EngineerFragmentContainer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // EngineerFragmentContainer passes all intent extras to the new fragment as its arguments,
        // so the preference's extras become that fragment's arguments.
        intent.putExtras(args);
        intent.putExtra(EngineerFragmentContainer.EXTRA_TITLE, pref.getTitle());
        // If the preference names no fragment, the container reads an empty value and adds no
        // fragment, leaving only the titled activity.
        intent.putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, fragment);
        startActivity(intent);

        return true;
    }

    protected void removeUnnecessaryPreference(String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            getPreferenceScreen().removePreference(pref);
        }
    }

    protected void setSummary(String key, String summary) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setSummary(summary);
        }
    }

    protected void setSummaryFromProp(String key, String propKey) {
        try {
            Preference pref = findPreference(key);
            if (pref != null) {
                // When the property is unset, the summary falls back to the device_info_default
                // string resource.
                pref.setSummary(SystemProperties.get(propKey,
                        getResources().getString(R.string.device_info_default)));
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "setValueSummary(), exception happen, preference = " + key);
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
        Bundle args = pref.getExtras();
        String key = pref.getKey();
        String fragment = pref.getFragment();

        if (pref instanceof MultiSelectListPreference) {
            FragmentManager fragmentManager = getParentFragmentManager();
            try {
                // The class named by the preference's fragment attribute is created through the
                // fragment factory and must be a DialogFragment; otherwise the cast fails and
                // lands in the catch below.
                DialogFragment f = (DialogFragment) fragmentManager.getFragmentFactory()
                        .instantiate(requireActivity().getClassLoader(), fragment);
                Log.i(TAG,"onPreferenceDisplayDialog : " + f.getClass().getCanonicalName());

                // The preference key is added to the preference's own extras bundle under "key",
                // so the dialog can find the preference it edits.
                args.putString(ARG_KEY, key);
                f.setArguments(args);
                f.setTargetFragment( this, 0 );

                f.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
            } catch (Exception e) {
                // A failure to create, cast or show the dialog is only logged, and the event still
                // counts as handled.
                Log.e(TAG, "initial fragment instance failed, e = " + e.getMessage());
            }
            return true;
        }
        // Returning false for every other preference type lets the caller fall back to its own
        // dialog handling.
        return false;
    }

    /**
     * Left empty on purpose: subclasses load their own preferences, and this base class adds none.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

}
