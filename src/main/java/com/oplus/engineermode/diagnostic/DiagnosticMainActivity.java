/*
 * Runs a batch of diagnostic checks, one per row of a preference screen, and reports each result
 * either to a bound callback service or to the activity that launched it. onCreate reads the
 * requested item ids from the launch intent, removes rows that were not requested or whose feature
 * the device lacks, binds the service and starts the batch. startNextItem then walks the rows in
 * order: it launches activity rows and waits for their result, and it sends keyed rows without an
 * intent through mHandler to in-process checks. Two static counters tally finished activity rows
 * and in-process rows. A finish message polls every 100 ms until their sum reaches the row count
 * and the unsupported-item report has been handled, then sends a "finish" record and closes the
 * activity. When the launcher set the after-sale flag, results are not sent to the service but
 * appended to one string that is returned with setResult.
 */
package com.oplus.engineermode.diagnostic;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.ImageOptionPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.development.base.ForegroundService;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.diagnostic.util.SystemStatusInfo;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.postmanservice.IEngineerCallbackService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Row order on the preference screen is the test order, and a row's index on the current screen
 * also forms its request code.
 */
public class DiagnosticMainActivity extends PreferenceActivity {
    private static final String TAG = "DiagnosticMainActivity";

    /**
     * Value of the mic-type parameter that makes parseItems remove row 080302.
     */
    private static final String MIC_TYPE_MAIN = "main";
    /**
     * Fallback for the gauge FCC flag in check 030103: if the helper does not report supported,
     * the flag becomes 1 when this path exists and 0 otherwise.
     */
    private static final String FCC_FLAG_NODE = "proc/charger/integrate_gauge_fcc_flag";
    private static final int FCC_SUPPORTED = 1;
    private static final int FCC_NOT_SUPPORTED = 0;

    /**
     * Leading-zero prefixes, indexed by how many characters an id is short of six; parseIntent
     * uses them so that "50101" (5 characters, index 1) becomes "050101".
     */
    private static final String[] PHASE_DIFFERENCE = {"", "0", "00", "000", "0000", "00000"};

    /**
     * Keys of every row as loaded from the XML, captured before any row is removed; a requested id
     * that is absent here is reported as unsupported.
     */
    private final List<String> mTotalItem = new ArrayList<>();
    /**
     * Requested ids whose rows parseItems removed because the device lacks the feature; they are
     * reported once as UNSUPPORTED.
     */
    private final List<String> mUnsupportedItem = new ArrayList<>();
    /**
     * Six-character ids parsed from the "index" extra, or null when that extra is missing or
     * empty, which means every row is tested.
     */
    private List<String> mReceiveList = null;
    /**
     * Handler message kinds: run an in-process check, poll for completion, send the unsupported
     * report, retry a failed send, and start the row given in arg1.
     */
    private static final int EVENT_HANDLE_OTHER_ITEM = 1;
    private static final int EVENT_HANDLE_FINISH_ITEM = 2;
    private static final int EVENT_HANDLE_UNSUPPORTED_ITEM = 3;
    private static final int EVENT_HANDLE_OTHER_ITEM_RESULT = 4;
    private static final int EVENT_HANDLE_NEXT = 5;
    /**
     * Both 1 and 80001 count as a pass in onActivityResult.
     */
    private static final int RESULT_CODE_PASS = 1;
    /**
     * Result code returned to the launcher in after-sale mode, with the accumulated result string
     * under the "result" extra.
     */
    private static final int RESULT_101 = 101;
    private static final String PHENOMENON_UNSUPPORTED = "UNSUPPORTED";
    /**
     * Row i is started with request code 90000 + i, so onActivityResult can recover the row from
     * the code.
     */
    private static final int CURRENT_REQUEST_CODE = 90000;
    /**
     * Delay in milliseconds between finish polls and between retries of a failed send.
     */
    private static final int TIME_DELAYE_100 = 100;

    /**
     * Static counters outlive this activity instance and are cleared in stopDiagnostic and when a
     * fresh run starts. Their
     * sum is compared against the current row count to decide when all results are in.
     */
    private static int sActivityDone = 0;
    /**
     * sActivityDone counts activity results plus rows whose activity could not be resolved;
     * sOtherDone counts in-process checks whose result was appended or delivered.
     */
    private static int sOtherDone = 0;
    private ActivityManager mActivityManager;

    /**
     * Ids reported by check 999999. parseItems drops each entry whose feature is missing, so the
     * report lists only the calibrations this device has.
     */
    private final List<String> mSupportCalibrateList = new ArrayList<>(
            Arrays.asList("150101", "150102", "150103", "150104", "150105",
                    "150106", "150107", "150108","080501", "120202", "160101", "150201"));
    /**
     * Row keys to drop from the screen: rows the caller did not request (added by initTestItems)
     * plus rows for missing features (added by parseItems).
     */
    private final List<String> mShouldRemoveList = new ArrayList<>();
    /**
     * True while rows start one after another on their own, and manual clicks are ignored during
     * that time. It turns false once the sequence passes the last row, and onSaveInstanceState
     * keeps it across recreation.
     */
    private boolean mBatchTestMode = false;
    /**
     * mBound tracks a live connection. mBindRequested records that bindService returned true, and
     * onDestroy checks it before unbinding.
     */
    private boolean mBound  = false;
    private boolean mBindRequested = false;
    /**
     * Set once the unsupported report has been handled; the finish handler waits for this flag
     * before ending the run.
     */
    private boolean mHasSendUnsupportedResult = false;
    /**
     * Launch flags read from the intent. The after-sale flag switches output to setResult, and
     * either flag keeps a USB disconnect from stopping the run.
     */
    private boolean mIsFromAfterSaleTool;
    /**
     * Accumulates one "id,result,phenomenon&" record per result for the after-sale tool.
     */
    private String mAfterSaleToolResult = "";
    private boolean mIsFromField;
    private IEngineerCallbackService mEngineerCallbackService;

    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public static final String USB_CONNECTED = "connected";
    /**
     * A USB_STATE broadcast whose connected extra is false ends the run, unless the activity was
     * launched from the after-sale tool or from the field; a broadcast with no extras is ignored.
     */
    private final BroadcastReceiver mUSBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_STATE.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                // A missing "connected" key reads as false, so that broadcast is treated as a
                // disconnect.
                boolean connected = extras.getBoolean(USB_CONNECTED);
                Log.d(TAG, "connected action:" + connected);
                if (!connected) {
                    Log.d(TAG, "USB has remove, stop diagnostic");
                    if (!mIsFromAfterSaleTool && !mIsFromField) {
                        stopDiagnostic();
                    }
                }
            }
        }
    };

    /**
     * The unsupported report is triggered on connection because sending needs the service; before
     * the service connects, sendUnsupportedResult can return without setting its flag.
     */
    ServiceConnection mSerCon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            Log.d(TAG, "IEngineerCallbackService: 1 ==> Bind");
            mEngineerCallbackService = IEngineerCallbackService.Stub.asInterface(boundService);
            mBound = true;
            mHandler.obtainMessage(EVENT_HANDLE_UNSUPPORTED_ITEM).sendToTarget();
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "IEngineerCallbackService: 2 ==> unBind ");
            mEngineerCallbackService = null;
            mBound  = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The rows of this XML are the full test plan, and everything below works on this screen.
        addPreferencesFromResource(R.xml.diagnostic_list);
        mHasSendUnsupportedResult = false;
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_STATE);
        registerReceiver(mUSBroadcastReceiver, intentFilter);
        // The order matters. parseIntent fills mReceiveList and mTotalItem from the full screen;
        // initTestItems and parseItems then build the removal list from mReceiveList; only after
        // that are rows removed, so every later index refers to the reduced screen.
        parseIntent();
        initTestItems(mReceiveList);
        parseItems(mShouldRemoveList, mUnsupportedItem);
        removePreference(mShouldRemoveList);
        bindEngineerCallbackService();
        // The foreground service runs for the life of this activity and is stopped in onDestroy.
        startForegroundService();
        // On recreation only the batch flag is restored and no new batch starts. If the flag was
        // true, the next onActivityResult continues the sequence.
        if (savedInstanceState != null) {
            mBatchTestMode = savedInstanceState.getBoolean("CURRENT_MODE", false);
            Log.i(TAG, "savedInstanceState mBatchTestMode=" + mBatchTestMode);
        } else {
            mBatchTestMode = true;
            sActivityDone = 0;
            sOtherDone = 0;
            // Clear the test result from the last entry to the test
            new Handler(Looper.getMainLooper()).post(() -> {
                // Posting the work delays the first row until onCreate has returned. All rows are
                // reset to "not tested" before the batch starts at index 0.
                resetAllTestResult();
                startNextItem(0);
            });
        }
    }

    private void startForegroundService() {
        Log.d(TAG, "startForegroundService");
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        startForegroundService(serviceIntent);
    }

    private void stopForegroundService() {
        Log.d(TAG, "stopForegroundService");
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        stopService(serviceIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver, the foreground service and the binding are all released here. Unbinding
        // happens whenever a binding was made.
        unregisterReceiver(mUSBroadcastReceiver);
        stopForegroundService();
        if (mBindRequested) {
            Log.d(TAG, "unbindService");
            unbindService(mSerCon);
            mBound = false;
            mBindRequested = false;
        }
    }

    /**
     * Ends the run. Pending handler messages, including result retries and finish polls, are
     * dropped and both counters are reset before the activity closes.
     */
    private void stopDiagnostic() {
        // finish all diagnostic activity
        mHandler.removeCallbacksAndMessages(null);
        sActivityDone = 0;
        sOtherDone = 0;
        // In after-sale mode the accumulated string goes back to the launcher. Otherwise every
        // task of this app is finished and removed, which also closes any child test activity.
        if (mIsFromAfterSaleTool) {
            Log.d(TAG, "return result to postman activity");
            Intent intent = new Intent();
            intent.putExtra("result", mAfterSaleToolResult);
            setResult(RESULT_101, intent);
            finish();
        } else {
            List<ActivityManager.AppTask> tasks = mActivityManager.getAppTasks();
            Log.d(TAG, "getAppTasks and clear for each one");
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState mBatchTestMode=" + mBatchTestMode);
        outState.putBoolean("CURRENT_MODE", mBatchTestMode);
    }

    /**
     * Binding is skipped if a connection already exists. onDestroy unbinds whenever bindService
     * succeeded.
     */
    private void bindEngineerCallbackService() {
        if (mBound) {
            Log.i(TAG, "bindEngineerCallbackService() service has connected");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage("com.oplus.postmanservice");
        intent.setAction("oplus.intent.action.EngineerCallbackService");
        // The implicit action becomes an explicit component when exactly one service matches. The
        // boolean that bindService returns decides whether onDestroy unbinds.
        mBindRequested = bindService(new Intent(createExplicitFromImplicitIntent(this, intent)),
                mSerCon, BIND_AUTO_CREATE);
        Log.d(TAG, "bindService done" );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.format(Locale.US, "request=%d,result=%d,data=%s", requestCode, resultCode,
                data == null ? "" : data.getStringExtra("PHENOMENON")));
        // Every result is counted, including one with code 89999 from a manual click whose row key
        // was not found.
        sActivityDone++;
        // The row is row (requestCode - 90000) of the current screen; for example, code 90003 maps
        // to row 3.
        if (requestCode >= CURRENT_REQUEST_CODE) {
            ImageOptionPreference listItem =
                    (ImageOptionPreference) getPreferenceScreen().getPreference(
                            requestCode - CURRENT_REQUEST_CODE);
            String id = listItem.getKey();
            String phenomenon;
            // Without data the phenomenon is the fail string, while the result still follows the
            // result code.
            if (data == null) {
                phenomenon = getResources().getString(R.string.diagnostic_test_fail);
            } else {
                phenomenon = data.getStringExtra("PHENOMENON");
            }

            String result;

            // The result is SUCCESS for codes 1 and 80001 and FAILED for any other code.
            if (resultCode == RESULT_CODE_PASS || resultCode ==  RESULT_CODE_PASS + 80000) {
                result = "SUCCESS";
            } else {
                result = "FAILED";
            }

            // A timeout or back-press phenomenon overrides the result to NA.
            if (getResources().getString(R.string.diagnostic_test_timeout).equals(phenomenon)
                    || (getResources().getString(R.string.diagnostic_test_backpressed)
                    .equals(phenomenon))) {
                result = "NA";
            }

            // The row state set below follows the result code alone, so an NA row with a non-pass
            // code shows as failed.
            if (mIsFromAfterSaleTool) {
                formatAfterSaleToolResult(id, result, phenomenon);
            } else {
                sendResultToPostman(id, result, phenomenon);
            }

            // state 1: pass, state 2: failed
            if (resultCode == RESULT_CODE_PASS || resultCode ==  RESULT_CODE_PASS + 80000) {
                listItem.setState(1);
            } else {
                listItem.setState(2);
            }
            if (mBatchTestMode) {
                // arg1 is requestCode - 89999, which is the next row index: code 90003 continues
                // with row 4. The next row is posted rather than called, so the sequence resumes
                // after this callback returns.
                mHandler.obtainMessage(EVENT_HANDLE_NEXT, requestCode - (CURRENT_REQUEST_CODE - 1),
                        0).sendToTarget();
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Log.i(TAG, "onPreferenceTreeClick key=" + preference.getKey());
        // To avoid user interruption, return ture without handling the event when batch testing.
        if (mBatchTestMode) {
            Log.i(TAG, "current batch test mode, ignore preference click");
            return true;
        }
        // In manual mode a row with a resolvable intent is started alone and marked as a
        // single-item test. Its result updates only that row, because batch mode is off.
        if (preference instanceof  ImageOptionPreference) {
            Intent targetIntent = preference.getIntent();
            if (targetIntent == null) {
                return true;
            }
            PackageManager packageManager = getPackageManager();
            if (packageManager.resolveActivity(targetIntent, 0) == null) {
                Log.i(TAG, "target not found");
                return true;
            } else {
                Log.i(TAG, "target found");
            }

            // 89999 stays if no row key matches, so onActivityResult counts the result without
            // touching any row.
            int requestCode = 89999;
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                if (preference.getKey().equals(preferenceScreen.getPreference(i).getKey())) {
                    requestCode = CURRENT_REQUEST_CODE + i;
                    break;
                }
            }
            targetIntent.putExtra("EXTRA_MODEL_TEST", true);
            startActivityForResult(targetIntent, requestCode);
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
    }

    /**
     * Starts row currentIndex of the current screen. Past the end, it ends batch mode and
     * schedules the finish check; the immediate and the delayed finish message differ only in
     * timing, because the handler checks the counters again.
     */
    private void startNextItem(int currentIndex) {
        int preferenceAmount = getPreferenceScreen().getPreferenceCount();
        Log.i(TAG, "startNextItem index=" + currentIndex + ", preferenceAmount=" +
                preferenceAmount);
        if (currentIndex >= preferenceAmount) {
            mBatchTestMode = false;
            // For example, 10 rows with 7 activity results and 3 in-process checks done gives 10
            // >= 10, so the finish message is sent at once.
            if (sActivityDone + sOtherDone >= preferenceAmount) {
                Log.i(TAG, "Valid Items Test Done, send finish message");
                mHandler.obtainMessage(EVENT_HANDLE_FINISH_ITEM).sendToTarget();
            } else {
                Message finishMsg = mHandler.obtainMessage(EVENT_HANDLE_FINISH_ITEM);
                mHandler.sendMessageDelayed(finishMsg, TIME_DELAYE_100);
                Log.i(TAG, "Items Test Done,but don't have send all result of other items");
            }
            return;
        }
        // A launched activity row continues from onActivityResult. A keyed row with no intent is
        // handled through the handler, and it or an unresolvable activity row continues at once by
        // recursion.
        Preference preference = getPreferenceScreen().getPreference(currentIndex);
        if (preference instanceof ImageOptionPreference) {
            String key = preference.getKey();
            Intent targetIntent = preference.getIntent();
            if (targetIntent != null) {
                PackageManager packageManager = getPackageManager();
                // An unresolvable activity is not launched. It counts as done and the sequence
                // moves on.
                if (packageManager.resolveActivity(targetIntent, 0) == null) {
                    Log.i(TAG, "target not found");
                    sActivityDone++;
                    startNextItem(currentIndex + 1);
                } else {
                    Log.i(TAG, "target found, startActivityForResult :" + targetIntent.toString());
                    // The sequence resumes only when onActivityResult posts EVENT_HANDLE_NEXT for
                    // this request code.
                    startActivityForResult(targetIntent, currentIndex + CURRENT_REQUEST_CODE);
                }
            } else if (key != null && !key.isEmpty()) {
                // The check runs later on the handler, after this recursion has started every
                // following row up to the next activity row; its result raises sOtherDone once it
                // is appended or delivered.
                Message message = mHandler.obtainMessage(EVENT_HANDLE_OTHER_ITEM);
                message.arg1 = currentIndex;
                message.obj = key;
                message.sendToTarget();
                startNextItem(currentIndex + 1);
            }
        }
    }

    private void resetAllTestResult() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof ImageOptionPreference) {
                // state 0: not tested
                ((ImageOptionPreference) preference).setState(0);
            }
        }
    }

    private void parseIntent() {
        // The "index" extra is a comma-separated list of item ids.
        String result = getIntent().getStringExtra("index");
        mIsFromAfterSaleTool = getIntent().getBooleanExtra("ifFromActivity", false);
        mIsFromField = getIntent().getBooleanExtra("isFromField", false);
        String[] itemArray = null;
        if (result != null && !result.isEmpty()) {
            itemArray = result.split(",");
        }
        if (itemArray != null && itemArray.length > 0) {
            for (int i = 0; i < itemArray.length; i++) {
                // Ids shorter than six characters get leading zeros from PHASE_DIFFERENCE, and
                // longer ids stay unchanged. Trimming happens after padding, so surrounding spaces
                // count toward the length.
                int phaseCount = (6 - itemArray[i].length());
                if (phaseCount > 0) {
                    itemArray[i] = (PHASE_DIFFERENCE[phaseCount] + itemArray[i]).trim();
                }
            }
            // Arrays.asList returns a fixed-size list backed by itemArray; later code only reads
            // it.
            mReceiveList = Arrays.asList(itemArray);
            Log.d(TAG, "mReceiveList :" + mReceiveList.toString());
        }
        // Keys come from the full screen before any removal, so ids of removed rows still count as
        // known ids in sendUnsupportedResult.
        int preferenceAmount = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < preferenceAmount; i++) {
            String id = getPreferenceScreen().getPreference(i).getKey();
            if (id != null) {
                mTotalItem.add(id);
            }
        }
    }

    /**
     * Marks for removal every keyed row the caller did not request; a null or empty request keeps
     * all rows. Rows removed this way are never reported.
     */
    private void initTestItems(List<String> receiveIDList) {
        if (receiveIDList == null || receiveIDList.isEmpty()) {
            // all items should be test
            return;
        } else {
            // the should remove is the item which totalList contains the id,and receiver don't send
            int preferenceAmount = getPreferenceScreen().getPreferenceCount();
            Log.d(TAG, "preferenceAmount:" + preferenceAmount +
                    ", receiveIDList:" + receiveIDList.size());
            for (int i = 0; i < preferenceAmount; i++) {
                String id = getPreferenceScreen().getPreference(i).getKey();
                if (id != null && !receiveIDList.contains(id)) {
                    mShouldRemoveList.add(id);
                }
            }
        }
    }

    /**
     * Lists every installed package and reports whether pkg is among them; returns false when the
     * list is null.
     */
    private boolean isAppExisted(String pkg) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> infoList = packageManager.getInstalledPackages(0);
        List<String> pkgList = new ArrayList<>();
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                pkgList.add(infoList.get(i).packageName);
            }
            if (pkgList.contains(pkg)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Each block checks one device feature. When the feature is missing, the row id is marked for
     * removal, added to the unsupported list only if the caller requested it, and for calibration
     * ids dropped from mSupportCalibrateList. Removing an id that is not in a list leaves the list
     * unchanged.
     */
    private void parseItems(List<String> removeList, List<String> unsupportedItem) {
        Log.d(TAG, "recording the unsupported items");
        if (ProjectFeatureOptions.IS_WIFI_ONLY) {
            removeList.add("051101");
            if (mReceiveList != null && mReceiveList.contains("051101")) {
                unsupportedItem.add("051101");
            }
        }
        if (ProjectFeatureOptions.FEATURE_ARIES_DISPLAY) {
            removeList.add("080101");
            if (mReceiveList != null && mReceiveList.contains("080101")) {
                unsupportedItem.add("080101");
            }
        }
        if (!ProjectFeatureOptions.NFC_SUPPORTED) {
            removeList.add("060401");
            if (mReceiveList != null && mReceiveList.contains("060401")) {
                unsupportedItem.add("060401");
            }
        }
        if (!ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
            removeList.add("100101");
            if (mReceiveList != null && mReceiveList.contains("100101")) {
                unsupportedItem.add("100101");
            }
        }
        if (!(SensorFeatureOptions.isGyroscopeSensorSupport())) {
            removeList.add("100601");
            if (mReceiveList != null && mReceiveList.contains("100601")) {
                unsupportedItem.add("100601");
            }
        }
        // Row 150108 stays when either camera calibration config is true.
        boolean calibrateOldPackageSupport = CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.dual.calibrate.aftersale.support");
        boolean calibrateNewPackageSupport = CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.arcsoft.dual.calibrate.aftersale.support");
        if (calibrateOldPackageSupport || calibrateNewPackageSupport) {
        } else {
            removeList.add("150108");
            mSupportCalibrateList.remove("150108");
            if (mReceiveList != null && mReceiveList.contains("150108")) {
                unsupportedItem.add("150108");
            }
        }
        if (!(OplusTouchHelper.isTPCalibrationSupport(0))) {
            removeList.add("150107");
            mSupportCalibrateList.remove("150107");
            if (mReceiveList != null && mReceiveList.contains("150107")) {
                unsupportedItem.add("150107");
            }
        }
        if (!(SensorFeatureOptions.isStructureProximitySensorSupport())) {
            removeList.add("150105");
            mSupportCalibrateList.remove("150105");
            if (mReceiveList != null && mReceiveList.contains("150105")) {
                unsupportedItem.add("150105");
            }
        }
        if (!(OplusBiometricsFeatureConfig.isOpticalFingerprintSupport())) {
            removeList.add("150104");
            mSupportCalibrateList.remove("150104");
            if (mReceiveList != null && mReceiveList.contains("150104")) {
                unsupportedItem.add("150104");
            }
        }
        if (!(SensorFeatureOptions.isWiseLightSensorSupport())) {
            removeList.add("150103");
            mSupportCalibrateList.remove("150103");
            if (mReceiveList != null && mReceiveList.contains("150103")) {
                unsupportedItem.add("150103");
            }
        }
        if (!(SensorFeatureOptions.isFakeProximitySensorSupport())) {
            removeList.add("150102");
            mSupportCalibrateList.remove("150102");
            if (mReceiveList != null && mReceiveList.contains("150102")) {
                unsupportedItem.add("150102");
            }
        }
        Log.d(TAG, "isSalePACheckSupport:" + OplusFeatureConfigManager.isSalePACheckSupport());
        if (!OplusFeatureConfigManager.isSalePACheckSupport()) {
            removeList.add("050501");
            if (mReceiveList != null && mReceiveList.contains("050501")) {
                unsupportedItem.add("050501");
            }
        }
        if (!(DevicesFeatureOptions.isLinearVibratorSupport())) {
            removeList.add("120202");
            mSupportCalibrateList.remove("120202");
            if (mReceiveList != null && mReceiveList.contains("120202")) {
                unsupportedItem.add("120202");
            }
        }
        if (!ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
            removeList.add("080501");
            mSupportCalibrateList.remove("080501");
            if (mReceiveList != null && mReceiveList.contains("080501")) {
                unsupportedItem.add("080501");
            }
        }
        if (!SensorFeatureOptions.isRGBSensorSupport()) {
            removeList.add("160101");
            mSupportCalibrateList.remove("160101");
            if (mReceiveList != null && mReceiveList.contains("160101")) {
                unsupportedItem.add("160101");
            }
        }
        if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeList.add("100801");
            mSupportCalibrateList.remove("100801");
            if (mReceiveList != null && mReceiveList.contains("100801")) {
                unsupportedItem.add("100801");
            }
        }

        if (!(CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.front.dualcam.calibrate.aftersale.support"))) {
            removeList.add("150109");
            if (mReceiveList != null && mReceiveList.contains("150109")) {
                unsupportedItem.add("150109");
            }
        }

        if (!ProjectFeatureOptions.FINGERPRINT_QRCODE_SUPPORTED) {
            removeList.add("100102");
            if (mReceiveList != null && mReceiveList.contains("100102")) {
                unsupportedItem.add("100102");
            }
        }

        if (!SensorFeatureOptions.isProximitySensorSupport()) {
            removeList.add("100201");
            if (mReceiveList != null && mReceiveList.contains("100201")) {
                unsupportedItem.add("100201");
            }
        }

        if (!(CameraConfig.getConfigBooleanValue(
                  "com.oplus.engineercamera.configure.flash.light.test.support"))) {
            removeList.add("120102");
            if (mReceiveList != null && mReceiveList.contains("120102")) {
                unsupportedItem.add("120102");
            }
        }

        if (!(CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.ois.support"))) {
            removeList.add("070203");
            if (mReceiveList != null && mReceiveList.contains("070203")) {
                unsupportedItem.add("070203");
            }
        }
        if (!(CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.triple.calibrate.aftersale.support"))) {
            removeList.add("070204");
            if (mReceiveList != null && mReceiveList.contains("070204")) {
                unsupportedItem.add("070204");
            }
        }

        if (!(OplusMiscHelper.isBreathLightSupport())) {
            removeList.add("120101");
            if (mReceiveList != null && mReceiveList.contains("120101")) {
                unsupportedItem.add("120101");
            }
        }

        if (!(SensorFeatureOptions.isConsumerIrSupport())) {
            removeList.add("100701");
            if (mReceiveList != null && mReceiveList.contains("100701")) {
                unsupportedItem.add("100701");
            }
        }

        // Rows 260101 and 150201 are both removed when neither three-stage key variant is
        // supported; each is reported unsupported only if it was requested.
        if (!ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED && !ProjectFeatureOptions.SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED) {
            removeList.add("260101");
            removeList.add("150201");
            mSupportCalibrateList.remove("150201");
            if (mReceiveList != null && (mReceiveList.contains("260101") || mReceiveList.contains("150201"))) {
                if (mReceiveList.contains("260101")) {
                    unsupportedItem.add("260101");
                }
                if (mReceiveList.contains("150201")) {
         			unsupportedItem.add("150201");
                }
            }
        }

        // A main-only mic configuration removes row 080302.
        if (ProjectFeatureOptions.getMicTypeSupportedParameter(this).equals(MIC_TYPE_MAIN)) {
            removeList.add("080302");
            if (mReceiveList != null && mReceiveList.contains("080302")) {
                unsupportedItem.add("080302");
            }
        }
        // support more item here
    }

    /**
     * removeUnnecessaryPreference skips keys that have no matching row.
     */
    private void removePreference(List<String> removeList) {
        if (removeList != null && removeList.size() > 0) {
            Log.d(TAG, "removeList size:" + removeList.size() + ", id list:" + removeList.toString());
            for (int i = 0; i < removeList.size(); i++) {
                removeUnnecessaryPreference(removeList.get(i));
            }
        }
    }

    /**
     * Reports requested ids as UNSUPPORTED: first those removed for missing features, then
     * requested ids not found among the original row keys. An id in both mUnsupportedItem and
     * totalList is sent once, because the second pass takes only unknown ids.
     */
    private void sendUnsupportedResult(List<String> unsupportedList,
                                       List<String> receiveList, List<String> totalList) {
        boolean hasUnsupported = false;
        boolean receiveListInvalidID = false;
        if (receiveList != null && receiveList.size() > 0) {
            for (int i = 0; i < receiveList.size(); i++) {
                if (!(totalList.contains(receiveList.get(i)))) {
                    receiveListInvalidID = true;
                }
            }
        }
        if (unsupportedList != null && unsupportedList.size() > 0) {
            hasUnsupported = true;
        }
        // If something must go to the service but it is not connected yet, the method returns
        // without setting the flag, so the finish handler keeps sending
        // EVENT_HANDLE_UNSUPPORTED_ITEM until the connection exists.
        if ((hasUnsupported || receiveListInvalidID) && !mIsFromAfterSaleTool
                && mEngineerCallbackService == null) {
            return;
        }
        if (hasUnsupported || receiveListInvalidID) {
            // The flag stops a later call from sending the same report again, for example a call
            // from onServiceConnected followed by one from the finish handler.
            if (!mHasSendUnsupportedResult) {
                if (hasUnsupported) {
                    int amount = unsupportedList.size();
                    Log.d(TAG, "send unsupported items result: " + unsupportedList.toString());
                    for (int j = 0; j < unsupportedList.size(); j++) {
                        String unSupportID = unsupportedList.get(j);
                        if (mIsFromAfterSaleTool) {
                            formatAfterSaleToolResult(unSupportID, PHENOMENON_UNSUPPORTED,
                                    PHENOMENON_UNSUPPORTED);
                        } else {
                            // A failed send here is not retried.
                            sendResultToPostman(unSupportID, PHENOMENON_UNSUPPORTED,
                                    PHENOMENON_UNSUPPORTED);
                        }
                    }
                }
                if (receiveListInvalidID && receiveList.size() > 0) {
                    for (int i = 0; i < receiveList.size(); i++) {
                        if (!totalList.contains(receiveList.get(i))) {
                            Log.d(TAG, "send invalid id: " + receiveList.get(i)  +
                                    " unsupported result");
                            if (mIsFromAfterSaleTool) {
                                formatAfterSaleToolResult(receiveList.get(i),
                                        PHENOMENON_UNSUPPORTED, PHENOMENON_UNSUPPORTED);
                            } else {
                                sendResultToPostman(receiveList.get(i),
                                        PHENOMENON_UNSUPPORTED, PHENOMENON_UNSUPPORTED);
                            }
                        }
                    }
                }
            }
        }
        // The flag is set once results could be delivered or nothing needed sending, so this step
        // runs at most once per instance.
        mHasSendUnsupportedResult = true;
    }

    /**
     * findPreference returns null for keys that are not on the screen, and those keys are ignored.
     */
    private void removeUnnecessaryPreference(String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Runs the in-process check for key and returns a two-element list: a status (SUCCESS or
     * FAILED) and a message. Keys without a case pass with the normal-result string.
     */
    private List<String> handleOtherItems(String key) {
        List<String> resultList = new ArrayList<>();
        String checkResult = "SUCCESS";
        String messageResult = getResources().getString(R.string.diagnostic_test_normal);
        switch (key) {
            // The status stays SUCCESS, and the message is the list's toString, for example
            // "[150101, 150103]".
            case "999999":
                // To check if a module supports calibration,
                // you need to incorporate it into the mSupportCalibrateList.
                messageResult = mSupportCalibrateList.toString();
                break;
            case "020105":
                boolean isLowStorage = SystemStatusInfo.isLowStorage();
                if (isLowStorage) {
                    checkResult = "FAILED";
                    messageResult = getResources().getString(R.string.low_storage);
                }
                break;
            case "000201":
                boolean isIMEIPass = checkIMEI();
                if (!isIMEIPass) {
                    checkResult = "FAILED";
                    messageResult = "ILLEGAL";
                }
                break;
            case "020104":
                boolean isLowMemory = SystemStatusInfo.isLowMemory(DiagnosticMainActivity.this);
                if (isLowMemory) {
                    checkResult = "FAILED";
                    messageResult = getResources().getString(R.string.low_memory);
                }
                break;
            case "020107":
                List<String> whiteList = SystemStatusInfo.getAutoStartList(DiagnosticMainActivity.this);
                // A non-empty auto-start list fails the check, and the list itself becomes the
                // message.
                if (!whiteList.isEmpty()) {
                    checkResult = "FAILED";
                    messageResult = whiteList.toString();
                }
                break;
            case "030103":
                // The message format is flag;fcc/deviation: flag 1, fcc 4500 and deviation 4450.0
                // give "1;4500/4450.0". The status stays SUCCESS.
                long fcc = SystemStatusInfo.getSysFcc();
                double deviation = SystemStatusInfo.getStandardFcc(getApplicationContext());
                int fccFlag = OplusChargerHelper.getIntegrateGaugeFccFlag();
                Log.i(TAG, "fccFlag from hidl = " + fccFlag);
                if (fccFlag != FCC_SUPPORTED) {
                    fccFlag = new File(FCC_FLAG_NODE).exists() ? FCC_SUPPORTED : FCC_NOT_SUPPORTED;
                }
                messageResult = fccFlag + ";" + fcc + "/" + deviation;
                break;
            default:
                break;
        }
        resultList.add(checkResult);
        resultList.add(messageResult);
        return resultList;
    }

    /**
     * requestCode here is the row index, not a request code. The row state is set at once, but
     * sOtherDone rises only after the result is appended (after-sale mode) or delivered; otherwise
     * a retry is scheduled in 100 ms.
     */
    private void setOtherItemsResult(String id, String result, int requestCode, String message) {
        ImageOptionPreference lisItem =
                (ImageOptionPreference) getPreferenceScreen().getPreference(requestCode);
        // state 1: pass, state 2: failed
        if (("SUCCESS").equals(result)) {
            lisItem.setState(1);
        } else {
            lisItem.setState(2);
        }
        if (mIsFromAfterSaleTool) {
            formatAfterSaleToolResult(id, result, message);
            sOtherDone++;
         }else {
            if (sendResultToPostman(id, result, message)) {
                sOtherDone++;
            } else {
                Log.d(TAG, "failed to send result, retry 100ms later");
                Message resultMsg = mHandler.obtainMessage(EVENT_HANDLE_OTHER_ITEM_RESULT);
                // The retry carries id, result and message joined by commas. The handler splits it
                // into at most three parts, so commas in the message are kept.
                resultMsg.obj = id + "," +result + "," + message;
                mHandler.sendMessageDelayed(resultMsg, TIME_DELAYE_100);
            }
        }
    }


    /**
     * The handler runs on the main looper, like the lifecycle callbacks, the receiver and the
     * service connection, so the counters and flags are only touched from that thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what = " + msg.what + ", msg.toString = " + msg.toString());
            int preferenceAmount;
            switch (msg.what) {
                case EVENT_HANDLE_OTHER_ITEM:
                    int index = msg.arg1;
                    String id = (String) msg.obj;
                    // handleOtherItems runs synchronously here, so a slow check delays every later
                    // message.
                    List<String> resultList = handleOtherItems(id);
                    Log.d(TAG, "achieve result:" + resultList.toString());
                    setOtherItemsResult(id, resultList.get(0), index, resultList.get(1));
                    break;
                case EVENT_HANDLE_OTHER_ITEM_RESULT:
                    String resultMessage = (String) msg.obj;
                    String[] itemArr = null;
                    if (resultMessage != null) {
                        itemArr = resultMessage.split(",", 3);
                    }
                    // The split stops after two commas, so a message containing commas stays
                    // whole in the third part.
                    if (itemArr != null && itemArr.length == 3) {
                        Log.d(TAG, "EVENT_HANDLE_OTHER_ITEM_RESULT retry success");
                        // The retry repeats every 100 ms until the send succeeds or stopDiagnostic
                        // clears the queue; a string that does not split into three parts is
                        // dropped.
                        if (mIsFromAfterSaleTool) {
                            formatAfterSaleToolResult(itemArr[0], itemArr[1], itemArr[2]);
                            sOtherDone++;
                        } else {
                            boolean sendRes = sendResultToPostman(itemArr[0], itemArr[1], itemArr[2]);
                            if (sendRes) {
                                sOtherDone++;
                            } else {
                                Log.d(TAG, "failed to send result, retry 100ms later");
                                Message resultMsg = mHandler.obtainMessage(EVENT_HANDLE_OTHER_ITEM_RESULT);
                                resultMsg.obj = resultMessage;
                                mHandler.sendMessageDelayed(resultMsg, TIME_DELAYE_100);
                            }
                        }
                    }
                    break;
                case EVENT_HANDLE_NEXT:
                    int currentItem = msg.arg1;
                    Log.d(TAG, "start next item:" + currentItem);
                    startNextItem(currentItem);
                    break;
                case EVENT_HANDLE_UNSUPPORTED_ITEM:
                    sendUnsupportedResult(mUnsupportedItem, mReceiveList, mTotalItem);
                    break;
                case EVENT_HANDLE_FINISH_ITEM:
                    // Completion needs both the unsupported report and a result for every
                    // remaining row; for example, 8 rows with 5 + 2 done polls again in 100 ms.
                    if (mHasSendUnsupportedResult) {
                        preferenceAmount = getPreferenceScreen().getPreferenceCount();
                        if (sActivityDone + sOtherDone >= preferenceAmount) {
                            // received all finished information
                            Log.d(TAG, "All finish");
                            sendResultToPostman("finish", "finish", "finish");
                            stopDiagnostic();
                        } else {
                            Message finishMsg = mHandler.obtainMessage(EVENT_HANDLE_FINISH_ITEM);
                            mHandler.sendMessageDelayed(finishMsg, TIME_DELAYE_100);
                        }
                    } else {
                        // send the unsupported test items result back to server
                        mHandler.removeMessages(EVENT_HANDLE_UNSUPPORTED_ITEM);
                        mHandler.sendEmptyMessage(EVENT_HANDLE_UNSUPPORTED_ITEM);
                        Message finishMsg = mHandler.obtainMessage(EVENT_HANDLE_FINISH_ITEM);
                        mHandler.sendMessageDelayed(finishMsg, TIME_DELAYE_100);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns an implicit service intent into an explicit one when exactly one service resolves;
     * with zero or several matches the original intent object is returned.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resInfo == null || resInfo.size() != 1) {
            Log.d(TAG, "createExplicitFromImplicitIntent failed");
            return implicitIntent;
        }

        ResolveInfo serviceInfo = resInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // The copy keeps the action and package of the original intent and adds the resolved
        // component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Passes only when slot 0 gives a non-empty legal IMEI and, on dual-SIM builds, slot 1 does
     * too; single-SIM builds check the slot 0 value twice.
     */
    private boolean checkIMEI() {
        boolean isIMEIStateOk = false;
        String imei2 = null;
        String imei1 = TelephonyDeviceInfo.getImei(this, 0);
        if (imei1 != null) {
            if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                imei2 = TelephonyDeviceInfo.getImei(this, 1);
            } else {
                imei2 = imei1;
            }
            if (TextUtils.isEmpty(imei1) || TextUtils.isEmpty(imei2)) {
                return false;
            }

            if (imei2 != null) {
                if (SystemStatusInfo.isLegalIMEI(imei1)
                        && SystemStatusInfo.isLegalIMEI(imei2)) {
                    isIMEIStateOk = true;
                }
            }
        } else {
            Log.e(TAG, "get device info is null");
        }
        return isIMEIStateOk;
    }

    /**
     * For example, id 000201, result FAILED and phenomenon ILLEGAL append
     * "000201,FAILED,ILLEGAL&". The string only grows until stopDiagnostic returns it.
     */
    private void formatAfterSaleToolResult(String id, String result, String phenomenon) {
        mAfterSaleToolResult = mAfterSaleToolResult
                + id
                + ","
                + result
                + ","
                + phenomenon
                + "&";
    }

    /**
     * Returns true only when the service is connected and the call did not throw RemoteException;
     * the retry paths use this value to decide whether to try again.
     */
    private boolean sendResultToPostman(String id, String result, String phenomenon) {
        if (mEngineerCallbackService == null) {
            return false;
        }
        try {
            mEngineerCallbackService.sendResult(id, result, phenomenon);
            return true;
        } catch (RemoteException e) {
            Log.i(TAG, "Errors happened when send finish flag " + e.toString());
        }
        return false;
    }
}
