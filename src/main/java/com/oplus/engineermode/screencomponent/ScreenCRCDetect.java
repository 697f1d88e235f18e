/*
 * Reads the display CRC check node from sysfs once, at creation, and shows its text, or a failure
 * string when the read yields nothing.
 */
package com.oplus.engineermode.screencomponent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.util.FileOperationHelper;

public class ScreenCRCDetect extends Activity {

    private static final String TAG = "ScreenCRCDetect";
    private static final String CRC_CHECK_FILE_PATH = "/sys/kernel/oplus_display/crc_check";
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_crc_detect);

        textView = findViewById(R.id.fullscreen_content);
        readCrcCheckFile();
    }

    private void readCrcCheckFile() {
        String result = FileOperationHelper.readStringFromFile(TAG, CRC_CHECK_FILE_PATH);
        // TextUtils.isEmpty covers both null and empty, so either kind of read result shows the
        // crc_check_fail string.
        if (TextUtils.isEmpty(result)) {
            textView.setText(getString(R.string.crc_check_fail));
        } else {
            textView.setText(result);
        }
    }
}
