/*
 * Shows a toggle for a Vulkan switch. onResume reads persist.graphics.vulkan.disable into
 * mVulkanEnabled and sets the toggle from it. onCheckedChanged writes the new state as "true" or
 * "false" to vendor.oplus.vulkan.switch, which is a different property from the one read, and
 * writes only when the state differs from mVulkanEnabled.
 */
package com.oplus.engineermode.development.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.VerifyToggleButton;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class VulkanDebugActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "VulkanDebugActivity";
    private static final String PERSIST_VULKAN_SWITCH_PROP = "persist.graphics.vulkan.disable";
    private static final String VENDOR_VULKAN_SWITCH_PROP = "vendor.oplus.vulkan.switch";
    /**
     * The last known state. The listener compares against it to decide whether to write.
     */
    private Boolean mVulkanEnabled = false;
    private VerifyToggleButton mVulkanSwitchBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vulkan_debug_layout);
        mVulkanSwitchBtn = findViewById(R.id.toggle_vulkan_switch);
        mVulkanSwitchBtn.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updated before setChecked, so if the listener fires from this call it sees equal values
        // and writes nothing.
        mVulkanEnabled = SystemProperties.getBoolean(PERSIST_VULKAN_SWITCH_PROP, false);
        mVulkanSwitchBtn.setChecked(mVulkanEnabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.toggle_vulkan_switch) {
            Log.i(TAG, "vulkan_switch onCheckedChanged isChecked = " + isChecked);
            // Skips the write when the toggle already matches the last known state, and keeps
            // mVulkanEnabled in step with each write.
            if (isChecked != mVulkanEnabled) {
               mVulkanEnabled = isChecked;
               SystemProperties.setAsSystemServer(VENDOR_VULKAN_SWITCH_PROP, Boolean.toString(isChecked));
            }
        }
    }
}
