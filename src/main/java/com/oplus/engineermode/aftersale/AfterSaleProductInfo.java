/*
 * Shows a QR code that encodes the product name, the slot-0 IMEI and the build display string, and
 * closes itself after three minutes. onCreate sizes the code against the screen and posts a
 * message. The main-thread handler then builds the text and turns each ASCII byte into a
 * three-digit octal group, with an XOR check group at the end, before drawing the bitmap. Taps on
 * the image step the size by 300 pixels and post the same message to redraw. The countdown timer
 * started in onCreate is cancelled in onDestroy.
 */
package com.oplus.engineermode.aftersale;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.TelephonyDeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AfterSaleProductInfo extends Activity {
    private static final String TAG = "AfterSaleProductInfo";
    private static final int QR_WIDTH = 300;
    private static final int QR_HEIGHT = 300;
    private static final int OCTAL = 8;
    private static final int OCTAL_LENGTH = 3;
    private static final int SHOW_PRODUCT_INFO_BARCODE = 1;
    private static final long SECOND_IN_MILLIS = 1000;
    /**
     * 3 * 60 * 1000 = 180000 ms before the activity finishes by itself.
     */
    private static final long TIMEOUT_AUTO_QUIT = 3 * 60 * SECOND_IN_MILLIS;
    private static final int INT_BITS = 32;
    /**
     * Digit table for toUnsignedString; with the octal shift used here the mask keeps indexes in
     * 0..7, so only the first eight entries are reached.
     */
    private final char[] mDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z'
    };
    private ImageView mImageView;
    /**
     * The code starts at twice the base size, 600 x 600, and onCreate falls back to 300 x 300 if
     * that does not fit.
     */
    private int mQrWidth = QR_WIDTH * 2;
    private int mQrHeight = QR_HEIGHT * 2;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mZoom = 1;//1 for zoom+,-1 for zoom-,0 for disable

    /**
     * Runs on the main looper so the bitmap is set on the UI thread; each message rebuilds the
     * text and a new image at the current mQrWidth and mQrHeight.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PRODUCT_INFO_BARCODE) {
                Log.d(TAG, "handleMessage SHOW_PRODUCT_INFO_BARCODE");
                String productInfoString = getProductInfoString();
                String productInfoOct = transferToOctAsciiString(productInfoString);
                Log.i(TAG, "transferOct=" + productInfoOct);
                // Decodes the encoded string again for the log, so a format or checksum problem
                // shows up as null here.
                Log.i(TAG, "productInfoOct=" + restoreContent(productInfoOct));
                Log.i(TAG, "mQrWidth=" + mQrWidth + ", mQrHeight=" + mQrHeight);
                Bitmap image = BarCodeHelper.createQRImage(productInfoOct, mQrWidth, mQrHeight);
                if (mImageView != null && image != null) {
                    mImageView.setImageBitmap(image);
                }
            }
        }
    };

    /**
     * Ticks every second but only onFinish acts; the toast is skipped when the activity is already
     * finishing.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT,
            SECOND_IN_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            if (!isFinishing()) {
                Toast.makeText(AfterSaleProductInfo.this,
                        "time to quit", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };

    private String getImei() {
        String imei = TelephonyDeviceInfo.getImei(this, 0);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else {
            Log.e(TAG, "get device info is empty");
            // A single space keeps the IMEI brackets non-empty, giving "[ ]" in the encoded text.
            return " ";
        }
    }

    /**
     * Produces "[product][imei][display]", each part wrapped in square brackets.
     */
    private String getProductInfoString() {
        StringBuffer productInfo = new StringBuffer();
        String model = "[" + Build.PRODUCT + "]";
        String imei = "[" + getImei() + "]";
        String version = "[" + Build.DISPLAY + "]";
        productInfo.append(model).append(imei).append(version);
        return productInfo.toString();
    }

    /**
     * Each byte becomes a three-digit octal group, left-padded with zeros by formatting to width 3
     * and replacing spaces. For "AB", 65 gives "101", 66 gives "102", and the XOR 65 ^ 66 = 3
     * gives "003", so the result is "101102003". Output length is 3 times the byte count plus 3,
     * and null or empty input returns null.
     */
    private String transferToOctAsciiString(String content) {
        if (null == content || content.isEmpty()) {
            Log.i(TAG, "transferToAsciiString content is invalid");
            return null;
        }
        byte[] bytes;
        byte check = 0;
        StringBuilder asciiToOct = new StringBuilder();
        // Characters outside US-ASCII are encoded as '?', so every byte and their XOR lie in
        // 0..127 and fit in three octal digits.
        bytes = content.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            check = (byte) (check ^ bytes[i]);
            asciiToOct.append(String
                    .format(Locale.US, "%3s", toUnsignedString(bytes[i], OCTAL_LENGTH))
                    .replace(" ", "0"));
            // the XOR checksum of all bytes is appended as the last octal triplet
            if (i == bytes.length - 1) {
                asciiToOct.append(String
                        .format(Locale.US, "%3s", toUnsignedString(check, OCTAL_LENGTH))
                        .replace(" ", "0"));
            }
        }

        return asciiToOct.toString();
    }

    /**
     * Reverses transferToOctAsciiString: splits the text into three-character octal groups, XORs
     * all groups but the last, and compares the result with the last group. For "101102003" the
     * bytes are 65, 66 and 3; 65 ^ 66 = 3 matches, so "AB" is returned. Null comes back for a
     * length not divisible by 3, a group that is not octal or exceeds 127 (such as "200"), or a
     * checksum mismatch.
     */
    private String restoreContent(String content) {
        if (TextUtils.isEmpty(content)) {
            Log.i(TAG, "restoreContent content is invalid");
            return null;
        }
        byte[] octBytes = null;
        String octString = null;
        byte check = 0;
        byte octIntFromString = 0;
        if (content.length() % OCTAL_LENGTH == 0) {
            octBytes = new byte[content.length() / OCTAL_LENGTH];
            for (int i = 0; i * OCTAL_LENGTH < content.length(); i++) {
                octString = content.substring(i * OCTAL_LENGTH, (i + 1) * OCTAL_LENGTH);
                try {
                    octIntFromString = Byte.parseByte(octString, OCTAL);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "restoreContent NumberFormatException:" + e.getMessage());
                    return null;
                }
                octBytes[i] = octIntFromString;
                if (i < octBytes.length - 1) {
                    check = (byte) (check ^ octIntFromString);
                } else if (i == octBytes.length - 1) {
                    if (check != octIntFromString) {
                        Log.i(TAG, "check error");
                        return null;
                    }
                }
            }
        }
        if (null != octBytes) {
            // The final byte is the checksum and is left out of the decoded text.
            return new String(octBytes, 0, octBytes.length - 1,
                    StandardCharsets.US_ASCII);
        }
        return null;
    }

    /**
     * Writes digits from the end of a 32-char buffer, taking the low shift bits each round and
     * shifting them off unsigned. With shift 3 and i = 65, the digits come out as 65 & 7 = 1, then
     * 8 & 7 = 0, then 1 & 7 = 1, giving "101". The do-while makes 0 produce "0".
     */
    private String toUnsignedString(int i, int shift) {
        char[] buf = new char[INT_BITS];
        int charPos = INT_BITS;
        int radix = 1 << shift;
        int mask = radix - 1;
        int number = i;
        do {
            buf[--charPos] = mDigits[number & mask];
            number >>>= shift;
        } while (number != 0);
        return new String(buf, charPos, (INT_BITS - charPos));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcbcheck);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Point point = EngineerDisplayManager.getDisplaySize(this);
        mDisplayWidth = point.x;
        mDisplayHeight = point.y;
        // If the starting 600-pixel code exceeds the screen in either dimension, zooming is
        // disabled and the base 300 x 300 size is used; otherwise the zoom tip toast is shown.
        if (mQrWidth > mDisplayWidth || mQrHeight > mDisplayHeight) {
            mZoom = 0;
            mQrWidth = QR_WIDTH;
            mQrHeight = QR_HEIGHT;
        } else {
            Toast.makeText(this,
                    getString(R.string.aftersale_zoom_tips), Toast.LENGTH_LONG).show();
        }

        Log.i(TAG, "mDisplayWidth=" + mDisplayWidth + ", mDisplayHeight=" + mDisplayHeight);

        mImageView = findViewById(R.id.iv_pcb_show);

        if (mImageView != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // First picks the direction: growing goes on while one more 300-pixel step
                    // stays strictly inside both display dimensions, shrinking goes on while the
                    // result stays at least 300, and reaching either limit flips it. On a 1080 x
                    // 2400 display, the first tap grows 600 to 900. A step to 1200 would exceed
                    // 1080, so the next taps shrink to 600, then 300. Then 0 would fall below 300,
                    // so it grows to 600 again.
                    if (mZoom == 1) {
                        if ((mQrWidth + QR_WIDTH < mDisplayWidth) &&
                                (mQrHeight + QR_HEIGHT < mDisplayHeight)) {
                            mZoom = 1;
                        } else {
                            mZoom = -1;
                        }
                    } else if (mZoom == -1) {
                        if ((mQrWidth - QR_WIDTH >= QR_WIDTH) &&
                                (mQrHeight - QR_HEIGHT >= QR_HEIGHT)) {
                            mZoom = -1;
                        } else {
                            mZoom = 1;
                        }
                    } else if (mZoom == 0) {
                        // With zoom disabled, taps neither resize nor redraw.
                        return;
                    }

                    if (mZoom == 1) {
                        mQrWidth += QR_WIDTH;
                        mQrHeight += QR_HEIGHT;
                    } else if (mZoom == -1) {
                        mQrWidth -= QR_WIDTH;
                        mQrHeight -= QR_HEIGHT;
                    }
                    // Redraws at the new size through the same handler path as the first render.
                    mHandler.sendEmptyMessage(SHOW_PRODUCT_INFO_BARCODE);
                }
            });
        }
        // Posts the first render after sizing is settled, then starts the auto-quit countdown.
        mHandler.sendEmptyMessage(SHOW_PRODUCT_INFO_BARCODE);
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finish and showing the toast after the activity
        // is gone.
        mCountDownTimer.cancel();
    }

}
