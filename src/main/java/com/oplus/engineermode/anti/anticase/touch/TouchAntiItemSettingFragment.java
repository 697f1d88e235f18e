/*
 * Settings screen for the touch item: two text fields show cycle times and test time, and edited
 * values are written back into the item's JSON setting. On each resume the fields are refilled
 * from that JSON through the TouchAntiItemSetting singleton. When results are requested, the text
 * is parsed, clamped to at least 1 and stored into the same object before the parent class builds
 * the returned Intent. onCreateView must run before onResume or getResultData, because both use
 * the field views it looks up.
 */
package com.oplus.engineermode.anti.anticase.touch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONObject;

public class TouchAntiItemSettingFragment extends AntiItemSettingFragment {

    private static final String TAG = "TouchAntiItemSettingFragment";

    private EditText mCycleEt;
    private EditText mTestTimeEt;

    @Override
    protected String getAntiItemName() {
        // Delegating to the singleton keeps the fragment and the setting on the same key,
        // "anti_item_tp".
        return TouchAntiItemSetting.getInstance().getAntiItemName();
    }

    public JSONObject getAntiItemSetting() {
        return mAntiItemSetting;
    }

    public static TouchAntiItemSettingFragment newInstance(String title, int item) {
        TouchAntiItemSettingFragment fragment = new TouchAntiItemSettingFragment();
        fragment.setArguments(getFragmentArguments(title, item));
        return fragment;
    }

    /**
     * Static, so a caller can build the same argument Bundle without creating a fragment.
     */
    public static Bundle getFragmentArguments(String title, int item) {
        Bundle arg = new Bundle();
        arg.putInt("anti_item_position", item);
        arg.putString("anti_item_setting", title);
        return arg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.anti_touch_setting_main, container, false);
        mCycleEt = rootView.findViewById(R.id.anti_tp_auto_test_times_et);
        mTestTimeEt = rootView.findViewById(R.id.anti_tp_auto_test_delay_et);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // update UI
        int cycleTimes = TouchAntiItemSetting.getInstance().getAntiTouchCycleTimes(mAntiItemSetting);
        int testTime = TouchAntiItemSetting.getInstance().getAntiTouchTestTime(mAntiItemSetting);
        // Locale.US keeps the digits ASCII whatever the device locale, so the text parses back
        // with Integer.parseInt.
        mCycleEt.setText(String.format(Locale.US, "%d", cycleTimes));
        mTestTimeEt.setText(String.format(Locale.US, "%d", testTime));
    }

    @Override
    public Intent getResultData() {

        String cycleTimeStr =  mCycleEt.getText().toString();
        Log.i(TAG, "cycleTimes = " + cycleTimeStr);
        String testTiemStr = mTestTimeEt.getText().toString();
        Log.i(TAG, "testTime = " + testTiemStr);

        // Both fields should hold integer text. Empty or non-numeric input keeps the stored value.
        int cycleTimes = parseOrDefault(cycleTimeStr,
                TouchAntiItemSetting.getInstance().getAntiTouchCycleTimes(mAntiItemSetting));
        int testTime = parseOrDefault(testTiemStr,
                TouchAntiItemSetting.getInstance().getAntiTouchTestTime(mAntiItemSetting));

        // Clamps to at least 1: input "0" or "-3" becomes 1, while a valid "7" passes through
        // unchanged.
        cycleTimes = Math.max(1, cycleTimes);

        testTime = Math.max(1, testTime);

        // Both values are written into mAntiItemSetting before the parent's getResultData is
        // called, so the object already holds the new values when that method runs.
        TouchAntiItemSetting.getInstance().UpdateAntiTouchCycleTimes(mAntiItemSetting, cycleTimes);

        TouchAntiItemSetting.getInstance().UpdateAntiTouchTestTimes(mAntiItemSetting, testTime);

        return super.getResultData();
    }

    private static int parseOrDefault(String text, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty text, a lone sign,
            // non-digits and values beyond the int range such as "99999999999"; each of these
            // falls back to defaultValue.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.i(TAG, "invalid number: " + text);
            return defaultValue;
        }
    }
}
