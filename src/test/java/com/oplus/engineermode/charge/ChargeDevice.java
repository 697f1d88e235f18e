package com.oplus.engineermode.charge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vendor.oplus.hardware.charger.ChargerService;
import vendor.oplus.hardware.charger.ICharger;

/**
 * The phone around the charge and USB screens: its charger HAL (one for the whole run, as the app
 * keeps its proxy) and a vendor partition whose devices config holds the charge section a test
 * gives.
 */
public final class ChargeDevice {
    public static final ChargerService CHARGER = new ChargerService();
    private static boolean sVendorMounted;

    private ChargeDevice() {
    }

    /** Registers this phone's charger HAL and gives it. */
    public static ChargerService chargerHal() {
        ShadowServiceManager.addBinderService(ChargerService.SERVICE_NAME, ICharger.class, CHARGER);
        return CHARGER;
    }

    /** Starts the app on this phone; chargeConfig is the devices config's "charge" object. */
    public static Application start(String chargeConfig) throws IOException {
        chargerHal();
        if (!sVendorMounted) {
            File vendor = Files.createTempDirectory("vendor").toFile();
            File config = new File(vendor, "etc/devices_config/devices_config.json");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), ("{\"charge\": " + chargeConfig + "}")
                    .getBytes(StandardCharsets.UTF_8));
            OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
            sVendorMounted = true;
        }
        return PhoneHost.start();
    }

    /** What the charger reports from now on, one "key=value" a line. */
    public static void report(String... lines) {
        CHARGER.setChargeInfo(String.join("\n", lines));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return shown(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /**
     * The screen's window shows, as on the phone (the host does not tell the views, so a
     * Chronometer would not run).
     */
    public static <T extends Activity> T shown(T activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the list entry with this title and returns the screen it starts, or null. */
    public static Intent click(Activity activity, PreferenceFragmentCompat page, String title) {
        return Tabs.start(activity, page, title);
    }
}
