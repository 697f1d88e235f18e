/*
 * Static helpers for the engineering fingerprint tests, reaching vendor fingerprint manager
 * methods mostly through reflection. They read fingerprint system properties, write calibration
 * results to a two-row CSV, request engineering info through a dynamic-proxy callback, send raw
 * commands, register and unregister a command callback, and simulate pointer down and up on the
 * first reported sensor. The one piece of shared state is sCancellationSignal: each
 * engineering-info request creates it, and cancelGetEngineeringInfo cancels and clears it.
 * Reflection failures in the methods that look up classes here are caught and logged, not thrown.
 */
package com.oplus.engineermode.fingerprint.base;

import android.hardware.biometrics.SensorProperties;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FingerprintHelper {

    private static final String TAG = "FP_APK FingerprintHelper";

    public static final int SUCCESSED = 0;
    /**
     * Sentinel used in several roles: the return for no result or failure, the trailing int passed
     * to getFingerprintExtraInfo, the first argument of sendFingerprintCmd, and the cmdId passed
     * when a callback cancels its request.
     */
    public static final int FINGERPRINT_DEFAULT_ID = -1;
    public static final int SNR_SUCCESSED = 2;

    /**
     * These names are resolved at runtime and must match the platform declarations exactly. Where
     * this class looks them up itself, a mismatch makes Class.forName or getDeclaredMethod throw,
     * and the caller only logs it.
     */
    private static final String CLASS_FINGERPRINT_MANAGER = "android.hardware.fingerprint.FingerprintManager";
    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO = "android.hardware.fingerprint.EngineeringInfo";
    private static final String CLASS_ENGINEERING_INFO_CALLBACK = "android.hardware.fingerprint.OplusFingerprintManager$FingerprintExtraInfoCallback";
    private static final String METHOD_GET_ENGINEERING_INFO = "getFingerprintExtraInfo";
    private static final String CANCEL_GET_ENGINEERING_INFO = "cancelGetFingerprintExtraInfo";
    private static final String METHOD_GET_ENGINEERING_INFO_MAP = "getEngineeringInfoMap";
    private static final String INTERFACE_FINGERPRINT_COMMAND_CALLBACK = "android.hardware.fingerprint.OplusFingerprintManager$FingerprintCommandCallback";
    private static final String ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER = "android.hardware.fingerprint.OplusFingerprintManager";
    private static final String METHOD_SEND_FINGERPRINT_COMMAND = "sendFingerprintCmd";
    private static final String METHOD_UNREGISTER_FINGERPRINT_COMMAND_COMMAND = "unregsiterFingerprintCmdCallback";
    private static final String METHOD_REGISTER_FINGERPRINT_COMMAND_COMMAND = "regsiterFingerprintCmdCallback";
    /**
     * The single %s takes the external storage path, so a directory "<dir>" yields
     * "<dir>/.fpcr/fpcalibrationresult.csv".
     */
    private static final String CALIBRATION_RESULT_PATH = "%s/.fpcr/fpcalibrationresult.csv";

    /**
     * Holds the signal of the latest engineering-info request only. A new request replaces the
     * reference, so a later cancel reaches just the newest request.
     */
    private static CancellationSignal sCancellationSignal;

    public static final int FINGERPRINT_GET_IMAGE_SNR = 0;
    public static final int FINGERPRINT_GET_IMAGET_QUALITY = 1;
    public static final int FINGERPRINT_GET_BAD_PIXELS = 2;
    public static final int FINGERPRINT_SELF_TEST = 3;

    public static final int IMAGE_SNR = 3;
    public static final int IMAGE_QUALITY = 1;
    public static final int BAD_PIXEL_NUM = 4;
    public static final int LOCAL_BAD_PIXEL_NUM = 5;
    public static final int LOCAL_BIG_PIXEL_NUM = 8;
    public static final int M_ALL_TILT_ANGLE = 6;
    public static final int M_BLOCK_TILT_ANGLE_MAX = 7;
    public static final int QUALITY_PASS = 9;

    /* For Factory Auto Test */
    public static final int FINGERPRINT_FACTORY_AUTO_TEST = 2001;
    public static final int FINGERPRINT_FACTORY_QTY_TEST = 2002;
    public static final int FINGERPRINT_FACTORY_CANCEL_TEST = 2018;
    public static final int FINGERPRINT_SE_KEY_VERIFY = 2020;

    /**
     *  Check fingerprint version for uff files
     * @return true if support uff system
     */
    public static boolean isSupportUffSystem() {
        // With the "unknown" default, an unset property makes the check below false.
        String versionProp =
        SystemProperties.get("persist.vendor.fingerprint.version", "unknown");
        // The prefix match is case-sensitive and requires the space after "UFF".
        return versionProp.startsWith("UFF V");
    }

    /**
     * Get fingerprint Id
     * @return fingerprint Id
     */
    public static String getFingerprintId() {
        String fingerprintId = SystemProperties.get("persist.vendor.fingerprint.fp_id" , "");
        // TextUtils.isEmpty also treats null as empty, so a null lookup result is returned as "".
        if(TextUtils.isEmpty(fingerprintId)) {
            return "";
        }
        return fingerprintId;
    }



    /**
     * write calibration result to csv file, replacing any existing file
     *
     * @param info the calibration result info.
     */
    public static void saveCalibrationResultToCsv(final List<CalibrationResultSet> info) {

        // Declared outside the try so the finally block can close it.
        BufferedWriter bufferedWriter = null;

        Log.i(TAG, "saveCalibrationResultToCsv");
        // A null or empty list writes nothing and leaves any existing file in place.
        if (info == null || info.isEmpty()) {
            Log.i(TAG, "info invalid" + info);
            return;
        }
        // Locale.US keeps the path formatting independent of the device locale.
        File file = new File(String.format(Locale.US, CALIBRATION_RESULT_PATH,
                EngineerEnvironment.getExternalStorageDirFile().getPath()));
        // If the parent directory cannot be created, the method returns without writing anything.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            boolean isMkdirs = file.getParentFile().mkdirs();
            Log.i(TAG, "mkdirs result = " + isMkdirs);
            if (!isMkdirs) {
                return;
            }
        }

        // The delete result is only logged. The writer below opens with append set to false and
        // truncates the file anyway.
        if (file.exists()) {
            boolean isDelete = file.delete();
            Log.d(TAG, "file already exists, delete first = " + isDelete);
        }

        // Builds a key row and a value row in list order, comma-separated, each ending in a
        // newline. For example, [(a,1),(b,2)] gives "a,b\n" then "1,2\n". Keys and values are
        // written as-is, with no quoting.
        StringBuilder firstLine = new StringBuilder();
        StringBuilder secondLine = new StringBuilder();
        for (int i = 0; i < info.size(); i++) {
            firstLine.append(info.get(i).getKey());
            secondLine.append(info.get(i).getValue());
            if (i < info.size() - 1) {
                firstLine.append(",");
                secondLine.append(",");
            } else {
                firstLine.append("\n");
                secondLine.append("\n");
            }
        }

        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file, false));
            bufferedWriter.write(firstLine.toString());
            bufferedWriter.write(secondLine.toString());
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the file on both the success path and the IOException
            // path.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Wraps the result callback in an InvocationHandler and starts the request through the
     * overload below. The handler takes the engineering-info map from the first argument, parses
     * the String stored under Integer key 0, and reports it. That value must be a decimal string,
     * or parseInt throws inside the proxy call. This overload always returns
     * FINGERPRINT_DEFAULT_ID and ignores the request's own return value.
     */
    public static int getEngineeringInfo(OplusFingerprintManager fingerprintManager, int cmdId,
                                         final FingerprintAutoTestCallback callback) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.i(TAG, "getEngineeringInfo callback start");

                // Any other method invoked on the proxy skips the result but still falls through
                // to the cancel below.
                if ("onFingerprintEngineeringInfoUpdated".equals(method.getName())) {

                    Object eng = args[0];
                    HashMap maps = (HashMap)ReflectionHelper.callDeclaredMethod(
                            eng, CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO,
                            METHOD_GET_ENGINEERING_INFO_MAP, null, null);

                    int result = Integer.parseInt((String) maps.get(0));
                    Log.e(TAG, "onFingerprintAutoTest result=" + result);

                    if (callback != null) {
                        callback.onUpdateResult(result);
                    } else {
                        Log.e(TAG, " callback is null!");
                    }

                }
                Log.i(TAG, "getEngineeringInfo callback end");
                // Runs after every proxy invocation, so the first callback ends the request and
                // clears the shared signal.
                cancelGetEngineeringInfo(fingerprintManager, FINGERPRINT_DEFAULT_ID);
                return null;
            }
        };
        getEngineeringInfo(fingerprintManager, cmdId, handler);
        return FINGERPRINT_DEFAULT_ID;
    }

    /**
     * SDK for get fingerprint extra info
     *
     * @param fingerprintManager Fingerprint Manager
     * @param cmdId command id
     * @param handler handler for the extra info callback
     * @return result
     */
    public static int getEngineeringInfo(OplusFingerprintManager fingerprintManager, int cmdId,
            InvocationHandler handler) {
        // Stays null when the manager is null or reflection fails, which makes the method return
        // FINGERPRINT_DEFAULT_ID.
        Object getObj = null;
        if (fingerprintManager != null) {
            Log.d(TAG, "getEngineeringInfo start InvocationHandler");

            // Stored before the reflective call so cancelGetEngineeringInfo can reach it. It stays
            // set even if the call below fails.
            sCancellationSignal = new CancellationSignal();
            try {
                Class<?> fpMgr = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER);
                Class<?> fpHandler = Class.forName(CLASS_ENGINEERING_INFO_CALLBACK);
                // The proxy implements the vendor callback interface and forwards every call on it
                // to the given handler.
                Object object = Proxy.newProxyInstance(fpHandler.getClassLoader(),
                        new Class<?>[] {fpHandler}, handler);
                // Looks up the signature (callback, CancellationSignal, int, int). cmdId fills the
                // first int and FINGERPRINT_DEFAULT_ID the second.
                Method getEngineerInfo = fpMgr.getDeclaredMethod(METHOD_GET_ENGINEERING_INFO,
                        fpHandler, CancellationSignal.class, int.class, int.class);
                getEngineerInfo.setAccessible(true);
                getObj = getEngineerInfo.invoke(fingerprintManager, object, sCancellationSignal,
                        cmdId, FINGERPRINT_DEFAULT_ID);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "getEngineeringInfo end InvocationHandler");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
        if (null == getObj) {
            return FINGERPRINT_DEFAULT_ID;
        } else {
            // Unboxes the Integer returned by the platform method. A null return, as from a void
            // method, becomes FINGERPRINT_DEFAULT_ID above.
            return (int) getObj;
        }
    }

    /**
     * cancel get fingerprint extra info
     *
     * @param fingerprintManager Fingerprint Manager
     */
    public static void cancelGetEngineeringInfo(OplusFingerprintManager fingerprintManager,
            int cmdId) {
        // With a null manager, the shared signal is left untouched, even if a request is pending.
        if (fingerprintManager != null) {
            Log.d(TAG, " cancelGetEngineeringInfo before");
            try {
                // The cmdId parameter is not used. The isCanceled check avoids cancelling the same
                // signal twice.
                if (sCancellationSignal != null && !sCancellationSignal.isCanceled()) {
                    sCancellationSignal.cancel();
                }
                // Cleared so that a repeated cancel does nothing until the next request creates a
                // new signal.
                sCancellationSignal = null;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, " cancelGetEngineeringInfo end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * Fingerprint cmd help function
     *
     * @param fingerprintManager Fingerprint Manager
     * @param cmd cmd id
     * @param bufferIn input buffer
     */
    public static void sendFingerprintCmd(OplusFingerprintManager fingerprintManager, final int cmd,
            final byte[] bufferIn) {
        Log.i(TAG, "sendFingerprintCmd cmdId = " + cmd);
        if (fingerprintManager != null) {
            // Calls through ReflectionHelper with (int, int, byte[]), passing
            // FINGERPRINT_DEFAULT_ID ahead of cmd and bufferIn. Any return value is discarded.
            ReflectionHelper.callDeclaredMethod(fingerprintManager,
                    ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER, METHOD_SEND_FINGERPRINT_COMMAND,
                    new Class<?>[]{int.class, int.class, byte[].class},
                    new Object[]{FINGERPRINT_DEFAULT_ID, cmd, bufferIn});
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * SDK for register fingerprint command callback
     *
     * @param fingerprintManager Fingerprint Manager
     * @param handler handler for the command callback
     */
    public static void registerFingerprintCmdCallback(OplusFingerprintManager fingerprintManager,
            InvocationHandler handler) {
        if (fingerprintManager != null) {
            Log.d(TAG, "registerFingerprintCmdCallback before");
            try {
                Class<?> fpMgr = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER);
                Class<?> fpHandler = Class.forName(INTERFACE_FINGERPRINT_COMMAND_CALLBACK);
                // Each call creates a fresh proxy around the handler. No reference to it is kept
                // here.
                Object object = Proxy.newProxyInstance(fpHandler.getClassLoader(),
                        new Class<?>[] {fpHandler}, handler);
                Method registerFingerprintCmdCallback = fpMgr.getDeclaredMethod(
                        METHOD_REGISTER_FINGERPRINT_COMMAND_COMMAND, fpHandler);
                registerFingerprintCmdCallback.setAccessible(true);
                registerFingerprintCmdCallback.invoke(fingerprintManager, object);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "registerFingerprintCmdCallback end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * SDK for unregister fingerprint command callback
     *
     * @param fingerprintManager Fingerprint Manager
     */
    public static void unregisterFingerprintCmdCallback(
            OplusFingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            Log.d(TAG, "unregisterFingerprintCmdCallback before");
            try {
                Class<?> fpMgr = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER);
                Class<?> fpHandler = Class.forName(INTERFACE_FINGERPRINT_COMMAND_CALLBACK);
                Method unregisterFingerprintCmdCallback = fpMgr.getDeclaredMethod(
                        METHOD_UNREGISTER_FINGERPRINT_COMMAND_COMMAND, fpHandler);
                unregisterFingerprintCmdCallback.setAccessible(true);
                // Wrapping null in an array passes one null argument to the one-parameter method.
                // Passing a bare null would mean no arguments and fail the argument-count check.
                unregisterFingerprintCmdCallback.invoke(fingerprintManager, new Object[] {null});
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "unregisterFingerprintCmdCallback end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * SDK for touch down event
     *
     * @param fingerprintManager Fingerprint Manager
     */
    public static void touchDown(FingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            Log.d(TAG, " touchDown before");

            try {
                Method touchDownCommand;
                Class<?> fpMgr =
                        Class.forName(CLASS_FINGERPRINT_MANAGER);

                // Hidden FingerprintManager method taking (long, int, int, int, float, float). The
                // call below fills it with 0L, the sensor id, and zeros for the rest.
                touchDownCommand = fpMgr.getDeclaredMethod("onPointerDown", long.class, int.class,
                        int.class, int.class, float.class, float.class);
                touchDownCommand.setAccessible(true);

                // The sensor id is looked up on every call and is -1 when no sensor is reported.
                touchDownCommand.invoke(fingerprintManager, 0L, getFingerSensorId(fingerprintManager),
                        0, 0 , 0f, 0f);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, " touchDown end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * Get Sensor Id help function
     *
     * @return sensor id
     */
    public static int getFingerSensorId(FingerprintManager fingerprintManager) {
        // Returns the id of the first non-null entry, so [null, sensor with id 3] yields 3. An
        // empty list or one with only nulls yields -1. fingerprintManager must be non-null; the
        // touch helpers check this before calling.
        List<SensorProperties> sensorProperty = fingerprintManager.getSensorProperties();
        for(SensorProperties mSensorProperty : sensorProperty) {
            if(mSensorProperty != null) {
                return mSensorProperty.getSensorId();
            }
        }
        return -1;
    }

    /**
     * SDK for touch up event
     *
     * @param fingerprintManager Fingerprint Manager
     */
    public static void touchUp(FingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            Log.d(TAG, " touchUp before");
            try {
                Method touchUpCommand;
                Class<?> fpMgr =
                        Class.forName(CLASS_FINGERPRINT_MANAGER);
                // Uses the same 0L and sensor id as touchDown, so the down and up events target
                // the same sensor.
                touchUpCommand = fpMgr.getDeclaredMethod("onPointerUp", long.class, int.class);
                touchUpCommand.setAccessible(true);
                touchUpCommand.invoke(fingerprintManager, 0L, getFingerSensorId(fingerprintManager));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, " touchUp end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    /**
     * Receives the value parsed from key 0 of the engineering-info map, once per request started
     * through the callback overload of getEngineeringInfo.
     */
    public interface FingerprintAutoTestCallback {
        void onUpdateResult(int result);
    }
}
