/*
 * Runs a full-screen manual display test that shows a fixed sequence of test patterns and lets the
 * operator set the LCD backlight level while watching them. Each double tap on the full-size image
 * view steps through six solid grey levels, a vertical grey-scale bitmap, plain white and a
 * black-and-white bitmap, then starts again. The brightness level is shared by three inputs: the
 * seek bar applies it at once, while volume keys and vertical drags post the
 * mUpdateBrightnessLevel runnable after 500 ms, and that runnable clamps and applies the level.
 * onResume records the current brightness and mode before any test level is applied, and onPause
 * cancels pending updates and writes those values back.
 */
package com.oplus.engineermode.display.lcd.manualtest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.GreyScaleImageFactory;
import com.oplus.engineermode.display.sdk.constants.BacklightManager;

import java.util.Locale;

public class GreyScaleTest extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "GreyScaleTest";

    /**
     * Red, green and blue channel value (0 to 255) for each of the six solid grey screens, shown
     * in this order by cases 0 to 5 of switchImage.
     */
    private static final int[] GREY_SCALE_ARRAY = {16, 32, 48, 64, 80, 100};

    private DisplayMetrics mDisplayMetrics;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mTipsTextView;
    private TextView mTvInfo;
    private SeekBar mSeekBrightness;
    /**
     * Number of pattern switches so far; switchImage takes it modulo 9 to pick the next pattern,
     * so the sequence wraps after nine double taps.
     */
    private int mSwitchCount;

    /**
     * Sentinel meaning no brightness or mode is currently saved. restoreBrightness captures a
     * value only when its field holds this sentinel, and resetLcdBrightness sets the field back to
     * it after restoring, so each resume and pause pair saves once and restores once.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private BacklightManager mLightsManager;

    private GestureDetector mGestureDetector;
    /**
     * Requested backlight level, shared by the key, scroll and seek-bar handlers. The key and
     * scroll paths may push it outside the min to max range until mUpdateBrightnessLevel clamps
     * it; the seek-bar path stays inside the range set on the bar.
     */
    private int mCurrentBrightnessLevel;
    private int mMinBrightnessLevel;
    private int mMaxBrightnessLevel;
    /**
     * Main-looper handler that carries the delayed brightness updates; onPause clears everything
     * queued on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String CONFIRMED = "confirmed";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which is called later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

        mImageView = new ImageView(this);
        // Touches on the image go to the gesture detector. Making the view long-clickable lets the
        // view consume the down event itself, so the rest of each gesture keeps reaching onTouch
        // even though onDown returns false.
        mImageView.setOnTouchListener(this);
        mImageView.setLongClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mImageView, layoutParams);

        mTextView = new TextView(this);
        mTextView.setTextSize(30);
        // Instruction text that stays on screen until the first double tap hides it in
        // switchImage.
        mTextView.setText(R.string.grey_scale_test_tips);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.leftMargin = 10;
        textLayoutParams.rightMargin = 10;
        relativeLayout.addView(mTextView, textLayoutParams);

        mTipsTextView = new TextView(this);
        mTipsTextView.setTextSize(20);
        mTipsTextView.setTextColor(Color.argb(192, 192, 192, 192));
        // The label that names the current pattern stays hidden until the first pattern is shown.
        mTipsTextView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tipsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tipsLayoutParams.rightMargin = 25;
        tipsLayoutParams.topMargin = 25;
        relativeLayout.addView(mTipsTextView, tipsLayoutParams);

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(relativeLayout, llParam);
        mDisplayMetrics = this.getResources().getDisplayMetrics();
        mGestureDetector = new GestureDetector(this, this);
        mLightsManager = new BacklightManager(this);
        // The seek bar maps its progress from 0 to max minus min onto this range. For example,
        // with a range of 10 to 255 the bar runs from 0 to 245, and progress 0 means level 10.
        mMinBrightnessLevel = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mMaxBrightnessLevel = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // Starts at the minimum level; the update that onResume posts applies this level when the
        // screen first appears.
        mCurrentBrightnessLevel = mMinBrightnessLevel;
        mSeekBrightness = new SeekBar(this);
        mSeekBrightness.setMax(mMaxBrightnessLevel - mMinBrightnessLevel);
        mSeekBrightness.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams layoutParamsSeekBrightness = new RelativeLayout.LayoutParams(
                880, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsSeekBrightness.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsSeekBrightness.topMargin = 150;
        relativeLayout.addView(mSeekBrightness, layoutParamsSeekBrightness);

        mTvInfo = new TextView(this);
        mTvInfo.setTextSize(20);
        RelativeLayout.LayoutParams textLayoutParamsInfo = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParamsInfo.addRule(RelativeLayout.ALIGN_START);
        textLayoutParamsInfo.topMargin = 80;
        relativeLayout.addView(mTvInfo, textLayoutParamsInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume press moves the level by one step and restarts the 500 ms delay, so a run of
        // quick presses applies only the final level once the presses pause. The range clamp
        // happens later, in the runnable.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mCurrentBrightnessLevel--;
                mHandler.removeCallbacks(mUpdateBrightnessLevel);
                mHandler.postDelayed(mUpdateBrightnessLevel, 500);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mCurrentBrightnessLevel++;
                mHandler.removeCallbacks(mUpdateBrightnessLevel);
                mHandler.postDelayed(mUpdateBrightnessLevel, 500);
            }
        }
        // After the level is recorded, the key event still goes on to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars so the patterns fill the whole screen; onPause resets them.
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
        // Records the brightness and mode to put back on pause before the posted update changes
        // them. The post runs only after onResume returns.
        restoreBrightness();
        mHandler.post(mUpdateBrightnessLevel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued updates are cancelled first, so a pending delayed brightness change cannot run
        // after the saved values have been written back.
        mHandler.removeCallbacksAndMessages(null);
        resetLcdBrightness();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    /**
     * Moves to the next test pattern. It hides the instruction text, shows the tip label, chooses
     * a pattern from mSwitchCount % 9 and then counts the switch. For example, after nine switches
     * mSwitchCount is 9, 9 % 9 is 0, and the screen returns to grey level 16.
     */
    private void switchImage() {
        if (mTextView != null) {
            if (mTextView.getVisibility() != View.GONE) {
                mTextView.setVisibility(View.GONE);
            }
        }
        if (mTipsTextView != null) {
            mTipsTextView.setVisibility(View.VISIBLE);
            switch (mSwitchCount % 9) {
                case 0:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[0]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[0], GREY_SCALE_ARRAY[0],
                            GREY_SCALE_ARRAY[0]));
                    break;

                case 1:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[1]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[1], GREY_SCALE_ARRAY[1],
                            GREY_SCALE_ARRAY[1]));
                    break;

                case 2:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[2]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[2], GREY_SCALE_ARRAY[2],
                            GREY_SCALE_ARRAY[2]));
                    break;

                case 3:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[3]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[3], GREY_SCALE_ARRAY[3],
                            GREY_SCALE_ARRAY[3]));
                    break;

                case 4:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[4]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[4], GREY_SCALE_ARRAY[4],
                            GREY_SCALE_ARRAY[4]));
                    break;

                case 5:
                    mTipsTextView.setText(String.format(Locale.US, "%d", GREY_SCALE_ARRAY[5]));
                    mImageView.setBackgroundColor(Color.rgb(GREY_SCALE_ARRAY[5], GREY_SCALE_ARRAY[5],
                            GREY_SCALE_ARRAY[5]));
                    break;

                case 6:
                    mTipsTextView.setText(R.string.grey_scale_tips);
                    // This bitmap is sized to the display's pixel width and height so it fills the
                    // screen. A new bitmap is made each time this case is reached.
                    Bitmap vertical = GreyScaleImageFactory.getVerticalGreyScaleImage(
                            mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), vertical);
                    mImageView.setBackground(bitmapDrawable);
                    break;

                case 7:
                    // The white screen hides the tip label and shows no text.
                    mTipsTextView.setVisibility(View.INVISIBLE);
                    mImageView.setBackgroundColor(Color.WHITE);
                    break;

                case 8:
                    mTipsTextView.setText(R.string.black_white_tips);
                    Bitmap blackWhite = GreyScaleImageFactory.getBlackWhiteImage(
                            mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    BitmapDrawable blackWhiteDrawable = new BitmapDrawable(getResources(), blackWhite);
                    mImageView.setBackground(blackWhiteDrawable);
                    break;

                default:
                    break;
            }
            // The counter moves only inside this block, so it advances only while the tip label
            // exists.
            mSwitchCount++;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the image is handed to the gesture detector, which calls back into
        // onScroll and onDoubleTap below.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.i(TAG, String.format(Locale.US, "onScroll distanceX=%f, distanceY=%f",
                distanceX, distanceY));
        // The cast happens before the division, so the distance is cut to whole pixels and then
        // divided by 10, rounding toward zero. A drag step with distanceY 25.7 adds 2, while a
        // step smaller than 10 pixels in either direction adds nothing. Dragging upward gives a
        // positive distanceY and raises the level.
        mCurrentBrightnessLevel += (int) (distanceY) / 10;
        mHandler.removeCallbacks(mUpdateBrightnessLevel);
        mHandler.postDelayed(mUpdateBrightnessLevel, 500);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i(TAG, "onDoubleTap");
        // The detector calls this on the UI thread, where runOnUiThread runs the task at once. The
        // check skips the switch while the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((!isFinishing()) && (mImageView != null)) {
                    switchImage();
                }
            }
        });
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Applies the pending level. It clamps mCurrentBrightnessLevel to the min to max range in
     * place, so later key or drag steps start from the clamped value, then sets the backlight and
     * shows the level. For example, a level of max + 3 after three volume-up presses at the top is
     * stored back as max.
     */
    private Runnable mUpdateBrightnessLevel = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (mLightsManager != null) {
                if (mCurrentBrightnessLevel < mMinBrightnessLevel) {
                    mCurrentBrightnessLevel = mMinBrightnessLevel;
                }
                if (mCurrentBrightnessLevel > mMaxBrightnessLevel) {
                    mCurrentBrightnessLevel = mMaxBrightnessLevel;
                }
                setLcdBackLightBrightness(mCurrentBrightnessLevel);
                mTvInfo.setText(String.format(Locale.US, "%s%d",
                        getString(R.string.lcd_bright), mCurrentBrightnessLevel));
            }
        }
    };

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    /**
     * Saves rather than applies: it reads the current backlight level and brightness mode into the
     * old-value fields, each one only if nothing is saved there yet.
     */
    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mLightsManager != null) {
            if (mOldBrightness == INVALID_SETTING_PARAMETER) {
                mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
            }
        }
        if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldBrightnessMode = BacklightManager.getLcdBrightnessMode(this);
        }
    }

    /**
     * Writes the saved level and then the saved mode back, and marks each one as unsaved, so a
     * second call without a new save does nothing.
     */
    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mLightsManager != null) {
            if (mOldBrightness != INVALID_SETTING_PARAMETER) {
                mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
                mOldBrightness = INVALID_SETTING_PARAMETER;
            }
        }
        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            BacklightManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = INVALID_SETTING_PARAMETER;
        }
    }

    /**
     * Every brightness change passes through here, so the mode is forced to manual on each change
     * if it is not already manual. resetLcdBrightness later puts back the mode that was saved.
     */
    private void setLcdBackLightBrightness(int value) {
        Log.i(TAG, "setLcdBackLightBrightness " + value);
        // switch to manual mode so the chosen level is not overridden
        if (BacklightManager.getLcdBrightnessMode(this) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            BacklightManager.setLcdBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        if (mLightsManager != null) {
            mLightsManager.setLcdBackLightBrightness(this, value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mSeekBrightness) {
            Log.i(TAG, "onProgressChanged : progress = " + progress);
            // Progress 0 maps to the minimum level. This path applies the level at once, without
            // the 500 ms delay, and needs no clamp because progress cannot go above max minus min.
            mCurrentBrightnessLevel = (progress + mMinBrightnessLevel);
            setLcdBackLightBrightness(mCurrentBrightnessLevel);
            mTvInfo.setText(String.format(Locale.US, "%s%d",
                    getString(R.string.lcd_bright), mCurrentBrightnessLevel));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
