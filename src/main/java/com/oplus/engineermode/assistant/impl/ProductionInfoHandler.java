/*
 * Answers engineer shell commands that read or change production data on the device. onCommand
 * matches the exact command string, runs one handler and wraps its reply in an
 * EngineerShellCommandResult. Handlers read and write engineer data records by numeric id through
 * OplusEngineerManager, read system properties, and query Wi-Fi, Bluetooth, telephony, storage,
 * NFC, battery and usage services. The update commands take their value from getNextArgRequired,
 * so they only work while a command's arguments are being parsed. Every handler's result carries a
 * true flag even when its text reports failure; only an unknown command gets false.
 */
package com.oplus.engineermode.assistant.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.OplusUsageManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class ProductionInfoHandler extends EngineerShellCommand {
    private static final String TAG = "ProductionInfoHandler";
    /**
     * Returned after "OK:" by --query_version, unchanged.
     */
    public static final String ENGINEER_SHELL_VERSION = "240819";

    /**
     * Settings.Global key where queryIndicateInfo caches the Bluetooth address, so later calls can
     * skip switching Bluetooth on.
     */
    private static final String BLUETOOTH_ADDRESS = "bluetooth_address";
    /**
     * A factory version read from the data version file is kept only if it contains this marker;
     * otherwise a build property is used instead.
     */
    private static final String VERSION_PREFIX = "_";
    private static final String DATA_VERSION_PATH = "/data/engineermode/data_version";
    private static final String CDMA_FLAG_PROPERTY = "vendor.oplus.radio.cdma_flag";
    private static final String CDMA_FLAG_PROPERTY_MTK = "persist.sys.cdma_flag";
    /**
     * Matched as a plain substring of the download-mode record, including the quotes and the tab
     * after the colon, so the stored text must use exactly this spacing.
     */
    private static final String DOWNLOAD_MODE_PRODUCTION_LOGIN_MODE = "\"login_mode\":\t\"production\"";
    private static final String GET_COMPONENT_SERIAL_NUMBER = "getComponentSerialNumber";
    private static final String OPLUS_SERIAL_NO_PROPERTY = "persist.sys.oplus.serialno";
    /**
     * Pattern.matches checks the whole string, so a valid serial is exactly 15 characters, each an
     * uppercase letter from A to J.
     */
    private static final String OPLUS_SERIAL_NO_REG_STRING = "[A-J]{15}";
    private static final String OPLUS_FACTORY_NO_PROPERTY = "persist.sys.oplus.factory.no";
    /**
     * Feature list consulted by getComponentSerialNumber; an empty list makes --query_component_sn
     * answer "NOT SUPPORT".
     */
    private static final String ALLOW_QUERY_SN_APP_LIST_FEATURE_NAME = "allow_query_sn_app_list";

    public ProductionInfoHandler(Context context) {
        super(context);
    }

    @Override
    public EngineerShellCommandResult onCommand(String cmd) {
        EngineerShellCommandResult result;
        // Matching is exact and case-sensitive, including the leading "--". Handlers that return a
        // bare String are wrapped here with a true flag.
        switch (cmd) {
            case "--query_sd_card_exists":
                result = new EngineerShellCommandResult(true, querySDCardExists());
                break;
            case "--query_pcb_number":
                result = queryPCBNumber();
                break;
            case "--query_component_sn":
                result = new EngineerShellCommandResult(true, getComponentSerialNumber());
                break;
            case "--update_product_info":
                result = updateProductInfo();
                break;
            case "--query_product_info":
                result = queryProductInfo();
                break;
            case "--query_indicate_info":
                result = new EngineerShellCommandResult(true, "OK:" + queryIndicateInfo());
                break;
            case "--query_serial_number":
                result = querySerialNumber();
                break;
            case "--update_serial_number":
                result = updateSerialNumber();
                break;
            case "--query_factory_code":
                result = queryFactoryCode();
                break;
            case "--query_factory_version":
                result = queryFactoryVersioon();
                break;
            case "--query_download_status":
                result = queryDownloadStatus();
                break;
            case "--query_download_mode":
                result = queryDownloadMode();
                break;
            case "--reset_download_mode":
                result = resetDownloadMode();
                break;
            case "--query_battery_level":
                result = new EngineerShellCommandResult(true, "OK:" + getBatteryLevel());
                break;
            case "--query_cplc":
                result = getCplc();
                break;
            case "--query_meid_info":
                Log.e(TAG, "query_meid_info");
                result = queryCdmaandMeid();
                break;
            case "--query_version":
                result = new EngineerShellCommandResult(true, "OK:" + ENGINEER_SHELL_VERSION);
                break;
            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
        }
        return result;
    }

    @Deprecated
    private EngineerShellCommandResult queryProductInfo() {
        String tag = TAG;
        byte[] productInfo = OplusEngineerManager.readEngineerData(1000062);
        if (productInfo != null && productInfo.length > 256) {
            StringBuilder productInfoBuf = new StringBuilder();
            // Product info is stored as consecutive NUL-terminated 256-byte records
            for (int i = 0; i < productInfo.length / 256; i++) {
                String singleProductInfoString;
                byte[] singleProductInfoBuf = new byte[256];
                System.arraycopy(productInfo, i * 256, singleProductInfoBuf, 0, 256);
                try {
                    int length = 0;
                    while (true) {
                        // A slot with no NUL in all 256 bytes gets length 0, so it decodes to an
                        // empty string and is dropped rather than kept in full.
                        if (length >= 256) {
                            length = 0;
                            break;
                        } else if (singleProductInfoBuf[length] == 0) {
                            break;
                        } else {
                            length++;
                        }
                    }
                    singleProductInfoString = new String(singleProductInfoBuf, 0, length,
                            StandardCharsets.UTF_8);
                    if (!TextUtils.isEmpty(singleProductInfoString)) {
                        productInfoBuf.append(singleProductInfoString).append("\n");
                    }
                } catch (Exception e) {
                    Log.i(tag, e.getMessage());
                }
            }
            String productInfoString = productInfoBuf.toString();
            if (!TextUtils.isEmpty(productInfoString)) {
                // trim removes the newline left after the last slot.
                return new EngineerShellCommandResult(true, String.format(Locale.US,
                        "OK:%s", productInfoString.trim()));
            }
        }
        return new EngineerShellCommandResult(true, "FAIL:Query Product Info Fail");
    }

    @Deprecated
    private EngineerShellCommandResult updateProductInfo() {
        String productInfoString = getNextArgRequired();
        Log.i(TAG, String.format(Locale.US, "updateProductInfo product_info=%s", productInfoString));
        if (TextUtils.isEmpty(productInfoString) || !productInfoString.contains("=")
                || productInfoString.length() >= 256) {
            return new EngineerShellCommandResult(true, "FAIL:Invalid Parameter");
        }
        byte[] productInfoBuf = productInfoString.trim()
                .getBytes(StandardCharsets.UTF_8);
        if (OplusEngineerManager.saveEngineerData(1000061, productInfoBuf,
                productInfoBuf.length)) {
            return new EngineerShellCommandResult(true, "OK:Update Success");
        }
        return new EngineerShellCommandResult(true, "FAIL:Update Fail");
    }

    /**
     * Builds a report with one "Name: value" line per field, in a fixed order, ending with the
     * storage line. Any field it cannot get is written as the literal text "null", and WIFI2 is
     * always "null". If Wi-Fi is off, it is switched on and left on, with a 500 ms wait before the
     * MAC is read.
     */
    private String queryIndicateInfo() {
        WifiManager wifiManager = ((WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE));
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            SystemClock.sleep(500);
        }
        String[] wifiAddressArray;
        // Only the first factory MAC address is used. The value stays null when there is no
        // WifiManager or the address array is null or empty.
        String wifiAddress = (wifiManager == null || (wifiAddressArray =
                IWifiManagerImpl.getFactoryMacAddresses()) == null || wifiAddressArray.length <= 0) ? null : wifiAddressArray[0];
        if (TextUtils.isEmpty(wifiAddress)) {
            wifiAddress = "null";
        }
        String btAddress = Settings.Global.getString(mContext.getContentResolver(),
                BLUETOOTH_ADDRESS);
        if (TextUtils.isEmpty(btAddress)) {
            // Bluetooth is used only when no address is cached. If the adapter is off, it is
            // switched on for a 2 second wait, read, then switched off again, so the call blocks
            // for at least that long.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                String address;
                if (!bluetoothAdapter.isEnabled()) {
                    BluetoothAdapterImpl.enable(mContext);
                    SystemClock.sleep(2000);
                    address = BluetoothAdapterImpl.getAddress(mContext);
                    BluetoothAdapterImpl.disable(mContext);
                } else {
                    address = BluetoothAdapterImpl.getAddress(mContext);
                }
                btAddress = address;
            }
            // Caches the address that was found, so later reports read it from Settings instead of
            // switching Bluetooth on again.
            if (btAddress != null) {
                Settings.Global.putString(mContext.getContentResolver(),
                        BLUETOOTH_ADDRESS, btAddress);
            }
        }
        if (TextUtils.isEmpty(btAddress)) {
            btAddress = "null";
        }
        String pcbNumber = ExternFunction.getPCBNumber();
        if (TextUtils.isEmpty(pcbNumber)) {
            pcbNumber = "null";
        }
        // The carrier record id depends on the platform flag, and the bytes are turned into text
        // before trimming.
        byte[] carrierArray = ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK ?
                OplusEngineerManager.readEngineerData(1000023) :
                OplusEngineerManager.readEngineerData(1000008);
        String carrierString = OplusEngineerManager.transferByteArrayToString(carrierArray);
        if (TextUtils.isEmpty(carrierString)) {
            carrierString = "null";
        }
        String imeiOne = TelephonyDeviceInfo.getImei(mContext, 0);
        String imeiTwo = null;
        // The second IMEI comes from slot 1 only when GEMINI_SUPPORTED is set; otherwise it
        // repeats the first. If the first IMEI is null, the second is never read and both print as
        // "null".
        if (imeiOne != null) {
            imeiTwo = ProjectFeatureOptions.GEMINI_SUPPORTED ? TelephonyDeviceInfo.getImei(mContext, 1) : imeiOne;
        } else {
            Log.e(TAG, "get device info is null");
        }
        if (TextUtils.isEmpty(imeiOne)) {
            imeiOne = "null";
        }
        if (TextUtils.isEmpty(imeiTwo)) {
            imeiTwo = "null";
        }
        String meId = TelephonyDeviceInfo.getMeid(mContext);
        if (TextUtils.isEmpty(meId)) {
            meId = "null";
        }
        String guId = TelephonyDeviceInfo.getGUID(mContext);
        if (TextUtils.isEmpty(guId)) {
            guId = "null";
        }
        StringBuilder indicateBuf = new StringBuilder();
        indicateBuf.append("WIFI: ").append(wifiAddress).append("\n")
                .append("WIFI2: ").append("null").append("\n")
                .append("BT: ").append(btAddress).append("\n")
                .append("PCBA: ").append(pcbNumber).append("\n")
                .append("Carrier: ").append(carrierString.trim()).append("\n")
                .append("IMEI1: ").append(imeiOne).append("\n")
                .append("IMEI2: ").append(imeiTwo).append("\n")
                .append("MEID: ").append(meId).append("\n")
                .append("GUID: ").append(guId).append("\n")
                .append(getStorageInfo());
        return indicateBuf.toString();
    }

    /**
     * Sizes are in KiB (bytes / 1024) for the filesystem that holds the app's files directory, and
     * Used is Total minus Free. For example, 2097152 total bytes and 1048576 available bytes give
     * "Total:2048, Used:1024, Free:1024". The line has no trailing newline because it ends the
     * report.
     */
    private String getStorageInfo() {
        long totalDisk = getTotalDiskSize(mContext) / 1024;
        long availableDisk = getAvailableDiskSize(mContext) / 1024;
        return String.format(Locale.US, "Storage: Total:%d, Used:%d, Free:%d",
                totalDisk, totalDisk - availableDisk, availableDisk);
    }

    private long getAvailableDiskSize(Context context) {
        // Space counted as free is space this app can use: available blocks times block size, not
        // all free blocks.
        StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    private long getTotalDiskSize(Context context) {
        return new StatFs(context.getFilesDir().getAbsolutePath()).getTotalBytes();
    }

    private boolean isOplusSerialNoValid(String oplusSerialNo) {
        // The isEmpty check makes a null or empty value invalid before the regex runs.
        return !TextUtils.isEmpty(oplusSerialNo) && Pattern.matches(OPLUS_SERIAL_NO_REG_STRING,
                oplusSerialNo);
    }

    private EngineerShellCommandResult updateSerialNumber() {
        // The serial is saved to its engineer record first, and the property is set only after
        // that save succeeds. A failure to set the property is only logged, and the reply still
        // says success. querySerialNumber reads the property, not the record.
        String serialNumber = getNextArgRequired();
        Log.i(TAG, "updateSerialNumber sn = " + serialNumber);
        if (!isOplusSerialNoValid(serialNumber)) {
            return new EngineerShellCommandResult(true, "FAIL:Invalid Parameter");
        }
        byte[] snBuf = serialNumber.getBytes(StandardCharsets.UTF_8);
        if (OplusEngineerManager.saveEngineerData(1000058, snBuf, snBuf.length)) {
            try {
                SystemProperties.setAsSystemServer(OPLUS_SERIAL_NO_PROPERTY, serialNumber);
            } catch (Exception e) {
                Log.i(TAG, "set OPLUSserial no caught exception : " + e.getMessage());
            }
            return new EngineerShellCommandResult(true, "OK:Update Success");
        }
        return new EngineerShellCommandResult(true, "FAIL:Update Fail");
    }

    private EngineerShellCommandResult queryFactoryCode() {
        // Reads only the property, with empty as the default, so an unset property gives
        // "FAIL:Access Fail".
        String factoryCode = SystemProperties.get(OPLUS_FACTORY_NO_PROPERTY, "");
        if (!TextUtils.isEmpty(factoryCode)) {
            return new EngineerShellCommandResult(true, String.format(Locale.US, "OK:%s", factoryCode));
        }
        return new EngineerShellCommandResult(true, "FAIL:Access Fail");
    }

    private EngineerShellCommandResult queryFactoryVersioon() {
        // The file is read only if it exists. Its content is replaced by a build property chosen
        // by platform when it is missing, empty, or lacks the "_" marker. Only the "Unknown"
        // default, used when that property is not set, leads to FAIL.
        String factoryVersion = null;
        File dataVersionFile = new File(DATA_VERSION_PATH);
        if (dataVersionFile.exists()) {
            factoryVersion = FileOperationHelper.readStringFromFile(TAG, DATA_VERSION_PATH);
        }

        if (TextUtils.isEmpty(factoryVersion) || !factoryVersion.contains(VERSION_PREFIX)) {
            factoryVersion = ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK ?
                    SystemProperties.get("ro.vendor.mediatek.version.release", "Unknown") :
                    SystemProperties.get("ro.build.display.full_id", "Unknown");
        }

        if ("Unknown".equals(factoryVersion)) {
            return new EngineerShellCommandResult(true, "FAIL:Properties is empty");
        }
        return new EngineerShellCommandResult(true, "OK:" + factoryVersion);
    }

    private EngineerShellCommandResult queryDownloadMode() {
        // An unreadable or empty record, or one without the production login marker, is reported
        // as "Switch is Off". That is still an OK reply, never FAIL.
        String downloadMode = OplusEngineerManager.transferByteArrayToString(OplusEngineerManager.readEngineerData(1000057));
        if (!TextUtils.isEmpty(downloadMode) && downloadMode.contains(DOWNLOAD_MODE_PRODUCTION_LOGIN_MODE)) {
            return new EngineerShellCommandResult(true, "OK:Switch is On");
        }
        return new EngineerShellCommandResult(true, "OK:Switch is Off");
    }

    private EngineerShellCommandResult resetDownloadMode() {
        // Writes a single zero byte to the download-mode reset record. The reply reflects only
        // whether the save succeeded.
        byte[] downloadModeBuf = new byte[1];
        if (OplusEngineerManager.saveEngineerData(1000056, downloadModeBuf,
                downloadModeBuf.length)) {
            return new EngineerShellCommandResult(true, "OK:Reset Success");
        }
        return new EngineerShellCommandResult(true, "FAIL:Reset Fail");
    }

    private EngineerShellCommandResult queryPCBNumber() {
        // getPCBNumber is called twice: once for the empty check and again for the reply text.
        if (TextUtils.isEmpty(ExternFunction.getPCBNumber())) {
            return new EngineerShellCommandResult(true, "FAIL:Access Fail");
        }
        return new EngineerShellCommandResult(true, "OK:" + ExternFunction.getPCBNumber());
    }

    private EngineerShellCommandResult queryDownloadStatus() {
        // Success needs "download over" to appear anywhere in the status string. A null status is
        // reported as not finished.
        String downloadStatus = EngineerHidlHelper.getDownloadStatusString();
        if (downloadStatus != null && downloadStatus.contains("download over")) {
            return new EngineerShellCommandResult(true, "OK:Download Over");
        }
        return new EngineerShellCommandResult(true, "FAIL:Download Not Finished");
    }

    private EngineerShellCommandResult querySerialNumber() {
        // A property that is set but does not match the serial pattern is reported as "FAIL:Access
        // Fail", just like an unset one.
        String snProperity = SystemProperties.get(OPLUS_SERIAL_NO_PROPERTY, "");
        if (isOplusSerialNoValid(snProperity)) {
            return new EngineerShellCommandResult(true, String.format(Locale.US, "OK:%s", snProperity));
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Access Fail");
        }
    }

    private int getBatteryLevel() {
        // Refreshes a new BatteryMonitor on each call and returns its level. The reply adds "OK:"
        // in front of the number.
        return new BatteryMonitor().updateLocked().mBatteryLevel;
    }

    private String querySDCardExists() {
        // Returns found at the first volume whose disk is an SD card. A missing StorageManager or
        // an empty volume list gives "Not Found". Any exception while listing volumes gives FAIL.
        StorageManager storageManager = ((StorageManager) this.mContext.
                getSystemService(Context.STORAGE_SERVICE));
        try {
            List<VolumeInfo> disks;
            if (storageManager != null) {
                disks = storageManager.getVolumes();
            } else {
                disks = null;
            }
            if (disks != null) {
                for (VolumeInfo info : disks) {
                    if (info.disk != null && info.disk.isSd()) {
                        return "OK:SD Card Found";
                    }
                }
            }
            return "OK:SD Card Not Found";
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return "FAIL:Access Fail";
        }
    }

    private EngineerShellCommandResult getCplc() {
        String cplc;
        // When nfc.support_japan_felica is true, the NFC adapter is not queried at all and the
        // reply is always FAIL.
        boolean isCtsVerify = SystemProperties.getBoolean("nfc.support_japan_felica", false);
        if (!isCtsVerify && !TextUtils.isEmpty(cplc = INfcAdapterImpl.getCplc())) {
            return new EngineerShellCommandResult(true, "OK:" + cplc);
        }
        return new EngineerShellCommandResult(true, "FAIL:Access Fail");
    }

    private EngineerShellCommandResult queryCdmaandMeid() {
        // PASS means the CDMA flag and the MEID agree: both present or both absent. For example, a
        // set flag with no MEID gives "FAIL", "MEID: null" and "CDMA: Support". The reply has no
        // "OK:" prefix, and each field is on its own line.
        String status;
        boolean isMtk = BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK;
        String meid = TelephonyDeviceInfo.getMeid(this.mContext);
        // An MEID of "0" is treated the same as a missing one.
        if (TextUtils.isEmpty(meid) || meid.equals("0")) {
            meid = "null";
        }
        Log.i(TAG, "isMtkPlatform: " + isMtk);
        // The platform flag picks which property holds the CDMA flag. Any non-empty value counts
        // as CDMA support.
        String cdmaFlag = isMtk ? SystemProperties.get(CDMA_FLAG_PROPERTY_MTK, "") :
                SystemProperties.get(CDMA_FLAG_PROPERTY, "");
        Log.i(TAG, "cdmaFlag: " + cdmaFlag);
        if ((!cdmaFlag.equals("") && !meid.equals("null")) ||
                (cdmaFlag.equals("") && meid.equals("null"))) {
            status = "PASS";
        } else {
            status = "FAIL";
        }
        String cdmaStatus = cdmaFlag.equals("") ? "Non-Support" : "Support";
        return new EngineerShellCommandResult(true, status + "\nMEID: " + meid + "\nCDMA: " + cdmaStatus);
    }

    private String getComponentSerialNumber() {
        // Reflection calls getComponentSerialNumber on the usage manager; if it is missing or
        // fails, the reply is "NOT SUPPORT". Bundle keys are counted by kind, then read back as
        // kind plus index from 0. Output is "OK", then the count, then screen, battery and camera
        // lines. For keys screen0, camera0 and camera1, the reply is
        // "OK\n3\nscreen0_sn:…\ncamera0_sn:…\ncamera1_sn:…".
        List<String> allowList = AppFeatureProviderUtils.getStringList(mContext.getContentResolver(),
                ALLOW_QUERY_SN_APP_LIST_FEATURE_NAME);
        if (allowList.size() == 0) {
            return "NOT SUPPORT";
        }

        int screenCount = 0;
        int cameraCount = 0;
        int batteryCount = 0;
        OplusUsageManager usageManager = OplusUsageManager.getOplusUsageManager();
        Bundle bundle;
        try {
            Method method = OplusUsageManager.class.getDeclaredMethod(GET_COMPONENT_SERIAL_NUMBER);
            bundle = (Bundle) method.invoke(usageManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, GET_COMPONENT_SERIAL_NUMBER + " failed:");
            e.printStackTrace();
            return "NOT SUPPORT";
        }
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The checks run in order, so a key containing both "screen" and "camera" counts
                // only as a screen.
                if (key.contains("screen")) {
                    screenCount++;
                } else if (key.contains("camera")) {
                    cameraCount++;
                } else if (key.contains("battery")) {
                    batteryCount++;
                }
            }
        }

        StringBuilder buffer = new StringBuilder("OK\n");
        int count = screenCount + cameraCount + batteryCount;
        buffer.append(count).append("\n");
        // A null bundle leaves every count at zero, so these loops never read it. A key missing
        // from the expected index sequence prints as "null".
        for (int i = 0; i < screenCount; i++) {
            String key = "screen" + i;
            String sn = bundle.getString(key);
            buffer.append(key).append("_sn").append(":").append(sn).append("\n");
        }
        for (int i = 0; i < batteryCount; i++) {
            String key = "battery" + i;
            String sn = bundle.getString(key);
            buffer.append(key).append("_sn").append(":").append(sn).append("\n");
        }
        for (int i = 0; i < cameraCount; i++) {
            String key = "camera" + i;
            String sn = bundle.getString(key);
            buffer.append(key).append("_sn").append(":").append(sn).append("\n");
        }

        // Removes the final newline. An empty bundle therefore yields "OK\n0".
        int last = buffer.lastIndexOf("\n");
        if (last != -1) buffer.deleteCharAt(last);
        return buffer.toString();
    }
}
