/*
 * Immutable record of one component's version as read from a manifest and from an image, plus a
 * match flag. The caller decides the flag; this class never compares the two strings and has no
 * setters.
 */
package com.oplus.engineermode.development.base;

public class ComponentVersionInfo {
    private String mComponentName;
    private String mVersionFromManifest;
    private String mVersionFromImage;
    private boolean mIsComponentVersionMatch;

    public ComponentVersionInfo(String componentName, String versionFromManifest, String versionFromImage, boolean isComponentVersionMatch) {
        this.mComponentName = componentName;
        this.mVersionFromManifest = versionFromManifest;
        this.mVersionFromImage = versionFromImage;
        this.mIsComponentVersionMatch = isComponentVersionMatch;
    }

    @Override
    public String toString() {
        // Short labels keep log lines compact when many components are printed.
        return "ComponentVersionInfo{"
                + "Name='" + mComponentName + '\''
                + ", Manifest='" + mVersionFromManifest + '\''
                + ", Image='" + mVersionFromImage + '\''
                + ", IsMatch=" + mIsComponentVersionMatch + '}';
    }

    /**
     * getter for {@link #mComponentName}
     */
    public String getComponentName() {
        return mComponentName;
    }

    /**
     * getter for {@link #mVersionFromImage}
     */
    public String getVersionFromImage() {
        return mVersionFromImage;
    }

    /**
     * getter for {@link #mVersionFromManifest}
     */
    public String getVersionFromManifest() {
        return mVersionFromManifest;
    }

    /**
     * getter for {@link #mIsComponentVersionMatch}
     */
    public boolean isComponentVersionMatch() {
        // Returns the flag given at construction, even if the two version strings differ.
        return mIsComponentVersionMatch;
    }
}
