/*
 * Shows a pass or fail verdict for the device's download and OTA state as soon as the screen
 * opens. onCreate reads a download status string through the HIDL helper and an OTA string from
 * critical data, and shows both as raw text. It marks the result green only when the download text
 * contains "download over" and the OTA text does not contain "upgrade failed". On a pass it also
 * sets two system properties to "1".
 */
package com.oplus.engineermode.manualtest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.util.SystemProperties;

public class DownloadStatus extends Activity {

    private TextView mDownloadStatus;
    private TextView mDownloadInfo;
    private TextView mOtaInfo;
    private String mDownloadString = null;
    private String otaString = null;
    private final static String DOWNLOAD_STATUS_PROPERTY_STRING = "sys.eng.download.status";
    private final static String OTA_STATUS_PROPERTY_STRING = "sys.eng.ota.status";
    private static String TAG = "DownloadStatus";

    /**
     * A null string or one without the marker counts as a failed download.
     */
    private boolean isDownloadSucess(String str) {
        return str != null && str.contains("download over");
    }

    /**
     * This check has the opposite default: a null string, or any text without the failure marker,
     * counts as success.
     */
    private boolean isOtaSucess(String str) {
        return str == null || !str.contains("upgrade failed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.download_status);
        setContentView(R.layout.downloadstatus);
        mDownloadStatus = (TextView) findViewById(R.id.status);
        mDownloadInfo = (TextView) findViewById(R.id.info);
        mOtaInfo = (TextView) findViewById(R.id.ota_info);
        // These flags let the result appear over the lock screen and turn the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mDownloadString = EngineerHidlHelper.getDownloadStatusString();
        mDownloadInfo.setText("info:" + mDownloadString);

        otaString = OplusManagerHelper.readCriticalData(6, 512);
        mOtaInfo.setText("ota_info:" + otaString);
        // The properties are written only when both checks pass, so a failure leaves them at
        // whatever value they already had. For example, "download over" with a null OTA string
        // passes and sets both properties.
        if (isDownloadSucess(mDownloadString) && isOtaSucess(otaString)) {
            if (isDownloadSucess(mDownloadString)) {
                SystemProperties.setAsSystemServer(DOWNLOAD_STATUS_PROPERTY_STRING, "1");
            }
            if (isOtaSucess(otaString)) {
                SystemProperties.setAsSystemServer(OTA_STATUS_PROPERTY_STRING, "1");
            }
            mDownloadStatus.setTextColor(Color.GREEN);
            mDownloadStatus.setText(R.string.pass);
        } else {
            mDownloadStatus.setTextColor(Color.RED);
            mDownloadStatus.setText(R.string.fail);
        }
    }
}
