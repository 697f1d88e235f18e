/*
 * Answers settings-style call() requests for one item: "getVisibilityAttr" returns a visible or
 * gone code, and "getDynamicSummary" returns a summary string resource. Visibility checks the sub
 * display's device info against one fixed manufacturer/version key first, then falls back to a
 * feature flag. The query, insert, update, delete and getType methods do no work and return null
 * or zero.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;

import java.util.List;
import java.util.Locale;

public class VisibilityAttrProvider extends ContentProvider {
    private static final String TAG = "VisibilityAttrProvider";

    /**
     * Int codes written under the "com.oplus.settings.item_visible" key: 0 shows the item and 1
     * hides it.
     */
    private static final int VISIBLE = 0;
    private static final int GONE = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.d(TAG, method + " , " + arg);
        Bundle bundle = new Bundle();
        // Each call gets a new Bundle, and a method name matching neither case falls through the
        // switch, so an empty Bundle comes back.
        switch (method) {
            case "getVisibilityAttr":
                // The visibility check always targets the sub display, whatever arg or extras were
                // passed.
                boolean shouldShow = shouldShow(DisplayID.SUB_DISPLAY_ID);
                if (shouldShow) {
                    bundle.putInt("com.oplus.settings.item_visible", VISIBLE);
                } else {
                    bundle.putInt("com.oplus.settings.item_visible", GONE);
                }
                break;
            case "getDynamicSummary":
                bundle.putString("com.android.settings.summary", getContext()
                        .getString(R.string.max_backlight_summary));
                break;
        }
        return bundle;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    public boolean peakBrightnessTestSupport() {
        boolean bRet = false;
        try {
            // Any Throwable from the feature lookup is swallowed and bRet stays false, so a failed
            // lookup hides the item instead of crashing the caller.
            bRet = OplusFeatureConfigManager.hasFeature("oplus.software.display.peak_brightness_test_support");
            Log.d(TAG, "peakBrightnessTestSupport = " + bRet);
        } catch (Throwable ignore) {
        }
        return bRet;
    }

    private boolean shouldShow(DisplayID displayId) {
        // A matching fold key returns true before the feature flag is read, so the flag only
        // matters when the key does not match.
        if (isFold(displayId)) {
            return true;
        }
        return peakBrightnessTestSupport();
    }

    public static boolean isFold(DisplayID displayID) {
        StringBuilder key = new StringBuilder();
        List<String> deviceInfo = LcdCommonUtils.getDevInfo(displayID);
        String manufacture = "";
        String version = "";
        // Entry 0 is taken as the version and entry 1 as the manufacturer. With a null list or
        // fewer than two entries both stay empty, and the key becomes "_", which never matches.
        if (deviceInfo != null && deviceInfo.size() >= 2) {
            version = deviceInfo.get(0);
            manufacture = deviceInfo.get(1);
        }
        key.append(manufacture).append("_").append(version);
        // Lower-casing with Locale.US makes the comparison case-insensitive and independent of the
        // device locale. For example, manufacturer "AB" and version "C1" give "ab_c1".
        String keyString = key.toString().toLowerCase(Locale.US);
        Log.d(TAG, displayID + ", " + keyString);
        if ("s_3_a0001".equals(keyString)) {
            return true;
        } else {
            return false;
        }
    }

}
