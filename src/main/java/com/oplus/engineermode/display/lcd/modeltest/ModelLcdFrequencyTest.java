/*
 * Runs a refresh-rate check by scrolling a strip of full-width images back and forth at a raised
 * panel refresh rate. onCreate reads a test duration from shared preferences and builds one image
 * per two units of duration by cycling through four drawables, laid side by side. onResume hides
 * system UI, asks for 120 Hz or else 90 Hz, and starts an endlessly reversing animator that
 * scrolls across the whole strip. onPause cancels it, calls setLCMFrequency with false and
 * restores system UI. In model test mode, the animator's second repeat reports a pass.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;

public class ModelLcdFrequencyTest extends ModelTestItemBaseActivity {
    private static final String TAG = "ModelLcdFrequencyTest";
    /**
     * Preference key whose value is stored as a string and parsed to an int in onCreate.
     */
    private static final String SCREEN_UNIT_LCD_FREQUENCY_TEST_DURATION = "lcd_frequency_test_duration";
    private static final int[] IMG_RES_LIST = new int[]{R.drawable.img_resource_01, R.drawable.img_resource_02,
            R.drawable.fruit, R.drawable.img_resource_04};
    private HorizontalScrollView mHorizontalScrollView;
    private ValueAnimator mValueAnimator;
    /**
     * Counts animator repeats; it is reset to 1 each time a scroll starts, so a resumed activity
     * needs two fresh repeats before it passes.
     */
    private int mCurrentCount;
    private int[] mImgResArray;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Default duration, kept when parsing the stored value throws; a missing key yields the string
     * default "10", which gives the same value.
     */
    private int mDuration = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.model_lcd_frequency_layout);
        mHorizontalScrollView = findViewById(R.id.display_scroll_view);
        LinearLayout linearLayout = findViewById(R.id.display_gallery_layout);
        mDisplayMetrics = getResources().getDisplayMetrics();
        Context context = this;
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(context);
        try {
            mDuration = Integer.parseInt(sharedPreferences.getString(SCREEN_UNIT_LCD_FREQUENCY_TEST_DURATION, "10"));
            Log.i(TAG, "mDuration = " + mDuration);
        } catch (java.lang.Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // One image per two duration units, rounded down; for example, a duration of 10 gives 5
        // images and 7 gives 3.
        mImgResArray = new int[mDuration / 2];

        // Fills the array with whole copies of the four drawables, then a partial copy. With 5
        // slots, size is 1 and remain is 1, giving 01, 02, fruit, 04, 01.
        int size = mImgResArray.length / IMG_RES_LIST.length;
        int remain = mImgResArray.length % IMG_RES_LIST.length;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                System.arraycopy(IMG_RES_LIST, 0, mImgResArray, i * IMG_RES_LIST.length, IMG_RES_LIST.length);
            }
        }
        if (remain > 0) {
            System.arraycopy(IMG_RES_LIST, 0, mImgResArray, size * IMG_RES_LIST.length, remain);
        }

        for (int imgRes : mImgResArray) {
            ImageView imageView = new ImageView(this);
            // Each image is exactly one screen wide, so the strip's width is the image count times
            // widthPixels, which is what dx in onResume relies on.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(imgRes);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(imageView, mLayoutParams);
        }
    }

    private void smoothScrollByAnim(final int dx, int du) {
        mCurrentCount = 1;
        // Animates a fraction from 0 to 1 over du milliseconds; REVERSE with INFINITE repeats
        // makes it run forward, then back, until cancelled.
        mValueAnimator = ValueAnimator.ofInt(0, 1).setDuration(du);
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The scroll position is the fraction times dx, so one pass runs from the first
                // image to the point where the last image fills the screen.
                float moveValue = dx * valueAnimator.getAnimatedFraction();
                mHorizontalScrollView.scrollTo((int) moveValue, 0);
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                Log.i(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                Log.i(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
                Log.i(TAG, "onAnimationRepeat");
                if (isInModelTest()) {
                    // Post-increment: the first repeat sees 1, the second sees 2 and passes, and
                    // later ones see 3 or more. So onTestPassed runs once per start, after one
                    // forward and one backward pass.
                    if (mCurrentCount++ == 2) {
                        onTestPassed();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Log.i(TAG, "onAnimationStart");
            }
        });
        mValueAnimator.start();
    }

    private void stopScroll() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
        Context context = getApplicationContext();

        // 120 Hz takes priority when both are supported; if neither is, no rate is requested but
        // the scroll still runs.
        if (LcdRefreshRateManager.isDisplayRefreshRate120HZSupport(context)) {
            LcdRefreshRateManager.setLCMFrequency(this, true, LcdRefreshRateManager.REFRESH_RATE_120HZ);
        } else if (LcdRefreshRateManager.isDisplayRefreshRate90HZSupport(context)) {
            LcdRefreshRateManager.setLCMFrequency(this, true, LcdRefreshRateManager.REFRESH_RATE_90HZ);
        }

        if (mImgResArray == null || mDisplayMetrics == null) {
            return;
        }
        // Scrolls by all images but one, since the last image stays in view at the end. With 5
        // images on a 1080-pixel screen, dx is 4320 and du is 5000 ms.
        int dx = mDisplayMetrics.widthPixels * (mImgResArray.length - 1);
        int du = 1000 * mImgResArray.length;
        smoothScrollByAnim(dx, du);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling ends the infinite repeats; onResume then builds a new animator and resets the
        // repeat count.
        stopScroll();
        LcdRefreshRateManager.setLCMFrequency(this, false, 2);
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }
}
