/*
 * Activity that reads the NFC CPLC value on a background task and shows it as a square QR code,
 * then closes itself three minutes after creation. The code starts at three quarters of the DP_200
 * dimension. Tapping the image changes the size by 300 pixels, growing until the next step would
 * reach the display edge and shrinking until it would drop below 300, and rebuilds the code at the
 * new size. If the starting size does not fit the display, the size is halved and taps have no
 * effect.
 */
package com.oplus.engineermode.nfc.manualtest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;

public class CplcIdActivity extends Activity {
    private static final String TAG = "CplcIdActivity";

    private static final long SECOND_IN_MILLIS = 1000L;
    /**
     * 1000 ms × 60 × 3 = 180000 ms, which is three minutes.
     */
    private static final long TIMEOUT_AUTO_QUIT = 1000L * 60 * 3;
    private static final int QR_WIDTH = 300;
    private static final int QR_HEIGHT = 300;

    private ImageView mImageView;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mCodeSize;
    /**
     * Zoom direction: 1 grows the code on a tap, -1 shrinks it, and 0 means taps are ignored.
     */
    private int mZoom = 1;

    /**
     * Ticks every second, but only onFinish does anything: it closes the activity when the three
     * minutes pass.
     */
    private final CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            // The toast shows only when the activity is not already finishing; finish is called
            // either way.
            if (!CplcIdActivity.this.isFinishing()) {
                Toast.makeText(CplcIdActivity.this, "time to quit", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcbcheck);
        // For example, a DP_200 of 600 pixels gives round(450.0) = 450.
        mCodeSize = (int) Math.round(
                getResources().getDimensionPixelOffset(R.dimen.DP_200) * 0.75);
        Log.i(TAG, "mCodeSize = " + mCodeSize);
        Point dispSize = EngineerDisplayManager.getDisplaySize(this);
        mDisplayWidth = dispSize.x;
        mDisplayHeight = dispSize.y;
        // The zoom tip toast is shown only when the starting size fits both display sides.
        if ((mCodeSize > mDisplayWidth) || (mCodeSize > mDisplayHeight)) {
            mCodeSize = mCodeSize / 2;
            mZoom = 0;
        } else {
            Toast.makeText(this, getString(R.string.aftersale_zoom_tips), Toast.LENGTH_LONG).show();
        }
        Log.i(TAG, "mDisplayWidth=" + mDisplayWidth + ", mDisplayHeight=" + mDisplayHeight);
        mImageView = (ImageView) findViewById(R.id.iv_pcb_show);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image stays disabled until onPostExecute sets a new bitmap, so taps during a
                // rebuild are ignored. It also stays disabled if no CPLC is read or no bitmap is
                // made. In the zoom-off case the method returns right after this line.
                v.setEnabled(false);
                if (mZoom == 1) {
                    // The direction is checked before each step. On a 1080 by 2400 display
                    // starting at 450, taps give 750 and then 1050. At 1050, adding 300 would
                    // reach 1080, so the direction turns to shrinking and the size goes to 750,
                    // then 450. At 450, subtracting 300 would drop below 300, so it turns back to
                    // growing and gives 750.
                    if ((mCodeSize + QR_WIDTH >= mDisplayWidth) || (mCodeSize + QR_HEIGHT >= mDisplayHeight)) {
                        mZoom = -1;
                    }
                } else if (mZoom == -1) {
                    if (mCodeSize - QR_WIDTH < QR_WIDTH) {
                        mZoom = 1;
                    }
                } else if (mZoom == 0) {
                    return;
                }
                if (mZoom == 1) {
                    mCodeSize = mCodeSize + QR_WIDTH;
                } else if (mZoom == -1) {
                    mCodeSize = mCodeSize - QR_WIDTH;
                }
                // Each tap starts a new task, which reads the CPLC again and rebuilds the QR code
                // at the new mCodeSize.
                new GetCPLCTask().execute();
            }
        });
        new GetCPLCTask().execute();
        mCountDownTimer.start();
    }

    private String getDeviceId_2() {
        String cplc = INfcAdapterImpl.getCplc();
        // An empty CPLC string is returned as null, so null is the single "no value" result.
        if (!TextUtils.isEmpty(cplc)) {
            return cplc;
        }
        return null;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from firing after the activity is destroyed.
        mCountDownTimer.cancel();
    }

    private class GetCPLCTask extends AsyncTask<Void, Void, String> {

        private String mDeviceId;

        @Override
        protected String doInBackground(Void... params) {
            // mDeviceId belongs to the task and each execute uses a new task, so this branch reads
            // the CPLC on every run.
            if (mDeviceId == null) {
                mDeviceId = getDeviceId_2();
            }
            return mDeviceId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "mDeviceId = " + result);
            // Drawing is skipped when no CPLC was read, the activity is closing, or the view is
            // missing.
            if (!TextUtils.isEmpty(result) && !CplcIdActivity.this.isFinishing()
                    && mImageView != null) {
                Log.i(TAG, "mCodeSize = " + mCodeSize);
                Bitmap bitmap = BarCodeHelper.createQRImage(
                        result, mCodeSize, mCodeSize);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setEnabled(true);
                }
            }
        }
    }
}
