/*
 * Runs a GPU stress view for at most 300 seconds and reports pass when the view's completion
 * callback fires. The OpenGL ES version and object count come from the item settings. The view is
 * shown only after it signals that initialisation is done, and running out of time reports a user
 * abort.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.android.gpu_emulation_stress_test.GPUEmulationStressTestCallback;
import com.android.gpu_emulation_stress_test.GPUEmulationStressTestView;
import com.oplus.engineermode.aging.setting.GPUAgingSetting;
import com.oplus.engineermode.utils.Log;

public class GPUAgingCase extends AgingCaseBase {
    private static final String TAG = "GPUAgingCase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssetManager mgr = getAssets();

        int versionOfOpenGLES = GPUAgingSetting.getInstance().getOpenGLESVersion(getAgingItemSetting());
        int objectAmount = GPUAgingSetting.getInstance().getObjectAmount(getAgingItemSetting());
        GPUEmulationStressTestView gpuEmulationStressTestView =
                new GPUEmulationStressTestView(this, mgr, versionOfOpenGLES, objectAmount);
        // Registered through a static setter, so it is cleared in onDestroy before super to keep
        // the class from holding this destroyed activity's callback.
        GPUEmulationStressTestView.setGPUEmulationStressTestCallback(mGPUEmulationStressTestCallback);
        gpuEmulationStressTestView.setInitDoneCallback(new GPUEmulationStressTestView.InitDoneCallback() {
            @Override
            public void onInitDone() {
                Log.i(TAG, "onInitDone");
                // The content view stays empty until initialisation finishes.
                setContentView(gpuEmulationStressTestView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fixed 300 s limit, independent of the per-round duration in the settings.
        startCountDown(300);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground before the stress test reports ends the run as a user abort; a
        // run that already has its result is finishing and reports nothing more.
        if (!isFinishing()) {
            onAgingUserAbort();
        }
    }

    @Override
    protected void onDestroy() {
        GPUEmulationStressTestView.setGPUEmulationStressTestCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onAgingTimesUp() {
        Log.e(TAG, "onAgingTimesUp running 300s, time to abort!");
        // Running out of time is reported as a user abort, not as a failure.
        onAgingUserAbort();
    }

    @Override
    protected String getAgingItemName() {
        return GPUAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Nothing to load here because onCreate reads the settings it needs directly.
     */
    @Override
    protected void initAgingSetting() {
        // ignore
    }

    private GPUEmulationStressTestCallback mGPUEmulationStressTestCallback
            = new GPUEmulationStressTestCallback() {
        // kiloFps is only logged; completion alone is what marks the run as passed.
        @Override
        public void onStressTestDone(float kiloFps) {
            Log.i(TAG, "onStressTestDone fps = " + kiloFps);
            onAgingPass();
        }
    };
}
