/*
 * Captures a system service's dump output as text. The service binder is looked up, asked to write
 * its dump into a temporary file in the app cache directory, and the file is read back line by
 * line and then deleted. The result is an empty string if the service cannot be found; if a later
 * step fails, lines already read are kept.
 */
package com.oplus.engineermode.utils;

import android.content.Context;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class DumpsysHelper {
    private static final String TAG = "DumpsysHelper";

    private static final String DUMPSYS_TEMP_FILE = "dumpsys_temp.txt";

    /**
     * call dumpsys function of specific service
     *
     * @param context     context whose cache dir holds the temp file
     * @param serviceName name of service to be dump
     * @param args        dump contrl arg
     */
    public static String dumpsysImpl(Context context, String serviceName, String[] args) {
        Log.w(TAG, "dumpsysImpl " + serviceName);
        IBinder binder = null;
        RandomAccessFile reader = null;
        StringBuilder result = new StringBuilder();
        try {
            // Lookup exceptions are only logged and handled like a missing service.
            binder = ServiceManagerWrapper.getService(serviceName);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        if (binder != null) {
            File tmpFile = new File(context.getCacheDir(), DUMPSYS_TEMP_FILE);
            try {
                reader = new RandomAccessFile(tmpFile, "rw");
                binder.dump(reader.getFD(), args);
                // for next read
                reader.seek(0);
                String line;
                // readLine turns each byte into one char, so multi-byte UTF-8 text is not decoded
                // as such.
                while (null != (line = reader.readLine())) {
                    result.append(line).append("\n");
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {

                }
                // The temp file is removed even after a failure, so nothing is left in the cache
                // directory once deletion succeeds.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        } else {
            Log.w(TAG, String.format(Locale.US, "get service %s fail", serviceName));
        }
        Log.w(TAG, "dumpsysImpl : " + result.toString());
        // trim drops the newline appended after the last line.
        return result.toString().trim();
    }
}
