/*
 * Reads and writes display panel feature values through a vendor display panel service. It uses
 * the AIDL binder registered under SERVICE_NAME, and falls back to the older V1_0 interface when
 * that lookup yields null. Generic getters and setters take an ID from DisplayPanelFeatureID, and
 * typed wrappers reshape the result into a string, int array or single int. At class load the
 * calibration feature arrays for the main and sub screen are fetched once and cached, and the
 * is... checks read single slots from them. Failures are logged and turned into null, -1 or false
 * rather than thrown.
 */
package com.oplus.engineermode.display.sdk;

import android.os.ServiceManager;

import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature;

public class OplusDisplayPanelFeature {
    private static final String TAG = "OplusDisplayPanelFeature";
    /**
     * Logged by the calibration-flag checks when the cached main-screen array is null or too short
     * to hold the index they want.
     */
    private static final String ACHIEVE_DISPLAY_FAILED = "achieve display cali feature failed";
    /**
     * A return code at or above this counts as success on the AIDL paths and in the V1_0 callbacks
     * of getDisplayFeature and getSubDisplayFeature. The V1_0 callback in
     * getDisplayPanelFeatureValue instead demands exactly this value.
     */
    private static final int GET_DISPLAY_PANEL_FEATURE_VALUE_PASS = 0;
    /**
     * Instance name looked up in ServiceManager; a null lookup is what sends every method down the
     * V1_0 branch.
     */
    private static final String SERVICE_NAME =
            "vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature/default";

    /**
     * Slot 5 of the cached main and sub arrays, read by isPanelChaplinSupport and
     * isSubPanelChaplinSupport.
     */
    private static final int DISPLAY_CALI_FEATURE_PANELCHAPLIN_INDEX = 5;

    /**
     * Size of the out-array handed to the AIDL service when reading the calibration feature
     * arrays. The V1_0 path sizes its array from the returned list instead, so cached arrays can
     * be shorter than 10.
     */
    private static final int DISPLAY_RESULT_COUNT = 10;
    /**
     * DISPLAY_CALI_FEATURE index define to get DISPLAY_CALI_FEATURE result,
     * DISPLAY_CALI_FEATURE_SUB is use to get DISPLAY_CALI_FEATURE in sub screen
     */
    private static final int DISPLAY_COLOR_CALI_SUPPORT_INDEX = 0;
    private static final int DISPLAY_COLOR_STD2_CALI_SUPPORT_INDEX = 1;
    private static final int DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX = 2;
    /**
     * Each of these slots holds 1 when the matching capability is on. Every reader checks the
     * array length first, because a V1_0 reply may carry fewer than 10 entries.
     */
    private static final int DISPLAY_DUAL_PANEL_SUPPORT = 3;
    private static final int DISPLAY_COLOR_CALI_DUAL_BRIGHTNESS_SUPPORT = 4;
    private static final int DISPLAY_IS_SAMSUNG_PANEL_INDEX = 6;
    private static final int DISPLAY_PANEL_SUPPORT_LOADING_INDEX = 7;
    private static final int DISPLAY_NEED_TEST_2NIT_INDEX = 8;
    private static final int DISPLAY_COLOR_NATURE_PROFESSION_STATUS_INDEX = 9;

    /**
     * Filled during static initialization, so the first use of this class performs two service
     * queries. Each can wait up to one second on the V1_0 path. Values stay fixed for the life of
     * the process; later changes in the service are not seen, and null means the query failed.
     */
    private static final int[] DISPLAY_CALI_FEATURE = getDisplayFeature();
    /**
     * Same as the main-screen array but for the sub-screen feature ID. It is read only by the
     * ...Sub / isSub... checks.
     */
    private static final int[] DISPLAY_CALI_FEATURE_SUB = getSubDisplayFeature();

    /**
     * Does a fresh ServiceManager lookup on every call, with no caching. Callers invoke it once
     * for the null check and again for the actual request.
     */
    private static IDisplayPanelFeature getAidlService() {
        return IDisplayPanelFeature.Stub.asInterface(
                ServiceManager.getService(SERVICE_NAME));
    }

    /**
     * Returns the main-screen calibration feature array, or null when neither service answers or
     * the call fails. On the AIDL path the service fills a 10-slot array in place. On the V1_0
     * path the reply list is copied into an array of its own length.
     */
    public static int[] getDisplayFeature() {
        Log.i(TAG, "getDisplayFeature +++");
        int[] result = null;

        try {
            if (Objects.nonNull(getAidlService())) {
                Log.d(TAG, "using aidl  start getDisplayFeature :" + DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR.getId());

                // The AIDL call writes results into this array rather than returning them, so its
                // length caps how many flags can come back.
                int[] res = new int[DISPLAY_RESULT_COUNT];
                int ret = getAidlService().getDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR.getId(), res);

                Log.i(TAG, "getDisplayFeature, ret = " + ret);
                // A failing code leaves result null, so the cached field and every flag check
                // built on it report false.
                if (ret >= GET_DISPLAY_PANEL_FEATURE_VALUE_PASS) {
                    Log.i(TAG, Arrays.toString(res));
                    result = res;
                } else {
                    Log.e(TAG, "achieve displayPanelFeature failed");
                }
            } else {
                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    Log.i(TAG, "start getDisplayFeature :" + DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR.getId());
                    // The V1_0 call answers through a callback, so the value is handed from the
                    // lambda to this thread through PendingResult.
                    PendingResult<int[]> pendingResult = new PendingResult<>(null);
                    displayPanelFeature.getDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR.getId(),
                            (ret, res) -> {
                                Log.d(TAG, "result:" + ret);
                                // A negative code or a null list both become null, matching the
                                // failure outcome of the AIDL branch.
                                if (ret < GET_DISPLAY_PANEL_FEATURE_VALUE_PASS || res == null) {
                                    pendingResult.setResult(null);
                                } else {
                                    Log.i(TAG, Arrays.toString(res.toArray()));
                                    // Unboxes the Integer list into a primitive array so both
                                    // branches give callers the same type; for example the list
                                    // [1, 0, 1] becomes int[]{1, 0, 1}.
                                    int[] resultInt = new int[res.size()];
                                    for (int i = 0; i < res.size(); i++) {
                                        resultInt[i] = res.get(i);
                                    }
                                    pendingResult.setResult(resultInt);
                                }
                            });
                    // Blocks this thread up to one second for the callback. Whatever await yields
                    // becomes the method's result.
                    int[] obtainRes = pendingResult.await(1, TimeUnit.SECONDS);
                    result = obtainRes;
                } else {
                    Log.e(TAG, "display achieve displayPanelFeature failed");
                }
            }
        } catch (Exception e) {
            // Any exception from lookup or binder calls ends here, leaving result at whatever it
            // held. The method returns normally, so static initialization does not fail.
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "getDisplayFeature ---, feature = " + ((result != null) ? Arrays.toString(result) : "null"));
        return result;
    }

    /**
     * Mirror of getDisplayFeature for the sub-screen feature ID, with the same 10-slot AIDL array,
     * V1_0 callback copy, one-second wait and null on failure.
     */
    public static int[] getSubDisplayFeature() {
        Log.i(TAG, "getSubDisplayFeature +++");
        int[] result = null;
        try {
            if (Objects.nonNull(getAidlService())) {
                Log.d(TAG, "using aidl  start getSubDisplayFeature :"
                        + DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR_SUB_DISPLAY.getId());

                int[] res = new int[DISPLAY_RESULT_COUNT];
                int ret = getAidlService().getDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR_SUB_DISPLAY.getId(), res);

                Log.i(TAG, "getSubDisplayFeature, ret = " + ret);
                if (ret >= GET_DISPLAY_PANEL_FEATURE_VALUE_PASS) {
                    Log.i(TAG, Arrays.toString(res));
                    result = res;
                } else {
                    Log.e(TAG, "sub display achieve displayPanelFeature failed");
                }
            } else {
                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    Log.i(TAG, "start getSubDisplayFeature :"
                            + DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR_SUB_DISPLAY.getId());
                    PendingResult<int[]> pendingResult = new PendingResult<>(null);
                    displayPanelFeature.getDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_SOFTIRIS_COLOR_SUB_DISPLAY.getId(),
                            (ret, res) -> {
                                Log.d(TAG, "sub display result:" + ret);
                                if (ret < GET_DISPLAY_PANEL_FEATURE_VALUE_PASS || res == null) {
                                    pendingResult.setResult(null);
                                } else {
                                    Log.i(TAG, Arrays.toString(res.toArray()));
                                    int[] resultInt = new int[res.size()];
                                    for (int i = 0; i < res.size(); i++) {
                                        resultInt[i] = res.get(i);
                                    }
                                    pendingResult.setResult(resultInt);
                                }
                            });
                    int[] obtainRes = pendingResult.await(1, TimeUnit.SECONDS);
                    result = obtainRes;
                } else {
                    Log.e(TAG, "sub display achieve displayPanelFeature failed");
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "getSubDisplayFeature ---, feature = "
                + ((result != null) ? Arrays.toString(result) : "null"));
        return result;
    }

    /**
     * Returns the text entries the service reports for featureID, or null on failure. On the AIDL
     * path a non-negative code returns the filled list at once, skipping the closing log. On the
     * V1_0 path the return code is only logged: success depends only on the list being non-null
     * and non-empty.
     */
    public static ArrayList<String> getDisplayPanelInfo(int featureID) {
        Log.i(TAG, "getDisplayPanelInfo +++, featureID:" + featureID);
        ArrayList<String> result = null;
        try {
            if (Objects.nonNull(getAidlService())) {
                ArrayList<String> res = new ArrayList<>();
                int ret = getAidlService().getDisplayPanelInfo(featureID, res);
                Log.i(TAG, "using aidl getDisplayPanelInfo, ret = " + ret);
                if (ret >= GET_DISPLAY_PANEL_FEATURE_VALUE_PASS) {
                    return res;
                } else {
                    Log.e(TAG, "achieve getDisplayPanelInfo failed");
                    return null;
                }
            } else {
                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    PendingResult<ArrayList<String>> pendingResult = new PendingResult<>(null);
                    displayPanelFeature.getDisplayPanelInfo(featureID,
                            (ret, res) -> {
                                Log.i(TAG, "getDisplayPanelInfo, ret = " + ret);
                                // Unlike the AIDL branch, an empty list is treated as failure
                                // here, so callers never receive an empty list from this path.
                                if (res == null || res.isEmpty()) {
                                    pendingResult.setResult(null);
                                } else {
                                    Log.i(TAG, Arrays.toString(res.toArray()));
                                    pendingResult.setResult(res);
                                }
                            });
                    result = pendingResult.await(1, TimeUnit.SECONDS);
                } else {
                    Log.e(TAG, "achieve getDisplayPanelInfo failed");
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            // Exceptions return null directly and skip the closing log line.
            return null;
        }
        Log.i(TAG, "getDisplayPanelInfo ---, result = " + (result == null ? "null" : Arrays.toString(result.toArray())));
        return result;
    }

    /**
     * Reads a single value by asking for a result length of one.
     */
    public static ArrayList<Integer> getDisplayPanelFeatureValue(int featureID) {
        return getDisplayPanelFeatureValue(featureID, 1);
    }

    /**
     * Returns the integer values for featureID as a list, or null on failure. On the AIDL path the
     * list has exactly resultLength entries taken from the filled array. On the V1_0 path
     * resultLength is not used and the list has whatever size the service returns. A negative
     * resultLength throws when the array is allocated, which the catch turns into null.
     */
    public static ArrayList<Integer> getDisplayPanelFeatureValue(int featureID, int resultLength) {
        Log.i(TAG, "getDisplayPanelFeatureValue +++, featureID:" + featureID + ", resultLength:" + resultLength);
        ArrayList<Integer> result = null;
        try {
            if (Objects.nonNull(getAidlService())) {
                // The caller must know how many values the feature yields. Slots the service
                // leaves unwritten stay 0 and are still copied into the list.
                int[] res = new int[resultLength];
                int ret = getAidlService().getDisplayPanelFeatureValue(featureID, res);
                Log.i(TAG, "using aidl getDisplayPanelFeatureValue, ret = " + ret);
                if (ret >= GET_DISPLAY_PANEL_FEATURE_VALUE_PASS) {
                    Log.i(TAG, "res =" + Arrays.toString(res));
                    result = new ArrayList<>();
                    // With resultLength 3 and a filled array {5, 6, 7}, the list becomes [5, 6,
                    // 7]; with resultLength 0 it is an empty, non-null list.
                    for (int i = 0; i < resultLength; i++) {
                        result.add(res[i]);
                    }
                } else {
                    Log.e(TAG, "getDisplayPanelFeatureValue()  featureID is " + featureID + " error");
                }
                // Returns straight from the AIDL branch, so the closing log runs only for the V1_0
                // path or after an exception.
                return result;
            } else {
                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    PendingResult<ArrayList<Integer>> pendingResult = new PendingResult<>(null);
                    displayPanelFeature.getDisplayPanelFeatureValue(featureID,
                            (ret, res) -> {
                                Log.i(TAG, "getDisplayPanelFeatureValue, ret = " + ret);
                                // Here success means a code of exactly zero plus a non-empty list.
                                // A positive code that the AIDL branch would accept is treated as
                                // failure.
                                if (ret != GET_DISPLAY_PANEL_FEATURE_VALUE_PASS || res == null || res.isEmpty()) {
                                    pendingResult.setResult(null);
                                } else {
                                    Log.i(TAG, Arrays.toString(res.toArray()));
                                    pendingResult.setResult(res);
                                }
                            });
                    // Returns straight after the wait. When the V1_0 service itself is null,
                    // control falls through to the closing log and returns null.
                    return pendingResult.await(1, TimeUnit.SECONDS);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "getDisplayPanelFeatureValue ---, result = " + result);
        return result;
    }

    public static String getDisplayPanelFeatureValueAsString(int featureID) {
        return getDisplayPanelFeatureValueAsString(featureID, 1);
    }

    /**
     * Joins the values with single spaces. For example [3, 7] builds "3 7 ", and trim() drops the
     * trailing space to give "3 7". A null or empty list gives null, not an empty string.
     */
    public static String getDisplayPanelFeatureValueAsString(int featureID, int resultLength) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<Integer> list = getDisplayPanelFeatureValue(featureID, resultLength);
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (int v : list) {
            stringBuilder.append(v).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Returns a primitive copy of the value list, or null when the read fails or yields no values.
     */
    public static int[] getDisplayPanelFeatureValueAsIntArray(int featureID, int resultLength) {
        ArrayList<Integer> list = getDisplayPanelFeatureValue(featureID, resultLength);
        if (list == null || list.isEmpty()) {
            return null;
        }

        int[] int_list = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            int_list[i] = list.get(i);
        }
        return int_list;
    }

    /**
     * Returns the first value of a one-value read, or -1 when the read fails. A feature whose
     * stored value is itself -1 therefore looks the same as a failed read.
     */
    public static int getDisplayPanelFeatureValueAsInt(int featureID) {
        ArrayList<Integer> list = getDisplayPanelFeatureValue(featureID);
        if (list == null || list.isEmpty()) {
            return -1;
        }
        return list.get(0);
    }

    /**
     * Writes one value for featureID. The service's return value is not checked, and any exception
     * is only logged, so the caller cannot tell whether the write took effect. When neither
     * service is found, nothing is sent and no error is logged.
     */
    public static void setDisplayPanelFeatureValue(int featureID, int value) {
        Log.i(TAG, "setDisplayPanelFeatureValue +++, ID:" + featureID + ", value:" + value);
        try {
            if (Objects.nonNull(getAidlService())) {
                // The AIDL interface takes an int array, so the single value is wrapped as a
                // one-element array.
                getAidlService().setDisplayPanelFeatureValue(featureID, new int[]{value});
            } else {
                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(value);
                    displayPanelFeature.setDisplayPanelFeatureValue(featureID, list);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "setDisplayPanelFeatureValue ---");
    }

    /**
     * Writes several values for featureID in order, returning early on a null array. An empty
     * array is still sent as-is. Outcome reporting matches the single-value setter: nothing is
     * returned and failures are only logged.
     */
    public static void setDisplayPanelFeatureValueArray(int featureID, int[] value) {
        if (value == null) {
            Log.i(TAG, "setDisplayPanelFeatureValueArray invalid value, just return");
            return;
        }
        Log.i(TAG, "setDisplayPanelFeatureValueArray +++, ID:" + featureID + ", value:" + Arrays.toString(value));
        try {
            if (Objects.nonNull(getAidlService())) {
                getAidlService().setDisplayPanelFeatureValue(featureID, value);
            } else {
                // The V1_0 interface takes a boxed list, so the array is copied; for example {4,
                // 9} becomes [4, 9] before the service lookup.
                ArrayList<Integer> list = new ArrayList<>();
                for (int i : value) {
                    list.add(i);
                }

                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    displayPanelFeature.setDisplayPanelFeatureValue(featureID, list);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "setDisplayPanelFeatureValueArray ---");
    }

    /**
     * @param op 0x00:ReadReg   0x01:WriteReg
     * @param data the register data, sent after op; must not be null or empty.
     */
    public static void getOrSetPanelReg(int op, int[] data) {
        // Rejects a null or empty data array and any op other than 0 or 1, logging and sending
        // nothing.
        if (data == null || data.length < 1 || op > 1 || op < 0) {
            Log.i(TAG, "invalid reg data, just return");
            return;
        }

        // Prepends op to the data, so op 1 with data {10, 20} sends {1, 10, 20}. Both ops go
        // through the same set call on the panel-register feature ID, and the method returns
        // nothing.
        int[] input = new int[1 + data.length];
        input[0] = op;
        for (int i = 0; i < data.length; i++) {
            input[i + 1] = data[i];
        }
        setDisplayPanelFeatureValueArray(DisplayPanelFeatureID.OMMDP_PANEL_REG.getId(), input);
    }

    /**
     * Sends level to the HBM feature ID. It returns false only when an exception is caught. It
     * still returns true when neither service is found and nothing was sent.
     */
    public static boolean setOMMDPHBM(int level) {
        Log.i(TAG, "setOMMDPHBM +++, mode:" + level);
        try {
            if (Objects.nonNull(getAidlService())) {
                getAidlService().setDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_HBM.getId(), new int[]{level});
            } else {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(level);

                vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature displayPanelFeature;
                displayPanelFeature = vendor.oplus.hardware.displaypanelfeature.V1_0.IDisplayPanelFeature
                        .getService();
                if (displayPanelFeature != null) {
                    displayPanelFeature.setDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_HBM.getId(), list);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return false;
        }
        Log.i(TAG, "setOMMDPHBM ---");
        return true;
    }

    /***
     * get display seedNum
     *
     * @return seedNum for SEED
     */
    public static int getDisplaySEEDValue(DisplayID displayID) {
        // Reads with a result length of one, so this yields -1 when the read fails. A null
        // displayID throws from the equals call below.
        int seedResult;
        // Only SUB_DISPLAY_ID selects the sub-screen feature ID; every other DisplayID uses the
        // main-screen one.
        if (displayID.equals(DisplayID.SUB_DISPLAY_ID)) {
            seedResult = getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPSEED_SUB_DISPLAY.getId());
        } else {
            seedResult = getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPSEED.getId());
        }
        Log.i(TAG, "getDisplaySEEDValue seed = " + seedResult);
        return seedResult;
    }

    /***
     * set display seedNum
     *
     * @param seedNum the seed to set
     */
    public static void setDisplaySEEDValue(DisplayID displayID, int seedNum) {
        // Any DisplayID other than SUB_DISPLAY_ID writes the main-screen SEED feature; a null
        // displayID throws at equals.
        Log.i(TAG, "setDisplaySEEDValue displayID = " + displayID + ", seed = " + seedNum);
        if (displayID.equals(DisplayID.SUB_DISPLAY_ID)) {
            setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDPSEED_SUB_DISPLAY.getId(), seedNum);
        } else {
            setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDPSEED.getId(), seedNum);
        }
    }

    /**
     * True only when the feature reads exactly 1; a failed read (-1) or any other value gives
     * false.
     */
    public static boolean isDPDisplaySupport() {
        boolean isSupport = false;
        int ret = getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_DP_DISPLAY_SUPPORT.getId());
        if (ret == 1) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Reads slot 0 of the cached main-screen array; true only for exactly 1, and false with an
     * error log when the array is missing or too short.
     */
    public static boolean isDisplayColorModeCalibrateSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_CALI_SUPPORT_INDEX) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "mSupportCali:" + resultArray[DISPLAY_COLOR_CALI_SUPPORT_INDEX]);
        if (resultArray[DISPLAY_COLOR_CALI_SUPPORT_INDEX] == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Same check as the slot-0 method, but on slot 1 of the cached main-screen array.
     */
    public static boolean isDisplayColorModeSTD2CalibrateSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_STD2_CALI_SUPPORT_INDEX) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "mNeedON2CaliData:" + resultArray[DISPLAY_COLOR_STD2_CALI_SUPPORT_INDEX]);
        if (resultArray[DISPLAY_COLOR_STD2_CALI_SUPPORT_INDEX] == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Same check as the slot-0 method, but on slot 2 of the cached main-screen array.
     */
    public static boolean isDisplayColorModeCalibrateVersionPrefixSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "mCalibrateVersionPrefix:" + resultArray[DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX]);
        if (resultArray[DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX] == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Same check on slot 3 of the cached main-screen array.
     */
    public static boolean isDualDisplayPanelSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_DUAL_PANEL_SUPPORT) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "is dual panel support:" + resultArray[DISPLAY_DUAL_PANEL_SUPPORT]);
        if (resultArray[DISPLAY_DUAL_PANEL_SUPPORT] == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Same check on slot 4 of the cached main-screen array.
     */
    public static boolean isColorCaliDualBrightnessSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_CALI_DUAL_BRIGHTNESS_SUPPORT) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "is color cali dual brightness support:" + resultArray[DISPLAY_COLOR_CALI_DUAL_BRIGHTNESS_SUPPORT]);
        if (resultArray[DISPLAY_COLOR_CALI_DUAL_BRIGHTNESS_SUPPORT] == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * True only for an exact flag pattern: slots 0 and 2 equal 1 and every other slot equals 0.
     * For example {1,0,1,0,0,0,0,0,0,0} gives true, while {1,1,1,0,0,0,0,0,0,0} fails at slot 1.
     * Arrays of length 3 or less give false.
     */
    public static boolean isLegacyDeviceDisplayCaliSupport() {
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX) {
            return false;
        }
        // Walks the whole array, so any extra slots beyond the named ones must also be 0 for the
        // check to pass.
        for (int i = 0; i < DISPLAY_CALI_FEATURE.length; i++) {
            if (i == DISPLAY_COLOR_CALI_SUPPORT_INDEX
                    || i == DISPLAY_COLOR_CALI_VERSION_PREFIX_SUPPORT_INDEX) {
                if (DISPLAY_CALI_FEATURE[i] != 1) {
                    return false;
                }
            } else {
                if (DISPLAY_CALI_FEATURE[i] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when the cached main-screen array exists, reaches slot 5 and holds 1 there. Unlike
     * the checks above, a missing array is not logged.
     */
    public static boolean isPanelChaplinSupport() {
        int[] resultArray = DISPLAY_CALI_FEATURE;
        return resultArray != null
                && resultArray.length > DISPLAY_CALI_FEATURE_PANELCHAPLIN_INDEX
                && resultArray[DISPLAY_CALI_FEATURE_PANELCHAPLIN_INDEX] == 1;
    }

    /**
     * Same slot-5 check, read from the cached sub-screen array.
     */
    public static boolean isSubPanelChaplinSupport() {
        int[] resultArray = DISPLAY_CALI_FEATURE_SUB;
        return resultArray != null
                && resultArray.length > DISPLAY_CALI_FEATURE_PANELCHAPLIN_INDEX
                && resultArray[DISPLAY_CALI_FEATURE_PANELCHAPLIN_INDEX] == 1;
    }

    /**
     * True only when the cached main-screen array exists, reaches slot 6 and holds 1 there; a
     * missing array gives false silently.
     */
    public static boolean isSamsungPanel() {
        int[] resultArray = DISPLAY_CALI_FEATURE;
        return resultArray != null
                && resultArray.length > DISPLAY_IS_SAMSUNG_PANEL_INDEX
                && resultArray[DISPLAY_IS_SAMSUNG_PANEL_INDEX] == 1;
    }

    /**
     * Same slot-6 check on the cached sub-screen array.
     */
    public static boolean isSamsungPanelSub() {
        int[] resultArray = DISPLAY_CALI_FEATURE_SUB;
        return resultArray != null
                && resultArray.length > DISPLAY_IS_SAMSUNG_PANEL_INDEX
                && resultArray[DISPLAY_IS_SAMSUNG_PANEL_INDEX] == 1;
    }

    /**
     * Slot 7 of the cached main-screen array must be exactly 1.
     */
    public static boolean isPanelLoadingSupport() {
        int[] resultArray = DISPLAY_CALI_FEATURE;
        return resultArray != null
                && resultArray.length > DISPLAY_PANEL_SUPPORT_LOADING_INDEX
                && resultArray[DISPLAY_PANEL_SUPPORT_LOADING_INDEX] == 1;
    }

    /**
     * Slot 7 of the cached sub-screen array must be exactly 1.
     */
    public static boolean isSubPanelLoadingSupport() {
        int[] resultArray = DISPLAY_CALI_FEATURE_SUB;
        return resultArray != null
                && resultArray.length > DISPLAY_PANEL_SUPPORT_LOADING_INDEX
                && resultArray[DISPLAY_PANEL_SUPPORT_LOADING_INDEX] == 1;
    }

    /**
     * Reads slot 8 of the cached main-screen array, logging an error and returning false when the
     * array is missing or has 8 entries or fewer.
     */
    public static boolean isNeedTest2Nit() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_NEED_TEST_2NIT_INDEX) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "is color cali 2Nit support:" + resultArray[DISPLAY_NEED_TEST_2NIT_INDEX]);
        if (resultArray[DISPLAY_NEED_TEST_2NIT_INDEX] == 1) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Reads slot 9, the last slot of a full 10-entry array, so any shorter V1_0 reply makes this
     * false.
     */
    public static boolean isNatureProfessionSupport() {
        boolean isSupport = false;
        int[] resultArray = DISPLAY_CALI_FEATURE;
        if (resultArray == null || resultArray.length <= DISPLAY_COLOR_NATURE_PROFESSION_STATUS_INDEX) {
            Log.e(TAG, ACHIEVE_DISPLAY_FAILED);
            return false;
        }
        Log.i(TAG, "is nature profession support:" + resultArray[DISPLAY_COLOR_NATURE_PROFESSION_STATUS_INDEX]);
        if (resultArray[DISPLAY_COLOR_NATURE_PROFESSION_STATUS_INDEX] == 1) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Single-value read of the main panel type; -1 means the read failed.
     */
    public static int getPanelType() {
        return getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PANEL_TYPE.getId());
    }

    /**
     * Single-value read of the sub panel type; -1 means the read failed.
     */
    public static int getSubPanelType() {
        return getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PANEL_SUB_TYPE.getId());
    }
}
