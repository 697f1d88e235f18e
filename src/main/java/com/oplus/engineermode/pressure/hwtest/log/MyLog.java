/*
 * Base for the hardware-test log files. The constructor builds the path
 * external-files-dir/SideKey/HardwareTest/fileDir/fileName and creates the folders; the stream
 * itself opens lazily on the first write. write appends bytes, close releases the stream and
 * clears fos so the next write reopens it, and writeAndSave does both. Errors from opening,
 * writing and closing are logged and swallowed, so callers get no failure signal.
 */
package com.oplus.engineermode.pressure.hwtest.log;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

class MyLog {

        private static final String TAG = "MyLog";
        private static final String APP_DIR = "SideKey";
        private static final String MODULE_PATH = "HardwareTest";

        private String fullName;
        private FileOutputStream fos;

        MyLog(Context context, String fileDir, String fileName) {
            String absFileDir = String.format(Locale.ENGLISH, "%s/%s/%s/%s",
                    context.getExternalFilesDir("").getAbsolutePath(),
                    APP_DIR, MODULE_PATH, fileDir);

            File file = new File(absFileDir);
            if (!file.exists()) {
                // mkdirs creates every missing level of the folder path in one call.
                file.mkdirs();
            }

            this.fullName = String.format(Locale.ENGLISH, "%s/%s", absFileDir, fileName);
        }

        void write(String content) {
            if (content == null) {
                return;
            }

            if (fos == null) {
                this.open();
            }

            // This is checked again because open leaves fos null when it fails; the content is
            // then dropped with only a log line.
            if (fos != null) {
                try {
                    // getBytes encodes with the platform default charset.
                    byte[] contentBytes = content.getBytes();
                    fos.write(contentBytes);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        void writeAndSave(String content) {
            this.write(content);
            this.close();
        }

        void close() {
            try {
                if (fos != null) {
                    fos.close();
                    // Clearing fos makes the next write open a fresh stream.
                    fos = null;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        private File file;
        private void open() {

            try {
                // The File object is kept between reopenings and rebuilt only when the file has
                // been deleted in the meantime.
                if (file == null || !file.exists()) {
                    file = new File(this.fullName);
                    file.createNewFile();
                }

                // true selects append mode, so earlier content survives each close and reopen.
                fos = new FileOutputStream(file, true);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
