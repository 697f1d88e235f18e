/*
 * A foreground service that lays a full-screen overlay window over the main display, showing the
 * target access point settings, live Wi-Fi status, SIM and SD card state, rotating site data and a
 * QR code that holds the PCB number and the IP address. onStartCommand builds the wireless config,
 * starts or updates a WirelessTestStateMachine on a background HandlerThread, and inflates or
 * refreshes the overlay through addView. The state machine reports through
 * mWirelessTestInfoListener, whose callbacks re-post their work to mMainHandler. On a successful
 * connection they render two color-swapped QR bitmaps, turn on TCP adb and restart the
 * AutoTestServer service. The service exits on a close command, on timeout, on a volume-key
 * combination or through exitService calls over the local binder, and the "not exit mode" secure
 * setting keeps the state machine and servers running across exits.
 */
package com.oplus.engineermode.wireless.wirelesstest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.util.UsbConfigManager;
import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.SystemServiceWrapper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.wireless.ScannedApRecord;
import com.oplus.engineermode.wireless.SiteTestData;
import com.oplus.engineermode.wireless.WifiAdbHelper;
import com.oplus.engineermode.wireless.WirelessConfig;
import com.oplus.engineermode.wireless.constants.WirelessTestState;
import com.oplus.engineermode.wireless.utils.WirelessTestUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show wifi-adb qr-code over main screen.
 */
public class WirelessTestAssistant extends Service {
    private static final String TAG = "WirelessTestAssistant";
    /**
     * System property that sets the adb daemon's TCP port; enableWifiAdb writes the fixed port
     * constant below into it and then restarts adbd so the new port takes effect.
     */
    private static final String WIFI_ADB_PROPERTY = "service.adb.tcp.port";
    private static final String OPLUS_WIFI_ADB_PORT = "6776";
    /**
     * onStartCommand reads this property, and the server_address extra is accepted only when its
     * value equals SWITCH_BY_MASTER_CLEAR_THROUGH_WIFI; with any other value mServerAddress stays
     * as it was.
     */
    private static final String PROP_ENGINEER_ADB_FLAG = "vendor.oplus.engineer.adb.flag";
    private static final String SWITCH_BY_MASTER_CLEAR_THROUGH_WIFI = "3";
    private static final String EXTRA_ADB_ADDRESS = "server_address";

    /**
     * The scan list shown on screen is cut to at most this many access points, however many the
     * state machine reports.
     */
    private static final int MAX_AP_DISPLAY_AMOUNT = 5;

    private static final long WAIT_FOR_STATE_TIMEOUT = 1000;

    /**
     * Extra key under which launchOFCPServer hands the connected IP address to AutoTestServer.
     */
    private static final String KEY_LOCAL_IP_ADDRESS = "local_ip_address";

    /**
     * Both volume-down and volume-up release counts must reach this value before the key observer
     * quits the service.
     */
    private static final int PRESS_VOLUME_KEY_TO_QUIT_COUNT = 3;

    private static final long ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Registered alongside the media broadcasts so that SD card state is refreshed when a storage
     * volume changes state.
     */
    private static final String VOLUME_STATE_CHANGED =
            "android.os.storage.action.VOLUME_STATE_CHANGED";

    /**
     * Secure setting watched by UpdateObserver: writing "true" asks the service to reload site
     * data, and the observer writes "false" back after every change it handles.
     */
    private static final String UPDATE_SITE_DATA = "update_site_data";
    /**
     * Secure setting that, when exactly "true", makes a successful connection skip the adb and
     * test-server restart and makes both exit paths leave the state machine running; onCreate
     * resets it to "false".
     */
    private static final String WIFI_MMI_NOT_EXIT_MODE = "wifi_mmi_not_exit_mode";
    /**
     * Stored as the strings "true" and "false", and comparisons use equals, so any other setting
     * value counts as disabled.
     */
    private static final String ENABLE = Boolean.toString(true);
    private static final String DISABLE = Boolean.toString(false);

    /**
     * Indices of the site data view that the next 30-second tick makes visible; they cycle one,
     * two, three and back to one.
     */
    private static final int SITE_DATA_ONE_SHOW = 0;
    private static final int SITE_DATA_TWO_SHOW = 1;
    private static final int SITE_DATA_THREE_SHOW = 2;
    private static final long UPDATE_DATA_SHOW_TIME = 30_000;
    private static final String FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold";
    /**
     * Set in onCreate from the feature flag; only when it is true does a configuration change tear
     * down and rebuild the overlay.
     */
    private static boolean isFoldDevice = false;

    // A bar code should display one minute at default
    private static final long ONE_MINUTES_IN_MILLIS = 60 * 1000;
    /**
     * Two entries each: one normal and one inverted QR bitmap, with matching background colors;
     * the refresh timer picks index count % 2.
     */
    private static final int CODE_COLOR_LIST_SIZE = 2;
    private static final int ANIMATION_DURATION = 500;
    /**
     * System setting that enableWifiAdb sets to 1 when no server address was given.
     */
    private static final String DISPLAY_POWER_PERCENT = "display_power_percent";

    /**
     * Drives the QR alternation; it is created when the code image view attaches and cancelled on
     * detach, on disconnect and before a replacement is made.
     */
    private Timer mTimer;
    private WirelessConfig mWirelessTestConfig;
    private WindowManager mWindowManager;
    private FloatRelativeLayout mInnerLayout;
    /**
     * Every view change coming from the state machine, timers and key observer is posted here so
     * that views are touched on the main thread only.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Token for the auto-quit runnable, so onStartCommand can remove a pending quit before posting
     * a new one and a repeated start restarts the countdown instead of stacking two quits.
     */
    private final Object mAutoQuitToken = new Object();
    /**
     * Created once and reused; its looper hosts the state machine, and onDestroy ends it with
     * quitSafely.
     */
    private HandlerThread mHandlerThread;

    private WirelessTestStateMachine mWirelessTestStateMachine;
    /**
     * Set after quit() so that the next onStartCommand with an intent builds a fresh state machine
     * rather than updating one that has already quit.
     */
    private AtomicBoolean mHasStateMachineQuited = new AtomicBoolean(false);

    private TextView mSimCard1;
    private TextView mSimCard2;
    private TextView mSdCard;

    private TextView mSiteDataOne;
    private TextView mSiteDataTwo;
    private TextView mSiteDataThree;
    /**
     * Static, so the rotation position survives when the service is recreated in the same process.
     */
    private static int mSiteDataShowItem = SITE_DATA_ONE_SHOW;
    private Timer mTimerSite;
    private LinearLayout mTargetSiteDataLayout;

    private LinearLayout mContentLayout;
    private TextView mSSIDTextView;
    private TextView mChannelTextView;
    private TextView mIpAddressTextView;
    private TextView mWifiStatusTextView;
    private TextView mApRssiTextView;

    private TextView mAutoConnectDelaySignalLevelTextView;
    private TextView mPasswordTextView;

    private WindowManager.LayoutParams mWindowLayoutParams;
    private Chronometer mChronometer;
    private LinearLayout mFakeBarLayout;
    private TextView mQuitTipTextView;
    private ImageView mCodeImageView;
    private LinearLayout mCodeLayout;

    /**
     * Receives state machine reports; each callback wraps its work in a Runnable on mMainHandler,
     * so the order of views updates follows the order of the reports.
     */
    private WirelessTestStateMachine.WirelessTestInfoListener mWirelessTestInfoListener =
            new WirelessTestStateMachine.WirelessTestInfoListener() {
        @Override
        public void onWifiStateChanged(final WirelessTestState state) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case WIRELESS_STATE_DISABLED:
                            mWifiStatusTextView.setText(R.string.wifi_status_disabled);
                            break;
                        case WIRELESS_STATE_DISABLING:
                            mWifiStatusTextView.setText(R.string.wifi_status_disabling);
                            break;
                        case WIRELESS_STATE_ENABLED:
                            mWifiStatusTextView.setText(R.string.wifi_status_enabled);
                            break;
                        case WIRELESS_STATE_ENABLING:
                            mWifiStatusTextView.setText(R.string.wifi_status_enabling);
                            break;
                        default:
                            mWifiStatusTextView.setText(R.string.wifi_status_unknown);
                            break;
                    }
                }
            });
        }

        @Override
        public void onScanStateChanged(final WirelessTestState state,
                                       final List<ScannedApRecord> scanApRecordList,
                                       final String desc) {

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case WIRELESS_SCANNING:
                            mWifiStatusTextView.setText(R.string.wifi_status_scanning);
                            break;
                        case WIRELESS_SCAN_DONE:
                            mWifiStatusTextView.setText(R.string.wifi_status_scan_success);
                            if (scanApRecordList != null && !scanApRecordList.isEmpty()) {
                                StringBuilder scanResult = new StringBuilder();
                                // Example: channel 6, BSSID "aa:bb:cc:dd:ee:ff", count 3 and level
                                // -50 give the line "(6)aabbccddeeff,3,-50"; trim drops the last
                                // newline, and an empty or null list leaves the old text in place.
                                for (int i = 0; i < scanApRecordList.size()
                                        && i < MAX_AP_DISPLAY_AMOUNT; i++) {
                                    scanResult.append(String.format(Locale.US, "(%d)%s,%d,%d\n",
                                            scanApRecordList.get(i).getChannelNum(),
                                            scanApRecordList.get(i).getBSSID().replaceAll(":", ""),
                                            scanApRecordList.get(i).getCount(),
                                            scanApRecordList.get(i).getSignalLevel()));
                                }
                                mApRssiTextView.setText(scanResult.toString().trim());
                            }
                            break;
                        case WIRELESS_SCAN_FAILED:
                            mWifiStatusTextView.setText(R.string.wifi_status_scan_failed);
                            if (!TextUtils.isEmpty(desc)) {
                                mWifiStatusTextView.append(", " + desc);
                            }
                            break;
                        case WIRELESS_CHANNEL_SPEC_UPDATED:
                            if (!TextUtils.isEmpty(desc)) {
                                // Spaces are removed from the channel description so it fits the
                                // single channel field.
                                mChannelTextView.setText(desc.replaceAll(" ", ""));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onConnectStateChanged(final WirelessTestState state,
                                          final WifiInfo targetAPInfo,
                                          final String desc) {

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case WIRELESS_CONNECTING:
                            mWifiStatusTextView.setText(R.string.wifi_status_connectting);
                            break;
                        case WIRELESS_CONNECT_SUCCESS:
                            mWifiStatusTextView.setText(R.string.wifi_status_connectted);
                            if (targetAPInfo != null) {
                                // The QR payload is the PCB number, a colon, then the IP string
                                // built by transferToIpAddress from the integer address in
                                // WifiInfo.
                                final String content = ExternFunction.getPCBNumber() + ":"
                                        + WirelessTestUtils.transferToIpAddress(
                                                targetAPInfo.getIpAddress());
                                // Posted again so the bitmaps are built after this status update
                                // has been applied; color index 0 is the QR background and index 1
                                // the foreground, and a color string that fails to parse makes
                                // white and black be appended instead.
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBarCodeColorList.clear();
                                        try {
                                            mBarCodeColorList.add(Color.parseColor(
                                                    mWirelessTestConfig
                                                            .mTargetQRCodeBackgroundColor));
                                            mBarCodeColorList.add(Color.parseColor(
                                                    mWirelessTestConfig
                                                            .mTargetQRCodeForegroundColor));
                                        } catch (IllegalArgumentException e) {
                                            mBarCodeColorList.add(Color.WHITE);
                                            mBarCodeColorList.add(Color.BLACK);
                                            Log.i(TAG, "color string parse fail", e);
                                        }
                                        // The second bitmap swaps the two colors, giving a normal
                                        // and an inverted code; a null bitmap is skipped, and the
                                        // refresh timer draws nothing unless both were made.
                                        mBarCodeBitmapList.clear();
                                        Bitmap qrcodeMap = BarCodeHelper.createCustomiseQRCode(
                                                content, mCodeDefaultSize, mCodeDefaultSize,
                                                mBarCodeColorList.get(0),
                                                mBarCodeColorList.get(1));
                                        if (qrcodeMap != null) {
                                            mBarCodeBitmapList.add(qrcodeMap);
                                        }
                                        qrcodeMap = BarCodeHelper.createCustomiseQRCode(content,
                                                mCodeDefaultSize, mCodeDefaultSize,
                                                mBarCodeColorList.get(1), mBarCodeColorList.get(0));
                                        if (qrcodeMap != null) {
                                            mBarCodeBitmapList.add(qrcodeMap);
                                        }
                                        // Rebuilding the code container re-attaches the image
                                        // view, which restarts the alternation timer so it shows
                                        // the new bitmaps from count 0.
                                        updateImageViewLayout();
                                        if (Objects.nonNull(mMultiScreenAdapter)
                                                && MultiScreenAdapter.isRemapDisplay()) {
                                            mMultiScreenAdapter.updateSecondaryDisplay();
                                        }
                                    }
                                });

                                String ipAddress = WirelessTestUtils.transferToIpAddress(
                                        targetAPInfo.getIpAddress());
                                // The IP label shows the address followed by the default port
                                // string resource.
                                mIpAddressTextView.setText(ipAddress
                                        + getString(R.string.wifi_adb_port_default));

                                // In not-exit mode the running test server and adb setup are kept;
                                // otherwise the test server is stopped, adb over TCP is enabled
                                // for this address and the server is started again with the new
                                // IP.
                                String mModeEnable = getWifiMmiNotExitMode();
                                if (mModeEnable != null && mModeEnable.equals(ENABLE)) {
                                    Log.i(TAG, "wifi mmi Not Exit Mode");
                                } else {
                                    closeOFCPServer();
                                    enableWifiAdb(ipAddress);
                                    launchOFCPServer(ipAddress);
                                }
                            }
                            break;
                        case WIRELESS_CONNECT_FAILED:
                            mWifiStatusTextView.setText(R.string.wifi_status_connect_fail);
                            if (!TextUtils.isEmpty(desc)) {
                                mWifiStatusTextView.append(", " + desc);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onReadyStateChanged(final WirelessTestState state, final String desc) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case WIRELESS_RSSI_CHANGED:
                            if (!TextUtils.isEmpty(desc)) {
                                Log.i(TAG, desc);
                            }
                            // The text is set even when desc is empty, which clears the field.
                            mApRssiTextView.setText(desc);
                            break;
                        case WIRELESS_FORCE_DISCONNECTED:
                        case WIRELESS_UNEXPECTED_DISCONNECTED:
                            // On any disconnect the test server is stopped, the alternation timer
                            // cancelled, the bitmaps dropped and the code container emptied, so no
                            // QR code with the old IP address stays on screen.
                            closeOFCPServer();

                            // mTimer is only cancelled here, not nulled; the image view's detach
                            // listener nulls it later.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mBarCodeBitmapList.clear();
                            if (mCodeImageView != null) {
                                mCodeImageView.setImageBitmap(null);
                            }
                            if (mCodeLayout != null) {
                                mCodeLayout.removeAllViews();
                                mCodeLayout.setBackgroundColor(Color.TRANSPARENT);
                            }

                            mWifiStatusTextView.setText(R.string.wifi_status_disconnectted);
                            if (!TextUtils.isEmpty(desc)) {
                                mWifiStatusTextView.append(", " + desc);
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }

    };
    private UpdateObserver mUpdateObserver;
    private UpdateBroadcastReceiver mUpdateBroadcastReceiver;
    private ServiceExitCallback mServiceExitCallback;
    private int mActionBarHeight;
    private int mStatusBarHeight;
    private int mDisplaySizeX;
    private int mDisplaySizeY;
    private PowerManager.WakeLock mWakeLock;
    private String mServerAddress;
    private final List<Bitmap> mBarCodeBitmapList = new ArrayList<>();
    private final List<Integer> mBarCodeColorList = new ArrayList<>();
    private int mCodeDefaultSize;
    private List<View> mDetailsViewList = new ArrayList<>();
    private boolean isViewShow = true;
    private int mVolumeDownKeyCount;
    private int mVolumeUpKeyCount;

    private MultiScreenAdapter mMultiScreenAdapter;

    /**
     * Starts the service in the foreground with a notification that opens WifiAdbHelper, then
     * sizes the QR code and resets the not-exit flag so that a value left from an earlier run does
     * not carry over.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isFoldDevice = OplusFeatureConfigManager.hasFeature(FEATURE_HARDWARE_TYPE_FOLD);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        int channelNotificationId = 201;
        if (notificationManager != null) {
            // The channel is keyed by TAG and created only once; it is looked up again so
            // startForeground runs only when the channel really exists.
            if (notificationManager.getNotificationChannel(TAG) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(TAG,
                        TAG, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            if (notificationManager.getNotificationChannel(TAG) != null) {
                Notification notification = new Notification.Builder(this, TAG)
                        .setContentTitle("WifiAdb Service")
                        .setContentText("WifiAdb Service Started.")
                        .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
                notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        WifiAdbHelper.class), PendingIntent.FLAG_IMMUTABLE);
                startForeground(channelNotificationId, notification);
            }
        }
        // Size in pixels of the QR bitmaps and of their square container, taken from the DP_200
        // dimension.
        mCodeDefaultSize = Math.round(getResources().
                getDimensionPixelOffset(R.dimen.DP_200));
        Log.i(TAG, "mCodeDefaultSize = " + mCodeDefaultSize);
        mMultiScreenAdapter = new MultiScreenAdapter();

        setWifiMMINotExitMode(false);
    }

    /**
     * On fold devices the overlay is removed and rebuilt by calling onStartCommand with a null
     * intent; with no intent the current config is kept and the state machine is left alone, but
     * display sizes are measured again, the countdown restarts and a full auto-quit timeout is
     * posted again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        if (isFoldDevice) {
            removeView();
            onStartCommand(null, 0, 0);
        }
    }

    /**
     * Stops the countdown, unregisters the receiver and observer, then exits through exitService,
     * which removes the overlay, quits the state machine unless not-exit mode is set and calls
     * stopSelf.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        stopForeground(true);
        if (mChronometer != null) {
            mChronometer.stop();
        }
        unregisterUpdateReceiver();
        unregisterUpdateSiteDataObserver();
        exitService();

        // quitSafely lets messages already due on the state machine looper finish before the
        // thread ends.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mTimerSite != null) {
            mTimerSite.cancel();
            mTimerSite = null;
        }
        // Clearing all main handler messages also drops a pending auto-quit and any scheduled
        // hideContentView.
        mMultiScreenAdapter = null;
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each bind returns a new LocalBinder whose getService hands back this instance directly, so
     * only callers in the same process can use it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Returns true when the overlay was added or updated and false when the config is missing, the
     * first add fails or the window params are missing. The first call inflates and adds the
     * window; later calls, while mInnerLayout exists, only refresh the code layout and brightness.
     */
    private boolean addView(boolean showBackground) {
        Log.i(TAG, "addView, showBackground = " + showBackground);
        if (mWirelessTestConfig == null) {
            Log.e(TAG, "invalid wireless test config");
            return false;
        }
        // Key events are routed to mKeyEventInterceptor while the overlay is shown; removeView
        // unregisters it.
        mKeyEventInterceptor.registerKeyEventInterceptor(127);
        // Seeds the time base for the volume-key combination, so the first press counts from the
        // moment the overlay is shown.
        mStartTime = System.currentTimeMillis();
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        pm.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                PowerManager.wakeReasonToString(
                        PowerManager.WAKE_REASON_APPLICATION));
        // Any wake lock held from an earlier call is released before a new one is made, so
        // repeated calls never hold more than one.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                this.getClass().getCanonicalName());
        mWakeLock.acquire();
        Log.i(TAG, "PowerManager.WakeLock acquire()");
        if (mInnerLayout == null) {
            mInnerLayout = (FloatRelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.wifi_adb_helper, null);
            mSimCard1 = mInnerLayout.findViewById(R.id.sim_card_1_show);
            mSimCard2 = mInnerLayout.findViewById(R.id.sim_card_2_show);
            mSdCard = mInnerLayout.findViewById(R.id.sd_card_show);

            mSiteDataOne = mInnerLayout.findViewById(R.id.target_site_data_one);
            mSiteDataTwo = mInnerLayout.findViewById(R.id.target_site_data_two);
            mSiteDataThree = mInnerLayout.findViewById(R.id.target_site_data_three);

            mSSIDTextView = mInnerLayout.findViewById(R.id.target_ap_ssid_and_signal_level);
            mContentLayout = mInnerLayout.findViewById(R.id.ll_content);
            mChannelTextView = mInnerLayout.findViewById(R.id.target_channel);
            mIpAddressTextView = mInnerLayout.findViewById(R.id.wifi_ip_address);
            mWifiStatusTextView = mInnerLayout.findViewById(R.id.wifi_status);
            mApRssiTextView = mInnerLayout.findViewById(R.id.target_ap_rssi);
            mAutoConnectDelaySignalLevelTextView = mInnerLayout.findViewById(
                    R.id.auto_connect_delay_and_signal_level);
            mPasswordTextView = mInnerLayout.findViewById(R.id.ap_password);
            mChronometer = mInnerLayout.findViewById(R.id.countdown_chronometer);
            mFakeBarLayout = mInnerLayout.findViewById(R.id.fake_bar_lo);
            mTargetSiteDataLayout = mInnerLayout.findViewById(R.id.target_site_data_layout);
            mQuitTipTextView = mInnerLayout.findViewById(R.id.quit_tip_tv);
            // Collects the views that fade on tap; it must run after the lookups above so the list
            // holds the inflated views.
            addDetailsViewList();

            mSSIDTextView.setText(mWirelessTestConfig.mTargetSSID);

            // Example: a sample count of 3 and a signal level of -70 are shown as "3/-70".
            String targetScanRetryAndSignalLevelString =
                    String.format(Locale.US, "%d",
                            mWirelessTestConfig.mTargetAutoConnectSampleCount)
                            + "/" + String.format(Locale.US, "%d",
                            mWirelessTestConfig.mTargetAutoConnectSignalLevel);
            mAutoConnectDelaySignalLevelTextView.setText(
                    targetScanRetryAndSignalLevelString);
            mPasswordTextView.setText(mWirelessTestConfig.mTargetAPPassword);

            Point displaySize = EngineerDisplayManager.getDisplaySize(this);
            Log.d(TAG, "display size = " + displaySize.toString());
            Point physicalSize = EngineerDisplayManager.getPhysicalDisplaySize(this);
            Log.d(TAG, "physical size = " + (physicalSize == null ? "null" : physicalSize.toString()));

            // The physical size is preferred; otherwise the display size is put into portrait
            // order, so 2400 x 1080 becomes width 1080 and height 2400.
            if (physicalSize != null) {
                mDisplaySizeX = physicalSize.x;
                mDisplaySizeY = physicalSize.y;
            } else {
                if (displaySize.x < displaySize.y) {
                    mDisplaySizeX = displaySize.x;
                    mDisplaySizeY = displaySize.y;
                } else {
                    mDisplaySizeX = displaySize.y;
                    mDisplaySizeY = displaySize.x;
                }
            }

            // The framework's status bar height, in pixels; if the resource is not found the
            // height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            mActionBarHeight = getActionBarHeight();
            Log.d(TAG, "addview: " + mDisplaySizeX + "   " + mDisplaySizeY
                    + "   " + mStatusBarHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Content starts below the status bar plus the action bar height, and the fake bar
            // fills the action bar slot directly under the status bar.
            layoutParams.topMargin = mStatusBarHeight + mActionBarHeight;
            if (showBackground) {
                mInnerLayout.setBackgroundColor(Color.DKGRAY);
            }
            mInnerLayout.updateViewLayout(mContentLayout, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mActionBarHeight
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = mStatusBarHeight;
            mInnerLayout.updateViewLayout(mFakeBarLayout, layoutParams);

            updateImageViewLayout();

            // Each time the overlay attaches, the status bar elements are hidden and both volume
            // counts are reset, so a combination never carries over from an earlier showing.
            mInnerLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    SystemUiVisibilityManager.getInstance().hideStatusBarElement(
                            view.getWindowInsetsController(), view, false);
                    mVolumeDownKeyCount = 0;
                    mVolumeUpKeyCount = 0;
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });

            // The window covers the full portrait size from the top-left corner, shows over the
            // lock screen, turns the screen on and keeps it on, with a fixed orientation and
            // brightness taken from the config.
            mWindowLayoutParams = new WindowManager.LayoutParams();
            mWindowLayoutParams.setTitle("WIFI_ADB_FLOAT_VIEW");
            mWindowLayoutParams.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
            mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
            mWindowLayoutParams.x = 0;
            mWindowLayoutParams.y = 0;
            mWindowLayoutParams.width = mDisplaySizeX;
            mWindowLayoutParams.height = mDisplaySizeY;
            mWindowLayoutParams.gravity = Gravity.START | Gravity.TOP;
            mWindowLayoutParams.type = 2021;
            mWindowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            mWindowLayoutParams.screenBrightness =
                    mWirelessTestConfig.mTargetDisplayBrightnessRatio;
            try {
                // mCodeLayout was just rebuilt by updateImageViewLayout, so it is non-null here.
                SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                        mCodeLayout.getWindowInsetsController(),
                        mCodeLayout,
                        getContentResolver(),
                        false);
                mWindowManager.addView(mInnerLayout, mWindowLayoutParams);
                // When the display is remapped, the QR code is shown on the secondary display as
                // well.
                if (MultiScreenAdapter.isRemapDisplay()) {
                    mMultiScreenAdapter.showToSecondaryDisplay();
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                // Nulling the layout after a failed add makes the next call inflate again instead
                // of taking the update branch.
                mInnerLayout = null;
            }
        } else {
            if (mWindowManager != null && mWindowLayoutParams != null) {
                updateImageViewLayout();
                mWindowLayoutParams.screenBrightness =
                        mWirelessTestConfig.mTargetDisplayBrightnessRatio;
                mWindowManager.updateViewLayout(mInnerLayout, mWindowLayoutParams);
                if (MultiScreenAdapter.isRemapDisplay()) {
                    mMultiScreenAdapter.updateSecondaryDisplay();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The QR code container is not in this list, so the code stays visible while the details fade
     * in and out.
     */
    private void addDetailsViewList() {
        mDetailsViewList.clear();
        mDetailsViewList.add(mFakeBarLayout);
        mDetailsViewList.add(mContentLayout);
        mDetailsViewList.add(mTargetSiteDataLayout);
        mDetailsViewList.add(mQuitTipTextView);
        mDetailsViewList.add(mChronometer);
    }

    /**
     * isViewShow turns true as soon as the fade-in starts, so taps during fade-in are ignored.
     */
    private void showContentView() {
        if (mDetailsViewList.isEmpty()) {
            Log.e(TAG, "mViewList is empty");
            return;
        }
        for (View v : mDetailsViewList) {
            if (v != null) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(ANIMATION_DURATION);
                v.startAnimation(animation);
                v.setVisibility(View.VISIBLE);
                isViewShow = true;
            }
        }
    }

    /**
     * isViewShow turns false only when a fade-out ends, so a tap during the fade-out is ignored by
     * the click listener.
     */
    private void hideContentView() {
        if (mDetailsViewList.isEmpty()) {
            Log.e(TAG, "mViewList is empty");
            return;
        }
        for (View v : mDetailsViewList) {
            if (v != null) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, "onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isViewShow = false;
                        // INVISIBLE keeps each view's space, so the QR code and other views do not
                        // shift.
                        v.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d(TAG, "onAnimationRepeat");
                    }
                });
                v.startAnimation(animation);
            }
        }
    }

    /**
     * Unregisters key interception, removes the overlay from both displays, restores system UI and
     * releases the wake lock. The finally block resets system UI and nulls mInnerLayout even if
     * the removal throws, so the next addView inflates a new layout.
     */
    public void removeView() {
        Log.i(TAG, "removeView");
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        if (mInnerLayout != null) {
            try {
                mInnerLayout.removeAllViews();
                Log.i(TAG, " mInnerLayout removeAllViews");
                mWindowManager.removeView(mInnerLayout);
                if (MultiScreenAdapter.isRemapDisplay()) {
                    mMultiScreenAdapter.hideToSecondaryDisplay();
                }
            } catch (Exception e) {
                Log.e(TAG, "dismissDialog failed!", e);
            } finally {
                SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
                mInnerLayout = null;
            }
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            Log.i(TAG, "PowerManager.WakeLock release()");
            mWakeLock = null;
        }
    }

    /**
     * Reads the theme's actionBarSize; it is 0 when the attribute is absent, and the fraction is
     * truncated by the int cast.
     */
    private int getActionBarHeight() {
        TypedArray typedArray = obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        float actionBarHeight = typedArray.getDimension(0, 0);
        typedArray.recycle();
        return (int) actionBarHeight;
    }

    /**
     * Replaces the QR container with a new one placed from the config offsets; it does nothing
     * until the overlay is inflated, and the existing image view is reused.
     */
    private void updateImageViewLayout() {
        Log.i(TAG, "updateImageViewLayout");
        if (mInnerLayout != null) {
            Log.i(TAG, "mInnerLayout.getWidth=" + mInnerLayout.getWidth()
                    + ", mInnerLayout.getHeight=" + mInnerLayout.getHeight());
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                    mCodeDefaultSize, mCodeDefaultSize);
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            // The code is centered, shifted by the config offset, then clamped to the screen.
            // Example: width 1080, size 600 and offset X 100 give 240 + 100 = 340, inside 0..480;
            // height 2400 and offset Y -2000 give 900 - 2000 = -1100, clamped to 0.
            int adjustPositionX = (mDisplaySizeX - mCodeDefaultSize) / 2
                    + mWirelessTestConfig.mTargetQRCodePositionX;
            int adjustPositionY = (mDisplaySizeY - mCodeDefaultSize) / 2
                    + mWirelessTestConfig.mTargetQRCodePositionY;
            imageViewLayoutParams.leftMargin = adjustPositionX < 0 ? 0 :
                    Math.min(adjustPositionX, mDisplaySizeX - mCodeDefaultSize);
            imageViewLayoutParams.topMargin = adjustPositionY < 0 ? 0 :
                    Math.min(adjustPositionY, mDisplaySizeY - mCodeDefaultSize);
            if (mCodeLayout != null) {
                mCodeLayout.removeAllViews();
                mInnerLayout.removeView(mCodeLayout);
                mCodeLayout = null;
            }
            mCodeLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCodeDefaultSize,
                    mCodeDefaultSize);
            mCodeLayout.setLayoutParams(layoutParams);
            mCodeLayout.setBackgroundColor(Color.TRANSPARENT);
            mCodeLayout.setOrientation(LinearLayout.VERTICAL);
            mCodeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });
            // The image view is created only once bitmaps exist, so before the first connection
            // the container stays empty.
            if (!mBarCodeBitmapList.isEmpty()) {
                if (mCodeImageView == null) {
                    mCodeImageView =
                            new SyncDisplayImageView(WirelessTestAssistant.this, mMultiScreenAdapter);
                }
                // Refresh the bar codes at the specific frequency
                mCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mCodeImageView.setScaleX(mWirelessTestConfig.mTargetQRCodeSizeRatio);
                mCodeImageView.setScaleY(mWirelessTestConfig.mTargetQRCodeSizeRatio);
                mCodeImageView.addOnAttachStateChangeListener(
                        new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View view) {
                                // The timer fires at once and then at each refresh period; its
                                // count lives in the TimerTask, so it starts at 0 on every attach.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {
                                    private int mCount;

                                    @Override
                                    public void run() {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mCodeImageView != null) {
                                                    mCodeImageView.setImageBitmap(null);
                                                    // Even ticks show the normal code on background
                                                    // color 0, odd ticks the inverted code on color 1,
                                                    // so the container background always matches the
                                                    // bitmap's own background.
                                                    if (mBarCodeBitmapList.size()
                                                            == CODE_COLOR_LIST_SIZE) {
                                                        mCodeImageView.setImageBitmap(
                                                                mBarCodeBitmapList.get(
                                                                        mCount % CODE_COLOR_LIST_SIZE));
                                                    }
                                                }
                                                if (mCodeLayout != null && mBarCodeColorList.size() == CODE_COLOR_LIST_SIZE) {
                                                    mCodeLayout.setBackgroundColor(mBarCodeColorList.get(
                                                            mCount % CODE_COLOR_LIST_SIZE));
                                                }
                                                mCount++;
                                                Log.i(TAG, "mCount = " + mCount);
                                            }
                                        });
                                    }
                                }, 0, getBarCodeRefreshTimeInMillis());
                            }

                            @Override
                            public void onViewDetachedFromWindow(View view) {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }
                        });
            }
            // The image view is moved into the new container each time, carrying the size ratio
            // from the config as its scale.
            if (mCodeImageView != null) {
                mCodeLayout.removeAllViews();
                mCodeLayout.addView(mCodeImageView,
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                mCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mCodeImageView.setScaleX(mWirelessTestConfig.mTargetQRCodeSizeRatio);
                mCodeImageView.setScaleY(mWirelessTestConfig.mTargetQRCodeSizeRatio);
            }
            mInnerLayout.addView(mCodeLayout, imageViewLayoutParams);
        }
    }

    /**
     * The refresh period in seconds is used only when it is positive and shorter than the exit
     * timeout; otherwise 60 seconds. Example: 5 seconds with a 10-minute timeout gives 5000 ms,
     * and 0 gives 60000 ms.
     */
    private long getBarCodeRefreshTimeInMillis() {
        if (mWirelessTestConfig != null && mWirelessTestConfig.mTargetCodeRefreshTime > 0
                && mWirelessTestConfig.mTargetCodeRefreshTime * ONE_SECOND_IN_MILLIS < mWirelessTestConfig
                .mTargetTimeoutToExitInMin * ONE_MINUTES_IN_MILLIS) {
            return mWirelessTestConfig.mTargetCodeRefreshTime * ONE_SECOND_IN_MILLIS;
        }
        return ONE_MINUTES_IN_MILLIS;
    }

    /**
     * Reads launch extras, builds the config, starts or updates the state machine, shows the
     * overlay with its countdown and auto-quit, then re-registers listeners. A null intent, as
     * sent by onConfigurationChanged, keeps the current config and state machine and only redraws.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        String launchMode = null;
        String launchFrom = null;
        if (intent != null) {
            if (intent.hasExtra("LAUNCH_MODE")) {
                launchMode = intent.getStringExtra("LAUNCH_MODE");
            }
            if (intent.hasExtra("LAUNCH_FROM")) {
                launchFrom = intent.getStringExtra("LAUNCH_FROM");
            }
        }

        Log.i(TAG, "launchMode = " + launchMode + ", launchFrom = " + launchFrom);
        Log.i(TAG, "intent = " + intent);
        // A close command exits without disabling Wi-Fi or stopping the test server.
        if ("COMMAND_CLOSE".equals(launchMode)) {
            exitService();
            return START_NOT_STICKY;
        }

        String propAdbTest = SystemProperties.getAsSystemServer(PROP_ENGINEER_ADB_FLAG, "");
        Log.i(TAG, "SystemProperties.getAsSystemServer(PROP_ENGINEER_ADB_FLAG, \"\") = "
                + propAdbTest);
        if (SWITCH_BY_MASTER_CLEAR_THROUGH_WIFI.equals(propAdbTest)) {
            if (intent != null && intent.hasExtra(EXTRA_ADB_ADDRESS)) {
                mServerAddress = intent.getStringExtra(EXTRA_ADB_ADDRESS);
            }
        }

        WirelessConfig internalWirelessConfig =
                WirelessTestConfigManager.getInstance().getInternalWirelessTestConfig(this,
                "wifi_adb_config.ini");
        Log.i(TAG, "internalWirelessConfig = " + internalWirelessConfig);
        // Intent extras, recognised by target_ssid, are laid over the internal ini config; without
        // them the external ini file is laid over it. With a null intent mWirelessTestConfig keeps
        // its earlier value.
        if (internalWirelessConfig != null && intent != null) {
            Log.i(TAG, "internalWirelessConfig = " + internalWirelessConfig.toString());
            if (intent.hasExtra("target_ssid")) {
                mWirelessTestConfig =
                        WirelessTestConfigManager.getInstance()
                                .getWirelessConfigFromIntent(internalWirelessConfig, intent);
            } else {
                mWirelessTestConfig =
                        WirelessTestConfigManager.getInstance()
                                .getExternalWirelessTestConfig(internalWirelessConfig,
                                        "wifi_adb_config.ini");
            }
        }
        Log.i(TAG, "mWirelessTestConfig = " + mWirelessTestConfig);
        boolean showBackground = false;
        if (mWirelessTestConfig != null) {
            Log.i(TAG, "mWirelessTestConfig = " + mWirelessTestConfig.toString());

            if (intent != null) {
                // Save the configuration to a file
                WirelessTestConfigManager.getInstance()
                        .saveWirelessTestConfigToFile(mWirelessTestConfig,
                                "wifi_adb_config.ini");
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread(TAG);
                    mHandlerThread.start();
                }
                // A running state machine gets the new config in place; a fresh one is built only
                // when none exists or the last one has quit.
                if (mWirelessTestStateMachine == null || mHasStateMachineQuited.get()) {
                    if (mHandlerThread.getLooper() != null) {
                        mWirelessTestStateMachine =
                                new WirelessTestStateMachine(getApplicationContext(), TAG,
                                        mHandlerThread.getLooper());
                        mWirelessTestStateMachine.setWirelessConfig(mWirelessTestConfig);
                        mWirelessTestStateMachine.setLaunchMode(launchMode);
                        mWirelessTestStateMachine.setWirelessTestInfoListener(
                                mWirelessTestInfoListener);
                        mWirelessTestStateMachine.start();
                        mHasStateMachineQuited.set(false);
                    }
                } else {
                    mWirelessTestStateMachine.setWirelessConfig(mWirelessTestConfig);
                    mWirelessTestStateMachine.updateWirelessTestConfig();
                }
            }
            // The dark gray background is used only when launched at boot by another package.
            if ("BOOT_LAUNCH".equals(launchMode) && !getPackageName()
                    .equals(launchFrom)) {
                showBackground = true;
            }
            addView(showBackground);

            if (mChronometer != null) {
                // The chronometer counts down to now plus the exit timeout; for 10 minutes the
                // base is 600000 ms ahead.
                mChronometer.setBase(
                        SystemClock.elapsedRealtime() + mWirelessTestConfig.mTargetTimeoutToExitInMin
                                * ONE_MINUTES_IN_MILLIS);
                mChronometer.setCountDown(true);
                mChronometer.start();

                // The auto-quit matches the chronometer and disables Wi-Fi on exit, unlike a close
                // command.
                mMainHandler.removeCallbacksAndMessages(mAutoQuitToken);
                mMainHandler.postDelayed(() -> {
                        Toast.makeText(WirelessTestAssistant.this, "time's up, auto quit!",
                                Toast.LENGTH_LONG).show();
                        exitServiceDisableWifi();
                }, mAutoQuitToken, mWirelessTestConfig.mTargetTimeoutToExitInMin * ONE_MINUTES_IN_MILLIS);
            }
        }
        if (mInnerLayout != null) {
            updateSiteData();
            updateSimState(this);
            updateSdcardState(this);
            // Unregistering before registering keeps one receiver and one observer registered
            // across repeated starts.
            unregisterUpdateReceiver();
            unregisterUpdateSiteDataObserver();
            registerUpdateReceiver(new UpdateBroadcastReceiver());
            registerUpdateSiteDataObserver(new UpdateObserver());
        }
        if (mInnerLayout != null) {
            // A tap while the details are hidden fades them in and schedules another fade-out one
            // refresh period later.
            mInnerLayout.setOnClickListener(view -> {
                if (isViewShow) {
                    Log.d(TAG, "view is show,return");
                    return;
                }
                showContentView();
                mMainHandler.postDelayed(this::hideContentView, getBarCodeRefreshTimeInMillis());
            });
        }
        // Runs on every start, so the details fade out one refresh period after the overlay
        // appears.
        mMainHandler.postDelayed(this::hideContentView, getBarCodeRefreshTimeInMillis());
        return START_NOT_STICKY;
    }

    /**
     * Sends one JSON object with the connected IP address and the device serial to the host given
     * in mServerAddress, on its own thread because socket I/O is not allowed on the main thread.
     */
    private class SendDeviceIdThread extends Thread {
        private String mIpAddress;

        @Override
        public void run() {
            Log.i(TAG, "remote = " + mServerAddress);
            String[] formatString = mServerAddress.split(":");
            if (formatString.length != 2) {
                return;
            }

            Socket socket = null;
            BufferedWriter sockOutStream = null;
            JSONObject json = new JSONObject();
            try {
                json.put("ip_address", mIpAddress);
                json.put("device_id", Build.getSerial());
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            try {
                socket = new Socket(formatString[0], Integer.parseInt(formatString[1]));
                Log.i(TAG, socket.toString());
                sockOutStream = new BufferedWriter(new OutputStreamWriter(
                        socket.getOutputStream()));
                sockOutStream.write(json.toString());
                sockOutStream.flush();
                // Shutting down output signals the end of the JSON to the receiver before the
                // socket closes.
                socket.shutdownOutput();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
                try {
                    if (sockOutStream != null) {
                        sockOutStream.close();
                    }
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        protected void setIpAddress(String ipAddress) {
            mIpAddress = ipAddress;
        }
    }

    /**
     * Created and started at most once per service instance, so later reconnections do not send
     * the device id again.
     */
    private SendDeviceIdThread mSendDeviceIdThread;

    /**
     * Sends the device id when a server address is known, sets the TCP adb port, restarts adbd so
     * it takes effect and turns on the adb USB function.
     */
    private void enableWifiAdb(String ipAddress) {
        Log.i(TAG, "enableWifiAdb");
        if (!TextUtils.isEmpty(mServerAddress)) {
            if (mSendDeviceIdThread == null) {
                mSendDeviceIdThread = new SendDeviceIdThread();
                mSendDeviceIdThread.setIpAddress(ipAddress);
                mSendDeviceIdThread.start();
            }
        }
        SystemProperties.setAsSystemServer(WIFI_ADB_PROPERTY, OPLUS_WIFI_ADB_PORT);
        SystemServiceWrapper.restart("adbd");
        UsbConfigManager usb = new UsbConfigManager(this);
        usb.enableAdbFunction(true);

        // turn down the screen brightness
        if (TextUtils.isEmpty(mServerAddress)) {
            Settings.System.putInt(getContentResolver(), DISPLAY_POWER_PERCENT, 1);
        }
    }

    /**
     * stopService returns false when the test server was not running, so "close failed" is also
     * logged in that case.
     */
    private void closeOFCPServer() {
        Log.i(TAG, "close test server");
        Intent intent = new Intent();
        ComponentName componentName =
                new ComponentName(getPackageName(), AutoTestServer.class.getName());
        intent.setComponent(componentName);
        boolean result = stopService(intent);
        if (result) {
            Log.i(TAG, "close success");
        } else {
            Log.i(TAG, "close failed");
        }
    }

    /**
     * startService returns the component when the service was started or was already running; any
     * other result, such as null, is logged as a failed launch.
     */
    private void launchOFCPServer(String ipAddress) {
        Log.i(TAG, "launch test server");
        Intent intent = new Intent();
        ComponentName componentName =
                new ComponentName(getPackageName(), AutoTestServer.class.getName());
        intent.setComponent(componentName);
        intent.putExtra(KEY_LOCAL_IP_ADDRESS, ipAddress);
        ComponentName serviceComponentName = startService(intent);
        if (componentName.equals(serviceComponentName)) {
            Log.i(TAG, "launch success");
        } else {
            Log.i(TAG, "launch failed");
        }
    }

    /**
     * Exits while leaving Wi-Fi as it is: removes the overlay, quits the state machine unless
     * not-exit mode is set, notifies the exit callback and stops the service.
     */
    public void exitService() {
        removeView();
        String modeEnable = getWifiMmiNotExitMode();
        if (modeEnable != null && modeEnable.equals(ENABLE)) {
            Log.i(TAG, "wifi mmi Not Exit Mode");
        } else if (mWirelessTestStateMachine != null) {
            mWirelessTestStateMachine.quit();
            mHasStateMachineQuited.set(true);
        }

        if (mServiceExitCallback != null) {
            mServiceExitCallback.onServiceExit();
        }
        stopSelf();
    }

    /**
     * Exits like exitService but first stops the test server, and outside not-exit mode it asks
     * the state machine to disable Wi-Fi before quitting it.
     */
    public void exitServiceDisableWifi() {
        closeOFCPServer();

        removeView();

        String modeEnable = getWifiMmiNotExitMode();
        if (modeEnable != null && modeEnable.equals(ENABLE)) {
            Log.i(TAG, "wifi mmi Not Exit Mode");
        } else {
            mWirelessTestStateMachine.disableWifi();
            mWirelessTestStateMachine.quit();
            mHasStateMachineQuited.set(true);
        }

        if (mServiceExitCallback != null) {
            mServiceExitCallback.onServiceExit();
        }
        stopSelf();
    }

    /**
     * True only when the setting is exactly "true"; an unset value reads as null and gives false.
     */
    public boolean wifiMMINotExitModeEnabled() {
        String mModeEnable = getWifiMmiNotExitMode();
        if (mModeEnable != null && mModeEnable.equals(ENABLE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binder handed to bound clients; it only exposes this service instance.
     */
    public class LocalBinder extends Binder {
        /**
         * Get WirelessTestAssistant Service.
         *
         * @return WirelessTestAssistant Service
         */
        public WirelessTestAssistant getService() {
            return WirelessTestAssistant.this;
        }
    }


    /**
     * Keeps the receiver in a field so unregisterUpdateReceiver can remove that same instance.
     */
    private void registerUpdateReceiver(UpdateBroadcastReceiver receiver) {
        mUpdateBroadcastReceiver = receiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction(VOLUME_STATE_CHANGED);
        registerReceiver(mUpdateBroadcastReceiver, filter);
    }

    private void unregisterUpdateReceiver() {
        if (mUpdateBroadcastReceiver != null) {
            unregisterReceiver(mUpdateBroadcastReceiver);
            mUpdateBroadcastReceiver = null;
        }
    }

    /**
     * Slots 0 and 1 are checked; each SIM label turns green when present and red otherwise.
     */
    private void updateSimState(Context context) {
        boolean sim1State = TelephonyDeviceInfo.getSimsState(context, 0);
        boolean sim2State = TelephonyDeviceInfo.getSimsState(context, 1);
        Log.i(TAG, "sim1Exists = " + sim1State + ", sim2Exists = " + sim2State);
        if (sim1State) {
            mSimCard1.setText(context.getString(R.string.sim_status_true));
            mSimCard1.setTextColor(Color.GREEN);
        } else {
            mSimCard1.setText(context.getString(R.string.sim_status_fail));
            mSimCard1.setTextColor(Color.RED);
        }

        if (sim2State) {
            mSimCard2.setText(context.getString(R.string.sim_status_true));
            mSimCard2.setTextColor(Color.GREEN);
        } else {
            mSimCard2.setText(context.getString(R.string.sim_status_fail));
            mSimCard2.setTextColor(Color.RED);
        }

    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch views
     * directly; SIM and storage actions are checked separately.
     */
    private class UpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "UpdateBroadcastReceiver Action = " + intent.getAction());
            if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
                updateSimState(context);
            }
            if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")
                    || intent.getAction().equals(VOLUME_STATE_CHANGED)
                    || intent.getAction().equals("android.intent.action.MEDIA_REMOVED")
                    || intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
                Log.i(TAG, "UpdateBroadcastReceiver sdcard change");
                updateSdcardState(context);
            }

        }
    }

    /**
     * Starts from a fixed default path and replaces it with the path of any volume whose disk is
     * an SD card, the last one found winning; the label is green only if that path exists on the
     * file system.
     */
    private void updateSdcardState(Context context) {
        String extSdCardPath = "/storage/sdcard1";
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            final List<VolumeInfo> volumes = storageManager.getVolumes();
            if (volumes == null) {
                Log.i(TAG, "volumes is null");
            } else {
                for (VolumeInfo volume : volumes) {
                    if (volume.disk != null && volume.disk.isSd()) {
                        extSdCardPath = volume.path;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException :" + e);
        }
        Log.i(TAG, "extSdCardPath :" + extSdCardPath);
        if (extSdCardPath != null && (new File(extSdCardPath)).exists()) {
            Log.i(TAG, "extSdCard Exists");
            mSdCard.setText(context.getString(R.string.sim_status_true));
            mSdCard.setTextColor(Color.GREEN);
        } else {
            mSdCard.setText(context.getString(R.string.sim_status_fail));
            mSdCard.setTextColor(Color.RED);
            Log.i(TAG, "extSdCard not Exists");
        }
    }

    /**
     * Puts the same text and color on all three site views, then restarts a timer that makes one
     * of them visible every 30 seconds in turn, so a full cycle takes 90 seconds; with isClear the
     * first tick hides all three and cancels the timer.
     */
    private void updateSiteStatus(final String message, final int color, boolean isClear) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSiteDataOne.setText(message);
                mSiteDataTwo.setText(message);
                mSiteDataThree.setText(message);
                mSiteDataOne.setBackgroundColor(color);
                mSiteDataTwo.setBackgroundColor(color);
                mSiteDataThree.setBackgroundColor(color);
            }
        });
        // Cancelling the previous site timer keeps a single rotation running after repeated
        // refreshes.
        if (mTimerSite != null) {
            mTimerSite.cancel();
        }
        mTimerSite = new Timer();
        mTimerSite.schedule(new TimerTask() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isClear) {
                            mSiteDataOne.setVisibility(View.GONE);
                            mSiteDataTwo.setVisibility(View.GONE);
                            mSiteDataThree.setVisibility(View.GONE);
                            if (mTimerSite != null) {
                                mTimerSite.cancel();
                                mTimerSite = null;
                            }
                        }
                        switch (mSiteDataShowItem) {
                            case SITE_DATA_ONE_SHOW:
                                mSiteDataOne.setVisibility(View.VISIBLE);
                                mSiteDataTwo.setVisibility(View.INVISIBLE);
                                mSiteDataThree.setVisibility(View.INVISIBLE);
                                mSiteDataShowItem = SITE_DATA_TWO_SHOW;
                                break;
                            case SITE_DATA_TWO_SHOW:
                                mSiteDataOne.setVisibility(View.INVISIBLE);
                                mSiteDataTwo.setVisibility(View.VISIBLE);
                                mSiteDataThree.setVisibility(View.INVISIBLE);
                                mSiteDataShowItem = SITE_DATA_THREE_SHOW;
                                break;
                            case SITE_DATA_THREE_SHOW:
                                mSiteDataOne.setVisibility(View.INVISIBLE);
                                mSiteDataTwo.setVisibility(View.INVISIBLE);
                                mSiteDataThree.setVisibility(View.VISIBLE);
                                mSiteDataShowItem = SITE_DATA_ONE_SHOW;
                                break;
                            default:
                                mSiteDataOne.setVisibility(View.GONE);
                                mSiteDataTwo.setVisibility(View.GONE);
                                mSiteDataThree.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
            }
        }, 0, UPDATE_DATA_SHOW_TIME);
    }

    /**
     * Reads stored SITE_TEST data; present data shows as "name:message" with its color, and
     * missing data clears the site views.
     */
    private void updateSiteData() {
        SiteTestData siteTestData =
                (SiteTestData) TestDataAssistant.queryTestData(
                        "SITE_TEST",
                SiteTestData.class);
        if (siteTestData != null) {
            updateSiteStatus(siteTestData.getSiteName() + ":"
                    + siteTestData.getSiteMessage(), String2Color(siteTestData.getSiteColor()),
                    false);

        } else {
            updateSiteStatus(null, 0, true);
            Log.i(TAG, "siteTestData is null");
        }
    }

    /**
     * The stored color has no leading "#", so "FF0000" parses as red; a value that fails to parse
     * returns 0, which is fully transparent.
     */
    private int String2Color(String mColor) {
        int color = 0;
        try {
            color = Color.parseColor("#" + mColor);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException = " + e.getMessage());
        }
        return color;
    }

    /**
     * Its handler uses the main looper, so onChange may update views; the constructor writes
     * "false" so that a value left from earlier does not trigger a refresh.
     */
    private final class UpdateObserver extends ContentObserver {

        public UpdateObserver() {
            super(new Handler(Looper.getMainLooper()));
            boolean result = setUpdateSiteDataFail();
            Log.d(TAG, "UpdateObserver setWirelessTestData = " + result);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String updateSiteTest = getUpdateSiteData();
            Log.d(TAG, "UpdateObserver updateSiteData = " + updateSiteTest);
            // Site data is reloaded only for the value "true", and the flag is then written back
            // to "false" so the next request is seen as a change.
            if (updateSiteTest != null && updateSiteTest.equals(ENABLE)) {
                updateSiteData();
            }
            setUpdateSiteDataFail();
        }
    }

    /**
     * Only the setting's own URI is watched; descendants are not.
     */
    private void registerUpdateSiteDataObserver(UpdateObserver observer) {
        mUpdateObserver = observer;
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(UPDATE_SITE_DATA), false, mUpdateObserver);
    }

    private void unregisterUpdateSiteDataObserver() {
        if (mUpdateObserver != null) {
            getContentResolver().unregisterContentObserver(mUpdateObserver);
            mUpdateObserver = null;
        }
    }

    private boolean setUpdateSiteDataFail() {
        return Settings.Secure.putString(getContentResolver(), UPDATE_SITE_DATA, DISABLE);
    }

    private String getUpdateSiteData() {
        return Settings.Secure.getString(getContentResolver(), UPDATE_SITE_DATA);
    }

    private String getWifiMmiNotExitMode() {
        return Settings.Secure.getString(getContentResolver(), WIFI_MMI_NOT_EXIT_MODE);
    }

    private boolean setWifiMMINotExitMode(boolean mode) {
        return Settings.Secure.putString(getContentResolver(),
                WIFI_MMI_NOT_EXIT_MODE, mode ? ENABLE : DISABLE);
    }

    private long mStartTime;
    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this, TAG, new OplusKeyEventManager.OnKeyEventObserver() {
                // Counts volume key releases. A release more than one second after the previous
                // one, or after the overlay appeared, starts a new combination: that key's count
                // becomes 1 and the other's 0. Example: three downs then three ups, each within
                // one second, reach 3 and 3 and quit; a two-second pause before the first up
                // resets the down count to 0.
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if ((System.currentTimeMillis() - mStartTime) > ONE_SECOND_IN_MILLIS) {
                                mVolumeDownKeyCount = 1;
                                mVolumeUpKeyCount = 0;
                            } else {
                                mVolumeDownKeyCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                            if ((System.currentTimeMillis() - mStartTime) > ONE_SECOND_IN_MILLIS) {
                                mVolumeUpKeyCount = 1;
                                mVolumeDownKeyCount = 0;
                            } else {
                                mVolumeUpKeyCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        }
                    }

                    // Home and back return before the combination check, though any counts already
                    // reached are kept.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_HOME
                            || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        Log.i(TAG, "ignore home/back key");
                        return;
                    }
                    // The quit runs on the main thread because it touches views and ends the
                    // service.
                    if (mVolumeDownKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT
                            && mVolumeUpKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WirelessTestAssistant.this,
                                        "quit by key!", Toast.LENGTH_LONG).show();
                                mChronometer.stop();
                                exitServiceDisableWifi();
                            }
                        });
                    }
                }
            });

    /**
     * Called by both exit paths before stopSelf, so a bound client learns that the service is
     * ending.
     */
    public interface ServiceExitCallback {
        void onServiceExit();
    }

    public void setServiceExitCallback(ServiceExitCallback callback) {
        mServiceExitCallback = callback;
    }


    /**
     * Show bar code at secondary screen as the same time
     */
    private final class MultiScreenAdapter extends EngineerDisplayManager.MultiScreenAdapter
            implements OnBitmapChangeListener {
        /**
         * Mirrors the QR code on the secondary display when the display is remapped, taking
         * bitmaps through OnBitmapChangeListener from SyncDisplayImageView.
         */
        private final String SUB_TAG = TAG + getSubTagSuffix();
        private RelativeLayout mLayout;
        private ImageView mQrCodeImage;

        @Override
        public void showToSecondaryDisplay() {
            Log.d(SUB_TAG, "showToSecondaryDisplay");

            // Any earlier secondary layout is removed first, so only one is shown at a time.
            hideToSecondaryDisplay();

            WindowManager.LayoutParams layoutParams = getLayoutParams();
            layoutParams.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_TURN_SCREEN_ON
                    | LayoutParams.FLAG_FULLSCREEN
                    | LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.screenBrightness =
                    mWirelessTestConfig.mTargetDisplayBrightnessRatio;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            mLayout = (RelativeLayout) addViewToSecondaryDisplay(WirelessTestAssistant.this,
                    R.layout.wifi_adb_helper_sub_screen, layoutParams);

            Log.d(SUB_TAG, "showToSecondaryDisplay:screenBrightness:"
                    + layoutParams.screenBrightness);
            if (Objects.nonNull(mLayout)) {
                mQrCodeImage = mLayout.findViewById(R.id.wifi_adb_qr_code);
            }
        }

        @Override
        public void updateSecondaryDisplay() {
            Log.d(SUB_TAG, "updateSecondaryDisplay");

            if (Objects.nonNull(mLayout) && Objects.nonNull(mQrCodeImage)) {
                mQrCodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mQrCodeImage.getLayoutParams();
                // The QR image is made square with the layout's current width; before the layout
                // has been measured that width is 0.
                params.width = params.height = mLayout.getWidth();
                mQrCodeImage.setLayoutParams(params);
            }
        }

        @Override
        public void hideToSecondaryDisplay() {
            Log.d(SUB_TAG, "hideToSecondaryDisplay");

            // Both references are cleared so updateSecondaryDisplay and onBitmapChanged do nothing
            // until the next show.
            if (Objects.nonNull(mLayout)) {
                mLayout.removeAllViews();
                removeViewFromSecondaryDisplay(WirelessTestAssistant.this, mLayout);
                mLayout = null;
                mQrCodeImage = null;
            }
        }

        /**
         * A new params object each time, so flags set for one show do not leak into the next.
         */
        WindowManager.LayoutParams getLayoutParams() {
            return new WindowManager.LayoutParams();
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            if (Objects.nonNull(mQrCodeImage)) {
                mQrCodeImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Lets the QR image view push every bitmap it gets to the secondary display adapter.
     */
    private interface OnBitmapChangeListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    /**
     * A ImageView would be used to display qrcode image, it notify adapter to Sync
     * displays whatever the bitmap changes.
     */
    private static class SyncDisplayImageView extends ImageView {
        /**
         * Every bitmap set on the primary code view, null included, is forwarded, so clearing the
         * primary code also clears the mirrored one.
         */
        private final OnBitmapChangeListener mListener;

        public SyncDisplayImageView(Context context, OnBitmapChangeListener listener) {
            super(context);
            mListener = listener;
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            if (Objects.nonNull(mListener)) {
                mListener.onBitmapChanged(bm);
            }
        }
    }
}
