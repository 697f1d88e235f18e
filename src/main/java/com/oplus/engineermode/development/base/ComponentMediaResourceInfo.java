/*
 * Pairs a source path with a target path for one prebuilt media resource. ComponentResourceDetect
 * builds one from each "source:target" line of the media resource list and then checks both files.
 * Both fields can be changed through setters.
 */
package com.oplus.engineermode.development.base;

public class ComponentMediaResourceInfo {
    private String mSourcePath = "";
    private String mTargetPath = "";

    public ComponentMediaResourceInfo(String sourcePath, String targetPath)
    {
        // Explicit call to Object's constructor; it adds nothing beyond the field assignments.
        super();
        mSourcePath = sourcePath;
        mTargetPath = targetPath;
    }

    @Override
    public String toString() {
        return "ComponentMediaResourceInfo{"
                + "mSourcePath='" + mSourcePath + '\''
                + ", mTargetPath='" + mTargetPath + '\''
                + '}';
    }

    /**
     * getter for {@link #mSourcePath}
     */
    public String getSourcePath() {
        return mSourcePath;
    }

    /**
     * getter for {@link #mTargetPath}
     */
    public String getTargetPath() {
        return mTargetPath;
    }

    /**
     * setter for {@link #mSourcePath}
     */
    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }

    /**
     * setter for {@link #mTargetPath}
     */
    public void setTargetPath(String targetPath) {
        mTargetPath = targetPath;
    }

}
