/*
 * Tracks the scan state of one component. The name and map file are fixed at construction; the
 * root directory, a scanned flag and two lists (the component's app entries and the package names
 * reported missing) are filled in later by other code through setters. Both lists start as null
 * rather than empty, so callers must treat null as not yet set. toString shows only list sizes or
 * "null".
 */
package com.oplus.engineermode.development.base;

import java.io.File;
import java.util.List;

public class ComponentItemInfo {
    /**
     * Name and map file are final; the root file stays null until setComponentRootFile is called.
     */
    private final String mComponentName;
    private final File mComponentMapFile;
    private File mComponentRootFile;

    /**
     * This class never sets the flag itself; it stays false until
     * setComponentPrebuiltAppScanned(true) is called.
     */
    private boolean mComponentPrebuiltAppScanned = false;

    /**
     * null means never assigned, which is different from an empty list after a scan.
     */
    private List<ComponentAppInfo> mComponentAppInfoList = null;
    private List<String> mMissedAppPackageNameList = null;

    public ComponentItemInfo(String componentName, File componentMapFile) {
        mComponentName = componentName;
        mComponentMapFile = componentMapFile;
    }

    @Override
    public String toString() {
        // Printing counts instead of contents keeps the log line short for long lists. The label
        // says "ComponentInfo", not the class name.
        return "ComponentInfo{"
                + "mComponentName='" + mComponentName + '\''
                + ", mComponentMapFile=" + mComponentMapFile
                + ", mComponentRootFile=" + mComponentRootFile
                + ", mComponentPrebuiltAppScanned=" + mComponentPrebuiltAppScanned
                + ", mComponentAppInfoList=" + (mComponentAppInfoList != null ? mComponentAppInfoList.size() : "null")
                + ", mMissedAppPackageNameList=" + (mMissedAppPackageNameList != null ? mMissedAppPackageNameList.size() : "null")
                + '}';
    }

    /**
     * getter for {@link #mComponentAppInfoList}
     */
    public List<ComponentAppInfo> getComponentAppInfoList() {
        // Returns the stored list itself, not a copy, so changes the caller makes are seen here;
        // it may be null.
        return mComponentAppInfoList;
    }

    /**
     * getter for {@link #mComponentMapFile}
     */
    public File getComponentMapFile() {
        return mComponentMapFile;
    }

    /**
     * getter for {@link #mComponentName}
     */
    public String getComponentName() {
        return mComponentName;
    }

    /**
     * getter for {@link #mComponentRootFile}
     */
    public File getComponentRootFile() {
        return mComponentRootFile;
    }

    /**
     * getter for {@link #mMissedAppPackageNameList}
     */
    public List<String> getMissedAppPackageNameList() {
        return mMissedAppPackageNameList;
    }

    /**
     * getter for {@link #mComponentPrebuiltAppScanned}
     */
    public boolean isComponentPrebuiltAppScanned() {
        return mComponentPrebuiltAppScanned;
    }

    /**
     * setter for {@link #mComponentAppInfoList}
     */
    public void setComponentAppInfoList(List<ComponentAppInfo> componentAppInfoList) {
        // Stores the caller's reference, so later edits to that list show up through the getter.
        mComponentAppInfoList = componentAppInfoList;
    }


    /**
     * setter for {@link #mComponentPrebuiltAppScanned}
     */
    public void setComponentPrebuiltAppScanned(boolean componentPrebuiltAppScanned) {
        mComponentPrebuiltAppScanned = componentPrebuiltAppScanned;
    }

    /**
     * setter for {@link #mComponentRootFile}
     */
    public void setComponentRootFile(File componentRootFile) {
        mComponentRootFile = componentRootFile;
    }

    /**
     * setter for {@link #mMissedAppPackageNameList}
     */
    public void setMissedAppPackageNameList(List<String> missedAppPackageNameList) {
        mMissedAppPackageNameList = missedAppPackageNameList;
    }

}
