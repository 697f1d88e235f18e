package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.content.Context;
import android.view.View;

/**
 * The sensor icon overlay of the Goodix G5/G6 tasks: the common overlay, driven by icon steps.
 * An area sensor shows the same single icon.
 */
public class FingerprintIconManager extends com.oplus.engineermode.fingerprint.base.FingerprintIconManager {

    public FingerprintIconManager(Context context, boolean isAreaFp,
            View.OnAttachStateChangeListener onAttachStateChangeListener) {
        super(context, onAttachStateChangeListener);
    }

    /**
     * Builds the sensor icon, inside the full-screen layout once addView() has run.
     */
    public void addIconView() {
        showIcon();
    }

    /**
     * Turns the icon into the location circle.
     */
    public void updateLocationCircleView() {
        show(true, 1, 1);
    }
}
