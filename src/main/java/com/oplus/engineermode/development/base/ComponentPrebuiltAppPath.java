/*
 * Mutable pair that links a component name to the path of its prebuilt app. The fields default to
 * empty strings, but the only constructor replaces them, so they become null if null is passed in.
 */
package com.oplus.engineermode.development.base;

public class ComponentPrebuiltAppPath {
    private String mComponentName = "";
    private String mPrebuiltAppPath = "";

    public ComponentPrebuiltAppPath(String componentName, String prebuiltAppPath) {
        mComponentName = componentName;
        mPrebuiltAppPath = prebuiltAppPath;
    }

    @Override
    public String toString() {
        // Used for logging; both values are quoted so empty strings can be seen.
        return "ComponentPrebuiltAppPath{"
                + "mComponentName='" + mComponentName + '\''
                + ", mPrebuiltAppPath='" + mPrebuiltAppPath + '\''
                + '}';
    }

    /**
     * getter for {@link #mComponentName}
     */
    public String getComponentName() {
        return mComponentName;
    }

    /**
     * getter for {@link #mPrebuiltAppPath}
     */
    public String getPrebuiltAppPath() {
        return mPrebuiltAppPath;
    }

    /**
     * setter for {@link #mComponentName}
     */
    public void setComponentName(String componentName) {
        // The setters allow the pair to be reused; nothing here checks for empty or null values.
        mComponentName = componentName;
    }

    /**
     * setter for {@link #mPrebuiltAppPath}
     */
    public void setPrebuiltAppPath(String prebuiltAppPath) {
        mPrebuiltAppPath = prebuiltAppPath;
    }

}
