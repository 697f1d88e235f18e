package com.oplus.engineermode.core.sdk.utils;

import android.content.Context;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Encapsulate shell command Dumpsys execution results
 */
public class DumpsysHelper {
    private static final String TAG = "DumpsysHelper";
    private static final String DUMPSYS_TEMP_FILE = "dumpsys_temp.txt";

    /**
     * Basic implementation: existing system service names, Analog dumpsys
     * Because need to create temporary files, returned when the temporary file is deleted
     *
     * @param context       project context
     * @param serviceName   service name
     * @param dumpsysOption The options of dumpsys command
     * @return the dump output, trimmed
     */
    public static String dumpsysImpl(Context context, String serviceName, String[] dumpsysOption) {
        Log.w(TAG, "dumpsysImpl " + serviceName);
        StringBuilder result = new StringBuilder();
        IBinder service = null;
        try {
            service = ServiceManagerWrapper.getService(serviceName);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        if (service == null) {
            Log.w(TAG, String.format(Locale.US, "get service %s fail", serviceName));
        } else {
            // IBinder.dump writes only to a file descriptor, so the output goes through a file in
            // the cache directory and is read back. Every call uses the same file name, so calls
            // must not overlap.
            File tmpFile = new File(context.getCacheDir(), DUMPSYS_TEMP_FILE);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(tmpFile, "rw");
                service.dump(raf.getFD(), dumpsysOption);
                // dump leaves the shared file position at the end, so seek back to read from the
                // start.
                raf.seek(0);
                // readLine turns each byte into one char, so only ASCII output comes through
                // unchanged.
                String line = raf.readLine();
                while (line != null) {
                    result.append(line).append("\n");
                    line = raf.readLine();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ioException) {
                        // ignore close failure
                    }
                }
                // The file is removed on every path. A failure returns whatever was read so far,
                // and a missing service gives "".
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
        Log.w(TAG, "dumpsysImpl : " + result.toString());
        return result.toString().trim();
    }
}
