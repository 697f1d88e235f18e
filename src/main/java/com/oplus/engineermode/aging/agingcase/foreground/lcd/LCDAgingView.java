/*
 * Cycles this view's background through a list of LCD aging schedule items, repeats the list a set
 * number of times, and reports progress to a callback. triggerDisplaySwitch starts the sequence by
 * posting a message to a main-looper handler, or advances it when auto mode is off. The handler
 * walks a shared iterator and skips items whose isSwitch() is false. For each item it shows, a
 * worker thread builds the drawable, the background is set on the main thread, and after the
 * configured delay the callback is told the item is done. The list and settings are read while the
 * sequence runs, so set them before triggering.
 */
package com.oplus.engineermode.aging.agingcase.foreground.lcd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oplus.engineermode.aging.constant.LCDAgingImageName;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdDisplayScheduleItem;
import com.oplus.engineermode.utils.Log;

import java.util.Iterator;
import java.util.List;

public class LCDAgingView extends LinearLayout implements View.OnAttachStateChangeListener {
    private static final String TAG = "LCDAgingView";
    /**
     * Converts the per-item delay, which the setter takes in seconds, to milliseconds.
     */
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    private static final int MSG_SWITCH_TO_NEXT_IMAGE = 100001;

    /**
     * Items to show, in order; this list is iterated again from the start on each repeat pass.
     */
    private List<LcdDisplayScheduleItem> mLcdDisplayScheduleItems;
    /**
     * Seconds between showing an item and reporting it done; for example, 3 gives a 3000 ms
     * postDelayed.
     */
    private int mDisplaySwitchDelay;
    /**
     * Number of full passes wanted; the list stops repeating once the pass count reaches it, so a
     * target of 0 or 1 still runs exactly one pass.
     */
    private int mDisplaySwitchRepeatTarget;
    /**
     * Goes up by one each time the iterator runs out.
     */
    private int mDisplaySwitchRepeatCount;
    /**
     * When true, each finished item sends the next message itself; when false, the sequence waits
     * for another triggerDisplaySwitch call.
     */
    private boolean mDisplaySwitchAutoMode;
    /**
     * Position in the current pass, shared by triggerDisplaySwitch and the handler.
     */
    private Iterator<LcdDisplayScheduleItem> mAgingImageNameIterator;

    private LCDAgingDisplaySwitchCallback mLCDAgingDisplaySwitchCallback;

    /**
     * Runs on the main looper, so advancing the iterator and every callback below happen on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage message.what=" + msg.what + ", i am " + hashCode());
            if (msg.what == MSG_SWITCH_TO_NEXT_IMAGE) {
                if (mAgingImageNameIterator.hasNext()) {
                    LcdDisplayScheduleItem item = mAgingImageNameIterator.next();
                    Log.i(TAG, item.toString());
                    if (item.isSwitch()) {
                        // The drawable is built on a worker thread; only the background change and
                        // the callbacks are posted back.
                        new Thread() {
                            @Override
                            public void run() {
                                LCDAgingImageName currentImageName = item.getImageName();
                                Drawable backgroundDrawable = AgingImageFactory.getDrawable(getResources(), currentImageName);
                                Runnable setBackgroundRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG, "setBackground currentImageName=" + currentImageName);
                                        setBackground(null);
                                        setBackground(backgroundDrawable);
                                    }
                                };
                                // post and postDelayed here resolve to the enclosing Handler, so
                                // both runnables run on the main looper in the order posted: the
                                // image is shown first, and the done callback fires delay seconds
                                // later.
                                post(setBackgroundRunnable);
                                Runnable callbackRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLCDAgingDisplaySwitchCallback != null) {
                                            mLCDAgingDisplaySwitchCallback.onItemSwitchDone(currentImageName);
                                        }
                                        if (mDisplaySwitchAutoMode) {
                                            // Also resolves to the handler, which continues the
                                            // chain with the next item.
                                            sendEmptyMessage(MSG_SWITCH_TO_NEXT_IMAGE);
                                        }
                                    }
                                };
                                postDelayed(callbackRunnable, mDisplaySwitchDelay * ONE_SECOND_IN_MILLIS);
                            }
                        }.start();
                    } else {
                        // Items not marked to switch are skipped at once, with no delay and no
                        // callback.
                        sendEmptyMessage(MSG_SWITCH_TO_NEXT_IMAGE);
                    }
                } else {
                    // The iterator is exhausted, so one full pass is complete. For example, with
                    // target 2 the first pass gives count 1 and restarts; the second gives count 2
                    // and ends with onListSwitchRepeatDone.
                    ++mDisplaySwitchRepeatCount;
                    if (mLCDAgingDisplaySwitchCallback != null) {
                        mLCDAgingDisplaySwitchCallback.onListSwitchDone(mDisplaySwitchRepeatCount);
                    }
                    if (mDisplaySwitchRepeatCount < mDisplaySwitchRepeatTarget) {
                        mAgingImageNameIterator = mLcdDisplayScheduleItems.iterator();
                        sendEmptyMessage(MSG_SWITCH_TO_NEXT_IMAGE);
                    } else {
                        if (mLCDAgingDisplaySwitchCallback != null) {
                            mLCDAgingDisplaySwitchCallback.onListSwitchRepeatDone();
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    public LCDAgingView(Context context) {
        super(context);
        // Only this constructor registers the view as its own attach-state listener, so only views
        // built this way forward attach and detach events to the callback.
        addOnAttachStateChangeListener(this);
    }

    public LCDAgingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCDAgingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LCDAgingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDisplayScheduleItemList(List<LcdDisplayScheduleItem> lcdDisplayScheduleItems) {
        mLcdDisplayScheduleItems = lcdDisplayScheduleItems;
    }

    public void setDisplaySwitchDelay(int delay) {
        mDisplaySwitchDelay = delay;
    }

    public void setLCDAgingDisplaySwitchCallback(LCDAgingDisplaySwitchCallback callback) {
        mLCDAgingDisplaySwitchCallback = callback;
    }

    public void setDisplaySwitchRepeatTarget(int repeatTarget) {
        mDisplaySwitchRepeatTarget = repeatTarget;
    }

    public void setDisplaySwitchAutoMode(boolean autoMode) {
        mDisplaySwitchAutoMode = autoMode;
    }

    /**
     * Returns silently on a null or empty list. The iterator is created only on the first call, so
     * later calls continue from the current position instead of restarting. In manual mode, each
     * call shows the next switch item, or finishes the pass if none is left.
     */
    public void triggerDisplaySwitch() {
        Log.i(TAG, "triggerDisplaySwitch, i am " + hashCode());
        if (mLcdDisplayScheduleItems == null || mLcdDisplayScheduleItems.isEmpty()) {
            return;
        }
        if (mAgingImageNameIterator == null) {
            mAgingImageNameIterator = mLcdDisplayScheduleItems.iterator();
        }
        mHandler.sendEmptyMessage(MSG_SWITCH_TO_NEXT_IMAGE);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.i(TAG, "onViewAttachedToWindow, i am " + hashCode());
        if (mLCDAgingDisplaySwitchCallback != null) {
            mLCDAgingDisplaySwitchCallback.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.i(TAG, "onViewDetachedFromWindow, i am " + hashCode());
        if (mLCDAgingDisplaySwitchCallback != null) {
            mLCDAgingDisplaySwitchCallback.onViewDetachedFromWindow();
        }
    }
}
