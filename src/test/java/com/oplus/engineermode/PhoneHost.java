package com.oplus.engineermode;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.engineer.IOplusEngineerManager;
import android.engineer.OplusEngineerService;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.nfc.NfcAdapter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.IWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.FileUtils;
import android.os.IInterface;
import android.os.IPowerManager;
import android.os.OplusManager;
import android.os.OplusUsageManager;
import android.os.OplusPowerManager;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.secrecy.ISecrecyService;
import android.secrecy.LockedSecrecyService;
import android.telephony.OplusTelephonyManager;
import android.view.Display;

import com.android.id.impl.IdProviderImpl;
import com.android.wifi.x.com.android.modules.utils.ParceledListSlice;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.engineercamera.CameraDetectService;
import com.oplus.engineermode.display.HostScreenMode;
import com.oplus.engineermode.display.HostSurfaceComposer;
import com.oplus.felica.FelicadeviceManager;
import com.oplus.ota.OplusRecoverySystem;
import com.oplus.vrr.RefreshRateService;
import com.qualcomm.qcrilhook.QcRilHook;

import org.ifaa.android.manager.IFAAManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import vendor.oplus.hardware.biometrics.fingerprintpay.FingerprintPayService;
import vendor.oplus.hardware.engineer.EngineerService;
import vendor.oplus.hardware.engineer.IEngineer;
import vendor.oplus.hardware.fido.fido2ca.Fido2DaemonService;
import vendor.oplus.hardware.fido.fidoca.FidoDaemonService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The phone around the app, for the tests and the start command (Robolectric is the host): the
 * app's process carries the app's name, as on a phone, the framework's secrecy service
 * stand-in (a locked device), its engineer service, engineer HAL and SurfaceFlinger (one each for
 * the run, as the app keeps their proxies) are registered, and the phone shows its (swipe) lock
 * screen. The display lists its mode (or the modes given before start()), which SurfaceFlinger
 * switches; the engineer network app is not installed, so its RF service does not bind, and the
 * engineer camera app's detect service binds (no detect item at start). The folders
 * of this machine that the app names as the phone's own are emptied first (and made where missing,
 * as a phone has them), so each start finds an empty device whatever an earlier test or run left
 * there. Used
 * with @LazyApplication(LazyLoad.ON), so that this runs before the application is created.
 */
public final class PhoneHost {
    /** The package of the phone's activation app, which start() installs. */
    public static final String ACTIVATION_APP = "com.oplus.activation";

    private static Process sAppProcess;
    private static CameraDetectService sCameraDetect;
    private static RefreshRateService sVrrService;
    private static final OplusEngineerService ENGINEER_SERVICE = new OplusEngineerService();
    private static final EngineerService ENGINEER_HAL = new EngineerService();
    private static final HostSurfaceComposer SURFACE_FLINGER = new HostSurfaceComposer();
    private static final List<VolumeInfo> STORAGE_VOLUMES = new ArrayList<>();
    private static String[] sFactoryMacs;

    /** The phone's folders that the app writes to, which are folders of this machine here. */
    private static final String[] APP_FOLDERS = {
            "/data/persist_log/engineermode",
            "/data/persist_log/oplusreserve",
            "/data/misc/local_exchange",
    };

    private PhoneHost() {
    }

    public static Application start() throws IOException {
        for (String folder : APP_FOLDERS) {
            FileUtils.deleteContents(new File(folder));
            new File(folder).mkdirs();
        }
        if (sAppProcess == null || !sAppProcess.isAlive()) {
            // a process whose command line starts with the app's name stands for the app's
            // process; it reads its input pipe, so it ends with this JVM
            sAppProcess = new ProcessBuilder("bash", "-c", "exec -a com.oplus.engineermode cat")
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(sAppProcess::destroy));
        }
        ShadowProcess.setPid((int) sAppProcess.pid());
        ShadowServiceManager.addBinderService("secrecy", ISecrecyService.class,
                new LockedSecrecyService());
        ShadowServiceManager.addBinderService(OplusEngineerService.SERVICE_NAME,
                IOplusEngineerManager.class, ENGINEER_SERVICE);
        // the phone's product info area, empty: two 256-byte records
        ENGINEER_SERVICE.saveEngineerData(1000062, new byte[512], 512);
        ShadowServiceManager.addBinderService(EngineerService.SERVICE_NAME, IEngineer.class,
                ENGINEER_HAL);
        // the display lists its mode to the apps, as every phone's does (Robolectric's lists
        // none), unless it was given its modes; the app reads them when it is created
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
        if (display.getSupportedModes().length == 0) {
            displayModes(display.getMode());
        }
        Application app = RuntimeEnvironment.getApplication();
        // the phone shows its lock screen, a swipe one (no PIN, pattern or password)
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ServiceManager.addService("SurfaceFlinger", SURFACE_FLINGER);
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(
                "com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.rftoolkit.PaTestIntfService"));
        // the phone's power service: a reboot the app asks of it is the phone's (its PowerManager
        // keeps the reason); its other calls answer as Robolectric's
        ShadowServiceManager.addBinderService(Context.POWER_SERVICE, IPowerManager.class,
                ReflectionHelpers.createDelegatingProxy(IPowerManager.class, new Object() {
                    public void reboot(boolean confirm, String reason, boolean wait) {
                        app.getSystemService(PowerManager.class).reboot(reason);
                    }
                }));
        // the engineer camera app's detect service, which the app finds by its action and binds
        sCameraDetect = new CameraDetectService();
        ComponentName camera = new ComponentName("com.oplus.engineercamera",
                CameraDetectService.class.getName());
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(camera);
        packages.addIntentFilterForService(camera, new IntentFilter(CameraDetectService.ACTION));
        Intent bind = new Intent(CameraDetectService.ACTION).setComponent(camera);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, camera,
                sCameraDetect.onBind(bind));
        // the modem, the app features, the usage service's component records, the engineer HAL's
        // SWTP status and mount points: nothing sent or set at start
        OplusTelephonyManager.getInstance(app).reset();
        AppFeatureProviderUtils.clearFeatures();
        OplusUsageManager.getOplusUsageManager().setComponentSerialNumbers(new Bundle());
        ENGINEER_HAL.setMtkSwtpStatus("");
        ENGINEER_HAL.setMountPoints();
        // the FeliCa device manager (com.oplus.felica): the NFC chip gives no reading at start
        FelicadeviceManager.getInstance().setMeasures(null, null, null, null);
        // the fingerprint pay HAL and the FIDO daemons: none runs until a test starts it
        // (startHal); the IFAA manager knows no device model
        for (String hal : new String[] {FingerprintPayService.SERVICE_NAME,
                FidoDaemonService.SERVICE_NAME, Fido2DaemonService.SERVICE_NAME}) {
            ShadowServiceManager.setServiceAvailability(hal, false);
        }
        IFAAManager.setDeviceModel(null);
        // the phone's storage service ("mount"): the volumes the host gives (none at start) and
        // their disks; its Wi-Fi service ("wifi"): the app's Wi-Fi manager state (the default
        // hotspot configuration at start) and the factory MAC addresses the host gives (none)
        STORAGE_VOLUMES.clear();
        sFactoryMacs = null;
        ShadowServiceManager.addBinderService("mount", IStorageManager.class,
                ReflectionHelpers.createDelegatingProxy(IStorageManager.class, new Object() {
                    public VolumeInfo[] getVolumes(int flags) {
                        return STORAGE_VOLUMES.toArray(new VolumeInfo[0]);
                    }

                    public DiskInfo[] getDisks() {
                        return STORAGE_VOLUMES.stream().map(volume -> volume.disk)
                                .filter(Objects::nonNull).distinct().toArray(DiskInfo[]::new);
                    }
                }));
        ShadowServiceManager.addBinderService(Context.WIFI_SERVICE, IWifiManager.class,
                ReflectionHelpers.createDelegatingProxy(IWifiManager.class, new Object() {
                    private WifiManager wifi() {
                        return app.getSystemService(WifiManager.class);
                    }

                    public String[] getFactoryMacAddresses() {
                        return sFactoryMacs;
                    }

                    public SoftApConfiguration getSoftApConfiguration() {
                        return wifi().getSoftApConfiguration();
                    }

                    public boolean setSoftApConfiguration(SoftApConfiguration config, String pkg) {
                        return wifi().setSoftApConfiguration(config);
                    }

                    public ParceledListSlice<WifiConfiguration> getConfiguredNetworks(String pkg,
                            String tag, boolean callerOnly) {
                        return new ParceledListSlice<>(wifi().getConfiguredNetworks());
                    }

                    public Network getCurrentNetwork() {
                        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
                        Network network = net.getActiveNetwork();
                        NetworkCapabilities caps = net.getNetworkCapabilities(network);
                        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                ? network : null;
                    }

                    public int getWifiEnabledState() {
                        return wifi().getWifiState();
                    }

                    public boolean setWifiEnabled(String pkg, boolean enabled) {
                        return wifi().setWifiEnabled(enabled);
                    }
                }));
        app.getSystemService(WifiManager.class)
                .setSoftApConfiguration(new SoftApConfiguration.Builder().build());
        // the log capture: the fingerprint HAL's dump folder (of this machine here) starts empty
        FileUtils.deleteContents(new File("/data/vendor/fingerprint_ori"));
        // the framework's critical data partition (no record, no raw log) and its screen mode
        // service, which holds the display's rate through SurfaceFlinger
        OplusManager.erase();
        ServiceManager.addService("oplusscreenmode", new HostScreenMode());
        // the phone's activation app, whose activity answers its stop-service action
        ComponentName activation = new ComponentName(ACTIVATION_APP, ACTIVATION_APP + ".Activation");
        packages.addActivityIfNotPresent(activation);
        packages.addIntentFilterForActivity(activation,
                new IntentFilter("com.oplus.activation.action.STOP_SERVICE"));
        // the VRR service (ADFR on); the power manager, recovery system, id provider and RIL
        // hook stand-ins start with no panel range, nit level, package, GUID or NV item
        sVrrService = new RefreshRateService();
        ServiceManager.addService(RefreshRateService.SERVICE_NAME, sVrrService);
        OplusPowerManager.reset();
        OplusRecoverySystem.reset();
        IdProviderImpl.setGUID(null);
        QcRilHook.reset();
        return app;
    }

    /** The engineer camera app's detect service that start() binds (no detect item at start). */
    public static CameraDetectService cameraDetect() {
        return sCameraDetect;
    }

    /** SurfaceFlinger's binder service that start() registers (one for the whole run). */
    public static HostSurfaceComposer surfaceFlinger() {
        return SURFACE_FLINGER;
    }

    /**
     * Has the display list these modes, to the apps and itself alike, the first one active; given
     * before start(), the app finds them when it is created.
     */
    public static void displayModes(Display.Mode... modes) {
        // without the max bounds step (the display's size is kept), which reads the app's
        // resources, this does not create the app
        System.setProperty("robolectric.deviceconfig.useMaxBounds", "false");
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
        HostSurfaceComposer.setActiveMode(modes[0].getModeId());
        System.clearProperty("robolectric.deviceconfig.useMaxBounds");
    }

    /**
     * The phone, its screen off, suspends (only the elapsed realtime runs) until the next wake
     * alarm the given context set, which then fires: its PendingIntent is sent. False when no
     * alarm is set.
     */
    public static boolean sleepUntilNextAlarm(Context context) {
        ShadowAlarmManager alarms = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(
                Math.max(0, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime())));
        alarms.fireAlarm(alarm);
        return true;
    }

    /**
     * What the activity manager does with an activity intent the app started while the given
     * activity is on top: an activity of the intent's class that the manifest declares singleTop
     * gets it as a new intent. False where the phone starts a new activity instead.
     */
    public static boolean deliverToTop(ActivityController<? extends Activity> top, Intent intent)
            throws PackageManager.NameNotFoundException {
        Activity activity = top.get();
        if (!activity.getComponentName().equals(intent.getComponent())
                || activity.getPackageManager().getActivityInfo(intent.getComponent(), 0)
                .launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
            return false;
        }
        top.newIntent(intent);
        return true;
    }

    /** The framework's engineer service that start() registers. */
    public static OplusEngineerService engineerService() {
        return ENGINEER_SERVICE;
    }

    /**
     * The phone's engineer HAL service that start() registers (one for the whole run, so what the
     * app stored stays), for a test to set values on.
     */
    public static EngineerService engineerHal() {
        return ENGINEER_HAL;
    }

    /**
     * A tag held to the phone: its NFC reader, when on, hands it to the activity that set foreground
     * dispatch, on top, as a new intent (its PendingIntent's, filled with the tag). False when the
     * reader is off or the activity does not wait for tags.
     */
    public static boolean presentTag(ActivityController<? extends Activity> top) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(top.get());
        if (nfc == null || !nfc.isEnabled() || Shadows.shadowOf(nfc).getEnabledActivity() != top.get()) {
            return false;
        }
        top.newIntent(new Intent(Shadows.shadowOf(Shadows.shadowOf(nfc).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        return true;
    }

    /**
     * The phone's vendor HAL process registers its service (an interface of the type given) under
     * this name, where the app finds it; gives the service, for a test to set its state.
     */
    public static <T extends IInterface> T startHal(String name, Class<? extends IInterface> type,
            T service) {
        ShadowServiceManager.addBinderService(name, type, service);
        ShadowServiceManager.setServiceAvailability(name, true);
        return service;
    }

    /** The volumes the phone's storage service lists (none at start), for a test to give. */
    public static List<VolumeInfo> storageVolumes() {
        return STORAGE_VOLUMES;
    }

    /** Has the phone's Wi-Fi service report these factory MAC addresses (none at start). */
    public static void wifiFactoryMacs(String... macs) {
        sFactoryMacs = macs;
    }

    /** The VRR service that start() registers. */
    public static RefreshRateService vrrService() {
        return sVrrService;
    }
}
