/*
 * Forms the base for fragments that edit one anti item's JSON settings. Arguments built by
 * getFragmentArguments carry the item's list position and its settings string, which onCreate
 * parses into mAntiItemSetting for the subclass to read and change. getResultData packs the
 * subclass name, the current JSON and the position into an Intent that the hosting activity can
 * return. The lifecycle overrides only log, tagged with the item name.
 */
package com.oplus.engineermode.anti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AntiItemSettingFragment extends Fragment {
    private static final String TAG = "AntiSettingFragment";

    /**
     * These key strings match the literal extras that AntiMainSettingFragment puts into and reads
     * from its intents.
     */
    private static final String ANTI_ITEM_POSITION = "anti_item_position";
    private static final String ANTI_ITEM_SETTING = "anti_item_setting";
    private static final String ANTI_ITEM_NAME = "anti_item_name";

    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected JSONObject mAntiItemSetting;
    private int mAntiItemPosition;

    /**
     * Used in log lines from onAttach onward and as the name extra in the result, so it must not
     * depend on state set in onCreate.
     */
    protected abstract String getAntiItemName();

    /**
     * The name is not included here; it is added only when the result is built.
     */
    public static Bundle getFragmentArguments(String antiItemSettings, int antiItemPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt(ANTI_ITEM_POSITION, antiItemPosition);
        bundle.putString(ANTI_ITEM_SETTING, antiItemSettings);
        return bundle;
    }

    public Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra(ANTI_ITEM_NAME, getAntiItemName());

        // When parsing failed or no settings were passed, the setting extra is left out, while the
        // name and position are still sent.
        if (mAntiItemSetting != null) {
            intent.putExtra(ANTI_ITEM_SETTING, mAntiItemSetting.toString());
        }
        intent.putExtra(ANTI_ITEM_POSITION, mAntiItemPosition);
        return intent;
    }

    public int getAntiItemID() {
        return AntiItemSetting.getAntiID(mAntiItemSetting);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, getAntiItemName() + " onAttach");
        mContext = context;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // With no activity attached, mFragmentManager stays null.
            mFragmentManager = activity.getSupportFragmentManager();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, getAntiItemName() + " onCreate");

        // Without arguments, the position stays 0 and the setting stays null.
        if (getArguments() != null) {
            mAntiItemPosition = getArguments().getInt(ANTI_ITEM_POSITION);
            String antiItemSetting = getArguments().getString(ANTI_ITEM_SETTING);

            if (antiItemSetting != null) {
                try {
                    // Malformed JSON is logged and leaves mAntiItemSetting null, rather than
                    // failing the fragment.
                    mAntiItemSetting = new JSONObject(antiItemSetting);
                } catch (JSONException e) {
                    Log.e(TAG, "getAntiItemSetting" + e.getMessage());
                }
            }
            if (mAntiItemSetting != null) {
                Log.i(TAG, mAntiItemSetting.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, String.format(Locale.US, "[%s] onCreateView", getAntiItemName()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, String.format(Locale.US, "[%s] onActivityCreated", getAntiItemName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, String.format(Locale.US, "[%s] onStart", getAntiItemName()));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, String.format(Locale.US, "[%s] onResume", getAntiItemName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, String.format(Locale.US, "[%s] onPause", getAntiItemName()));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, String.format(Locale.US, "[%s] onStop", getAntiItemName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, String.format(Locale.US, "[%s] onDestroy", getAntiItemName()));
    }
}
