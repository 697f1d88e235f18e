package com.oplus.engineermode.display.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.oplus.engineermode.display.sdk.OplusDisplayFeature;

import java.util.List;

/**
 * Display helpers shared by the LCD and PixelWorks screens.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Whether the top task is a home launcher, i.e. the home screen is showing.
     */
    public static boolean isHome(Context context) {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo home : homes) {
            if (top.getPackageName().equals(home.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newer PixelWorks sequence (with its 60 fps clip) is the one for the X7P chip.
     */
    public static boolean useNewPixelWorksTest() {
        return OplusDisplayFeature.isX7pPixelWorksSupport();
    }
}
