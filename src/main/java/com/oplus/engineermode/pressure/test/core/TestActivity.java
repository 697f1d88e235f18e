/*
 * Runs a four-channel pressure-key test against a 200 g reference. The base class's polling
 * service delivers sensor frames to onSensorDataRefresh, which detects presses against a rolling
 * baseline and feeds DataHandler. A worker thread in startTest steps through each channel, then
 * scales each channel's signal difference by firmware calibration coefficients and compares the
 * peaks with the reference. The two threads share plain fields (isTestting, ch, count,
 * waitForTouch, touchFlag, isStop), and every view change is posted through runOnUiThread. A
 * broadcast receiver answers result requests through mPressureCallback, and the two LogInfo logs
 * are saved when a run ends or the activity is destroyed.
 */
package com.oplus.engineermode.pressure.test.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.BasicPollingActivity;
import com.oplus.engineermode.pressure.i2c.I2CProxy;
import com.oplus.engineermode.pressure.test.event.EventFactory;
import com.oplus.engineermode.pressure.test.event.SensorEvent;
import com.oplus.engineermode.pressure.test.log.LogInfo;
import com.oplus.engineermode.pressure.test.view.CalibrateBar;
import com.oplus.engineermode.pressure.test.view.CircleProgressBar;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DecimalStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 压力测试Activity. <br>
 */
public class TestActivity extends BasicPollingActivity {

    private static final String TAG = "pressure-TestActivity";
    /**
     * Sizes every per-channel array. defaultCoef and coefTemperature hold exactly four entries, so
     * they must change together with this value.
     */
    private static final int CH_NUM = 4;
    /**
     * Number of rows in testOutputs. Only row 0 is read by checkErrCodes and by the analysis.
     */
    private static final int testTimes = 1;
    /**
     * Reference weight in grams. Deviation is |peak - 200| / 200, so with tolerableErr 0.2 the
     * passing peak band is 160 to 240.
     */
    private static final short WEIGHT_TEST = 200; //当前测试重量

    private TextView infoText;
    private Button btnStart;
    private CalibrateBar[] calibrateBars = new CalibrateBar[CH_NUM];
    private CircleProgressBar circleProgressBar; //进度条
    private TextView resultText;
    private ImageView imageView; //SUCCESS/FAIL图标
    private TextView errCodeText; //错误码显示区域

    /**
     * Start time of the run, used to name both LogInfo logs.
     */
    private String timeStamp = "";

    /**
     * Set true by the first non-null sensor frame and never set back to false here, so it only
     * means a frame has arrived at some point.
     */
    private boolean isConnected = false;
    /**
     * Claimed inside a synchronized block in startTest. Clearing it, at the end of a run or by the
     * back key, makes the worker's loops exit.
     */
    private boolean isTestting = false;
    private float[] defaultCoef = {2.46f, 2.18f, 1.74f, 1.93f};//校准信息是从fw获取的，获取失败时使用默认值
    /**
     * When true, onSensorDataRefresh evaluates press and release for the current channel. test()
     * sets it only for the span of one channel.
     */
    private boolean waitForTouch = false; //按下时是否开始采集数据的标志
    private boolean touchFlag = false;
    /**
     * Debounce counter, decremented on every frame while waitForTouch is set. A release, or any
     * press after the first, needs it to be at or below zero and then resets it to 30.
     */
    private int disableFrame = 30;
    /**
     * Lets the very first press bypass the debounce counter. Nothing here sets it back to true, so
     * this covers only the first press in the activity's lifetime.
     */
    private boolean isFirstTouch = true;

    /**
     * Per-channel scale that turns signal differences into the values shown in grams. Filled by
     * readCoefs from firmware, or from defaultCoef when that fails.
     */
    private float[] coef = new float[CH_NUM];
    /**
     * Temperature coefficients read from firmware. They are only written to the result log.
     */
    private double[] coefTemperature = new double[4];
    private LogInfo logInfo;
    private LogInfo logResult;
    private String fwVersion = "0.0.0.0";

    private DataHandler dataHandler = new DataHandler();
    /**
     * Channel under test. The worker writes it and the sensor callback reads it to pick the raw
     * sample and the coefficient.
     */
    private int ch = 0;
    private TestOutput[][] testOutputs = new TestOutput[testTimes][CH_NUM];
    private short[] testPeak = new short[CH_NUM]; //测试下来的峰值力度
    private float[] testDeviation = new float[CH_NUM]; //单孔位偏离标准值的程度
    private short[] mUnPressureAvg = new short[CH_NUM];; //按压前数据均值
    private short[] mPressureAvg = new short[CH_NUM];; //按压后数据均值
    private float tolerableErr = 0.2f; //测试结果具有可容忍的误差范围
    private int errCode = -1;
    /**
     * Incremented by every sensor frame during a run and reset by test(). It drives the progress
     * rates and the final wait in startTest.
     */
    private int count = 0;

    /**
     * Registers the result receiver behind a permission, so only senders holding it can deliver.
     * An intent with the enter action auto-starts the test after 1000 ms, which gives polling time
     * to mark the connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineermode.pressure.test.forResult");
        registerReceiver(mBroadcastReceiver, intentFilter, "oplus.permission.engineermode.COMPONENT_SAFE", null);

        if (getIntent() != null && "com.oplus.engineermode.pressure.test.enter".equals(getIntent().getAction())) {
            initToTest(1000);
        }
    }

    /**
     * Reply payload for mPressureCallback. It is cleared and refilled on each broadcast.
     */
    private List<Integer> backData = new ArrayList<>();

    /**
     * Handles result requests. chNum must be 0 to 4: a value of 4 returns all four peaks and
     * finishes the activity. For 0 to 3 it returns the pre-press average (isBefore) or the press
     * average, when no run is active or that channel is already done (ch > chNum). Otherwise the
     * callback is told calibration is still in progress.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "PRESSURE-TEST_ACTIVITY_EXIT received");

            if ("com.oplus.engineermode.pressure.test.forResult".equals(intent.getAction())) {
                //判断是采样还是校准,采样就用测试出的均值，校准就全部用均值
                backData.clear();
                int mmiId = intent.getIntExtra("mmiId",0);
                int chNum = intent.getIntExtra("chNum",0);
                boolean isBefore = intent.getBooleanExtra("isBefore",true);

                if (chNum == 4){
                    for (float i : testPeak){
                        backData.add((int) i);
                    }
                    backPressureData(mmiId);
                    finish();
                    // Drops the callback after the final reply, so later broadcasts reach no one.
                    mPressureCallback = null;

                    return;
                }
                if (!isTestting){
                    //校准
                    backData.add((int) (isBefore ? mUnPressureAvg[chNum] : mPressureAvg[chNum]));
                }else if (ch > chNum){
                    //采样
                    backData.add((int) (isBefore ? mUnPressureAvg[chNum] : mPressureAvg[chNum]));
                }else{
                    //稍后
                    if ( mPressureCallback != null){
                        mPressureCallback.isCalibrating(mmiId);
                        return;
                    }
                }
                backPressureData(mmiId);
                Log.i(TAG, "add'log test unPress=" + Arrays.toString(mUnPressureAvg) +
                        ", press=" + Arrays.toString(mPressureAvg)
                + ", testPeak=" + Arrays.toString(testPeak));
                Log.i(TAG, "add'log test mmiId = " + mmiId + ", chNum = " + chNum + ", isBefore = " + isBefore
                        + ", backData = " + backData.toString());
            }
        }
    };

    /**
     * Does nothing when no callback is set.
     */
    private void backPressureData(int mmiId){
        if (mPressureCallback != null){
            mPressureCallback.onDataChanged(mmiId, backData);
        }
    }

    private void initViews() {
        infoText = findViewById(R.id.info_text_test);
        btnStart = findViewById(R.id.btn_start_test);
        calibrateBars[0] = findViewById(R.id.calibrateBar1_test);
        calibrateBars[1] = findViewById(R.id.calibrateBar2_test);
        calibrateBars[2] = findViewById(R.id.calibrateBar3_test);
        calibrateBars[3] = findViewById(R.id.calibrateBar4_test);
        circleProgressBar = findViewById(R.id.circleProgressBar_test);
        resultText = findViewById(R.id.text_result_test);
        imageView = findViewById(R.id.imageView_test);
        errCodeText = findViewById(R.id.tv_errCode);

        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        if (i2CProxy.isOpened()) {
            i2CProxy.wakeUp(); //读取数据前先唤醒一下
            byte[] fwVersionBytes = i2CProxy.readFwVersion();
            if (fwVersionBytes != null) {
                fwVersion = fwVersionBytes[0] + "." + fwVersionBytes[1] + "." + fwVersionBytes[2] + "." + fwVersionBytes[3];
            }
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initToTest(50);
            }
        });

        //异步启动数据轮询，尽早采集到数据用于init到test自动开始的快速判断依据
        new Thread(new Runnable() {
            @Override
            public void run() {
                //等待binder连通
                while (binder == null) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                binder.getService().startPolling(1);
            }
        }).start();
    }

    /**
     * 立即执行或延时请求测试
     *
     * @param timeout 要延时的毫秒数
     */
    private void initToTest(int timeout) {
        // The Handler is created on the calling thread (the UI thread here), so the check runs
        // there after the delay. With no frame yet it shows E404 without starting, and a request
        // during a run is ignored.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    if(!isTestting) {
                        startTest();
                    }
                } else {
                    updateInfoText("Fail,E404", Color.RED);
                }
            }
        }, timeout);
    }

    /**
     * 测试过程总调度
     * <p>
     * 1. 连接检测
     * 2. 传感器标定
     * 3. 采集数据并检查是否完整
     * 4. 分析数据
     * 5. 反馈结果
     */
    private void startTest() {
        // Waits up to 50 × 20 ms, about 1 s, for a first frame before claiming the run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //轮询等待连接有效
                int retry = 50;
                while (retry-- > 0) {
                    if (isConnected) {
                        break;
                    } else {
                        sleep(20);
                    }
                }
                // If two workers were started, only the first to enter sets isTestting and
                // proceeds; the other returns.
                synchronized (TestActivity.this) {
                    if (isTestting) {
                        return;
                    } else {
                        isTestting = true;
                    }
                }
                // Clears the previous result before the connection check, so a failure 1 shows on
                // an empty screen.
                resetDataAndView();
                if (!isConnected) {
                    setFailResultText(1);
                    return;
                }
                // Produces year-month-day, a hyphen, then hour-minute-second, with digits rendered
                // in the default locale's decimal style.
                DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder().appendPattern("yyyyMMdd-HHmmss")
                        .toFormatter(Locale.getDefault()).withDecimalStyle(DecimalStyle.of(Locale.getDefault()));
                timeStamp = LocalDateTime.now().format(dateTimeFormatter);

                // Type 0 receives every raw frame through onSensorDataRefresh; type 1 holds
                // firmware info, coefficients, per-channel logs and the verdict.
                logInfo = new LogInfo(TestActivity.this, timeStamp, 0);
                logResult = new LogInfo(TestActivity.this, timeStamp, 1);
                logResult.writeAppInfo(TestActivity.this);
                readFwVersion();
                logResult.writeTestWeight(WEIGHT_TEST);
                readTemperatureFromFw(); //将温度、温度系数写入日志
                // Coefficients must be loaded before the channel loop, because both the sensor
                // callback and test() scale by coef.
                readCoefs();

                sendCaliCmdToFw(true);//发送校准命令，失败时重试

                updateInfoText(getStringFromXml(R.string.pres_start_test), Color.WHITE);
                updateBtnText(isTestting);

                int i = 0;
                //依次按键、采样、校准、报告结果
                while (isTestting && i < CH_NUM) {
                    dataHandler.reset();
                    ch = i;
                    test(ch, 0);

                    unPressForceDataList.clear();
                    isStop = false;
                    i++;
                }


                // i stays below CH_NUM only when a back press cleared isTestting before the last
                // channel ended.
                if (i >= CH_NUM) {//CH_NUM个通道都进行了校准采样

                    if (checkErrCodes()) {//没有错误，可以进行分析

                        //等待计数超过200后再分析数据
                        while (count <= (2000/10)){
                            count++;
                            sleep(10);
                        }

                        //将数据转储，方便统一处理
                        short[] pressuDataAvg = new short[CH_NUM];

                        for (int j = 0; j < CH_NUM; j++) {
                            // Each channel's output contributes only its own element of the diff
                            // array.
                            pressuDataAvg[j] = testOutputs[0][j].getDiff()[j];
                        }

                        //根据系数和偏差计算最终峰值
                        for (int j = 0; j < CH_NUM; j++) {
                            // The cast truncates, e.g. diff 81 × coef 2.46 = 199.26 gives 199.
                            testPeak[j] = (short) (pressuDataAvg[j] * coef[j]);
                        }
                        //测试偏差
                        for (int j = 0; j < testDeviation.length; j++) {
                            // Rounded to two places through Locale.ENGLISH formatting so
                            // parseFloat sees a decimal point, e.g. a peak of 230 gives 30 / 200 =
                            // 0.15.
                            testDeviation[j] = Float.parseFloat(String.format(Locale.ENGLISH,"%.2f",Math.abs(testPeak[j] - WEIGHT_TEST) / (float) WEIGHT_TEST));
                        }
                        updateResultText(testPeak, testDeviation);

                        logResult.write("\nsignals: " + Arrays.toString(pressuDataAvg) + "\r\n");
                        logResult.write("\nforce: " + Arrays.toString(testPeak) + "\r\n");
                        logResult.write("\ndeviation: " + Arrays.toString(testDeviation) + "\r\n");

                        if (checkDeviation()) {
                            setSuccessResultText();
                        } else {
                            setFailResultText(5);
                        }
                    } else {
                        setFailResultText(4);
                    }
                } else {
                    //校准的任意孔位失败时直接退出
                    setFailResultText(3);
                    logResult.write("\r\nreturn early\r\n");
                }
                // Sends the end command on every path that reaches here, pass or fail.
                sendCaliCmdToFw(false);

                // Saving and nulling both logs stops onDestroy from saving them a second time.
                if (logInfo != null) {
                    logInfo.save(0);
                    logInfo = null;
                }
                if (logResult != null) {
                    logResult.save(1);
                    logResult = null;
                }
                isTestting = false;
                updateBtnText(isTestting);
            }
        }).start();
    }

    /**
     * 物理按键传感器回调，在该回调中刷新当前数据
     *
     * @param data 原始传感器数组数据
     */
    @Override
    public void onSensorDataRefresh(short[] data) {
        // Called once per polled frame. Any non-null frame counts as the connection being alive.
        if (data == null) {
            Log.i(TAG, "onSensorDataRefresh data is null");
            return;
        }
        SensorEvent event = EventFactory.getEvent(data);
        isConnected = true;
        if (logInfo != null && data != null) {
            logInfo.writeData(data);
        }
        if (isTestting) {
            dataHandler.collectData(event);
            // This local shadows the field and falls back to the default when firmware gave a
            // non-positive value.
            float coef = (this.coef[ch] > 0) ? this.coef[ch] : defaultCoef[ch];

            //记录最近10个非压输入值，用作按压判断的基线
            if (!isStop) {
                // Keeps the last 10 raw samples of the current channel as the baseline until a
                // press stops recording.
                unPressForceDataList.offerLast(event.getRawData()[ch]);
                if (unPressForceDataList.size() > 10) {
                    unPressForceDataList.pollFirst();
                }

            }
            short currForce = event.getRawData()[ch];
            short relativeForce = 0;
            if (waitForTouch) {
                // Relative force = (raw - baseline mean) × coef, e.g. raw 530 over a baseline of
                // 505 with coef 2.46 gives 61. That is above 50, so it counts as a press.
                relativeForce = (short) (((short)(currForce - getAvg(unPressForceDataList))) * coef);
                int _disableFrame = --disableFrame;
                // Pressing needs more than 50 and releasing needs 40 or less. This hysteresis
                // keeps a value near the threshold from toggling touchFlag.
                if ((relativeForce > 50) && (!touchFlag)) {//已被按下
                    if (isFirstTouch) {
                        touchFlag = true;
                        isFirstTouch = false;
                    } else {
                        if (_disableFrame <= 0) {
                            touchFlag = true;
                            disableFrame = 30;
                        }
                    }
                    // Freezes the baseline on any frame above 50, even when debouncing keeps
                    // touchFlag false.
                    isStop = true; //停止记录非压输入值
                }
                if ((relativeForce <= 40) && (touchFlag)) {//已经抬起
                    if (disableFrame <= 0) {
                        touchFlag = false;
                        disableFrame = 30;
                    }
                }
            }
            count++;
            //按下时刷新压力条
            if (touchFlag) {
                // relativeForce is still 0 when waitForTouch is false, so the bar only shows live
                // values during a press.
                updateCalibrateBar(ch, relativeForce);
            }
        }
    }


    /**
     * 测试执行。触发->采集->分析
     *
     * @param ch      通道号（用以确定哪个孔位）
     * @param testnum 做第几次测试
     */
    private void test(int ch, int testnum) {
        // One channel passes through three collection types: 1 while waiting for a press, 2 while
        // held, and 0 after release, when the output is taken.
        logResult.write("\r\nch" + (ch + 1) + "第" + (testnum + 1) + "次测试" + "\r\n");
        updateInfoText((ch + 1) + getStringFromXml(R.string.pres_cali_preparing), Color.WHITE);
        sleep(100);

        dataHandler.setChannel(ch);
        dataHandler.setCollectDataType(1);
        updateProgressBarStatus(1);

        waitForTouch = true;
        count = 0;
        // Only the sensor callback advances count here, so the bar fills after 80 frames. Past a
        // rate of 1.1 it switches to the "ready" prompt.
        while (isTestting && (!touchFlag)) {
            float rate = count * 1.0f / (80);
            if (rate <= 1 + 0.1f) {
                updateProgressBar(rate);
            } else {
                updateInfoText((ch + 1) + getStringFromXml(R.string.pres_cali_ready), Color.WHITE);
                updateCalibrateBarStatus(ch , 1);
            }
            sleep(20);
        }
        dataHandler.setCollectDataType(2);
        updateCalibrateBarStatus(ch , 2);
        updateProgressBarStatus(2);
        updateInfoText((ch + 1) + "# " + getStringFromXml(R.string.pres_test_ing), Color.WHITE);

        count = 0;
        // Holds until release or a cancelled run. The hold bar fills after 120 frames.
        while (isTestting && touchFlag) {
            float rate = count * 1.0f / (120);
            if (rate <= 1.0f + 0.1f) {
                updateProgressBar(rate);
            }
            sleep(10);
        }
        dataHandler.setCollectDataType(0);
        // Clearing both flags here keeps the next channel from inheriting a press.
        waitForTouch = false;
        touchFlag = false;
        updateCalibrateBarStatus(ch , 3);
        updateInfoText((ch + 1) +getStringFromXml(R.string.pres_test_ed), Color.WHITE);

        //保存当前通道的测试结果并记录采样均值
        TestOutput testOutput = dataHandler.getTestOutput(WEIGHT_TEST);
        testOutputs[testnum][ch] = testOutput;
        if (testOutput != null){
            short[] unPressuAvg = testOutput.getUnPressDataAvg();
            short[] pressAvg = testOutput.getPressDataAvg();
            // Stores -1 when the output lacks an average array. The receiver then returns that -1.
            mUnPressureAvg[ch] = unPressuAvg == null ? -1 : unPressuAvg[ch];
            mPressureAvg[ch] = pressAvg == null ? -1 : pressAvg[ch];
            Log.i(TAG, "add'log 测试打点时，ch=" +ch + ", unPressuAvg = " + Arrays.toString(testOutput.getUnPressDataAvg())
            + ", pressAvg = " + Arrays.toString(testOutput.getPressDataAvg()));
        }
        //若测试结果存在错误信息
        logResult.writeTestLog(testOutput);
        // This local shadows the field. An error code of -1 means the channel is fine; otherwise
        // the bar shows -1.
        int errCode = testOutput.getErrCode();
        if (errCode != -1) {
            updateCalibrateBar(ch, (short) -1);
        } else {
            short error = (short) (testOutput.getDiff()[ch] * coef[ch]);
            updateCalibrateBar(ch, error);
        }

    }

    /**
     * 检查每次调整过程中出现的“各类错误码”。
     *
     * @return 是否存在错误码只要存在一处为false
     */
    private boolean checkErrCodes() {
        // Returns true only when all four outputs in row 0 report -1.
        TestOutput[] _testOutputs = testOutputs[0];
        boolean result = true;
        for (TestOutput testOutput : _testOutputs) {
            result &= testOutput.getErrCode() == -1;
        }
        return result;
    }

    /**
     * 在所有位置都测试通过（即有CH_NUM个非异常偏差）后，判断各偏差是否均在容忍误差范围之内。<br>
     * {@link #tolerableErr}
     *
     * @return true--全部检测通过<br>
     * false--存在至少一个偏差超过容忍范围的情况
     */
    private boolean checkDeviation() {
        // Every channel is checked and logged even after a failure, e.g.
        // "ch_1\t0.15\tpass\trange:[-0.2,0.2]".
        boolean result = true;
        for (int i = 0; i < testDeviation.length; i++) {
            float deviation = testDeviation[i];
            if (Math.abs(deviation) > tolerableErr) {
                logResult.write("ch_" + (i + 1) + "\t" + deviation + "\t" + "fail" + "\t" + "range:[" + -1 * tolerableErr + "," + tolerableErr + "]" + "\r\n");
                result = false;
            } else {
                logResult.write("ch_" + (i + 1) + "\t" + deviation + "\t" + "pass" + "\t" + "range:[" + -1 * tolerableErr + "," + tolerableErr + "]" + "\r\n");
            }
        }
        return result;
    }

    /**
     * 每次点击"Start"时，将上一轮测试结果以及显示重置
     */
    private void resetDataAndView() {
        // The view reset is posted to the UI thread, while the data reset below runs at once on
        // the worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setText("");
                resultText.setText("");
                errCodeText.setText("");
                btnStart.setEnabled(false);//测试过程中disable"Start"按键
                imageView.setVisibility(View.GONE);
                circleProgressBar.updateStatus(0);
                for (int i = 0; i < calibrateBars.length; i++) {
                    calibrateBars[i].updateStatus(0);
                }
            }
        });
        errCode = -1;
        dataHandler.reset();
        isStop = false;
        unPressForceDataList.clear();
        for (int i = 0; i < testTimes; i++) {
            for (int j = 0; j < CH_NUM; j++) {
                testOutputs[i][j] = null;
            }
        }
    }

    private void readFwVersion() {
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        int retry = 5;
        boolean success = false;
        String version = "0.0.0.0";
        while (retry-- > 0 && !success) {
            byte[] fwVersionBytes = i2CProxy.readFwVersion();
            if (fwVersionBytes != null) {
                success = true;
                version = fwVersionBytes[0] + "." + fwVersionBytes[1] + "." + fwVersionBytes[2] + "." + fwVersionBytes[3];
            }
            sleep(10);
        }
        logResult.write("FW version: " + version + "\r\n\r\n");
    }


    private void readTemperatureFromFw(){
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        int retry = 5;
        boolean success = false;
        double tempRef = -9999.0;
        // Index 0 holds the reference temperature in tenths (253 gives 25.3). Indexes 2 to 5 hold
        // coefficients in thousandths, and a non-positive value becomes 1.0. There is no pause
        // between retries, and -9999.0 is logged when all five attempts fail.
        while (retry-- > 0 && !success) {
            short[] tempCoefBytes = i2CProxy.readTempCoef();
            if (tempCoefBytes[0] != -1 && tempCoefBytes[1] != -1){
                success = true;
                tempRef = tempCoefBytes[0] / 10.0;
                for (int i = 0; i < coefTemperature.length; i++) {
                    coefTemperature[i] = tempCoefBytes[2+i] / 1000.0 > 0 ? tempCoefBytes[2+i] / 1000.0 : 1.0;
                }
            }
        }
        logResult.writeTemperature(tempRef, coefTemperature);
    }

    private void readCoefs() {
        I2CProxy i2CProxy = I2CProxy.getInstance();
        i2CProxy.open();
        int retry = 5;
        boolean success = false;
        // Coefficients arrive in thousandths, e.g. 2460 becomes 2.46. A non-positive entry falls
        // back to that channel's default.
        while (retry-- > 0 && !success) {
            short[] coefs = i2CProxy.readCalibrateCoef();
            if (coefs != null) {
                success = true;

                for (int i = 0; i < coefs.length; i++) {
                    this.coef[i] = coefs[i] > 0 ? coefs[i] / 1000f : defaultCoef[i];
                }
            }
            sleep(20);
        }
        if (success == false) {
            for (int i = 0; i < coef.length; i++) {
                coef[i] = defaultCoef[i];
            }
        }
        logResult.writeCoef(coef);
    }

    private void sendCaliCmdToFw(boolean value) {
        I2CProxy i2CProxy = I2CProxy.getInstance();
        // Up to five attempts, 20 ms apart. It stops once the first two reply bytes are both zero.
        for (int i = 0; i < 5; i++) {
            byte[] bytes;
            if (value) {
                bytes = i2CProxy.sendCalibrateCmd();
            } else {
                bytes = i2CProxy.sendCalibrateEndCmd();
            }
            logResult.write("\ncalibrate cmd\t" + Arrays.toString(bytes) + "\n");
            if (bytes[0] == 0 && bytes[1] == 0) {
                break;
            }
            sleep(20);
        }
    }

    private short getAvg(LinkedList<Short> list){
        double res = 0;
        int length = list.size();
        for (int i = 0 ; i < length ; i++ ){
            // The mean is summed unrounded and truncated once, so ten samples of 505 give 505. An
            // empty list yields 0.
            res += list.get(i) * 1d / length;
        }
        return (short) res;
    }

    /**
     * These update helpers are called from the worker thread, so each one posts its view change
     * with runOnUiThread.
     */
    private void updateProgressBarStatus(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleProgressBar.updateStatus(status);
            }
        });
    }

    private void updateProgressBar(float rate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleProgressBar.updateRate(rate);
            }
        });
    }

    private void updateCalibrateBarStatus(int ch, int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrateBars[ch].updateStatus(status);
            }
        });
    }

    private void updateCalibrateBar(int ch, short gSignal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrateBars[ch].updateData(gSignal);
            }
        });
    }

    private void updateInfoText(String infoStr, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setTextColor(color);
                infoText.setText(infoStr);
            }
        });
    }

    private void updateResultText(short[] pressureSignal, float[] deviations) {
        final StringBuilder sb = new StringBuilder();

        // The header shows the passing band: (int)(0.8 × 200) = 160 to (int)(1.2 × 200) = 240.
        // Each deviation is then drawn red when out of tolerance and green otherwise.
        sb.append("<b>压力值峰值(g):" + "(" + (int)((1f - tolerableErr) * WEIGHT_TEST) + "~" + (int)((1f + tolerableErr) * WEIGHT_TEST) + ")"
                + "<br>\n&thinsp;&thinsp;");
        for (int i = 0; i < pressureSignal.length; i++) {
            sb.append(pressureSignal[i]).append("&nbsp;&nbsp;");
        }

        sb.append("<br>测试偏差:<br>" + "&nbsp;&nbsp;");
        for (int i = 0; i < deviations.length; i++) {
            if (Math.abs(deviations[i]) > tolerableErr) {
                sb.append("<font color='#ff0000'>").append(String.format(Locale.ENGLISH,"%.2f",deviations[i])).append("&thinsp;&thinsp;")
                        .append("</font>");
            } else {
                sb.append("<font color='#00ff00'>").append(String.format(Locale.ENGLISH,"%.2f",deviations[i])).append("&thinsp;&thinsp;")
                        .append("</font>");
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultText.setText(Html.fromHtml(sb.toString()));
            }
        });
    }

    /**
     * Only the finished state re-enables the button. Disabling it happens in resetDataAndView.
     */
    private void updateBtnText(boolean isTestting) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTestting) {
                    btnStart.setText(getStringFromXml(R.string.pres_test_ing));
                } else {
                    btnStart.setEnabled(true);
                    btnStart.setText(getStringFromXml(R.string.pres_start));
                }
            }
        });
    }

    /**
     * 测试结果显示为成功/失败时的图标视图
     *
     * @param isFailed false-显示Success视图<br>
     *                 true-显示Fail视图
     */
    private void updateResultView(boolean isFailed) {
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

    /**
     * Codes raised in startTest are 1 for no frames, 3 for channels not completed, 4 for a channel
     * error code and 5 for deviation out of range. Other values map to the generic message.
     */
    private void setFailResultText(int errorCode) {
        errCode = errorCode;
        String toastStr = getStringFromXml(R.string.pres_test_fail);
        String failReason;
        switch (errorCode) {
            case 1:
                failReason = getStringFromXml(R.string.pres_error_E01);
                break;
            case 2:
                failReason = getStringFromXml(R.string.pres_error_E02);
                break;
            case 3:
                failReason = getStringFromXml(R.string.pres_error_E03);
                break;
            case 4:
                failReason = getStringFromXml(R.string.pres_error_E04);
                break;
            case 5:
                failReason = getStringFromXml(R.string.pres_error_E05);
                break;
            default:
                failReason = getStringFromXml(R.string.pres_error_unkown);
                break;
        }

        if(logResult != null) {
            logResult.writeTestResult(false, failReason);
        }
        updateInfoText(toastStr, Color.RED);
        updateErrCodeText(failReason);
        updateResultView(true);
    }

    private void updateErrCodeText(final String errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errCodeText.setTextColor(Color.RED);
                errCodeText.setText(errCode);
            }
        });
    }

    private void setSuccessResultText() {
        errCode = -1;
        if(logResult != null) {
            logResult.writeTestResult(true, null);
        }
        updateInfoText(getStringFromXml(R.string.pres_test_pass), Color.GREEN);
        updateResultView(false);
    }

    @Override
    protected void onDestroy() {
        // Stops polling before teardown, then saves any logs left open by an interrupted run.
        binder.getService().stopPolling();
        super.onDestroy();

        if (logInfo != null) {
            logInfo.save(0);
            logInfo = null;
        }

        if (logResult != null) {
            logResult.save(1);
            logResult = null;
        }

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Baseline of recent unpressed samples. The sensor callback fills it and the worker clears it
     * between channels.
     */
    private LinkedList<Short> unPressForceDataList = new LinkedList<>();
    boolean isStop = false;//是否停止记录非压输入值

    /**
     * During a run, the back key only clears isTestting. The worker's loops then exit and the run
     * reports whatever its checks find, and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        //测试中按返回键时停止测试，不退出当前activity
        if (isTestting) {
            isTestting = false;
        } else {
            super.onBackPressed();
        }
    }
}
