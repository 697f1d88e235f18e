package com.oplus.engineermode.pressure;

import android.app.Activity;

import com.oplus.engineermode.sensor.mmi.PressureSensorTestManager;

/**
 * Base of the pressure screens: holds the MMI manager's reply channel, which the screen answering
 * a factory command reports its values through.
 */
public class BasicActivity extends Activity {
    protected static PressureSensorTestManager.onPressureCallBack mPressureCallback;

    public static void setPressureCallBack(PressureSensorTestManager.onPressureCallBack callBack) {
        mPressureCallback = callBack;
    }

    public String getStringFromXml(int resId) {
        return getResources().getString(resId);
    }
}
