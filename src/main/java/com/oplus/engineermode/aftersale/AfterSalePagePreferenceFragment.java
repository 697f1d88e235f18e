/*
 * Builds the after-sale settings page from R.xml.after_sale_page, then prunes entries the device
 * cannot use by calling removeUnnecessaryPreference per key in loadTestPreference. The checks
 * there cover platform, sensor, touch, fingerprint, camera, GPS and display features. Clicks on
 * keyed preferences go through onPreferenceTreeClick. The detect entry starts only if its intent
 * resolves, and the two calibration entries sit behind a password dialog. The secondary-screen
 * entry tries to start its activity on a second display that shares the built-in screen's name,
 * and any other key goes to the base class handler.
 */
package com.oplus.engineermode.aftersale;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.widget.Toast;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.List;

public class AfterSalePagePreferenceFragment extends EngineerFragmentCompat {
    private static final String TAG = "AfterSalePagePreferenceFragment";

    private static final String AFTER_SALE_DETECT_KEY = "after_sale_detect";
    private static final String AFTER_SALE_DEVICE_CALIBRATION_KEY = "after_sale_device_calibration";
    private static final String AFTER_SALE_MOTOR_CALIBRATION_KEY = "after_sale_motor_calibration";
    private static final String AFTER_SALE_DEVICE_APPEARANCE_KEY = "after_sale_device_appearance";
    private static final String SECONDARY_SCREEN_MANUAL_TEST_KEY = "secondary_screen_manual_test";
    private static final String QUALCOMM_NV_KEY = "qualcomm_nv";
    private static final String GPS_KEY = "key_gps";
    private static final String KEY_PHONE_SN = "key_phone_sn";


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Pruning must follow inflation, since loadTestPreference works on the keys this resource
        // creates.
        setPreferencesFromResource(R.xml.after_sale_page, rootKey);
        loadTestPreference();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Preferences without a key can't match any case below, so they go straight to the base
        // class.
        if (null == preference.getKey()) {
            return super.onPreferenceTreeClick(preference);
        }
        switch (preference.getKey()) {
            case AFTER_SALE_DETECT_KEY:
                Intent postmanIntent = preference.getIntent();
                // The intent is resolved first, so a missing handler leads to a log line instead
                // of a failed launch; the click is consumed either way.
                if (isPostmaServiceExist(postmanIntent)) {
                    mContext.startActivity(postmanIntent);
                } else {
                    Log.i(TAG, "can not find postmanservce");
                }
                return true;
            case AFTER_SALE_DEVICE_CALIBRATION_KEY:
            // Device and motor calibration share one password gate; the launched activity is
            // whatever intent the clicked preference carries.
            case AFTER_SALE_MOTOR_CALIBRATION_KEY:
                ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(mContext);
                showVerifyDialog.setVerifyKeyMode(0);
                showVerifyDialog.setTitle(getString(R.string.device_calibration_warning));
                ShowVerifyDialog.VerifyCallback verifyCallback = new ShowVerifyDialog.VerifyCallback() {
                    @Override
                    public void onPositiveClick(boolean isEnterPass) {
                        // Only a correct password starts the activity; a wrong one only logs, and
                        // dismissing or cancelling does nothing.
                        if (isEnterPass) {
                            Intent intent = preference.getIntent();
                            if (intent != null) {
                                // getIntent hands back the preference's own intent object, so the
                                // flag stays set on it for later clicks.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else {
                                Log.d(TAG, "empty intent");
                            }
                        } else {
                            Log.i(TAG, "wrong passwd");
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                };
                showVerifyDialog.show(verifyCallback);
                return true;
            case SECONDARY_SCREEN_MANUAL_TEST_KEY:
                // With display remapping, the activity is launched on the secondary display when
                // one is found; otherwise the options carry no display id and the system chooses
                // the display.
                if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    // getSecondaryDisplay scans the display list on each call, so a found display
                    // means two scans here.
                    if (getSecondaryDisplay() != null) {
                        options.setLaunchDisplayId(getSecondaryDisplay().getDisplayId());
                    } else {
                        Log.i(TAG, "getSecondaryDisplay() is null");
                    }
                    Intent intent = preference.getIntent();
                    if (getContext() != null) {
                        getContext().startActivity(intent, options.toBundle());
                        Toast.makeText(mContext,
                                        getString(R.string.secondary_screen_manual_test_tip),
                                        Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    } else {
                        Log.i(TAG, "getContext() is null");
                    }
                    return true;
                } else {
                    Toast.makeText(mContext,
                            getString(R.string.secondary_screen_manual_test_tip),
                            Toast.LENGTH_LONG).show();
                }
                return false;
            default:
                return super.onPreferenceTreeClick(preference);
        }
    }

    /**
     * resolveActivity with no flags returns null when no activity matches the intent, and that
     * null check is the whole test.
     */
    private boolean isPostmaServiceExist(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean isExist = packageManager.resolveActivity(intent, 0) != null;
        Log.i(TAG, "isRemoteDiagnosisExist=" + isExist);
        return isExist;
    }

    /**
     * Looks up the NV backup activity by explicit package and class name; a non-empty match list
     * means some activity answers this intent.
     */
    private boolean isNvBackupUiExist() {
        Intent intent = new Intent();
        intent.setClassName("com.oplus.engineernetwork",
                "com.oplus.engineernetwork.rf.nvbackupui.NvBackupUILoaderActivity");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    private void loadTestPreference() {
        // On MTK boards the package query is skipped by short-circuit and the NV entry is removed
        // outright; on other boards it stays only if the backup activity resolves.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                || !isNvBackupUiExist()) {
            removeUnnecessaryPreference(QUALCOMM_NV_KEY);
        }
        // Device calibration is removed only when every check here is false: fake or structure
        // proximity sensor, touch panel calibration on index 0 or 1, optical fingerprint, and each
        // camera after-sale calibration and OIS config flag. One supported feature keeps the
        // entry, and the motor calibration entry is not touched here.
        if (!SensorFeatureOptions.isFakeProximitySensorSupport() &&
                !OplusTouchHelper.isTPCalibrationSupport(0) &&
                !OplusTouchHelper.isTPCalibrationSupport(1) &&
                !SensorFeatureOptions.isStructureProximitySensorSupport() &&
                !OplusBiometricsFeatureConfig.isOpticalFingerprintSupport() &&
                !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.dual.calibrate.aftersale.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.dual.calibrate.yuv.aftersale.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.front.dualcam.calibrate.aftersale.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.triple.calibrate.aftersale.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.extention.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.arcsoft.dual.calibrate.aftersale.support")
                && !CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.ois.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.third.rear.camera.ois.support")
                && !CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.ois.new.support")
                && !CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.third.rear.camera.ois.new.support")) {
            removeUnnecessaryPreference(AFTER_SALE_DEVICE_CALIBRATION_KEY);
        }
        // The phone SN entry is removed on every device, with no condition.
        removeUnnecessaryPreference(KEY_PHONE_SN);
        if (!ProjectFeatureOptions.GPS_SUPPORTED) {
            removeUnnecessaryPreference(GPS_KEY);
        }
        // The secondary-screen entry stays if the display is remapped or the panel supports dual
        // display, though onPreferenceTreeClick only launches it in the remapped case.
        if (!EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay() &&
                !OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            removeUnnecessaryPreference(SECONDARY_SCREEN_MANUAL_TEST_KEY);
        }
        // Device appearance is likewise removed unconditionally.
        removeUnnecessaryPreference(AFTER_SALE_DEVICE_APPEARANCE_KEY);
    }

    /**
     * Returns the first non-default display, disabled ones included, whose name equals display 0's
     * name, or null when there is no context or no match. For example, if display 0 and display 2
     * report the same name, display 2 is returned, while a display 1 with a different name is
     * skipped.
     */
    private Display getSecondaryDisplay() {
        Display secondaryDisplay = null;
        if (getContext() != null) {
            DisplayManager displayManager = (DisplayManager) getContext().
                    getSystemService(Context.DISPLAY_SERVICE);
            Display defaultDisplay = displayManager.getDisplay(0);

            for (Display display : displayManager.getDisplays(
                    "android.hardware.display.category.ALL_INCLUDING_DISABLED")) {

                // Id 0 is skipped so the default display never matches itself by name.
                if (display.getDisplayId() != 0) {
                    if (display.getName().equals(defaultDisplay.getName())) {
                        secondaryDisplay = display;
                        break;
                    }
                }
            }
        } else {
            Log.i(TAG, "getContext() is null");
        }
        return secondaryDisplay;
    }
}
