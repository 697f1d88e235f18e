package com.oplus.engineermode.fingerprint.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Events raised by a FingerprintQualityTask covering the view lifecycle, quality results and
 * touches on the fingerprint icon.
 */
public interface FingerprintQualityCallback {

    /**
     * On view attached to window
     * @param view View
     */
    public void onViewAttachedToWindow(View view);

    /**
     * On view detached from window
     * @param view View
     */
    public void onViewDetachedFromWindow(View view);

    /**
     * Fingerprint quality and snr update
     * @param isImageClear Image is clear
     * @param quality Fingerprint quality
     * @param snr Fingerprint image snr
     */
    public void onFingerprintQualityUpdate(boolean isImageClear, int quality, int snr);

    /**
     * On fingerprint icon touch
     * @param event Event
     */
    public void onFingerprintIconTouch(MotionEvent event);

}
