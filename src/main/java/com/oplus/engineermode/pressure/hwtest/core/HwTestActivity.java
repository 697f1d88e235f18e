/*
 * Runs a hardware self-test of a four-channel pressure module over I2C and shows the results on
 * screen. Each run happens on a background thread and starts from onCreate, onNewIntent or the
 * refresh button, but only while no other run is active. A run wakes the chip, sets fixed
 * thresholds, then reads firmware, calibration, module connection, offset, AFE noise, temperatures
 * and noise in a fixed order. Any failing step clears the shared pass flag. Views are updated
 * through runOnUiThread, a text report and raw samples are written to log files, and twelve
 * collected values go to the pressure callback once.
 */
package com.oplus.engineermode.pressure.hwtest.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.pressure.BasicActivity;
import com.oplus.engineermode.pressure.Utils;
import com.oplus.engineermode.pressure.hwtest.log.AFENoiseDataLog;
import com.oplus.engineermode.pressure.hwtest.log.HwTestLog;
import com.oplus.engineermode.pressure.hwtest.log.NoiseDataLog;
import com.oplus.engineermode.pressure.i2c.I2CProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HwTestActivity extends BasicActivity {
    private static final String TAG = "pressure-HwTestActivity";

    /**
     * Per-channel fallback coefficients; readCalibrationFactor multiplies each by the adc2uv field
     * for display, so 2.46 with the default 1.335 shows as "3.28".
     */
    private static final float[] DEFAULT_COEF = {2.46f, 2.18f, 1.74f, 1.93f};

    /**
     * CH_NUM sizes the threshold arrays and PHY_CH_NUM bounds the display and backData loops;
     * several result arrays are also built with a literal 4, so all of these must change together.
     */
    private static final int CH_NUM = 4;
    private static final int PHY_CH_NUM = 4;

    /**
     * Threshold arrays indexed by channel; readThd refills them at the start of every run, before
     * any measurement compares against them.
     */
    private float[] noise_peak_thd_min = new float[CH_NUM];
    private float[] noise_peak_thd_max = new float[CH_NUM];
    private float[] noise_std_thd_min = new float[CH_NUM];
    private float[] noise_std_thd_max = new float[CH_NUM];

    private float[] afe_noise_peak_thd_min = new float[CH_NUM];
    private float[] afe_noise_peak_thd_max = new float[CH_NUM];
    private float[] afe_noise_std_thd_min = new float[CH_NUM];
    private float[] afe_noise_std_thd_max = new float[CH_NUM];

    private float[] offset_thd_min = new float[CH_NUM];
    private float[] offset_thd_max = new float[CH_NUM];

    /**
     * Shared I2C proxy used by most read steps; init and each run call open on it, and the run
     * closes it when it finishes.
     */
    private I2CProxy i2c = I2CProxy.getInstance();

    /**
     * ADC-to-microvolt scale; 1.335 stays in effect until readAdcToUv gets a usable reading. It
     * scales the coefficient display and is printed in the report, while the noise steps read
     * their own local copy.
     */
    private float adc2uv = 1.335f;

    /**
     * Module connection results; readModuleConnectStatus resets them to null first, so a failed
     * read prints "null" in the report instead of the previous run's values.
     */
    private int[] moduleStatus = null;
    private int[] moduleDetail = null;
    private String moduleStatusStr = null;

    /**
     * Per-run measurements; each read step nulls its own arrays before measuring, so a skipped or
     * failed step leaves null rather than stale data.
     */
    private float[] afeNoisePeak = null;
    private float[] afeNoiseStd = null;
    private double[] offset = null;
    private short[] noisePeak = null;
    private float[] noiseStd = null;
    private String timeStamp = "";

    /**
     * Result views keyed by name; lookups with an unregistered key get null, which updateText and
     * updateHtmlText ignore and getTextFromTextView turns into "null".
     */
    private HashMap<String, TextView> textViews = new HashMap<>();
    private Button refresh;
    /**
     * Set on the calling thread before the worker starts and cleared as the worker's last step;
     * every entry point checks it so that only one run is active at a time.
     */
    private boolean isRefreshing = false;
    /**
     * Set only in onDestroy; each step tests it so a run in progress skips its remaining hardware
     * work.
     */
    private boolean stop = false;
    /**
     * Reset to true at the start of each run and cleared by any failing step; it decides the
     * report's final Pass or Fail.
     */
    private boolean pass = true;
    private StringBuilder resultBuilder = new StringBuilder();
    /**
     * Collects twelve ints per run in this order: four offsets from readOffset, then four noise
     * peaks times 100 and four noise stds times 100 from readNoise.
     */
    private List<Integer> backData = new ArrayList<>();

    /**
     * Registered in onCreate behind a permission and unregistered in onDestroy; on the exit action
     * it hands over the results only if a complete set is ready.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "PRESSURE-HWTEST_ACTIVITY_EXIT received");
            if ("com.oplus.engineermode.pressure.hwtest.exit".equals(intent.getAction())) {
                backPressureData();
            }
        }
    };

    /**
     * Delivers the results only when all twelve values exist, for example not when the offset read
     * failed and only the eight noise values were added. It nulls the callback after the call, so
     * the data goes out at most once before the activity finishes.
     */
    private void backPressureData() {
        if (backData.size() == 12) {
            if (mPressureCallback != null) {
                mPressureCallback.onDataChanged(5427, backData);
                mPressureCallback = null;
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init opens I2C and loads adc2uv before the receiver is registered and
        // the first run reads hardware.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_test);
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineermode.pressure.hwtest.exit");
        registerReceiver(mBroadcastReceiver, intentFilter,
                "oplus.permission.engineermode.COMPONENT_SAFE", null);
        startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent starts a run only when none is active; otherwise it is stored and no
        // further run follows.
        setIntent(intent);
        if (!isRefreshing) {
            startRefresh();
        }
    }

    /**
     * Init the View
     */

    private void init() {
        // These keys must match the names used by the read steps and the report; a mismatched key
        // makes the update do nothing.
        textViews.put("text_afe", findViewById(R.id.text_afe));
        textViews.put("text_i2c", findViewById(R.id.text_i2c));
        textViews.put("text_clock", findViewById(R.id.text_clock));
        textViews.put("text_timer", findViewById(R.id.text_timer));
        textViews.put("text_temperature", findViewById(R.id.text_temperature));
        textViews.put("text_temperature_battery", findViewById(R.id.text_temperature_battery));
        textViews.put("text_tCoeff", findViewById(R.id.text_tCoeff));
        textViews.put("text_fwVersion", findViewById(R.id.text_fwVersion));
        textViews.put("text_appVersion", findViewById(R.id.text_appVersion));
        textViews.put("text_coeff", findViewById(R.id.text_coeff));
        textViews.put("text_coeff_default", findViewById(R.id.text_coeff_default));
        textViews.put("text_moduleStatus", findViewById(R.id.text_moduleStatus));
        textViews.put("text_offset", findViewById(R.id.offset));
        textViews.put("text_noisePeak", findViewById(R.id.noise_peak));
        textViews.put("text_noiseStd", findViewById(R.id.noise_std));

        // Builds the CH1 to CH4 labels with an extra blank line after CH2, the same spacing used
        // by the value columns in the module, offset and noise displays, so the rows line up.
        TextView labels = findViewById(R.id.ch_labels);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PHY_CH_NUM; i++) {
            sb.append("CH").append(i + 1).append("&nbsp;<br>");
            if (i == 1) {
                sb.append("&nbsp;<br>");
            }
        }
        labels.setText(Html.fromHtml(sb.toString()));
        refresh = findViewById(R.id.btn_refresh);

        // Runs on the UI thread; readAdcToUv tries up to 11 times with a 20 ms sleep before each
        // try, so it can block for over 220 ms.
        i2c = I2CProxy.getInstance();
        i2c.open();
        readAdcToUv();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRefreshing) {
                    startRefresh();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: HwTestActivity destroy");
        // The worker sees this flag, skips its remaining steps, and still reaches close and resets
        // the button.
        stop = true;
        unregisterReceiver(mBroadcastReceiver);
    }

    private void startRefresh() {
        // Setting the flag before the thread starts prevents a second click or intent from
        // starting a parallel run in the gap before the worker runs.
        isRefreshing = true;
        Thread refreshT = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blanks every result view at the start so nothing from the previous run stays on
                // screen.
                for (String key : textViews.keySet()) {
                    updateText(key, "", Color.WHITE);
                }

                updateBtnStatus(isRefreshing);
                I2CProxy i2c = I2CProxy.getInstance();
                i2c.open();
                if (i2c.isOpened()) {
                    i2c.wakeUp();
                    // One timestamp per run, shared by the report file and the raw AFE noise and
                    // noise sample logs of that run.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
                    timeStamp = df.format(System.currentTimeMillis());

                    // Resets the per-run state before any step can mark a failure or add values.
                    pass = true;
                    resultBuilder.delete(0, resultBuilder.length());
                    backData.clear();
                    // Must run before readOffset, readAFENoise and readNoise, which compare their
                    // results against these arrays.
                    readThd();

                    // Each label is appended right before its step, because the step appends its
                    // own Pass or Fail after the label; the firmware and calibration reads append
                    // nothing.
                    readFwVersion(); // 固件版本 & 时钟 & 定时器
                    readCalibrationFactor(); // 校准系数
                    resultBuilder.append("\r\nModuleStatus: ");
                    readModuleConnectStatus(); // 模组通断情况
                    resultBuilder.append("\r\nOffset: ");
                    readOffset(); // offset
                    resultBuilder.append("\r\nAFENoise: ");
                    readAFENoise();
                    sleep(200);
                    readChipTemperature(); //芯片温度
                    readBatteryTemperature(); //电池温度

                    resultBuilder.append("\r\nNoise: ");
                    readNoise(); // noise

                    // Waits at most 10 × 50 ms while the view named text_intStatus still reads
                    // empty.
                    if (!stop) {
                        int loopCount = 10;
                        while (getTextFromTextView("text_intStatus").equals("") && loopCount-- > 0) {
                            sleep(50); //等待改变
                        }
                    }

                    if (!stop) {
                        // Builds the full report from view text, thresholds and measured arrays;
                        // any array left null prints as "null".
                        String resultContent = "\r\n芯片状态" + "\r\nAFE："
                                + getTextFromTextView("text_afe") + "\r\nI2C："
                                + getTextFromTextView("text_i2c") + "\r\n时钟："
                                + getTextFromTextView("text_clock") + "\r\n定时器："
                                + getTextFromTextView("text_timer") + "\r\n温度："
                                + getTextFromTextView("text_temperature") + "\r\n校准温度："
                                + getTextFromTextView("text_temperature_battery") + "\r\n补偿系数："
                                + getTextFromTextView("text_tCoeff") + "\r\n\r\n固件版本："
                                + getTextFromTextView("text_fwVersion") + "\r\n软件版本："
                                + getTextFromTextView("text_appVersion") + "\r\n校准系数(g/uv)："
                                + getTextFromTextView("text_coeff") + "\r\n默认校准系数(g/uv)："
                                + getTextFromTextView("text_coeff_default") + "\r\n模组通断(CH1->CH4)："
                                + Arrays.toString(moduleStatus) + "\r\n模组通断详情："
                                + Arrays.toString(moduleDetail)
                                + "\r\n\r\n模组信息" + "\r\nOffset(单位：mv)\r\nMIN: "
                                + Arrays.toString(offset_thd_min) + "\r\nMAX: "
                                + Arrays.toString(offset_thd_max) + "\r\nValue: "
                                + Utils.arraysToString(offset, "%.2f")
                                + "\r\n\r\nNoise-Peak(单位: μv)\r\nPEAK_MIN: "
                                + Arrays.toString(noise_peak_thd_min) + "\r\nPEAK_MAX: "
                                + Arrays.toString(noise_peak_thd_max) + "\r\nValue: "
                                + Arrays.toString(noisePeak)
                                + "\r\n\r\nNoise-Std(单位：μv)\r\nSTD_MIN: "
                                + Arrays.toString(noise_std_thd_min) + "\r\nSTD_MAX: "
                                + Arrays.toString(noise_std_thd_max) + "\r\nValue: "
                                + Utils.arraysToString(noiseStd, "%.2f")
                                + "\r\n\r\n内短噪声\r\nAfe-Noise-Peak(单位：μv)\r\nAFE_PEAK_MIN: "
                                + Arrays.toString(afe_noise_peak_thd_min) + "\r\nAFE_PEAK_MAX: "
                                + Arrays.toString(afe_noise_peak_thd_max) + "\r\nValue: "
                                + Arrays.toString(afeNoisePeak)
                                + "\r\n\r\nAfe-Noise-Std(单位：μv)\r\nAFE_STD_MIN: "
                                + Arrays.toString(afe_noise_std_thd_min) + "\r\nAFE_STD_MAX: "
                                + Arrays.toString(afe_noise_std_thd_max) + "\r\nValue: "
                                + Arrays.toString(afeNoiseStd)
                                + "\r\n\r\nadc2uv: " + adc2uv + "\r\n\r\n"
                                + "Test Results:" + resultBuilder.toString()
                                + "\r\n\r\n" + "Final Result: " + (pass ? "Pass" : "Fail");

                        // The report is written only if the run was not stopped partway.
                        HwTestLog hwTestLog = new HwTestLog(HwTestActivity.this, timeStamp);
                        hwTestLog.writeContent("[Hardware Test]\r\n");
                        hwTestLog.writeAppInfo(HwTestActivity.this);
                        hwTestLog.writeContent(resultContent);
                    }
                    // Closes I2C only when it opened; on open failure the run logs an error and
                    // just resets the button.
                    i2c.close();
                } else {
                    Log.e("HardwareTest", "I2C open fail.");
                }

                // Always runs last, so the button is enabled again and a new run is allowed even
                // after an I2C failure.
                updateBtnStatus(false);
                isRefreshing = false;
            }
        });
        refreshT.start();
    }

    private void readThd() {
        // Every channel gets the same fixed limits: noise peak 2 to 37, noise std 1 to 10 for both
        // noise kinds, and offset ±220.
        if (!stop) {
            for (int i = 0; i < CH_NUM; i++) {
                noise_peak_thd_min[i] = 2.0f;
                noise_peak_thd_max[i] = 37.0f;
                noise_std_thd_min[i] = 1.0f;
                noise_std_thd_max[i] = 10.0f;
            }
        }

        if (!stop) {
            for (int i = 0; i < CH_NUM; i++) {
                afe_noise_peak_thd_min[i] = 2.0f;
                afe_noise_peak_thd_max[i] = 37.0f;
                afe_noise_std_thd_min[i] = 1.0f;
                afe_noise_std_thd_max[i] = 10.0f;
            }
        }

        if (!stop) {
            for (int i = 0; i < CH_NUM; i++) {
                offset_thd_min[i] = -220.0f;
                offset_thd_max[i] = 220.0f;
            }
        }
    }

    /**
     * Read FwVersion
     */

    private void readFwVersion() {
        if (!stop) {
            updateText("text_appVersion", getStringFromXml(R.string.presApp_version), Color.WHITE);
            byte[] res = i2c.readFwVersion();
            if (res != null) {
                String fwVersion = res[0] + "." + res[1] + "." + res[2] + "." + res[3];
                updateText("text_i2c", "PASS", Color.GREEN);
                updateText("text_clock", "PASS", Color.GREEN);
                updateText("text_timer", "PASS", Color.GREEN);
                updateText("text_fwVersion", fwVersion, Color.WHITE);
            } else {
                pass = false;
                updateText("text_i2c", "NG", Color.RED);
                updateText("text_clock", "NG", Color.RED);
                updateText("text_timer", "NG", Color.RED);
            }
        }
    }


    /**
     * Read ChipTemperature
     */
    private void readChipTemperature() {
        if (!stop) {
            short[] res = i2c.readTempCoef();
            // A -1 in the first entry means no reading, and the temperature views stay blank.
            // Otherwise the first entry is tenths of a degree, so 253 shows "25.3".
            if (res[0] != -1) {
                updateText("text_temperature", String.format(Locale.ENGLISH,"%.1f", (float) res[0] / 10.0f), Color.WHITE);
                float[] coef = new float[CH_NUM];
                StringBuilder temperature_coef = new StringBuilder();
                for (int i = 0; i < CH_NUM; i++) {
                    int offset = i + 2;
                    // Entries 2 to 5 hold per-channel coefficients in thousandths; 980 gives 0.98,
                    // and a zero or negative value is replaced by 1.00.
                    coef[i] = (float) res[offset] / 1000.0f <= 0 ? 1f : (float) res[offset] / 1000.0f;
                    temperature_coef.append(String.format(Locale.ENGLISH,"%.2f ", coef[i]));
                }
                updateText("text_tCoeff", temperature_coef.toString(), Color.WHITE);
            }
        }
    }

    //电池温度读取
    private void readBatteryTemperature() {
        short[] res = {30, 256};
        // Tries the read twice at most and does not check stop. The first call's result replaces
        // the initial array.
        int retryCnt = 2;
        while (retryCnt > 0) {
            res = i2c.readTempBattery();
            if (res != null){
                break;
            }
            retryCnt--;
        }
        if (res != null) {
            // Only the low 8 bits of res[0] + res[1] matter here. For example, 25 and 231 sum to
            // 256, whose low byte is 0, so the value gets the written-value suffix; a nonzero low
            // byte gets the default suffix.
            if ((byte) (res[0] + res[1]) != 0) {
                updateText("text_temperature_battery", (int) res[0] + "（默认值）", Color.WHITE);
            } else {
                updateText("text_temperature_battery", (int) res[0] + "（写入值）", Color.WHITE);
            }
        } else {
            // When both reads return null, 30 is shown with the default suffix.
            updateText("text_temperature_battery", "30（默认值）", Color.WHITE);
        }
    }

    /**
     * Read Calibration Factor
     */
    private void readCalibrationFactor() {
        if (!stop) {
            I2CProxy i2c = I2CProxy.getInstance();
            boolean isCoefReaded = false;
            short[] res = null;
            // Up to five reads; a null after all of them shows a "use default" note, and this step
            // never changes pass.
            int retryCnt = 5;
            while (retryCnt-- > 0 && !isCoefReaded) {
                res = i2c.readCalibrateCoef();
                isCoefReaded = (res != null);
            }

            StringBuilder cf = new StringBuilder();
            if (res == null) {
                cf.append("null use default");
            } else {
                for (int i = 0; i < res.length; i++) {
                    // Raw coefficients are in thousandths, clamped at zero, then scaled by adc2uv:
                    // 2000 with adc2uv 1.335 displays "2.67".
                    float coef = (float) res[i] / 1000.0f < 0 ? 0f : (float) res[i] / 1000.0f;
                    cf.append(String.format(Locale.ENGLISH, "%.2f", coef * adc2uv)).append("  ");
                }
            }

            StringBuilder defCoef = new StringBuilder();
            for (float coef : DEFAULT_COEF) {
                defCoef.append(String.format(Locale.ENGLISH, "%.2f", coef * adc2uv)).append("  ");
            }

            updateText("text_coeff", cf.toString(), Color.WHITE);
            updateText("text_coeff_default", defCoef.toString(), Color.WHITE);
        }
    }

    /**
     * Read ModuleStatus
     *
     */
    private void readModuleConnectStatus() {
        this.moduleStatus = null;
        this.moduleDetail = null;
        this.moduleStatusStr = null;

        if (!stop) {
            // The do-while reads once and then retries while the counter stays positive, so there
            // are up to four reads with a 20 ms sleep before each.
            int retryCnt = 3;
            do {
                sleep(20);
                moduleDetail = i2c.readModuleDetail();
            } while (retryCnt-- > 0 && !stop && moduleDetail == null);

            boolean valid = false;
            if (moduleDetail != null) {
                moduleStatus = new int[4];
                StringBuilder sb = new StringBuilder();
                valid = true;
                for (int i = 0; i < 4; i++) {
                    // Bit i of the first detail entry is channel i+1's status; a set bit marks
                    // that channel red and fails the run, so 0x05 gives [1, 0, 1, 0] with CH1 and
                    // CH3 failing.
                    moduleStatus[i] = (moduleDetail[0] & (1 << i)) >>> i;
                    sb.append(String.format(Locale.ENGLISH, "<font color='%s'>%d</font>&nbsp;<br>",
                            (moduleStatus[i] == 0 ? "#00EE00" : "#EE0000"), moduleStatus[i]));
                    if (i == 1) {
                        sb.append("&nbsp;<br>");
                    }

                    if (moduleStatus[i] == 1) {
                        valid = false;
                        pass = false;
                    }
                }
                moduleStatusStr = Utils.strJoin("", moduleStatus);
                updateHtmlText("text_moduleStatus", sb.toString());
            } else {
                // No detail after all retries, or stop set during them, shows "error" and counts
                // as a failure.
                pass = false;
                updateText("text_moduleStatus", "error", Color.RED);
            }

            resultBuilder.append(valid ? "Pass" : "Fail");
        }
    }

    /**
     * Read Offset
     */
    private void readOffset() {
        offset = null;

        if (!stop) {
            short[] res = null;
            short dac2UvCoef = -1;

            // Both reads below allow up to four attempts each, and a missing scale or missing
            // offsets fails this step.
            int retryCnt = 3;
            do {
                sleep(20);
                dac2UvCoef = i2c.readDac2UvCoef();
            } while (retryCnt-- > 0 && !stop && dac2UvCoef == -1);

            retryCnt = 3;
            do {
                sleep(20);
                res = i2c.readOffset();
            } while (retryCnt-- > 0 && !stop && res == null);

            boolean valid = false;
            if (!stop && (res != null) && (dac2UvCoef != -1)) {
                // The DAC scale is read in thousandths, so dac2UvCoef = 1500 makes each raw count
                // 1.5. A raw offset of 100 then becomes 150, which is within ±220.
                float dac2uv = (float) dac2UvCoef / 1000.0f;
                offset = new double[4];
                for (int i = 0; i < offset.length; i++) {
                    offset[i] = (double) (dac2uv * res[i]);
                }
                StringBuilder sb = new StringBuilder();
                valid = true;
                for (int i = 0; i < PHY_CH_NUM; i++) {
                    // Values are truncated toward zero for backData and the display. The range
                    // check uses the unrounded double, so 220.5 shows "220" but still fails.
                    backData.add((int) offset[i]);
                    String value = String.format(Locale.ENGLISH, "%d", (int) offset[i]);
                    if (offset[i] < offset_thd_min[i] || offset[i] > offset_thd_max[i]) {
                        sb.append("<font color='#EE0000'>").append(value).append("</font>");
                        pass = false;
                        valid = false;
                    } else {
                        sb.append("<font color='#00EE00'>").append(value).append("</font>");
                    }

                    sb.append("&nbsp;<br>");
                    if (i == 1) {
                        sb.append("&nbsp;<br>");
                    }
                }
                updateHtmlText("text_offset", sb.toString());
            } else {
                pass = false;
                updateHtmlText("text_offset", "null");
            }

            resultBuilder.append(valid ? "Pass" : "Fail");
        }
    }

    /**
     * Read AFENoise
     */
    private void readAFENoise() {
        afeNoisePeak = null;
        afeNoiseStd = null;

        if (!stop) {
            int retryCnt = 3;
            // This local shadows the adc2uv field, and k converts raw counts using a
            // ten-thousandths scale: a reading of 13350 gives k = 1.335.
            float adc2uv = -1;
            do {
                sleep(20);
                adc2uv = i2c.readAdc2UvCoef();
            } while (retryCnt-- > 0 && !stop && adc2uv == -1);
            float k = adc2uv / 10000.0f;

            byte[] res = null;
            // The switch command is sent up to six times until its two reply bytes are both zero,
            // and the same retry is used to turn the mode off after sampling.
            retryCnt = 5;
            do {
                sleep(20);
                res = i2c.afeNoiseSwitch(true);
            } while (retryCnt-- > 0 && !stop && !(res != null && res[0] == 0 && res[1] == 0));

            LinkedList<short[]> rawData = collectRawData(210);

            retryCnt = 5;
            do {
                sleep(20);
                res = i2c.afeNoiseSwitch(false);
            } while (retryCnt-- > 0 && !stop && !(res != null && res[0] == 0 && res[1] == 0));

            boolean valid = true;
            // If stop cut sampling short, this step shows nothing, appends no Pass or Fail, and
            // leaves pass unchanged.
            if (rawData.size() == 210) {
                int[] data2Sum = new int[4];
                afeNoisePeak = new float[4];

                for (int i = 0; i < PHY_CH_NUM; i++) {
                    afeNoisePeak[i] = Short.MIN_VALUE;
                }

                // Skips five samples at each end: i runs from 5 to 204, giving exactly 200
                // differences between neighbouring samples, which is why the mean square divides
                // by 200.
                for (int i = 5; i < rawData.size() - 5; i++) {
                    short[] data1 = rawData.get(i);
                    short[] data2 = rawData.get(i + 1);
                    for (int j = 0; j < 4; j++) {
                        int diff = Math.abs(data2[j] - data1[j]);
                        data2Sum[j] += diff * diff;
                        afeNoisePeak[j] = (short) Math.max(afeNoisePeak[j], diff);
                    }
                }

                afeNoiseStd = new float[4];
                for (int i = 0; i < afeNoiseStd.length; i++) {
                    // Peak and std are scaled by k; the peak is truncated to a whole number and
                    // the std to two decimals, so 3.478 becomes 3.47.
                    afeNoisePeak[i] = (short) (afeNoisePeak[i] * k);
                    afeNoiseStd[i] = (float) (Math.sqrt((data2Sum[i]) / (200.0f)) * k);
                    afeNoiseStd[i] = ((int) (afeNoiseStd[i] * 100)) / 100f;
                }

                for (int i = 0; i < afeNoiseStd.length; i++) {
                    // Stops at the first channel that falls outside either the peak or std range;
                    // these results are not added to backData.
                    if (afeNoisePeak[i] < afe_noise_peak_thd_min[i] || afeNoisePeak[i] > afe_noise_peak_thd_max[i]
                            || afeNoiseStd[i] < afe_noise_std_thd_min[i] || afeNoiseStd[i] > afe_noise_std_thd_max[i]) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    updateText("text_afe", "PASS", Color.GREEN);
                } else {
                    updateText("text_afe", "NG", Color.RED);
                    pass = false;
                }

                resultBuilder.append(valid ? "Pass" : "Fail");

                // The raw samples are saved only when the full 210 were collected.
                AFENoiseDataLog log = new AFENoiseDataLog(HwTestActivity.this, timeStamp);
                for (short[] data : rawData) {
                    log.write(data);
                }
                log.save();
            }
        }
    }

    /**
     * Read Noise
     */
    private void readNoise() {
        noisePeak = null;
        noiseStd = null;

        if (!stop) {
            int retryCnt = 3;
            float adc2uv = -1;
            do {
                sleep(20);
                adc2uv = i2c.readAdc2UvCoef();
            } while (retryCnt-- > 0 && !stop && adc2uv == -1);
            float k = adc2uv / 10000.0f;

            // Same sampling and difference math as readAFENoise, but without the AFE switch, and
            // the std is not truncated before the range check.
            LinkedList<short[]> rawData = collectRawData(210);

            boolean valid = true;
            if (rawData.size() == 210) {
                int[] data2Sum = new int[4];
                noisePeak = new short[4];
                for (int i = 0; i < noisePeak.length; i++) {
                    noisePeak[i] = Short.MIN_VALUE;
                }
                for (int i = 5; i < rawData.size() - 5; i++) {
                    short[] data1 = rawData.get(i);
                    short[] data2 = rawData.get(i + 1);
                    for (int j = 0; j < 4; j++) {
                        int diff = Math.abs(data2[j] - data1[j]);
                        data2Sum[j] += diff * diff;
                        // The running maximum starts at Short.MIN_VALUE, so the first difference
                        // always replaces it; a peak difference of 150 with k 1.335 becomes 200.
                        if (diff > noisePeak[j]) {
                            noisePeak[j] = (short) diff;
                        }
                    }
                }
                for (int i = 0; i < noisePeak.length; i++) {
                    noisePeak[i] = (short) (noisePeak[i] * k);
                }

                valid = true;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < PHY_CH_NUM; i++) {
                    // Peaks go into backData times 100, so 200 becomes 20000; stds are cast after
                    // scaling, so 3.456 becomes 345.
                    backData.add(noisePeak[i] * 100);
                    String str = String.valueOf(noisePeak[i]);
                    if (noisePeak[i] < noise_peak_thd_min[i] || noisePeak[i] > noise_peak_thd_max[i]) {
                        sb.append("<font color='#EE0000'>").append(str).append("</font>");
                        valid = false;
                        pass = false;
                    } else {
                        sb.append("<font color='#00EE00'>").append(str).append("</font>");
                    }
                    sb.append("&nbsp;<br>");
                    if (i == 1) {
                        sb.append("&nbsp;<br>");
                    }
                }
                updateHtmlText("text_noisePeak", sb.toString());

                noiseStd = new float[4];
                for (int i = 0; i < noiseStd.length; i++) {
                    noiseStd[i] = (float) (Math.sqrt(data2Sum[i] / (200.0f)) * k);
                }

                StringBuilder sbStd = new StringBuilder();
                for (int i = 0; i < PHY_CH_NUM; i++) {
                    backData.add((int) (noiseStd[i] * 100));
                    String str = String.format(Locale.ENGLISH, "%.2f", noiseStd[i]);
                    if (noiseStd[i] < noise_std_thd_min[i] || noiseStd[i] > noise_std_thd_max[i]) {
                        sbStd.append("<font color='#EE0000'>").append(str).append("</font>");
                        valid = false;
                        pass = false;
                    } else {
                        sbStd.append("<font color='#00EE00'>").append(str).append("</font>");
                    }
                    sbStd.append("&nbsp;<br>");
                    if (i == 1) {
                        sbStd.append("&nbsp;<br>");
                    }
                }
                updateHtmlText("text_noiseStd", sbStd.toString());

                resultBuilder.append(valid ? "Pass" : "Fail");

                NoiseDataLog log = new NoiseDataLog(HwTestActivity.this, timeStamp);
                for (short[] data : rawData) {
                    log.write(data);
                }
                log.save();
                Log.i(TAG, "add'log mmiId = 5427, offset="
                        + Arrays.toString(offset) + ", noisePeak=" + Arrays.toString(noisePeak)
                        + ", noiseStd=" + Arrays.toString(noiseStd));
                // With the four offsets already present, backData now holds twelve values, so the
                // callback can fire here and finish the activity while this worker still runs.
                backPressureData();
            }
        }
    }

    private LinkedList<short[]> collectRawData(int count) {
        LinkedList<short[]> rawData = new LinkedList<>();
        long cs = System.currentTimeMillis();

        // Turns the debug polling mode off, clears the ready flag, then turns it on with 0x14, so
        // sampling starts from a clean state; it is turned off the same way afterwards.
        i2c.setPollingDataDebugMode((byte) 0);
        i2c.clearPollingDataReady();
        i2c.setPollingDataDebugMode((byte) (0x14));

        // Returns fewer than count samples when stop is set, and callers then discard the data.
        while (!stop && rawData.size() < count) {
            int dataIdx = i2c.readPollingDataReady();
            // A ready index of 2 or more means a frame is available; only the first four values
            // are kept, and a null frame is not counted but its ready flag is still cleared.
            if (dataIdx >= 2) {
                long st = System.currentTimeMillis();
                short[] data = i2c.getPollingData(dataIdx);
                if (data != null) {
                    short[] tmp = new short[PHY_CH_NUM];
                    System.arraycopy(data, 0, tmp, 0, PHY_CH_NUM);
                    rawData.addLast(tmp);
                }
                i2c.clearPollingDataReady();
                // Paces sampling to about 8 ms per frame: a read that took 3 ms sleeps 5 ms, and
                // anything slower sleeps the 1 ms minimum, so 210 frames take at least about 1.7
                // s.
                sleep(8 - (System.currentTimeMillis() - st));
            } else {
                sleep(1); //尽量提前拿到数据
            }
        }
        i2c.setPollingDataDebugMode((byte) 0);
        i2c.clearPollingDataReady();

        long cp = System.currentTimeMillis();
        // Logs the requested count, not the number of samples actually collected.
        Log.d(TAG, String.format(Locale.ENGLISH, "rawdata cnt: %d, cost %.2f seconds.", count, (cp - cs) / 1000f));
        return rawData;
    }

    private boolean readAdcToUv() {
        I2CProxy i2cProxy = I2CProxy.getInstance();
        i2cProxy.open();
        boolean result = false;
        int times = 0;
        // Up to 11 attempts, with 20 ms before each. Both -1 and 0 are rejected, and 13350 sets
        // adc2uv to 1.335.
        do {
            sleep(20);
            int res = i2cProxy.readAdc2UvCoef();
            if (res != -1 && res != 0) {
                adc2uv = (float) res / 10000.0f;
                result = true;
            }
        } while (++times <= 10 && !result);
        return result;
    }

    /**
     * The parameter shadows the field; the change is posted to the UI thread because the worker
     * calls this.
     */
    private void updateBtnStatus(boolean isRefreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing) {
                    refresh.setEnabled(false);
                    refresh.setText(getStringFromXml(R.string.pres_hw_checking));
                    refresh.setTextColor(Color.parseColor("#CCCCCC"));
                    refresh.setBackgroundResource(R.drawable.btn_default);
                } else {
                    refresh.setEnabled(true);
                    refresh.setText(getStringFromXml(R.string.pres_hw_start_check));
                    refresh.setTextColor(Color.WHITE);
                    refresh.setBackgroundResource(R.drawable.btn_primary);
                }
            }
        });
    }

    /**
     * Posted to the UI thread; an unknown key is ignored silently.
     */
    private void updateHtmlText(String type, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView v = textViews.get(type);
                if (v != null) {
                    v.setText(Html.fromHtml(text));
                }
            }
        });
    }

    private void updateText(String type, String text, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView v = textViews.get(type);
                if (v != null) {
                    v.setText(text);
                    // Color.WHITE has the same int value as -1 (0xFFFFFFFF), so white requests
                    // change only the text and keep the current color.
                    if (color != -1) {
                        v.setTextColor(color);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, including the worker, and returns the literal "null" for an
     * unregistered key.
     */
    private String getTextFromTextView(String type) {
        TextView v = textViews.get(type);
        if (v != null) {
            return v.getText().toString();
        }
        return "null";
    }

    /**
     * Sleep method
     *
     * @param ms milliseconds
     */
    private void sleep(long ms) {
        // Zero or negative durations become 1 ms, which lets pacing code pass a negative
        // remainder; an interrupt is logged and swallowed, so loops continue.
        ms = (ms > 0) ? ms : 1;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private short[] byte2short(byte[] res) {
        short[] data = new short[res.length / 2];
        for (int i = 0; i < data.length; i++) {
            // Combines little-endian byte pairs: 0x34 then 0x12 gives 0x1234, and a trailing odd
            // byte is ignored.
            data[i] = (short) (res[2 * i] & 0xff | ((res[2 * i + 1] << 8) & 0x0000ff00));
        }
        return data;
    }
}
