/*
 * Runs an optical fingerprint sensor's factory calibration as three chains of engineering
 * commands, and turns each reply into recorded measurements, pass/fail verdicts and progress
 * messages. The constructor builds every command once. startTest makes a command current and fires
 * it. Replies arrive through a reflective proxy that testFresh registers; each reply is parsed
 * into a key-to-value map and dispatched by handleMessageModule. A zero result code makes
 * continueTest launch the next command, while any other code, or a timeout, reports failure and
 * calls deinit. init must run first, because the test methods proceed only once the icon view is
 * attached.
 */
package com.oplus.engineermode.fingerprint.base.goodix;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCmdInstance;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintIconManager;
import com.oplus.engineermode.fingerprint.base.ShenzhenTestResultParser;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one calibration session. Its thresholds, the command objects and the current
 * command are shared by the reply proxy, the timeout callback and the public test methods.
 */
public class GoodixFingerprintCalibrateTask implements FingerprintCalibrateTask {

    private static final String TAG = "GoodixFingerprintCalibrateTask";

    /**
     * Maps a result code to its localized description. It is filled once in initErrorCode and read
     * by getErrorDes.
     */
    private SparseArray<String> mErrorCode;
    /**
     * Maps a result code to a localized operator instruction. It is read by getCalibrationSop,
     * which falls back to a generic text for codes not listed here.
     */
    private SparseArray<String> mSOPList;
    /**
     * Bound to the UI looper passed in. Every icon view operation is posted through it rather than
     * run on the caller's thread.
     */
    private Handler mUIHandler;

    /**
     * Looper handed to every FingerprintCmdInstance in initTest. The command objects do their work
     * on it.
     */
    private Looper mSubLooper;
    /**
     * The command whose reply is expected next. startTest sets it, and handleMessageModule uses it
     * for its description and to mark it handled. After deinit it is left pointing at FT_EXIT.
     */
    private FingerprintCmdInstance mCurrentCmd;
    private OplusFingerprintManager mOplusFingerprintManager;
    private Context mContext;
    /**
     * Set and cleared by the icon view's attach listener. testFresh, testDark and testChart start
     * nothing while it is false.
     */
    private boolean mViewAttachedToWindow;

    /**
     * Passed to each command except FT_EXIT as its timeout. A command that gets no reply within
     * 20000 ms ends in onCmdHandleTimeout.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS = 20000;     // 缺省如果在此时间内没有返回，则按失败处理
    /**
     * Passed as the delay argument to the commands that need time on screen before they run.
     * GET_MT_INFO, MT_CHECK, SPI_RST_INT, FT_INIT, L1_FRESH and FT_EXIT pass 0 instead.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS = 500; // 预留操作时间

    private FingerprintIconManager mFingerprintIconManager;
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;

    /**
     * Ordered key/value log of the whole session, written out as CSV in deinit. It is recreated
     * only in init, so nothing is recorded before init runs.
     */
    private List<CalibrationResultSet> mCalibrationInfo;

    /**
     * Command objects for each step, all created in initTest. Their order of execution is fixed by
     * continueTest, not by the order they are declared in.
     */
    private FingerprintCmdInstance SPI;
    private FingerprintCmdInstance GET_MT_INFO;
    private FingerprintCmdInstance MT_CHECK;
    private FingerprintCmdInstance SPI_RST_INT;
    private FingerprintCmdInstance FT_INIT;
    private FingerprintCmdInstance AUTO_EXPOSURE;
    private FingerprintCmdInstance L1_FRESH;
    private FingerprintCmdInstance L2_FRESH;
    private FingerprintCmdInstance L1_DARK;
    private FingerprintCmdInstance L2_DARK;
    private FingerprintCmdInstance DARK_BASE;
    private FingerprintCmdInstance CHECKBOX;
    private FingerprintCmdInstance CHART;
    private FingerprintCmdInstance FT_EXIT;

    /**
     * Both exposure bounds start at 0 and are set only from the FT_INIT reply (keys 1425 and
     * 1424). They are recorded next to the exposure value, but no verdict is computed from them.
     */
    private int TS_min_expo_time = 0;//曝光时间最小值
    private int TS_max_expo_time = 0;//曝光时间最大值

    /**
     * The TS_ fields hold defaults that filterThreshold may overwrite from the FT_INIT reply. A
     * value that arrives persists for the rest of this instance's life, because init does not
     * reset these fields.
     */
    private int TS_badpointNum = 200;//坏点数量
    private int TS_clusterNum = 12;
    private int TS_pixelOfLargestBad = 30;//最大坏点群占像素数量
    private float TS_tnoise = 22;
    private float TS_snoise = 150;
    private float TS_lightLeakRatio = 0.8f;

    private float TS_fleshTouchDiff = 380;
    private float TS_scale_min = 5;
    private float TS_scale_max = 8;
    /**
     * Set only from key 1411 and recorded as a result. Nothing in this class compares a
     * measurement against it.
     */
    private int mMinMaskCropArea = 12100;//cropwidth x cropheight
    private int TS_fov = 12800;
    private float TS_illuminace = 0.4f;
    private float TS_structratio = 0.13f;
    private float TS_ssnr = 3.0f;//SSNR
    private float TS_sharpness = 0.3f;
    private float TS_contrast = 0.015f;
    private float TS_p2p = 30f;
    private float TS_light_center_offset = 50f;
    /**
     * These four thresholds have no initializer, so they stay 0 unless FT_INIT supplies them. In
     * that case any non-negative reading compared with "<" against them is recorded as FAIL.
     */
    private float TS_dark_snoise;
    private float TS_dark_tnoise;
    private int TS_lens_tilt_level;
    private int TS_lens_tilt_angle;
    private int TS_pixel_of_larget_orient_bad_cluster;

    /**
     * These values come from the FT_INIT reply and are only copied into the results log. No check
     * in this class uses them.
     */
    private int mEffRegRad = 0;
    private int mEffRegRad2 = 0;
    private int mSPMTBadPixThd = 0;
    private int mSPMTBadPixThd2 = 0;
    private int mSaturatPixHighThd = 0;
    private int mChartDirectionThd = 0;
    private int mChartDirectionTarget = 0;

    /**
     * Receives timeouts from FingerprintCmdInstance. It logs the timeout as progress text, and
     * with a callback present it also turns the timeout into an ordinary command failure.
     */
    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback = new FingerprintCmdInstance.FingerprintCmdCallback() {
        @Override
        public void onCmdHandleTimeout(int cmdId, String cmdName, long timeoutMs) {
            // The caller learns of the timeout first, before the progress text and the failure
            // report that follow.
            if (mFingerprintCalibrateCallback != null) {
                //超时回调
                mFingerprintCalibrateCallback.onCmdHandleTimeout(cmdId,cmdName);
            }
            // The message names the command and the timeout it exceeded, for example "timeout:
            // wait for cmd[1565:<description>-20000 ms]".
            notifyCalibrationInfo(String.format(Locale.US,
                    "timeout: wait for cmd[%d:%s-%d ms] ",
                    cmdId, cmdName, timeoutMs));
            // The failure record and the deinit call both sit inside this check. Without a
            // registered callback, a timeout is only logged and the session is not torn down here.
            if (mFingerprintCalibrateCallback != null) {
                updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
                // The same code is listed in initErrorCode and initSOPList, so both getErrorDes
                // and getCalibrationSop can describe a timeout.
                int fp_error_timeout = 0x60;//超时错误码
                updateCalibrationInfo("ErrorCode", Integer.toString(fp_error_timeout));
                // The order matters: ErrorCmd and ErrorCode are appended before deinit saves the
                // log, so the CSV includes them.
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, fp_error_timeout, getErrorDes(fp_error_timeout));
                deinit();
            }
        }
    };

    /**
     * Registered with the fingerprint manager as a dynamic proxy in testFresh. It stands in for an
     * interface of that manager that is not visible to this class at compile time.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only calls named onFingerprintCmd are handled. Any other method on the proxy does
            // nothing and returns null.
            if ("onFingerprintCmd".equals(method.getName())) {
                // The first argument is the command id and the second is the raw reply buffer. The
                // casts throw ClassCastException if the manager passes other types.
                int cmdId = (int) args[0];
                byte[] result = (byte[]) args[1];
                // The parser turns the buffer into a map from numeric keys to boxed values. The
                // type each key gets decides which cast below succeeds.
                HashMap<Integer, Object> MsgList = ShenzhenTestResultParser.parse(result);
                Log.e(TAG, "onFingerprintCmd cmdId: " + cmdId);
                handleMessageModule(cmdId, MsgList);
            }
            return null;
        }
    };

    /**
     * Renders bytes as lowercase hex after a "0x" prefix, two digits per byte. It then appends '0'
     * characters until the string is format_length long. For example, bytes {0x1A, 0x02} with
     * length 8 give "0x1a02", which is padded to "0x1a0200". Longer output is never cut, and an
     * empty array gives "0x" followed by zeros.
     */
    private String bytesToHex(byte[] buf, int format_length) {
        StringBuilder strBuf = new StringBuilder(2 * buf.length);

        strBuf.append("0x");

        for (byte b : buf) {
            // Masking with 0xff stops negative bytes from sign-extending. A byte of -1 prints
            // "ff", not "ffffffff".
            strBuf.append(String.format("%02x", (int) b & 0xff));
        }
        // The prefix counts toward format_length. A length of 32 therefore leaves room for 15
        // bytes of hex before any padding is needed.
        if (strBuf.length() < format_length) {
            for (int i = strBuf.length(); i < format_length; i++) {
                strBuf.append("0");
            }
        }

        return strBuf.toString();
    }

    /**
     * Appends one result pair to the session log. Duplicate keys are kept as separate entries in
     * arrival order, so a repeated key shows up twice in the CSV.
     */
    private void updateCalibrationInfo(String key, String value) {
        Log.i(TAG, "updateCalibrationInfo key = " + key + ", value = " + value);
        // A null key or value is logged but not stored.
        if (key != null && value != null) {
            // The list exists only after init. Results produced before init are dropped.
            if (mCalibrationInfo != null) {
                CalibrationResultSet calibrationResultSet = new CalibrationResultSet(key, value);
                mCalibrationInfo.add(calibrationResultSet);
            }
        }
    }

    /**
     * Sends a progress line to the caller with a time prefix. For example, at 14:05:03.042 the
     * value "noise:7" becomes "14:05:03 042_noise:7". With kk the hour runs 1–24, so midnight
     * shows as 24.
     */
    private void notifyCalibrationInfo(String value) {
        // Empty or null text is not sent, and nothing is sent when no callback is registered.
        if (!TextUtils.isEmpty(value) && mFingerprintCalibrateCallback != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "kk:mm:ss SSS", Locale.US);
            mFingerprintCalibrateCallback.onCaliInfoUpdate(
                            String.format(Locale.US, "%s_%s",
                            dateFormat.format(System.currentTimeMillis()), value));
        }
    }

    /**
     * Central reply handler. It reads the result code, processes the fields of the reply for the
     * received command id, and then either advances the chain or fails the session. Per-command
     * callbacks such as onFreshCaliDone fire inside the switch, before the success or failure
     * branch runs.
     */
    private void handleMessageModule(int cmdId, HashMap<Integer, Object> list) {
        // A reply without key 100 keeps -1. It is then treated as a failure, and getErrorDes
        // describes it as "0xFFFFFFFF" followed by the unknown-code text.
        int resultCode = -1;
        if (list.containsKey(100)) {
            resultCode = (int) list.get(100);
        }
        Log.e(TAG, "errorCode: " + resultCode);

        // The current command is marked handled even if the reply belongs to a different command.
        if (mCurrentCmd != null) {
            mCurrentCmd.handled();
            // A mismatch is only logged. Processing below still follows the received cmdId, not
            // mCurrentCmd.
            if (cmdId != mCurrentCmd.getCmdId()) {
                Log.e(TAG, "cmdId: " + cmdId + " mCurrentCmd.cmdid = " + mCurrentCmd.getCmdId());
            }
        } else {
            Log.e(TAG, "mCurrentCmd is null;  cmdId:" + cmdId);
        }
        // Each case reads only the keys its command can return. Missing keys are skipped silently,
        // so a partial reply records only what is present.
        switch (cmdId) {
            // The SPI reply may carry key 206 as a byte array. It is stored as hex padded to 32
            // characters.
            case 1569:
                Log.e(TAG, "CMD_TEST_SZ_FT_SPI");
                if (list.containsKey(206)) {
                    updateCalibrationInfo("ChipID", bytesToHex((byte[]) list.get(206), 32));
                }
                break;
            // The GET_MT_INFO reply: keys 1426 and 1427 are small codes, and only 0 and 1 are
            // turned into names. Any other value is stored as its decimal number.
            case 1602:
                if (list.containsKey(1426)) {
                    int M = (int) list.get(1426);
                    if (M == 0) {
                        updateCalibrationInfo("M", "Q-Tech");
                    } else if (M == 1){
                        updateCalibrationInfo("M", "O-Flim");
                    } else {
                        updateCalibrationInfo("M", Integer.toString(M));
                    }
                }
                if (list.containsKey(1427)) {
                    int L = (int) list.get(1427);
                    if (L == 0) {
                        updateCalibrationInfo("L", "X-Ju");
                    } else if (L == 1){
                        updateCalibrationInfo("L", "O-Flim");
                    } else {
                        updateCalibrationInfo("L", Integer.toString(L));
                    }
                }
                if (list.containsKey(1428)) {
                    // Key 1428 is a byte array, stored as hex padded to 60 characters.
                    updateCalibrationInfo("S", bytesToHex((byte[]) list.get(1428), 60));
                }
                break;
            case 1573:
                Log.e(TAG, "CMD_TEST_SZ_FT_MT_CHECK");
                break;
            case 1568:
                Log.e(TAG, "CMD_TEST_SZ_FT_SPI_RST_INT");
                break;
            case 1570:
                Log.e(TAG, "CMD_TEST_SZ_FT_INIT");
                // The FT_INIT reply carries the limits used by later verdicts. It must be
                // processed before the CHECKBOX and CHART replies for those verdicts to use device
                // limits instead of the defaults.
                filterThreshold(list);
                break;
            case 1565:
                Log.e(TAG, "CMD_TEST_SZ_FT_EXPO_AUTO_CALIBRATION");

                // Key 6003 is the exposure result. It is logged next to both bounds but not
                // judged. Key 5391 is a float and needs a Float in the map.
                int time = 0;
                if (list.containsKey(6003)) {
                    time = (int) list.get(6003);
                    updateCalibrationInfo("expo", Integer.toString(time));
                    updateCalibrationInfo("expo_thd_min", Integer.toString(TS_min_expo_time));
                    updateCalibrationInfo("expo_thd_max", Integer.toString(TS_max_expo_time));
                    notifyCalibrationInfo("exposure time:" + time
                            + ", threshold: " + TS_min_expo_time + " - " + TS_max_expo_time);
                }

                if (list.containsKey(5391)) {
                    float fGain = (float) list.get(5391);
                    updateCalibrationInfo("gain", String.format(Locale.US, "%.6f", fGain));
                }

                break;
            // This is L2_FRESH, the last command of the fresh chain. onFreshCaliDone fires here
            // whatever the result code, and continueTest has no case for 1560, so the chain stops
            // after it.
            case 1560:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_L_FLESH");
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onFreshCaliDone(resultCode);
                }
                break;
            // L1_FRESH has no reply fields. Its success only moves the chain on to L2_FRESH.
            case 1559:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_H_FLESH");
                break;
            // DARK_BASE ends the dark chain. onDarkCaliDone receives the raw result code before
            // the success or failure branch runs.
            case 1556:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_DARK_BASE");
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onDarkCaliDone(resultCode);
                }
                break;
            case 1557:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_H_DARK");
                break;
            case 1558:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_L_DARK");
                break;
            case 1561:
                // CHART ends the chart chain. Most of its keys hold fixed-point integers, and each
                // is scaled by its own divisor before it is compared with its threshold.
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_CHART");
                int p2p_i = 0;
                if (list.containsKey(5312)) {
                    p2p_i = (int) list.get(5312);
                    // P2P is the raw value divided by 4096. A raw 163840 gives 40.0, which beats
                    // the default limit of 30. The check is strict "greater than", so a value
                    // equal to the limit records FAIL.
                    float fP2p = p2p_i / 4096.0f;
                    updateCalibrationInfo("P2P", String.format(Locale.US, "%.6f", fP2p));
                    updateCalibrationInfo("P2P_thd", String.format(Locale.US, "%.2f", TS_p2p));
                    updateCalibrationInfo("P2P_result", fP2p > TS_p2p ? "PASS" : "FAIL");
                    notifyCalibrationInfo("p2p: " + fP2p +
                            " threshold: " + TS_p2p);
                }

                if (list.containsKey(5313)) {
                    int noise = (int) list.get(5313);
                    updateCalibrationInfo("Noise", String.format(Locale.US, "%.6f", (float) noise));
                    notifyCalibrationInfo("noise:" + noise);
                }

                // Only values[0] is ever filled, with the truncated SSNR. values[1] and values[2]
                // stay 0 when onChartCaliDone receives the array.
                int[] values = new int[3];
                if (list.containsKey(5314)) {
                    int ssnr_i = (int) list.get(5314);
                    // SSNR is the raw value divided by 256. A raw 1024 gives 4.0, which passes
                    // against the default 3.0 and puts 4 into values[0].
                    float fSSNR = ssnr_i / 256.0f;
                    values[0] = (int) fSSNR;
                    updateCalibrationInfo("SSNR", String.format(Locale.US, "%.6f", fSSNR));
                    updateCalibrationInfo("SSNR_thd", String.format(Locale.US, "%.2f", TS_ssnr));
                    updateCalibrationInfo("SSNR_result", fSSNR > TS_ssnr ? "PASS" : "FAIL");
                    notifyCalibrationInfo("ssnr: " + fSSNR +
                            " threshold: " + TS_ssnr);
                }

                if (list.containsKey(5315)) {
                    int mean_ridge = (int) list.get(5315);
                    updateCalibrationInfo("MeanRidge", Integer.toString(mean_ridge));
                }

                if (list.containsKey(5316)) {
                    int mean_valley = (int) list.get(5316);
                    updateCalibrationInfo("MeanValley", Integer.toString(mean_valley));
                }

                if (list.containsKey(5317)) {
                    int sharpness_i = (int) list.get(5317);
                    // Sharpness is the raw value divided by 1048576 (256 × 4096). A raw 419430
                    // gives about 0.40, which is above the default 0.3 and passes.
                    float fSharpness = sharpness_i / (256.0f * 4096.0f);
                    updateCalibrationInfo("Sharpness", String.format(Locale.US, "%.6f", fSharpness));
                    updateCalibrationInfo("Sharpness_thd", String.format(Locale.US, "%.2f", TS_sharpness));
                    updateCalibrationInfo("Sharpness_result", fSharpness > TS_sharpness ? "PASS" : "FAIL");
                    notifyCalibrationInfo("sharpness: " + fSharpness +
                            " threshold: " + TS_sharpness);
                }

                if (list.containsKey(5318)) {
                    int sharpness_all = (int) list.get(5318);
                    updateCalibrationInfo("SharpnessAll", Integer.toString(sharpness_all));
                }

                if (list.containsKey(5319)) {
                    int touch_diff_minor = (int) list.get(5319);
                    updateCalibrationInfo("ChartTouchDiff", Integer.toString(touch_diff_minor));
                }

                if (list.containsKey(5320)) {
                    int contrast_i = (int) list.get(5320);
                    // Contrast is the raw value divided by 4096. A raw 82 gives about 0.0200,
                    // which passes against the default 0.015. The threshold is printed with three
                    // decimals so that 0.015 is not rounded away.
                    float fContrast = contrast_i / 4096.0f;
                    updateCalibrationInfo("ChartContrast", String.format(Locale.US, "%.6f", fContrast));
                    updateCalibrationInfo("ChartContrast_thd", String.format(Locale.US, "%.3f", TS_contrast));
                    updateCalibrationInfo("ChartContrast_result", fContrast > TS_contrast ? "PASS" : "FAIL");
                    notifyCalibrationInfo("contrast: " + fContrast +
                            " threshold: " + TS_contrast);
                }

                // Key 5348 is read twice in this case. Here it is stored as "PerforContrast";
                // further down the same value is stored again as "CenterContrast".
                if (list.containsKey(5348)) {
                    int center_contrast = (int) list.get(5348);
                    updateCalibrationInfo("PerforContrast", Integer.toString(center_contrast));
                    notifyCalibrationInfo("Center Contrast: " + center_contrast);
                }

                if (list.containsKey(5349)) {
                    // Keys 5349 and 5390 are cast to float, so the parser must store them as
                    // Float. The integer keys around them need Integer.
                    float cr = (float) list.get(5349);
                    updateCalibrationInfo("ContrastRatio", String.format(Locale.US, "%.6f", cr));
                    notifyCalibrationInfo("Contrast Ratio: " + cr);
                }

                if (list.containsKey(5348)) {
                    int CenterContrast = (int) list.get(5348);
                    updateCalibrationInfo("CenterContrast", String.format(Locale.US, "%d", CenterContrast));
                    notifyCalibrationInfo("CenterContrast: " + CenterContrast);
                }

                if (list.containsKey(5390)) {
                    float snr = (float) list.get(5390);
                    updateCalibrationInfo("TSNR", String.format(Locale.US, "%.6f", snr));
                    notifyCalibrationInfo("TSNR: " + snr);
                }

                // The chart callback fires whatever the result code, before the success path calls
                // deinit through continueTest or the failure path calls it directly.
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onChartCaliDone(resultCode, values);
                }
                break;
            case 1562:
                Log.e(TAG, "CMD_TEST_SZ_FT_CAPTURE_CHECKBOX");
                // CHECKBOX reply. Noise, leak, bad-pixel and tilt measurements pass when strictly
                // below their limit; touch difference and FOV pass when strictly above it.
                if (list.containsKey(5321)) {
                    int snoise_i = (int) list.get(5321);
                    // Spatial noise is the raw value divided by 1024. A raw 102400 gives 100.0,
                    // which is under the default 150, so it passes.
                    float fSnoise = snoise_i / 1024.0f;
                    updateCalibrationInfo("SNoise", String.format(Locale.US, "%.6f", fSnoise));
                    updateCalibrationInfo("SNoise_thd", String.format(Locale.US, "%.2f", TS_snoise));
                    updateCalibrationInfo("SNoise_result", fSnoise < TS_snoise ? "PASS" : "FAIL");
                    notifyCalibrationInfo("snoise:" + fSnoise + ",threshold: " + TS_snoise);
                }

                if (list.containsKey(5322)) {
                    int tnoise_i = (int) list.get(5322);
                    float fTsoise = tnoise_i / 1024.0f;
                    updateCalibrationInfo("TNoise", String.format(Locale.US, "%.6f", fTsoise));
                    updateCalibrationInfo("TNoise_thd", String.format(Locale.US, "%.2f", TS_tnoise));
                    updateCalibrationInfo("TNoise_result", fTsoise < TS_tnoise ? "PASS" : "FAIL");
                    notifyCalibrationInfo("tnoise:" + fTsoise + ",threshold:" + TS_tnoise);

                }

                // The flesh touch difference is the raw value divided by 256. A raw 102400 gives
                // 400.0, which exceeds the default 380, so it passes.
                if (list.containsKey(5323)) {
                    int touch_diff_major = (int) list.get(5323);
                    float fFleshTouchDiff = touch_diff_major / 256.0f;
                    updateCalibrationInfo("FleshTouchDiff", String.format(Locale.US, "%.6f", fFleshTouchDiff));
                    updateCalibrationInfo("FleshTouchDiff_thd", String.format(Locale.US, "%.2f", TS_fleshTouchDiff));
                    updateCalibrationInfo("FleshTouchDiff_result", fFleshTouchDiff > TS_fleshTouchDiff ? "PASS" : "FAIL");
                    notifyCalibrationInfo("flesh touch diff:" + fFleshTouchDiff + ",threshold: " + TS_fleshTouchDiff);
                }

                // The light leak ratio is the raw value divided by 256. A raw 128 gives 0.5, which
                // is below the default 0.8, so it passes.
                if (list.containsKey(5324)) {
                    int light_ratio = (int) list.get(5324);
                    float fLightLeakRatio = light_ratio / 256.0f;
                    updateCalibrationInfo("LightLeakRatio", String.format(Locale.US, "%.6f", fLightLeakRatio));
                    updateCalibrationInfo("LightLeakRatio_thd", String.format(Locale.US, "%.2f", TS_lightLeakRatio));
                    updateCalibrationInfo("LightLeakRatio_result", fLightLeakRatio < TS_lightLeakRatio ? "PASS" : "FAIL");
                    notifyCalibrationInfo("leak ratio:" + fLightLeakRatio + ",threshold: " + TS_lightLeakRatio);
                }

                // FOV is computed only when all four edges are present. With only some of them, no
                // edge is recorded at all.
                if (list.containsKey(5325)
                        && list.containsKey(5326)
                        && list.containsKey(5328)
                        && list.containsKey(5327)) {
                    int fov_left = (int) list.get(5325);
                    int fov_right = (int) list.get(5326);
                    int fov_down = (int) list.get(5328);
                    int fov_up = (int) list.get(5327);
                    // The area is the width times the height of the edge box, made non-negative.
                    // For example, left 10, right 130, up 20 and down 140 give 120 × 120 = 14400,
                    // which beats the default 12800. Reversed edges give the same area because of
                    // the absolute value.
                    int fov = Math.abs((fov_right - fov_left) * (fov_down - fov_up));
                    updateCalibrationInfo("FovLeft", Integer.toString(fov_left));
                    updateCalibrationInfo("FovRight", Integer.toString(fov_right));
                    updateCalibrationInfo("FovUp", Integer.toString(fov_up));
                    updateCalibrationInfo("FovDown", Integer.toString(fov_down));
                    updateCalibrationInfo("FOV", Integer.toString(fov));
                    updateCalibrationInfo("FOV_thd", Integer.toString(TS_fov));
                    updateCalibrationInfo("FOV_result", fov > TS_fov ? "PASS" : "FAIL");
                    notifyCalibrationInfo("fov are:" + Math.abs(fov) + ",threshold: " + TS_fov);
                }

                // The value must be a byte array of at least 16 bytes. A shorter array throws
                // ArrayIndexOutOfBoundsException while the four ints are assembled.
                if (list.containsKey(5329)) {
                    byte[] relativeIlluminace = (byte[]) list.get(5329);
                    Log.d(TAG, "onTestCmd cmdId = CMD_TEST_SZ_FT_CAPTURE_CHECKBOX relativeIlluminace length :" + relativeIlluminace.length);

                    // four little-endian 32-bit values in 1/256 units
                    int relativeIlluminace1 = (relativeIlluminace[0] & 0xFF) | (relativeIlluminace[1] & 0xFF) << 8 |
                                            (relativeIlluminace[2] & 0xFF) << 16 | (relativeIlluminace[3] & 0xFF) << 24;
                    int relativeIlluminace2 = (relativeIlluminace[4] & 0xFF) | (relativeIlluminace[5] & 0xFF) << 8 |
                                            (relativeIlluminace[6] & 0xFF) << 16 | (relativeIlluminace[7] & 0xFF) << 24;
                    int relativeIlluminace3 = (relativeIlluminace[8] & 0xFF) | (relativeIlluminace[9] & 0xFF) << 8 |
                                            (relativeIlluminace[10] & 0xFF) << 16 | (relativeIlluminace[11] & 0xFF) << 24;
                    int relativeIlluminace4 = (relativeIlluminace[12] & 0xFF) | (relativeIlluminace[13] & 0xFF) << 8 |
                            (relativeIlluminace[14] & 0xFF) << 16 | (relativeIlluminace[15] & 0xFF) << 24;
                    // For example, the bytes 00 01 00 00 assemble to 256, which prints as 1.0.
                    String value = relativeIlluminace1 / 256.0f + ", " +
                            relativeIlluminace2 / 256.0f + ", " +
                            relativeIlluminace3 / 256.0f + ", " +
                            relativeIlluminace4 / 256.0f;
                    // Four entries, RLL0 to RLL3, hold the scaled values. No verdict is recorded
                    // for them; "Relative_Illuminace" carries only the threshold.
                    updateCalibrationInfo("RLL" + (0) , String.format(Locale.US, "%.6f", Float.valueOf(relativeIlluminace1) / 256.0f));
                    updateCalibrationInfo("RLL" + (1) , String.format(Locale.US, "%.6f", Float.valueOf(relativeIlluminace2) / 256.0f));
                    updateCalibrationInfo("RLL" + (2) , String.format(Locale.US, "%.6f", Float.valueOf(relativeIlluminace3) / 256.0f));
                    updateCalibrationInfo("RLL" + (3) , String.format(Locale.US, "%.6f", Float.valueOf(relativeIlluminace4) / 256.0f));
                    updateCalibrationInfo("Relative_Illuminace", String.format(Locale.US, "%.2f", TS_illuminace));
                    notifyCalibrationInfo("Relative illuminace:" + value + ",threshold: " + TS_illuminace);
                }

                if (list.containsKey(5330)) {
                    int scale_maxx = (int) list.get(5330);
                    updateCalibrationInfo("IllumMaxX", Integer.toString(scale_maxx));
                }

                if (list.containsKey(5331)) {
                    int scale_maxy = (int) list.get(5331);
                    updateCalibrationInfo("IllumMaxY", Integer.toString(scale_maxy));
                }

                // Scale is the raw value divided by 1024, computed as a double. A raw 6144 gives
                // 6.0, which lies inside the default 5–8 range. Only the value and both bounds are
                // recorded, with no verdict.
                if (list.containsKey(5332)) {
                    int scale_i = (int) list.get(5332);
                    double scale = scale_i / 1024.0;
                    updateCalibrationInfo("Scale", String.format(Locale.US, "%.6f", scale));
                    updateCalibrationInfo("Scale_thd_min", String.format(Locale.US, "%.2f", TS_scale_min));
                    updateCalibrationInfo("Scale_thd_max", String.format(Locale.US, "%.2f", TS_scale_max));
                    notifyCalibrationInfo("scale:" + scale
                            + ",threshold: " + TS_scale_min + " - " + TS_scale_max);
                }

                if (list.containsKey(5333)) {
                    // Key 5333 is cast to double, unlike the float keys, so the parser must store
                    // it as a Double.
                    double rms = (double) list.get(5333);
                    updateCalibrationInfo("rms", String.format(Locale.US, "%.2f", rms));
                    notifyCalibrationInfo(String.format(Locale.US,"rms : %.2f",rms));
                }

                if (list.containsKey(5334)) {
                    int crop_width = (int) list.get(5334);
                    updateCalibrationInfo("CropWidth", Integer.toString(crop_width));
                    notifyCalibrationInfo(String.format(Locale.US,"CropWidth : %d",crop_width));
                }

                if (list.containsKey(5335)) {
                    int crop_height = (int) list.get(5335);
                    updateCalibrationInfo("CropHeight", Integer.toString(crop_height));
                    notifyCalibrationInfo(String.format(Locale.US,"CropHeight : %d",crop_height));
                }

                // The bad-point, cluster and largest-cluster counts are raw integers with no
                // scaling. Each passes only when strictly under its limit.
                if (list.containsKey(5336)) {
                    int largest_bad_num = (int) list.get(5336);
                    updateCalibrationInfo("BadPointNum", Integer.toString(largest_bad_num));
                    updateCalibrationInfo("BadPointNum_thd", Integer.toString(TS_badpointNum));
                    updateCalibrationInfo("BadPointNum_result", largest_bad_num < TS_badpointNum ? "PASS" : "FAIL");
                    notifyCalibrationInfo("bad point:" + largest_bad_num + ", threshold: " + TS_badpointNum);
                }
                if (list.containsKey(5337)) {
                    int numclust = (int) list.get(5337);
                    updateCalibrationInfo("ClusterNum", Integer.toString(numclust));
                    updateCalibrationInfo("ClusterNum_thd", Integer.toString(TS_clusterNum));
                    updateCalibrationInfo("ClusterNum_result", numclust < TS_clusterNum ? "PASS" : "FAIL");
                    notifyCalibrationInfo("cluster number:" + numclust + ", threshold: " + TS_clusterNum);
                }

                if (list.containsKey(5338)) {
                    int clustload = (int) list.get(5338);
                    updateCalibrationInfo("PLload", Integer.toString(clustload));
                    updateCalibrationInfo("PLload_thd", Integer.toString(TS_pixelOfLargestBad));
                    updateCalibrationInfo("PLload_result", clustload < TS_pixelOfLargestBad ? "PASS" : "FAIL");
                    notifyCalibrationInfo("pixel of largest bad:" + clustload + ",threshold: " + TS_pixelOfLargestBad);
                }

                // The structure ratio is the raw value divided by 1024. A raw 102 gives about
                // 0.0996, which is under the default 0.13, so it passes.
                if (list.containsKey(5339)) {
                    int struct_ratio_i = (int) list.get(5339);
                    float fStructRatio = struct_ratio_i / 1024.0f;
                    updateCalibrationInfo("StructRatio", String.format(Locale.US, "%.6f", fStructRatio));
                    updateCalibrationInfo("StructRatio_thd", String.format(Locale.US, "%.2f", TS_structratio));
                    updateCalibrationInfo("StructRatio_result", fStructRatio < TS_structratio ? "PASS" : "FAIL");
                    notifyCalibrationInfo("struct ratio: " + fStructRatio +
                            " threshold: " + TS_structratio);
                }

                if (list.containsKey(5342)) {
                    // The recorded offset keeps its fraction, but the progress text uses integer
                    // division. A raw 52000 is recorded as 50.781250 and shown as 50.
                    int center_dist_i = (int) list.get(5342);
                    float fCenter_dist = center_dist_i / 1024.0f;
                    updateCalibrationInfo("CenterOffset", String.format(Locale.US, "%.6f", fCenter_dist));
                    updateCalibrationInfo("CenterOffset_thd", String.format(Locale.US, "%.2f", TS_light_center_offset));
                    updateCalibrationInfo("CenterOffset_result", fCenter_dist < TS_light_center_offset ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Center offset: " + center_dist_i / 1024 +
                            " threshold: " + TS_light_center_offset);
                }

                // The dark noise readings are scaled by 1024 like the bright ones. They are judged
                // against limits that stay 0 unless FT_INIT sent keys 1430 and 1431.
                if (list.containsKey(5343)) {
                    int dark_snoise_i = (int) list.get(5343);
                    float fDark_Snoise = dark_snoise_i / 1024.0f;
                    updateCalibrationInfo("DarkSNoise", String.format(Locale.US, "%.6f", fDark_Snoise));
                    updateCalibrationInfo("DarkSNoise_thd", String.format(Locale.US, "%.2f", TS_dark_snoise));
                    updateCalibrationInfo("DarkSNoise_result", fDark_Snoise < TS_dark_snoise ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Dark snoise: " + dark_snoise_i / 1024.0 +
                            " threshold: " + TS_dark_snoise);
                }

                if (list.containsKey(5344)) {
                    int dark_tnoise_i = (int) list.get(5344);
                    float fDark_Tnoise = dark_tnoise_i / 1024.0f;
                    updateCalibrationInfo("DarkTNoise", String.format(Locale.US, "%.6f", fDark_Tnoise));
                    updateCalibrationInfo("DarkTNoise_thd", String.format(Locale.US, "%.2f", TS_dark_tnoise));
                    updateCalibrationInfo("DarkTNoise_result", fDark_Tnoise < TS_dark_tnoise ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Dark tnoise: " + dark_tnoise_i / 1024.0 +
                            " threshold: " + TS_dark_tnoise);
                }

                // The tilt level, tilt angle and orientation cluster are raw integers. Their
                // limits also default to 0 when FT_INIT leaves them out.
                if (list.containsKey(5345)) {
                    int lens_tilt_level = (int) list.get(5345);
                    updateCalibrationInfo("LensTiltLevel", String.format(Locale.US, "%d", lens_tilt_level));
                    updateCalibrationInfo("LensTiltLevel_thd", String.format(Locale.US, "%d", TS_lens_tilt_level));
                    updateCalibrationInfo("LensTiltLevel_result", lens_tilt_level < TS_lens_tilt_level ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Lens tilt level: " + lens_tilt_level +
                            " threshold: " + TS_lens_tilt_level);
                }

                if (list.containsKey(5346)) {
                    int lens_tilt_angle = (int) list.get(5346);
                    updateCalibrationInfo("LensTiltAngle", String.format(Locale.US, "%d", lens_tilt_angle));
                    updateCalibrationInfo("LensTiltAngle_thd", String.format(Locale.US, "%d", TS_lens_tilt_angle));
                    updateCalibrationInfo("LensTiltAngle_result", lens_tilt_angle < TS_lens_tilt_angle ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Lens tilt angle: " + lens_tilt_angle +
                            " threshold: " + TS_lens_tilt_angle);
                }

                if (list.containsKey(5347)) {
                    int pixel_of_larget_orient_bad_cluster = (int) list.get(5347);
                    updateCalibrationInfo("PixelOfLargestOrientBadCluster", String.format(Locale.US, "%d", pixel_of_larget_orient_bad_cluster));
                    updateCalibrationInfo("PixelOfLargestOrientBadCluster_thd", String.format(Locale.US, "%d", TS_pixel_of_larget_orient_bad_cluster));
                    updateCalibrationInfo("PixelOfLargestOrientBadCluster_result", pixel_of_larget_orient_bad_cluster < TS_pixel_of_larget_orient_bad_cluster ? "PASS" : "FAIL");
                    notifyCalibrationInfo("Orient bad cluster: " + pixel_of_larget_orient_bad_cluster +
                            " threshold: " + TS_pixel_of_larget_orient_bad_cluster);
                }
                // From here to the end of the case, the values are only recorded and shown, with
                // no threshold. Keys 5386–5389 need Float; the others need Integer.
                if (list.containsKey(5380)) {
                    int fresh_ratio = (int) list.get(5380);
                    updateCalibrationInfo("FreshRatio", Integer.toString(fresh_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"FreshRatio : %d",fresh_ratio));
                }
                if (list.containsKey(5381)) {
                    int dark_ratio = (int) list.get(5381);
                    updateCalibrationInfo("DarkRatio", Integer.toString(dark_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"DarkRatio : %d",dark_ratio));
                }
                if (list.containsKey(5382)) {
                    int bad_dot_num = (int) list.get(5382);
                    updateCalibrationInfo("BadDotNum", Integer.toString(bad_dot_num));
                    notifyCalibrationInfo(String.format(Locale.US,"BadDotNum : %d",bad_dot_num));
                }
                if (list.containsKey(5383)) {
                    int bad_row_num = (int) list.get(5383);
                    updateCalibrationInfo("BadRowNum", Integer.toString(bad_row_num));
                    notifyCalibrationInfo(String.format(Locale.US,"BadRowNum : %d",bad_row_num));
                }
                if (list.containsKey(5384)) {
                    int bubble_num = (int) list.get(5384);
                    updateCalibrationInfo("BubbleNum", Integer.toString(bubble_num));
                    notifyCalibrationInfo(String.format(Locale.US,"BubbleNum : %d",bubble_num));
                }
                if (list.containsKey(5385)) {
                    int pixel_of_largest_bad_bubble = (int) list.get(5385);
                    updateCalibrationInfo("PixelOfLargestBadBubble", Integer.toString(pixel_of_largest_bad_bubble));
                    notifyCalibrationInfo(String.format(Locale.US,"PixelOfLargestBadBubble : %d",pixel_of_largest_bad_bubble));
                }
                if (list.containsKey(5386)) {
                    float shelter_left_ratio = (float) list.get(5386);
                    updateCalibrationInfo("ShelterLeftRatio", String.format(Locale.US, "%.6f", shelter_left_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"ShelterLeftRatio : %.6f",shelter_left_ratio));
                }
                if (list.containsKey(5387)) {
                    float shelter_right_ratio = (float) list.get(5387);
                    updateCalibrationInfo("ShelterRightRatio", String.format(Locale.US, "%.6f", shelter_right_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"ShelterRightRatio : %.6f",shelter_right_ratio));
                }
                if (list.containsKey(5388)) {
                    float shelter_up_ratio = (float) list.get(5388);
                    updateCalibrationInfo("ShelterUpRatio", String.format(Locale.US, "%.6f", shelter_up_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"ShelterUpRatio : %.6f",shelter_up_ratio));
                }
                if (list.containsKey(5389)) {
                    float shelter_down_ratio = (float) list.get(5389);
                    updateCalibrationInfo("ShelterDownRatio", String.format(Locale.US, "%.6f", shelter_down_ratio));
                    notifyCalibrationInfo(String.format(Locale.US,"ShelterDownRatio : %.6f",shelter_down_ratio));
                }
                if (list.containsKey(5392)) {
                    int mean_flesh_max_brightness = (int) list.get(5392);
                    updateCalibrationInfo("MeanFleshMaxBrightness", Integer.toString(mean_flesh_max_brightness));
                    notifyCalibrationInfo(String.format(Locale.US,"MeanFleshMaxBrightness : %d",mean_flesh_max_brightness));
                }
                if (list.containsKey(5393)) {
                    int mean_flesh_low_brightness = (int) list.get(5393);
                    updateCalibrationInfo("MeanFleshLowBrightness", Integer.toString(mean_flesh_low_brightness));
                    notifyCalibrationInfo(String.format(Locale.US,"MeanFleshLowBrightness : %d",mean_flesh_low_brightness));
                }
                if (list.containsKey(5394)) {
                    int mean_black_max_brightness = (int) list.get(5394);
                    updateCalibrationInfo("MeanBlackMaxBrightness", Integer.toString(mean_black_max_brightness));
                    notifyCalibrationInfo(String.format(Locale.US,"MeanBlackMaxBrightness : %d",mean_black_max_brightness));
                }
                if (list.containsKey(5395)) {
                    int mean_black_low_brightness = (int) list.get(5395);
                    updateCalibrationInfo("MeanBlackLowBrightness", Integer.toString(mean_black_low_brightness));
                    notifyCalibrationInfo(String.format(Locale.US,"MeanBlackLowBrightness : %d",mean_black_low_brightness));
                }
                if (list.containsKey(5396)) {
                    int t_num = (int) list.get(5396);
                    updateCalibrationInfo("TNum", Integer.toString(t_num));
                    notifyCalibrationInfo(String.format(Locale.US,"TNum : %d",t_num));
                }
                if (list.containsKey(5397)) {
                    int t_strength = (int) list.get(5397);
                    updateCalibrationInfo("TStrength", Integer.toString(t_strength));
                    notifyCalibrationInfo(String.format(Locale.US,"TStrength : %d",t_strength));
                }
                break;
            default:
                break;
        }
        // A result code of 0 means success. The command's description with the success text goes
        // to the caller, and continueTest picks the next step from the received id.
        if (resultCode == 0) {
            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US,
                        "%s %s", mCurrentCmd.getCmdDescription(),
                        mContext.getString(R.string.spmt_desc_success)));
            }
            continueTest(cmdId);
        } else {
            updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
            updateCalibrationInfo("ErrorCode", Integer.toString(resultCode));
            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US,
                        "%s %s", mCurrentCmd.getCmdDescription(),
                        mContext.getString(R.string.spmt_desc_failed)));
            }
            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, resultCode, getErrorDes(resultCode));
            }
            // deinit runs even without a callback here, unlike the timeout path.
            deinit();
        }
    }

    /**
     * Copies device-supplied limits from the FT_INIT reply over the current ones. A missing key
     * keeps the earlier value. Each cast must match the boxed type the parser produced.
     */
    private void filterThreshold(HashMap<Integer, Object> list) {
        if (list.containsKey(1400)) {
            TS_badpointNum = (int) list.get(1400);
        }
        if (list.containsKey(1401)) {
            TS_clusterNum = (int) list.get(1401);
        }
        if (list.containsKey(1402)) {
            TS_pixelOfLargestBad = (int) list.get(1402);
        }
        if (list.containsKey(1403)) {
            TS_tnoise = (float) list.get(1403);
        }
        if (list.containsKey(1404)) {
            TS_snoise = (float) list.get(1404);
        }
        if (list.containsKey(1405)) {
            TS_fleshTouchDiff = (float) list.get(1405);
        }
        if (list.containsKey(1406)) {
            TS_fov = (int) list.get(1406);
        }
        if (list.containsKey(1407)) {
            TS_lightLeakRatio = (float) list.get(1407);
        }
        if (list.containsKey(1408)) {
            TS_illuminace = (float) list.get(1408);
        }
        if (list.containsKey(1409)) {
            TS_scale_max = (float) list.get(1409);
        }
        if (list.containsKey(1410)) {
            TS_scale_min = (float) list.get(1410);
        }
        // The values that no check in this class uses are also written to the results log, so they
        // appear in the CSV. The limits that are used are recorded later, next to each
        // measurement.
        if (list.containsKey(1411)) {
            mMinMaskCropArea = (int) list.get(1411);
            updateCalibrationInfo("MinMaskCropArea", Integer.toString(mMinMaskCropArea));
        }
        if (list.containsKey(1412)) {
            TS_ssnr = (float) list.get(1412);
        }
        if (list.containsKey(1413)) {
            TS_sharpness = (float) list.get(1413);
        }
        if (list.containsKey(1414)) {
            TS_p2p = (float) list.get(1414);
        }
        if (list.containsKey(1415)) {
            TS_contrast = (float) list.get(1415);
        }
        if (list.containsKey(1416)) {
            mEffRegRad = (int) list.get(1416);
            updateCalibrationInfo("EffRegRad", Integer.toString(mEffRegRad));
        }
        if (list.containsKey(1417)) {
            mEffRegRad2 = (int) list.get(1417);
            updateCalibrationInfo("EffRegRad2", Integer.toString(mEffRegRad2));
        }
        if (list.containsKey(1418)) {
            mSPMTBadPixThd = (int) list.get(1418);
            updateCalibrationInfo("SpmtBadPixThd", Integer.toString(mSPMTBadPixThd));
        }
        if (list.containsKey(1419)) {
            mSPMTBadPixThd2 = (int) list.get(1419);
            updateCalibrationInfo("SpmtBadPixThd2", Integer.toString(mSPMTBadPixThd2));
        }
        if (list.containsKey(1420)) {
            mSaturatPixHighThd = (int) list.get(1420);
            updateCalibrationInfo("SaturatPixHighThd", Integer.toString(mSaturatPixHighThd));
        }
        if (list.containsKey(1421)) {
            mChartDirectionThd = (int)list.get(1421);
            updateCalibrationInfo("ChartDirectionThd", Integer.toString(mChartDirectionThd));
        }
        if (list.containsKey(1422)) {
            mChartDirectionTarget = (int)list.get(1422);
            updateCalibrationInfo("ChartDirectionTarget", Integer.toString(mChartDirectionTarget));
        }
        if (list.containsKey(1423)) {
            TS_structratio = (float) list.get(1423);
        }
        // Key 1424 feeds the maximum and 1425 the minimum exposure bound.
        if (list.containsKey(1424)) {
            TS_max_expo_time = (int) list.get(1424);
        }
        if (list.containsKey(1425)) {
            TS_min_expo_time = (int) list.get(1425);
        }
        if (list.containsKey(1429)) {
            TS_light_center_offset = (float) list.get(1429);
        }
        if (list.containsKey(1430)) {
            TS_dark_snoise = (float) list.get(1430);
        }
        if (list.containsKey(1431)) {
            TS_dark_tnoise = (float) list.get(1431);
        }
        if(list.containsKey(1432)) {
            TS_lens_tilt_level = (int) list.get(1432);
        }
        if(list.containsKey(1433)) {
            TS_lens_tilt_angle = (int) list.get(1433);
        }
        if(list.containsKey(1434)) {
            TS_pixel_of_larget_orient_bad_cluster = (int) list.get(1434);
        }
    }

    /**
     * Maps a successful reply to the next step. The chains are SPI → GET_MT_INFO → MT_CHECK →
     * SPI_RST_INT → FT_INIT → AUTO_EXPOSURE → L1_FRESH → L2_FRESH; L1_DARK → L2_DARK → DARK_BASE;
     * and CHECKBOX → CHART → deinit. Ids with no case, such as L2_FRESH, end their chain and wait
     * for the next public test call.
     */
    private void continueTest(int cmdId) {
        Log.i(TAG, "continueTest cmdId = " + cmdId);
        switch (cmdId) {
            case 1569: // SPI
                startTest(GET_MT_INFO);
                break;
            case 1602: // GET_MT_INFO
                startTest(MT_CHECK);
                break;
            case 1573: // MT_CHECK
                startTest(SPI_RST_INT);
                break;
            case 1568: // SPI_RST_INT
                startTest(FT_INIT);
                break;
            case 1570: // FT_INIT
                startTest(AUTO_EXPOSURE);
                break;
            case 1565: // AUTO_EXPOSURE
                startTest(L1_FRESH);
                break;
            case 1556: // DARK_BASE
                // After the dark base capture, the icon is shown again, posted to the UI thread
                // because it is a view change.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFingerprintIconManager != null) {
                            mFingerprintIconManager.showIcon();
                        }
                    }
                });
                break;
            case 1559: // L1_FRESH
                startTest(L2_FRESH);
                break;
            // The icon removal is posted, not waited for, so DARK_BASE is fired before the UI
            // thread has necessarily removed the icon. DARK_BASE is built with the 500 ms
            // operation delay.
            case 1558: // L2_DARK
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFingerprintIconManager != null) {
                            mFingerprintIconManager.removeIcon();
                        }
                    }
                });
                startTest(DARK_BASE);
                break;
            case 1557: // L1_DARK
                startTest(L2_DARK);
                break;
            case 1562: // CHECKBOX
                startTest(CHART);
                break;
            // A successful chart capture ends the session and saves the results.
            case 1561: // CHART
                deinit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds every command once for the whole session. Each gets the manager, the sub looper, its
     * command id, a delay, a timeout, the shared timeout callback and a localized description used
     * in progress messages.
     */
    private void initTest() {
        SPI = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1569,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_SPI));

        GET_MT_INFO = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1602,
                0, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_GET_MT_INFO));
        MT_CHECK = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1573,
                0, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_MT));

        SPI_RST_INT = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1568,
                0, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_SPI_RST_INT));

        FT_INIT = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1570,
                0, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_INIT));

        AUTO_EXPOSURE = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1565,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_AUTO_EXPOSURE));

        L1_FRESH = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1559,
                0, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_L1_FRESH));
        L2_FRESH = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1560,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_L2_FRESH));

        L1_DARK = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1557,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_L1_DARK));
        L2_DARK = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1558,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_L2_DARK));
        DARK_BASE = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1556,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_DARK_BASE));

        CHECKBOX = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1562,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_CHECKBOX));
        CHART = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1561,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                mFingerprintCmdCallback, mContext.getString(R.string.spmt_desc_CHART));

        // FT_EXIT passes 0 for both delay and timeout, and its description is empty.
        FT_EXIT = new FingerprintCmdInstance(mOplusFingerprintManager, mSubLooper,
                1571,
                0, 0,
                mFingerprintCmdCallback, "");
    }

    /**
     * A null command is ignored. mCurrentCmd is set before action() so that a reply arriving
     * immediately is matched against the right command.
     */
    private void startTest(FingerprintCmdInstance cmd) {
        if (cmd != null) {
            mCurrentCmd = cmd;
            mCurrentCmd.action();
        }
    }

    /**
     * Looks up the localized text for a result code. For an unknown code it builds the hex form
     * plus a generic text. For example, 0x9A gives "0x9A " followed by that text, and -1 gives
     * "0xFFFFFFFF " followed by it.
     */
    private String getErrorDes(int errorCode) {
        String error_code_hex = "0x" + Integer.toHexString(errorCode).toUpperCase(Locale.US);
        return mErrorCode.get(errorCode, error_code_hex + " " + mContext.getString(R.string.errorcode_null));
    }

    /**
     * Keys are appended in ascending order, which lets SparseArray.append add each one to the end
     * of its arrays.
     */
    private void initErrorCode() {
        mErrorCode = new SparseArray<>();
        mErrorCode.append(0x00, mContext.getString(R.string.errorcode_0x00));
        mErrorCode.append(0x10, mContext.getString(R.string.errorcode_0x10));
        mErrorCode.append(0x11, mContext.getString(R.string.errorcode_0x11));
        mErrorCode.append(0x12, mContext.getString(R.string.errorcode_0x12));
        mErrorCode.append(0x13, mContext.getString(R.string.errorcode_0x13));
        mErrorCode.append(0x14, mContext.getString(R.string.errorcode_0x14));
        mErrorCode.append(0x15, mContext.getString(R.string.errorcode_0x15));
        mErrorCode.append(0x16, mContext.getString(R.string.errorcode_0x16));
        mErrorCode.append(0x17, mContext.getString(R.string.errorcode_0x17));
        mErrorCode.append(0x18, mContext.getString(R.string.errorcode_0x18));
        mErrorCode.append(0x19, mContext.getString(R.string.errorcode_0x19));
        mErrorCode.append(0x1A, mContext.getString(R.string.errorcode_0x1A));
        mErrorCode.append(0x1B, mContext.getString(R.string.errorcode_0x1B));
        mErrorCode.append(0x1C, mContext.getString(R.string.errorcode_0x1C));
        mErrorCode.append(0x1D, mContext.getString(R.string.errorcode_0x1D));
        mErrorCode.append(0x1E, mContext.getString(R.string.errorcode_0x1E));

        mErrorCode.append(0x20, mContext.getString(R.string.errorcode_0x20));
        mErrorCode.append(0x21, mContext.getString(R.string.errorcode_0x21));
        mErrorCode.append(0x22, mContext.getString(R.string.errorcode_0x22));
        mErrorCode.append(0x23, mContext.getString(R.string.errorcode_0x23));
        mErrorCode.append(0x24, mContext.getString(R.string.errorcode_0x24));
        mErrorCode.append(0x25, mContext.getString(R.string.errorcode_0x25));
        mErrorCode.append(0x26, mContext.getString(R.string.errorcode_0x26));
        mErrorCode.append(0x27, mContext.getString(R.string.errorcode_0x27));
        mErrorCode.append(0x28, mContext.getString(R.string.errorcode_0x28));
        mErrorCode.append(0x29, mContext.getString(R.string.errorcode_0x29));

        mErrorCode.append(0x2C, mContext.getString(R.string.errorcode_0x2C));
        mErrorCode.append(0x2D, mContext.getString(R.string.errorcode_0x2D));
        mErrorCode.append(0x2E, mContext.getString(R.string.errorcode_0x2E));
        mErrorCode.append(0x2F, mContext.getString(R.string.errorcode_0x2F));

        mErrorCode.append(0x30, mContext.getString(R.string.errorcode_0x30));
        mErrorCode.append(0x31, mContext.getString(R.string.errorcode_0x31));
        mErrorCode.append(0x32, mContext.getString(R.string.errorcode_0x32));
        mErrorCode.append(0x33, mContext.getString(R.string.errorcode_0x33));
        mErrorCode.append(0x34, mContext.getString(R.string.errorcode_0x34));
        mErrorCode.append(0x35, mContext.getString(R.string.errorcode_0x35));
        mErrorCode.append(0x36, mContext.getString(R.string.errorcode_0x36));
        mErrorCode.append(0x37, mContext.getString(R.string.errorcode_0x37));
        mErrorCode.append(0x38, mContext.getString(R.string.errorcode_0x38));
        mErrorCode.append(0x39, mContext.getString(R.string.errorcode_0x39));
        mErrorCode.append(0x3A, mContext.getString(R.string.errorcode_0x3A));
        mErrorCode.append(0x3B, mContext.getString(R.string.errorcode_0x3B));
        mErrorCode.append(0x3C, mContext.getString(R.string.errorcode_0x3C));

        mErrorCode.append(0x3D, mContext.getString(R.string.errorcode_0x3D));

        mErrorCode.append(0x5D, mContext.getString(R.string.errorcode_0x5D));
        mErrorCode.append(0x5E, mContext.getString(R.string.errorcode_0x5E));

        mErrorCode.append(0x60, mContext.getString(R.string.errorcode_0x60));

        mErrorCode.append(0x70, mContext.getString(R.string.errorcode_0x70));
        mErrorCode.append(0x71, mContext.getString(R.string.errorcode_0x71));
        mErrorCode.append(0x72, mContext.getString(R.string.errorcode_0x72));
        mErrorCode.append(0x73, mContext.getString(R.string.errorcode_0x73));
        mErrorCode.append(0x74, mContext.getString(R.string.errorcode_0x74));
        mErrorCode.append(0x75, mContext.getString(R.string.errorcode_0x75));
        mErrorCode.append(0x76, mContext.getString(R.string.errorcode_0x76));
        mErrorCode.append(0x77, mContext.getString(R.string.errorcode_0x77));
        mErrorCode.append(0x78, mContext.getString(R.string.errorcode_0x78));
        mErrorCode.append(0x79, mContext.getString(R.string.errorcode_0x79));

        mErrorCode.append(0x7A, mContext.getString(R.string.errorcode_0x7A));
        mErrorCode.append(0x7B, mContext.getString(R.string.errorcode_0x7B));
        mErrorCode.append(0x7C, mContext.getString(R.string.errorcode_0x7C));
        mErrorCode.append(0x7D, mContext.getString(R.string.errorcode_0x7D));
        mErrorCode.append(0x7E, mContext.getString(R.string.errorcode_0x7E));
        mErrorCode.append(0x7F, mContext.getString(R.string.errorcode_0x7F));

        mErrorCode.append(0x80, mContext.getString(R.string.errorcode_0x80));
        mErrorCode.append(0x81, mContext.getString(R.string.errorcode_0x81));
        mErrorCode.append(0x82, mContext.getString(R.string.errorcode_0x82));
        mErrorCode.append(0x83, mContext.getString(R.string.errorcode_0x83));
        mErrorCode.append(0x84, mContext.getString(R.string.errorcode_0x84));
        mErrorCode.append(0x85, mContext.getString(R.string.errorcode_0x85));
        mErrorCode.append(0x86, mContext.getString(R.string.errorcode_0x86));
        mErrorCode.append(0x87, mContext.getString(R.string.errorcode_0x87));
        mErrorCode.append(0x88, mContext.getString(R.string.errorcode_0x88));
        mErrorCode.append(0x89, mContext.getString(R.string.errorcode_0x89));

        mErrorCode.append(0x8A, mContext.getString(R.string.errorcode_0x8A));

        mErrorCode.append(0xF8, mContext.getString(R.string.errorcode_0xF8));
        mErrorCode.append(0xFB, mContext.getString(R.string.errorcode_0xFB));
        mErrorCode.append(0xFC, mContext.getString(R.string.errorcode_0xFC));
        mErrorCode.append(0xFD, mContext.getString(R.string.errorcode_0xFD));
        mErrorCode.append(0xFE, mContext.getString(R.string.errorcode_0xFE));
        mErrorCode.append(0xFF, mContext.getString(R.string.errorcode_0xFF));
    }

    /**
     * These codes get an operator instruction. Any other code gets the generic fallback text in
     * getCalibrationSop.
     */
    private void initSOPList() {
        mSOPList = new SparseArray<>();
        mSOPList.append(0x14, mContext.getString(R.string.fingerprint_sop_errorcode_0x14));
        mSOPList.append(0x1E, mContext.getString(R.string.fingerprint_sop_errorcode_0x1E));
        mSOPList.append(0x29, mContext.getString(R.string.fingerprint_sop_errorcode_0x29));
        mSOPList.append(0x35, mContext.getString(R.string.fingerprint_sop_errorcode_0x35));
        mSOPList.append(0x36, mContext.getString(R.string.fingerprint_sop_errorcode_0x36));
        mSOPList.append(0x60, mContext.getString(R.string.fingerprint_sop_errorcode_0x60));

        mSOPList.append(0x77, mContext.getString(R.string.fingerprint_sop_errorcode_0x77));
        // This key is smaller than the one before it, so append falls back to a sorted insert;
        // lookups still work.
        mSOPList.append(0x3A, mContext.getString(R.string.fingerprint_sop_errorcode_0x3A));
    }

    /**
     * Must run before the test methods. It sets the callback, starts a fresh results list, and
     * creates the icon view whose attachment enables testing.
     */
    @Override
    public void init(FingerprintCalibrateCallback callback, final boolean fullScreen) {
        mFingerprintCalibrateCallback = callback;
        mCalibrationInfo = new ArrayList<>();
        // The listener mirrors the view's window attachment into mViewAttachedToWindow and
        // forwards each change to the caller. This is how the caller learns when testing may
        // start.
        mFingerprintIconManager = new FingerprintIconManager(mContext,
                new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        mViewAttachedToWindow = true;
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onViewAttachedToWindow();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mViewAttachedToWindow = false;
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onViewDetachedFromWindow();
                        }
                    }
                });

        // Adding the view is posted to the UI looper, so init returns before the view exists. The
        // test methods return false until the attach listener has fired.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.addView(fullScreen);
                }
            }
        });
    }

    /**
     * Registers the reply proxy before anything else, so testDark and testChart depend on this
     * method having run first. It then starts the fresh chain at SPI if the icon view is attached.
     */
    @Override
    public boolean testFresh() {
        if (mOplusFingerprintManager != null) {
            // The proxy is registered even when the method returns false, because registration
            // happens before the attachment check.
            FingerprintHelper.registerFingerprintCmdCallback(
                    mOplusFingerprintManager, mFingerprintCommandCallback);
        }
        if (this.mViewAttachedToWindow) {
            startTest(SPI);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the dark chain at L1_DARK. It returns false and sends nothing while the icon view is
     * detached.
     */
    @Override
    public boolean testDark() {
        if (this.mViewAttachedToWindow) {
            startTest(L1_DARK);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the chart chain at CHECKBOX, which leads to CHART. It returns false while the icon
     * view is detached.
     */
    @Override
    public boolean testChart() {
        if (this.mViewAttachedToWindow) {
            startTest(CHECKBOX);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends the session. It is reached on success after CHART, on any failed reply, on a timeout
     * with a callback present, or when the caller invokes it directly.
     */
    @Override
    public void deinit() {
        // The pending command is cancelled before FT_EXIT is sent, and FT_EXIT then becomes the
        // current command.
        if (mCurrentCmd != null) {
            mCurrentCmd.cancel();
        }
        startTest(FT_EXIT);
        if (mOplusFingerprintManager != null) {
            // The engineering-info request is cancelled and the reply proxy unregistered, so later
            // replies no longer reach handleMessageModule.
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        // The whole session log is written out, including any failure entries appended just before
        // deinit was called.
        FingerprintHelper.saveCalibrationResultToCsv(mCalibrationInfo);
        // The icon view is removed on the UI thread, so the attach listener reports the detach
        // later.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.removeView();
                }
            }
        });
    }

    /**
     * Creates the handler, the manager and all command objects, plus both lookup tables, up front.
     * initTest and the tables need mContext, so it is assigned first.
     */
    public GoodixFingerprintCalibrateTask(Context context, Looper UIlooper, Looper subLooper) {
        mContext = context;
        mUIHandler = new Handler(UIlooper);
        mSubLooper = subLooper;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
        initTest();
        initErrorCode();
        initSOPList();
    }

    /**
     * Returns the operator instruction for a result code, or the generic text for unlisted codes.
     * It returns null only when the table or the context is missing.
     */
    @Override
    public String getCalibrationSop(int firstEventCode) {
        String sop = null;
        if (mSOPList != null && mContext != null) {
            sop = mSOPList.get(firstEventCode, mContext.getString(R.string.fingerprint_sop_errorcode_other));
        }
        return sop;
    }
}
