package com.oplus.stdid.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import s_a.s_a.s_a.s_e.StdIdHelper;

/**
 * What init chose, and the ids path through the standard id app (package com.oplus.stdid), which
 * answers through its content provider.
 */
final class SdkState {
    private static final Uri STD_ID_URI = Uri.parse("content://com.oplus.stdid");

    static volatile boolean initialized;
    static boolean useStdIdApp;
    static boolean stdIdAppInstalled;
    static Context appContext;

    private SdkState() {
    }

    static boolean isReady() {
        return stdIdAppInstalled && appContext != null;
    }

    static boolean isSupported() {
        if (!initialized) {
            Log.e("IDHelper", "1001");
            return false;
        }
        return useStdIdApp ? isReady() : StdIdHelper.isAvailable();
    }

    /**
     * The ids of the scope from the standard id app; none when it does not answer.
     */
    static Map<String, String> getIds(int scope) {
        Map<String, String> ids = new HashMap<>();
        Bundle extras = new Bundle();
        extras.putInt("scope", scope);
        try {
            Bundle reply = appContext.getContentResolver().call(STD_ID_URI, "getIds", null, extras);
            if (reply != null) {
                for (String key : reply.keySet()) {
                    ids.put(key, reply.getString(key));
                }
            }
        } catch (RuntimeException e) {
            Log.e("IDHelper", "1080: " + e.getMessage());
        }
        return ids;
    }

    /**
     * One id of the scope by its key, or an empty string.
     */
    static String getId(int scope, String key) {
        if (!initialized) {
            Log.e("IDHelper", "1001");
            return "";
        }
        Map<String, String> ids;
        if (useStdIdApp) {
            if (!isReady()) {
                return "";
            }
            ids = getIds(scope);
        } else {
            ids = StdIdHelper.getIds(scope);
        }
        String id = ids.get(key);
        return id == null ? "" : id;
    }
}
