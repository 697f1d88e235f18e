/*
 * Writes calibration logs as text files in a SideKey/Calibrate/<dirName> folder under the app's
 * external files directory. Each instance opens just one of three files, chosen by the
 * constructor's type: an all-data log, a result log or a template log. Each write method targets a
 * fixed one of those streams, so an instance only serves the methods that match its type; a call
 * aimed at a stream this instance never opened hits a null stream, which is caught and logged.
 * save with the same type closes the stream. Errors from file operations are caught and logged
 * rather than thrown.
 */
package com.oplus.engineermode.pressure.calibration.log;

import android.content.Context;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.Utils;
import com.oplus.engineermode.pressure.calibration.core.CalibrateOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public class LogInfo {
    private static final String TAG = "LogInfo";

    private final String FORMAT = "yyyyMMdd-HH-mm-ss";
    private static final String FORMAT_2 = "HH:mm:ss:SSS";
    /**
     * Starts as a relative suffix; the constructor overwrites it with the full absolute folder, so
     * each instance has its own PATH.
     */
    private String PATH = "/SideKey/Calibrate/";

    private final String suffix_result = "calibrate_log.txt";
    private final String suffix_all = "all_data.txt";
    private final String suffix_template = "template.txt";

    private File calibrateDataLog;
    private File allDataLog;
    private File templateLog;

    private SimpleDateFormat sdf_2 = new SimpleDateFormat(FORMAT_2, Locale.US);

    private FileOutputStream fos_result;
    private FileOutputStream fos_all;
    private FileOutputStream fos_template;

    public static final int DATA_ALL = 0;
    public static final int DATA_RESULT = 1;
    public static final int DATA_TEMPLATE = 2;

    public LogInfo(Context context, String dirName, int type) {
        // Runs before the try, so an exception here reaches the caller instead of being logged.
        PATH = context.getExternalFilesDir("").getAbsolutePath() + PATH + dirName + "/";
        try {
            File file = new File(PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            switch (type) {
                case DATA_ALL:
                    String file_path = PATH + suffix_all;
                    allDataLog = new File(file_path);
                    // createNewFile returns false without error when the file exists; the stream
                    // opened next truncates it, so each instance starts with an empty file.
                    allDataLog.createNewFile();
                    fos_all = new FileOutputStream(allDataLog);
                    break;
                case DATA_RESULT:
                    file_path = PATH + suffix_result;
                    calibrateDataLog = new File(file_path);
                    calibrateDataLog.createNewFile();
                    fos_result = new FileOutputStream(calibrateDataLog);
                    break;
                case DATA_TEMPLATE:
                    file_path = PATH + suffix_template;
                    templateLog = new File(file_path);
                    templateLog.createNewFile();
                    fos_template = new FileOutputStream(templateLog);
                    break;
                // An unknown type creates the folder but opens no stream, so every later write is
                // logged as failed.
                default:
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Appends five labelled lines to the result log, each ending in CRLF: unpressed samples and
     * their average, pressed samples and their average, then the diff.
     */
    public void writeCalibrateLog(CalibrateOutput calUkits) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ENGLISH, "0_array: %s\r\n",
                Utils.arraysToString(calUkits.getUnPressDataArray()))).append(
                String.format(Locale.ENGLISH, "avg_0: %s\r\n",
                        Utils.arraysToString(calUkits.getUnPressDataAvg()))).append(
                String.format(Locale.ENGLISH, "1_array: %s\r\n",
                        Utils.arraysToString(calUkits.getPressDataArray()))).append(
                String.format(Locale.ENGLISH, "avg_1: %s\r\n",
                        Utils.arraysToString(calUkits.getPressDataAvg()))).append(
                String.format(Locale.ENGLISH, "diff: %s\r\n",
                        Utils.arraysToString(calUkits.getDiff())));
        byte[] buffer = sb.toString().getBytes();

        try {
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void write(String str) {
        try {
            byte[] buffer = str.getBytes();
            fos_result.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeData(short[] data) {
        try {
            String str = "";
            StringBuilder sb = new StringBuilder();
            // Each all-data line is an HH:mm:ss:SSS timestamp followed by the values, all
            // tab-separated and ending in CRLF, e.g. "12:03:07:045\t10\t-3\t\r\n".
            sb.append(sdf_2.format(System.currentTimeMillis())).append("\t");
            for (short s : data) {
                sb.append(s).append("\t");
            }

            str += sb.toString();
            str += "\r\n";

            byte[] buffer = str.getBytes();

            fos_all.write(buffer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeAppInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        String packageName = null;
        try {
            packageName = context.getPackageName();
            // The app name is always written empty; if getString throws, nothing has been appended
            // yet, and write still runs with an empty string.
            String appName = "";
            String appVersion = context.getString(R.string.presApp_version);
            sb.append(String.format(Locale.ENGLISH, "pkg name: %s\r\n", packageName)).append(
                    String.format(Locale.ENGLISH, "app name: %s\r\n", appName)).append(
                    String.format(Locale.ENGLISH, "app version: %s\r\n", appVersion));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        write(sb.toString());
    }

    public void writeTemperature(double temp, short excitationForce) {
        StringBuilder sb = new StringBuilder();
        sb.append("calibrate target force: " + excitationForce + "g\r\n");
        sb.append("\r\n");
        sb.append("chip temperature: ").append(temp).append("\u2103\r\n\r\n");

        try {
            fos_result.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeCaliResult(boolean pass, String errMsg) {
        // On failure the message goes on its own line after "fail"; on pass errMsg is ignored.
        String result =
                String.format(Locale.ENGLISH, "\r\ncalibrate result: %s\r\n", (pass ? "pass" : ("fail\r\n" + errMsg)));
        write(result);
    }

    public void writeTemplate(double[][] template) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < template.length; i++) {
            for (int j = 0; j < template[0].length; j++) {
                // Values are cast to short, truncating toward zero (1015.8 is written as 1015);
                // every row is read with row 0's length, so the array must be rectangular.
                sb.append((short) template[i][j]).append("\t");
            }
            sb.append("\r\n");
        }

        try {
            fos_template.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void writeDotData(short[][] dotData) {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n\r\n");
        for (int i = 0; i < dotData.length; i++) {
            // Row 0's length is used for every row, as in writeTemplate.
            for (int j = 0; j < dotData[0].length; j++) {
                sb.append(dotData[i][j]).append("\t");
            }
            sb.append("\r\n");
        }

        try {
            fos_result.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Expects keys 0 to 4, written as five tab-separated columns; the row count comes from key 4's
     * array, so the others must be at least that long. A missing key throws here, before the try,
     * and is not caught.
     */
    public void writeReadTemplate(LinkedHashMap<Integer, short[]> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n\r\n");

        short[] ch0 = map.get(0);
        short[] ch1 = map.get(1);
        short[] ch2 = map.get(2);
        short[] ch3 = map.get(3);
        short[] top = map.get(4);

        for (int i = 0; i < top.length; i++) {
            sb.append(ch0[i]).append("\t").
                    append(ch1[i]).append("\t").
                    append(ch2[i]).append("\t").
                    append(ch3[i]).append("\t").
                    append(top[i]).append("\r\n");
        }

        try {
            fos_template.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Closes only the stream for the given type and skips one that was never opened; later writes
     * to a closed stream throw IOException, which the write methods catch and log.
     */
    public void save(int type) {
        try {
            switch (type) {
                case DATA_ALL:
                    if (fos_all != null) {
                        fos_all.close();
                    }
                    break;
                case DATA_RESULT:
                    if (fos_result != null) {
                        fos_result.close();
                    }
                    break;
                case DATA_TEMPLATE:
                    if (fos_template != null) {
                        fos_template.close();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
