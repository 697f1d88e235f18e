/*
 * Handles charger factory-test commands: it switches on the command number of each MMIRequest,
 * fills one MMIResponse and sends it at the end. Some commands toggle charger modes through
 * OplusChargerHelper, and two start and stop a BatteryMonitor held in a field. The protocol checks
 * sample that monitor, turn the sample into a bit mask with ChargerTestUtils, and pass only when
 * every bit of a fixed target mask is set. Protocol checks are gated by DevicesFeatureOptions and
 * answer NOT_SUPPORT when the device lacks the feature, while one command reads a stored voltage
 * deviation from a file instead.
 */
package com.oplus.engineermode.charge.mmi;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Locale;

public class ChargerManager extends CommandExcutor {
    /**
     * Written by the PD and QC checks to both the EM mode and the factory test mode before their
     * mask is computed.
     */
    private static final String CHARGER_TEST_MODE = "1";
    private static final int DEVIATION_STANDARD_VALUE = 30;
    /**
     * Written through setPsyMmiChgEn: ENABLE by command 177 and DISABLE by command 179.
     */
    private static final String EM_MODE_DISABLE = "0";
    private static final String EM_MODE_ENABLE = "1";
    /**
     * Read by command 4104 from the "others" external files directory; whether this file exists
     * decides between NOT_SUPPORT and an answer.
     */
    private static final String FILE_NAME = "voltageDeviation.txt";
    private static final String TAG = "ChargerManager";
    private static final int VOLTAGE_DEVIATION_RETRY = 5;
    /**
     * Command 4097 replaces this instance rather than restarting it, and 4098 only stops it, so
     * charge checks after a 4098 still call updateLocked on the stopped instance.
     */
    private BatteryMonitor mBatteryMonitor = new BatteryMonitor();
    private int mVoltageDeviationValue = 0;
    /**
     * Registered on every new monitor that command 4097 creates, before startMonitor is called.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                @Override
                public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
                }
            };

    /**
     * The context goes straight to CommandExcutor, which also supplies sendResponse used at the
     * end of handleCommand.
     */
    public ChargerManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        // Every branch, including default, writes into this single response, and it is sent
        // exactly once after the switch.
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(mmiRequest);
        // Declared outside the switch because several cases assign them and all cases share one
        // scope.
        BatteryProperties batteryProperties;
        boolean isPass;
        String voltageDeviationString;
        switch (mmiRequest.getMMICmd()) {
            case 177: // split charge start
                // PASS is reported unconditionally after the write; nothing from the helper feeds
                // into the result.
                OplusChargerHelper.setPsyMmiChgEn(EM_MODE_ENABLE);
                mmiResponse.setResult(MMICommandResult.PASS);
                /** compatible plan set result to be true **/
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 179: // split charge stop
                OplusChargerHelper.setPsyMmiChgEn(EM_MODE_DISABLE);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 4097: // monitor start
                /** stop a running monitor before starting a new one **/
                if (mBatteryMonitor != null){
                    mBatteryMonitor.stopMonitor();
                }

                // The listener is registered before startMonitor, so the monitor already has it
                // attached when it starts.
                mBatteryMonitor = new BatteryMonitor();
                mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);

                /** start mBatteryMonitor **/
                mBatteryMonitor.startMonitor();
                mmiResponse.setResult(MMICommandResult.PASS);
                /** compatible plan set result to be true **/
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 4098: // monitor stop
                if (mBatteryMonitor != null){
                    // The instance is kept after stopping, so a later 4097 stops it again
                    // harmlessly before replacing it.
                    mBatteryMonitor.stopMonitor();
                }
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 4099: // normal charge
                // mBatteryMonitor always exists; command 4097 replaces it with a started one.
                // The same holds for every charge case below.
                batteryProperties = mBatteryMonitor.updateLocked();
                Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                // currentMask is declared here but lives in the whole switch scope, so the later
                // cases assign it without declaring it; removing or moving this declaration breaks
                // them. The first argument selects the check kind, and each protocol case passes
                // its own index, with 2 shared by SVOOC and 4107.
                int currentMask = ChargerTestUtils.getChargerTestMark(0, batteryProperties);
                // The test asks that every bit of the target be set in currentMask, while extra
                // bits are ignored. For example, with target 0b1011 and current 0b1111, the AND
                // gives 0b1011 and passes; with current 0b0011, the AND gives 0b0011 and fails.
                isPass = (currentMask & 3159015) == 3159015;
                Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(3159015), Integer.toBinaryString(currentMask)));
                // Both masks go out as binary strings, so a tool can compare them bit by bit;
                // Utils.getResponseData packs the same pair plus the verdict for the compatible
                // format.
                mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(3159015));
                mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                /** compatible plan **/
                mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 3159015, currentMask));

                mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                // Compatible result true means the command was carried out even when the verdict
                // is FAIL; false is paired only with NOT_SUPPORT.
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 4100: // VOOC
                // When the feature is absent the monitor is never sampled and no parameters are
                // added; the same gate pattern repeats for every protocol below.
                if (DevicesFeatureOptions.isVOOCSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    currentMask = ChargerTestUtils.getChargerTestMark(1, batteryProperties);
                    isPass = (currentMask & 3552175) == 3552175;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(3552175), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(3552175));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 3552175, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4101: // SVOOC
                if (DevicesFeatureOptions.isSVOOCSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    currentMask = ChargerTestUtils.getChargerTestMark(2, batteryProperties);
                    isPass = (currentMask & 112604847) == 112604847;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(112604847), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(112604847));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 112604847, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4102: // PD
                if (DevicesFeatureOptions.isPDSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    // The battery sample is taken before these mode writes, so only
                    // getChargerTestMark runs after the modes are set; the EM mode is written only
                    // on devices that support it, while the factory test mode is always written.
                    if (DevicesFeatureOptions.isEMModeSupport())
                        OplusChargerHelper.setChargeEMMode(CHARGER_TEST_MODE);
                    OplusChargerHelper.setChargerFactoryModeTest(CHARGER_TEST_MODE);
                    currentMask = ChargerTestUtils.getChargerTestMark(3, batteryProperties);
                    // PD and QC share the same target mask but pass different check indexes (3 and
                    // 4) to getChargerTestMark.
                    isPass = (currentMask & 3224487) == 3224487;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(3224487), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(3224487));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 3224487, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4103: // QC
                // Same sequence as PD, including both mode writes, with check index 4.
                if (DevicesFeatureOptions.isQCSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    if (DevicesFeatureOptions.isEMModeSupport())
                        OplusChargerHelper.setChargeEMMode(CHARGER_TEST_MODE);
                    OplusChargerHelper.setChargerFactoryModeTest(CHARGER_TEST_MODE);
                    currentMask = ChargerTestUtils.getChargerTestMark(4, batteryProperties);
                    isPass = (currentMask & 3224487) == 3224487;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(3224487), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(3224487));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 3224487, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4116: // PPS
                if (DevicesFeatureOptions.isPPSSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    currentMask = ChargerTestUtils.getChargerTestMark(5, batteryProperties);
                    // The PPS and UFCS cases follow the normal-charge sequence exactly, each with
                    // its own index and target mask and no mode writes.
                    isPass = (currentMask & 532166311) == 532166311;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(532166311), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(532166311));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 532166311, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4118: // UFCS
                if (DevicesFeatureOptions.isUFCSSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    currentMask = ChargerTestUtils.getChargerTestMark(6, batteryProperties);
                    isPass = (currentMask & 7354023) == 7354023;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(7354023), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(7354023));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 7354023, currentMask));
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4104: // stored voltage deviation
                // A missing file gives NOT_SUPPORT, an empty read gives FAIL with -1, and any
                // other content gives PASS with its parsed value. For example, the content "12"
                // yields compatible data Utils.toByteArray(12), asic_volt 12 and PASS.
                File file = new File(EngineerEnvironment.getExternalFilesDir("others"), FILE_NAME);
                if (file.exists()) {
                    voltageDeviationString = FileOperationHelper.readStringFromFile(TAG, file.getAbsolutePath());
                    if (!TextUtils.isEmpty(voltageDeviationString)) {
                        // The content must parse as a decimal int, because Integer.parseInt throws
                        // on anything else and then sendResponse is not reached; the string is
                        // parsed twice, once for each output format.
                        mmiResponse.setCompatibleResponseData(Utils.toByteArray(Integer.valueOf(Integer.parseInt(voltageDeviationString))));
                        mmiResponse.appendParameter("asic_volt", Integer.parseInt(voltageDeviationString));
                        mmiResponse.setResult(MMICommandResult.PASS);
                    } else {
                        // The -1 lets a reader tell an empty file apart from a missing one, which
                        // is reported as NOT_SUPPORT instead.
                        mmiResponse.setCompatibleResponseData(Utils.toByteArray(Integer.valueOf(-1)));
                        mmiResponse.appendParameter("asic_volt", -1);
                        mmiResponse.setResult(MMICommandResult.FAIL);
                    }
                    mmiResponse.setCompatibleResponseResult(true);
                }else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4107: // SVOOC with parallel charge MOS
                // Both features are required; with either one missing the command answers
                // NOT_SUPPORT without sampling the monitor.
                if (DevicesFeatureOptions.isParallelChgMosSupport() && DevicesFeatureOptions.isSVOOCSupport()) {
                    batteryProperties = mBatteryMonitor.updateLocked();
                    Log.i(TAG, "batteryProperties = " + batteryProperties.toString());
                    currentMask = ChargerTestUtils.getChargerTestMark(2, batteryProperties);
                    // The helper is read only after the SVOOC mask has been computed, and only a
                    // value of exactly 1 counts as success.
                    int mosResult = OplusChargerHelper.getParallelChgMosTestResult();
                    Log.i(TAG,"mosResult = " + mosResult);
                    isPass = (currentMask & 112604847) == 112604847;
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s", Integer.toBinaryString(112604847), Integer.toBinaryString(currentMask)));
                    mmiResponse.appendParameter("charge_standard", Integer.toBinaryString(112604847));
                    mmiResponse.appendParameter("charge_result", Integer.toBinaryString(currentMask));
                    // The compatible data is built from the mask verdict alone, while setResult
                    // below also requires mosResult to be 1, so the two formats can disagree when
                    // only the MOS check fails.
                    mmiResponse.setCompatibleResponseData(Utils.getResponseData(isPass, 112604847, currentMask));
                    mmiResponse.setResult((isPass && mosResult == 1) ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 4106: // parallel charge MOS
                if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                    // This command reads no battery sample and adds no parameters; any helper
                    // value other than 1 gives FAIL.
                    isPass = OplusChargerHelper.getParallelChgMosTestResult() == 1;
                    mmiResponse.setResult(isPass ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            default:
                // No result is set here, so the response is sent carrying whatever
                // MMIResponse.fromMMIRequest put in it.
                Log.e(TAG, "unknown commands");
                break;
        }
        // This single send covers every branch, so each case only fills mmiResponse and breaks
        // instead of sending it itself.
        sendResponse(mmiResponse);
    }
}
