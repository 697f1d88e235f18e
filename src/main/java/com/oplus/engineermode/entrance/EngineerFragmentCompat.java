/*
 * Shared base for the engineer mode preference screens. After its view is created, it enables each
 * top-level preference that has an intent only if ApplicationUtils.isActivityAvailable accepts
 * that intent, and it paints the list dark grey. Preferences that name a fragment open in a new
 * EngineerFragmentContainer activity. MultiSelectListPreference items instead show the
 * DialogFragment class named in their fragment attribute. Subclasses inflate their own XML in
 * onCreatePreferences and use the protected helpers to remove preferences or set summaries by key.
 */
package com.oplus.engineermode.entrance;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

/**
 * Base class of engineer mode preference fragments
 */
public class EngineerFragmentCompat extends PreferenceFragmentCompat
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {
    private static final String TAG = "EngineerFragmentCompat";
    /**
     * Set in onAttach and used for the background theme, for launching the container and for
     * clipboard access, so those paths expect the fragment to be attached.
     */
    protected Context mContext;
    protected Activity mCurrentActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mCurrentActivity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only direct children of the root screen are checked; preferences nested inside
        // categories keep their enabled state.
        final PreferenceScreen preferenceScreen = getPreferenceManager().getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            Intent intent = preference.getIntent();
            if (intent == null) {
                continue;
            }
            // Disables the entry when the check returns false; preferences without an intent were
            // skipped above and are left unchanged.
            preference.setEnabled(ApplicationUtils.isActivityAvailable(this.getActivity(), intent));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // mContext is available here because onAttach runs before onCreateView.
        rootView.setBackgroundColor(getResources()
                .getColor(R.color.material_grey_850, mContext.getTheme()));

        return rootView;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Handles a tap on a preference that names a fragment. A MultiSelectListPreference is consumed
     * without action, since its dialog comes from onPreferenceDisplayDialog. Any other preference
     * starts EngineerFragmentContainer in a new task with the preference extras plus its title and
     * fragment class name, which the container uses for its title and fragment. Returns true in
     * every case, so the framework does nothing further.
     */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, Preference preference) {
        Bundle args = preference.getExtras();
        String fragmentName = preference.getFragment();

        if (preference instanceof MultiSelectListPreference) {
            return true;
        }

        Intent intent = new Intent(mContext, EngineerFragmentContainer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        intent.putExtra(EngineerFragmentContainer.EXTRA_TITLE, preference.getTitle());
        intent.putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, fragmentName);
        startActivity(intent);

        return true;
    }

    /**
     * Remove the preference  by key
     *
     * @param key preference key
     */
    protected void removeUnnecessaryPreference(String key) {
        // A key with no matching preference is ignored.
        Preference preference = findPreference(key);
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Set specify key preference summary
     *
     * @param key preference key
     * @param value preference summary
     */
    protected void setSummary(String key, String value) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(value);
        }
    }

    /**
     * Set specify key preference summary value from system property
     *
     * @param key preference key
     * @param prop property key
     */
    protected void setSummaryFromProp(String key, String prop) {
        // A RuntimeException from the lookup or from getResources is logged and the summary is
        // left unchanged. The device_info_default string is passed as the default value for the
        // property.
        try {
            Preference preference = findPreference(key);

            if (preference != null) {
                preference.setSummary(
                        SystemProperties.get(prop,
                                getResources().getString(R.string.device_info_default)));
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "setValueSummary(), exception happen, preference = " + key);
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Set specify key preference summary and click to copy it to the clipboard
     *
     * @param key preference key
     * @param summary preference summary
     */
    protected void setSummaryforCopy(String key, String summary) {
        Preference pre = findPreference(key);
        if (pre != null) {
            final Preference preference = pre;
            preference.setSummary(summary);

            // On click it reads the summary current at that moment, not the value passed here. It
            // shows that text in a short toast, puts it on the clipboard as plain text labelled
            // "summary", and returns true to mark the click handled.
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String text = pre.getSummary().toString();

                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();

                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("summary", text);
                    clipboard.setPrimaryClip(clip);
                    return true;
                }
            });
        }
    }

    /**
     * Same tag and argument key as the androidx preference dialogs, so a dialog fragment reading
     * the "key" argument finds its preference.
     */
    private static final String DIALOG_FRAGMENT_TAG =
            "androidx.preference.PreferenceFragment.DIALOG";
    private static final String ARG_KEY = "key";
    /**
     * For a MultiSelectListPreference, instantiates the class named by its fragment attribute
     * through the FragmentFactory and writes the preference key into its extras as "key". It then
     * targets this fragment and shows the dialog on the parent fragment manager. Returns true even
     * when creation or the DialogFragment cast fails, so no default dialog appears. Other
     * preferences return false and keep the default handling.
     */
    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat caller,
                                             @NonNull Preference pref) {
        final Bundle args = pref.getExtras();
        final String key = pref.getKey();
        final String fragmentName = pref.getFragment();
        if (pref instanceof MultiSelectListPreference) {
            final FragmentManager fragmentManager = getParentFragmentManager();
            try {
                DialogFragment f = (DialogFragment) fragmentManager.getFragmentFactory().instantiate(requireActivity().getClassLoader(), fragmentName);
                Log.i(TAG, "onPreferenceDisplayDialog : " + f.getClass().getCanonicalName());
                args.putString(ARG_KEY, key);
                f.setArguments(args);
                f.setTargetFragment(this, 0);
                f.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
            } catch (Exception e) {
                Log.e(TAG, "initial fragment instance failed, e = " + e.getMessage());
            }
            return true;
        }
        return false;
    }
}
