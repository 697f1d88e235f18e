/*
 * Drives a multi-camera preview test for the front or rear cameras, chosen by the test type,
 * launching one camera per doCommand call. The first instance fills two static lists of camera
 * type codes from the camera config, and initParams sizes a countdown from the list matching the
 * test type. Each doCommand launches the preview for the next index and sets an opened flag.
 * resetCameraState must clear that flag before the next camera can start, and once the countdown
 * reaches zero the next doCommand begins a new round. cacheFailResult appends a code for the
 * current camera to mCameraName, which getCameraResult and getCameraName report.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CameraTest extends DiagnosticCommandExecutor {

    private static final String TAG = "CameraTest";
    private static final String TYPE_FRONTCAMERATEST = "070201";
    private static final String DIAGONOSTIC_ID = "12";         //摄像头
    private static final String FRONT_RGB_CAMERA = "1";
    private static final String FRONT_AUX_RGB_CAMERA = "3";
    private static final String FRONT_AUX_IR_CAMERA = "5";
    private static final String FRONT_AUX_RGB_CAMERA_2 = "7";
    private static final String FRONT_PORTRAIT_MODE = "10";
    private static final String FRONT_AUX_AON_CAMERA = "18";
    private static final String FRONT_SECOND_CAMERA_INVALID = "2"; //前摄补测
    private static final String MAIN_CAMERA_INVALID = "1";
    private static final String REAR_RGB_CAMERA = "0";
    private static final String REAR_AUX_RGB_CAMERA = "2";
    private static final String REAR_AUX_IR_CAMERA = "4";
    private static final String REAR_AUX_RGB_CAMERA_2 = "6";
    private static final String REAR_TOF_3D_MODE = "9";
    private static final String REAR_PORTRAIT_MODE = "8";
    private static final String REAR_SAT_MODE = "12";
    private static final String REAR_WIDE_CAMERA_INVALID = "3";
    private static final String REAR_TELE_CAMERA_INVALID = "4";
    private static final String REAR_MONO_CAMERA_INVALID = "5";    //黑白
    private static final String REAR_MACRO_CAMERA_INVALID = "6";    //微距
    private static final String SEGMENT = ","; //分割符
    private static final int CURRENT_INDEX_0 = 0, CURRENT_INDEX_1 = 1, CURRENT_INDEX_2 = 2, CURRENT_INDEX_3 = 3;

    private static final String REAR_MACRO_CAMERA = "19";
    private static final String REAR_AUX_MACRO_CAMERA = "17";
    private static final String REAR_MONO_CAMERA_1 = "13";
    private static final String REAR_MONO_CAMERA_2 = "14";
    private static final String REAR_PORTRAIT_MONO_MODE = "15";    //情景黑白
    private static final String REAR_PORTRAIT_MONO_MODE_2 = "16";    //情景黑白
    private static final String REAR_SECOND_PORTRAIT_MODE = "11";

    /**
     * Static, so every instance shares the lists; they are filled only while both are empty and
     * keep the config order and any duplicates.
     */
    private static List<String> FRONT_TYPE_LIST = new ArrayList<>();
    private static List<String> BACK_TYPE_LIST = new ArrayList<>();

    /**
     * True when the config supplied a non-empty type list; preview actions are then sent as an
     * extra on the all-camera preview intent instead of replacing the intent's own action.
     */
    public static boolean mbDetectAllCameraSupport = false;

    private static final int DEFAULT_KEY = -1;
    private static final String DIAGNOSTIC_MODEL_TEST_KEY = "DIAGNOSTIC_MODEL_TEST";
    private static final String DIAGNOSTIC_EXTRA_ACTION_KEY = "DIAGNOSTIC_EXTRA_ACTION";

    /**
     * Set after a preview is launched; while it is true, doCommand launches nothing.
     */
    private boolean mbCameraHasOpened = false;
    private boolean mbFrontCameraTest = false;
    private String mCameraName = "";
    /**
     * Countdown state: mCurrentNeedTestCount falls from mMaxNeedTestCount to zero, and
     * mCurrentTestItemIndex is the list index of the camera last launched; all three start at -1.
     */
    private int mMaxNeedTestCount = DEFAULT_KEY, mCurrentNeedTestCount = DEFAULT_KEY, mCurrentTestItemIndex = DEFAULT_KEY;

    /**
     * 摄像头测试模块
     * @param context 应用上下文
     * @param type   测试项
     * @param activity 测试入口
     */
    public CameraTest(Context context, String type, DiagnosticExecutorActivity activity) {
        super(context, type, activity);

        if (FRONT_TYPE_LIST.isEmpty() && BACK_TYPE_LIST.isEmpty()) {
            String mCameraTypeList = CameraConfig.getConfigStringValue("com.oplus.engineercamera.configure.camera.type.list");
            String[] cameraTypeList;
            // A null config value also counts as supported, since "" does not equal null; that
            // case is caught just below.
            mbDetectAllCameraSupport = !"".equals(mCameraTypeList);
            if (mbDetectAllCameraSupport) {
                if (mCameraTypeList == null) {
                    Log.e(TAG, "get camera type list error, check config.");
                    // Returning here leaves both lists empty, so the next instance reads the
                    // config again. initParams is skipped, so the counts stay -1 until doCommand
                    // reinitializes them.
                    return;
                }
                cameraTypeList = mCameraTypeList.split(SEGMENT);
            } else {
                // With no configured list, one rear camera and one front camera are assumed.
                cameraTypeList = new String[]{REAR_RGB_CAMERA, FRONT_RGB_CAMERA};
            }
            Log.d(TAG, "init, cameraTypeList: " + Arrays.toString(cameraTypeList));

            for (int i = 0; i < cameraTypeList.length; i++) {
                switch (cameraTypeList[i]) {
                    case FRONT_RGB_CAMERA:
                    case FRONT_AUX_RGB_CAMERA:
                    case FRONT_AUX_IR_CAMERA:
                    case FRONT_AUX_RGB_CAMERA_2:
                    case FRONT_PORTRAIT_MODE:
                    case FRONT_AUX_AON_CAMERA:
                        FRONT_TYPE_LIST.add(cameraTypeList[i]);
                        break;
                    case REAR_RGB_CAMERA:
                    case REAR_AUX_RGB_CAMERA:
                    case REAR_AUX_IR_CAMERA:
                    case REAR_AUX_RGB_CAMERA_2:
                    case REAR_TOF_3D_MODE:
                    case REAR_PORTRAIT_MODE:
                    case REAR_SAT_MODE:
                    case REAR_MACRO_CAMERA:
                    case REAR_AUX_MACRO_CAMERA:
                    case REAR_MONO_CAMERA_1:
                    case REAR_MONO_CAMERA_2:
                    case REAR_PORTRAIT_MONO_MODE:
                    case REAR_PORTRAIT_MONO_MODE_2:
                    case REAR_SECOND_PORTRAIT_MODE:
                        BACK_TYPE_LIST.add(cameraTypeList[i]);
                        break;
                    // Unknown codes are dropped and take no test slot.
                    default:
                        break;
                }
                Log.d(TAG, "initialize, cameraType: " + cameraTypeList[i]);
            }
        }
        initParams();
    }

    /**
     * init the params in this class
     */
    public void initParams() {
        int satNum = 0;
        // The config value must be a decimal integer, since Integer.parseInt throws
        // NumberFormatException otherwise.
        if (CameraConfig.getConfigStringValue("com.oplus.engineercamera.configure.camera.sat.number") != null) {
            satNum = Integer.parseInt(CameraConfig.getConfigStringValue("com.oplus.engineercamera.configure.camera.sat.number"));
        }
        if (TYPE_FRONTCAMERATEST.equals(mTestType)) {
            mbFrontCameraTest = true;
            mMaxNeedTestCount = FRONT_TYPE_LIST.size();
        } else {
            mbFrontCameraTest = false;
            // With more than one rear entry, satNum entries get no slot of their own; e.g. the
            // rear list "0,2,12,19" with satNum 1 gives 4 - 1 = 3 cameras to test.
            mMaxNeedTestCount = BACK_TYPE_LIST.size() > 1 && satNum > 0 ? BACK_TYPE_LIST.size() - satNum : BACK_TYPE_LIST.size();
        }
        // Starting the countdown at the maximum makes the first doCommand use index 0.
        mCurrentNeedTestCount = mMaxNeedTestCount;
        mCameraName = "";
        Log.d(TAG, "initParams, satNum: " + satNum + ", mMaxNeedTestCount: " + mMaxNeedTestCount + ", mbFrontCameraTest: " + mbFrontCameraTest);
    }

    @Override
    public void getResult() {
    }

    @Override
    public void stopAndRelease() {
    }

    @Override
    public boolean isMultiTestItems() {
        boolean isMultiTestItem = false;
        if (mbFrontCameraTest) {
            // Uses the raw list sizes, not the satNum-adjusted count: front needs at least two
            // entries and rear at least three.
            isMultiTestItem = FRONT_TYPE_LIST.size() > CURRENT_INDEX_1;
        } else {
            isMultiTestItem = BACK_TYPE_LIST.size() > CURRENT_INDEX_2;
        }
        return isMultiTestItem;
    }

    @Override
    public int updateSummaryTVText() {
        int resID = DEFAULT_KEY;
        // mCurrentTestItemIndex is the camera just launched, so index + 1 selects the text for the
        // next one; e.g. after index 0 the second-camera string is returned. Indexes 1 and 2
        // return the rear third and fourth strings whatever the test side, and any other index,
        // including the initial -1, returns -1.
        switch (mCurrentTestItemIndex + 1) {
            case CURRENT_INDEX_1:
                if (mbFrontCameraTest) {
                    resID = R.string.front_second_camera_test;
                } else {
                    resID = R.string.rear_second_camera_test;
                }
                break;
            case CURRENT_INDEX_2:
                resID = R.string.rear_third_camera_test;
                break;
            case CURRENT_INDEX_3:
                resID = R.string.rear_fourth_camera_test;
                break;
            default:
                break;
        }
        return resID;
    }

    @Override
    public void resetCameraState() {
        // Clearing the flag lets the next doCommand launch the following camera.
        mbCameraHasOpened = false;
    }

    @Override
    public void cacheFailResult() {
        if (mbFrontCameraTest) {
            if (FRONT_TYPE_LIST.get(mCurrentTestItemIndex).equals(FRONT_RGB_CAMERA)) {
                // The appended codes 1 to 6 equal the values of the *_INVALID constants; e.g. rear
                // failures on "0" and then "19" leave mCameraName as ",1,6".
                mCameraName += SEGMENT + 1;
            } else {
                mCameraName += SEGMENT + 2;
            }
        } else {
            switch (BACK_TYPE_LIST.get(mCurrentTestItemIndex)) {
                case REAR_RGB_CAMERA:
                    mCameraName += SEGMENT + 1;
                    break;
                case REAR_AUX_RGB_CAMERA:
                    mCameraName += SEGMENT + 3;
                    break;
                case REAR_AUX_RGB_CAMERA_2:
                    mCameraName += SEGMENT + 4;
                    break;
                case REAR_MONO_CAMERA_1:
                    mCameraName += SEGMENT + 5;
                    break;
                case REAR_MACRO_CAMERA:
                    mCameraName += SEGMENT + 6;
                    break;
                // Other rear types record nothing, so their failures do not make getCameraResult
                // non-null.
                default:
                    break;
            }
        }
    }

    @Override
    public int multiTestCount() {
        return mCurrentNeedTestCount;
    }

    @Override
    public String getCameraName() {
        return mCameraName;
    }

    @Override
    public void doCommand() {
        Log.d(TAG, "doCommand, mTestType: " + mTestType + ", sFrontHasOpened: " + mbCameraHasOpened + ", mbFrontCameraTest: "
                + mbFrontCameraTest + ", mCurrentNeedTestCount: " + mCurrentNeedTestCount + ", mMaxNeedTestCount: " + mMaxNeedTestCount);
        if (!mbCameraHasOpened) {
            // A countdown at or below zero means the last round ended or the constructor returned
            // early, so the counts are rebuilt and a new round begins.
            if (mCurrentNeedTestCount <= 0) {
                Log.d(TAG, "switch camera test, reInit params.");
                initParams();
            }
            Intent intent = new Intent("com.oplus.engineercamera.action.diagnostic.all.camera.preview");
            // Needed for startActivity when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(DIAGNOSTIC_MODEL_TEST_KEY, true);
            // e.g. a maximum of 3 with 3 remaining gives index 0, and 2 remain after the switch.
            mCurrentTestItemIndex = mMaxNeedTestCount - mCurrentNeedTestCount;
            // Zero here, even after reinitializing, means the matching list is empty, so no
            // preview is launched.
            if (mCurrentNeedTestCount != 0) {
                switch (mCurrentTestItemIndex) {
                    case CURRENT_INDEX_0:
                        if (mbFrontCameraTest) {
                            if (mbDetectAllCameraSupport) {
                                intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW");
                            } else {
                                intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW");
                            }
                        } else {
                            if (mbDetectAllCameraSupport) {
                                intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW");
                            } else {
                                intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW");
                            }
                        }
                        mCurrentNeedTestCount--;
                        break;
                    case CURRENT_INDEX_1:
                        if (mbFrontCameraTest) {
                            if (mbDetectAllCameraSupport) {
                                intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW");
                            } else {
                                intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW");
                            }
                        } else {
                            if (mbDetectAllCameraSupport) {
                                intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW");
                            } else {
                                intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW");
                            }
                        }
                        mCurrentNeedTestCount--;
                        break;
                    // Indexes 2 and 3 use the rear third and fourth actions without checking the
                    // test side.
                    case CURRENT_INDEX_2:
                        if (mbDetectAllCameraSupport) {
                            intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW");
                        } else {
                            intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW");
                        }
                        mCurrentNeedTestCount--;
                        break;
                    case CURRENT_INDEX_3:
                        if (mbDetectAllCameraSupport) {
                            intent.putExtra(DIAGNOSTIC_EXTRA_ACTION_KEY, "com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_PREVIEW");
                        } else {
                            intent.setAction("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_PREVIEW");
                        }
                        mCurrentNeedTestCount--;
                        break;
                    // Indexes past 3 still use up a slot but keep the generic preview action.
                    default:
                        mCurrentNeedTestCount--;
                        break;
                }
                // The opened flag is set only after the launch; it blocks further launches until
                // resetCameraState or releaseAtDestroy clears it.
                if (intent.getAction() != null) {
                    mContext.startActivity(intent);
                    mbCameraHasOpened = true;
                }
            } else {
                Log.w(TAG, "multi camera test end, not test");
            }
        } else {
            Log.w(TAG, "camera already open, not open");
        }
    }

    @Override
    public String getCameraResult() {
        // An empty name means cacheFailResult recorded nothing, so no result is reported.
        // Otherwise the result is the test type followed by the fixed id, e.g. "070201" gives
        // "07020112".
        if (Objects.equals(mCameraName, "")) {
            return null;
        }
        return mTestType + DIAGONOSTIC_ID;
    }

    @Override
    public void releaseAtDestroy() {
        // Clears the failure codes and the opened flag only while a preview is marked open; the
        // countdown is left as it is.
        if (mbCameraHasOpened) {
            Log.d(TAG, "reset hasOpened");
            mCameraName = "";
            mbCameraHasOpened = false;
        }
    }
}
