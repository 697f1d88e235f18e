/*
 * Writes the package name and the version string resource, or any text a caller passes, to
 * hardware_test_log.txt. Each call appends and then closes the file through writeAndSave, so no
 * stream stays open between calls.
 */
package com.oplus.engineermode.pressure.hwtest.log;

import android.content.Context;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class HwTestLog extends MyLog {

        private static final String TAG = "HwTestLog";

        public HwTestLog(Context context, String fileDir) {
            super(context, fileDir, "hardware_test_log.txt");
        }

        public void writeAppInfo(Context context) {
            StringBuilder builder = new StringBuilder();

            try {

                String pkgName = context.getPackageName();
                String versionName = context.getString(R.string.presApp_version);

                builder.append(String.format(Locale.ENGLISH, "pkg name: %s\r\n", pkgName));
                builder.append(String.format(Locale.ENGLISH, "app name: %s\r\n", ""));

                builder.append(String.format(Locale.ENGLISH, "app version: %s\r\n", versionName));

            } catch (Exception e) {
                // If a lookup throws, whatever was already appended to the builder is still
                // written below.
                Log.e(TAG, e.getMessage());
            }
            this.writeAndSave(builder.toString());
        }

        public void writeContent(String content) {
            this.writeAndSave(content);
        }
}
