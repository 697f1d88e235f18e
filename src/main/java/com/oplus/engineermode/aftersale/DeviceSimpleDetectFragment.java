/*
 * Runs a list of after-sale device checks, each a preference that launches a test activity and
 * then shows a result state. The list is inflated from XML and trimmed by loadTestPreference to
 * what the device supports. On first creation a batch run resets every state and launches items in
 * screen order. Each result that arrives in onActivityResult marks its item and starts the next
 * index, until startNextItem passes the end and clears mBatchTestMode. Outside a batch run,
 * tapping an item launches that single test.
 */
package com.oplus.engineermode.aftersale;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.entrance.widget.ImageOptionPreference;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;
import java.util.Map;

public class DeviceSimpleDetectFragment extends EngineerFragmentCompat {

    private static final String TAG = "AfterSalePagePreferenceFragment";

   /**
    * Base for request codes: a launched item's code is 90000 plus its index on the screen.
    * onActivityResult handles only codes at or above this base and subtracts it to find the item.
    */
   private static final int CURRENT_REQUEST_CODE = 90000;

   private static final String PREFERENCE_KEY_SUB = "sub_lcd_color_test";

   /**
    * True while a batch run walks the items. It blocks taps and makes each result launch the next
    * item. It is saved across recreation and cleared once startNextItem passes the last item.
    */
   private boolean mBatchTestMode = false;
   /**
    * Launch options aimed at the secondary display. They are set only when the sub LCD test is
    * reached and a secondary display exists. The delayed launch uses them and sets them back to
    * null, so later items start normally.
    */
   private ActivityOptions options;
   /**
    * Main-thread handler for the delayed sub-display launch; onDestroy clears its callbacks so
    * that launch does not run after the fragment is destroyed.
    */
   private final Handler mHandler = new Handler(Looper.getMainLooper());

   @Override
   public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState mBatchTestMode=" + mBatchTestMode);
        // Persist the batch flag so a recreated fragment keeps advancing through a run already in
        // progress instead of starting a new one.
        outState.putBoolean("CURRENT_MODE", mBatchTestMode);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance resumes the saved mode and starts nothing; only a fresh creation
        // begins batch mode.
        if (savedInstanceState != null) {
            mBatchTestMode = savedInstanceState.getBoolean("CURRENT_MODE", false);
            Log.i(TAG, "savedInstanceState mBatchTestMode=" + mBatchTestMode);
        } else {
            mBatchTestMode = true;
            Handler handler = new Handler(Looper.getMainLooper());
            // The run is deferred until after onCreate returns; it resets every state to 0 and
            // then launches item 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceSimpleDetectFragment.this.resetAllTestResult();
                    DeviceSimpleDetectFragment.this.startNextItem(0);
                }
            });
        }
   }

   @Override
   public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
   }

   @Override
   public void onCreatePreferences(Bundle bundle, String s) {
       // Inflate the full list, then drop items this device does not support; screen indices used
       // in request codes are counted after this removal.
       setPreferencesFromResource(R.xml.device_detect_list, s);
       loadTestPreference();
   }

   @Override
   public boolean onPreferenceTreeClick(Preference preference) {
       Log.i(TAG, "onPreferenceTreeClick key=" + preference.getKey());

       // During a batch run the tap is consumed, so a manual launch cannot mix its request code
       // into the running chain.
       if (mBatchTestMode) {
           Log.i(TAG, "current batch test mode, ignore preference click");
           return true;
       }

       if (preference instanceof ImageOptionPreference) {
           final ImageOptionPreference target = (ImageOptionPreference) preference;
           Intent intent = target.getIntent();

           if (intent != null) {
               final PackageManager packageManager = mContext.getPackageManager();
               // Launch only when some activity resolves the intent; otherwise the tap is still
               // consumed but nothing starts.
               if (packageManager.resolveActivity(intent, 0) != null) {
                   Log.i(TAG, "target found");
                    // request code encodes the preference index on the screen
                    int index;
                    int i = 0;
                    while (true) {
                        // Scan the screen for the tapped key. Example: a match at position 4 gives
                        // code 90004. With no match the code is 89999, which is below the base, so
                        // onActivityResult ignores its result.
                        if (i >= getPreferenceScreen().getPreferenceCount()) {
                            index = 89999;
                            break;
                        } else if (preference.getKey().equals(getPreferenceScreen().getPreference(i).getKey())) {
                            index = CURRENT_REQUEST_CODE + i;
                            break;
                        } else {
                            i++;
                        }
                    }
                    intent.putExtra("EXTRA_MODEL_TEST", true);
                    startActivityForResult(intent, index);
               } else {
                   Log.i(TAG, "target not found");
               }
           }
           return true;
       } else {
           // Items that are not ImageOptionPreference get the default handling.
           return super.onPreferenceTreeClick(preference);
       }
   }

   /**
    * Launches the item at a screen index with request code 90000 + index; an index at or past the
    * count ends the run. The run advances only from onActivityResult, which calls this with index
    * + 1.
    */
   private void startNextItem(int index) {
        final int preferenceAmount = getPreferenceScreen().getPreferenceCount();
        Log.i(TAG, "startNextItem index=" + index + ", preferenceAmount=" + preferenceAmount);

       if (index < preferenceAmount) {
            Preference preference = getPreferenceScreen().getPreference(index);
           if (preference instanceof ImageOptionPreference) {
               // The sub LCD color test goes to the secondary display when one exists: the options
               // target that display and a toast tells the operator to look at it.
               if (PREFERENCE_KEY_SUB.equals(preference.getKey())) {
                   Display display = EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(mContext.getApplicationContext());
                   if (display != null) {
                       options = ActivityOptions.makeBasic().setLaunchDisplayId(display.getDisplayId());
                       Toast.makeText(mContext, getString(R.string.lcd_test_sub_mention), Toast.LENGTH_LONG).show();
                   }
               }
                Intent intent = preference.getIntent();
                if (intent != null) {
                    if (mContext.getPackageManager().resolveActivity(intent, 0) != null) {
                        Log.i(TAG, "target found");
                        intent.putExtra("EXTRA_MODEL_TEST", true);
                        // With sub-display options, the display state switches to SUB_DISPLAY_ON
                        // and the launch waits 5000 ms; without them the test starts at once.
                        if (options != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mHandler.postDelayed(() -> {
                                EngineerDisplayManager.switchDisplayState(mContext.getApplicationContext(), DisplayState.SUB_DISPLAY_ON);
                                startActivityForResult(intent, index + CURRENT_REQUEST_CODE, options.toBundle());
                                options = null;
                            }, 5000);
                        } else {
                            startActivityForResult(intent, index + CURRENT_REQUEST_CODE);
                        }
                    } else {
                        Log.i(TAG, "target not found");
                    }
                }
           }
       } else {
           // Past the last index: the run is over and taps launch tests again.
           mBatchTestMode = false;
           Log.i(TAG, "All Items Test Done");
       }
   }

   /**
    * Sets every ImageOptionPreference back to state 0, distinct from 1 (pass) and 2 (fail) set by
    * result handling.
    */
   private void resetAllTestResult() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof ImageOptionPreference) {
                ((ImageOptionPreference) preference).setState(0);
            }
        }
   }

   /**
    * Maps a result back to its item and marks it. Example: request 90003 with result 80001 marks
    * item 3 as state 1 and, in batch mode, starts item 4; result 80002 marks state 2. Any other
    * result code, such as a cancel, opens a dialog where the operator picks PASS (1) or FAIL (2).
    * That choice advances the run the same way.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format(Locale.US, "request=%d,result=%d,data=%s",
                Integer.valueOf(requestCode), Integer.valueOf(resultCode), data == null ? "" : data.toString()));

        super.onActivityResult(requestCode, resultCode, data);
        // Codes below 90000, including 89999 from an unmatched tap, are skipped.
        if (requestCode >= CURRENT_REQUEST_CODE) {
            final int index = requestCode - CURRENT_REQUEST_CODE;
            final ImageOptionPreference target = (ImageOptionPreference)
                    getPreferenceScreen().getPreference(index);
            if (resultCode == 80001) {
                target.setState(1);
                if (mBatchTestMode) {
                    startNextItem(requestCode - CURRENT_REQUEST_CODE + 1);
                }
            } else if (resultCode == 80002) {
                target.setState(2);
                if (mBatchTestMode) {
                    startNextItem(requestCode - CURRENT_REQUEST_CODE + 1);
                }
            } else {
                Log.i(TAG, "check status");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The dialog cannot be cancelled, so a batch run continues only once a button is
                // chosen.
                builder.setTitle("Confirm")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .setNegativeButton("FAIL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                target.setState(2);
                                if (mBatchTestMode) {
                                    startNextItem(index + 1);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton("PASS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setState(1);
                        if (mBatchTestMode) {
                            startNextItem(index + 1);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
   }

   private void loadTestPreference() {
        // The display state is read once here and used below to choose which touchscreen test
        // stays.
        DisplayState displayState = EngineerDisplayManager.getDisplayStateSetting(mContext);
       // Without display remapping there is no sub LCD color test.
       if (!EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            removeUnnecessaryPreference(PREFERENCE_KEY_SUB);
       }
       // One charger test stays, chosen by priority: SVOOC, then VOOC, then QC, else the normal
       // one.
       if (DevicesFeatureOptions.isSVOOCSupport()) {
            removeUnnecessaryPreference("vooc_charger_test");
            removeUnnecessaryPreference("qc_charger_test");
            removeUnnecessaryPreference("normal_charger_test");
       } else if (DevicesFeatureOptions.isVOOCSupport()) {
            removeUnnecessaryPreference("svooc_charger_test");
            removeUnnecessaryPreference("qc_charger_test");
            removeUnnecessaryPreference("normal_charger_test");
       } else if (DevicesFeatureOptions.isQCSupport()) {
            removeUnnecessaryPreference("svooc_charger_test");
            removeUnnecessaryPreference("vooc_charger_test");
            removeUnnecessaryPreference("normal_charger_test");
       } else {
            removeUnnecessaryPreference("svooc_charger_test");
            removeUnnecessaryPreference("vooc_charger_test");
            removeUnnecessaryPreference("qc_charger_test");
       }
       if (!DevicesFeatureOptions.isParallelChgMosSupport()) {
            removeUnnecessaryPreference("mos_charge_test");
       }
       if (!DevicesFeatureOptions.isParallelDualBatterySupport()) {
            removeUnnecessaryPreference("dual_battery_vbat_deviation");
       }
       // The wireless normal test stays if either normal wireless charging or AirVOOC is
       // supported.
       if (!DevicesFeatureOptions.isWirelessNormalSupport() && !DevicesFeatureOptions.isAirVOOCSupport()) {
            removeUnnecessaryPreference("wireless_normal_charger_test");
       }
       if (!DevicesFeatureOptions.isAirSVOOCSupport()) {
            removeUnnecessaryPreference("wireless_fast_charger_test");
       }
       if (!SensorFeatureOptions.isGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("gyroscope_test");
       }
       // With a second gyroscope both gyro items stay and are retitled: right/left on the QCOM
       // sensor SEE architecture, down/up otherwise. Without it only the second item is removed.
       if (!SensorFeatureOptions.isSubGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("gyroscope_test_right");
       } else {
            Preference gyroscope = findPreference("gyroscope_test");
           if (gyroscope != null) {
               if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    gyroscope.setTitle(R.string.gyroscope_right);
               } else {
                    gyroscope.setTitle(R.string.gyroscope_down);
               }
           }
            Preference gyroscopeRight = findPreference("gyroscope_test_right");
           if (gyroscopeRight != null) {
               if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    gyroscopeRight.setTitle(R.string.gyroscope_left);
               } else {
                    gyroscopeRight.setTitle(R.string.gyroscope_up);
               }
           }
       }
       if (!ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
            removeUnnecessaryPreference("fingerprint_auto_test");
       }
       // Fake proximity keeps the two TX current tests and drops the normal one; otherwise the TX
       // tests go. The normal test is also dropped below when no proximity sensor exists, so a
       // device with neither keeps none of these.
       if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            removeUnnecessaryPreference("normal_proximity_test");
       } else {
            removeUnnecessaryPreference("proximity_tx_100mA_test");
            removeUnnecessaryPreference("proximity_tx_150mA_test");
       }
       if (!SensorFeatureOptions.isProximitySensorSupport()) {
            removeUnnecessaryPreference("normal_proximity_test");
       }
       if (!SensorFeatureOptions.isStructureProximitySensorSupport()) {
            removeUnnecessaryPreference("structure_proxmity_test");
       }
       if (!SensorFeatureOptions.isFoldHallSensorSupport()) {
            removeUnnecessaryPreference("hall_effect_detect_calibration_preference_pocket");
       } else {
           // The pocket hall calibration stays only when fold hall is supported and that sensor
           // reports a pocket fold hall.
           if (!((FoldHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FoldHall, true)).isPocketFoldHall()) {
                removeUnnecessaryPreference("hall_effect_detect_calibration_preference_pocket");
           }
       }
       if (!ProjectFeatureOptions.NFC_SUPPORTED) {
            removeUnnecessaryPreference("nfc_test");
       }
       if (!OplusFeatureConfigManager.isRadioESimSupport()) {
            removeUnnecessaryPreference("esim_card");
       }
       if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeUnnecessaryPreference("electrochromic_test");//调色调光
       }
       if (!ProjectFeatureOptions.BREATHLIGHT_SUPPORTED) {
            removeUnnecessaryPreference("huxilight_test");
       }
       if (OplusFeatureConfigManager.isExpCallTestUnSupport()) {
            removeUnnecessaryPreference("dial_test");
       }
       // With remapping, the sub touchscreen test always goes, and the main one also goes when the
       // sub display is on. Without remapping the pocket sub test goes. A dual panel drops the sub
       // test when the main display is on and the main test when the sub display is on. A single
       // panel drops the sub test.
       if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
           if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                removeUnnecessaryPreference("touchscreen_auto_test");
           }
            removeUnnecessaryPreference("sub_touchscreen_auto_test");
       } else {
            removeUnnecessaryPreference("pocket_sub_touchscreen_auto_test");
           if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
               if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                    removeUnnecessaryPreference("sub_touchscreen_auto_test");
               }
               if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                    removeUnnecessaryPreference("touchscreen_auto_test");
               }
           } else {
                removeUnnecessaryPreference("sub_touchscreen_auto_test");
           }
       }
       if (!SensorFeatureOptions.isConsumerIrSupport()) {
            removeUnnecessaryPreference("as_consumerIr_test");
       }
       if (!SensorFeatureOptions.isRearProximitySensorSupport()) {
            removeUnnecessaryPreference("as_rear_proximity_sensor_test");
       }
        // Camera project config keys containing ".support" double as preference keys; each one
        // whose configured value is false is removed, and other keys are skipped.
        Map<String, String> cameraPreferences = CameraConfig.getConfigDataBase().getProjectMap();
        for (Map.Entry<String, String> preferenceEntry : cameraPreferences.entrySet()) {
            String cameraPreferenceKey = preferenceEntry.getKey();
           if (!cameraPreferenceKey.contains(".support")) {
               continue;
           }
           if (!CameraConfig.getConfigBooleanValue(cameraPreferenceKey)) {
                removeUnnecessaryPreference(cameraPreferenceKey);
           }
       }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        // Menu id 1 resets all states and starts a full batch run from item 0; id 2 only clears
        // the states. Both then pass to the superclass.
        switch (item.getItemId()) {
            case 1:
                mBatchTestMode = true;
                resetAllTestResult();
                startNextItem(0);
                break;
           case 2:
                resetAllTestResult();
                break;
       }
       return super.onOptionsItemSelected(item);
   }
}
