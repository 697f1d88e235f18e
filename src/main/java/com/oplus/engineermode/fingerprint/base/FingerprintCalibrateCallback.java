/*
 * Callbacks through which a fingerprint calibration run reports its progress. They cover view
 * attach and detach, the init outcome, and each stage's result (fresh, dark, BGE, chart with
 * per-state values, SNR). They also cover next-step prompts and per-command timeouts or failures.
 */
package com.oplus.engineermode.fingerprint.base;

public interface FingerprintCalibrateCallback {

    void onViewAttachedToWindow();

    void onViewDetachedFromWindow();

    void onNextStepDone(boolean isNeedTip, int cmd, String descriptionCmd);

    void onInitDone(boolean isSuccess, String errorMsg);

    void onCaliInfoUpdate(String caliInfo);

    void onFreshCaliDone(int result);

    void onDarkCaliDone(int result);

    void onBGECaliDone(int result);

    void onChartCaliDone(int result, int[] states);

    void onSNRCaliDone(int result);

    void onCmdHandleTimeout(int cmd, String descriptionCmd);

    void onCmdHandleFailed(int cmd, int result, String resultString);

}
