/*
 * Builds WirelessConfig objects from properties-format text taken from several sources: a config
 * file found under /etc/engineermode/, an app asset, a file under external storage, a raw string,
 * or intent extras. It can also write a config back to external storage. Override sources go
 * through mergeWirelessTestConfig, which replaces only keys the base config already has and builds
 * a new config. The internal config is usually loaded first and then passed in as the base for
 * external or intent overrides.
 */
package com.oplus.engineermode.wireless.wirelesstest;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wireless.WirelessConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class WirelessTestConfigManager {
    private static final String TAG = "WirelessTestConfigManager";
    public static final String WIFI_SOCKET_DEFAULT_CONFIG = "wifi_socket_config.ini";
    public static final String WIFI_ADB_DEFAULT_CONFIG = "wifi_adb_config.ini";

    private static WirelessTestConfigManager sWirelessTestConfigManager;

    /**
     * get instance
     *
     * @return WirelessTestConfigManager
     */
    public static WirelessTestConfigManager getInstance() {
        // Created lazily on the first call, then reused for every later call.
        if (sWirelessTestConfigManager == null) {
            sWirelessTestConfigManager = new WirelessTestConfigManager();
        }
        return sWirelessTestConfigManager;
    }

    /**
     * The asset of the same name is read only when the component lookup yields null.
     */
    public WirelessConfig getInternalWirelessTestConfig(Context mContext, String mTargetWifiConfig) {
        WirelessConfig mInternalWirelessTestConfig
                = getInternalWirelessTestConfigFromComponent(mTargetWifiConfig);
        if (mInternalWirelessTestConfig == null) {
            mInternalWirelessTestConfig = getInternalWirelessTestConfigFromAsset(
                    mContext, mTargetWifiConfig);
        }
        return mInternalWirelessTestConfig;
    }

    private WirelessConfig getInternalWirelessTestConfigFromAsset(Context mContext, String mTargetWifiConfig) {
        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = null;
        try {
            // A missing asset throws IOException here, which makes this method return null.
            inputStream = assetManager.open(mTargetWifiConfig);
            Properties properties = new Properties();
            properties.load(inputStream);
            return WirelessConfig.getInstance(properties);
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    private WirelessConfig getInternalWirelessTestConfigFromComponent(String mTargetWifiConfig) {
        // PathPolicyUtils picks the highest-priority copy of the named file under
        // /etc/engineermode/; null means no copy was found, which lets the caller fall back to
        // assets.
        File mConfigFile = PathPolicyUtils.getCfgTopPriorityFile(mTargetWifiConfig, "/etc/engineermode/");
        if (mConfigFile == null) {
            return null;
        }
        return getWirelessTestConfig(mConfigFile);
    }

    public WirelessConfig getNFCWirelessTestConfig(String nfcConfigString) {
        // The string is parsed as properties text, with one key=value pair per line.
        return getWirelessTestConfig(nfcConfigString);
    }

    public WirelessConfig getExternalWirelessTestConfig(String configFileName) {
        // Unlike the two-argument overload, this reads the external file as a complete config and
        // does not merge it onto a base.
        return getWirelessTestConfig(new File(EngineerEnvironment.getExternalStorageDirFile(), configFileName));
    }

    public WirelessConfig getExternalWirelessTestConfig(WirelessConfig internalConfig, String configFileName) {
        Properties properties = getWirelessTestProperties(new File(EngineerEnvironment.getExternalStorageDirFile(),
                configFileName));
        // If the external file is absent, is not a regular file or cannot be read, the internal
        // config is returned unchanged.
        if (properties != null) {
            return mergeWirelessTestConfig(internalConfig, properties);
        }
        return internalConfig;
    }

    /**
     * get Wireless Config From Intent
     *
     * @param baseConfig --
     * @param receivedIntent   --
     * @return WirelessConfig
     */
    public WirelessConfig getWirelessConfigFromIntent(WirelessConfig baseConfig,
                                                      Intent receivedIntent) {
        if (receivedIntent != null) {
            Properties properties = new Properties();
            Bundle bundle = receivedIntent.getExtras();
            if (bundle != null) {
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    if (!TextUtils.isEmpty(key)) {
                        // Only String, Float, Integer and Boolean extras are copied, and other
                        // types are silently skipped. Floats use %f, so 1.5 becomes "1.500000";
                        // the integer 42 becomes "42"; booleans become "true" or "false".
                        if (value instanceof String) {
                            properties.setProperty(key, bundle.getString(key));
                        } else if (value instanceof Float) {
                            properties.setProperty(key, String.format(Locale.US,
                                    "%f", bundle.getFloat(key)));
                        } else if (value instanceof Integer) {
                            properties.setProperty(key, String.format(Locale.US,
                                    "%d", bundle.getInt(key)));
                        } else if (value instanceof Boolean) {
                            properties.setProperty(key, String.format(Locale.US,
                                    "%b", bundle.getBoolean(key)));
                        }
                    }
                }
            }

            Log.i(TAG, "properties from intent = " + properties.toString());

            // Only extras whose keys already exist in baseConfig take effect; any other extras are
            // dropped by the merge.
            return mergeWirelessTestConfig(baseConfig, properties);
        }
        return baseConfig;
    }

    /**
     * use properties as replacers to update the WirelessConfig
     *
     * @param baseConfig WirelessConfig to execute replaced
     * @param properties properties as replacers which should include key-value pairs need
     * @return new WirelessConfig if baseConfig and properties are not null
     */
    public WirelessConfig mergeWirelessTestConfig(WirelessConfig baseConfig, Properties properties) {
        // A null base yields null, while null properties return the same base object rather than a
        // new one.
        if (baseConfig == null) {
            return null;
        }

        if (properties == null) {
            return baseConfig;
        }

        Properties baseProperties = baseConfig.toProperties();

        String newValue;

        // The loop walks the base keys only. For example, a base with ssid=A merged with overrides
        // ssid=B and foo=1 gives ssid=B, and foo is ignored.
        for (String key : baseProperties.stringPropertyNames()) {
            if (!TextUtils.isEmpty(key) && properties.containsKey(key)) {
                newValue = properties.getProperty(key);
                // getProperty returns null for a key whose value is not a String, and that case is
                // stored as an empty string.
                baseProperties.setProperty(key, newValue == null ? "" : newValue);
                Log.i(TAG, "setProperty key = " + key + ", value = " + newValue);
            }

        }
        // The config is always rebuilt from the merged properties, so a new object comes back
        // whenever the early returns do not apply.
        return WirelessConfig.getInstance(baseProperties);
    }


    private Properties getWirelessTestProperties(String configString) {
        Log.i(TAG, "getWirelessTestProperties, configString = " + configString);

        StringReader reader = null;
        try {
            Properties properties = new Properties();
            // Reading from an in-memory string, so an IOException is not expected in practice.
            reader = new StringReader(configString);
            properties.load(reader);
            return properties;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private Properties getWirelessTestProperties(File configFile) {
        Log.i(TAG, "getWirelessTestProperties, configFile = " + configFile.getAbsolutePath());
        // A missing path or a directory yields null rather than an exception, and so does a read
        // failure below.
        if (configFile.exists() && configFile.isFile()) {
            FileReader fileReader = null;
            Properties properties;
            try {
                fileReader = new FileReader(configFile);
                properties = new Properties();
                properties.load(fileReader);
                Log.i(TAG, "getWirelessTestProperties, properties from file = " + properties.toString());
                return properties;
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
                return null;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        } else {
            return null;
        }
    }

    private WirelessConfig getWirelessTestConfig(String configString) {
        Log.i(TAG, "getWirelessTestConfig, configString = " + configString);

        Properties properties = getWirelessTestProperties(configString);

        // The properties may be null here when parsing failed, and the result then depends on
        // WirelessConfig.getInstance.
        return WirelessConfig.getInstance(properties);
    }

    private WirelessConfig getWirelessTestConfig(File configFile) {
        Log.i(TAG, "getWirelessTestConfig, configFile = " + configFile.getAbsolutePath());

        Properties properties = getWirelessTestProperties(configFile);

        return WirelessConfig.getInstance(properties);
    }

    /**
     * save WirelessTestConfig to external memory file
     */
    public void saveWirelessTestConfigToFile(WirelessConfig content, String configFile) {
        // content must be non-null, because it is converted to properties before any file checks.
        Properties properties = content.toProperties();
        File configFileConfig = new File(EngineerEnvironment.getExternalStorageDirFile(), configFile);

        File parentPath = configFileConfig.getParentFile();
        if (parentPath != null) {
            // Missing parent directories are created first. If that fails, or writing throws,
            // nothing is saved and the failure is only logged.
            if (parentPath.exists() || parentPath.mkdirs()) {
                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(configFileConfig);
                    // Properties.store writes configFile as a header comment followed by a
                    // timestamp comment, then every key=value pair.
                    properties.store(fileWriter, configFile);
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
