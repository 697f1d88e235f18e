/*
 * Launches diagnostic screens in a separate camera app and lets the caller receive their outcome.
 * The single instance maps each of three request codes to one intent action. Each action is sent
 * to the same explicit package and activity through startActivityForResult, so the reply comes
 * back to the calling activity's onActivityResult under the same request code. The only state is
 * the lazily created instance.
 */
package com.oplus.engineermode.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public class CameraParameterManager {
    private static final String TAG = "CameraParameterManager";

    /**
     * Extra key under which the reply intent carries its parcelable result; CameraParametersTest
     * reads the reply with this key.
     */
    public static final String KEY_AFTERSALE_CLOUD_EEPROM_RESULT = "aftersale_cloud_eeprom_result";
    /**
     * The three action strings below all go to the same target activity, and the action alone
     * selects which check it runs.
     */
    private static final String CHECK_PARAMETERS =
            "com.oplus.engineercamera.action.diagnostic"
                    + ".CameraAftersaleCloudEepromTest.HEALTH_STATE";
    private static final String GET_SENSOR_ID =
            "com.oplus.engineercamera.action.diagnostic"
                    + ".CameraAftersaleCloudEepromTest.DEFECTIVE_SENSOR_ID";
    private static final String BURN_FILE_ACTION =
            "com.oplus.engineercamera.action.diagnostic"
                    + ".CameraAftersaleCloudEepromTest.PROGRAM";
    private static final String ENGINEER_CAMERA_PKG = "com.oplus.engineercamera";
    private static final String ENGINEER_CAMERA_ACTIVITY =
            "com.oplus.engineercamera.diagnostic.DiagnosticAfterActivity";

    /**
     * These codes are passed through unchanged as startActivityForResult request codes, so
     * onActivityResult can tell which check replied.
     */
    public static final int IS_NORMAL_REQUEST_CODE = 1001;
    public static final int GET_SENSOR_ID_REQUEST_CODE = 1002;
    public static final int BURN_FILE_REQUEST_CODE = 1003;

    private static CameraParameterManager sInstance;

    private CameraParameterManager() {}

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized CameraParameterManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraParameterManager();
        }
        return sInstance;
    }

    /**
     * start camera parameters check activity
     * @param activity caller activity
     * @param requestCode request code
     */
    public void startCheck(Activity activity, int requestCode) {
        Log.d(TAG, "startCheck: requestCode=" + requestCode);
        // Any code other than the three constants falls to default and starts nothing, so the
        // caller never gets an onActivityResult for it.
        switch (requestCode) {
            case IS_NORMAL_REQUEST_CODE:
                isNormalParameter(activity, IS_NORMAL_REQUEST_CODE);
                break;
            case GET_SENSOR_ID_REQUEST_CODE:
                getSensorId(activity, GET_SENSOR_ID_REQUEST_CODE);
                break;
            case BURN_FILE_REQUEST_CODE:
                burningFiles(activity, BURN_FILE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void isNormalParameter(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(CHECK_PARAMETERS);
        // The component is explicit, so if that package or activity is not installed,
        // startActivityForResult throws ActivityNotFoundException to the caller of startCheck; the
        // test activity's UiHandler catches it.
        intent.setComponent(new ComponentName(ENGINEER_CAMERA_PKG, ENGINEER_CAMERA_ACTIVITY));
        activity.startActivityForResult(intent, requestCode);
    }

    private void getSensorId(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(GET_SENSOR_ID);
        intent.setComponent(new ComponentName(ENGINEER_CAMERA_PKG, ENGINEER_CAMERA_ACTIVITY));
        activity.startActivityForResult(intent,  requestCode);
    }

    private void burningFiles(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(BURN_FILE_ACTION);
        intent.setComponent(new ComponentName(ENGINEER_CAMERA_PKG, ENGINEER_CAMERA_ACTIVITY));
        activity.startActivityForResult(intent,  requestCode);
    }
}
