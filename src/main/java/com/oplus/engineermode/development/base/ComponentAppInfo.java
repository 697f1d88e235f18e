/*
 * Describes one app of a component by its path, package name and version code, and builds a key
 * that joins the package name and version code. The only constructor overwrites the defaults of
 * empty strings and -1.
 */
package com.oplus.engineermode.development.base;

import java.util.Locale;

public class ComponentAppInfo {
    private static final String TAG = "ComponentAppInfo";

    private String mAppPath = "";
    private String mAppPackageName = "";
    private long mAppVersionCode = -1;

    public ComponentAppInfo(String appPath, String appPackageName, long appVersionCode){
        mAppPath = appPath;
        mAppPackageName = appPackageName;
        mAppVersionCode = appVersionCode;
    }

    public String getAppPackageNameWithVersionCode() {
        // Example: package "com.example.app" with version code 42 gives "com.example.app_42".
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%s_%d", mAppPackageName, mAppVersionCode);
    }

    @Override
    public String toString() {
        // The version code is printed inside quotes even though it is a number.
        return "ComponentAppInfo{"
                + "mAppPath='" + mAppPath + '\''
                + ", mAppPackageName='" + mAppPackageName + '\''
                + ", mAppVersionCode='" + mAppVersionCode + '\'' + '}';
    }

    /**
     * getter for {@link #mAppPackageName}
     */
    public String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * getter for {@link #mAppPath}
     */
    public String getAppPath() {
        return mAppPath;
    }

    /**
     * getter for {@link #mAppVersionCode}
     */
    public long getAppVersionCode() {
        return mAppVersionCode;
    }

    /**
     * setter for {@link #mAppPackageName}
     */
    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    /**
     * setter for {@link #mAppPath}
     */
    public void setAppPath(String appPath) {
        mAppPath = appPath;
    }

    /**
     * setter for {@link #mAppVersionCode}
     */
    public void setAppVersionCode(long appVersionCode) {
        mAppVersionCode = appVersionCode;
    }
}
