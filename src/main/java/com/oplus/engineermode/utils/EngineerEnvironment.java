package com.oplus.engineermode.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * extend android.os.Environment to get specific directories which are
 * defined by the vendor
 */
public class EngineerEnvironment {

    private static final String TAG = "EngineerEnvironment";

    private static final String MY_CUSTOM_ROOT = "MY_CUSTOM_ROOT";
    private static final String MY_COMPANY_ROOT = "MY_COMPANY_ROOT";

    private static final String MY_VERSION_ROOT = "MY_VERSION_ROOT";
    private static final String MY_MANIFEST_ROOT = "MY_MANIFEST_ROOT";
    private static final String MY_ENGINEER_ROOT = "MY_ENGINEER_ROOT";
    private static final String MY_PRODUCT_ROOT = "MY_PRODUCT_ROOT";
    private static final String MY_REGION_ROOT = "MY_REGION_ROOT";
    private static final String MY_CARRIER_ROOT = "MY_CARRIER_ROOT";
    private static final String MY_BIGBALL_ROOT = "MY_BIGBALL_ROOT";
    private static final String MY_PRELOAD_ROOT = "MY_PRELOAD_ROOT";

    private static final String ENGINEER_MODE_CONFIG_DIR = "etc/engineermode";

    private static final String ENGINEER_MODE_RES_DIR = "res/engineermode";

    private static final String ENGINEER_MODE_DEBUG_DIR = "/data/persist_log/engineermode";
    private static final String DEFAULT_VERSION_ROOT_PATH = "/system";
    private static final String SYSTEM_EXT_ROOT_PATH = "/system_ext";
    private static Context sContext;
    private static File sVersionFile;
    private static File sCustomFile;
    private static File sProductFile;
    private static final String[] PRODUCT_ROOT_ARRAY = {"MY_PRODUCT_ROOT"};

    /**
     * Order matters: the first key whose variable names an existing directory wins, so
     * MY_COMPANY_ROOT takes precedence over MY_CUSTOM_ROOT.
     */
    private static final String[] VERSION_ROOT_ARRAY = {
            MY_VERSION_ROOT,
    };

    private static final String[] CUSTOM_ROOT_ARRAY = {
            MY_COMPANY_ROOT,
            MY_CUSTOM_ROOT,
    };

    /**
     * @param key environment key
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    private static File getAvailableSpecificDirectory(String key) {
        File file = null;
        String envPath = System.getenv(key);
        // Null when the variable is unset or empty, or when its path is missing or is not a
        // directory. Nothing is cached here, so each call reads the environment and the file
        // system again.
        if (!TextUtils.isEmpty(envPath)) {
            file = new File(envPath);
            if (!(file.exists() && file.isDirectory())) {
                file = null;
            }
        }
        return file;
    }


    /**
     * Return directory of tree case for custom.
     * <ul>
     *     <li>MY_COMPANY_ROOT</li>
     *     <li>MY_CUSTOM_ROOT</li>
     * </ul>
     * The first existing directory is cached and returned.
     *
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    public static File getCustomDirectory() {
        // Only a found directory is cached. A null result repeats the lookup on the next call,
        // while a cached one is not rechecked if it later disappears.
        if (sCustomFile == null) {
            for (String item : CUSTOM_ROOT_ARRAY) {
                File file = EngineerEnvironment.getAvailableSpecificDirectory(item);
                if (file != null) {
                    sCustomFile = file;
                    break;
                }
            }
        }
        return sCustomFile;
    }

    /**
     * Return directory of tree case for version.
     * <ul>
     *     <li>MY_VERSION_ROOT</li>
     * </ul>
     * Falls back to /system when the environment directory is not available.
     *
     * @return a non-null {@link File}
     */
    public static File getVersionDirectory() {
        if (sVersionFile == null) {
            for (String item : VERSION_ROOT_ARRAY) {
                File file = EngineerEnvironment.getAvailableSpecificDirectory(item);
                if (file != null) {
                    sVersionFile = file;
                    break;
                }
            }
        }
        // The /system fallback is cached as well, so a MY_VERSION_ROOT directory that appears
        // later is not picked up.
        if (sVersionFile == null) {
            sVersionFile = new File(DEFAULT_VERSION_ROOT_PATH);
        }
        return sVersionFile;
    }

    /**
     * Return the install directory of this apk package.
     * <ul>
     *     <li>MY_MANIFEST_ROOT</li>
     * </ul>
     *
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    public static File getManifestDirectory() {
        return EngineerEnvironment.getAvailableSpecificDirectory(MY_MANIFEST_ROOT);
    }

    /**
     * Return the directory of product information.
     * <ul>
     *     <li>MY_ENGINEER_ROOT</li>
     * </ul>
     *
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    public static File getEngineerDirectory() {
        return EngineerEnvironment.getAvailableSpecificDirectory(MY_ENGINEER_ROOT);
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

    /**
     * Return the directory of engineer cache.
     * @return a non-null {@link String} if successful, otherwise {@code null}
     */
    @Deprecated
    public static String getEngineerExternalCacheDir() {
        File file = new File(Environment.getExternalStorageDirectory(), "engineermode");
        // A plain file named engineermode in that place, or a failed mkdirs, gives null.
        if (!((file.exists() && file.isDirectory()) || file.mkdirs())) {
            file = null;
        }
        return file == null ? null : file.getAbsolutePath();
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

        // Falls back to /system and caches it. After that the environment is never read again,
        // even if the variable appears later.
        if (sProductFile == null) {
            sProductFile = new File(DEFAULT_VERSION_ROOT_PATH);
        }

        return sProductFile;
    }

    /**
     * The copy under the engineer root takes priority whenever its path exists. Otherwise the
     * product root is used, which always resolves because the product lookup defaults to /system.
     */
    public static File getEngineerConfigRootDir() {
        File engineerFile = new File(getEngineerDirectory(), ENGINEER_MODE_CONFIG_DIR);
        return engineerFile.exists() ? engineerFile : new File(getProductDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }

    public static File getMyCarrierEngineerConfigRootDir() {
        return new File(getMyCarrierDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }

    public static File getBigBallEngineerConfigRootDir() {
        return new File(getMyBigBallDirectory(), ENGINEER_MODE_CONFIG_DIR);
    }

    /**
     * Same as getEngineerConfigRootDir, with no separate per-project lookup.
     */
    public static File getEngineerConfigPrjDir() {
        return getEngineerConfigRootDir();
    }

    public static File getEngineerResDir() {
        return new File(getProductDirectory(), ENGINEER_MODE_RES_DIR);
    }

    /**
     * Return the directory of config resources.
     * <ul>
     * <li>the path is under /system_ext/etc/engineermode</li>
     * </ul>
     *
     * @return full path, eg. /system_ext/etc/engineermode
     */
    public static File getSystemExtEngineerConfigRootDir() {
        // Only builds the path; whether it exists is not checked.
        return new File(SYSTEM_EXT_ROOT_PATH, ENGINEER_MODE_CONFIG_DIR);
    }

    private static File getExternalFilesRootDir() {
        File dirFromContext;
        // Before loadEnvironment has stored a context, a fixed primary-storage path for this
        // package is used instead.
        if (sContext == null) {
            Log.i(TAG, "getExternalFilesRootDir sContext == null");
            dirFromContext = new File("/storage/emulated/0/Android/data/com.oplus.engineermode/files");
        } else {
            dirFromContext = sContext.getExternalFilesDir(null);
            Log.i(TAG, "getExternalFilesRootDir dirFromContext = " + dirFromContext);
        }
        return dirFromContext;
    }

    /**
     * get the directory of internal cache, it looks like this:
     * <p>
     * /data/user/0/package_name/cache/
     * </p>
     *
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    public static File getInternalCacheRootDir() {
        File dir = null;
        // Null until loadEnvironment has been called.
        if (sContext != null) {
            dir = sContext.getCacheDir();
        }
        return dir;
    }

    /**
     * @return {@code true} indicate external storage is available, otherwise not
     */
    public static boolean isExternalStorageMounted() {
        boolean bRet = false;
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * get the directory of internal cache, it looks like this:
     * <p>
     * /data/user/0/package_name/cache/##dir_name
     * </p>
     *
     * @param dirName specified sub directory
     * @return a non-null {@link File} if successful, otherwise {@code null}
     */
    public static File getInternalCacheDir(String dirName) {
        File dir = null;
        // A null or empty dirName returns the root itself without creating anything.
        if (TextUtils.isEmpty(dirName)) {
            dir = getInternalCacheRootDir();
        } else {
            dir = new File(getInternalCacheRootDir(), dirName);
            // A failed mkdirs is only logged and the path is still returned, so callers cannot
            // assume it exists.
            if (!(dir.exists() && dir.isDirectory()) && !dir.mkdirs()) {
                Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile()));
            }
        }
        return dir;
    }


    /**
     * get the directory of external files, it looks like this:
     * <p>
     * /sdcard/Android/data/package_name/files/
     * </p>
     *
     * @param dirName specified sub directory
     * @return the required directory
     */
    public static File getExternalFilesDir(String dirName) {
        File dir = null;
        if (TextUtils.isEmpty(dirName)) {
            dir = getExternalFilesRootDir();
        } else {
            dir = new File(getExternalFilesRootDir(), dirName);
            if (!(dir.exists() && dir.isDirectory()) && !dir.mkdirs()) {
                Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile()));
            }
        }
        return dir;
    }

    /**
     * get the shared storage directory.
     * Falls back to /data/misc/local_exchange/ when external storage is not
     * mounted or not readable and writable.
     *
     * @return the shared storage directory
     */
    public static File getExternalStorageDirFile() {
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory();
            // Mounted storage that is not both readable and writable also falls back. The fallback
            // path is neither checked nor created.
            if (!dir.canWrite() || !dir.canRead()) {
                dir = new File("/data/misc/local_exchange/");
            }
        } else {
            dir = new File("/data/misc/local_exchange/");
        }
        return dir;
    }

    /**
     * Get the debug file dir under /data/persist_log/engineermode
     *
     * @param dirName specified sub directory, can be null or empty
     * @return the required debug file dir.
     */
    public static File getEngineerModeDebugDirFile(String dirName) {
        File dir = new File(ENGINEER_MODE_DEBUG_DIR);
        if (!TextUtils.isEmpty(dirName)) {
            dir = new File(ENGINEER_MODE_DEBUG_DIR, dirName);
        }
        // Unlike the cache getters, the root itself is created here when dirName is empty. Failure
        // is only logged and the path is still returned.
        if (!(dir.exists() && dir.isDirectory()) && !dir.mkdirs()) {
            Log.e(TAG, String.format(Locale.US, "%s mkdirs failed", dir.getAbsoluteFile()));
        }
        return dir;
    }

    public static final String FILE_TYPE_LCD = "lcd";
    public static final String FILE_TYPE_TOUCH_PANEL = "tp";
    public static final String FILE_TYPE_SENSOR = "sensor";
    public static final String FILE_TYPE_AUDIO = "audio";
    public static final String FILE_TYPE_MOTOR = "motor";
    public static final String FILE_TYPE_CHARGER = "charger";
    public static final String FILE_TYPE_OTHERS = "others";
    public static final String FILE_TYPE_TEST_RECORD = "test_record";

    public static final String FILE_TYPE_FULL_AGING = "aging";
    public static final String FILE_TYPE_FULL_ANTI = "anti";
    public static final String FILE_TYPE_FINGERPRINT = "fingerprint";

    /**
     * load environment resource.
     *
     * @param context system context
     */
    public static void loadEnvironment(Context context) {
        // Must run before the context-based getters. Until then they return null or the fixed
        // fallback path. The context stays in a static field.
        sContext = context;
    }
}
