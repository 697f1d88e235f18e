package com.oplus.engineermode.core.sdk.utils;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.oplus.engineermode.impl.IActivityManagerImpl;
import com.oplus.engineermode.impl.OplusEngineerManager;

import java.util.List;
import java.util.Locale;

/**
 * Application operation tools
 */
public class ApplicationUtils {
    private static final String TAG = "ApplicationUtils";

    /**
     * Close and delete activityManager task
     *
     * @param from Context object
     */
    public static void finishAndRemoveTask(Context from) {
        // from must be non-null, since it is dereferenced before any check.
        Log.i(TAG, "finishAndRemoveTask in, context = " + from.getPackageName());

        ActivityManager activityManager = (ActivityManager) from.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Closes every task of this app, not only the one holding from.
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                for (ActivityManager.AppTask task : tasks) {
                    if (task != null) {
                        TaskInfo taskInfo = task.getTaskInfo();
                        if (taskInfo != null && taskInfo.topActivity != null) {
                            // Logging only. The task is removed whether or not its info is
                            // available.
                            Log.i(TAG, String.format(Locale.US, "isVisible = %s, topActivity = %s",
                                    taskInfo.isVisible, taskInfo.topActivity.toString()));
                        }
                        task.finishAndRemoveTask();
                    }
                }
            }
        } else {
            Log.e(TAG, "activityManager is null");
        }
        Log.i(TAG, "finishAndRemoveTask out");
    }

    /**
     * Return Whether the dest service is running
     *
     * @param context     Context object
     * @param serviceName Name of the ComponentName
     * @return true if the service is running
     */
    public static boolean isServiceInstanceRunning(Context context, ComponentName serviceName) {
        // Null arguments, a missing ActivityManager or a null list all report false.
        if (serviceName == null || context == null) {
            return false;
        }
        Log.i(TAG, "isServiceInstanceRunning " + serviceName.toString());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfoList) {
            // Only the class name is compared. A service with the same class name from another
            // package also counts as running.
            if (serviceName.getClassName() != null
                    && serviceName.getClassName().equals(serviceInfo.service.getClassName())) {
                Log.i(TAG, serviceName.toString() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if there is an Activity that can respond to the Intent
     *
     * @param from   Context object
     * @param intent Intention to start Activity
     * @return true: if there is an available Activity that can receive responses to the Intent
     */
    public static boolean isActivityAvailable(Context from, Intent intent) {
        if (from == null || intent == null) {
            Log.i(TAG, "context/intent is null");
            return false;
        }
        // Even a resolved activity reports false when its "package/class" name is on the component
        // block list.
        ResolveInfo resolveInfo = from.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                // type 1: component black list
                boolean available = !OplusEngineerManager.isEngineerItemInBlackList(
                        1, componentName.flattenToString());
                Log.i(TAG, "[isActivityAvailable] packageName = " + activityInfo.packageName
                        + "; name = " + activityInfo.name + ", available=" + available);
                return available;
            } else {
                Log.i(TAG, "[isActivityAvailable] activityInfo NULL");
            }
        } else {
            Log.i(TAG, "[isActivityAvailable] resolveInfo NULL");
        }
        return false;
    }

    /**
     * Start an Activity as the given user
     * @param context startActivityAsUser context
     * @param intent the intent to start
     * @param options startActivityAsUser options
     * @param userId startActivityAsUser userId
     * @return result of startActivityAsUser
     */
    public static int startActivityAsUser(Context context, Intent intent, Bundle options, int userId) {
        // Thin delegate. The result code comes straight from IActivityManagerImpl.
        return IActivityManagerImpl.startActivityAsUser(context, intent, options, userId);
    }
}
