/*
 * Holds two permission name strings and the app package name, whose value matches
 * GlobalConstants.PACKAGE_NAME.
 */
package com.oplus.engineermode.constants;

/**
 * class for engineermode permission
 */
public class BroadcastPermission {
    public static final String OPLUS_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";
    public static final String BROADCAST_PERMISSION = "oplus.permission.engineermode.COMPONENT_SAFE";
    public static final String ENGINEERMODE_PACKAGENAME = "com.oplus.engineermode";
}
