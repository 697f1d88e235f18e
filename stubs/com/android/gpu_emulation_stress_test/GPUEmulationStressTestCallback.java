/*
 * Stand-in for the GPU stress test library's result callback
 * (com.android.gpu_emulation_stress_test.GPUEmulationStressTestCallback); here the interface only.
 */
package com.android.gpu_emulation_stress_test;

public interface GPUEmulationStressTestCallback {
    /** Called when a run ends, with its frame rate in thousands of frames per second. */
    void onStressTestDone(float kiloFps);
}
