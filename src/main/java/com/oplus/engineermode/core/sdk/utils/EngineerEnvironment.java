/*
 * Resolves the directories that engineer-mode code reads configuration and resources from and
 * writes files to. Partition roots come from environment variables, and each is accepted only when
 * it names an existing directory. The custom, product and version roots are cached in static
 * fields after the first successful lookup, and the product and version roots fall back to
 * /system. Config and resource paths are built by appending fixed subpaths to those roots. The
 * storage helpers depend on a Context stored by loadEnvironment, and they create requested
 * subdirectories, logging rather than failing when creation does not succeed.
 */
package com.oplus.engineermode.core.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class EngineerEnvironment {

    /**
     * Scanned in order by getProductDirectory, and the first variable naming an existing directory
     * wins.
     */
    private static final String[] PRODUCT_ROOT_ARRAY = {"MY_PRODUCT_ROOT"};

    private static final String[] VERSION_ROOT_ARRAY = {"MY_VERSION_ROOT"};

    /**
     * Order sets priority, so MY_COMPANY_ROOT is tried before MY_CUSTOM_ROOT.
     */
    private static final String[] CUSTOM_ROOT_ARRAY = {"MY_COMPANY_ROOT", "MY_CUSTOM_ROOT"};
    private static final String MY_PRODUCT_ROOT = "MY_PRODUCT_ROOT";
    private static final String MY_VERSION_ROOT = "MY_VERSION_ROOT";
    private static final String MY_REGION_ROOT = "MY_REGION_ROOT";
    private static final String MY_CARRIER_ROOT = "MY_CARRIER_ROOT";
    private static final String MY_BIGBALL_ROOT = "MY_BIGBALL_ROOT";
    private static final String MY_ENGINEER_ROOT = "MY_ENGINEER_ROOT";
    private static final String MY_PRELOAD_ROOT = "MY_PRELOAD_ROOT";
    private static final String MY_MANIFEST_ROOT = "MY_MANIFEST_ROOT";
    private static final String MY_COMPANY_ROOT = "MY_COMPANY_ROOT";
    private static final String MY_CUSTOM_ROOT = "MY_CUSTOM_ROOT";
    private static final String TAG = "EngineerEnvironment";

    /**
     * Cached roots, filled on the first successful lookup and reused afterward; only a non-null
     * result is stored, so a failed custom lookup is retried on every call.
     */
    private static File sCustomFile;
    private static File sProductFile;
    private static File sVersionFile;

    /**
     * Fallback root shared by getProductDirectory and getVersionDirectory when their variables
     * give no usable directory.
     */
    private static final String DEFAULT_VERSION_ROOT_PATH = "/system";
    private static final String SYSTEM_EXT_ROOT_PATH = "/system_ext";
    private static final String ENGINEER_MODE_CONFIG_DIR = "etc/engineermode";
    private static final String ENGINEER_MODE_RES_DIR = "res/engineermode";

    private static final String ENGINEER_MODE_DEBUG_DIR = "/data/persist_log/engineermode";

    /**
     * Set by loadEnvironment and null until then, which changes what the storage helpers return.
     */
    private static Context sContext;


    public static final String FILE_TYPE_TOUCH_PANEL = "tp";
    public static final String FILE_TYPE_LCD = "lcd";
    public static final String FILE_TYPE_SENSOR = "sensor";
    public static final String FILE_TYPE_AUDIO = "audio";
    public static final String FILE_TYPE_FULL_ANTI = "anti";
    public static final String FILE_TYPE_FULL_AGING = "aging";
    public static final String FILE_TYPE_MOTOR = "motor";
    public static final String FILE_TYPE_CHARGER = "charger";
    public static final String FILE_TYPE_FINGERPRINT = "fingerprint";
    public static final String FILE_TYPE_TEST_RECORD = "test_record";
    public static final String FILE_TYPE_OTHERS = "others";

    /**
     * Returns null when the variable is unset or empty, or when its path is missing or is not a
     * directory; the result is not cached here.
     */
    private static File getAvailableSpecificDirectory(String env) {
        File result = null;
        String path = System.getenv(env);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                result = file;
            }
        }

        return result;
    }

    /**
     * Unlike the product and version roots this has no default, so it returns null when neither
     * variable resolves.
     */
    public static File getCustomDirectory() {
        if (sCustomFile == null) {
            for (String eachEnv : CUSTOM_ROOT_ARRAY) {
                File availableRoot = getAvailableSpecificDirectory(eachEnv);
                if (availableRoot != null) {
                    sCustomFile = availableRoot;
                    break;
                }
            }
        }

        return sCustomFile;
    }

    public static File getProductDirectory() {
        if (sProductFile == null) {
            for (String env : PRODUCT_ROOT_ARRAY) {
                File availableRoot = getAvailableSpecificDirectory(env);
                if (availableRoot != null) {
                    sProductFile = availableRoot;
                    break;
                }
            }
        }

        // The default is stored in the cache, so later calls skip the environment lookup entirely.
        if (sProductFile == null) {
            sProductFile = new File(DEFAULT_VERSION_ROOT_PATH);
        }

        return sProductFile;
    }

    public static File getVersionDirectory() {
        if (sVersionFile == null) {
            for (String env : VERSION_ROOT_ARRAY) {
                File availableRoot = getAvailableSpecificDirectory(env);
                if (availableRoot != null) {
                    sVersionFile = availableRoot;
                    break;
                }
            }
        }

        if (sVersionFile == null) {
            sVersionFile = new File(DEFAULT_VERSION_ROOT_PATH);
        }

        return sVersionFile;
    }

    /**
     * These per-partition getters read the environment on every call and return null when the
     * variable does not resolve.
     */
    public static File getManifestDirectory() {
        return getAvailableSpecificDirectory(MY_MANIFEST_ROOT);
    }

    public static File getMyPreloadDirectory() {
        return getAvailableSpecificDirectory(MY_PRELOAD_ROOT);
    }

    public static File getMyRegionDirectory() {
        return getAvailableSpecificDirectory(MY_REGION_ROOT);
    }

    public static File getMyCarrierDirectory() {
        return getAvailableSpecificDirectory(MY_CARRIER_ROOT);
    }

    public static File getMyBigBallDirectory() {
        return getAvailableSpecificDirectory(MY_BIGBALL_ROOT);
    }

    public static File getEngineerDirectory() {
        return getAvailableSpecificDirectory(MY_ENGINEER_ROOT);
    }

    @Deprecated
    public static String getEngineerExternalCacheDir() {
        // Creates the folder when it is absent, and returns null only when it is neither an
        // existing directory nor creatable.
        File file = new File(Environment.getExternalStorageDirectory(), "engineermode");
        if ((file.exists() && file.isDirectory()) || file.mkdirs()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Prefers the engineer partition's config folder when it exists, otherwise uses the product
     * root's; for example, with MY_PRODUCT_ROOT unset and no engineer config folder present, the
     * result is /system/etc/engineermode.
     */
    public static File getEngineerConfigRootDir() {
        File engineerFile = new File(getEngineerDirectory(), ENGINEER_MODE_CONFIG_DIR);
        return engineerFile.exists() ? engineerFile : new File(getProductDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }


    /**
     * Fixed path, independent of environment variables, and not checked for existence.
     */
    public static File getSystemExtEngineerConfigRootDir() {
        return new File(SYSTEM_EXT_ROOT_PATH, ENGINEER_MODE_CONFIG_DIR);
    }

    /**
     * Existence is not checked, and the parent is null when the carrier variable does not resolve.
     */
    public static File getMyCarrierEngineerConfigRootDir() {
        return new File(getMyCarrierDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }

    public static File getBigBallEngineerConfigRootDir() {
        return new File(getMyBigBallDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }

    /**
     * Gives the same result as getEngineerConfigRootDir.
     */
    public static File getEngineerConfigPrjDir() {
        return getEngineerConfigRootDir();
    }

    public static File getEngineerResDir() {
        return new File(getProductDirectory(), ENGINEER_MODE_RES_DIR);
    }

    /**
     * Call before the Context-based helpers; otherwise external files use a fixed fallback path
     * and the internal cache root is null.
     */
    public static void loadEnvironment(Context context) {
        sContext = context;
    }

    private static File getExternalFilesRootDir() {
        File dirFromContext;
        // Fixed path used when no Context has been loaded.
        if (sContext == null) {
            dirFromContext = new File("/storage/emulated/0/Android/data/com.oplus.engineermode/files");
            Log.i(TAG, "getExternalFilesRootDir sContext == null");
        } else {
            dirFromContext = sContext.getExternalFilesDir(null);
            Log.i(TAG, "getExternalFilesRootDir dirFromContext = " + dirFromContext);
        }

        return dirFromContext;
    }

    public static File getInternalCacheRootDir() {
        return sContext != null ? sContext.getCacheDir() : null;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * A null or empty name returns the cache root itself. Otherwise the named subdirectory is
     * created when needed, and a failed mkdirs is only logged, so the returned File may not exist.
     */
    public static File getInternalCacheDir(String dirName) {
        File dir;
        if (TextUtils.isEmpty(dirName)) {
            dir = getInternalCacheRootDir();
        } else {
            dir = new File(getInternalCacheRootDir(), dirName);
            if (!(dir.exists() && dir.isDirectory())) {
                if (!dir.mkdirs())
                    Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile() ));
            }
        }

        return dir;
    }

    /**
     * Same pattern as getInternalCacheDir, but rooted at the app's external files folder, or at
     * its fixed fallback when no Context is set.
     */
    public static File getExternalFilesDir(String dirName) {
        File dir;
        if (TextUtils.isEmpty(dirName)) {
            dir = getExternalFilesRootDir();
        } else {
            dir = new File(getExternalFilesRootDir(), dirName);
            if (!(dir.exists() && dir.isDirectory())) {
                if (!dir.mkdirs())
                    Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile()));
            }
        }

        return dir;
    }

    /**
     * Uses shared external storage only when it is mounted and both readable and writable by this
     * process. Otherwise it returns a fixed data directory without checking or creating it.
     */
    public static File getExternalStorageDirFile() {
        if (isExternalStorageMounted()) {
            File d = Environment.getExternalStorageDirectory();
            if (d.canWrite() && d.canRead()) {
                return d;
            }
        }

        return new File("/data/misc/local_exchange/");
    }

    /**
     * A null or empty name yields the debug root itself. Either way the directory is created when
     * missing, and a creation failure is logged while the File is still returned.
     */
    public static File getEngineerModeDebugDirFile(String dirName) {
        File dir = new File(ENGINEER_MODE_DEBUG_DIR);
        if (!TextUtils.isEmpty(dirName)) {
            dir = new File(ENGINEER_MODE_DEBUG_DIR, dirName);
        }
        if (!(dir.exists() && dir.isDirectory())) {
            if (!dir.mkdirs())
                Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile()));
        }

        return dir;
    }


}
