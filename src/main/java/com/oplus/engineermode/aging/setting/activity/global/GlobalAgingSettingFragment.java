/*
 * Shows and edits the device-wide aging settings, which live in one JSONObject fetched from
 * GlobalAgingSetting in onCreate. onResume fills every switch, text field and the spinner from
 * that object, then attaches listeners. Each listener passes the object and its new value to a
 * GlobalAgingSetting update method as soon as the control changes. The numeric text fields are
 * parsed only in onPause, which then hands the whole object to updateGlobalAgingSetting. On
 * non-MTK boards it builds a list of per-subsystem dump toggles from all known modules and sizes
 * that list to fit its rows; on MTK boards the list and its switch are hidden.
 */
package com.oplus.engineermode.aging.setting.activity.global;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GlobalAgingSettingFragment extends Fragment {
    private static final String TAG = "GlobalAgingSettingFragment";

    public static GlobalAgingSettingFragment newInstance() {

        return new GlobalAgingSettingFragment();
    }

    /**
     * Captured in onAttach and used in onViewCreated to build the subsystem dump adapter.
     */
    protected Context mContext;
    /**
     * The single settings object shared by every listener, onResume and onPause; all reads and
     * update calls in this fragment go through it.
     */
    private JSONObject mGlobalAgingSetting;

    private Switch mBatteryParallelMonitorSwitch;
    private Switch mBatteryI2CMonitorSwitch;
    private Switch mBatterySocStuckMonitorSwitch;
    private Switch mBatterySocJumpMonitorSwitch;
    private Switch mAgingEnvironmentCheckSwitch;
    private Switch mCheckChargerPluginSwitch;
    private EditText mMinBatteryCapacityEt;
    private EditText mMaxBatteryTemperatureEt;
    private EditText mWaitForSubmitTimeoutEt;
    private Switch mVerifyCaliDataSwitch;
    private EditText mAgingTemperatureEt;
    private EditText mAgingCapacityEt;
    private Spinner mAgingLogOptionSpinner;
    private Switch mAgingLogSwitch;
    private Switch mAgingLogSwitchAfterAging;
    private Switch mAgingDumpSwitch;
    private Switch mAgingDumpSwitchAfterAging;
    private Switch mAgingSubSysDumpSwitch;
    private ListView mAgingSubSystemDumpList;
    private TextView mBatteryParallelText;
    private RelativeLayout mBatteryParallelLayout;
    /**
     * Created only on non-MTK boards and stays null on MTK, so every use sits behind the same
     * platform check. Its order follows getAllSubSystemModule, so a row position from the adapter
     * indexes it directly.
     */
    private List<SubSystemDumpItem> mSubSystemDumpItems;
    private SubSystemDumpItemAdapter mSubSystemDumpItemAdapter;
    /**
     * Receives a row position from the adapter and flips that item's flag. It then passes the
     * whole item list, not just the changed row, to updateAgingSubSystemDumpSetting.
     */
    private final OnItemCheckedChangeListener mOnItemCheckedChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            Log.i(TAG, String.format(Locale.US, "item : %d, checked : %s ", position, checked));
            mSubSystemDumpItems.get(position).setSwitch(checked);
            GlobalAgingSetting.getInstance().updateAgingSubSystemDumpSetting(mGlobalAgingSetting, mSubSystemDumpItems);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance, so later resumes redisplay this same object together
        // with any edits already made to it.
        mGlobalAgingSetting = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_aging_setting, container, false);

        mBatteryI2CMonitorSwitch = view.findViewById(R.id.battery_i2c_err_switch);
        mBatteryParallelMonitorSwitch = view.findViewById(R.id.battery_parallel_err_switch);
        mBatterySocStuckMonitorSwitch = view.findViewById(R.id.battery_fuel_gauge_stuck_switch);
        mBatterySocJumpMonitorSwitch = view.findViewById(R.id.battery_gauge_soc_jump_switch);
        mAgingEnvironmentCheckSwitch = view.findViewById(R.id.aging_environment_check_switch);
        mCheckChargerPluginSwitch = view.findViewById(R.id.aging_environment_charger_exists_switch);
        mMinBatteryCapacityEt = view.findViewById(R.id.aging_environment_battery_capacity_et);
        mMaxBatteryTemperatureEt = view.findViewById(R.id.aging_environment_battery_temp_et);
        mWaitForSubmitTimeoutEt = view.findViewById(R.id.aging_environment_check_timeout_et);
        mVerifyCaliDataSwitch = view.findViewById(R.id.verify_cali_data_switch);
        mAgingTemperatureEt = view.findViewById(R.id.aging_temp_limit_et);
        mAgingCapacityEt = view.findViewById(R.id.aging_capacity_limit_et);
        mAgingLogSwitch = view.findViewById(R.id.aging_log_switch);
        mAgingLogSwitchAfterAging = view.findViewById(R.id.aging_log_switch_after_aging);
        mAgingDumpSwitch = view.findViewById(R.id.aging_dump_switch);
        mAgingDumpSwitchAfterAging = view.findViewById(R.id.aging_dump_switch_after_aging);
        mAgingLogOptionSpinner = view.findViewById(R.id.aging_log_option_spinner);
        mAgingSubSysDumpSwitch = view.findViewById(R.id.aging_sub_sys_dump_switch);
        mAgingSubSystemDumpList = view.findViewById(R.id.sub_system_dump_list_view);
        mBatteryParallelText = view.findViewById(R.id.battery_parallel_txt);
        mBatteryParallelLayout = view.findViewById(R.id.battery_parallel_layout);

        // These views are only ever made visible here; without parallel charging MOS support they
        // keep whatever visibility the layout gives them.
        if (DevicesFeatureOptions.isParallelChgMosSupport()) {
            mBatteryParallelText.setVisibility(View.VISIBLE);
            mBatteryParallelLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is wired to the list only here. Its rows start empty and are filled in
        // onResume, once the saved selection has been read.
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mSubSystemDumpItems = new ArrayList<>();
            mSubSystemDumpItemAdapter = new SubSystemDumpItemAdapter(mContext, mSubSystemDumpItems);

            mSubSystemDumpItemAdapter.setOnItemCheckedChangeListener(mOnItemCheckedChangeListener);
            mAgingSubSystemDumpList.setAdapter(mSubSystemDumpItemAdapter);
        } else {
            mAgingSubSysDumpSwitch.setVisibility(View.GONE);
            mAgingSubSystemDumpList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume no check listeners exist yet, so these setChecked calls do not write
        // anything back. On later resumes the listeners from the previous resume are still
        // attached and fire only where the state actually changes, writing back the value just
        // read.
        mBatteryI2CMonitorSwitch.setChecked(GlobalAgingSetting.getInstance().isMonitorBatteryI2CError(mGlobalAgingSetting));
        mBatteryParallelMonitorSwitch.setChecked(GlobalAgingSetting.getInstance().isMonitorBatteryParallelError(mGlobalAgingSetting));
        mBatterySocStuckMonitorSwitch.setChecked(GlobalAgingSetting.getInstance().isMonitorBatterySocStuck(mGlobalAgingSetting));
        mBatterySocJumpMonitorSwitch.setChecked(GlobalAgingSetting.getInstance().isMonitorBatterySocJump(mGlobalAgingSetting));
        mAgingEnvironmentCheckSwitch.setChecked(GlobalAgingSetting.getInstance().isAgingEnvironmentCheckEnable(mGlobalAgingSetting));
        mCheckChargerPluginSwitch.setChecked(GlobalAgingSetting.getInstance().getAgingChargerPlugin(mGlobalAgingSetting));
        mVerifyCaliDataSwitch.setChecked(GlobalAgingSetting.getInstance().isVerifyDevicesCaliData(mGlobalAgingSetting));
        // Integers are formatted with Locale.US so that onPause can read them back with
        // Integer.parseInt.
        mAgingTemperatureEt.setText(String.format(Locale.US, "%d", GlobalAgingSetting.getInstance().getHighTemperatureLimit(mGlobalAgingSetting)));
        mAgingCapacityEt.setText(String.format(Locale.US, "%d", GlobalAgingSetting.getInstance().getBatteryCapacityLimit(mGlobalAgingSetting)));
        mMinBatteryCapacityEt.setText(String.format(Locale.US, "%d", GlobalAgingSetting.getInstance().getAgingBatteryCapacityMin(mGlobalAgingSetting)));
        mMaxBatteryTemperatureEt.setText(String.format(Locale.US, "%d", GlobalAgingSetting.getInstance().getAgingBatteryTemperatureMax(mGlobalAgingSetting)));
        mWaitForSubmitTimeoutEt.setText(String.format(Locale.US, "%d", GlobalAgingSetting.getInstance().getWaitForAgingConfirmTimeout(mGlobalAgingSetting)));
        mAgingLogSwitch.setChecked(GlobalAgingSetting.getInstance().isSwitchOnLogEnable(mGlobalAgingSetting));
        mAgingLogSwitchAfterAging.setChecked(GlobalAgingSetting.getInstance().isSwitchOffLogAfterAgingEnable(mGlobalAgingSetting));
        mAgingDumpSwitch.setChecked(GlobalAgingSetting.getInstance().isSwitchOnDumpEnable(mGlobalAgingSetting));
        mAgingDumpSwitchAfterAging.setChecked(GlobalAgingSetting.getInstance().isSwitchOffDumpAfterAgingEnable(mGlobalAgingSetting));
        // The stored option is used directly as the spinner position, so it must be a valid index
        // into the spinner's entries; updateAgingLogOption stores the same index.
        mAgingLogOptionSpinner.setSelection(GlobalAgingSetting.getInstance().getAgingLogOption(mGlobalAgingSetting));
        mAgingSubSysDumpSwitch.setChecked(GlobalAgingSetting.getInstance().isAgingSubSysDumpEnable(mGlobalAgingSetting));
        // Only the hiding case is handled here; the sub-system dump switch listener below shows or
        // hides the list as it toggles.
        if (!mAgingSubSysDumpSwitch.isChecked()) {
            mAgingSubSystemDumpList.setVisibility(View.GONE);
        }

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            // Cleared first because onResume runs on every return to the screen, and without this
            // each return would append a second copy of every module.
            mSubSystemDumpItems.clear();
            List<String> subSystemDumpSettings = GlobalAgingSetting.getInstance().getAgingSubSystemDumpSetting(mGlobalAgingSetting);
            List<String> subSystemDumpModule = GlobalAgingSetting.getInstance().getAllSubSystemModule();
            for (int index = 0; index < subSystemDumpModule.size(); index++) {
                String module = subSystemDumpModule.get(index);
                // A null or empty saved list counts as "all modules on". For example, with modules
                // [a, b, c] and saved [b], the items are a=false, b=true, c=false; with saved []
                // all three are true.
                if (subSystemDumpSettings == null
                        || subSystemDumpSettings.isEmpty()
                        || subSystemDumpSettings.contains(module)) {
                    mSubSystemDumpItems.add(new SubSystemDumpItem(module, true));
                } else {
                    mSubSystemDumpItems.add(new SubSystemDumpItem(module, false));
                }
            }
            Log.i(TAG, Arrays.toString(mSubSystemDumpItems.toArray()));
            // The adapter holds a reference to mSubSystemDumpItems, so it only needs to be told
            // that the contents changed.
            mSubSystemDumpItemAdapter.notifyDataSetChanged();
            mAgingSubSystemDumpList.invalidate();

            // size the list to fit all items, since it sits inside a scrolling layout
            int totalHeight = 0;
            if (mSubSystemDumpItemAdapter != null) {
                for (int index = 0; index < mSubSystemDumpItemAdapter.getCount(); index++) {
                    // Each row is built fresh with no recycled view. It is measured with spec 0 in
                    // both directions, which is MeasureSpec.UNSPECIFIED, so its natural height is
                    // counted.
                    View listItemView = mSubSystemDumpItemAdapter.getView(index, null, mAgingSubSystemDumpList);
                    if (listItemView != null) {
                        listItemView.measure(0, 0);
                        totalHeight += listItemView.getMeasuredHeight();
                    }
                }
            }
            ViewGroup.LayoutParams params = mAgingSubSystemDumpList.getLayoutParams();
            // Dividers sit only between rows, so n rows add n-1 divider heights. For example,
            // three rows of 100px with a 2px divider give 300 + 2*2 = 304. Zero rows give 0,
            // because Math.max keeps the divider count from going negative.
            params.height = totalHeight + (mAgingSubSystemDumpList.getDividerHeight() * Math.max(mSubSystemDumpItems.size() - 1, 0));
            mAgingSubSystemDumpList.setLayoutParams(params);
        }

        // A CompoundButton holds one check listener, so attaching these again on each resume
        // replaces the earlier one instead of stacking them.
        mBatteryI2CMonitorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateMonitorBatteryI2CErrorSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mBatteryParallelMonitorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateMonitorBatteryParallelErrorSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mBatterySocStuckMonitorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateMonitorBatterySocStuckSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mBatterySocJumpMonitorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateMonitorBatterySocJumpSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mAgingEnvironmentCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateAgingEnvironmentCheckSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mCheckChargerPluginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateAgingChargerPlugin(mGlobalAgingSetting, isChecked);
            }
        });

        mVerifyCaliDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateVerifyDevicesCaliDataSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mAgingLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateSwitchOnLogSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mAgingLogSwitchAfterAging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateSwitchOffLogAfterAgingSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mAgingDumpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateSwitchOnDumpSwitch(mGlobalAgingSetting, isChecked);
            }
        });

        mAgingDumpSwitchAfterAging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateSwitchOffDumpAfterAgingSwitch(mGlobalAgingSetting, isChecked);
            }
        });
        // Records the flag, and on non-MTK boards also shows or hides the module list to match; on
        // MTK boards the list stays gone as set in onViewCreated.
        mAgingSubSysDumpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalAgingSetting.getInstance().updateAgingSubSysDumpSwitch(mGlobalAgingSetting, isChecked);
                if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    if (isChecked) {
                        mAgingSubSystemDumpList.setVisibility(View.VISIBLE);
                    } else {
                        mAgingSubSystemDumpList.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The selected position is stored as the log option, the same index that onResume passes
        // to setSelection.
        mAgingLogOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemSelected position = " + position);
                GlobalAgingSetting.getInstance().updateAgingLogOption(mGlobalAgingSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The fields are parsed one by one, and the first one that fails aborts the rest. For
            // example, if the temperature field is empty, the capacity limit is saved but the
            // minimum capacity, maximum temperature and timeout are not.
            int capacity = Integer.parseInt(mAgingCapacityEt.getText().toString());
            GlobalAgingSetting.getInstance().updateBatteryCapacityLimit(mGlobalAgingSetting, capacity);
            int temperature = Integer.parseInt(mAgingTemperatureEt.getText().toString());
            GlobalAgingSetting.getInstance().updateHighTemperatureLimit(mGlobalAgingSetting, temperature);
            int minBatteryCapacity = Integer.parseInt(mMinBatteryCapacityEt.getText().toString());
            GlobalAgingSetting.getInstance().updateAgingBatteryCapacityMin(mGlobalAgingSetting, minBatteryCapacity);
            int maxBatteryTemperature = Integer.parseInt(mMaxBatteryTemperatureEt.getText().toString());
            // The maximum temperature is parsed before the timeout but saved after it, so a bad
            // timeout also keeps the already-parsed maximum temperature from being saved.
            int timeoutSeconds = Integer.parseInt(mWaitForSubmitTimeoutEt.getText().toString());
            GlobalAgingSetting.getInstance().updateWaitForAgingConfirmTimeout(mGlobalAgingSetting, timeoutSeconds);
            GlobalAgingSetting.getInstance().updateAgingBatteryTemperatureMax(mGlobalAgingSetting, maxBatteryTemperature);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Runs even after a parse failure, so switch and spinner changes and any numeric values
        // applied before the failure still reach updateGlobalAgingSetting.
        GlobalAgingSetting.getInstance().updateGlobalAgingSetting(mGlobalAgingSetting);
    }
}
