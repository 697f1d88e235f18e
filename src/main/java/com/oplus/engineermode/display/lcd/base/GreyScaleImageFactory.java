/*
 * Draws test bitmaps in ARGB_8888 at a given size. It makes nine grey steps from 0xFF down to
 * 0x20, either stacked top to bottom or side by side, and a black-and-white split. Each call
 * returns a new bitmap, and the class keeps no state beyond the shared grey table.
 */
package com.oplus.engineermode.display.lcd.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GreyScaleImageFactory {
    private static final int[] GREY_SCALE_ARRAY = new int[]{0xFF, 0xDC, 0xC3, 0xAA, 0x87, 0x6E, 0x55, 0x3C, 0x20};

    public static Bitmap getVerticalGreyScaleImage(int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap greyScaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas drawingCanvas = new Canvas(greyScaleBitmap);
        drawingCanvas.drawColor(Color.TRANSPARENT);
        // Bands run the full width, each deltaY rows tall, stacked from 0xFF at the top. For
        // height 2400, deltaY is 266 and the nine bands cover 2394 rows.
        int deltaY = height / GREY_SCALE_ARRAY.length;
        for (int i = 0; i < GREY_SCALE_ARRAY.length; i++) {
            int color = GREY_SCALE_ARRAY[i];
            paint.setColor(Color.rgb(color, color, color));
            drawingCanvas.drawRect(0, deltaY * i, width, deltaY * (i + 1), paint);
        }
        if (GREY_SCALE_ARRAY.length * deltaY < height) {
            // The paint still holds the last grey, so the leftover rows (6 in that example) are
            // filled with 0x20.
            drawingCanvas.drawRect(0, GREY_SCALE_ARRAY.length * deltaY, width, height, paint);
        }
        return greyScaleBitmap;
    }

    /**
     * The same nine greys as vertical bands, from 0xFF at the left to 0x20 at the right; the
     * columns left over by the integer division take the last grey.
     */
    public static Bitmap getHorizontalGreyScaleImage(int width, int height) {
        Paint paint = new Paint();
        Bitmap greyScaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas drawingCanvas = new Canvas(greyScaleBitmap);
        int deltaX = width / GREY_SCALE_ARRAY.length;
        for (int i = 0; i < GREY_SCALE_ARRAY.length; i++) {
            int color = GREY_SCALE_ARRAY[i];
            paint.setColor(Color.rgb(color, color, color));
            int right = (i == GREY_SCALE_ARRAY.length - 1) ? width : deltaX * (i + 1);
            drawingCanvas.drawRect(deltaX * i, 0, right, height, paint);
        }
        return greyScaleBitmap;
    }

    /**
     * Black upper half and white lower half, for checking the contrast at the border.
     */
    public static Bitmap getBlackWhiteImage(int width, int height) {
        Paint paint = new Paint();
        Bitmap blackWhiteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas drawingCanvas = new Canvas(blackWhiteBitmap);
        paint.setColor(Color.BLACK);
        // Integer halving gives the extra row of an odd height to white: height 2401 yields 1200
        // black and 1201 white rows.
        drawingCanvas.drawRect(0, 0, width, height / 2, paint);
        paint.setColor(Color.WHITE);
        drawingCanvas.drawRect(0, height / 2, width, height, paint);
        return blackWhiteBitmap;
    }
}
