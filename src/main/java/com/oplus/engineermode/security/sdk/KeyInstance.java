package com.oplus.engineermode.security.sdk;

/**
 * Reports whether one key type is supported and whether it is imported.
 */
public interface KeyInstance {

    /**
     * Get is support flag
     * @return True: feature support key, false: feature not support key
     */
    boolean isSupport();

    /**
     * Get is key imported flag
     * @return True: key imported, false: key not imported
     */
    boolean isKeyImported();
}
