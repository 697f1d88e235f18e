/*
 * Stand-in for the phone's customization file policy (com.oplus.cust.OplusCfgFilePolicy), which
 * finds configuration files across the vendor's customization partitions by priority; here the
 * partitions are directories of this machine, none at start (no level, file or carrier is found
 * until the host mounts one with addCfgLevel). A later level has the higher priority.
 */
package com.oplus.cust;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusCfgFilePolicy {
    private static final List<String> sLevels = new ArrayList<>();

    private OplusCfgFilePolicy() {
    }

    /** Mounts a customization partition: a directory of this machine that holds pathPrefix/... */
    public static synchronized void addCfgLevel(String root) {
        sLevels.add(root);
    }

    /** The customization partition roots that hold pathPrefix. */
    public static synchronized List<String> getCfgLevelList(String pathPrefix, int slotId) {
        List<String> levels = new ArrayList<>();
        for (String root : sLevels) {
            if (new File(root, pathPrefix).exists()) {
                levels.add(root);
            }
        }
        return levels;
    }

    /** Each partition's copy of pathPrefix + fileName, lowest priority first. */
    public static synchronized List<File> getCfgFileList(String fileName, String pathPrefix,
            int slotId) {
        List<File> files = new ArrayList<>();
        for (String root : sLevels) {
            File file = new File(new File(root, pathPrefix), fileName);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    /** The copy of highest priority, or null. */
    public static File getCfgTopPriorityFile(String fileName, String pathPrefix, int slotId) {
        List<File> files = getCfgFileList(fileName, pathPrefix, slotId);
        return files.isEmpty() ? null : files.get(files.size() - 1);
    }

    /** The carrier the customization is for, or null. */
    public static String getCarrierId(int slotId) {
        return null;
    }
}
