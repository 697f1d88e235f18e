/*
 * Runs a four-channel pressure sensor calibration. A worker thread asks for a press on each
 * channel in turn, while onSensorDataRefresh detects each press from the rise in raw ADC value and
 * feeds the frames to a DataHandler. If all four channels finish without error codes, each
 * channel's peak signal becomes a coefficient of 300 divided by the peak. Each coefficient is
 * range-checked, written to the firmware over I2C and verified by reading it back. The worker and
 * the frame callback share isCalibrating, waitForTouch, touchFlag, ch and count: the worker arms a
 * channel and waits, and the callback flips touchFlag to move it on. A broadcast receiver returns
 * coefficients or per-channel averages through mPressureCallback, and clearing isCalibrating stops
 * a run.
 */
package com.oplus.engineermode.pressure.calibration.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.BasicPollingActivity;
import com.oplus.engineermode.pressure.calibration.event.EventFactory;
import com.oplus.engineermode.pressure.calibration.event.SensorEvent;
import com.oplus.engineermode.pressure.calibration.log.LogInfo;
import com.oplus.engineermode.pressure.calibration.view.CalibrateBar;
import com.oplus.engineermode.pressure.calibration.view.CircleProgressBar;
import com.oplus.engineermode.pressure.i2c.I2CProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CalibrateActivity extends BasicPollingActivity {
    private static final String TAG = "pressure-" + CalibrateActivity.class.getSimpleName();

    /**
     * Reference load used in every coefficient: a channel's coefficient is WEIGHT_CALIBRATE
     * divided by its peak ADC signal, so a peak of 150 gives 2.00, logged as g/adc. It is also
     * passed to the handler output and the temperature log.
     */
    private static final short WEIGHT_CALIBRATE = 300;
    /**
     * Channel count; it sizes every per-channel array and the bars, and the worker visits channels
     * 0 to 3 in order.
     */
    private static final int CH_NUM = 4;

    private TextView infoText;
    private Button btnStart;
    private CalibrateBar[] calibrateBars = new CalibrateBar[CH_NUM];
    private CircleProgressBar circleProgressBar;
    private TextView resultText;
    private TextView errCodeText;
    private ImageView imageView;
    private LogInfo logInfo;
    private LogInfo logResult;
    private String timeStamp = "";

    private boolean isConnected = false;
    private boolean isCalibrating = false;
    /**
     * Set together with isCalibrating under the activity lock when a worker starts and cleared
     * when it ends; volatile so onDestroy sees it and leaves log saving to a worker still running.
     */
    private volatile boolean isWorkerRunning = false;
    /**
     * Factor from ADC counts to microvolts; readAdcToUv replaces this default with the firmware
     * value, and it only scales coefficients for display and the result log.
     */
    private float adc2uv = 1.335f;

    /**
     * True only while calibrate waits for a channel's press and release; it arms press detection
     * in onSensorDataRefresh.
     */
    private boolean waitForTouch = false;
    /**
     * Set by onSensorDataRefresh when a press is accepted and cleared on release; calibrate polls
     * it to move between its phases.
     */
    private boolean touchFlag = false;             // TP touch flag
    /**
     * Frames left before touchFlag may change again; counted down on every waiting frame and reset
     * to 30 when a later press or a release is accepted.
     */
    private int disableFrame = 30;
    /**
     * The first press since the activity was created skips the countdown; nothing here sets this
     * back to true.
     */
    private boolean isFirstTouch = true;

    /**
     * Per-channel temperature factors from readTemperatureFromFw, each firmware value divided by
     * 1000, with non-positive results replaced by 1.0.
     */
    private double[] coefTemperature = new double[CH_NUM];
    private String fwVersion = "0.0.0.0";

    private LinkedHashMap<Integer, short[]> readModels = new LinkedHashMap<Integer, short[]>();
    private LinkedHashMap<Integer, short[]> writeModels = new LinkedHashMap<Integer, short[]>();
    /**
     * Collects frames for the current channel and produces its CalibrateOutput; reset before each
     * channel and each run.
     */
    private DataHandler dataHandler = new DataHandler();

    /**
     * One pass per run, so caliOutputs has a single row and calibrate is always called with times
     * 0.
     */
    private static final int caliTimes = 1;
    /**
     * Channel in progress: written by the worker, read by the frame callback to pick the raw
     * value, and by the receiver to decide which averages are final.
     */
    private int ch = 0;
    private CalibrateOutput[][] caliOutputs = new CalibrateOutput[caliTimes][CH_NUM];
    private short[] calibratePeak = new short[CH_NUM];
    private float[] calibrateCoef = new float[CH_NUM];
    /**
     * Per-channel averages from each channel's output, -1 when the output lacks the array; the
     * receiver reports them.
     */
    private short mUnPressureAvg[] = new short[CH_NUM];
    private short mPressureAvg[] = new short[CH_NUM];
    /**
     * Inclusive accepted coefficient range per channel, used by checkCoefs and to color the result
     * text.
     */
    private float[] coefThMin = new float[]{0.3f, 0.3f, 0.3f, 0.3f};
    private float[] coefThMax = new float[]{6f, 6f, 6f, 6f};
    private float tolerableErr = 0.2f;
    /**
     * Last failure code from setFailResultText, -1 after a reset or success.
     */
    private int errCode = -1;
    /**
     * Counter shared by threads: calibrate zeroes it at each phase, onSensorDataRefresh adds one
     * per frame while calibrating, and the worker's tail wait adds one per tick.
     */
    private int count = 0;

    /**
     * Reply payload, cleared and refilled on every request broadcast.
     */
    private List<Integer> backData = new ArrayList<>();
    /**
     * 1 only after the written coefficients read back equal, 0 from the start of each run;
     * reported for request chNum 5.
     */
    private int ifWriteCoeSucc = 0;
    /**
     * Answers requests by chNum: 5 reports the write status and closes the activity, 4 reports all
     * coefficients times 100, and 0 to 3 report one channel's unpressed average when isBefore is
     * true (the default) or its pressed average otherwise.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "PRESSURE-CALIBRATE_ACTIVITY_EXIT received");
            String action = intent.getAction();
            if ("com.oplus.engineermode.pressure.calibration.forResult".equals(action)) {

                //metaService请求校准信息时，若正在校准则只返回当前信息
                backData.clear();
                int mmiId = intent.getIntExtra("mmiId", 0);
                int chNum = intent.getIntExtra("chNum", 0);
                boolean isBefore = intent.getBooleanExtra("isBefore", true);

                // After the chNum 5 reply the callback is dropped, so backPressureData sends
                // nothing for any later request.
                if (chNum == 5) {
                    backData.add(ifWriteCoeSucc);
                    backPressureData(mmiId);
                    finish();
                    mPressureCallback = null;
                    return;
                }
                if (!isCalibrating) {
                    //校准完成后
                    if (chNum == 4) {
                        // Each coefficient is scaled by 100 and truncated, so 2.5 is sent as 250;
                        // after a run that failed before coefficients were computed,
                        // resetDataAndView left each at 1.0, giving 100.
                        for (float coeff : calibrateCoef) {
                            backData.add((int) (coeff * 100));
                        }
                    } else {
                        backData.add((int) (isBefore ? mUnPressureAvg[chNum] : mPressureAvg[chNum]));
                    }

                    //校准过程中
                } else {
                    // While calibrating, per-channel averages are returned only for channels
                    // already done. Requests for the channel in progress or later ones get the
                    // isCalibrating callback and no data.
                    if (ch > chNum) {
                        backData.add((int) (isBefore ? mUnPressureAvg[chNum] : mPressureAvg[chNum]));
                    } else {
                        // Without a callback this falls through, and the empty reply goes nowhere
                        // because backPressureData also needs the callback.
                        if (mPressureCallback != null) {
                            mPressureCallback.isCalibrating(mmiId);
                            return;
                        }
                    }
                }
                backPressureData(mmiId);
                Log.i(TAG, "add'log cali unPress=" + Arrays.toString(mUnPressureAvg) +
                        ", press=" + Arrays.toString(mPressureAvg) +
                        ", caliCoe=" + Arrays.toString(calibrateCoef));
                Log.i(TAG, "add'log cali mmiId = " + mmiId + ", chNum = " + chNum + ", isBefore = " + isBefore + ", backData = " + backData.toString());
            }
        }
    };
    /**
     * Sliding window of the current channel's last 10 raw values before the press; its average is
     * the baseline for the press diff.
     */
    private LinkedList<Short> unPressRawDataList = new LinkedList<>();
    /**
     * Freezes that window once the rise passes the press threshold, so pressed values never enter
     * the baseline.
     */
    boolean isStop = false;

    /**
     * Sends the reply only when a callback is set; otherwise the collected data is dropped.
     */
    private void backPressureData(int mmiId) {
        if (mPressureCallback != null) {
            mPressureCallback.onDataChanged(mmiId, backData);
        }
    }


    /**
     * Registers the request receiver with a permission, so only broadcasts from holders of that
     * permission arrive, and starts a run after 1000 ms when launched with the enter action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineermode.pressure.calibration.forResult");
        registerReceiver(mBroadcastReceiver, intentFilter, "oplus.permission.engineermode.COMPONENT_SAFE", null);

        // started with the enter action: begin calibrating directly
        if (getIntent() != null) {
            if ("com.oplus.engineermode.pressure.calibration.enter".equals(getIntent().getAction())) {
                initToCalibrate(1000);
            }
        }
    }

    /**
     * Binds the views. If the I2C link opens, it wakes the device and reads the ADC-to-microvolt
     * factor and firmware version on the calling thread. Each version byte prints as a signed
     * decimal, so bytes 1,2,3,4 give 1.2.3.4.
     */
    private void initViews() {
        infoText = (TextView) findViewById(R.id.info_text_calibrate);
        btnStart = (Button) findViewById(R.id.btn_start_calibrate);

        calibrateBars[0] = (CalibrateBar) findViewById(R.id.calibrateBar1_calibrate);
        calibrateBars[1] = (CalibrateBar) findViewById(R.id.calibrateBar2_calibrate);
        calibrateBars[2] = (CalibrateBar) findViewById(R.id.calibrateBar3_calibrate);
        calibrateBars[3] = (CalibrateBar) findViewById(R.id.calibrateBar4_calibrate);

        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar_calibrate);
        resultText = (TextView) findViewById(R.id.text_result_calibrate);
        imageView = (ImageView) findViewById(R.id.imageView_calibrate);
        errCodeText = (TextView) findViewById(R.id.tv_errCode);

        I2CProxy i2cProxy = I2CProxy.getInstance();
        i2cProxy.open();
        if (i2cProxy.isOpened()) {
            i2cProxy.wakeUp();
            readAdcToUv();

            byte[] fwVersionData = i2cProxy.readFwVersion();
            if (fwVersionData != null) {
                fwVersion = fwVersionData[0] + "." + fwVersionData[1] + "." + fwVersionData[2] + "." + fwVersionData[3];
            }
        }

        // The button starts a run after a 50 ms delay; resetDataAndView disables it until the run
        // ends.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initToCalibrate(50);
            }
        });
    }

    /**
     * Sleeps on a new thread so the UI thread does not block, then starts polling and calls
     * startCalibrate. This isCalibrating check is unsynchronized, so the worker's locked check is
     * what stops a second run.
     */
    private void initToCalibrate(int time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                if (!isCalibrating) {
                    binder.getService().startPolling(0);
                    startCalibrate();
                }
            }
        }).start();
    }

    /**
     * Waits up to 50 × 20 ms = 1 s for the first frame, which sets isConnected, then hands the run
     * to a worker thread that drives the channels one after another.
     */
    private void startCalibrate() {

        ifWriteCoeSucc = 0;

        int num = 0;
        while (num++ < 50) {
            if (isConnected) break;
            sleep(20);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The guard runs before the reset, so a second start while a run is active leaves
                // the view and collected data alone.
                synchronized (CalibrateActivity.this) {
                    if (isCalibrating || isWorkerRunning) return;
                    else isCalibrating = isWorkerRunning = true;
                }
                resetDataAndView();

                // No frame arrived during the wait, so the run ends with code 1 before any log
                // file is created, and setFailResultText has no result log to write to.
                if (!isConnected) {
                    setFailResultText(1);
                    isCalibrating = false;
                    isWorkerRunning = false;
                    updateBtnText(isCalibrating);
                    return;
                }

                // Both log files share the timestamp; logInfo gets every raw frame from
                // onSensorDataRefresh, and logResult gets the firmware info, per-channel outputs
                // and outcome.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
                timeStamp = format.format(System.currentTimeMillis());
                logInfo = new LogInfo(CalibrateActivity.this, timeStamp, 0);
                logResult = new LogInfo(CalibrateActivity.this, timeStamp, 1);
                logResult.writeAppInfo(CalibrateActivity.this);
                readFwVersion();
                readTemperatureFromFw();
                logResult.write("adc2uv: " + adc2uv + "\r\n");

                // The start command goes to the firmware before the first channel and the end
                // command after the loop, whether or not every channel finished; neither call
                // reports failure.
                sendCaliCmdToFw(true);
                updateInfoText(getResources().getString(R.string.pres_cali_start), Color.WHITE);
                updateBtnText(isCalibrating);

                int channel;
                // Clearing isCalibrating (back press or destroy) breaks out with channel below 4,
                // which later reports code 3; even when the last channel is interrupted, the break
                // skips the increment and leaves channel at 3.
                for (channel = 0; isCalibrating && channel < CH_NUM; channel++) {
                    // Each channel starts with an empty handler, and the baseline window is
                    // cleared and unfrozen after each channel so the next one builds its own.
                    dataHandler.reset();
                    ch = channel;
                    calibrate(ch, 0);
                    unPressRawDataList.clear();
                    isStop = false;
                    if (!isCalibrating) break;
                }
                // Tail wait: the loop and the frame callback both add to count, so it lasts at
                // most about 201 × 10 ms, less if the pressed phase already counted frames; a
                // count of 150 leaves about 51 ticks.
                while (isCalibrating && count <= 200) {
                    count += 1;
                    sleep(10);
                }
                sendCaliCmdToFw(false);
                binder.getService().stopPolling();


                // the algorithm
                if (channel >= CH_NUM) {
                    if (checkErrCodes()) {

                        // collect the peak signal of each channel
                        for (int x = 0; x < CH_NUM; x++) {
                            CalibrateOutput caliOutput = caliOutputs[0][x];
                            // Channel x's peak is element x of the diff array in channel x's own
                            // output.
                            calibratePeak[x] = caliOutput.getDiff()[x];
                        }

                        for (int x = 0; x < CH_NUM; x++) {
                            // A peak below 1 cannot be divided into the weight, so the coefficient
                            // is set to 99.9, which exceeds every coefThMax and fails checkCoefs
                            // with code 5.
                            if (calibratePeak[x] < 1) {
                                calibrateCoef[x] = 99.9f;
                            } else {
                                // Formatting with Locale.ENGLISH and parsing back rounds to two
                                // decimals with a dot separator: peak 120 gives 300/120 = 2.50,
                                // and peak 700 gives 0.4286, stored as 0.43.
                                calibrateCoef[x] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", 1.0f * WEIGHT_CALIBRATE / calibratePeak[x]));
                            }
                        }

                        float[] microVoltCoefs = new float[calibrateCoef.length];
                        for (int i = 0; i < calibrateCoef.length; i++) {
                            // Display-only microvolt coefficients; with the default factor, 2.5 ×
                            // 1.335 = 3.3375, shown as 3.34.
                            microVoltCoefs[i] = calibrateCoef[i] * adc2uv;
                        }
                        updateResultText(calibratePeak, calibrateCoef, microVoltCoefs);
                        logResult.write("\nSignal: " + Arrays.toString(calibratePeak) + "\r\n");
                        logResult.write("\nCoef(g/adc): " + Arrays.toString(calibrateCoef) + "\r\n");
                        logResult.write("\nCoef(g/uv): " + Arrays.toString(microVoltCoefs) + "\r\n");

                        // check the coefs
                        if (!checkCoefs(calibrateCoef)) {
                            setFailResultText(5);

                        } else {
                            updateInfoText(getResources().getString(R.string.pres_cali_writing), Color.WHITE);
                            if (writeCoefs(calibrateCoef)) {
                                setSuccessResultText();

                                ifWriteCoeSucc = 1;
                            } else {
                                setFailResultText(6);
                            }
                        }
                    } else {
                        setFailResultText(4);
                    }
                } else {
                    setFailResultText(3);
                    logResult.write("\r\nreturn early\r\n");
                }

                // Logs are saved and nulled here, before isWorkerRunning is cleared, so onDestroy
                // does not save them again.
                if (logInfo != null) {
                    logInfo.save(0);
                    logInfo = null;
                }
                if (logResult != null) {
                    logResult.save(1);
                    logResult = null;
                }

                // Flags are cleared only after the logs are saved, and the button is enabled again
                // for the next run.
                isCalibrating = false;
                isWorkerRunning = false;
                updateBtnText(isCalibrating);
            }
        }).start();
    }

    /**
     * Handles one frame of per-channel values: marks the link connected, logs the frame, and while
     * calibrating feeds the handler and runs press detection on the current channel.
     */
    @Override
    public void onSensorDataRefresh(final short[] datas) {
        if (datas == null) {
            Log.i(TAG, "onSensorDataRefresh data is null");
            return;
        }
        SensorEvent event = EventFactory.getEvent(datas);
        isConnected = true;
        if (logInfo != null && datas != null) {
            logInfo.writeData(datas);
        }

        // get valid diff data
        if (isCalibrating) {
            dataHandler.collectData(event);
            // 按压生效前取去势壁剥离的值，保证拿取数据的有效化
            if (!isStop) {
                unPressRawDataList.offerLast(event.getRawData()[ch]);
                if (unPressRawDataList.size() > 10) {
                    unPressRawDataList.pollFirst();
                }
            }
            short rawData = event.getRawData()[ch];
            short diff = 0;

            // touch sensor
            if (waitForTouch) {
                // calculate the adc diff value against the average of the recent unpressed data
                diff = (short) (rawData - getAvg(unPressRawDataList));

                // trap detect algorithm
                disableFrame--;
                // isStop is set on any rise above 40, even when the countdown still blocks
                // touchFlag, so the baseline stops updating from that frame.
                if (diff > 40 && !touchFlag) {
                    if (isFirstTouch) {
                        touchFlag = true;
                        isFirstTouch = false;
                    } else if (disableFrame <= 0) {
                        touchFlag = true;
                        disableFrame = 30;
                    }
                    // 按压生效后停止采集去势壁数据
                    isStop = true;
                }
                // Release restarts the countdown, so the next accepted press waits 30 waiting
                // frames.
                if (diff <= 30 && touchFlag && disableFrame <= 0) {
                    touchFlag = false;
                    disableFrame = 30;
                }
            }

            // Per-frame tick used by the progress ring in calibrate and by the worker's tail wait.
            count += 1;

            // The bar shows the live rise only while the press is held; outside the waiting phases
            // diff stays 0.
            if (touchFlag) {
                updateCalibrateBar(ch, diff);
            }
        }
    }

    /**
     * Runs one channel on the worker thread in three phases: wait for a press, wait for its
     * release, then read the handler's output. The ring fills over 80 frames while waiting and 120
     * while pressed, and the ready prompt appears once more than 88 frames pass without a press.
     */
    private void calibrate(int ch, int times) {
        logResult.write("\r\nch" + (ch + 1) + "第" + (times + 1) + "次校准\r\n");

        updateInfoText((ch + 1) + getResources().getString(R.string.pres_cali_preparing), Color.WHITE);
        sleep(100);
        dataHandler.setChannel(ch);
        dataHandler.setCollectDataType(1);
        updateProgressBarStatus(1);
        waitForTouch = true;
        count = 0;
        while (isCalibrating && !touchFlag) {
            float rate = 1.0f * count / 80;
            if (rate <= 1.1f) {
                updateProgressBar(rate);
            } else if (rate > 1.1f) {
                updateInfoText((ch + 1) + getResources().getString(R.string.pres_cali_ready), Color.WHITE);
                updateCalibrateBarStatus(ch, 1);
            }
            sleep(20);
        }
        // The handler switches to type 2 on the first loop check after the press, so frames in
        // that gap of up to 20 ms are still collected as type 1.
        dataHandler.setCollectDataType(2);
        updateCalibrateBarStatus(ch, 2);
        updateProgressBarStatus(2);
        updateInfoText((ch + 1) + "# " + getResources().getString(R.string.pres_cali_ing), Color.WHITE);
        count = 0;
        while (isCalibrating && touchFlag) {
            float rate = 1.0f * count / 120;
            if (rate <= 1.1f) {
                updateProgressBar(rate);
            }
            sleep(10);
        }
        // Disarming detection and clearing touchFlag keeps frames before the next channel from
        // registering a press.
        dataHandler.setCollectDataType(0);
        waitForTouch = false;
        touchFlag = false;
        updateCalibrateBarStatus(ch, 3);
        updateInfoText((ch + 1) + getResources().getString(R.string.pres_cali_ed), Color.WHITE);

        CalibrateOutput caliOutput = dataHandler.getCalibrateOutput(WEIGHT_CALIBRATE, ch);
        caliOutputs[times][ch] = caliOutput;
        if (caliOutput != null) {
            short[] unPressDataAvg = caliOutput.getUnPressDataAvg();
            short[] pressDataAvg = caliOutput.getPressDataAvg();
            mUnPressureAvg[ch] = unPressDataAvg == null ? -1 : unPressDataAvg[ch];
            mPressureAvg[ch] = pressDataAvg == null ? -1 : pressDataAvg[ch];
            Log.i(TAG, "add'log 校准打点时，ch=" + ch + ", unPressuAvg = " + Arrays.toString(caliOutput.getUnPressDataAvg()) +
                    ", pressAvg = " + Arrays.toString(caliOutput.getPressDataAvg())
            );
        }
        logResult.writeCalibrateLog(caliOutput);

        // An error code other than -1 shows -1 on the bar; otherwise the bar shows this channel's
        // diff.
        if (caliOutput.getErrCode() != -1) {

            updateCalibrateBar(ch, (short) -1);
        } else {

            updateCalibrateBar(ch, caliOutput.getDiff()[ch]);
        }
    }

    /**
     * Check error codes
     *
     * @return pass or not pass
     */
    private boolean checkErrCodes() {
        // Passes only if every output in the single row has error code -1; it reads all four
        // entries, so it is called only after every channel has run.
        boolean pass = true;
        for (CalibrateOutput caliOutput : caliOutputs[0]) {
            pass &= (caliOutput.getErrCode() == -1);
        }
        return pass;
    }

    /**
     * Check the coefficients
     *
     * @param caliCoefs the calibrate coefficients needed to check
     * @return check ok or not
     */
    private boolean checkCoefs(float[] caliCoefs) {

        logResult.write("\r\ncheck coef results:\r\n");
        boolean isOk = true;

        // Every channel is checked and logged even after a failure, so the log lists all four; the
        // range is inclusive, so 0.3 and 6 pass and 0.29 fails.
        for (int i = 0; i < caliCoefs.length; i++) {
            float coef = caliCoefs[i];
            if (coef < coefThMin[i] || coef > coefThMax[i]) {
                logResult.write("ch_" + (i + 1) + "\t" + coef + "\t" + "fail" + "\trange:[" + coefThMin[i] + "," + coefThMax[i] + "]\r\n");
                isOk = false;
            } else {
                logResult.write("ch_" + (i + 1) + "\t" + coef + "\t" + "pass" + "\trange:[" + coefThMin[i] + "," + coefThMax[i] + "]\r\n");
            }
        }
        return isOk;
    }

    /**
     * Check the repeat coef
     *
     * @param coefs0 one set of coefficients
     * @param coefs1 another set of coefficients
     * @return whether every deviation is within the tolerable error
     */
    private boolean checkRepeat(float[] coefs0, float[] coefs1) {
        // Deviation is relative to the larger value: 2.0 and 2.4 give 0.4 / 2.4 ≈ 0.167, within
        // the 0.2 tolerance; any channel above the tolerance fails the whole check.
        double[] coefDeviations = new double[coefs0.length];
        float max, min;
        for (int i = 0; i < coefs0.length; i++) {
            max = (coefs0[i] > coefs1[i]) ? coefs0[i] : coefs1[i];
            min = (coefs0[i] > coefs1[i]) ? coefs1[i] : coefs0[i];
            coefDeviations[i] = (max - min) / max;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\r\ncoef_deviation\t");
        for (int i = 0; i < coefDeviations.length; i++) {
            sb.append(String.format(Locale.ENGLISH, "%.3f", coefDeviations[i]));
            sb.append(", ");
        }
        logResult.write(sb.toString());

        // check the coef repeat
        for (int i = 0; i < coefDeviations.length; i++) {
            double deviation = coefDeviations[i];
            if (deviation > tolerableErr) {
                return false;
            }
        }
        return true;
    }

    /**
     * Write the coefficients into the driver
     *
     * @param coefs coefficients needed to write
     * @return write success or not
     */
    private boolean writeCoefs(float[] coefs) {
        // Tries the write up to 10 times, 20 ms apart. It then reads back up to 10 times until the
        // last element of the read array is within 0.001 of 1. Finally, each of the first
        // coefs.length read values must match within 0.001.
        I2CProxy i2CProxy = I2CProxy.getInstance();
        boolean isSuccess = true;
        float[] wcoefs = new float[5];

        int i = 10;
        while (i > 0) {
            if (i2CProxy.writeCoeffs(coefs)) {
                break;
            }
            sleep(20);
            i--;
        }

        // The read-back runs even if every write attempt failed, and the last array read is
        // compared even if its final element never reached 1.
        i = 10;
        while (i > 0) {
            wcoefs = i2CProxy.readCoeffs();
            if (wcoefs != null && Math.abs(wcoefs[wcoefs.length - 1] - 1) < 0.001) {
                break;
            }
            sleep(20);
            i--;
        }

        for (i = 0; i < coefs.length; i++) {
            // A null read counts as failure.
            if (wcoefs == null || Math.abs(coefs[i] - wcoefs[i]) > 0.001) {
                isSuccess = false;
                break;
            }
        }

        logResult.write("\r\n\r\nwrite coef: \t" + Arrays.toString(coefs) + "\r\n");
        logResult.write("read coef: \t" + Arrays.toString(wcoefs) + "\r\n\r\n");

        if (isSuccess) {
            logResult.write("write coef succeed\r\n");
        } else {
            logResult.write("write coef failed\r\n\r\n");
        }

        return isSuccess;
    }

    /**
     * Up to 5 reads 10 ms apart, with the sleep taken even after a success; without a reply the
     * log records 0.0.0.0.
     */
    private void readFwVersion() {
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        String fwInfo = "0.0.0.0";
        byte[] fwVersion;
        int i = 5;
        boolean isFinished = false;
        while (i-- > 0 && !isFinished) {
            fwVersion = i2CProxy.readFwVersion();
            if (fwVersion != null) {
                fwInfo = fwVersion[0] + "." + fwVersion[1] + "." + fwVersion[2] + "." + fwVersion[3];
                isFinished = true;
            }
            sleep(10);
        }

        logResult.write("FW version: " + fwInfo + "\r\n\r\n");
    }

    /**
     * Up to 5 reads with no delay; a reply counts when its first two values are not -1.
     * Temperature is the first value in tenths, so 253 gives 25.3, and each factor is its value
     * over 1000, so 1020 gives 1.02. If no reply counts, -9999 is logged.
     */
    private void readTemperatureFromFw() {
        // read temperature compensation coefs
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        double temperature = -9999;
        int count = 5;
        boolean isTemperatureFinished = false;
        while (count-- > 0 && !isTemperatureFinished) {
            short[] values = i2CProxy.readTempCoef();
            if (values[0] != -1 && values[1] != -1) {
                temperature = values[0] / 10.0;
                for (int i = 0; i < coefTemperature.length; i++) {
                    coefTemperature[i] = (values[i + 2] / 1000.0) <= 0 ? 1.0 : (values[i + 2] / 1000.0);
                }
                isTemperatureFinished = true;
            }
        }
        logResult.writeTemperature(temperature, WEIGHT_CALIBRATE);
    }

    /**
     * Sends the start or end command up to 5 times, 20 ms apart, logging every reply; a reply
     * whose first two bytes are 0 counts as accepted. The outcome is not returned to the caller.
     */
    private void sendCaliCmdToFw(boolean isCalibrate) {
        I2CProxy i2CProxy = I2CProxy.getInstance();
        boolean isSuccess;
        byte[] values;
        int count = 5;
        while (count-- > 0) {
            if (isCalibrate) {
                values = i2CProxy.sendCalibrateCmd();
            } else {
                values = i2CProxy.sendCalibrateEndCmd();
            }
            logResult.write("\ncalibrate cmd\t" + Arrays.toString(values) + "\n");
            isSuccess = (values[0] == 0) && (values[1] == 0);
            if (isSuccess) {
                break;
            }
            sleep(20);
        }
    }

    // read the adc to uv coefficient
    private boolean readAdcToUv() {
        // The do-while makes up to 6 reads, each after a 20 ms sleep; a value other than 0 and -1
        // is in ten-thousandths, so 13350 gives 1.335. Otherwise the previous factor stays.
        boolean updated = false;
        int count = 0;
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        do {
            sleep(20);
            int coefAdcToUv = i2CProxy.readAdc2UvCoef();
            if (coefAdcToUv != -1 && coefAdcToUv != 0) {
                adc2uv = coefAdcToUv / 10000.0f;
                updated = true;
            }
            count++;
        } while (count <= 5 && !updated);
        return updated;
    }

    private void resetDataAndView() {
        // The view reset is posted to the UI thread while the data reset runs at once on the
        // worker, so the two are not ordered against each other.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setText("");
                resultText.setText("");
                errCodeText.setText("");
                btnStart.setEnabled(false);
                imageView.setVisibility(View.GONE);
                circleProgressBar.updateStatus(0);
                for (int i = 0; i < calibrateBars.length; i++) {
                    calibrateBars[i].updateStatus(0);
                }
            }
        });

        errCode = -1;

        dataHandler.reset();
        isStop = false;//按压标志位初始化
        unPressRawDataList.clear();
        for (int i = 0; i < caliTimes; i++) {
            for (int j = 0; j < CH_NUM; j++) {
                caliOutputs[i][j] = null;
            }
        }

        // Coefficients return to 1.0, which the receiver reports as 100 until new ones are
        // computed.
        for (int i = 0; i < CH_NUM; i++) {
            calibrateCoef[i] = 1.0f;
        }
    }

    // 拿取去势壁数据的均值
    private short getAvg(LinkedList<Short> list) {
        // Adds each value divided by the size and truncates toward zero, so 1000, 1001 and 1003
        // give 1001; an empty window gives 0.
        int size = list.size();
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += list.get(i) * 1.0 / size;
        }
        return (short) sum;
    }

    /**
     * These update helpers post to the UI thread because the worker thread and the frame callback
     * call them.
     */
    private void updateProgressBarStatus(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleProgressBar.updateStatus(status);
            }
        });
    }

    private void updateProgressBar(final float rate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleProgressBar.updateRate(rate);
            }
        });
    }

    private void updateCalibrateBarStatus(final int index, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrateBars[index].updateStatus(status);
            }
        });
    }

    private void updateCalibrateBar(final int index, final short gSignal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrateBars[index].updateData(gSignal);
            }
        });
    }

    private void updateInfoText(final String text, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setTextColor(color);
                infoText.setText(text);
            }
        });
    }

    private void updateErrCodeText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errCodeText.setTextColor(Color.RED);
                errCodeText.setText(text);
            }
        });
    }

    /**
     * Builds the result as HTML: peak signals, then g/adc coefficients colored red outside the
     * channel's range and green inside (the same test as checkCoefs), then g/uv coefficients.
     */
    private void updateResultText(short[] peakDiffs, float[] coefs, float[] microVoltCoefs) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append("原始信号峰值(adc):<br>\n&thinsp;&thinsp;");
        for (int i = 0; i < CH_NUM; i++) {
            sb.append(peakDiffs[i]).append("&nbsp;&nbsp;");
        }

        sb.append("<br>校准系数(g/adc):<br>&nbsp;&nbsp;");
        for (int i = 0; i < CH_NUM; i++) {
            if (coefs[i] < coefThMin[i] || coefs[i] > coefThMax[i]) {
                sb.append("<font color='#ff0000'>").append(String.format(Locale.ENGLISH, "%.2f", coefs[i])).append("&thinsp;&thinsp;</font>");
            } else {
                sb.append("<font color='#00ff00'>").append(String.format(Locale.ENGLISH, "%.2f", coefs[i])).append("&thinsp;&thinsp;</font>");
            }
        }

        sb.append("<br>校准系数(g/uv):<br>&nbsp;&nbsp;");
        for (int i = 0; i < CH_NUM; i++) {
            sb.append(String.format(Locale.ENGLISH, "%.2f", microVoltCoefs[i]));
            sb.append("&thinsp;&thinsp;");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultText.setText(Html.fromHtml(sb.toString()));
            }
        });
    }

    /**
     * During a run the button only changes its text and stays disabled from resetDataAndView; when
     * the run ends it is enabled again.
     */
    private void updateBtnText(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    btnStart.setText(getResources().getString(R.string.pres_cali_ing));
                } else {
                    btnStart.setEnabled(true);
                    btnStart.setText(getResources().getString(R.string.pres_start));
                }
            }
        });
    }

    /**
     * Records the code, maps 1 to 8 to their error strings and anything else to the unknown
     * string, logs the failure when a result log is open, and shows the fail state.
     */
    private void setFailResultText(int errCode) {
        this.errCode = errCode;

        String faildStr = getResources().getString(R.string.pres_cali_fail);
        String resultStr = null;
        switch (this.errCode) {

            case 1:
                resultStr = getResources().getString(R.string.pres_error_E01);
                break;
            case 2:
                resultStr = getResources().getString(R.string.pres_error_E02);
                break;
            case 3:
                resultStr = getResources().getString(R.string.pres_error_E03);
                break;
            case 4:
                resultStr = getResources().getString(R.string.pres_error_E04);
                break;
            case 5:
                resultStr = getResources().getString(R.string.pres_error_E05);
                break;
            case 6:
                resultStr = getResources().getString(R.string.pres_error_E06);
                break;
            case 7:
                resultStr = getResources().getString(R.string.pres_error_E07);
                break;
            case 8:
                resultStr = getResources().getString(R.string.pres_error_E08);
                break;
            default:
                resultStr = getResources().getString(R.string.pres_error_unkown);
                break;
        }
        if (logResult != null) {
            logResult.writeCaliResult(false, resultStr);
        }
        updateInfoText(faildStr, Color.RED);
        updateErrCodeText(resultStr);
        updateResultView(true);
    }

    private void setSuccessResultText() {
        this.errCode = -1;
        if (logResult != null) {
            logResult.writeCaliResult(true, null);
        }
        String successStr = getResources().getString(R.string.pres_cali_pass);
        updateInfoText(successStr, Color.GREEN);
        updateResultView(false);
    }

    /**
     * The progress ring gets result 4 on failure and 3 on success.
     */
    private void updateResultView(final boolean isFailed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                if (isFailed) {
                    imageView.setBackgroundResource(R.mipmap.fail);
                    circleProgressBar.updateResult(4);
                } else {
                    imageView.setBackgroundResource(R.mipmap.success);
                    circleProgressBar.updateResult(3);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets the worker thread's wait loops end. Logs still open are saved
        // here unless the worker thread is still running, which saves them itself.
        isCalibrating = false;
        binder.getService().stopPolling();
        super.onDestroy();
        if (!isWorkerRunning && logInfo != null) {
            logInfo.save(0);
            logInfo = null;
        }

        if (!isWorkerRunning && logResult != null) {
            logResult.save(1);
            logResult = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        if (isCalibrating) {
            isCalibrating = false;
        } else {
            super.onBackPressed();
        }
    }

}
