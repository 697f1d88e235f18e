/*
 * Gathers device health readings for diagnostics. It fetches the auto-start package list from a
 * content provider and the ratio of the current battery full-charge capacity to the rated capacity
 * from PowerProfile. It also reports whether free RAM or free space on the data partition is under
 * 10 percent, and whether an IMEI passes its check digit. Every method is static, and none keeps
 * state between calls.
 */
package com.oplus.engineermode.diagnostic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IContentProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.android.internal.os.PowerProfile;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemStatusInfo {
    private static final String BATTERY_STATS_ANALYSIS_FLAG_FILE =
            "/data/oplus/psw/powermonitor_backup/parsebatterystatsflag";
    private static final int INVALD_DATA = -999;
    private static final String TAG = "SystemStatusInfo";

    /**
     * Calls powerOptimizationGetAutoStartList on the provider at this URI and copies the
     * packageList entry of the returned Bundle. Returns an empty list, never null, when the
     * provider is absent, returns no Bundle or list, or throws; the exception is caught and only
     * logged.
     */
    public static List<String> getAutoStartList(Context context) {
        Uri powerConsumeUri = Uri.parse("content://com.oplus.safecenter.security.InterfaceProvider");
        List<String> resultPackageList = new ArrayList<String>();

        IContentProvider provider = null;
        try {
            provider = context.getContentResolver().acquireUnstableProvider(powerConsumeUri);
            if (null != provider) {
                Bundle result = provider.call(context.getPackageName(),
                        "powerOptimizationGetAutoStartList", "", new Bundle());
                if (null != result) {
                    ArrayList<String> packageList = result.getStringArrayList("packageList");
                    if (null != packageList) {
                        Log.e(TAG, " getAutoStartList achieve list success !");
                        resultPackageList.addAll(packageList);
                    }
                } else {
                    Log.e(TAG, " getAutoStartList achieve list failed !");
                }
            } else {
                Log.i(TAG, "achieve powerOptimizationGetAutoStartList failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (null != provider) {
                // The provider is declared outside the try so it can be released here on both the
                // normal and the exception path, once it was acquired.
                context.getContentResolver().releaseUnstableProvider(provider);
            }
        }

        return resultPackageList;
    }

    public static int getSysFcc() {
        return OplusChargerHelper.getPsyBatteryFcc();
    }

    public static double getStandardFcc(Context context) {
        return new PowerProfile(context).getBatteryCapacity();
    }

    /**
     * Returns current capacity divided by rated capacity, e.g. 4000 over 5000 gives 0.8. A
     * non-positive current reading returns -1, and a positive current reading with a non-positive
     * rated capacity returns 0.99 instead of dividing.
     */
    public static float getFccResult(Context context) {
        float curFcc = (float) getSysFcc();
        float standardFcc = (float) getStandardFcc(context);
        if (curFcc <= 0 || standardFcc <= 0) {
            if (curFcc <= 0) {
                return -1;
            } else {
                return 0.99f;
            }
        }
        return curFcc / standardFcc;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo memInfo =  new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        // Integer percentage, truncated: 700 MB free of 8000 MB gives 70000 / 8000 = 8, which is
        // under the 10 percent threshold below.
        int percentAvailableMemory = (int) (memInfo.availMem * 100 / totalMemory);
        if (percentAvailableMemory < 10) {
            Log.d(TAG, "low Memory");
            return true;
        }
        return false;
    }

    /**
     * Returns the data partition size in units of 1024 bytes: index 0 is the total and index 1 the
     * part available to the app. blockSize is a long, so both products are computed in 64 bits.
     */
    private static long[] getDataDirectoryInfo() {
        long[] results = new long[2];
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        results[0] = stat.getBlockCount() * blockSize / 1024;
        results[1] = availableBlocks * blockSize / 1024;
        return results;
    }

    public static boolean isLowStorage() {
        long[] dataSize = getDataDirectoryInfo();
        // Same truncated-percentage rule as isLowMemory, applied to the data partition sizes.
        int percentAvailableData = (int) (dataSize[1] * 100 / dataSize[0]);
        if (percentAvailableData < 10) {
            Log.d(TAG, "low Storage");
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly 15 characters, not starting with 0, whose last character equals the check
     * digit computed from the first 14. For example, 123456789012347 passes because getIMEI15 of
     * 12345678901234 gives 7.
     */
    public static boolean isLegalIMEI(String realIMEI) {
        if (realIMEI == null || realIMEI.length() != 15 || realIMEI.startsWith("0")) {
            return false;
        }

        String mImeiCheck = realIMEI.substring(realIMEI.length() - 1);
        String calculatedCheckBit = getIMEI15(realIMEI.substring(0, realIMEI.length() - 1));
        Log.d(TAG, "imei last char = " + mImeiCheck
                + ", Calculate last char:" + calculatedCheckBit);

        return ((calculatedCheckBit != null) && calculatedCheckBit.equals(mImeiCheck));
    }

    /**
     * Computes the Luhn check digit of 14 digits: even indexes are added as they are, odd indexes
     * are doubled and reduced by 9 when 10 or more. For 12345678901234 that gives 29 + 34 = 63, so
     * 10 - 3 = 7. A non-digit makes Integer.parseInt throw NumberFormatException, which
     * isLegalIMEI does not catch.
     */
    private static String getIMEI15(String imei) {
        if (imei == null || imei.length() != 14) {
            return null;
        }

        int mAdd = 0;
        char[] imeiArray = imei.toCharArray();
        // Stepping by two and reading i + 1 stays in bounds because the length was checked to be
        // 14, an even number.
        for (int i = 0; i < imeiArray.length; i += 2) {
            mAdd += Integer.parseInt(String.valueOf(imeiArray[i]));
            int temp = Integer.parseInt(String.valueOf(imeiArray[i + 1]));
            temp *= 2;
            if (temp >= 10) {
                temp -= 9;
            }
            mAdd += temp;
        }
        mAdd = mAdd % 10;
        // A remainder of 0 yields check digit 0 rather than 10.
        mAdd = (mAdd == 0) ? mAdd : (10 - mAdd);
        return "" + mAdd;
    }
}
