/*
 * Stand-in for the phone's customization file policy (com.oplus.cust.OplusCfgFilePolicy), which
 * finds configuration files across the vendor's customization partitions by priority; here the
 * host has no customization partition, so no level, file or carrier is found.
 */
package com.oplus.cust;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusCfgFilePolicy {
    private OplusCfgFilePolicy() {
    }

    /** The customization partition roots that hold pathPrefix. */
    public static List<String> getCfgLevelList(String pathPrefix, int slotId) {
        return new ArrayList<>();
    }

    /** Each partition's copy of pathPrefix + fileName. */
    public static List<File> getCfgFileList(String fileName, String pathPrefix, int slotId) {
        return new ArrayList<>();
    }

    /** The copy of highest priority, or null. */
    public static File getCfgTopPriorityFile(String fileName, String pathPrefix, int slotId) {
        return null;
    }

    /** The carrier the customization is for, or null. */
    public static String getCarrierId(int slotId) {
        return null;
    }
}
