/*
 * Singleton registry of every anti test item, each paired with the class that runs it and the
 * screen that edits its settings. The list is built once, on the first getAllAntiItemTargets call,
 * in a fixed order: charge, LCD, camera, sensor, touch, DDR. Later calls return that same list
 * instance. Each default item comes from its setting singleton's getDefaultAntiItem.
 */
package com.oplus.engineermode.anti.antiset;

import android.content.ComponentName;

import com.oplus.engineermode.anti.anticase.camera.CameraAntiCase;
import com.oplus.engineermode.anti.anticase.camera.CameraAntiItemSetting;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiCase;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiItemSetting;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiItemSettingFragment;
import com.oplus.engineermode.anti.anticase.ddr.DDRAntiCase;
import com.oplus.engineermode.anti.anticase.ddr.DDRAntiItemSetting;
import com.oplus.engineermode.anti.anticase.ddr.DDRAntiItemSettingFragment;
import com.oplus.engineermode.anti.anticase.lcd.LCDAntiCase;
import com.oplus.engineermode.anti.anticase.lcd.LCDAntiItemSetting;
import com.oplus.engineermode.anti.anticase.lcd.LCDAntiItemSettingFragment;
import com.oplus.engineermode.anti.anticase.sensor.SensorAntiCase;
import com.oplus.engineermode.anti.anticase.sensor.SensorAntiSetting;
import com.oplus.engineermode.anti.anticase.sensor.SensorAntiSettingFragment;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiCase;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiItemSetting;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiItemSettingFragment;

import java.util.ArrayList;
import java.util.List;

public class AntiItemManager {

    private static final String TAG = "AntiItemManager";

    /**
     * Null until first requested; after that every caller gets the same list object, so a change
     * made by one caller is seen by all.
     */
    private List<AntiItemTarget> mAllAntiItemTargets;
    private static AntiItemManager sAntiItemManager;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private AntiItemManager() {
    }

    public static synchronized AntiItemManager getInstance() {
        if (sAntiItemManager == null) {
            sAntiItemManager = new AntiItemManager();
        }
        return sAntiItemManager;
    }

    private String getCameraAgingSettingActivityComponentName() {
        // Names an activity in a separate package; flattenToString gives the "package/class" form,
        // so this value is a component string, not a fragment class name like the other entries
        // have.
        return new ComponentName("com.oplus.engineercamera",
                "com.oplus.engineercamera.autoaging.CameraAgingIdsOptionsMenu").flattenToString();
    }

    /**
     * synchronized so two threads asking at once can't both see null and build two lists.
     */
    public synchronized List<AntiItemTarget> getAllAntiItemTargets() {
        if (mAllAntiItemTargets == null) {
            mAllAntiItemTargets = new ArrayList<>();
            //add all fixed anti item
            mAllAntiItemTargets.add(new AntiItemTarget(
                    ChargeAntiItemSetting.getInstance().getDefaultAntiItem(),
                    ChargeAntiCase.class.getCanonicalName(),
                    ChargeAntiItemSettingFragment.class.getCanonicalName(), false));
            // Handler and fragment are recorded as fully qualified name strings from
            // getCanonicalName, not as Class objects.
            mAllAntiItemTargets.add(new AntiItemTarget(
                    LCDAntiItemSetting.getInstance().getDefaultAntiItem(),
                    LCDAntiCase.class.getCanonicalName(),
                    LCDAntiItemSettingFragment.class.getCanonicalName(), false));
            // The camera item is the only one marked external (true), and its setting target is
            // the activity component string rather than a fragment.
            mAllAntiItemTargets.add(new AntiItemTarget(
                    CameraAntiItemSetting.getInstance().getDefaultAntiItem(),
                    CameraAntiCase.class.getCanonicalName(),
                    getCameraAgingSettingActivityComponentName(), true));
            mAllAntiItemTargets.add(new AntiItemTarget(
                    SensorAntiSetting.getInstance().getDefaultAntiItem(),
                    SensorAntiCase.class.getCanonicalName(),
                    SensorAntiSettingFragment.class.getCanonicalName(), false));
            mAllAntiItemTargets.add(new AntiItemTarget(
                    TouchAntiItemSetting.getInstance().getDefaultAntiItem(),
                    TouchAntiCase.class.getCanonicalName(),
                    TouchAntiItemSettingFragment.class.getCanonicalName(), false));
            mAllAntiItemTargets.add(new AntiItemTarget(
                    DDRAntiItemSetting.getInstance().getDefaultAntiItem(),
                    DDRAntiCase.class.getCanonicalName(),
                    DDRAntiItemSettingFragment.class.getCanonicalName(), false));
        }
        return mAllAntiItemTargets;
    }
}
