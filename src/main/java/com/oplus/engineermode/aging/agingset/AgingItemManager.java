/*
 * Builds and caches the catalogue of aging tests as two lists, foreground and background. Each
 * entry pairs a default AgingItem with the canonical name of the class that runs it and a name for
 * its settings screen. One process-wide instance is reached through getInstance. Each list is
 * assembled on its first request and the same object is returned on every later call. Whether some
 * entries are included depends on platform, feature and camera configuration checks made during
 * that first build, while numeric item IDs are sorted into foreground or background purely by
 * range.
 */
package com.oplus.engineermode.aging.agingset;

import android.content.ComponentName;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.aging.agingcase.background.backlight.BackLightAgingManager;
import com.oplus.engineermode.aging.agingcase.background.breathlight.BreathLightAgingManager;
import com.oplus.engineermode.aging.agingcase.background.camera.CameraBackgroundAgingManager;
import com.oplus.engineermode.aging.agingcase.background.fingerprint.FingerprintAgingManager;
import com.oplus.engineermode.aging.agingcase.background.sensor.SensorAgingManager;
import com.oplus.engineermode.aging.agingcase.background.speaker.SmartPAAgingManager;
import com.oplus.engineermode.aging.agingcase.background.speaker.SpeakerAgingManager;
import com.oplus.engineermode.aging.agingcase.background.thermal.ThermalAgingManager;
import com.oplus.engineermode.aging.agingcase.background.touchpanel.SubTouchPanelAgingManager;
import com.oplus.engineermode.aging.agingcase.background.touchpanel.TouchPanelAgingManager;
import com.oplus.engineermode.aging.agingcase.background.vibrator.VibratorAgingManager;
import com.oplus.engineermode.aging.agingcase.background.wcn.WCNAgingManager;
import com.oplus.engineermode.aging.agingcase.foreground.BluetoothAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.CPUFixFreqAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.GPUAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.IdleAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.RebootCase;
import com.oplus.engineermode.aging.agingcase.foreground.VideoAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.camera.CameraAutoAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.camera.CameraPortraitAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.charge.ChargeAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.charge.DischargeAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.explorer.ExplorerCameraAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.explorer.ExplorerDeviceAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.factorymode.FactoryModeAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingInitCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingUninitializedCase;
import com.oplus.engineermode.aging.agingcase.foreground.lcd.LCDAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.pa.PAAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.pixelworks.PixelWorksAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.PreTestCase;
import com.oplus.engineermode.aging.agingcase.foreground.sensor.SensorHwCheckAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.wlan.WlanDriverDetectAgingCase;
import com.oplus.engineermode.aging.setting.AgingInitializedSetting;
import com.oplus.engineermode.aging.setting.AgingUninitializedSetting;
import com.oplus.engineermode.aging.setting.BackLightAgingSetting;
import com.oplus.engineermode.aging.setting.BluetoothAgingSetting;
import com.oplus.engineermode.aging.setting.BreathLightAgingSetting;
import com.oplus.engineermode.aging.setting.CPUFixFrequencyAgingSetting;
import com.oplus.engineermode.aging.setting.CameraAutoAgingSetting;
import com.oplus.engineermode.aging.setting.CameraBackgroundAgingSetting;
import com.oplus.engineermode.aging.setting.CameraPortraitAgingSetting;
import com.oplus.engineermode.aging.setting.ChargeAgingSetting;
import com.oplus.engineermode.aging.setting.DischargeAgingSetting;
import com.oplus.engineermode.aging.setting.ExplorerCameraAgingSetting;
import com.oplus.engineermode.aging.setting.ExplorerDeviceAgingSetting;
import com.oplus.engineermode.aging.setting.FactoryModeAgingSetting;
import com.oplus.engineermode.aging.setting.FingerprintAgingSetting;
import com.oplus.engineermode.aging.setting.GPUAgingSetting;
import com.oplus.engineermode.aging.setting.IdleAgingSetting;
import com.oplus.engineermode.aging.setting.LcdAgingSetting;
import com.oplus.engineermode.aging.setting.PAAgingSetting;
import com.oplus.engineermode.aging.setting.PixelWorksAgingSetting;
import com.oplus.engineermode.aging.setting.PreTestSetting;
import com.oplus.engineermode.aging.setting.RebootAgingSetting;
import com.oplus.engineermode.aging.setting.SensorAgingSetting;
import com.oplus.engineermode.aging.setting.SensorHwCheckAgingSetting;
import com.oplus.engineermode.aging.setting.SmartPAAgingSetting;
import com.oplus.engineermode.aging.setting.SpeakerAgingSetting;
import com.oplus.engineermode.aging.setting.SubTouchPanelAgingSetting;
import com.oplus.engineermode.aging.setting.ThermalAgingSetting;
import com.oplus.engineermode.aging.setting.TouchPanelAgingSetting;
import com.oplus.engineermode.aging.setting.VibratorAgingSetting;
import com.oplus.engineermode.aging.setting.VideoAgingSetting;
import com.oplus.engineermode.aging.setting.WCNAgingSetting;
import com.oplus.engineermode.aging.setting.WLanDriverDetectAgingSetting;
import com.oplus.engineermode.aging.setting.activity.backlight.BackLightAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.bluetooth.BluetoothAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.breathlight.BreathLightAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.charge.ChargeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.charge.DischargeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.cpufixfreq.CPUFixFreqAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.explorer.ExplorerDeviceAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.factorymode.FactoryModeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.fingerprint.FingerprintAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.gpuaging.GPUAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.idle.IdleAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdAgingSettingMainFragment;
import com.oplus.engineermode.aging.setting.activity.pa.PAAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.pixelworks.PixelWorksSettingFragment;
import com.oplus.engineermode.aging.setting.activity.pretest.PreTestSettingFragment;
import com.oplus.engineermode.aging.setting.activity.reboot.RebootAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.sensor.foreground.SensorHwCheckAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.speaker.SmartPAAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.speaker.SpeakerAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.thermal.ThermalAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.touchpanel.SubTouchPanelAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.touchpanel.TouchPanelAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.vibrator.VibratorAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.video.VideoAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.wcn.WCNAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.wlan.WlanDriverDetectAgingSettingFragment;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.wireless.utils.OplusWifiService;

import java.util.ArrayList;
import java.util.List;

public class AgingItemManager {
    private static final String TAG = "AgingItemManager";
    /**
     * Stays null until the first getInstance call creates the one instance; after that it is never
     * reassigned.
     */
    private static AgingItemManager sAgingItemManager = null;
    /**
     * Null means the list has not been built yet, not that it is empty.
     * getAllForegroundAgingItemTargets fills it once and keeps it for the life of the instance.
     */
    private List<AgingItemTarget> mForegroundAgingItemTargets = null;
    /**
     * Same null-means-unbuilt rule as the foreground field, but filled only by
     * getAllBackgroundAgingItemTargets, so the two lists are built independently.
     */
    private List<AgingItemTarget> mBackgroundAgingItemTargets = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AgingItemManager() {
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same moment cannot
     * both see null and create two instances.
     */
    public static synchronized AgingItemManager getInstance() {
        if (sAgingItemManager == null) {
            sAgingItemManager = new AgingItemManager();
        }
        return sAgingItemManager;
    }

    /**
     * Checks only the two ID ranges: 15000 and 25000 pass, while 9999, 19999, 29999 and 30000
     * fail. An ID inside a range passes even when no entry with that ID was added to either list.
     */
    public boolean isAgingItemValid(int itemID) {
        return isBackgroundItem(itemID) || isForegroundItem(itemID);
    }

    /**
     * Synchronized on the instance, so concurrent first calls cannot both see null and build two
     * lists. The caller receives the cached field itself rather than a copy, so every caller
     * shares one mutable list and any change made to it is seen by later callers.
     */
    public synchronized List<AgingItemTarget> getAllForegroundAgingItemTargets() {
        if (mForegroundAgingItemTargets == null) {
            mForegroundAgingItemTargets = new ArrayList<>();

            // Init
            AgingItem agingItem = AgingInitializedSetting.getInstance().getDefaultAgingItem();
            // The Init entry always goes in first and has null as its settings name, so readers of
            // getSettingFragmentClassName must handle null.
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, AgingInitCase.class.getCanonicalName(),
                    null));
            // FACTORY MODE
            agingItem = FactoryModeAgingSetting.getInstance().getDefaultAgingItem();
            // For ordinary foreground entries the handler is a case class's canonical name and the
            // settings name is a fragment class's canonical name.
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, FactoryModeAgingCase.class.getCanonicalName(),
                            FactoryModeAgingSettingFragment.class.getCanonicalName()));
            // CPUFIXFREQ
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                agingItem = CPUFixFrequencyAgingSetting.getInstance().getDefaultAgingItem();
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, CPUFixFreqAgingCase.class.getCanonicalName(),
                        CPUFixFreqAgingSettingFragment.class.getCanonicalName()));
            }
            // REBOOT
            agingItem = RebootAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, RebootCase.class.getCanonicalName(),
                    RebootAgingSettingFragment.class.getCanonicalName()));
            // VIDEO TEST
            agingItem = VideoAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, VideoAgingCase.class.getCanonicalName(),
                    VideoAgingSettingFragment.class.getCanonicalName()));
            // GPUSTRESS
            agingItem = GPUAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, GPUAgingCase.class.getCanonicalName(),
                    GPUAgingSettingFragment.class.getCanonicalName()));
            // LCD
            agingItem = LcdAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, LCDAgingCase.class.getCanonicalName(),
                    LcdAgingSettingMainFragment.class.getCanonicalName()));
            // WIFI
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && OplusWifiService
                    .isDualStaSupported(EngineerModeApplication.getEngineerApplicationContext())) {
                agingItem = WLanDriverDetectAgingSetting.getInstance().getDefaultAgingItem();
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, WlanDriverDetectAgingCase.class.getCanonicalName(),
                        WlanDriverDetectAgingSettingFragment.class.getCanonicalName()));
            }
            // BT
            agingItem = BluetoothAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, BluetoothAgingCase.class.getCanonicalName(),
                    BluetoothAgingSettingFragment.class.getCanonicalName()));
            // CAMERA AUTO
            agingItem = CameraAutoAgingSetting.getInstance().getDefaultAgingItem();
            // Camera entries store a flattened component string for an activity in another package
            // instead of a fragment class name, so the settings name field holds two different
            // formats across entries.
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, CameraAutoAgingCase.class.getCanonicalName(),
                    getCameraAgingSettingActivityComponentName()));
            // EXPLORERTEST
            if (CameraConfig
                    .getConfigBooleanValue("com.oplus.engineercamera.configure.explorertest.agingtest.support")) {
                agingItem = ExplorerDeviceAgingSetting.getInstance().getDefaultAgingItem();
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, ExplorerDeviceAgingCase.class.getCanonicalName(),
                        ExplorerDeviceAgingSettingFragment.class.getCanonicalName()));
            }
            // EXPLORERCAMERA
            if (CameraConfig
                    .getConfigBooleanValue("com.oplus.engineercamera.configure.explorercamera.agingtest.support")) {
                agingItem = ExplorerCameraAgingSetting.getInstance().getDefaultAgingItem();
                // Shares the camera activity string with the other camera entries, so several
                // entries point at the same settings screen.
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, ExplorerCameraAgingCase.class.getCanonicalName(),
                        getCameraAgingSettingActivityComponentName()));
            }
            // PORTRAIT_AGING
            if (CameraConfig
                    .getConfigBooleanValue("com.oplus.engineercamera.configure.rear.portrait.camera.support")) {
                agingItem = CameraPortraitAgingSetting.getInstance().getDefaultAgingItem();
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, CameraPortraitAgingCase.class.getCanonicalName(),
                        getCameraAgingSettingActivityComponentName()));
            }
            // PA
            agingItem = PAAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, PAAgingCase.class.getCanonicalName(),
                    PAAgingSettingFragment.class.getCanonicalName()));
            // PRETEST
            agingItem = PreTestSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, PreTestCase.class.getCanonicalName(),
                    PreTestSettingFragment.class.getCanonicalName()));
            // DISCHARGING
            agingItem = DischargeAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, DischargeAgingCase.class.getCanonicalName(),
                    DischargeAgingSettingFragment.class.getCanonicalName()));
            // AGING_IDLE
            agingItem = IdleAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, IdleAgingCase.class.getCanonicalName(),
                    IdleAgingSettingFragment.class.getCanonicalName()));
            // CHARGING
            agingItem = ChargeAgingSetting.getInstance().getDefaultAgingItem();
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, ChargeAgingCase.class.getCanonicalName(),
                    ChargeAgingSettingFragment.class.getCanonicalName()));
            // PIXELWORKS
            if (OplusDisplayFeature.isX7PixelWorksSupport()) {
                agingItem = PixelWorksAgingSetting.getInstance().getDefaultAgingItem();
                mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, PixelWorksAgingCase.class.getCanonicalName(),
                        PixelWorksSettingFragment.class.getCanonicalName()));
            }
            // SENSORHW
            agingItem = SensorHwCheckAgingSetting.getInstance().getDefaultAgingItem();
            // Unconditional, so it is present even when every optional entry before it was
            // skipped.
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, SensorHwCheckAgingCase.class.getCanonicalName(),
                    SensorHwCheckAgingSettingFragment.class.getCanonicalName()));
            // UNINITIAL
            agingItem = AgingUninitializedSetting.getInstance().getDefaultAgingItem();
            // Always added last, after every optional entry, so it is the final element whichever
            // feature checks passed. Like Init, it has a null settings name. Of the foreground
            // entries, 15 are unconditional and 6 are gated, so the list ends with 15 to 21
            // entries.
            mForegroundAgingItemTargets.add(new AgingItemTarget(agingItem, AgingUninitializedCase.class.getCanonicalName(),
                    null));
        }
        // On any call after the first, the build block above is skipped and this cached list comes
        // straight back.
        return mForegroundAgingItemTargets;
    }

    /**
     * Creates a new ComponentName on each call and flattens it to a package/class string with the
     * full class name. All camera entries in both lists share this string.
     */
    private String getCameraAgingSettingActivityComponentName() {
        ComponentName testEngineerCameraAgingOptionsMenuComponent = new ComponentName(
                "com.oplus.engineercamera", "com.oplus.engineercamera.autoaging.CameraAgingIdsOptionsMenu");
        return testEngineerCameraAgingOptionsMenuComponent.flattenToString();
    }

    /**
     * Uses the same synchronized build-once pattern as the foreground list, guarded by its own
     * field. Here the handler names are background manager classes instead of case classes.
     */
    public synchronized List<AgingItemTarget> getAllBackgroundAgingItemTargets() {
        if (mBackgroundAgingItemTargets == null) {
            mBackgroundAgingItemTargets = new ArrayList<>();

            // SENSOR
            AgingItem agingItem = SensorAgingSetting.getInstance().getDefaultAgingItem();
            // Entries keep insertion order, so list position follows the sequence of add calls
            // below.
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, SensorAgingManager.class.getCanonicalName(),
                    SensorAgingSettingFragment.class.getCanonicalName()));
            // TOUCH
            agingItem = TouchPanelAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, TouchPanelAgingManager.class.getCanonicalName(),
                    TouchPanelAgingSettingFragment.class.getCanonicalName()));
            // SUB TOUCH
            agingItem = SubTouchPanelAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, SubTouchPanelAgingManager.class.getCanonicalName(),
                    SubTouchPanelAgingSettingFragment.class.getCanonicalName()));
            // LCD BACKLIGHT
            agingItem = BackLightAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, BackLightAgingManager.class.getCanonicalName(),
                    BackLightAgingSettingFragment.class.getCanonicalName()));
            // FINGERPRINT
            if (ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
                agingItem = FingerprintAgingSetting.getInstance().getDefaultAgingItem();
                mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, FingerprintAgingManager.class.getCanonicalName(),
                        FingerprintAgingSettingFragment.class.getCanonicalName()));
            }
            // THERMAL
            agingItem = ThermalAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, ThermalAgingManager.class.getCanonicalName(),
                    ThermalAgingSettingFragment.class.getCanonicalName()));
            // SMARTPA
            if (ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
                agingItem = SmartPAAgingSetting.getInstance().getDefaultAgingItem();
                mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, SmartPAAgingManager.class.getCanonicalName(),
                        SmartPAAgingSettingFragment.class.getCanonicalName()));
            }
            // SPK
            agingItem = SpeakerAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, SpeakerAgingManager.class.getCanonicalName(),
                    SpeakerAgingSettingFragment.class.getCanonicalName()));
            // VIBRATOR
            agingItem = VibratorAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, VibratorAgingManager.class.getCanonicalName(),
                    VibratorAgingSettingFragment.class.getCanonicalName()));
            // CAMERA BACKGROUND
            agingItem = CameraBackgroundAgingSetting.getInstance().getDefaultAgingItem();
            // Reuses the external camera activity string instead of a fragment class name, as the
            // foreground camera entries do.
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, CameraBackgroundAgingManager.class.getCanonicalName(),
                    getCameraAgingSettingActivityComponentName()));
            // WCN
            agingItem = WCNAgingSetting.getInstance().getDefaultAgingItem();
            mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, WCNAgingManager.class.getCanonicalName(),
                    WCNAgingSettingFragment.class.getCanonicalName()));
            // BREATHLIGHT
            if (ProjectFeatureOptions.BREATHLIGHT_SUPPORTED) {
                agingItem = BreathLightAgingSetting.getInstance().getDefaultAgingItem();
                mBackgroundAgingItemTargets.add(new AgingItemTarget(agingItem, BreathLightAgingManager.class.getCanonicalName(),
                        BreathLightAgingSettingFragment.class.getCanonicalName()));
            }
        }
        // Returns the same cached instance on every call after the first.
        return mBackgroundAgingItemTargets;
    }

    /**
     * Accepts 20000 through 29998. The upper bound is strict, so 29999 is rejected, while 20000
     * itself is accepted.
     */
    public boolean isBackgroundItem(int item) {
        return item < 29999 && item >= 20000;
    }

    /**
     * Accepts 10000 through 19998, since 19999 fails the strict less-than. The two ranges do not
     * overlap, so no ID counts as both foreground and background.
     */
    public boolean isForegroundItem(int item) {
        return item < 19999 && item >= 10000;
    }
}
