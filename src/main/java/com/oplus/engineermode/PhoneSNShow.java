/*
 * Reads the phone serial number from a system property and shows it both as a two-row list (title,
 * then value) and as a square QR image, then closes itself after three minutes. onCreate binds the
 * views, computes the QR size and title, posts message 1 to a main-looper Handler that fills the
 * views, and starts the countdown timer. onDestroy cancels the timer so it cannot finish an
 * activity that is already gone.
 */
package com.oplus.engineermode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

/**
 * Shows the phone serial number as text and as a QR code, and quits automatically after a timeout.
 */

public class PhoneSNShow extends Activity {

    private static final String TAG = "PhoneSNShow";
    private static final String PHONE_SN = "gsm.phoneserial";
    private static final String PHONE_SN_TABLET_MODEM = "vendor.gsm.phoneserial";

    private ListView mListView;
    private ImageView mImageView;
    private String mTitle;
    private int mCodeSize;//width、height

    /**
     * 3 * 60 * 1000 = 180000 ms before the activity closes itself.
     */
    private static final long TIMEOUT_AUTO_QUIT = 3 * 60 * //3min
            1000L;//ms
    private static final long SECOND_IN_MILLIS = 1000L;

    /**
     * Ticks once per second, but onTick does nothing; only onFinish matters.
     */
    private final CountDownTimer mCountDownTimer =
            new CountDownTimer(TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "time's up, auto quit");
                    // The toast is skipped if the activity is already closing.
                    if (!isFinishing()) {
                        Toast.makeText(PhoneSNShow.this, "time to quit", Toast.LENGTH_LONG).show();
                    }
                    PhoneSNShow.this.finish();
                }
            };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled, and it is sent once from onCreate.
            if (msg.what == 1) {
                Log.d(TAG, "handleMessage");
                String serialNumber = getPhoneSN();
                Log.d(TAG, "handleMessage after " + serialNumber);
                // Two rows: the localized title with " : ", then the serial number itself.
                mListView.setAdapter(new ArrayAdapter<>(PhoneSNShow.this,
                        R.layout.simple_list_item_1, R.id.text1,
                        new String[]{mTitle + " : ", serialNumber}));


                // The QR image is mCodeSize pixels square; if no bitmap comes back, the image view
                // keeps its previous content.
                Bitmap bitmap = BarCodeHelper.createQRImage(serialNumber,
                        mCodeSize,
                        mCodeSize);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.pcbcheck);
        mListView = (ListView) this.findViewById(R.id.lv_pcb_show);
        mImageView = findViewById(R.id.iv_pcb_show);
        // 75% of the DP_200 dimension, rounded; for example 600 px becomes 450 px.
        mCodeSize = (int) (Math.round(getResources().getDimensionPixelOffset(R.dimen.DP_200) * 0.75));
        Log.i(TAG, "mCodeSize = " + mCodeSize);
        mTitle = getString(R.string.phone_sn_num);
        // The views and mTitle are assigned above so the handler can use them when it runs after
        // onCreate returns.
        mHandler.sendEmptyMessage(1);
        mCountDownTimer.start();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish from calling finish() after destruction.
        mCountDownTimer.cancel();
    }

    private String getPhoneSN() {
        Log.i(TAG, "IS_FLAVOR_TABLET:false");
        // Returns an empty string when the property is unset, so the list then shows an empty
        // value.
        return SystemProperties.get(PHONE_SN, "");
    }
}
