/*
 * Builds a black-on-white QR code bitmap and also writes it as a JPEG into a private app file. The
 * Activity overload takes the camera framing rectangle and scales it down to get the image size.
 * It then resets the output file, opens a stream and hands everything to the stream overload. That
 * overload encodes the text with ZXing's QRCodeWriter, fills a pixel array and compresses the
 * bitmap into the stream. The Activity overload closes the stream afterwards, and null comes back
 * on empty content, a file that cannot be opened, or an encoding failure.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    private static final String QRCODE_FILE_NAME = "qr_code";
    private static final int COMPRESS_QUALITY = 100;

    public static final boolean DEBUG = false;

    /**
     * scale factor applied to the camera framing rect to get the qr_code size
     */
    private static final float QR_CODE_SCALE = 0.8277778F;

    public static Bitmap createQRImage(final Activity context, String content) {
        CameraManager mCameraManager;
        mCameraManager = new CameraManager(context.getApplicationContext());
        Rect frame = mCameraManager.getFramingRect();
        // Every edge coordinate is scaled, so width and height shrink by the same factor; e.g. a
        // frame spanning 100 to 700 becomes 82 to 579, a width of 497 instead of 600.
        frame.left = (int) (frame.left * QR_CODE_SCALE);
        frame.top = (int) (frame.top * QR_CODE_SCALE);
        frame.right = (int) (frame.right * QR_CODE_SCALE);
        frame.bottom = (int) (frame.bottom * QR_CODE_SCALE);

        int width = frame.right - frame.left;
        int height = frame.bottom - frame.top;

        // Empty or null content shows a toast and yields null before any file is touched.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, "content is null.", Toast.LENGTH_SHORT).show();
            return null;
        }
        boolean open = false;
        FileOutputStream out = null;
        try {
            File geFile = context.getDir("", Context.MODE_PRIVATE);
            File file = new File(geFile, QRCODE_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
            // Private mode replaces any earlier content of this file.
            out = context.openFileOutput(QRCODE_FILE_NAME, Context.MODE_PRIVATE);
            open = true;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "open file failed.");
        }
        // open is false only when openFileOutput threw, so out is non-null from here on, which the
        // finally block relies on.
        if (!open) {
            return null;
        }
        // The stream overload never closes the stream, so this finally closes it even when
        // encoding returns null.
        try {
            return createQRImage(content, width, height, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "close file failed.");
            }
        }
    }

    /**
     * The caller owns out and must close it; a null or empty url returns null without writing
     * anything.
     */
    public static Bitmap createQRImage(String url, final int width, final int height,
            OutputStream out) {
        try {
            if (url == null || "".equals(url)) {
                return null;
            }
            // 参数配置
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the strongest error correction, and margin 0 drops the quiet zone the
            // writer would otherwise add around the code.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);

            // 生成 BitMatrix
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height, hints);

            // 转成像素数组，然后生成 bitmap
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are row-major: (x, y) maps to y * width + x, e.g. x 3, y 2 with
                        // width 10 gives index 23, matching the stride passed to setPixels.
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // The JPEG bytes go into out, and the same bitmap is still returned to the caller.
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
            }
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures are logged and reported as null rather than thrown.
            Log.e(TAG, "e=" + e);
            return null;
        }
    }

}
