package com.oplus.engineermode.fingerprint.base;

/**
 * Lifecycle: init with a callback, then triggerGetQuality as needed, cancel to stop a pending
 * request, and deinit to unregister.
 */
public interface FingerprintQualityTask {

    /**
     * init Register fingerprint quality event callback
     * @param callback Fingerprint quality event callback
     * @param touchSubmitMode touch submit mode
     */
    public void init(final FingerprintQualityCallback callback, boolean touchSubmitMode);

    /**
     * deinit Unregister fingerprint quality event callback
     */
    public void deinit();

    /**
     * Trigger get fingerprint quality, this will trigger onFingerprintQualityUpdate callback
     */
    public void triggerGetQuality();

    /**
     * Try to cancel current get quality task
     */
    public void cancel();

}
