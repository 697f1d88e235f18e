/*
 * Collects CSV text records from a fingerprint factory test in memory and writes them out together
 * as one timestamped file. A single shared instance from instance() holds the buffer.
 * setStoreFullPath clears the buffer and addTestRecord appends to it. storeTestReport writes the
 * buffer to disk and empties it on success. The buffer is a plain unsynchronized list shared by
 * every caller of the instance.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.report;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FactoryTestReport {

    private static final String TAG = "FactoryTestReport";

    private static final String REPORT_STORE_ROOT_DIR_NAME = "report";
    private static final String CALIBRATION_RESULT_PATH = "%s/.fpcr/";

    private String STORE_PATH = "FactoryTestReport";

    private String mRootPath = "";
    private String mStoreFullPath = "";

    private ArrayList<String> mReport = new ArrayList<>();

    /**
     * Set lazily by instance(); it is public, so code outside that method can also read or replace
     * it.
     */
    public static FactoryTestReport s_ins;

    /**
     * Creates /data/vendor/FactoryTestReport if it is missing and keeps its absolute path for
     * getReportRootPath; a failed mkdirs is not reported.
     */
    private FactoryTestReport() {
        File f = new File("/data/vendor", STORE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        mRootPath = f.getAbsolutePath();
    }

    public synchronized static FactoryTestReport instance() {
        if (s_ins == null) {
            s_ins = new FactoryTestReport();
        }
        return s_ins;
    }

    /**
     * Also discards every record buffered so far, so records added before this call are never
     * stored.
     */
    public void setStoreFullPath(String fullPath) {
        mStoreFullPath = fullPath;
        File file = new File(mStoreFullPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        mReport.clear();
    }

    /**
     * Always returns true. The record is later written verbatim with no separator added, so each
     * record must carry its own line breaks.
     */
    public boolean addTestRecord(String res) {
        mReport.add(res);
        return true;
    }

    public boolean storeTestReport() {
        Log.d(TAG, "storeTestReport");
        // An empty buffer produces no file and returns false.
        if (mReport.size() <= 0) {
            return false;
        }

        File path = new File(String.format(Locale.US, CALIBRATION_RESULT_PATH,
                EngineerEnvironment.getExternalStorageDirFile().getPath()));
        if (!path.isDirectory()) {
            path.mkdirs();
        }

        // The timestamp has one-second resolution, so two stores in the same second get the same
        // name and FileWriter truncates the earlier file.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                Locale.US).format(System.currentTimeMillis());
        String fileName = "ft_report_" + time + ".csv";
        File file = new File(path, fileName);

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);

            for (String content : mReport) {
                bufferedWriter.write(content);
            }

            // The buffer is cleared only after every record has been written; on IOException the
            // records stay buffered and false is returned.
            mReport.clear();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            return false;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        return true;
    }

    public String getReportRootPath() {
        return mRootPath;
    }
}
