/*
 * Stateless helpers over ActivityManager and PackageManager. They close all of the calling app's
 * tasks, check whether a service class appears among running services, decide whether an intent
 * resolves to an activity that is not blacklisted, and start an activity for a given user through
 * IActivityManagerImpl. The methods share no state and need no call order.
 */
package com.oplus.engineermode.utils;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.oplus.engineermode.impl.IActivityManagerImpl;
import com.oplus.engineermode.impl.OplusEngineerManager;

import java.util.List;
import java.util.Locale;

public class ApplicationUtils {
    private static final String TAG = "ApplicationUtils";

    /**
     * finish and remove task
     *
     * @param activity context
     */
    public static void finishAndRemoveTask(Context activity) {
        // The activity must be non-null, since getPackageName runs before any check.
        Log.i(TAG, "finishAndRemoveTask in, context = " + activity.getPackageName());
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            if (null != appTaskList && !appTaskList.isEmpty()) {
                // Each task is finished and removed whether or not its info could be read; the top
                // activity is only logged.
                for (Object object : appTaskList) {
                    ActivityManager.AppTask appTask = (ActivityManager.AppTask) object;
                    if (null != appTask) {
                        TaskInfo taskInfo = appTask.getTaskInfo();
                        if (null != taskInfo) {
                            ComponentName componentName = taskInfo.topActivity;
                            if (null != componentName) {
                                Log.i(TAG, String.format(Locale.US, "isVisible = %s, topActivity = %s",
                                        taskInfo.isVisible, componentName.toString()));
                            }
                        }
                        appTask.finishAndRemoveTask();
                    }
                }
            }
        } else {
            Log.e(TAG, "activityManager is null");
        }
        Log.i(TAG, "finishAndRemoveTask out");
    }

    /**
     * is service instance running
     *
     * @param context       context
     * @param componentName component
     * @return isRunning
     */
    public static boolean isServiceInstanceRunning(Context context, ComponentName componentName) {
        boolean isRunning = false;
        // A null context or component returns false without querying the system.
        if (null == componentName || null == context) {
            return isRunning;
        }
        Log.i(TAG, "isServiceInstanceRunning " + componentName.toString());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.
                    getRunningServices(Integer.MAX_VALUE);
            if (null != runningServiceInfoList) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
                    // Only class names are compared, not packages, so a running service whose
                    // class name matches the component's counts as a match regardless of its
                    // package.
                    if (componentName.getClassName() != null
                            && componentName.getClassName().equals(runningServiceInfo.service.getClassName())) {
                        Log.i(TAG, componentName.toString() + " is running");
                        isRunning = true;
                        break;
                    }
                }
            }
        }
        return isRunning;
    }

    /**
     * is activity available
     *
     * @param context context
     * @param intent  intent
     * @return isAvailable
     */
    public static boolean isActivityAvailable(Context context, Intent intent) {
        if (null == context || null == intent) {
            Log.i(TAG, "context/intent is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for the best match with no extra filtering; null means no activity handles
        // the intent.
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info != null) {
            ActivityInfo activityInfo = info.activityInfo;
            if (null != activityInfo) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                // The resolved component is flattened to "package/class" form and checked against
                // the engineer blacklist with category 1; the activity counts as available only if
                // it is not listed.
                boolean available = !OplusEngineerManager.isEngineerItemInBlackList(1,
                        componentName.flattenToString());
                Log.i(TAG, "[isActivityAvailable] packageName = " + activityInfo.packageName + "; name = "
                        + activityInfo.name + ", available=" + available);
                return available;
            } else {
                Log.i(TAG, "[isActivityAvailable] activityInfo NULL");
            }
        } else {
            Log.i(TAG, "[isActivityAvailable] resolveInfo NULL");
        }
        // Reached whenever resolution yields no ResolveInfo or no ActivityInfo.
        return false;
    }

    /**
     * Pass-through; the return code is whatever IActivityManagerImpl reports.
     */
    public static int startActivityAsUser(Context context, Intent intent, Bundle option, int userId) {
        return IActivityManagerImpl.startActivityAsUser(context, intent, option, userId);
    }
}
