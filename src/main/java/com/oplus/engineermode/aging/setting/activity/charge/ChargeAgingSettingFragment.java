/*
 * Edits the charge aging settings of the inherited mAgingItemSetting: a charge target percentage,
 * wired and wireless charge-to-full flags, a calm-down switch and duration, and five charger-kind
 * support flags. The check boxes write to ChargeAgingSetting as soon as they change. The two
 * numeric fields are written only in getResultData. onResume reloads every view and rebinds every
 * listener on each resume. A text watcher keeps the target within 0 to 100 and checks the
 * charge-to-full box only when the target is 100. onCreateView must bind the views first, because
 * every later method uses them.
 */
package com.oplus.engineermode.aging.setting.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.ChargeAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.util.Locale;

public class ChargeAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "ChargeAgingSettingFragment";

    @Override
    protected String getAgingItemName() {
        return ChargeAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Text field for the target percentage; its check box is kept in step with it by
     * mChargeTargetWatcher.
     */
    private EditText mChargeTargetET;
    private CheckBox mChargeToFullCB;
    private CheckBox mChargeToFullForWirelessCB;

    private EditText mCalmDownDurationET;
    private CheckBox mCalmDownSwitchCB;

    /**
     * Each of these five boxes maps to one charger support flag and is saved through its own
     * listener.
     */
    private CheckBox mNormalChargerSupportCB;
    private CheckBox mVOOCChargerSupportCB;
    private CheckBox mSVOOCChargerSupportCB;
    private CheckBox mWirelessChargerSupportCB;
    private CheckBox mUSCSChargerSupportCB;

    /**
     * Creates the fragment with the bundle from the inherited getFragmentArguments; the id is
     * logged as the position.
     */
    public static ChargeAgingSettingFragment newInstance(String testUnitName, int testId) {
        Log.i(TAG, "ChargeAgingSettingFragment newInstance position = " + testId);
        ChargeAgingSettingFragment fragment = new ChargeAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(testUnitName, testId));
        return fragment;
    }

    /**
     * Stored target read at the start of onResume. Typing does not change it, so out-of-range
     * input is reset to the stored value, not to the last valid value typed.
     */
    private int mChargeTarget;

    /**
     * Kept so the next onResume can detach this watcher before creating a new one; otherwise
     * watchers would pile up across resumes.
     */
    private TextWatcher mChargeTargetWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView =  inflater.inflate(R.layout.fragment_charge_aging_setting, container,
                false);
        mChargeTargetET = fragmentView.findViewById(R.id.charge_target_et);
        mChargeToFullCB = fragmentView.findViewById(R.id.charge_to_full_cb);
        mChargeToFullForWirelessCB = fragmentView.findViewById(R.id.charge_to_full_for_wireless_cb);

        mCalmDownDurationET = fragmentView.findViewById(R.id.calm_down_process_duration_et);
        mCalmDownSwitchCB = fragmentView.findViewById(R.id.calm_down_process_switch_cb);

        mNormalChargerSupportCB = fragmentView.findViewById(R.id.normal_charger_support_cb);
        mVOOCChargerSupportCB = fragmentView.findViewById(R.id.vooc_charger_support_cb);
        mSVOOCChargerSupportCB = fragmentView.findViewById(R.id.svooc_charger_support_cb);
        mWirelessChargerSupportCB = fragmentView.findViewById(R.id.wireless_charger_support_cb);
        mUSCSChargerSupportCB = fragmentView.findViewById(R.id.ufcs_charger_support_cb);

        // When DevicesFeatureOptions reports no wireless support, the row is only hidden.
        // mChargeToFullForWirelessCB is still bound, loaded and listened to in onResume.
        RelativeLayout lo = fragmentView.findViewById(R.id.charge_to_full_for_wireless_lo);
        if (!DevicesFeatureOptions.isWirelessSupport()) {
            lo.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mChargeTarget = ChargeAgingSetting.getInstance().getChargeTarget(mAgingItemSetting);
        // The old watcher is removed before setText, so loading the stored target neither runs the
        // range check nor changes the check box.
        if (mChargeTargetWatcher != null) {
            mChargeTargetET.removeTextChangedListener(mChargeTargetWatcher);
        }
        mChargeTargetET.setText(String.format(Locale.US, "%d", mChargeTarget));
        mChargeTargetWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String chargeTargetStr = editable.toString();
                if (!TextUtils.isEmpty(chargeTargetStr)) {
                    // Empty text is ignored, so clearing the field while typing leaves both the
                    // text and the check box as they are.
                    int chargeTarget = Integer.parseInt(chargeTargetStr);
                    // Out-of-range input such as "150" or "-1" is replaced by mChargeTarget.
                    // setText re-enters this watcher with the restored value, which sets the
                    // check box.
                    if (chargeTarget < 0 || chargeTarget > 100) {
                        mChargeTargetET.setText(String.format(Locale.US, "%d", mChargeTarget));
                        return;
                    }
                    // Any in-range value other than 100 unchecks the box; for example, 100 checks
                    // it and 99 unchecks it. Once the listener below is attached, this also stores
                    // the flag through updateChargeFull.
                    mChargeToFullCB.setChecked(chargeTarget == 100);
                }
            }
        };
        // Attached only after the initial setText, so from here on it sees only later edits.
        mChargeTargetET.addTextChangedListener(mChargeTargetWatcher);

        // The stored charge-full flag is shown only when the target is exactly 100. For example, a
        // stored target of 80 with charge-full true still shows the box unchecked.
        if (mChargeTarget != 100) {
            mChargeToFullCB.setChecked(false);
        } else {
            boolean chargeToFull = ChargeAgingSetting.getInstance().getChargeFull(mAgingItemSetting);
            mChargeToFullCB.setChecked(chargeToFull);
        }
        // Writes the flag at once instead of waiting for getResultData; the watcher's setChecked
        // calls also pass through here.
        mChargeToFullCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateChargeFull(mAgingItemSetting, isChecked);
            }
        });

        // The wireless charge-to-full flag is loaded and saved independently of the target, unlike
        // the wired box.
        boolean chargeToFullForWireless = ChargeAgingSetting.getInstance().getChargeFullForWireless(mAgingItemSetting);
        mChargeToFullForWirelessCB.setChecked(chargeToFullForWireless);
        mChargeToFullForWirelessCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateChargeFullForWireless(mAgingItemSetting, isChecked);
            }
        });

        boolean calmDownProcessSwitch = ChargeAgingSetting.getInstance()
                .getCalmDownProcessSwitch(mAgingItemSetting);
        mCalmDownSwitchCB.setChecked(calmDownProcessSwitch);
        mCalmDownSwitchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateCalmDownProcessSwitch(mAgingItemSetting, isChecked);
            }
        });

        int calmDownProcessDuration = ChargeAgingSetting.getInstance()
                .getCalmDownProcessDuration(mAgingItemSetting);
        // The calm-down duration has no watcher or range check; it is saved only when
        // getResultData reads it back.
        mCalmDownDurationET.setText(String.format(Locale.US, "%d", calmDownProcessDuration));

        boolean normalChargerSupport = ChargeAgingSetting.getInstance()
                .isNormalChargerSupport(mAgingItemSetting);
        mNormalChargerSupportCB.setChecked(normalChargerSupport);
        // The charger support boxes follow one pattern: load the stored flag, set the box, then
        // attach a listener that saves every change right away.
        mNormalChargerSupportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateNormalChargerSupport(mAgingItemSetting, isChecked);
            }
        });

        boolean voocChargerSupport = ChargeAgingSetting.getInstance()
                .isVOOCChargerSupport(mAgingItemSetting);
        mVOOCChargerSupportCB.setChecked(voocChargerSupport);
        mVOOCChargerSupportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateVOOCChargerSupport(mAgingItemSetting, isChecked);
            }
        });

        boolean sVoocChargerSupport = ChargeAgingSetting.getInstance()
                .isSVOOCChargerSupport(mAgingItemSetting);
        mSVOOCChargerSupportCB.setChecked(sVoocChargerSupport);
        mSVOOCChargerSupportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateSVOOCChargerSupport(mAgingItemSetting, isChecked);
            }
        });

        boolean wirelessChargerSupport = ChargeAgingSetting.getInstance()
                .isWirelessChargerSupport(mAgingItemSetting);
        mWirelessChargerSupportCB.setChecked(wirelessChargerSupport);
        mWirelessChargerSupportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateWirelessChargerSupport(mAgingItemSetting, isChecked);
            }
        });

        boolean uSCSChargerSupport = ChargeAgingSetting.getInstance()
                .isUFCSChargerSupport(mAgingItemSetting);
        mUSCSChargerSupportCB.setChecked(uSCSChargerSupport);
        mUSCSChargerSupportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChargeAgingSetting.getInstance().updateUFCSChargerSupport(mAgingItemSetting, isChecked);
            }
        });

    }

    @Override
    public Intent getResultData() {
        // Only empty text is skipped, and the stored value is then kept. Non-empty text is parsed
        // and stored directly. The target has already been held within 0 to 100 by the watcher,
        // but the duration is stored as typed.
        String chargeTargetValue = mChargeTargetET.getText().toString();
        if (!TextUtils.isEmpty(chargeTargetValue)) {
            int value = Integer.parseInt(chargeTargetValue);
            ChargeAgingSetting.getInstance().updateChargeTarget(mAgingItemSetting, value);
        }

        String calmDownDurationValue = mCalmDownDurationET.getText().toString();
        if (!TextUtils.isEmpty(calmDownDurationValue)) {
            int value = Integer.parseInt(calmDownDurationValue);
            ChargeAgingSetting.getInstance().updateCalmDownProcessDuration(mAgingItemSetting, value);
        }
        // Check box states have already been saved by their listeners, so only the two numeric
        // fields are written here before the superclass builds its Intent.
        return super.getResultData();
    }
}
