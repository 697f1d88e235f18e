/*
 * Handles engineer-mode shell commands for Wi-Fi test tooling by mapping each command string in
 * onCommand to one action. The actions toggle system properties and secure settings, start or stop
 * services, launch a test activity, store site test data, or report the current access point and
 * scan results. Most commands take their options from the Intent that Utils.parseCommandArgs
 * builds for this command. Every supported command returns a result flagged true, and success or
 * failure shows only in the "OK:" or "FAIL:" prefix of the message. The Wi-Fi connect command
 * blocks for up to ten seconds until a callback fills a shared pending result.
 */
package com.oplus.engineermode.assistant.impl;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.assistant.EngineerWifiHelper;
import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.assistant.Utils;
import com.oplus.engineermode.assistant.WifiStateMonitorService;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;
import com.oplus.engineermode.wireless.SiteTestData;
import com.oplus.engineermode.wireless.WifiAdbHelper;
import com.oplus.engineermode.wireless.wirelesstest.WirelessTestAssistant;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WirelessAssistant extends EngineerShellCommand {

    private static final String TAG = "WirelessAssistant";

    /**
     * String forms of the booleans, "true" and "false", used both as stored setting values and as
     * the expected text of string extras.
     */
    private static final String ENABLE = Boolean.toString(true);
    private static final String DISABLE = Boolean.toString(false);

    /**
     * Extra key whose value must equal ENABLE exactly for --update_site_data to also launch the
     * Wi-Fi MMI activity.
     */
    private static final String EXECUTE_LAUNCH_WIFI_MMI = "execute_launch_wifi_mmi";
    /**
     * Secure settings key written by setWifiMMINotExitMode.
     */
    private static final String WIFI_MMI_NOT_EXIT_MODE = "wifi_mmi_not_exit_mode";

    // Site related constants
    private static final String SITE_DATE_CLEAR = "site_data_clear";
    /**
     * Extra key for the site color, given as hex digits without a leading '#' because isColor adds
     * it.
     */
    private static final String TARGET_SITE_COLOR = "site_color";
    private static final String TARGET_SITE_NAME = "target_site_name";
    private static final String TARGET_SITE_MESSAGE = "target_site_message";
    /**
     * Secure settings key set to ENABLE after site data is cleared or saved.
     */
    private static final String UPDATE_SITE_DATA = "update_site_data";

    /**
     * Replaced with a fresh instance on each --execute_wifi_connect. The feedback callback
     * completes it, and onCommand waits on it.
     */
    private PendingResult<String> mStrPendingResult;

    public WirelessAssistant(Context context) {
        super(context);
    }

    /**
     * Returns a result with success false only for unknown commands. Every recognised command
     * reports true and puts its outcome in the message text.
     */
    @Override
    protected EngineerShellCommandResult onCommand(String command) {
        EngineerShellCommandResult result;
        Intent intent;
        String tempRet;
        switch (command) {
            case "--execute_switch_wifi_mmi":
                final Intent parseCommandSwitchWifiArgs = Utils.parseCommandArgs(this);
                final boolean enable = parseCommandSwitchWifiArgs.getBooleanExtra("enable", true);
                EMLog.d(String.format(Locale.US, "onHandleIntent enable = %s", enable));
                // Both properties get the same value. Only bootenable is read back to confirm the
                // change.
                SystemProperties.set("persist.sys.oplus.bootenable", enable ? ENABLE : DISABLE);
                SystemProperties.set("persist.sys.oplus.nobootanimation",
                        enable ? ENABLE : DISABLE);
                // The read defaults to false, so if the property cannot be read back, a request to
                // enable reports FAIL and a request to disable reports OK.
                boolean realEnable = SystemProperties.getBoolean("persist.sys.oplus.bootenable", false);
                if (realEnable == enable) {
                    tempRet = "OK:Switch Wifi MMI Success";
                    result = new EngineerShellCommandResult(true, tempRet);
                } else {
                    tempRet = "FAIL:Switch Wifi MMI Fail";
                    result = new EngineerShellCommandResult(true, tempRet);
                }
                break;
            case "--update_wifi_mmi_not_exit_mode":
                final Intent parseCommandWifiModeArgs = Utils.parseCommandArgs(this);
                final boolean enableWifinitExit = parseCommandWifiModeArgs.getBooleanExtra("enable", true);
                boolean setSuccess = setWifiMMINotExitMode(enableWifinitExit);
                if (setSuccess) {
                    tempRet = "OK:Set Wifi MMI Not Exit Mode " + enableWifinitExit + " Success";
                    result = new EngineerShellCommandResult(true, tempRet);
                } else {
                    tempRet = "FAIL:Set Wifi MMI Not Exit Mode " + enableWifinitExit + " Fail";
                    result = new EngineerShellCommandResult(true, tempRet);
                }
                break;
            case "--start_monitor_wifi_state_change":
                // Two positional arguments are forwarded unchanged as string extras "yTime" and
                // "zTime" to the monitor service.
                String yTime = getNextArgRequired();
                String zTime = getNextArgRequired();
                Log.d(TAG, "yTime = " + yTime + " ; zTime = " + zTime);
                Intent monitorIt = new Intent();
                ComponentName comp = new ComponentName(mContext.getPackageName(),
                        WifiStateMonitorService.class.getName());
                monitorIt.putExtra("yTime", yTime);
                monitorIt.putExtra("zTime", zTime);
                monitorIt.setComponent(comp);
                // startService returns the started component, or null if the service could not be
                // started, so an equal component means success.
                ComponentName compRet = mContext.startService(monitorIt);
                if (comp.equals(compRet)) {
                    tempRet = "OK:Start WIFI MONITOR Server Success";
                    result = new EngineerShellCommandResult(true, tempRet);
                } else {
                    tempRet = "FAIL:Start WIFI MONITOR Server Fail";
                    result = new EngineerShellCommandResult(true, tempRet);
                }
                break;
            case "--stop_monitor_wifi_state_change":
                Intent monitorServiceStopIt = new Intent(mContext, WifiStateMonitorService.class);
                // Stopping always reports success, whether or not the service was running.
                mContext.stopService(monitorServiceStopIt);
                result = new EngineerShellCommandResult(true, "OK:Stop WIFI MONITOR Server Success");
                break;
            case "--execute_launch_wifi_mmi":
                final Intent parseCommandWifiMmiArgs = Utils.parseCommandArgs(this);
                tempRet = startWifiMMI(parseCommandWifiMmiArgs);
                result = new EngineerShellCommandResult(true, tempRet);
                break;
            case "--execute_launch_stop_wifi_mmi":
                ComponentName componentName = new ComponentName(mContext.getPackageName(),
                        WirelessTestAssistant.class.getName());
                // When the service is not running, nothing is started and the command still
                // reports OK.
                if (!ApplicationUtils.isServiceInstanceRunning(mContext, componentName)) {
                    result = new EngineerShellCommandResult(true, "OK:WirelessTest Service Not Exist");
                    break;
                }
                intent = new Intent();
                // The close request reaches the running service through startService with
                // LAUNCH_MODE set to COMMAND_CLOSE, not through stopService.
                intent.putExtra("LAUNCH_MODE", "COMMAND_CLOSE");
                intent.setComponent(componentName);
                ComponentName stopComponentName = mContext.startService(intent);
                if (componentName.equals(stopComponentName)) {
                    tempRet = "OK:Stop WirelessTest Service Success";
                    result = new EngineerShellCommandResult(true, tempRet);
                } else {
                    tempRet = "FAIL:Stop WirelessTest Service Fail";
                    result = new EngineerShellCommandResult(true, tempRet);
                }
                break;
            case "--update_site_data":
                final Intent parseCommandSiteArgs = Utils.parseCommandArgs(this);
                // Clearing takes priority. When site_data_clear is "true", only the clear result
                // is returned, and saving and launching are skipped.
                tempRet = clearSiteTestData(parseCommandSiteArgs);
                if (tempRet != null) {
                    result = new EngineerShellCommandResult(true, tempRet);
                    break;
                }
                String saveDataRet = saveSiteTestData(parseCommandSiteArgs);
                Log.d(TAG, "saveDataRet = " + saveDataRet);
                final String isExecuteLaunchWifiMmi = parseCommandSiteArgs.getStringExtra(EXECUTE_LAUNCH_WIFI_MMI);
                // The launch is optional and needs the extra to equal "true" exactly. Without it,
                // only the save message is returned.
                if (isExecuteLaunchWifiMmi == null || !isExecuteLaunchWifiMmi.equals(ENABLE)) {
                    result = new EngineerShellCommandResult(true, saveDataRet);
                    break;
                }
                tempRet = startWifiMMI(parseCommandSiteArgs);
                // Result example: a successful launch and save gives "OK:Launch Wifi MMI
                // Success,OK:Update Site Persist Data Success , Notify Data true".
                result = new EngineerShellCommandResult(true, tempRet + "," + saveDataRet);
                break;
            case "--execute_wifi_connect":
                Log.d(TAG, "execute wifi connect");
                try {
                    // A new pending result is made before the service starts, so the callback
                    // registered below completes this call's instance.
                    mStrPendingResult = new PendingResult<>(null);
                    final Intent parseCommandWifiConnectArgs = Utils.parseCommandArgs(this);
                    ComponentName wifiHelperComponent = new ComponentName(mContext.getPackageName(),
                            EngineerWifiHelper.class.getName());
                    parseCommandWifiConnectArgs.setComponent(wifiHelperComponent);
                    parseCommandWifiConnectArgs.setAction(
                            "com.oplus.engineermode.assistant.EngineerWifiHelper.connectTargetAP");
                    parseCommandWifiConnectArgs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The parsed arguments are retargeted to the helper service with the connect
                    // action and passed on as its extras.
                    ComponentName wifiCompRet = mContext.startService(parseCommandWifiConnectArgs);
                    if (wifiHelperComponent.equals(wifiCompRet)) {
                        // Feedback is set up only after the service has started. The registered
                        // callback copies the message it receives into the pending result.
                        LocalCommandFeedback.init();
                        LocalCommandFeedback.getInstance().registerCommandFeedback(
                                new LocalCommandFeedback.CommandCallback() {
                                    @Override
                                    public void onCommandHandled(String msg) {
                                        mStrPendingResult.setResult(msg);
                                    }
                                });
                        // Waits at most ten seconds. An empty or null message, including one left
                        // by a timeout, becomes "FAIL:Error".
                        tempRet = mStrPendingResult.await(10L, TimeUnit.SECONDS);
                        if (!TextUtils.isEmpty(tempRet)) {
                            result = new EngineerShellCommandResult(true, tempRet);
                        } else {
                            tempRet = "FAIL:Error";
                            result = new EngineerShellCommandResult(true, tempRet);
                        }
                        LocalCommandFeedback.deinit();
                    } else {
                        tempRet = "FAIL:Update Wifi State Fail";
                        result = new EngineerShellCommandResult(true, tempRet);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "exception caught " + e.getMessage());
                    tempRet = "FAIL:ERROR";
                    result = new EngineerShellCommandResult(true, tempRet);
                }
                break;
            case "--query_ap_info":
                Log.i(TAG, "query_ap_info ");
                tempRet = getApInfo();
                // When no connection info is available, getApInfo returns null, and the message
                // becomes "OK:null".
                result = new EngineerShellCommandResult(true, "OK:" + tempRet);
                break;
            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
                break;
        }
        return result;
    }

    /**
     * Builds a multi-line report of the Wi-Fi state, the connected access point's SSID, BSSID,
     * MAC, RSSI and channel, followed by the scan summary. Returns null when getConnectionInfo
     * gives null.
     */
    private String getApInfo() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        StringBuffer scanResults = handleScanResultsAvailable();
        int wifiState = wifiManager.getWifiState();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int frequency = wifiInfo.getFrequency();
            int currChannel = getChannelByFrequency(frequency);
            String macAddr = "";
            // The MAC address is read only when NEARBY_WIFI_DEVICES is granted. Otherwise the
            // report shows an empty MAC field.
            int permissionState = ActivityCompat.checkSelfPermission(
                    mContext, Manifest.permission.NEARBY_WIFI_DEVICES);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                macAddr = wifiInfo.getMacAddress();
            }
            return "Wifi State: " + wifiState + "\n"
                    + "SSID: " + wifiInfo.getSSID() + "\n"
                    + "BSSID: " + wifiInfo.getBSSID() + "\n"
                    + "MAC Addr: " + macAddr + "\n"
                    + "RSSI: " + wifiInfo.getRssi() + "\n"
                    + "CurrentChannel: " + currChannel + "\n"
                    + "scanResults: " + scanResults;
        }
        return null;
    }

    /**
     * Converts a frequency in MHz to a Wi-Fi channel number, or -1 if it is not a known channel.
     * Each band first computes a candidate channel and then keeps it only if getChannelFrequency
     * maps it back to the same frequency, which rejects frequencies between grid points.
     */
    public int getChannelByFrequency(int frequency) {
        int channel;
        // 2G 2412 ~ 2484 MHz
        if (frequency >= 2412 && frequency <= 2484) {
            // 2.4 GHz channels sit 5 MHz apart from channel 1 at 2412, and 2484 is the special
            // case channel 14. For example, 2437 gives (25/5)+1 = 6, and 2415 gives 1, which maps
            // back to 2412 and is rejected.
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }
        // 5G 5180 ~ 5320 MHz & 5500 ~ 5700 MHz & 5745 ~ 5825 MHz
        if (frequency >= 5180 && frequency <= 5320) {
            // 5 GHz channels sit 20 MHz and 4 channel numbers apart. For example, 5200 gives 36 +
            // 1*4 = 40, and 5190 gives 36, which maps back to 5180 and falls through to -1.
            channel = 36 + (frequency - 5180) / 20 * 4;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }
        if (frequency >= 5500 && frequency <= 5700) {
            // For example, 5700 gives 100 + 10*4 = 140, the top channel of this range.
            channel = 100 + (frequency - 5500) / 20 * 4;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }
        if (frequency >= 5745 && frequency <= 5825) {
            // For example, 5825 gives 149 + 4*4 = 165.
            channel = 149 + (frequency - 5745) / 20 * 4;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }
        return -1;
    }

    /**
     * Inverse of getChannelByFrequency for channels 1–14, 36–64, 100–140 and 149–165, and -1 for
     * any other channel. Integer division rounds channels off the 4-step grid down, so 37 gives
     * 5180, the same as 36.
     */
    private int getChannelFrequency(int channel) {
        int frequency;
        // 2G
        if (channel >= 1 && channel <= 14) {
            frequency = channel == 14 ? 2484 : 2412 + (channel - 1) * 5;
            return frequency;
        }
        // 5G
        if (channel >= 36 && channel <= 64) {
            frequency = 5180 + (channel - 36) / 4 * 20;
            return frequency;
        }
        if (channel >= 100 && channel <= 140) {
            frequency = 5500 + (channel - 100) / 4 * 20;
            return frequency;
        }
        if (channel >= 149 && channel <= 165) {
            frequency = 5745 + (channel - 149) / 4 * 20;
            return frequency;
        }
        return -1;
    }

    /**
     * Lists each scan result with a non-empty SSID as "SSID : Level x, Frequency y", separated by
     * "  ;  ". The list is read from last to first, and a null list gives an empty buffer.
     */
    private StringBuffer handleScanResultsAvailable() {
        List<ScanResult> scanResults = IWifiManagerImpl.getScanResults(mContext);
        StringBuffer stringBuffer = new StringBuffer();
        if (scanResults != null) {
            for (int i = scanResults.size() - 1; i >= 0; i--) {
                ScanResult scanResult = scanResults.get(i);
                if (scanResult != null) {
                    if (!TextUtils.isEmpty(scanResult.SSID)) {
                        stringBuffer.append(scanResult.SSID + " : Level " + scanResult.level
                                + ", Frequency " + scanResult.frequency + "  ;  ");
                    }
                }

            }
        }
        return stringBuffer;
    }

    /**
     * Returns whether the secure setting write succeeded. The command uses this value to choose
     * between OK and FAIL.
     */
    private boolean setWifiMMINotExitMode(final boolean enable) {
        return Settings.Secure.putString(
                mContext.getContentResolver(), WIFI_MMI_NOT_EXIT_MODE, enable ? ENABLE : DISABLE);
    }

    /**
     * Changes the caller's Intent in place so that it targets the WifiAdbHelper activity with
     * LAUNCH_MODE COMMAND_LAUNCH. Any extras already parsed into it go along with it.
     */
    private String startWifiMMI(final Intent parseCommandWifiMmiArgs) {
        parseCommandWifiMmiArgs.setClass(mContext, WifiAdbHelper.class);
        parseCommandWifiMmiArgs.putExtra("LAUNCH_MODE", "COMMAND_LAUNCH");
        // NEW_TASK is needed because the activity is started from a non-activity context.
        parseCommandWifiMmiArgs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the activity for this context's user. A start code that isStartResultSuccessful
        // rejects is added to the failure message.
        final int result = ApplicationUtils.startActivityAsUser(
                mContext, parseCommandWifiMmiArgs, null, mContext.getUserId());
        String tempRet;
        if (ActivityManager.isStartResultSuccessful(result)) {
            tempRet = "OK:Launch Wifi MMI Success";
        } else {
            tempRet = "FAIL:Launch Wifi MMI Fail, Error Code " + result;
        }
        return tempRet;
    }

    // Clean site data
    private String clearSiteTestData(final Intent parseCommandSiteArgs) {
        String tempRet;
        boolean result;
        final String clearSiteData = parseCommandSiteArgs.getStringExtra(SITE_DATE_CLEAR);
        // Returns null when clearing was not requested, and onCommand treats null as the signal to
        // go on with saving.
        if (clearSiteData == null || !clearSiteData.equals(ENABLE)) {
            return null;
        }
        result = TestDataAssistant.clearTestData(new SiteTestData());
        Log.i(TAG, "clearSiteTestData");
        if (result) {
            // The notify flag is set only after a successful clear, and its write result is added
            // to the message.
            tempRet = "OK:Clear Site Data Success, Notify Data "
                    + setUpdateSiteDataTrue();
        } else {
            tempRet = "Fail:Clear Site Data Fail";
        }
        return tempRet;
    }

    // Save site data
    private String saveSiteTestData(final Intent parseCommandSiteArgs) {
        String tempRet;
        boolean result;
        final String testSiteColor = parseCommandSiteArgs.getStringExtra(TARGET_SITE_COLOR);
        // A missing color or one that does not parse is the only case that stops before anything
        // is stored or notified.
        if (testSiteColor == null || !isColor(testSiteColor)) {
            return "Fail:Update Site Persist Data Fail, site_color is Illegal";
        }
        String testSiteName = parseCommandSiteArgs.getStringExtra(TARGET_SITE_NAME);
        String resultMsg = "";
        // A missing name or message is stored as the literal text "null" and noted in the result,
        // for example "OK:Update Site Persist Data Success , target_site_name is null".
        if (testSiteName == null) {
            resultMsg = resultMsg + ", target_site_name is null";
            testSiteName = "null";
        }
        String testSiteMessage = parseCommandSiteArgs.getStringExtra(TARGET_SITE_MESSAGE);
        if (testSiteMessage == null) {
            resultMsg = resultMsg + ", target_site_message is null";
            testSiteMessage = "null";
        }
        SiteTestData siteTestData = new SiteTestData();
        siteTestData.setSiteColor(testSiteColor);
        siteTestData.setSiteName(testSiteName);
        siteTestData.setSiteMessage(testSiteMessage);
        result = TestDataAssistant.saveTestData(siteTestData);
        if (result) {
            tempRet = "OK:Update Site Persist Data Success " + resultMsg;
        } else {
            tempRet = "Fail:Update Site Persist Data Fail " + resultMsg;
        }
        // The update flag is written whether or not the save succeeded.
        tempRet = tempRet + ", Notify Data " + setUpdateSiteDataTrue();
        return tempRet;
    }

    private boolean setUpdateSiteDataTrue() {
        return Settings.Secure.putString(
                mContext.getContentResolver(), UPDATE_SITE_DATA, ENABLE);
    }

    /**
     * Adds '#' and lets Color.parseColor validate the value, so "FF0000" and "80FF0000" pass and
     * "red" fails. Any IllegalArgumentException thrown by the parse is treated as an invalid
     * color.
     */
    private boolean isColor(final String colorHex) {
        Log.d(TAG, "colorHex = " + colorHex);
        try {
            Color.parseColor("#" + colorHex);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException = " + e.getMessage());
            return false;
        }
        return true;
    }
}
