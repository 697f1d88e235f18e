/*
 * Full-screen view that cycles through test frames for a display check. The frames are solid red,
 * green, blue, white, black and grey, plus a generated grey-scale bitmap and two drawable images
 * when pictures are enabled. startShowing builds the frame list from enable flags and per-frame
 * delays, reloaded from shared preferences in ScreenComponentTest and ScreenUnitTest modes. Frames
 * advance by click or, in auto mode, every two seconds through a main-looper handler, and
 * onFinished runs after mRepeatTime passes. Setters must be called before startShowing, and the
 * owner calls onDestroy to drop pending messages.
 */
package com.oplus.engineermode.display.lcd.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.ArrayList;

public class LCDTestView extends View implements View.OnClickListener {
    private static final String TAG = "LCDTestView";
    /**
     * Interval in milliseconds between automatic frames; in auto mode each click also restarts it.
     */
    private static final long DURNNING = 2000;
    /**
     * Value for setRepeatTime that makes the frames loop without ever finishing.
     */
    public static final int INFINITE = -1;

    // mHandler message
    private static final int SHOWNEXT = 1001;
    private static final int RESET_CLICKABLE_STATE = 1002;

    // color view for testScreen
    private static final int COLOR_RED_PARAMETER = 0xFFFF0000;
    private static final int COLOR_GREEN_PARAMETER = 0xFF00FF00;
    private static final int COLOR_BLUE_PARAMETER = 0xFF0000FF;
    private static final int COLOR_WHITE_PARAMETER = 0xFFFFFFFF;
    private static final int COLOR_BLACK_PARAMETER = 0xFF000000;
    private static final int COLOR_GREY_PARAMETER = 0xFF808080;

    // image view for testScreen
    private static final int PICTURE_COLORSCALE_PARAMETER = R.drawable.chr_dia;
    private static final int PICTURE_FRUIT_PARAMETER = R.drawable.fruit;

    /**
     * Read whenever a frame is scheduled; switching it off makes the handler drop the next
     * SHOWNEXT, which ends the automatic chain.
     */
    private boolean mIsAutoShowing = false;
    private boolean mIsNeedPictureShow = false;
    private boolean mIsTouchable = false;
    private boolean mIsAgingMode = false;
    /**
     * Number of full passes through the list before onFinished is called.
     */
    private int mRepeatTime = 1;
    /**
     * Counts frames shown since startShowing, without wrapping. showNext takes it modulo the list
     * size to pick a frame and divides it by the list size to count passes.
     */
    private int mCurrentFrameIndex = 0;

    private OnFinishListener mOnFinishListener = null;
    private String mTestMode = null;
    /**
     * Frames of the current run, rebuilt by every startShowing and read by showNext.
     */
    private ArrayList<LcdTestElement> mTestResourceList = null;
    /**
     * False while a frame's delay runs; clicks are ignored until RESET_CLICKABLE_STATE sets it
     * back.
     */
    private boolean mNowClickable = true;
    /**
     * 0 shows every frame; COLOR_TYPE or PICTURE_TYPE shows only the frames of that type.
     */
    private int mShowType = 0;

    private boolean mRedEnable = true;
    private boolean mGreenEnable = true;
    private boolean mBlueEnable = true;
    private boolean mWhiteEnable = true;
    private boolean mBlackEnable = true;
    private boolean mGreyEnable = true;
    private boolean mGreyScaleEnable = true;
    private boolean mColorScaleEnable = true;
    private boolean mFruitEnable = true;

    /**
     * Per-frame delays in seconds, read from preferences; LcdTestElement.getDelay turns them into
     * milliseconds.
     */
    private int mRedDelay = 0;
    private int mGreenDelay = 0;
    private int mBlueDelay = 0;
    private int mWhiteDelay = 0;
    private int mBlackDelay = 0;
    private int mGreyDelay = 0;
    private int mGreyScaleDelay = 0;
    private int mColorScaleDelay = 0;
    private int mFruitDelay = 0;
    /**
     * Appended to both the component and the unit keys, so the red delay in unit mode is stored
     * under screen_unit_lcd_red_delay.
     */
    public static final String SCREEN_COMPONENT_LCD_DELAY_SUFFIX = "_delay";

    /**
     * Color Constants
     */
    public static final String SCREEN_COMPONENT_LCD_RED = "screen_component_lcd_red";
    public static final String SCREEN_COMPONENT_LCD_GREEN = "screen_component_lcd_green";
    public static final String SCREEN_COMPONENT_LCD_BLUE = "screen_component_lcd_blue";
    public static final String SCREEN_COMPONENT_LCD_WHITE = "screen_component_lcd_white";
    public static final String SCREEN_COMPONENT_LCD_BLACK = "screen_component_lcd_black";
    public static final String SCREEN_COMPONENT_LCD_GREY = "screen_component_lcd_grey";


    /**
     * Image Constants
     */
    public static final String SCREEN_COMPONENT_LCD_GREYSCALE = "screen_component_lcd_greyscale";
    public static final String SCREEN_COMPONENT_LCD_COLORSCALE = "screen_component_lcd_colorscale";
    public static final String SCREEN_COMPONENT_LCD_FRUIT = "screen_component_lcd_fruit";

    public static final String SCREEN_UNIT_LCD_RED = "screen_unit_lcd_red";
    public static final String SCREEN_UNIT_LCD_GREEN = "screen_unit_lcd_green";
    public static final String SCREEN_UNIT_LCD_BLUE = "screen_unit_lcd_blue";
    public static final String SCREEN_UNIT_LCD_WHITE = "screen_unit_lcd_white";
    public static final String SCREEN_UNIT_LCD_BLACK = "screen_unit_lcd_black";
    public static final String SCREEN_UNIT_LCD_GREY = "screen_unit_lcd_grey";

    public static final String SCREEN_UNIT_LCD_GREYSCALE = "screen_unit_lcd_greyscale";
    public static final String SCREEN_UNIT_LCD_COLORSCALE = "screen_unit_lcd_colorscale";
    public static final String SCREEN_UNIT_LCD_FRUIT = "screen_unit_lcd_fruit";

    /**
     * For SHOWNEXT the handler queues the next SHOWNEXT before calling showNext, so the chain
     * keeps going. When showNext finishes the last pass, its removeMessages cancels that queued
     * message and the chain ends. A SHOWNEXT arriving after auto mode is switched off is dropped,
     * which also ends the chain.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage(), msg = " + msg.what);
            if (SHOWNEXT == msg.what) {
                if (mIsAutoShowing) {
                    mHandler.removeMessages(SHOWNEXT);
                    mHandler.sendEmptyMessageDelayed(SHOWNEXT, DURNNING);
                    showNext();
                }
            } else if (RESET_CLICKABLE_STATE == msg.what) {
                mNowClickable = true;
            }
        }
    };

    public LCDTestView(Context context) {
        this(context, null);
    }

    public LCDTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LCDTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        mTestResourceList = new ArrayList<LcdTestElement>();
    }

    /**
     * Acts only when touch is enabled and no frame delay is pending. In auto mode the tap restarts
     * the two-second timer, so the next automatic frame comes a full interval after the tap.
     * Otherwise any queued SHOWNEXT is cleared before the frame is shown by hand.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick mNowClickable = " + mNowClickable);

        if (mIsTouchable && mNowClickable) {
            if (mIsAutoShowing) {
                mHandler.removeMessages(SHOWNEXT);
                mHandler.sendEmptyMessageDelayed(SHOWNEXT, DURNNING);
            } else {
                mHandler.removeMessages(SHOWNEXT);
            }
            showNext();
        }
    }

    /**
     * Clears both kinds of queued message so that none runs on the main looper after the owner is
     * done with the view.
     */
    public void onDestroy() {
        mHandler.removeMessages(SHOWNEXT);
        mHandler.removeMessages(RESET_CLICKABLE_STATE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Passes the new focus state to LcdRefreshRateManager each time focus changes, using the
        // View's own mContext field.
        LcdRefreshRateManager.switchADFRFactoryMode(mContext, hasWindowFocus);
    }

    /**
     * Shows the frame at mCurrentFrameIndex modulo the list size and advances the index. With 3
     * frames and a repeat time of 2, indexes 0 to 5 are shown; at index 6, 6 / 3 = 2 reaches the
     * repeat time, so queued SHOWNEXT messages are removed and onFinished runs instead.
     * mNowClickable is left false after finishing, and an empty list shows nothing.
     */
    public void showNext() {
        // Blocks clicks while this frame is set up; they are reopened at once or after the frame's
        // delay below.
        mNowClickable = false;
        LcdTestElement testElement;
        if (0 < mTestResourceList.size()) {
            testElement = mTestResourceList.get(mCurrentFrameIndex % mTestResourceList.size());
            if (INFINITE == mRepeatTime) {
                testElement.show();
                mCurrentFrameIndex++;
            } else {
                if (mCurrentFrameIndex / mTestResourceList.size() >= mRepeatTime) {
                    mHandler.removeMessages(SHOWNEXT);
                    if (null != mOnFinishListener) {
                        mOnFinishListener.onFinished();
                    }
                    return;
                } else {
                    testElement.show();
                    mCurrentFrameIndex++;
                }
            }

            // A positive delay holds the frame against clicks: a 3-second delay sends
            // RESET_CLICKABLE_STATE 3000 ms later. A reset still queued from an earlier frame is
            // removed first, so it cannot reopen clicks early.
            if (testElement.getDelay() > 0) {
                mHandler.removeMessages(RESET_CLICKABLE_STATE);
                mHandler.sendEmptyMessageDelayed(RESET_CLICKABLE_STATE, testElement.getDelay());
            } else {
                mNowClickable = true;
            }
        }
    }

    /**
     * Reloads settings, rebuilds the list, keeps only frames of mShowType when it is not 0, and
     * restarts from the first frame. mShowType is not reset here, so after startShowingColors or
     * startShowingPictures a later startShowing keeps that filter. An empty list calls onFinished
     * at once.
     */
    public void startShowing() {
        initParam();
        mTestResourceList.clear();
        initResource();
        if (mShowType != 0) {
            mTestResourceList.removeIf(element -> element.mType != mShowType);
        }
        if (0 == mTestResourceList.size()){
            Log.i(TAG, "test nothing");
            if (null != mOnFinishListener) {
                mOnFinishListener.onFinished();
            }
            return;
        }

        mCurrentFrameIndex = 0;
        // In auto mode the first frame comes from the handler, which also queues the following
        // one; otherwise the first frame is shown directly and the rest wait for clicks.
        if (mIsAutoShowing) {
            mHandler.removeMessages(SHOWNEXT);
            mHandler.sendEmptyMessage(SHOWNEXT);
        } else {
            showNext();
        }
    }

    /**
     * Outside the two named modes, the enable flags and delays keep their current values, which
     * start as all enabled with no delay. Component mode reads the screen_component keys and unit
     * mode the screen_unit keys; a missing key means enabled with a delay of 0.
     */
    private void initParam() {
        if ("ScreenComponentTest".equals(mTestMode)
                || "ScreenUnitTest".equals(mTestMode)) {
            boolean isComponentTest = "ScreenComponentTest".equals(mTestMode);
            SharedPreferences sharedPreferences = SharedPreferencesHelper
                    .getSharedPreferences(getContext());

            // color constants
            mRedEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_RED : LCDTestView.SCREEN_UNIT_LCD_RED, true);
            mGreenEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREEN : LCDTestView.SCREEN_UNIT_LCD_GREEN, true);
            mBlueEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_BLUE : LCDTestView.SCREEN_UNIT_LCD_BLUE, true);
            mWhiteEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_WHITE : LCDTestView.SCREEN_UNIT_LCD_WHITE, true);
            mBlackEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_BLACK : LCDTestView.SCREEN_UNIT_LCD_BLACK, true);
            mGreyEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREY : LCDTestView.SCREEN_UNIT_LCD_GREY, true);

            // picture constants
            mGreyScaleEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREYSCALE : LCDTestView.SCREEN_UNIT_LCD_GREYSCALE, true);
            mColorScaleEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_COLORSCALE : LCDTestView.SCREEN_UNIT_LCD_COLORSCALE, true);
            mFruitEnable = sharedPreferences
                    .getBoolean(isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_FRUIT : LCDTestView.SCREEN_UNIT_LCD_FRUIT, true);


            mRedDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_RED : LCDTestView.SCREEN_UNIT_LCD_RED)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mGreenDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREEN : LCDTestView.SCREEN_UNIT_LCD_GREEN)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mBlueDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_BLUE : LCDTestView.SCREEN_UNIT_LCD_BLUE)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mWhiteDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_WHITE : LCDTestView.SCREEN_UNIT_LCD_WHITE)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mBlackDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_BLACK : LCDTestView.SCREEN_UNIT_LCD_BLACK)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mGreyDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREY : LCDTestView.SCREEN_UNIT_LCD_GREY)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);

            mGreyScaleDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_GREYSCALE : LCDTestView.SCREEN_UNIT_LCD_GREYSCALE)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mColorScaleDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_COLORSCALE : LCDTestView.SCREEN_UNIT_LCD_COLORSCALE)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
            mFruitDelay = sharedPreferences
                    .getInt((isComponentTest ? LCDTestView.SCREEN_COMPONENT_LCD_FRUIT : LCDTestView.SCREEN_UNIT_LCD_FRUIT)
                            .concat(LCDTestView.SCREEN_COMPONENT_LCD_DELAY_SUFFIX), 0);
        }
    }

    /**
     * Adds frames in a fixed order: the six solid colours, then grey scale, colour scale and
     * fruit. The three pictures are added only after setNeedShowPicture(true).
     */
    private void initResource() {
        addTestElement(mRedEnable, COLOR_RED_PARAMETER, LcdTestElement.COLOR_TYPE, mRedDelay);
        addTestElement(mGreenEnable, COLOR_GREEN_PARAMETER, LcdTestElement.COLOR_TYPE, mGreenDelay);
        addTestElement(mBlueEnable, COLOR_BLUE_PARAMETER, LcdTestElement.COLOR_TYPE, mBlueDelay);
        addTestElement(mWhiteEnable, COLOR_WHITE_PARAMETER, LcdTestElement.COLOR_TYPE, mWhiteDelay);
        addTestElement(mBlackEnable, COLOR_BLACK_PARAMETER, LcdTestElement.COLOR_TYPE, mBlackDelay);
        addTestElement(mGreyEnable, COLOR_GREY_PARAMETER, LcdTestElement.COLOR_TYPE, mGreyDelay);

        if (mGreyScaleEnable && mIsNeedPictureShow) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            Bitmap greyScaleBitmap = GreyScaleImageFactory.getVerticalGreyScaleImage(dm.widthPixels,
                    dm.heightPixels);
            // The grey scale is generated at the display's current pixel size on every
            // startShowing and wrapped in a drawable; the other two pictures are drawable resource
            // IDs.
            Drawable greyScaleDrawable = new BitmapDrawable(getContext().getResources(), greyScaleBitmap);
            LcdTestElement element = new LcdTestElement(greyScaleDrawable, LcdTestElement.PICTURE_TYPE, mGreyScaleDelay);
            mTestResourceList.add(element);
        }
        addTestElement(mColorScaleEnable && mIsNeedPictureShow, PICTURE_COLORSCALE_PARAMETER,
                LcdTestElement.PICTURE_TYPE, mColorScaleDelay);
        addTestElement(mFruitEnable && mIsNeedPictureShow, PICTURE_FRUIT_PARAMETER,
                LcdTestElement.PICTURE_TYPE, mFruitDelay);
    }

    /**
     * For COLOR_TYPE, value is an ARGB colour rather than a resource ID; show passes it to
     * setBackgroundColor.
     */
    private void addTestElement(boolean isEnable, int value, int type, int delay) {
        if (isEnable) {
            LcdTestElement element = new LcdTestElement(value, type, delay);
            mTestResourceList.add(element);
        }
    }

    /**
     * Shows only the solid colours of the list.
     */
    public void startShowingColors() {
        mShowType = LcdTestElement.COLOR_TYPE;
        startShowing();
    }

    /**
     * Shows only the pictures of the list.
     */
    public void startShowingPictures() {
        mShowType = LcdTestElement.PICTURE_TYPE;
        startShowing();
    }

    public void stopShowing() {
        mHandler.removeMessages(SHOWNEXT);
    }

    public void setIsAutoShowing(boolean isAutoShowing) {
        this.mIsAutoShowing = isAutoShowing;
    }

    public void setIsTouchable(boolean isTouchable) {
        this.mIsTouchable = isTouchable;
    }

    public void setAgingMode(boolean isAgingMode) {
        this.mIsAgingMode = isAgingMode;
    }

    public void setNeedShowPicture(boolean isNeedShowPicture) {
        this.mIsNeedPictureShow = isNeedShowPicture;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.mOnFinishListener = onFinishListener;
    }

    public void setRepeatTime(int repeatTime) {
        this.mRepeatTime = repeatTime;
    }

    public void setTestMode(String mode) {
        mTestMode = mode;
    }

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * One frame: a colour or resource ID in mResourceId, or a ready Drawable, plus its type and
     * delay. startShowing's filter reads mType directly.
     */
    private class LcdTestElement {
        public static final int COLOR_TYPE = 1;
        public static final int PICTURE_TYPE = 2;

        private static final int SECOND_MILLIS = 1000;
        private int mResourceId = -1;
        private int mType = 0;
        private int mDelay = 0;
        private Drawable mDrawable;

        public LcdTestElement(int resourceId, int type, int delay) {
            mResourceId = resourceId;
            mType = type;
            mDelay = delay;
        }

        public LcdTestElement(Drawable drawable, int type, int delay) {
            mDrawable = drawable;
            mType = type;
            mDelay = delay;
        }

        private LcdTestElement() {
        }

        /**
         * A picture uses its Drawable when one was given and otherwise treats mResourceId as a
         * drawable resource; any other type only logs.
         */
        public void show() {
            if (COLOR_TYPE == mType) {
                LCDTestView.this.setBackgroundColor(mResourceId);
            } else if (PICTURE_TYPE == mType) {
                if (null != mDrawable){
                    LCDTestView.this.setBackground(mDrawable);
                } else {
                    LCDTestView.this.setBackgroundResource(mResourceId);
                }
            } else {
                Log.d(TAG, "not support!");
            }
        }

        /**
         * Seconds to milliseconds: a stored delay of 3 returns 3000.
         */
        public int getDelay() {
            return mDelay * SECOND_MILLIS;
        }
    }
}
