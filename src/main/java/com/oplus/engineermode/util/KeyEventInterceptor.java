/*
 * Wraps OplusKeyEventManager so a caller can claim a chosen set of hardware keys under its caller
 * name, passing along the supplied observer, and later release them. A bitmask picks the keys, and
 * registerKeyEventInterceptor turns it into a key-code map. mIsIntercepted tracks whether a
 * registration is active, so register and unregister must alternate.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

public class KeyEventInterceptor {
    private static final String TAG = "KeyEventInterceptor";
    /**
     * Used as a mode bit (0x40) alongside the KEY_MODE_ flags rather than as a KeyEvent key code;
     * KEY_MODE_FULL_MASK 0x7F covers all seven bits.
     */
    public static final int KEYCODE_HEADSETHOOK = 0x40;
    public static final int KEY_MODE_POWER = 0x01;
    public static final int KEY_MODE_HOME = 0x02;
    public static final int KEY_MODE_APP_SWITCH = 0x4;
    public static final int KEY_MODE_BACK = 0x8;
    public static final int KEY_MODE_VOLUME_DOWN = 0x10;
    public static final int KEY_MODE_VOLUME_UP = 0x20;
    public static final int KEY_MODE_FULL_MASK = 0x7F;
    private final Context mContext;
    private final String mCaller;
    private OplusKeyEventManager.OnKeyEventObserver mOnKeyEventObserver;

    /**
     * True between a successful register and a successful unregister.
     */
    private boolean mIsIntercepted;

    public KeyEventInterceptor(
            Context context,
            String caller,
            OplusKeyEventManager.OnKeyEventObserver onKeyEventObserver) {
        mContext = context;
        mCaller = caller;
        mOnKeyEventObserver = onKeyEventObserver;
        // A null observer is replaced by one that only logs, so the manager always receives a
        // non-null observer.
        if (onKeyEventObserver == null) {
            mOnKeyEventObserver = new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, "ignored key event : " + event.toString());
                }
            };

        }
    }


    /**
     * Mode 0x09 (POWER|BACK), for example, maps KEYCODE_POWER and KEYCODE_BACK, while mode 0, or
     * only bits above 0x7F, gives an empty map and false. Returns false without calling the
     * manager when already registered; any exception is logged and reported as false.
     */
    public boolean registerKeyEventInterceptor(int mode) {
        Log.i(TAG, "registerKeyEventInterceptor mode = " + mode);
        if (mIsIntercepted) {
            Log.i(TAG, "registerKeyEventInterceptor already intercepted");
            return false;
        }
        try {
            ArrayMap<Integer, Integer> configsMap = new ArrayMap<>();
            if ((mode & KEY_MODE_POWER) != 0) {
                configsMap.put(KeyEvent.KEYCODE_POWER, 0);
            }
            if ((mode & KEY_MODE_HOME) != 0) {
                configsMap.put(KeyEvent.KEYCODE_HOME, 0);
            }
            if ((mode & KEY_MODE_APP_SWITCH) != 0) {
                configsMap.put(KeyEvent.KEYCODE_APP_SWITCH, 0);
            }
            if ((mode & KEY_MODE_BACK) != 0) {
                configsMap.put(KeyEvent.KEYCODE_BACK, 0);
            }
            if ((mode & KEY_MODE_VOLUME_DOWN) != 0) {
                configsMap.put(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
            }
            if ((mode & KEY_MODE_VOLUME_UP) != 0) {
                configsMap.put(KeyEvent.KEYCODE_VOLUME_UP, 0);
            }
            if ((mode & KEYCODE_HEADSETHOOK) != 0) {
                configsMap.put(KeyEvent.KEYCODE_HEADSETHOOK, 0);
            }
            if (configsMap.isEmpty()) {
                Log.d(TAG, "registerKeyEventInterceptor configsMap is empty");
                return false;
            }
            boolean result = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(
                    mContext,
                    mCaller,
                    mOnKeyEventObserver,
                    configsMap);
            Log.d(TAG, "registerKeyEventInterceptor result = " + result);
            // Only a true result marks the interceptor active.
            mIsIntercepted = result;
            return result;
        } catch (Exception e) {
            Log.e(TAG, "registerKeyEventInterceptor error , ", e);
            return false;
        }

    }

    public boolean unregisterKeyEventInterceptor() {
        Log.i(TAG, "unregisterKeyEventInterceptor");
        if (!mIsIntercepted) {
            Log.i(TAG, "unregisterKeyEventInterceptor not intercepted yet");
            return false;
        }
        try {
            boolean result = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(
                    mContext,
                    mCaller,
                    mOnKeyEventObserver);
            Log.d(TAG, "unregisterKeyEventInterceptor result = " + result);
            // The interceptor stays active if unregister fails, so a later unregister can retry.
            mIsIntercepted = !result;
            return result;
        } catch (Exception e) {
            Log.e(TAG, "unregisterKeyEventInterceptor error , ", e);
            return false;
        }
    }
}
