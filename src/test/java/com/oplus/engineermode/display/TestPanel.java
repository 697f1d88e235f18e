package com.oplus.engineermode.display;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature;

/**
 * A display panel for the tests: the panel feature service answers the values and panel info
 * a test gives it, and keeps what the app writes. Register it before anything reads the panel.
 */
public final class TestPanel extends IDisplayPanelFeature.Stub {
    public final Map<Integer, int[]> values = new HashMap<>();
    public final Map<Integer, List<String>> info = new HashMap<>();

    public static TestPanel register() {
        TestPanel panel = new TestPanel();
        ShadowServiceManager.addBinderService(
                "vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature/default",
                IDisplayPanelFeature.class, panel);
        return panel;
    }

    @Override
    public synchronized int getDisplayPanelFeatureValue(int featureId, int[] out) {
        int[] value = values.get(featureId);
        if (value == null) {
            return -1;
        }
        System.arraycopy(value, 0, out, 0, Math.min(value.length, out.length));
        return 0;
    }

    @Override
    public synchronized int setDisplayPanelFeatureValue(int featureId, int[] in) {
        values.put(featureId, in.clone());
        return 0;
    }

    @Override
    public synchronized int getDisplayPanelInfo(int featureId, List<String> out) {
        List<String> value = info.get(featureId);
        if (value == null) {
            return -1;
        }
        out.addAll(value);
        return 0;
    }

    public synchronized int value(int featureId) {
        int[] value = values.get(featureId);
        return value == null ? -1 : value[0];
    }
}
