/*
 * onCreateView finds the two switches and the two duration fields. onResume fills them from
 * mAntiItemSetting through LCDAntiItemSetting, and getResultData writes the on-screen values back
 * into mAntiItemSetting before returning the base class's result. The views must exist before
 * onResume or getResultData runs, since both dereference them directly.
 */
package com.oplus.engineermode.anti.anticase.lcd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;

import java.util.Locale;

/**
 * Settings page of the LCD item: the static and dynamic picture switches and the seconds each
 * refresh rate of a picture holds, written into mAntiItemSetting when the result is collected.
 */
public class LCDAntiItemSettingFragment extends AntiItemSettingFragment {
    private Switch mStaticPaperSwitch;
    private EditText mStaticPaperDurationEt;
    private Switch mDynamicPaperSwitch;
    private EditText mDynamicPaperDurationEt;

    /**
     * The setting string and the position travel in the fragment's arguments, which Android keeps
     * when it recreates the fragment.
     */
    public static LCDAntiItemSettingFragment newInstance(String antiItemSetting, int position) {
        LCDAntiItemSettingFragment fragment = new LCDAntiItemSettingFragment();
        Bundle bundle = getFragmentArguments(antiItemSetting, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAntiItemName() {
        return LCDAntiItemSetting.getInstance().getAntiItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.anti_setting_lcd, container, false);
        mStaticPaperSwitch = v.findViewById(R.id.anti_lcd_static_paper_switch);
        mStaticPaperDurationEt = v.findViewById(R.id.anti_lcd_static_paper_duration_et);
        mDynamicPaperSwitch = v.findViewById(R.id.anti_lcd_dynamic_paper_switch);
        mDynamicPaperDurationEt = v.findViewById(R.id.anti_lcd_dynamic_paper_duration_et);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so values typed but not yet collected by getResultData are
        // replaced by the stored ones.
        LCDAntiItemSetting setting = LCDAntiItemSetting.getInstance();
        mStaticPaperSwitch.setChecked(setting.isStaticWallPaperShow(mAntiItemSetting));
        // Locale.US keeps the digits ASCII, so 30 shows as "30" and Integer.parseInt in
        // getResultData can read it back whatever the device locale.
        mStaticPaperDurationEt.setText(String.format(Locale.US, "%d",
                setting.getStaticWallPaperDuration(mAntiItemSetting)));
        mDynamicPaperSwitch.setChecked(setting.isDynamicWallPaperShow(mAntiItemSetting));
        mDynamicPaperDurationEt.setText(String.format(Locale.US, "%d",
                setting.getDynamicWallPaperDuration(mAntiItemSetting)));
    }

    @Override
    public Intent getResultData() {
        LCDAntiItemSetting setting = LCDAntiItemSetting.getInstance();
        // Switch states are saved first and separately from the durations, so an unreadable
        // duration doesn't stop them from being saved.
        setting.updateStaticPaperChecked(mAntiItemSetting, mStaticPaperSwitch.isChecked());
        setting.updateDynamicPaperChecked(mAntiItemSetting, mDynamicPaperSwitch.isChecked());

        // Empty text, or a value too large for an int, leaves the stored duration unchanged; a
        // duration of 0 skips that picture.
        String staticDuration = mStaticPaperDurationEt.getText().toString();
        try {
            // parseInt also throws for text that is not a plain decimal int, such as "1.5", and
            // the catch below leaves the stored value in place.
            if (!TextUtils.isEmpty(staticDuration)) {
                setting.updateStaticPaperDuration(mAntiItemSetting, Integer.parseInt(staticDuration));
            }
        } catch (NumberFormatException e) {
            // kept unchanged
        }
        String dynamicDuration = mDynamicPaperDurationEt.getText().toString();
        try {
            if (!TextUtils.isEmpty(dynamicDuration)) {
                setting.updateDynamicPaperDuration(mAntiItemSetting, Integer.parseInt(dynamicDuration));
            }
        } catch (NumberFormatException e) {
            // kept unchanged
        }
        // Called only after all four updates have been applied to mAntiItemSetting.
        return super.getResultData();
    }
}
