/*
 * Sets up process-wide state for the app before any activity runs and then watches every activity
 * it creates. attachBaseContext reads the current process name from /proc. It always initialises
 * the test-record helper, but loads the environment, sensor manager, feature options and camera
 * config only when that name starts with the app's package prefix. onCreate stores the instance in
 * a static field and registers lifecycle callbacks. These callbacks log each activity transition
 * and let activities appear over a secure, locked keyguard. A configuration change makes a new
 * CustomizeOrderHandler show its info dialog again.
 */
package com.oplus.engineermode;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.command.CustomizeOrderHandler;
import com.oplus.engineermode.featureoption.FeatureOptionsManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class EngineerModeApplication extends Application {
    private static final String TAG = "EngineerModeApplication";
    /**
     * Static handle for code without a Context; it stays null until onCreate runs, so anything
     * called from attachBaseContext cannot rely on it.
     */
    private static Context mContext;

    private KeyguardManager mKeyguardManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String processName = getSelfProcessName();
        Log.d(TAG, "start engineeringmode from processName: " + processName);
        // Runs for every process, even when the process name could not be read.
        TestRecordAssistant.init(base);

        // A null name, from a failed /proc read, skips this block. A prefix match also admits
        // secondary processes whose names add a ":suffix" to the package name.
        if (processName != null && processName.startsWith("com.oplus.engineermode")) {
            Log.i(TAG, "init resource at attachBaseContext");
            EngineerEnvironment.loadEnvironment(base);
            EngineerSensorManager.getInstance().init(base);
            FeatureOptionsManager.init(base);

            CameraConfig.initialize();
        }
        initCoverageService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mKeyguardManager = (KeyguardManager)
                getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

        ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "onActivityCreated : " + getActivityInfo(activity));

                // The flag is applied only at creation, so an activity created while unlocked, or
                // under an insecure keyguard, is not marked and is not changed if the device locks
                // later.
                if (mKeyguardManager != null
                        && mKeyguardManager.isKeyguardSecure()
                        && mKeyguardManager.isKeyguardLocked()) {
                    activity.setShowWhenLocked(true);

                }

                EMLog.i(String.format(Locale.US, "onActivityCreated { %s }",
                        getActivityInfo(activity)));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "onActivityStarted : " + getActivityInfo(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed : " + getActivityInfo(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused : " + getActivityInfo(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG, "onActivityStopped : " + getActivityInfo(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "onActivitySaveInstanceState : " + getActivityInfo(activity));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed : " + getActivityInfo(activity));
            }

            // Turns the default toString "pkg.Name@hash" into "Name@hash"; for example
            // "com.oplus.engineermode.Foo@1a2b" becomes "Foo@1a2b".
            private String getActivityInfo(Activity activity) {
                String info = activity.toString();
                try {
                    // If the string has no '@', lastIndexOf gives -1 and substring throws, so the
                    // catch returns the unmodified toString.
                    info = info.substring(info.lastIndexOf('@'));
                } catch (Exception e) {
                    return info;
                }
                return String.format(Locale.US, "%s%s", activity.getClass().getSimpleName(), info);
            }
        };
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged received");
        // A fresh handler is built on each configuration change; no instance is kept between
        // calls.
        CustomizeOrderHandler customizeOrderHandler = new CustomizeOrderHandler();
        customizeOrderHandler.showEngInfoDialogAgain(this);
    }

    /**
     * /proc/<pid>/cmdline holds NUL-separated arguments with no newline, so readLine returns the
     * whole buffer. trim() strips the trailing NULs because they are at or below the space
     * character. Returns null when reading throws, or when close fails even after a successful
     * read.
     */
    private String getSelfProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader(
                    "/proc/" + pid + "/cmdline"));
            processName = cmdlineReader.readLine();
            if (processName != null) {
                processName = processName.trim();
            }
        } catch (Exception e) {
            Log.i(TAG, "getProcessName Exception: " + e.getMessage());
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    Log.i(TAG, "getProcessName IOException: " + e.getMessage());
                    processName = null;
                }
            }
        }
        return processName;
    }

    /**
     * Returns null if called before onCreate.
     */
    public static Context getEngineerApplicationContext() {
        return mContext;
    }

    private void initCoverageService() {
    }
}
