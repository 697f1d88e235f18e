/*
 * Classifies the device's AVB key from a digest string exposed in a proc file. The first 64
 * characters of the file's first line are compared with known values chosen by platform. The
 * result is "DEBUG", "Release Common", the raw 64-character string when nothing matches, or a
 * localized failure message when the file cannot be read.
 */
package com.oplus.engineermode.security;

import android.content.Context;
import android.os.SystemProperties;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class ReadAVBKey {

    private final static String TAG = "AutoTestReadAVBKey";

    /**
     * Known digests compared verbatim with the value read; the MTK ones apply only when
     * ro.board.platform starts with "mt", the others only otherwise.
     */
    private final String debugMTKHash = "c46ca8a4bf08c6b642f3b986dea16f6746089e0282ad56acdf24499f8bef99c7";
    private final String debugQcomHash = "cf2f0bc143c118fe0075574ae952bac295b99045c2b2557566f176f48644da5f";
    private final String mtkHash = "5af1db37494da9c4c230bd16d43b140b0e4b9855a67e59d01fccc937d02ff272";
    private final String qcomHash = "2544763afe29a6da3a4a7a41ab88b1fd28a29e38bbd2debea4602b20cd838545";
    private final String onePlusQcomHash = "7e9551675f754cdb07cf62b5b9ca4f3531528747768dfee490d6659a5aaeac6d";

    /**
     * read AVB Key
     *
     * @param context Context
     * @return String
     */
    public String read(Context context) {
        String cmdLine;
        File file = new File("/proc/oplus_secure_common/avbKeySha256");
        try (FileInputStream in = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            //read first line and cut 64 length string
            String line = reader.readLine();
            // A missing line or one shorter than 64 characters counts as a read failure;
            // characters beyond the 64th are dropped.
            if (line == null || line.length() < 64) {
                return context.getString(R.string.test_read_avb_key_read_cmdline_fail);
            } else {
                cmdLine = line.substring(0, 64);
            }
            Log.d(TAG, "test: cmdLine = " + cmdLine);
            // An unset property falls back to "unknow", which does not start with "mt", so such
            // devices take the non-MTK branch.
            boolean isMTK = SystemProperties.get("ro.board.platform", "unknow").toLowerCase(Locale.US).startsWith("mt");
            // && binds tighter than ||, so each digest is only tested for its own platform.
            if (isMTK && debugMTKHash.equals(cmdLine) || !isMTK && debugQcomHash.equals(cmdLine)) {
                return "DEBUG";
            }
            //release key
            if (isMTK && mtkHash.equals(cmdLine) ||
                    !isMTK && qcomHash.equals(cmdLine) ||
                    !isMTK && onePlusQcomHash.equals(cmdLine)) {
                return "Release Common";
            }
            return cmdLine;
        } catch (Exception e) {
            Log.e(TAG, "test: ", e);
            // Any exception, such as a missing proc file, yields the same failure message as a
            // short line.
            return context.getString(R.string.test_read_avb_key_read_cmdline_fail);
        }
    }
}
