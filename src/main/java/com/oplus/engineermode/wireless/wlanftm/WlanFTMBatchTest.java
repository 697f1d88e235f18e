/*
 * Runs a configured list of Wi-Fi factory test commands in order on a background handler thread
 * and shows each record's progress in a list. onCreate loads the test set, builds the list adapter
 * and starts the worker thread. The start button, or an automatic click when launched with
 * LAUNCH_MODE set to COMMAND_LAUNCH, posts mWlanFtmCommandHandleTask. That task walks the records,
 * switches antennas, prepares the driver for INIT records, runs each command through
 * OplusWifiService, parses Rx_Off, DBS and Phya output and pads each record to its frame time. An
 * UNINIT record restores the connection mode; when no record has failed, it also shows a QR code
 * with the PCB number and RX results and queues mSwitchToNext. State such as
 * mCommandErrorException and isUsePrimeAnt carries from one record to the next, so record order in
 * the config matters.
 */
package com.oplus.engineermode.wireless.wlanftm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.wireless.WifiAdbHelper;
import com.oplus.engineermode.wireless.WifiSocketHelper;
import com.oplus.engineermode.wireless.utils.OplusWifiService;
import com.oplus.engineermode.wireless.utils.OplusWifiServiceStatus;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WlanFTMBatchTest extends Activity {
    private static final String TAG = "WlanFTMBatchTest";
    /**
     * Global setting key that disableWifiLocked forces to 0 before it turns Wi-Fi off.
     */
    private static final String WIFI_SCAN_ALWAYS_AVAILABLE = "wifi_scan_always_enabled";
    /**
     * System property polled during an INIT record on the CURRENT_BOARD_PLATFORM_MTK path; the run
     * waits until it reads empty.
     */
    private static final String PROP_WIFI_ACTIVE_INTERFACE = "wifi.active.interface";
    /**
     * Fixed command run for DBS records when the CURRENT_BOARD_PLATFORM_MTK flag is set; the
     * record's own command is not used for that step.
     */
    private static final String DBS_DEFAULT_COMMAND_MTK = "/odm/bin/mtkftm -J -B dbs";
    /**
     * Fixed command run for every Phya record, whatever the platform flag.
     */
    private static final String PHYA_DEFAULT_COMMAND = "/vendor/bin/myftm -J -B phya";
    private static final String DBS_DEFAULT_COMMAND = "/vendor/bin/myftm -J -B dbs";
    private ListView mListView;
    private AlertDialog mAlertDialog;
    private WlanFTMBatchTest.WlanFtmCommandHandler mWlanFtmCommandHandler;
    /**
     * Created by disableWifiLocked on the worker thread and completed by mWifiStateReceiver on the
     * main thread once Wi-Fi reports disabled.
     */
    private PendingResult<Boolean> mWifiStatePendingResult;
    private List<WlanFtmTestRecord> mWlanFtmTestRecordList;
    private WlanFtmTestRecordAdapter mWlanFtmTestRecordAdapter;
    private WlanFtmTestManager mWlanFtmTestManager;
    private WlanFtmTestSet mWlanFtmTestSet;
    /**
     * Set on each start click; every command output file and the final saved test set are stored
     * under this time stamp.
     */
    private String mLaunchTimeStamp;
    private boolean mIsLaunchFromCommand;
    /**
     * Code read from the test set; mSwitchToNext maps only 8019 and 8020 to a next activity.
     */
    private String mNextCode;
    /**
     * Once true, later records are skipped except UNINIT, so a failed INIT or DBS step still lets
     * cleanup run; nothing in this activity clears it again.
     */
    private boolean mCommandErrorException;
    /**
     * Tracks which antenna the last setWifiSmartAntennaAction call selected, so a switch is sent
     * only when a Tx_On or Rx_On record needs the other one; it starts true because the batch
     * first selects the prime antenna.
     */
    private boolean isUsePrimeAnt = true;

    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this, TAG, null);

    /**
     * Only a DISABLED state completes the pending result, and only while disableWifiLocked is
     * still waiting on it; other states and late broadcasts are just logged.
     */
    private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                Log.i(TAG, "WIFI_STATE_CHANGED_ACTION state = " + state);
                if (state == WifiManager.WIFI_STATE_DISABLED && mWifiStatePendingResult != null
                        && mWifiStatePendingResult.isCounting()) {
                    mWifiStatePendingResult.setResult(true);
                }
            }
        }
    };

    /**
     * Runs on the worker looper after the batch task returns, because batchTestUninitLocked posts
     * it to the same looper that is running the task; outside command launch mode it does nothing.
     */
    private final Runnable mSwitchToNext = new Runnable() {
        @Override
        public void run() {
            if (mIsLaunchFromCommand) {
                Log.i(TAG, "switch to next, mNextCode = " + mNextCode);
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                // The activity finishes before the next screen starts; the new-task and clear-task
                // flags make that screen the root of a fresh task, and any other next code simply
                // ends this activity.
                finish();

                Intent intent = null;
                if ("8019".equals(mNextCode)) {
                    intent = new Intent(WlanFTMBatchTest.this, WifiSocketHelper.class);
                } else if ("8020".equals(mNextCode)) {
                    intent = new Intent(WlanFTMBatchTest.this, WifiAdbHelper.class);
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wlan_ftm_batch_test_layout);
        mListView = findViewById(R.id.wlan_ftm_command_case_listview);

        Button btn = findViewById(R.id.start_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for the rest of this activity's life, so a batch runs at
                // most once per launch; if the config failed to load it stays disabled and nothing
                // runs.
                v.setEnabled(false);
                mLaunchTimeStamp = TimeStampUtils.getSimpleCurrentTimeStamp();

                if (mWlanFtmTestSet == null || mWlanFtmTestRecordList == null) {
                    return;
                }
                // The batch task runs on the worker thread one second after the click rather than
                // on the UI thread, because it blocks on sleeps and command waits.
                mWlanFtmCommandHandler.postDelayed(mWlanFtmCommandHandleTask, 1000);
            }
        });

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Wakes the screen and asks to dismiss the keyguard so the list and any QR dialog are
        // visible without the user unlocking.
        powerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
        KeyguardManagerWrapper.requestDismissKeyguard(this);

        mWlanFtmTestManager = WlanFtmTestManager.getInstance();
        // A null test set leaves the list without an adapter and the record list null, and the
        // start click then returns early.
        mWlanFtmTestSet = mWlanFtmTestManager.loadWlanFtmConfigJson();
        if (mWlanFtmTestSet != null) {
            Log.i(TAG, mWlanFtmTestSet.toString());
            mWlanFtmTestRecordList = mWlanFtmTestSet.getWlanFtmTestRecordList();

            mNextCode = mWlanFtmTestSet.getNextCode();
            mWlanFtmTestRecordAdapter = new WlanFtmTestRecordAdapter(mWlanFtmTestRecordList, this);
            mListView.setAdapter(mWlanFtmTestRecordAdapter);
        }
        // The worker thread must exist before the automatic click below, since that click posts
        // the batch task to its handler.
        HandlerThread batchTesthandler = new HandlerThread(TAG);
        batchTesthandler.start();
        mWlanFtmCommandHandler = new WlanFtmCommandHandler(batchTesthandler.getLooper());

        if (getIntent().hasExtra("LAUNCH_MODE")) {
            // Only the exact value COMMAND_LAUNCH enables auto-start and the move to the next
            // activity; any other value behaves like a manual launch.
            mIsLaunchFromCommand = "COMMAND_LAUNCH".equals(getIntent().getStringExtra("LAUNCH_MODE"));
            if (mIsLaunchFromCommand) {
                // performClick starts the batch at once and the button is then hidden, so the
                // screen offers no second start.
                btn.performClick();
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns Wi-Fi off and reports whether it is off afterwards. The receiver is registered before
     * setWifiEnabled(false) so the disabled broadcast cannot arrive before anything listens, and
     * it is unregistered after the wait whether or not the broadcast came.
     */
    private boolean disableWifiLocked() {
        Log.i(TAG, "disableWifiLocked in");
        mWifiStatePendingResult = new PendingResult<>(false);
        int scanAlwaysAvailable = Settings.Global.getInt(getContentResolver(),
                WIFI_SCAN_ALWAYS_AVAILABLE, 0);
        Log.i(TAG, "WIFI_SCAN_ALWAYS_AVAILABLE=" + scanAlwaysAvailable);
        // The scan-always setting is written to 0 only when it is not already 0.
        if (scanAlwaysAvailable != 0) {
            Log.i(TAG, "set WIFI_SCAN_ALWAYS_AVAILABLE to 0");
            Settings.Global.putInt(getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, 0);
        }

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mWifiStateReceiver, intentFilter,
                    "oplus.permission.OPLUS_COMPONENT_SAFE", null);
            wifiManager.setWifiEnabled(false);
            // Waits at most three seconds for the receiver; on timeout it goes on, and the state
            // check at the end decides success.
            mWifiStatePendingResult.await(3, TimeUnit.SECONDS);
            unregisterReceiver(mWifiStateReceiver);
        } else {
            // With Wi-Fi already off, the pending result is completed directly and no receiver is
            // registered.
            mWifiStatePendingResult.setResult(true);
        }

        Log.i(TAG, "disableWifiLocked out");
        // The result comes from a fresh isWifiEnabled check, not from the pending result, so a
        // disable that finishes during the wait still counts as success.
        return !wifiManager.isWifiEnabled();
    }

    /**
     * Pre-command setup for INIT records when the CURRENT_BOARD_PLATFORM_MTK flag is set; it
     * returns false off that platform or when Wi-Fi could not be turned off, and the caller then
     * flags the run as errored.
     */
    private boolean batchTestInitLockedForMtk() {
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return false;
        }
        if (!disableWifiLocked()) {
            Log.i(TAG, "disable wifi failed");
            return false;
        }
        return true;
    }

    /**
     * Setup that the INIT case runs after the record's own command. With the
     * CURRENT_BOARD_PLATFORM_MTK flag set it returns true at once, because
     * batchTestInitLockedForMtk already ran before the command. Otherwise Wi-Fi must turn off, and
     * the connection mode change and the daemon setup must both return the SUCCESS status; if
     * either fails, the INIT record is marked FAIL.
     */
    private boolean batchTestInitLocked() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            Log.i(TAG, "currently is MTK platform, do not switch connection mode");
            return true;
        }
        Log.i(TAG, "batchTestInitLocked in");
        if (!disableWifiLocked()) {
            Log.i(TAG, "disable wifi failed");
            return false;
        }

        // Both calls run even if the first fails, so both return codes are logged before the
        // combined check.
        int changeConnectModeRet = OplusWifiService.changeConnectionMode(5);
        Log.i(TAG, "batchTestInitLocked changeConnectModeRet = " + changeConnectModeRet);
        int setUpResult = OplusWifiService.setupFTMdaemon();
        Log.i(TAG, "batchTestInitLocked setUpResult = " + setUpResult);
        boolean ready = changeConnectModeRet == OplusWifiServiceStatus.SUCCESS.getStatus()
                && setUpResult == OplusWifiServiceStatus.SUCCESS.getStatus();

        Log.i(TAG, "batchTestInitLocked out, ready = " + ready);
        return ready;
    }

    /**
     * Builds one line per enabled Rx_Off record that passed, in list order, for the QR code
     * content; it returns null only when no test set loaded, and an empty string when no record
     * qualifies.
     */
    private String getRXRatioInfo() {
        if (mWlanFtmTestSet == null) {
            Log.i(TAG, "getRXRatioInfo mWlanFtmTestSet == null");
            return null;
        }

        StringBuilder rxRatio = new StringBuilder();
        // Chooses the line layout below: 1 prints good count, total and RSSI, 2 prints good count
        // and total, and any other value prints the good-packet ratio with two decimals.
        int printFormat = mWlanFtmTestSet.getCodePrintFormat();

        if (mWlanFtmTestRecordList != null && !mWlanFtmTestRecordList.isEmpty()) {

            for (WlanFtmTestRecord record : mWlanFtmTestRecordList) {
                if ("Rx_Off".equals(record.getType()) && !record.isDisable()
                        && record.getState() == WlanFtmCommandState.PASS) {
                    float ratio = 0;
                    Response response = record.getResponse();
                    int totalPacket = response.getTotalPackets();
                    int goodPacket = response.getGoodPackets();
                    int rssi = response.getRSSI();
                    // A record with zero total packets keeps ratio 0 instead of dividing by zero;
                    // the count layouts still print the raw numbers.
                    if (totalPacket != 0) {
                        ratio = (1.0f * goodPacket) / totalPacket;
                    }
                    // Antenna and frequency come from the record's -a and -f parameters; a missing
                    // one prints as null in the line.
                    Map<String, String> parameterMap = record.getParameter();
                    String antenna = parameterMap.get("-a");
                    String freq = parameterMap.get("-f");

                    // Example: antenna 0, frequency 2412, 950 good of 1000 packets and RSSI -60
                    // give C0_2412=950,1000,-60 in format 1, C0_2412=950,1000 in format 2 and
                    // C0_2412=0.95 otherwise.
                    if (printFormat == 1) {
                        rxRatio.append(String.format(Locale.US,
                                "C%s_%s=%d,%d,%d\n", antenna, freq, goodPacket, totalPacket, rssi));
                    } else if (printFormat == 2) {
                        rxRatio.append(String.format(Locale.US,
                                "C%s_%s=%d,%d\n", antenna, freq, goodPacket, totalPacket));
                    } else {
                        rxRatio.append(String.format(Locale.US,
                                "C%s_%s=%.2f\n", antenna, freq, ratio));
                    }
                }
            }
        }

        // trim drops the newline after the last line so the QR text ends with data.
        return rxRatio.toString().trim();
    }

    /**
     * Cleanup run for an UNINIT record; it always returns true, so that record itself is marked
     * PASS whatever happens here. The QR dialog and the move onward happen only when the
     * connection mode reset succeeded (always assumed with the CURRENT_BOARD_PLATFORM_MTK flag
     * set), the list is not empty and no record is in FAIL state at this point.
     */
    private boolean batchTestUninitLocked() {
        int resetConnectionModeRet = OplusWifiServiceStatus.SUCCESS.getStatus();
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            resetConnectionModeRet = OplusWifiService.resetConnectionMode();
        }

        Log.i(TAG, "batchTestUninitLocked resetConnectionModeRet = " + resetConnectionModeRet);
        boolean allPass = resetConnectionModeRet == OplusWifiServiceStatus.SUCCESS.getStatus();
        if (mWlanFtmTestRecordList == null || mWlanFtmTestRecordList.isEmpty()) {
            Log.i(TAG, "empty case list");
            allPass = false;
        } else {
            for (WlanFtmTestRecord record : mWlanFtmTestRecordList) {
                if (WlanFtmCommandState.FAIL.equals(record.getState())) {
                    allPass = false;
                    break;
                }
            }
        }

        if (allPass) {
            String pcb = ExternFunction.getPCBNumber();
            String rxRatio = getRXRatioInfo();
            // The QR text is the pcb= line with the PCB number, followed by the lines from
            // getRXRatioInfo.
            String codeContent = String.format(Locale.US, "pcb=%s\n%s", pcb, rxRatio);
            // Building the dialog touches views, so it is handed to the UI thread while this
            // method returns on the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WlanFTMBatchTest.this);
                    ImageView imageView = new ImageView(WlanFTMBatchTest.this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // The QR side is three quarters of the DP_200 dimension, rounded; if that
                    // resolves to 600 pixels, the code is 450 by 450.
                    int codeSize = (int) Math.round(getResources().getDimensionPixelOffset(
                            R.dimen.DP_200) * 0.75);
                    Log.i(TAG, "codeSize = " + codeSize);
                    imageView.setMaxHeight(codeSize);
                    imageView.setMaxWidth(codeSize);

                    Bitmap bitmap = BarCodeHelper.createQRImage(codeContent, codeSize, codeSize);
                    imageView.setImageBitmap(bitmap);
                    // The dialog cannot be cancelled by back or outside taps; only its single
                    // button, labelled with the cancel string, dismisses it.
                    builder.setMessage(null)
                            .setView(imageView)
                            .setTitle(null)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                    // A dialog is built only once per activity; if one already exists, it is shown
                    // again with its first QR code rather than a new one.
                    if (mAlertDialog == null) {
                        mAlertDialog = builder.create();
                        // Marks the dialog window as not focusable, so it does not take input
                        // focus from the activity window.
                        mAlertDialog.getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                        try {
                            WindowManager.LayoutParams layoutParams =
                                    mAlertDialog.getWindow().getAttributes();
                            // Window brightness is set to 0.7 through the window manager; any
                            // failure is logged and the dialog is still shown.
                            layoutParams.screenBrightness = 0.7f;
                            WindowManager windowManager =
                                    (WindowManager) getSystemService(WINDOW_SERVICE);
                            windowManager.updateViewLayout(
                                    mAlertDialog.getWindow().getDecorView(), layoutParams);
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }
                    } else {
                        Log.i(TAG, "mAlertDialog is not null");
                    }

                    if (mAlertDialog != null) {
                        mAlertDialog.show();
                    }
                }
            });
            // Posted to the worker looper, which is still running the batch task, so mSwitchToNext
            // runs only after the whole loop, the final antenna reset and the record save have
            // finished.
            mWlanFtmCommandHandler.post(mSwitchToNext);
        }
        return true;
    }

    /**
     * Runs the whole batch on the worker thread. For each record it skips disabled ones, and after
     * an error all records but UNINIT. It switches antennas as needed and does the
     * CURRENT_BOARD_PLATFORM_MTK INIT preparation. It then runs the record's command, waits up to
     * the record's frame for a response and applies type-specific handling. Finally it sleeps so
     * each record takes at least its frame time, and refreshes that row in the list.
     */
    private final Runnable mWlanFtmCommandHandleTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeping the screen on and intercepting keys must happen on the UI thread;
                    // both are undone after the loop and again in onDestroy.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mKeyEventInterceptor.registerKeyEventInterceptor(127);
                }
            });
            Log.i(TAG, "begin to run batch commands, need switch to prime ant");
            // Per the log, action 0 selects the prime antenna, matching the initial isUsePrimeAnt
            // value of true.
            OplusWifiService.setWifiSmartAntennaAction(0);
            // Records are processed once each in list order; the start click has already checked
            // that this list is not null.
            for (WlanFtmTestRecord wlanFtmTestRecord : mWlanFtmTestRecordList) {
                Log.i(TAG, "run : " + wlanFtmTestRecord.toString());
                if (wlanFtmTestRecord.isDisable() || (mCommandErrorException && !"UNINIT".equals(
                        wlanFtmTestRecord.getType()))) {
                    continue;
                }

                String antenna = wlanFtmTestRecord.getTitle();
                String type = wlanFtmTestRecord.getType();
                if (!TextUtils.isEmpty(antenna) && !TextUtils.isEmpty(type)) {
                    // Only Tx_On and Rx_On records trigger a switch: a title containing SEC needs
                    // the secondary antenna (action 1 per the log), any other title the prime one
                    // (action 0). Other types keep whichever antenna is active.
                    if (antenna.contains("SEC") && ("Tx_On".equals(type) || "Rx_On".equals(type))
                            && isUsePrimeAnt) {
                        Log.i(TAG, "ready to send tx/rx on command, but need switch to secondary ant");
                        OplusWifiService.setWifiSmartAntennaAction(1);
                        isUsePrimeAnt = false;
                    } else if (!antenna.contains("SEC") && ("Tx_On".equals(type) || "Rx_On".equals(type))
                            && !isUsePrimeAnt) {
                        Log.i(TAG, "ready to send tx/rx on command, but need switch to prime ant");
                        OplusWifiService.setWifiSmartAntennaAction(0);
                        isUsePrimeAnt = true;
                    }
                }

                // On the CURRENT_BOARD_PLATFORM_MTK path, an INIT record first turns Wi-Fi off and
                // waits for the interface property to clear, before its own command runs.
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                        && "INIT".equals(wlanFtmTestRecord.getType())) {
                    // "wifi.active.interface"
                    String activeInterface = SystemProperties.get(PROP_WIFI_ACTIVE_INTERFACE);
                    if (!batchTestInitLockedForMtk()) {
                        Log.e(TAG, "batchTestInitLockedForMtk failed, please check whether wifi "
                                + "disabled succ");
                        // The record is skipped without running its command, and with the error
                        // flag set, all later records but UNINIT are skipped too.
                        mCommandErrorException = true;
                        continue;
                    }
                    // Polls up to 80 times at 100 ms, about 8 seconds, for the property to read
                    // empty; an empty first read skips the wait entirely.
                    int count = 80;
                    while (!TextUtils.isEmpty(activeInterface) && count > 0) {
                        SystemClock.sleep(100);
                        activeInterface = SystemProperties.get(PROP_WIFI_ACTIVE_INTERFACE);
                        count--;
                    }
                    // If the interface is still present after the polls, the run is flagged as
                    // errored and this record is skipped.
                    if (!TextUtils.isEmpty(activeInterface)) {
                        Log.e(TAG, "batchTestInitLockedForMtk failed as wifi interface still "
                                + "exist, please check whether wifi disabled succ");
                        mCommandErrorException = true;
                        continue;
                    }
                    // A further 100 ms pause once the interface is gone, before the command is
                    // sent.
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "+++ in +++");
                String timeStamp = TimeStampUtils.getDetailCurrentTimeStamp();
                // This start time stamp is also the base for the elapsed and total durations
                // computed after the type handling.
                wlanFtmTestRecord.setStartTimeStamp(timeStamp);
                // The record shows TESTING until a response arrives; if none arrives within the
                // frame and the type handling sets no state, it stays TESTING.
                wlanFtmTestRecord.setState(WlanFtmCommandState.TESTING);
                String fullCommand = wlanFtmTestRecord.getFullCommand();
                Log.i(TAG, "fullCommand = " + fullCommand);
                CommandResponse commandResponse = null;

                // An empty command skips execution and leaves commandResponse null; the type
                // handling below still runs, so an INIT or UNINIT record needs no command of its
                // own.
                if (!TextUtils.isEmpty(fullCommand)) {
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // For this exact command only, an extra one-second pause is taken if Wi-Fi
                    // still reports enabled.
                    if (fullCommand.equals("/odm/bin/mtkftm --testmode 1") && wifiManager.isWifiEnabled()) {
                        SystemClock.sleep(1000);
                        Log.e(TAG, "wifi not disaled before cmd execute, sleep 1000ms");
                    }
                    PendingResult<CommandResponse> commandHandleResult = new PendingResult<>(null);
                    // The callback stores status and output as the pending response, saves the
                    // command and its output to a file named title_type under the launch time
                    // stamp, and records that name as the detail path.
                    OplusWifiService.executeDriverCommandWithResult(fullCommand, (status, result) -> {
                        Log.i(TAG, "content = " + result);
                        commandHandleResult.setResult(new CommandResponse(status, result));
                        String fullContent = String.format(Locale.US, "%s\n\n%s",
                                wlanFtmTestRecord.getFullCommand(), result);
                        String filename = String.format(Locale.US, "%s_%s",
                                wlanFtmTestRecord.getTitle(), wlanFtmTestRecord.getType());
                        mWlanFtmTestManager.saveWlanFtmCommandCaseResponse(fullContent,
                                mLaunchTimeStamp, filename);
                        wlanFtmTestRecord.setDetailPath(filename);
                    });

                    // no result from the callback yet, fall back to the synchronous call
                    if (commandHandleResult.getResult() == null) {
                        // When no result is set yet, the command is sent again through the
                        // synchronous call, and its output is saved the same way and treated as
                        // the SUCCESS status; a null output leaves the pending result unset,
                        // though a file is still written.
                        String aidlResult =
                                    OplusWifiService.executeDriverCommandWithResult(fullCommand);
                        if (aidlResult != null) {
                            Integer aidlStatus =
                                    OplusWifiServiceStatus.SUCCESS.getStatus();
                            commandHandleResult.setResult(new CommandResponse(aidlStatus,
                                    aidlResult));
                            Log.i(TAG, "aidl result aidl_result = " + aidlResult);
                        }

                        String fullContent = String.format(Locale.US, "%s\n\n%s",
                                wlanFtmTestRecord.getFullCommand(), aidlResult);
                        String filename = String.format(Locale.US, "%s_%s",
                                wlanFtmTestRecord.getTitle(), wlanFtmTestRecord.getType());
                        mWlanFtmTestManager.saveWlanFtmCommandCaseResponse(fullContent,
                                mLaunchTimeStamp, filename);
                        wlanFtmTestRecord.setDetailPath(filename);
                    }
                    // Waits up to the record's frame, in milliseconds, for a response; a null
                    // value, the default given to the pending result, leaves the state untouched
                    // below.
                    commandResponse = commandHandleResult.await(wlanFtmTestRecord.getFrame(),
                            TimeUnit.MILLISECONDS);
                }

                if (commandResponse != null) {
                    // Result code 0 marks PASS and any other code FAIL; for INIT, UNINIT, DBS and
                    // Phya records, the switch below may overwrite this.
                    if (commandResponse.getCommandResult() == 0) {
                        wlanFtmTestRecord.setState(WlanFtmCommandState.PASS);
                    } else {
                        wlanFtmTestRecord.setState(WlanFtmCommandState.FAIL);
                    }
                }
                switch (wlanFtmTestRecord.getType()) {
                    // INIT state is decided by batchTestInitLocked after the command, replacing
                    // the command's own outcome.
                    case "INIT": {
                        boolean success = batchTestInitLocked();
                        if (success) {
                            wlanFtmTestRecord.setState(WlanFtmCommandState.PASS);
                        } else {
                            wlanFtmTestRecord.setState(WlanFtmCommandState.FAIL);
                        }
                        break;
                    }
                    case "UNINIT": {
                        // batchTestUninitLocked always returns true, so an UNINIT record always
                        // ends as PASS.
                        boolean success = batchTestUninitLocked();
                        if (success) {
                            wlanFtmTestRecord.setState(WlanFtmCommandState.PASS);
                        } else {
                            wlanFtmTestRecord.setState(WlanFtmCommandState.FAIL);
                        }
                        break;
                    }
                    // DBS and Phya ignore the record's own command and response and run a fixed
                    // default command instead. The state starts as FAIL and becomes PASS only when
                    // the status is 0 and the last trimmed output line ends with success = 0.
                    case "DBS":
                    case "Phya": {
                        String fullCmd;

                        if ("DBS".equals(wlanFtmTestRecord.getType())) {
                            fullCmd = ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                                ? DBS_DEFAULT_COMMAND_MTK : DBS_DEFAULT_COMMAND;
                        } else if ("Phya".equals(wlanFtmTestRecord.getType())) {
                            fullCmd = PHYA_DEFAULT_COMMAND;
                        } else {
                            RuntimeException exception = new RuntimeException("unknown command :"
                                    + wlanFtmTestRecord.getType());
                            throw exception;
                        }
                        PendingResult<CommandResponse> dsiResult =
                                new PendingResult<>(null);
                        OplusWifiService.executeDriverCommandWithResult(fullCmd, (status, result) -> {
                            Log.i(TAG, "content = " + result);
                            wlanFtmTestRecord.setState(WlanFtmCommandState.FAIL);
                            if (!TextUtils.isEmpty(result)) {
                                String[] lines = result.trim().split("\n");
                                String lastLine = lines[lines.length - 1];
                                if (status == 0 && lastLine.endsWith("success = 0")) {
                                    wlanFtmTestRecord.setState(WlanFtmCommandState.PASS);
                                } else {
                                    try {
                                        // Otherwise the text after the last error = marker is kept
                                        // as the error code, so a last line ending error = 3
                                        // yields a space then 3. Without the marker, the cut
                                        // starts at index 6; a line shorter than that throws, and
                                        // the exception is caught and logged.
                                        String errCode = lastLine.substring(
                                                lastLine.lastIndexOf("error =") + 7);
                                        Response response = new Response(errCode);
                                        wlanFtmTestRecord.setResponse(response);
                                    } catch (Exception e) {
                                        Log.i(TAG, "parse dsi command response errcode : "
                                        + e.getMessage());
                                    }
                                }
                            }
                            dsiResult.setResult(new CommandResponse(status, result));

                            String fullContent = String.format(Locale.US, "%s\n\n%s",
                                    fullCmd, result);
                            String filename = String.format(Locale.US, "%s_%s",
                                    wlanFtmTestRecord.getTitle(), wlanFtmTestRecord.getType());
                            mWlanFtmTestManager.saveWlanFtmCommandCaseResponse(fullContent,
                                    mLaunchTimeStamp, filename);
                            wlanFtmTestRecord.setDetailPath(filename);
                        });

                        // no result from the callback yet, fall back to the synchronous call
                        if (dsiResult.getResult() == null) {
                            // The synchronous fallback runs the fixed command again when the
                            // callback has not reported. Its status is taken as the SUCCESS
                            // status, so it can pass only if that status equals 0. A null output
                            // leaves the state as it was and saves no file.
                            String aidlRet =
                                    OplusWifiService.executeDriverCommandWithResult(fullCmd);
                            if (aidlRet != null) {
                                Integer aidlStatus =
                                        OplusWifiServiceStatus.SUCCESS.getStatus();
                                Log.i(TAG, "aidl result aidl_result = " + aidlRet);

                                wlanFtmTestRecord.setState(WlanFtmCommandState.FAIL);
                                String result = aidlRet;
                                if (!TextUtils.isEmpty(result)) {
                                    result = result.trim();
                                    String[] lines = result.split("\n");
                                    String lastLine = lines[lines.length - 1];
                                    if (aidlStatus == 0 && lastLine.endsWith("success = 0")) {
                                        wlanFtmTestRecord.setState(WlanFtmCommandState.PASS);
                                    } else {
                                        try {
                                            String errCode = lastLine.substring(
                                                    lastLine.lastIndexOf("error =") + 7);
                                            Response response = new Response(errCode);
                                            wlanFtmTestRecord.setResponse(response);
                                        } catch (Exception e) {
                                            Log.i(TAG, "parse dsi command response errcode : "
                                                    + e.getMessage());
                                        }
                                    }
                                }
                                dsiResult.setResult(new CommandResponse(aidlStatus, aidlRet));

                                String fullContent = String.format(Locale.US, "%s\n\n%s",
                                        fullCmd, aidlRet);
                                String filename = String.format(Locale.US, "%s_%s",
                                        wlanFtmTestRecord.getTitle(), wlanFtmTestRecord.getType());
                                mWlanFtmTestManager.saveWlanFtmCommandCaseResponse(fullContent,
                                        mLaunchTimeStamp, filename);
                                wlanFtmTestRecord.setDetailPath(filename);
                            }
                        }
                        break;
                    }
                    // Rx_Off parses the command's own response. Each line starting with rssi =,
                    // totalPackets = or goodPackets = supplies the number after its last space, so
                    // totalPackets = 1000 gives 1000. Values not found stay 0, an unparsable
                    // number is logged and left at 0, and the Response is stored even when nothing
                    // matched.
                    case "Rx_Off": {
                        if (commandResponse != null) {
                            String response = commandResponse.getCommandResponse();
                            if (!TextUtils.isEmpty(response)) {
                                int rssi = 0;
                                int totalPackets = 0;
                                int goodPackets = 0;
                                String[] lines = response.split("\n");
                                for (String line : lines) {
                                    if (!TextUtils.isEmpty(line)) {
                                        String number = line.substring(line.lastIndexOf(" ") + 1);
                                        number = number.trim();
                                        try {
                                            if (line.startsWith("rssi =")) {
                                                rssi = Integer.parseInt(number);
                                            } else if (line.startsWith("totalPackets =")) {
                                                totalPackets = Integer.parseInt(number);
                                            } else if (line.startsWith("goodPackets =")) {
                                                goodPackets = Integer.parseInt(number);
                                            }
                                        } catch (Exception e) {
                                            Log.i(TAG, "parse rx command response"
                                                    + e.getMessage());
                                        }
                                    }
                                }
                                Response resp = new Response(totalPackets, goodPackets, rssi);
                                wlanFtmTestRecord.setResponse(resp);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Time spent on this record so far, from its start time stamp to now, compared
                // with the frame below.
                long start = TimeStampUtils.getDuration(timeStamp,
                        TimeStampUtils.getDetailCurrentTimeStamp());

                // A failed INIT or DBS record stops the rest of the batch except UNINIT; a failed
                // Phya record does not.
                if (("INIT".equals(wlanFtmTestRecord.getType())
                        || "DBS".equals(wlanFtmTestRecord.getType()))
                        && wlanFtmTestRecord.getState().equals(WlanFtmCommandState.FAIL)) {
                    Log.i(TAG, "interrupt by command error");
                    mCommandErrorException = true;
                }
                // Pads each record to its frame: with a frame of 1000 and 300 already spent, it
                // sleeps 700, and the duration then reads roughly 300/1000. A record that overruns
                // its frame gets no sleep.
                if (start < wlanFtmTestRecord.getFrame()) {
                    long sleepTime = wlanFtmTestRecord.getFrame() - start;
                    SystemClock.sleep(sleepTime);
                }
                long end = TimeStampUtils.getDuration(timeStamp,
                        TimeStampUtils.getDetailCurrentTimeStamp());
                // Duration is stored as the time before padding, a slash, and the time after
                // padding.
                wlanFtmTestRecord.setDuration(String.format(Locale.US, "%s/%s", start, end));
                Log.i(TAG, "+++ out +++");

                // The row refresh runs on the UI thread and captures the record just run, so the
                // list scrolls to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // The whole list is invalidated so every row is redrawn with its
                            // current state, then the list scrolls to the record just run.
                            mWlanFtmTestRecordAdapter.notifyDataSetInvalidated();
                            int visibleIndex = mWlanFtmTestRecordList.indexOf(wlanFtmTestRecord);
                            if (visibleIndex < mWlanFtmTestRecordList.size()) {
                                mListView.setSelection(visibleIndex);
                            }
                            mListView.invalidate();
                        }
                    }
                });
            }

            Log.i(TAG, "end to run batch commands, need switch to prime ant");
            // The prime antenna is selected again at the end, whatever the last record used.
            OplusWifiService.setWifiSmartAntennaAction(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mKeyEventInterceptor.unregisterKeyEventInterceptor();
                }
            });

            // The test set is serialized with toGson and saved under the launch time stamp once
            // all records have run.
            if (mWlanFtmTestSet != null) {
                mWlanFtmTestManager.saveWlanFtmTestRecord(mWlanFtmTestSet.toGson(),
                        mLaunchTimeStamp);
            }

        }
    };

    /**
     * Drops pending posts and quits the worker looper; quitSafely does not interrupt a batch task
     * already running, so its loop continues. Screen-on and key interception are cleared here in
     * case the batch never reached its end.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWlanFtmCommandHandler.removeCallbacksAndMessages(null);
        mWlanFtmCommandHandler.getLooper().quitSafely();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mKeyEventInterceptor.unregisterKeyEventInterceptor();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Plain handler on the worker thread, used only to post and delay runnables; handleMessage
     * adds nothing to the default behaviour.
     */
    private static class WlanFtmCommandHandler extends Handler {
        public WlanFtmCommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
