/*
 * Runs one PA aging round in the foreground. Once the base class's launch check passes, it turns
 * off airplane mode, Wi‑Fi and Bluetooth. It then opens a local socket server named
 * PA_AGING_SOCKET and, after a delay, starts an external service component, passing it the channel
 * delay and the version number as extras. The service reports back over the socket: an exit
 * command leads to a pass, a band-failure command to a fail and an init-failure command to a skip.
 * Stopping sends STOP_AGING and tears down the socket and the service after the channel delay. A
 * separate single-thread scheduler only moves the on-screen label.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.PAAgingSetting;
import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.AirplaneModeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class PAAgingCase extends AgingCaseBase {
    private static final String TAG = "PAAgingCase";

    /**
     * Gap in milliseconds between starting the socket server and launching the service.
     */
    private static final int DELAY_LAUNCH_PA_AGING_SERVICE_MILLIS = 3000;
    private static final String NEW_PA_AGING_SERVICE =
            "com.oplus.engineernetwork/com.oplus.engineernetwork.rf.rftoolkit.TestService";
    /**
     * Intent extra keys sent to the service; the version extra always carries PA_AGING_VERSION_20.
     */
    private static final String KEY_AGING_PA_PER_CHANNEL_DELAY = "option_pa_per_channel_delay";
    private static final String KEY_AGING_PA_AGING_VERSION = "option_pa_aging_version";
    private static final int PA_AGING_VERSION_20 = 20;
    /**
     * Command prefix that marks a failed band; the text after it is the band name, e.g.
     * "PA_AGING_BAND_B3" records "B3".
     */
    private static final String PA_AGING_FAIL_KEYWORDS = "PA_AGING_BAND_";
    private static final String AGING_REPORT_PA_BAND_FAIL = "BAND_FAIL";

    /**
     * Socket server for the current round; null when no round has one, which lets the next round
     * create a new server.
     */
    private LocalSocketServerThread mLocalSocketServerThread = null;

    private Handler mHandler;
    /**
     * Failed band names in arrival order; created fresh in startAging, so it is null before the
     * first start.
     */
    private List<String> mFailBandList;
    /**
     * Incremented on the scheduler thread each tick; its value modulo 3 picks the label position.
     */
    private int mDisplayPositionCount;
    /**
     * Taken from the aging setting; sent to the service as the per-channel delay and also used as
     * the handler delay in ms before a restart or teardown.
     */
    private int mChannelSwitchDelay;
    private String mPAAgingServiceComponentName;

    private TextView mTextView;
    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;

    @Override
    protected String getAgingItemName() {
        return PAAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        mTextView.setTextSize(40.0f);
        setContentView(mTextView);
        mTextView.setGravity(Gravity.TOP);
        mTextView.setText(R.string.pa_testing);

        Log.d(TAG, "onCreate");
        mPAAgingServiceComponentName = NEW_PA_AGING_SERVICE;
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Ticks every 10 s, starting at once; the first tick makes the count 1, so the label
        // cycles center, bottom, top.
        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mDisplayPositionCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        switch (mDisplayPositionCount % 3) {
                            case 0:
                                mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                                break;

                            case 1:
                                mTextView.setGravity(Gravity.CENTER);
                                break;

                            default:
                                mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                break;
                        }
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);

        // startAging and stopAging post to this handler, so they need onCreate to have run first.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    protected void initAgingSetting() {
        mChannelSwitchDelay = PAAgingSetting.getInstance()
                .getChannelSwitchDelay(getAgingItemSetting());
    }

    @Override
    protected void handleLaunchRequest(String checkRetMsg) {
        super.handleLaunchRequest(checkRetMsg);

        // A non-empty message means the launch check failed, so aging starts only when it is
        // empty.
        if (TextUtils.isEmpty(checkRetMsg)) {
            startAging();
        }
    }

    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
        }
        // Sends STOP_AGING if a socket server exists and schedules teardown after
        // mChannelSwitchDelay.
        stopAging();
    }

    /**
     * Strips the prefix to get the band name, appends it to mFailBandList and rewrites the
     * overview, e.g. "BAND_FAIL:[B1, B3]"; it also marks the band in the item detail JSON; any
     * exception, including a substring failure, is only logged.
     */
    private void updateFailRecord(String failBandName) {
        try {
            String failBand = failBandName
                    .substring(PA_AGING_FAIL_KEYWORDS.length());
            // Empty when the command is exactly the prefix; nothing is recorded then.
            if (!TextUtils.isEmpty(failBand)) {
                if (null != mFailBandList) {
                    mFailBandList.add(failBand);
                    mAgingOverview = String.format(Locale.US, "%s:%s", AGING_REPORT_PA_BAND_FAIL,
                            Arrays.toString(mFailBandList.toArray()));
                }
                try {
                    mAgingItemDetail.put(failBand, AGING_REPORT_PA_BAND_FAIL);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Posted with a delay by mScheduleStartAging; stopAging removes it if it is still pending.
     */
    private final Runnable startPAAgingServiceTask = new Runnable() {
        @Override
        public void run() {
            boolean ret = startPAAgingService();
            Log.i(TAG, "startPAAgingService " + ret);
        }
    };

    /**
     * Teardown that stopAging posts; the exit and init-failure commands remove it because they
     * tear down themselves.
     */
    private final Runnable agingStopped = new Runnable() {
        @Override
        public void run() {
            if (mLocalSocketServerThread != null) {
                mLocalSocketServerThread.setCommandReceivedListener(null);
                mLocalSocketServerThread.stopLocalSocketServer();
                mLocalSocketServerThread = null;
            }

            stopPAAgingService();
        }
    };

    private boolean startPAAgingService() {
        Log.i(TAG, "startPAAgingService");
        int version = PA_AGING_VERSION_20;
        Intent intent = new Intent();
        // unflattenFromString parses the "package/class" form into an explicit component.
        intent.setComponent(ComponentName.unflattenFromString(mPAAgingServiceComponentName));
        intent.putExtra(KEY_AGING_PA_PER_CHANNEL_DELAY, mChannelSwitchDelay);
        intent.putExtra(KEY_AGING_PA_AGING_VERSION, version);
        // True when the system returns a component name for the started service.
        return startService(intent) != null;
    }

    private void changeAirplaneMode(boolean isOn) {
        Log.i(TAG, "changeAirplaneMode on = " + isOn);
        AirplaneModeUtils.setAirplaneMode(TAG, this, isOn);
    }

    private boolean stopPAAgingService() {
        Log.i(TAG, "stopPAAgingService");
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString(mPAAgingServiceComponentName));
        return stopService(intent);
    }

    /**
     * Sets up one round: clears any leftover service and radios, ensures a socket server exists,
     * then schedules the service launch.
     */
    private final Runnable mScheduleStartAging = new Runnable() {
        @Override
        public void run() {
            // A leftover instance from an earlier run is stopped before this round launches a new
            // one.
            if (isPAAgingServiceRunning()) {
                Log.d(TAG, "pa aging service already exists, skip this round aging");
                stopPAAgingService();
            }

            if (isAirPlaneModeOn()) {
                changeAirplaneMode(false);
            }

            WifiManager wifiManager = (WifiManager)
                    getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                Log.i(TAG, "disable wifi");
                wifiManager.setWifiEnabled(false);
            }

            if (BluetoothAdapterImpl.isEnabled()) {
                Log.i(TAG, "disable bluetooth");
                BluetoothAdapterImpl.disable(getApplicationContext());
            }

            // An existing server from an earlier round is reused as is.
            if (null == mLocalSocketServerThread) {
                mLocalSocketServerThread = new LocalSocketServerThread("PA_AGING_SOCKET");
                mLocalSocketServerThread.setCommandReceivedListener(new LocalSocketServerThread.
                        CommandReceivedListener() {
                    @Override
                    public void onCommandReceived(String sockName, String command) {
                        Log.i(TAG, String.format(Locale.US, "sockName=%s, command=%s",
                                sockName, command));
                        // Exit path: cancel any pending teardown, tear down here, and report a
                        // pass only if no band failed; failed bands already reported a fail.
                        if ("PA_AGING_EXIT_TEST".equals(command)) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(agingStopped);
                            }

                            if (mLocalSocketServerThread != null) {
                                mLocalSocketServerThread.setCommandReceivedListener(null);
                                mLocalSocketServerThread.stopLocalSocketServer();
                                mLocalSocketServerThread = null;
                            }

                            stopPAAgingService();

                            if (mFailBandList != null && mFailBandList.isEmpty()) {
                                onAgingPass();
                            }
                        } else if (command.startsWith(PA_AGING_FAIL_KEYWORDS)) {
                            Log.e(TAG, "update Fail Record!!!");
                            updateFailRecord(command);
                            onAgingFail();
                        } else if ("PA_AGING_INIT_FAILED".equals(command)) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(agingStopped);
                            }

                            if (mLocalSocketServerThread != null) {
                                mLocalSocketServerThread.setCommandReceivedListener(null);
                                mLocalSocketServerThread.stopLocalSocketServer();
                                mLocalSocketServerThread = null;
                            }

                            stopPAAgingService();

                            onAgingSkip();
                        }
                    }

                    @Override
                    public void onServerConnected() {
                        Log.i(TAG, "onServerConnected");
                        // START_AGING is sent from the main looper, and only if the server still
                        // exists.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocalSocketServerThread != null) {
                                    mLocalSocketServerThread.sendCmd("START_AGING");
                                }
                            }
                        });

                    }

                    @Override
                    public void onServerDisconnected() {
                        Log.i(TAG, "onServerDisconnected");
                        // A disconnect counts as a failure only when the service is no longer
                        // running.
                        if (!isPAAgingServiceRunning()) {
                            mAgingOverview = "PA Aging Service Lost";
                            onAgingFail();
                        }
                    }
                });
                mLocalSocketServerThread.start();
            }

            // The service starts 3000 ms after the socket server was started.
            mHandler.postDelayed(startPAAgingServiceTask, DELAY_LAUNCH_PA_AGING_SERVICE_MILLIS);
        }
    };

    /**
     * A missing setting leaves flag at 0, which is treated as off.
     */
    private boolean isAirPlaneModeOn() {
        int flag = 0;
        try {
            flag = Settings.Global.getInt(getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException exception) {
            Log.i(TAG, exception.getMessage());
        }
        return flag == 1;
    }

    /**
     * Returns false when the component string cannot be parsed.
     */
    private boolean isPAAgingServiceRunning() {
        ComponentName serviceComponent =
                ComponentName.unflattenFromString(mPAAgingServiceComponentName);
        if (serviceComponent != null) {
            return ApplicationUtils.isServiceInstanceRunning(this, serviceComponent);
        }
        return false;
    }

    /**
     * Resets the fail list. If the service is already running, it is stopped and setup waits
     * mChannelSwitchDelay ms; otherwise setup is posted at once.
     */
    public void startAging() {
        Log.i(TAG, "PA Aging start...");
        mFailBandList = new ArrayList<>();
        if (isPAAgingServiceRunning()) {
            Log.d(TAG, "pa aging service already exists, stop service "
                    + "and start aging delay " + mChannelSwitchDelay);
            stopPAAgingService();
            mHandler.postDelayed(mScheduleStartAging, mChannelSwitchDelay);
        } else {
            mHandler.post(mScheduleStartAging);
        }
    }

    /**
     * Removes pending setup and launch tasks. STOP_AGING and the delayed teardown happen only when
     * a socket server exists, so without one the service is not stopped here.
     */
    public void stopAging() {
        Log.i(TAG, "PA Aging stop!");
        if (mHandler.hasCallbacks(mScheduleStartAging)) {
            mHandler.removeCallbacks(mScheduleStartAging);
        }

        if (mHandler.hasCallbacks(startPAAgingServiceTask)) {
            mHandler.removeCallbacks(startPAAgingServiceTask);
        }

        if (null != mLocalSocketServerThread) {
            mLocalSocketServerThread.sendCmd("STOP_AGING");
            mHandler.postDelayed(agingStopped, mChannelSwitchDelay);
        }
    }
}
