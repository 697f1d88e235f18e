package com.oplus.engineermode.fingerprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.EngineeringInfo;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.Tabs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The fingerprint sensor's side for the tests: answers a command or an engineering info request
 * through the callback the app registered on the stand-in manager, and opens screens as the
 * program does.
 */
final class FingerprintDevice {
    private FingerprintDevice() {
    }

    /** A hardware feature of the phone; call before the application is created. */
    static void addSystemFeature(String feature) {
        Map<String, Boolean> features = ReflectionHelpers.getStaticField(ShadowPackageManager.class,
                "systemFeatureList");
        features.put(feature, true);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the entry with this title and returns the screen it starts, or null. */
    static Intent click(Activity activity, PreferenceFragmentCompat page, String title) {
        return Tabs.start(activity, page, title);
    }

    /** The sensor answers a command with this result buffer. */
    static void reply(Object owner, String field, int cmdId, byte[] result) {
        OplusFingerprintManager.FingerprintCommandCallback callback = ReflectionHelpers.getField(
                manager(ReflectionHelpers.getField(owner, field)), "mCommandCallback");
        callback.onFingerprintCmd(cmdId, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sensor answers an engineering info request with these items. */
    static void info(Object owner, String field, Map<Integer, String> items) {
        OplusFingerprintManager.FingerprintExtraInfoCallback callback = ReflectionHelpers.getField(
                manager(ReflectionHelpers.getField(owner, field)), "mExtraInfoCallback");
        EngineeringInfo info = new EngineeringInfo();
        info.getEngineeringInfoMap().putAll(items);
        callback.onFingerprintEngineeringInfoUpdated(info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A result buffer of (token, int32 value) records, little-endian. */
    static byte[] records(int... tokenValuePairs) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(tokenValuePairs.length * 4)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int v : tokenValuePairs) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static Object manager(Object owner) {
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (f.getType() == OplusFingerprintManager.class) {
                return ReflectionHelpers.getField(owner, f.getName());
            }
        }
        throw new AssertionError("no fingerprint manager in " + owner);
    }
}
