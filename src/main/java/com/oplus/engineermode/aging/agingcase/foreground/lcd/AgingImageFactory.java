/*
 * Builds full-screen test-pattern drawables for LCD aging, chosen by image name and sized to the
 * display's pixel width and height. Solid colours come back as ColorDrawable, the grey ramp as a
 * GradientDrawable and one picture from resources, while every line, checkerboard and dot pattern
 * is painted pixel by pixel into a fresh ARGB_8888 bitmap wrapped in a BitmapDrawable. The pattern
 * helpers share one scheme: a small colour array indexed by position modulo its length. Names with
 * no case return null, so callers must handle a missing drawable.
 */
package com.oplus.engineermode.aging.agingcase.foreground.lcd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.LCDAgingImageName;
import com.oplus.engineermode.utils.Log;

public class AgingImageFactory {

    private static final String TAG = "AgingImageFactory";

    private static final int DIVISION_COUNT = 6;
    /**
     * ROWS is the divisor of the width (6 blocks across) and COLS the divisor of the height (8
     * blocks down).
     */
    private static final int CHECKER_BOARD_BLOCK_ROWS = 6;
    private static final int CHECKER_BOARD_BLOCK_COLS = 8;

    /**
     * Grey with each channel at 0x40 (64); GREY_L127 below uses 0x7f (127).
     */
    private static final int GREY_L64 = Color.rgb(0x40, 0x40, 0x40);
    private static final int GREY_L127 = Color.rgb(0x7f, 0x7f, 0x7f);
    /**
     * Half-intensity purple and green for the flicker and G127 line patterns; this GREEN is 0x7f
     * green, distinct from the Color.GREEN used for the solid green screen.
     */
    private static final int PURPLE = Color.rgb(0x7f, 0x0, 0x7f);
    private static final int GREEN = Color.rgb(0x0, 0x7f, 0x0);

    public static Drawable getDrawable(Resources res, LCDAgingImageName imageKey) {
        Log.i(TAG, "getDrawable imageKey=" + imageKey.name());

        // Metrics are read for every key, but only the bitmap and gradient patterns use them;
        // solid colours fill whatever bounds they are given.
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        switch (imageKey) {
            case RED:
                return getRedDrawable();
            case GREEN:
                return getGreenDrawable();
            case BLUE:
                return getBlueDrawable();
            case BLACK:
                return getBlackDrawable();
            case WHITE:
                return getWhiteDrawable();
            case L64_GREY:
                return getGrey64Drawable();
            case V_GREY_SCALE:
                return getVerticalGreyGradientDrawable(width, height);
            case CHECKER_BOARD_0:
                return get0CheckerBoardDrawable(res, width, height);
            case CHECKER_BOARD_255:
                return get255CheckerBoardDrawable(res, width, height);
            case DOT_MATRIX:
                return getDotMatrixDrawable(res, width, height);
            case BLACK_WHITE_LINE:
                return getBlackWhiteHorizontalLineDrawable(res, width, height);
            case WHITE_BLACK_LINE:
                return getWhiteBlackHorizontalLineDrawable(res, width, height);
            case COMPLEX_IMAGE:
                return getDrawableFromImage(res, R.drawable.img_resource_04);
            case LINE_H_G127BK:
                return getBlackGreenHorizontalLineDrawable(res, width, height);
            case V_1X1_BAR:
                return getBlackGreyVerticalLineDrawable(res, width, height);
            case H_1X1_BAR:
                return getBlackGreyHorizontalLineDrawable(res, width, height);
            case FLICKER:
                return getPurpleGreenVerticalLineDrawable(res, width, height);
            // Names without a pattern here fall through to the null result.
            default:
                break;
        }

        return null;
    }

    private static Drawable getRedDrawable() {
        return getColorDrawable(Color.RED);
    }

    private static Drawable getGreenDrawable() {
        return getColorDrawable(Color.GREEN);
    }

    private static Drawable getBlueDrawable() {
        return getColorDrawable(Color.BLUE);
    }

    private static Drawable getBlackDrawable() {
        return getColorDrawable(Color.BLACK);
    }

    private static Drawable getWhiteDrawable() {
        return getColorDrawable(Color.WHITE);
    }

    private static Drawable getVerticalGreyGradientDrawable(int width, int height) {
        // Black at the top ramping to white at the bottom.
        return getColorVGradientDrawable(width, height, new int[] {Color.rgb(0x0, 0x0, 0x0), Color.rgb(0xff, 0xff, 0xff)});
    }

    private static Drawable getGrey64Drawable() {
        return getColorDrawable(GREY_L64);
    }

    /**
     * Loaded with a null theme and not resized to the display.
     */
    private static Drawable getDrawableFromImage(Resources res, int imgResId) {
        return res.getDrawable(imgResId, null);
    }

    /**
     * Paints one-pixel-wide columns, column i taking pattern[i % pattern.length]; with {BLACK,
     * GREY_L127}, columns 0, 2 and 4 are black and 1, 3 and 5 grey. Every column is painted, so
     * the transparent fill is fully covered.
     */
    private static Drawable getVerticalLineDrawable(Resources res, int width, int height, int[] pattern) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        for (int i = 0; i < width; i++) {
            paint.setColor(pattern[i % pattern.length]);
            canvas.drawRect(i, 0, i + 1, height, paint);
        }

        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Same as the vertical version but with one-pixel rows, row i taking pattern[i %
     * pattern.length]; {BLACK, WHITE} gives a black top row and {WHITE, BLACK} a white one.
     */
    private static Drawable getHorizontalLineDrawable(Resources res, int width, int height, int[] pattern) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        for (int i = 0; i < height; i++) {
            paint.setColor(pattern[i % pattern.length]);
            canvas.drawRect(0, i, width, i + 1, paint);
        }

        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Checkerboard whose bottom-left block is white, since block (0,0) takes pattern[0].
     */
    private static Drawable get0CheckerBoardDrawable(Resources res, int width, int height) {
        int[] pattern = {Color.WHITE, Color.BLACK};
        Bitmap bitmap = getCheckerBoardImage(width, height, pattern);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Same board with the colours swapped, so the bottom-left block is black.
     */
    private static Drawable get255CheckerBoardDrawable(Resources res, int width, int height) {
        int[] pattern = {Color.BLACK, Color.WHITE};
        Bitmap bitmap = getCheckerBoardImage(width, height, pattern);
        return new BitmapDrawable(res, bitmap);
    }

    private static Drawable getHorizontalColorBarDrawable(Resources res, int width, int height) {
        int[] checkerBoardPattern = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, GREY_L64, Color.WHITE};

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        int stepWidth = width / DIVISION_COUNT;
        for (int i = 0; i < DIVISION_COUNT; i++) {
            paint.setColor(checkerBoardPattern[i]);
            canvas.drawRect(stepWidth * i, 0, (i == DIVISION_COUNT - 1 ? width : stepWidth * (i + 1)), height, paint);
        }

        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Alternates colours per pixel by the parity of x + y, so pixel (0,0) is black and every
     * neighbour differs. It issues one drawPoint per pixel: 1080 x 2400 means 2592000 calls.
     */
    private static Drawable getDotMatrixDrawable(Resources res, int width, int height) {
        int[] pattern = {Color.BLACK, Color.WHITE};

        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                paint.setColor(pattern[(i + j) % 2]);
                canvas.drawPoint(i, j, paint);
            }
        }

        return new BitmapDrawable(res, bitmap);
    }

    private static Bitmap getCheckerBoardImage(int width, int height, int[] pattern) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Integer division gives 180 x 300 blocks on a 1080 x 2400 screen; any remainder goes to
        // the last column and the top band below.
        int stepWidth = width / CHECKER_BOARD_BLOCK_ROWS;
        int stepHeight = height / CHECKER_BOARD_BLOCK_COLS;

        for (int i = 0; i < CHECKER_BOARD_BLOCK_ROWS; i++) {
            for (int j = 0; j < CHECKER_BOARD_BLOCK_COLS; j++) {
                paint.setColor(pattern[(i + j) % pattern.length]);
                // Band j lies between height - stepHeight*j and height - stepHeight*(j+1),
                // counting up from the bottom edge; the last column stretches to width and the
                // last band to 0 so leftover pixels are covered. Example: width 1082 gives step
                // 180, and the sixth column spans 900 to 1082.
                canvas.drawRect(stepWidth * i, height - stepHeight * j,
                        (i == CHECKER_BOARD_BLOCK_ROWS - 1 ? width : stepWidth * (i + 1)), (j == CHECKER_BOARD_BLOCK_COLS - 1 ? 0 : height - stepHeight * (j + 1)), paint);
            }
        }

        return bitmap;
    }

    private static Drawable getBlackWhiteHorizontalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {Color.BLACK, Color.WHITE};
        return getHorizontalLineDrawable(res, width, height, linePattern);
    }

    private static Drawable getWhiteBlackHorizontalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {Color.WHITE, Color.BLACK};
        return getHorizontalLineDrawable(res, width, height, linePattern);
    }

    /**
     * Uses the half-intensity GREEN constant, not Color.GREEN.
     */
    private static Drawable getBlackGreenHorizontalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {Color.BLACK, GREEN};
        return getHorizontalLineDrawable(res, width, height, linePattern);
    }

    private static Drawable getBlackGreyVerticalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {Color.BLACK, GREY_L127};
        return getVerticalLineDrawable(res, width, height, linePattern);
    }

    private static Drawable getBlackGreyHorizontalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {Color.BLACK, GREY_L127};
        return getHorizontalLineDrawable(res, width, height, linePattern);
    }

    /**
     * Purple and green columns alternate on every pixel across the width.
     */
    private static Drawable getPurpleGreenVerticalLineDrawable(Resources res, int width, int height) {
        int[] linePattern = {PURPLE, GREEN};
        return getVerticalLineDrawable(res, width, height, linePattern);
    }

    private static Drawable getColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Linear top-to-bottom ramp between the given colours; setSize sets the drawable's intrinsic
     * size to the display dimensions.
     */
    private static Drawable getColorVGradientDrawable(int width, int height, int[] colors) {
        GradientDrawable drawableBG = new GradientDrawable();
        drawableBG.setShape(GradientDrawable.RECTANGLE);
        drawableBG.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawableBG.setSize(width, height);
        drawableBG.setColors(colors);
        drawableBG.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        return drawableBG;
    }
}
