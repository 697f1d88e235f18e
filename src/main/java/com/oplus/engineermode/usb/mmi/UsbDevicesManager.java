/*
 * Answers numbered MMI requests that control and query USB and OTG hardware, then sends one
 * response per request. handleCommand builds an MMIResponse from the request, switches on its
 * command code, fills in result and compatible data, and always calls sendResponse after the
 * switch, even for unknown codes. OTG switching, online state, orientation and storage detection
 * go through OtgTestHelper. The USB 3 check reads a sysfs speed file named after the controller in
 * a system property. The constructor caches the context and StorageManager that handleCommand uses
 * later.
 */
package com.oplus.engineermode.usb.mmi;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.usb.base.OtgTestHelper;

import java.util.List;
import java.util.Locale;

public class UsbDevicesManager extends CommandExcutor {
    /**
     * Used as the log tag and also passed as the tag to readStringFromFile.
     */
    private static final String TAG = "USBConnectionManager";

    private static final int DISABLE_ADB = 0;

    // Property for usb controller
    private static final String PROPERTY_USB_CONTROLLER = "sys.usb.controller";

    // path for usb driver speed
    private static final String USB_SPEED_PATH = "/sys/class/udc/%s/current_speed";

    // usb speed for super speed and super speed plus for usb 3.0
    private static final String USB_SUPER_SPEED = "super-speed";
    private static final String USB_SUPER_SPEED_PLUS = "super-speed-plus";
    private Context mContext;
    /**
     * May be null if the system service lookup fails; the storage command checks for this before
     * listing volumes.
     */
    private StorageManager mStorageManager;

    public UsbDevicesManager(Context context) {
        super(context);
        mContext = context;
        mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // The command code that drives the switch comes from the response built from this request,
        // so the reply carries the same code.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (response.getMMICmd()) {
            // enable otg switch
            case 4112:
                if (DevicesFeatureOptions.isOTGSupport()) {
                    OtgTestHelper.enableOtgSwitch(mContext);
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // reset otg switch
            case 4115:
                if (DevicesFeatureOptions.isOTGSupport()) {
                    OtgTestHelper.resetOtgSwitch(mContext);
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // otg online state
            case 4113:
                if (DevicesFeatureOptions.isOTGSupport()) {
                    // otgOnline definition:
                    // bit0: otg-connected
                    // bit1: cc connected, cc1 or cc2
                    int otgOnline = OtgTestHelper.getOtgOnlineState();
                    // Worked example: a mask of 3 sets both bits and passes. A mask of 1 passes
                    // only when CC detection is unsupported, because then bit1 is ignored. A mask
                    // of 2 always fails because the mux bit is clear.
                    final boolean muxOnline = (otgOnline & 1) != 0;
                    final boolean ccOnline = !DevicesFeatureOptions.isCCDetectSupport()
                            || (otgOnline & 2) != 0;

                    if (muxOnline && ccOnline) {
                        Log.i(TAG, "device connected");
                        response.setResult(MMICommandResult.PASS);
                        response.setCompatibleResponseData(Utils.getResponseData(true, otgOnline));
                        response.appendParameter("otgOnline", otgOnline);
                    } else {
                        Log.i(TAG, "device disconnected");
                        response.setCompatibleResponseData(Utils.getResponseData(false, otgOnline));
                        response.appendParameter("otgOnline", otgOnline);
                        response.setResult(MMICommandResult.FAIL);
                    }
                    // The compatible result is true whenever OTG is supported; whether a device is
                    // connected goes in the result and in the compatible data instead.
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // usb version
            case 4117:
                if (DevicesFeatureOptions.isUsb3xSupport()) {
                    // The same boolean sets both the result and the compatible result, so a slower
                    // link reports FAIL and false.
                    boolean isUsb3 = isUsbVersion3();
                    response.setResult(isUsb3 ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(isUsb3);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // otg storage
            case 4114:
                if (DevicesFeatureOptions.isOTGSupport()) {
                    // Default: no storage detected
                    response.setCompatibleResponseData(Utils.toByteArray(false));
                    response.setResult(MMICommandResult.FAIL);
                    if (mStorageManager != null) {
                        List<VolumeInfo> volumeList = mStorageManager.getVolumes();
                        if (volumeList != null && volumeList.size() > 0) {
                            for (VolumeInfo volume : volumeList) {
                                // The first matching volume wins, and break skips the rest. The
                                // orientation is read at that moment and reported both in the
                                // compatible data and as a parameter.
                                if (OtgTestHelper.doDetectOtgStorage(mContext, volume)) {
                                    int orientation = OtgTestHelper.getOtgOrientation();
                                    response.setCompatibleResponseData(
                                            Utils.getResponseData(true, orientation));
                                    response.setResult(MMICommandResult.PASS);
                                    response.appendParameter("orientation", orientation);
                                    break;
                                }
                            }
                        }
                    }
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // stop auto test server
            case 15:
                // Writes 0 to the ADB setting before stopping the service.
                Settings.Secure.putInt(mContext.getContentResolver(),
                        Settings.Global.ADB_ENABLED, DISABLE_ADB);
                Log.i(TAG, "stop auto test server service");
                Intent intent = new Intent(mContext, AutoTestServer.class);
                mContext.stopService(intent);
                break;

            default:
                // Unknown codes still fall through to sendResponse with the response as it was
                // built from the request.
                Log.e(TAG, "unknown commands");
                break;
        }
        sendResponse(response);
    }

    /**
     * Returns true only when the controller property is set and its speed file reads exactly one
     * of the two super-speed strings. For example, a property "xyz" gives
     * /sys/class/udc/xyz/current_speed. A missing property, a null read or any other speed text
     * gives false.
     */
    private boolean isUsbVersion3() {
        String usbCtrl = SystemProperties.get(PROPERTY_USB_CONTROLLER, null);
        if (usbCtrl != null) {
            // Locale.US keeps the formatting independent of the device locale, and trim removes
            // surrounding whitespace from the property value.
            String speedPath = String.format(Locale.US, USB_SPEED_PATH, usbCtrl.trim());
            String usbSpeed = FileOperationHelper.readStringFromFile(TAG, speedPath);
            if (USB_SUPER_SPEED.equals(usbSpeed) || USB_SUPER_SPEED_PLUS.equals(usbSpeed)) {
                Log.i(TAG, "USB 3.0 CONNECTED");
                return true;
            }
        }
        return false;
    }
}
