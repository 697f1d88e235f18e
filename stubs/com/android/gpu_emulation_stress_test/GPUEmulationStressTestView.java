/*
 * Stand-in for the GPU stress test library's view
 * (com.android.gpu_emulation_stress_test.GPUEmulationStressTestView), which renders a number of
 * OpenGL ES objects and reports the frame rate; here a plain view that keeps its settings and
 * callbacks: it has no assets to load, so it reports init done at once, and with no GPU it renders
 * no frame, so no run ends.
 */
package com.android.gpu_emulation_stress_test;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class GPUEmulationStressTestView extends View {
    private static GPUEmulationStressTestCallback sStressTestCallback;

    private final AssetManager mAssetManager;
    private final int mOpenGLESVersion;
    private final int mObjectAmount;
    private InitDoneCallback mInitDoneCallback;

    public interface InitDoneCallback {
        void onInitDone();
    }

    public GPUEmulationStressTestView(Context context, AssetManager assetManager,
            int openGLESVersion, int objectAmount) {
        super(context);
        mAssetManager = assetManager;
        mOpenGLESVersion = openGLESVersion;
        mObjectAmount = objectAmount;
    }

    /** One callback serves every view: the library reports results through the class. */
    public static void setGPUEmulationStressTestCallback(GPUEmulationStressTestCallback callback) {
        sStressTestCallback = callback;
    }

    public void setInitDoneCallback(InitDoneCallback callback) {
        mInitDoneCallback = callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitDone);
        }
    }
}
