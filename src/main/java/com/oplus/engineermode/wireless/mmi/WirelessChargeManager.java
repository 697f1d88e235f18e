/*
 * Handles the MMI commands 6145 to 6151 for wireless charging. 6145 starts a battery monitor and
 * 6146 stops it. 6147, 6148 and 6150 compare the charger test mark against a target bitmask. 6149
 * and 6151 switch reverse (TX) mode on and off. Battery updates go from the listener through a
 * main-looper Handler into mBatteryProperties, so the mask commands only see data after a 6145 and
 * a first status update. Every command, known or not, ends in exactly one sendResponse call.
 */
package com.oplus.engineermode.wireless.mmi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.util.Locale;

/**
 * EngineerMode
 * description:MMI command handler for wireless charge
 */
public class WirelessChargeManager extends CommandExcutor {
    private static final String TAG = "WirelessChargeManager";

    /**
     * Stays null until the first battery update arrives through mHandler. Commands 6147, 6148 and
     * 6150 read it; while it is still null the charger test mark is unknown, so they report FAIL.
     */
    private BatteryProperties mBatteryProperties;
    private static final int UPDATE_BATTERY_STATUS = 1;
    private BatteryMonitor mBatteryMonitor;
    /**
     * Values passed unchanged to OplusChargerHelper.setWirelessTXEnable: "1" for command 6149, "0"
     * for 6151.
     */
    private static final String WIRELESS_OPEN_REVERSE = "1";
    private static final String WIRELESS_CLOSE_REVERSE = "0";

    /**
     * Constructor
     *
     * @param context context
     */
    public WirelessChargeManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            case 6145:
                if (DevicesFeatureOptions.isWirelessSupport()) {
                    // A monitor from an earlier 6145 is stopped before the field is overwritten,
                    // so repeating 6145 does not leave the old monitor running unreferenced.
                    if (mBatteryMonitor != null) {
                        mBatteryMonitor.stopMonitor();
                    }
                    mBatteryMonitor = new BatteryMonitor();
                    mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
                    mBatteryMonitor.startMonitor();
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;
            case 6146:
                if (DevicesFeatureOptions.isWirelessSupport()) {
                    // Only stops the monitor; the field and the last mBatteryProperties snapshot
                    // stay, so later mask commands still read that snapshot. Without a prior 6145
                    // this just reports PASS.
                    if (mBatteryMonitor != null) {
                        mBatteryMonitor.stopMonitor();
                    }
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;
            case 6147:
                if (DevicesFeatureOptions.isWirelessNormalSupport() || DevicesFeatureOptions.isAirVOOCSupport()) {
                    Log.i(TAG, "batteryProperties = " + mBatteryProperties);
                    // 36 is binary 100100, so PASS needs both bits 2 and 5 set in currentMask and
                    // ignores any other bit. For example, 44 (101100) & 36 = 36 passes, while 32
                    // (100000) & 36 = 32 fails.
                    int targetMask = 36;
                    int currentMask = ChargerTestUtils.getWirelessChargerTestMark(targetMask, mBatteryProperties);
                    boolean result = (currentMask & targetMask) == targetMask;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                            Integer.toBinaryString(targetMask), Integer.toBinaryString(currentMask)));
                    // Both masks are reported as binary strings, such as "100100" for the
                    // standard, not as decimal numbers.
                    response.appendParameter("charge_standard", Integer.toBinaryString(targetMask));
                    response.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    response.setCompatibleResponseData(Utils.getResponseData(result, targetMask, currentMask));
                    response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    // The compatible result is true whenever the feature is supported, even when
                    // the mask check fails; the outcome is carried by the result and the response
                    // data.
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }

                break;
            case 6148:
                if (DevicesFeatureOptions.isAirSVOOCSupport()) {
                    Log.i(TAG, "batteryProperties = " + mBatteryProperties);
                    // 37 is binary 100101, so bits 0, 2 and 5 must all be set.
                    int targetMask = 37;
                    int currentMask = ChargerTestUtils.getWirelessChargerTestMark(targetMask, mBatteryProperties);
                    boolean result = (currentMask & targetMask) == targetMask;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                            Integer.toBinaryString(targetMask), Integer.toBinaryString(currentMask)));
                    response.appendParameter("charge_standard", Integer.toBinaryString(targetMask));
                    response.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    response.setCompatibleResponseData(Utils.getResponseData(result, targetMask, currentMask));
                    response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }

                break;
            case 6149:
                if (DevicesFeatureOptions.isWirelessReverseSupport()) {
                    // The helper's boolean becomes both the result and the compatible result,
                    // unlike the mask commands, where the compatible result stays true.
                    boolean result = changReverseMode(WIRELESS_OPEN_REVERSE);
                    response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(result);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }

                break;

            case 6150:
                if (DevicesFeatureOptions.isWirelessReverseSupport()) {
                    Log.i(TAG, "batteryProperties = " + mBatteryProperties);
                    // The target compared against here (binary 100000011001010100100, seven bits)
                    // differs from the 38 passed to the helper on the next line, so currentMask
                    // must contain all seven of those bits to pass.
                    int targetMask = 1061540;
                    int currentMask = ChargerTestUtils.getWirelessChargerTestMark(38, mBatteryProperties);
                    boolean result = (currentMask & targetMask) == targetMask;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                            Integer.toBinaryString(targetMask), Integer.toBinaryString(currentMask)));
                    response.appendParameter("charge_standard", Integer.toBinaryString(targetMask));
                    response.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    response.setCompatibleResponseData(Utils.getResponseData(result, targetMask, currentMask));
                    response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(true);

                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }

                break;

            case 6151:
                if (DevicesFeatureOptions.isWirelessReverseSupport()) {
                    boolean result = changReverseMode(WIRELESS_CLOSE_REVERSE);
                    response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(result);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }

                break;
            // No result is set for an unknown command, but the response built from the request is
            // still sent below.
            default:
                Log.e(TAG, "unknown commands");
                break;
        }
        // A single send point serves every case, so each request gets exactly one response.
        sendResponse(response);
    }

    /**
     * Returns the helper's boolean as is; the logged state is the raw "1" or "0" string.
     */
    private boolean changReverseMode(String state) {
        Log.d(TAG, "ReverseMode state:" + state);
        return OplusChargerHelper.setWirelessTXEnable(state);

    }

    /**
     * Bound to the main looper, so whatever thread the listener is called on, mBatteryProperties
     * is always written on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            // Messages with any other what value are logged and otherwise ignored.
            if (UPDATE_BATTERY_STATUS == msg.what) {
                mBatteryProperties = (BatteryProperties) msg.obj;
            }
        }
    };

    /**
     * Registered on each new monitor in 6145; it only forwards each status to mHandler as a
     * message.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {

        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryStatus) {
            // The status object rides as msg.obj and is cast back to BatteryProperties in
            // handleMessage.
            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BATTERY_STATUS, batteryStatus));
        }
    };

}
