/*
 * Edits the GPU aging item: the OpenGL ES version and object amount are picked from two spinners,
 * and the cycle count is typed into a text field. Views are bound in onCreateView, and spinner
 * adapters and listeners are set in onActivityCreated. onResume then loads current values from the
 * inherited mAgingItemSetting, so that order must hold. Spinner picks are written into the setting
 * at once through GPUAgingSetting, while the cycle count is parsed and stored only when
 * getResultData is called.
 */
package com.oplus.engineermode.aging.setting.activity.gpuaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.GPUAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

public class GPUAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "GPUAgingSettingFragment";

    private EditText mCycleTimesEditText;

    private Spinner mOpenGLESVersionSpinner;
    private Spinner mObjectAmountSpinner;

    public GPUAgingSettingFragment() {
    }

    /**
     * Passes the setting string and position as fragment arguments rather than constructor
     * parameters, so the framework can rebuild the fragment with its no-argument constructor.
     */
    public static GPUAgingSettingFragment newInstance(String agingItemSetting, int position) {
        Log.i(TAG, "GPUAgingSettingFragment newInstance position = " + position);
        GPUAgingSettingFragment fragment = new GPUAgingSettingFragment();
        Bundle args = getFragmentArguments(agingItemSetting, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return GPUAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gpu_aging_setting, container, false);

        mOpenGLESVersionSpinner = (Spinner) rootView.findViewById(R.id.opengl_es_version_spinner);
        mObjectAmountSpinner = (Spinner) rootView.findViewById(R.id.object_amount_spinner);
        mCycleTimesEditText = (EditText) rootView.findViewById(R.id.aging_cycle_times_et);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner shows this list's values in order, so a picked position indexes the same
        // list; picking position 1 stores the list's second version.
        List<Integer> openGlESVersionList = GPUAgingSetting.getInstance().getOpenGlESVersionList();
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(
                mContext, android.R.layout.simple_list_item_1, openGlESVersionList);
        mOpenGLESVersionSpinner.setAdapter(adapter);
        mOpenGLESVersionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each selection is written straight into the shared setting object instead of
                // waiting for getResultData.
                GPUAgingSetting.getInstance()
                        .updateGPUAgingOpenGLESVersion(mAgingItemSetting,
                                openGlESVersionList.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<Integer> objectAmountList = GPUAgingSetting.getInstance().getObjectAmountList();
        ArrayAdapter<Integer> objectAmountAdapter = new ArrayAdapter<>(
                mContext, android.R.layout.simple_list_item_1, objectAmountList);
        mObjectAmountSpinner.setAdapter(objectAmountAdapter);
        mObjectAmountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same immediate write as the version spinner, mapping the picked position back
                // through objectAmountList.
                GPUAgingSetting.getInstance().updateObjectAmount(mAgingItemSetting, objectAmountList.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.US keeps the digits plain ASCII, so Integer.parseInt in getResultData can read
        // the text back.
        mCycleTimesEditText.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting)));

        // GPUAgingSetting maps the stored value to a list position, so the spinner opens on the
        // saved choice.
        mOpenGLESVersionSpinner.setSelection(GPUAgingSetting.getInstance()
                .getOpenGlESVersionIndex(mAgingItemSetting));
        mObjectAmountSpinner.setSelection(GPUAgingSetting.getInstance()
                .getObjectAmountIndex(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        String times = mCycleTimesEditText.getText().toString();
        Log.i(TAG, "times = " + times);
        // Text such as "12" stores 12 cycles. Empty or non-numeric text throws
        // NumberFormatException, which is logged, and the stored count is left as it was.
        try {
            int sec = Integer.parseInt(times);
            AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, sec);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs whether or not parsing succeeded, so spinner choices already written are returned
        // either way.
        return super.getResultData();
    }
}
