/*
 * Writes pressure test logs as text files under the app's external files directory, in one folder
 * per model name. Each instance opens only one stream, chosen by the constructor key: DATA_ALL for
 * the timestamped raw-data file, DATA_RESULT for the result log. writeData writes to the raw-data
 * stream and every other write method writes to the result stream. Callers must therefore build
 * the instance with the matching key and call save with that same key to close it. I/O errors
 * inside the try blocks are caught and logged rather than thrown.
 */
package com.oplus.engineermode.pressure.test.log;

import android.content.Context;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.Utils;
import com.oplus.engineermode.pressure.test.core.TestOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class LogInfo {

    private static final String TAG = "LogInfo";
    private static final String FORMAT_2 = "HH:mm:ss:SSS";
    public static final int DATA_ALL = 0;
    public static final int DATA_RESULT = 1;
    private final String FORMAT = "yyyy-MMdd-HH-mm-ss";
    /**
     * The constructor turns this into the full directory: the external files dir, then
     * /SideKey/Test/, then modelName and a trailing slash.
     */
    private String PATH = "/SideKey/Test/";
    private FileOutputStream fos_result;
    private FileOutputStream fos_all;
    private final String suffix_result = "test_log.txt";
    private final String suffix_all = "all_data.txt";

    private File calibrateDataLog;
    private File allDataLog;

    /**
     * Time-of-day stamp with milliseconds, put at the start of each writeData line.
     */
    private SimpleDateFormat sdf_2 = new SimpleDateFormat(FORMAT_2, Locale.US);

    public LogInfo(Context context, String modelName, int key) {
        this.PATH = context.getExternalFilesDir("").getAbsolutePath()
                + this.PATH + modelName + "/";

        try {

            File dir = new File(PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Without append mode, FileOutputStream truncates an existing file, so each new
            // instance starts its log empty; on any failure the stream stays null.
            switch (key) {
                case DATA_ALL:
                    String pathTemp = PATH + suffix_all;
                    allDataLog = new File(pathTemp);
                    allDataLog.createNewFile();
                    fos_all = new FileOutputStream(allDataLog);
                    break;
                case DATA_RESULT:
                    String pathCal = PATH + suffix_result;
                    calibrateDataLog = new File(pathCal);
                    calibrateDataLog.createNewFile();
                    fos_result = new FileOutputStream(calibrateDataLog);
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes five lines, each ending in CRLF: the unpressed rows, their average, the pressed rows,
     * their average, then diff.
     */
    public void writeTestLog(TestOutput data) {
        StringBuilder builder = new StringBuilder();

        short[][] data0_RawData = data.getUnPressDataArray();
        short[] data0_Avg = data.getUnPressDataAvg();
        short[][] data1_RawData = data.getPressDataArray();
        short[] data1_Avg = data.getPressDataAvg();
        short[] diff = data.getDiff();

        builder.append(String.format(Locale.ENGLISH, "0_array: %s\r\n", Utils.arraysToString(data0_RawData)));
        builder.append(String.format(Locale.ENGLISH, "avg_0: %s\r\n", Utils.arraysToString(data0_Avg)));

        builder.append(String.format(Locale.ENGLISH, "1_array: %s\r\n", Utils.arraysToString(data1_RawData)));
        builder.append(String.format(Locale.ENGLISH, "avg_1: %s\r\n", Utils.arraysToString(data1_Avg)));

        builder.append(String.format(Locale.ENGLISH, "diff: %s\r\n", Utils.arraysToString(diff)));

        try {
            byte[] buffer = builder.toString().getBytes();
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * getBytes uses the platform default charset; on an instance built with DATA_ALL, fos_result
     * is null, so the exception is caught and logged and nothing is written.
     */
    public void write(String string) {
        try {
            byte[] buffer = string.getBytes();
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes one tab-separated line per frame: the time, then each value followed by a tab, so
     * {12, -3} gives the time, tab, 12, tab, -3, tab, then CRLF.
     */
    public void writeData(short[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(sdf_2.format(System.currentTimeMillis())).append("\t");
            for (short d : data) {
                builder.append(d).append("\t");
            }
            builder.append("\r\n");
            byte[] buffer = builder.toString().getBytes();
            fos_all.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeAppInfo(Context context) {
        StringBuilder builder = new StringBuilder();

        try {
            // getString runs before any append, so if it throws, an empty string is written; the
            // app name is always written empty.
            String packageName = context.getPackageName();
            String appName = "";
            String appVersion = context.getString(R.string.presApp_version);

            builder.append(String.format(Locale.ENGLISH, "pkg name: %s\r\n", packageName));
            builder.append(String.format(Locale.ENGLISH, "app name: %s\r\n", appName));
            builder.append(String.format(Locale.ENGLISH, "app version: %s\r\n", appVersion));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        write(builder.toString());
    }

    public void writeTestWeight(short weight) {
        // A weight of 500 writes "test target force: 500g".
        write(String.format(Locale.ENGLISH, "test target force: %dg\r\n", weight));
    }

    /**
     * The output begins with a line break but does not end with one, so the next write continues
     * on the coefs line.
     */
    public void writeTemperature(double chTemperature, double[] temperatureCoefs) {
        StringBuilder builder = new StringBuilder();
        builder.append("\r\n");
        builder.append("chip_temperature: ").append(chTemperature);
        builder.append("\r\n");
        builder.append("temperature coefs: ").append(Arrays.toString(temperatureCoefs));

        try {
            byte[] buffer = builder.toString().getBytes();
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeCoef(float[] coef) {
        StringBuilder builder = new StringBuilder();
        builder.append("\r\n");
        builder.append("coefs: ").append(Arrays.toString(coef));
        builder.append("\r\n");

        try {
            byte[] buffer = builder.toString().getBytes();
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * log is part of the argument, so a pass writes "test result: pass", while a fail writes fail,
     * a line break, log, then the closing line break.
     */
    public void writeTestResult(boolean result,String log) {
        String msg = String.format(Locale.ENGLISH,
                "\r\ntest result: %s\r\n",
                result ? "pass" : "fail\r\n"+log);
        write(msg);
    }

    /**
     * Closes only the stream for key, and later writes to it fail and are logged; any key other
     * than the two constants closes nothing.
     */
    public void save(int key) {
        try {
            switch (key) {
                case DATA_ALL:
                    if (fos_all != null) {
                        fos_all.close();
                    }
                    break;
                case DATA_RESULT:
                    if (fos_result != null) {
                        fos_result.close();
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
