/*
 * Renders text into Android bitmaps with ZXing, either as a QR code in chosen colours or as a
 * black-on-white CODE_128 barcode. Each path encodes the text to a BitMatrix, copies every cell
 * into a row-major ARGB int array and passes that array to Bitmap.setPixels. Null or empty input
 * gives null, and so does a WriterException, which is logged.
 */
package com.oplus.engineermode.core.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.oplus.engineermode.utils.Log;

import java.util.Hashtable;

public class BarCodeHelper {
    private static final String TAG = "BarCodeHelper";

    public static Bitmap createCustomiseQRCode(String content, int width, int height, int backgroundColor,
                                               int foregroundColor) {
        Bitmap bitmap = null;
        try {
            // Null or empty content returns null before any encoding work.
            if ((content == null) || "".equals(content) || (content.length() < 1)) {
                Log.e(TAG, "content invalid");
                return null;
            }
            // 配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // UTF-8 lets non-ASCII text be encoded. Level H is the highest error correction,
            // tolerating roughly 30% damage at the cost of a denser code. MARGIN 1 keeps a
            // one-module quiet zone instead of ZXing's wider default.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 1);
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
                    height, hints);
            // pixels数组里存放的就是二维码数据
            int[] pixels = new int[width * height];
            // QRCodeWriter returns a matrix at least as large as the requested width and height,
            // so reading width by height cells stays in range. Cell (x, y) goes to y*width+x; for
            // example, x 3 and y 2 in a 100-wide image land at index 203.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = foregroundColor;
                    } else {
                        pixels[y * width + x] = backgroundColor;
                    }
                }
            }
            // ARGB_8888 keeps the alpha of the supplied colours, and the stride equals the width
            // because rows are packed with no padding.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (WriterException e) {
            // After an encoding error the bitmap is still null, so the caller receives null.
            Log.i(TAG, e.getMessage());
        }

        return bitmap;
    }

    /**
     * Draws black modules on a white background.
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        return createCustomiseQRCode(content, width, height, Color.WHITE, Color.BLACK);
    }

    public static Bitmap creatLinearBarcode(String text, int width, int height) {
        if ((text == null) || "".equals(text) || (text.length() < 1)) {
            Log.e(TAG, "content invalid");
            return null;
        }
        String contents = text;
        BarcodeFormat format = BarcodeFormat.CODE_128;
        return encodeAsBitmap(contents, format, width, height);
    }

    /**
     * Passes no hints, so ZXing's default margin applies. The bitmap takes the returned matrix's
     * size rather than the requested one, because a one-dimensional writer widens the matrix when
     * the content needs more modules than desiredWidth allows.
     */
    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
                                         int desiredWidth, int desiredHeight) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, null);
        } catch (WriterException e) {
            Log.i(TAG, e.getMessage());
        }
        if (result == null) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                // Set cells become opaque black and the rest opaque white, written row by row
                // starting at offset y*width.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
