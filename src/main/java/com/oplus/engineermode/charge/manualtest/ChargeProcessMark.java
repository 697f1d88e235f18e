/*
 * Records battery charging samples to a CSV file at an interval the user picks with a seek bar.
 * Start posts START_RECORD, which writes a header row to a new timestamped file, registers a
 * battery listener and schedules a task on one background thread that calls triggerSample every N
 * seconds. Battery callbacks are forwarded to the main-thread handler, which appends a row with
 * the time, current, level, voltage, temperature and per-core CPU frequencies read from sysfs.
 * Stop posts STOP_RECORD, which waits until no row messages are queued before unregistering and
 * cancelling the task. The file, monitor and future fields carry state from start to stop.
 */
package com.oplus.engineermode.charge.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ChargeProcessMark extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String TAG = "ChargeProcessMark";
    /**
     * The %s is filled with the yyyyMMddHHmmss time at which the file is first named, so each
     * recording run gets its own file.
     */
    private static final String EXCEL_FILE_NAME = "chargeinfo_%s.csv";
    /**
     * Sampling interval in seconds. The seek bar max is MAX_REFRESH_DELAY - DEAFULT_REFRESH_DELAY
     * = 15, so progress 0..15 maps to 5..20 seconds.
     */
    private static final int DEAFULT_REFRESH_DELAY = 5;
    private static final int MAX_REFRESH_DELAY = 20;
    /**
     * Joined with a directory entry and the suffix below, e.g. "cpu0" gives
     * /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq.
     */
    private static final String CPU_FREQUENCE_PREFIX = "/sys/devices/system/cpu/";
    private static final String CPU_FREQUENCE_SUFFIX = "/cpufreq/scaling_cur_freq";
    /**
     * Handler message codes; all three are handled on the main looper, so file writes and UI
     * changes run on the same thread.
     */
    private static final int START_RECORD = 0;
    private static final int UPDATE_CHARGE_INFO = 1;
    private static final int STOP_RECORD = 2;

    /**
     * Read only when the fixed-delay task is scheduled, so a change takes effect on the next
     * start; the seek bar is disabled while recording.
     */
    private int mCurrentRefreshDelay = DEAFULT_REFRESH_DELAY;
    private BatteryMonitor mBatteryMonitor;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Null while nothing is scheduled; startRecord schedules only when it is null and stopRecord
     * cancels it and sets it back to null.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Set to null at each start so writeToExcelFile picks a new timestamped name.
     */
    private File mCurrentChargeInfoFile;

    private TextView mChargeProcessTimeTv;
    private Button mStartBtn;
    private Button mStopBtn;
    private SeekBar mRefreshDelaySeek;

    /**
     * Runs on whatever thread the monitor calls back on; it hands non-null samples to the main
     * handler so the CSV is written there.
     */
    private BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                public void onBatteryStatusChanged(BatteryProperties properties) {
                    if (properties != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_CHARGE_INFO, properties));
                    }
                }
            };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what = " + msg.what);
            switch (msg.what) {
                case START_RECORD:
                    startRecord();
                    break;
                case UPDATE_CHARGE_INFO:
                    if (msg.obj != null) {
                        BatteryProperties batteryInfo = (BatteryProperties) msg.obj;
                        // Seven columns in the same order as the header row written by
                        // startRecord.
                        String[] info = new String[7];
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.US);
                        info[0] = sdf.format(System.currentTimeMillis());
                        info[1] = String.format(Locale.US, "%d", batteryInfo.mBatteryCurrent);
                        info[2] = String.format(Locale.US, "%d", batteryInfo.mBatteryLevel);
                        info[3] = String.format(Locale.US, "%d", batteryInfo.mBatteryVoltage);
                        info[4] = String.format(Locale.US, "%d", batteryInfo.mBatteryTemperature);
                        info[5] = "";
                        info[6] = "";

                        StringBuilder sb = new StringBuilder();
                        // Counts only entries whose frequency file is readable and not empty;
                        // entries starting with "cpu" but lacking that file are skipped.
                        int coreNum = 0;
                        File cpuRootDir = new File(CPU_FREQUENCE_PREFIX);
                        if (cpuRootDir.exists()) {
                            for (String device : cpuRootDir.list()) {
                                if (!TextUtils.isEmpty(device) && device.startsWith("cpu")) {
                                    String checkFile = CPU_FREQUENCE_PREFIX + device + CPU_FREQUENCE_SUFFIX;
                                    Log.i(TAG, "filePath : " + checkFile);
                                    if (new File(checkFile).canRead()) {
                                        String fileContent =
                                                FileOperationHelper.readStringFromFile(TAG, checkFile);
                                        if (!TextUtils.isEmpty(fileContent)) {
                                            // Each frequency is followed by a comma, so the values
                                            // land in their own CSV columns after the core count.
                                            sb.append(fileContent).append(",");
                                            coreNum++;
                                        }
                                    }
                                }
                            }
                        }
                        info[5] = Integer.toString(coreNum);
                        // The trailing comma is removed only when something was appended, e.g.
                        // "1800000,2400000," becomes "1800000,2400000"; with no cores the column
                        // stays empty.
                        if (coreNum > 0) {
                            info[6] = sb.deleteCharAt(sb.length() - 1).toString();
                        }
                        writeToExcelFile(info, false);
                    }
                    break;
                case STOP_RECORD:
                    // Stop is delayed while row messages are still queued, re-checking every 500
                    // ms, so queued samples are written before the listener is removed and the
                    // buttons reset.
                    if (!mHandler.hasMessages(UPDATE_CHARGE_INFO)) {
                        stopRecord();
                        mRefreshDelaySeek.setEnabled(true);
                        mStartBtn.setEnabled(true);
                        mStopBtn.setEnabled(false);
                    } else {
                        mHandler.sendEmptyMessageDelayed(STOP_RECORD, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.start_btn:
                // The seek bar is locked during recording because the interval is fixed when the
                // task is scheduled.
                mRefreshDelaySeek.setEnabled(false);
                mStartBtn.setEnabled(false);
                mStopBtn.setEnabled(true);
                mHandler.sendEmptyMessage(START_RECORD);
                break;
            case R.id.stop_btn:
                mHandler.sendEmptyMessage(STOP_RECORD);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the 5-second floor to the progress, e.g. progress 3 gives 8 seconds; the label is
     * refreshed only when the value actually changes.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int mChangeDelay = progress + DEAFULT_REFRESH_DELAY;
        if (mCurrentRefreshDelay != mChangeDelay) {
            mCurrentRefreshDelay = mChangeDelay;
            mChargeProcessTimeTv.setText(getString(R.string.charge_process_time, mChangeDelay));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_process_mark);

        mChargeProcessTimeTv = (TextView) findViewById(R.id.tv_charge_process_setting);
        mChargeProcessTimeTv.setText(getString(R.string.charge_process_time, mCurrentRefreshDelay));
        mStartBtn = (Button) findViewById(R.id.start_btn);
        mStopBtn = (Button) findViewById(R.id.stop_btn);
        mRefreshDelaySeek = (SeekBar) findViewById(R.id.seekbar_process_time);
        // Max 15, so the seek bar range covers 5 to 20 seconds.
        mRefreshDelaySeek.setMax(MAX_REFRESH_DELAY - DEAFULT_REFRESH_DELAY);
        mRefreshDelaySeek.setOnSeekBarChangeListener(this);
        // Stop stays disabled until a recording is started.
        mStopBtn.setEnabled(false);
        mStartBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);

        // One background thread for the sampling task, created per activity and shut down in
        // onDestroy.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        Log.d(TAG, "oncreate done");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and cancels before the executor is shut down.
        stopRecord();
        mScheduledExecutorService.shutdownNow();
        Log.d(TAG, "onDestroy done");
    }

    public void startRecord() {
        // Clearing the file makes the header write below create a new timestamped file;
        // isForceCreate deletes it first if that name already exists.
        mCurrentChargeInfoFile = null;
        writeToExcelFile(new String[] {
                "Time", "Charge Current", "Battery Level", "Battery Voltage", "Battery Temperature",
                "CPU Core", "CPU Frequence"
        }, true);
        // A new monitor is created on every start; stopRecord unregisters the listener but keeps
        // the reference.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        if (mScheduledFuture == null) {
            // The first sample is triggered immediately (initial delay 0), then one follows each
            // mCurrentRefreshDelay seconds after the previous run ends.
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                    new Runnable() {
                        public void run() {
                            if (mBatteryMonitor != null) {
                                mBatteryMonitor.triggerSample();
                            }
                        }
                    }, 0, mCurrentRefreshDelay, TimeUnit.SECONDS);
        }
    }

    public void stopRecord() {
        if (mBatteryMonitor != null) {
            mBatteryMonitor.unregisterBatteryStatusListener();
        }
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
    }

    /**
     * Appends one line made by joining the values with commas, e.g. {"a","b"} gives "a,b\n".
     * Values are not quoted. The file is named lazily under the "charger" external files dir; if
     * the parent directory cannot be created the row is dropped, and IOExceptions are only logged.
     */
    private void writeToExcelFile(String[] info, boolean isForceCreate) {
        Log.i(TAG, "writeToExcelFile");
        if (info == null || info.length == 0) {
            Log.e(TAG, "invalid info");
            return;
        }
        if (mCurrentChargeInfoFile == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            mCurrentChargeInfoFile = new File(EngineerEnvironment.getExternalFilesDir("charger"),
                    String.format(Locale.US, EXCEL_FILE_NAME,
                            sdf.format(System.currentTimeMillis())));
        }
        // A failed mkdirs returns without writing, so rows are lost silently apart from the log
        // line.
        if (!mCurrentChargeInfoFile.getParentFile().exists()) {
            boolean mkdirsResult = mCurrentChargeInfoFile.getParentFile().mkdirs();
            Log.i(TAG, "mkdirs result = " + mkdirsResult);
            if (!mkdirsResult) {
                return;
            }
        }
        if (mCurrentChargeInfoFile.exists() && isForceCreate) {
            Log.d(TAG, "file already exists, delete first = " + mCurrentChargeInfoFile.delete());
        }

        BufferedWriter bw = null;
        try {
            // Opened in append mode so each call adds one row to the same file.
            bw = new BufferedWriter(new FileWriter(mCurrentChargeInfoFile, true));
            StringBuilder sb = new StringBuilder();
            for (String str : info) {
                sb.append(str).append(",");
            }
            sb.deleteCharAt(sb.length() - 1).append("\n");
            bw.write(sb.toString());
            bw.flush();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
