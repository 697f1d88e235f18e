/*
 * Answers storage checks for fixed cache and reserve paths. Mount state comes from a query through
 * EngineerHidlHelper, where only a reply of 1 counts as mounted. Reserve existence is judged
 * separately, by whether the by-name block device node exists on the file system, so it can be
 * true while the partition is not mounted.
 */
package com.oplus.engineermode.storage.base;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Locale;

public class NativeDevice {
    private static final String TAG = "NativeDevice";

    public static boolean isMountPointMounted(String mountPoint) {
        // A null or empty path returns false without making the query.
        if (TextUtils.isEmpty(mountPoint)) {
            return false;
        }
        int mounted = EngineerHidlHelper.queryMountPointMounted(mountPoint);
        Log.i(TAG, String.format(Locale.US, "isMountPointMounted : %s, mounted = %d",
                mountPoint, mounted));
        return mounted == 1;
    }

    public static boolean isCachePartitioinMount() {
        return isMountPointMounted("/cache");
    }

    public static boolean isReservePartitionMount() {
        return isMountPointMounted("/mnt/vendor/oplusreserve");
    }

    public static boolean isReservePartitionExists() {
        boolean isExist = new File("/dev/block/by-name/oplusreserve1").exists();
        Log.i(TAG, "reserve1 exists ? " + (isExist ? "true" : "false"));
        return isExist;
    }

}
