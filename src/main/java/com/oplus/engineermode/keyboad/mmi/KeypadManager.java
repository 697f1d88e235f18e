/*
 * Runs a key test driven by MMI commands. Command 25 shows a full-screen overlay and starts
 * collecting key codes. Command 26 removes the overlay and reports the codes collected. Command
 * 6152 returns calibration data read from a vendor file. Key presses arrive through a
 * KeyEventInterceptor observer and, when the three-stage key feature is on, through a settings
 * observer that maps alert-slider positions to synthetic codes 1000 to 1002. Both paths add to the
 * shared mKeySet under its lock, rebuild the on-screen list and copy codes into mKeyPressed, and
 * handleCommand always ends by sending the response.
 */
package com.oplus.engineermode.keyboad.mmi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

public class KeypadManager extends CommandExcutor {
    private static final String TAG = "KeypadManager";

    private static final String KEYCODE_PREFFIX = "keycode";
    private static final String ALERT_SLIDER_MODE = "alert_slider_mode";
    private static final String NEW_LINE = "\n";
    /**
     * Values of the alert_slider_mode global setting that the observer matches; each maps to one
     * of the synthetic key codes below.
     */
    private static final int KEY_STATE_TRIKEY_MUTE = 1;
    private static final int KEY_STATE_TRIKEY_DONTDISTURB = 2;
    private static final int KEY_STATE_TRIKEY_NORMAL = 3;

    /**
     * Synthetic codes recorded for slider positions: state 3 becomes 1000, state 2 becomes 1001
     * and state 1 becomes 1002.
     */
    private static final int KEYCODE_TRIKEY_NORMAL = 1000;
    private static final int KEYCODE_TRIKEY_DONTDISTURB = 1001;
    private static final int KEYCODE_TRIKEY_MUTE = 1002;
    /**
     * Number of finger lifts on the overlay button needed to close the test by hand; it is reset
     * each time the overlay is added.
     */
    private static final int MANUAL_QUICK_CLICK_COUNT = 5;

    private static final String TRI_KEY_STATE_CALI_DATA_PATH =
            "/mnt/vendor/persist/engineermode/tri_state_hall_data";

    private Context mContext;
    private final WindowManager mWindowManager;
    private TextView mTextView;

    /**
     * Distinct key codes seen since the last command 25. Code holds the lock on the set itself
     * while reading or adding, because the slider observer may run off the main thread.
     */
    private final HashSet<Integer> mKeySet = new HashSet<>();
    /**
     * Up to ten codes copied from mKeySet in the set's iteration order, rewritten from index 0 on
     * each new key. Codes past the tenth appear on screen but are not reported by command 26.
     * Slots beyond the set size keep their old value, which is 0 after resetKeyState.
     */
    private final int[] mKeyPressed = new int[10];
    private FloatLinearLayout mInnerLayout = null;
    private final KeyEventInterceptor mKeyEventInterceptor;

    /**
     * Built with a null handler, so onChange is delivered off the main thread; only the TextView
     * update is posted to the main looper.
     */
    private final ContentObserver mTrikeyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A missing setting yields -1, which falls to the default branch and records key code
            // 0.
            int state = Settings.Global.getInt(mContext.getContentResolver(),
                    ALERT_SLIDER_MODE, -1);
            Log.i(TAG, "onChange state : " + state);

            int keyEventcode = 0;
            switch (state) {
                case KEY_STATE_TRIKEY_NORMAL:
                    keyEventcode = KEYCODE_TRIKEY_NORMAL;
                    break;
                case KEY_STATE_TRIKEY_MUTE:
                    keyEventcode = KEYCODE_TRIKEY_MUTE;
                    break;
                case KEY_STATE_TRIKEY_DONTDISTURB:
                    keyEventcode = KEYCODE_TRIKEY_DONTDISTURB;
                    break;
                default:
                    break;
            }
            final String finalKeyCodeInfo;
            synchronized (mKeySet) {
                mKeySet.add(keyEventcode);
                Log.i(TAG, "onKeyEvent [" + keyEventcode + "]");
                int i = 0;
                // The text is rebuilt as the tip plus one "keycode<N>" line per set member, e.g.
                // the tip followed by "keycode1001" after the slider moves to state 2.
                String keyCodeInfo = mContext.getResources().getString(R.string.mmi_key_test_tip);
                for (int keycode : mKeySet) {
                    Log.i(TAG, "mKeySet [" + keycode + "]");
                    keyCodeInfo = keyCodeInfo + KEYCODE_PREFFIX + keycode + NEW_LINE;
                    if (i < mKeyPressed.length) {
                        mKeyPressed[i++] = keycode;
                    }
                }
                // Copied to a final local so the posted Runnable can read it after the lock is
                // released.
                finalKeyCodeInfo = keyCodeInfo;
            }
            Handler tmpHandler = new Handler(mContext.getMainLooper());
            tmpHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextView != null) {
                        mTextView.setText(finalKeyCodeInfo);
                    }
                }
            });
        }
    };

    private Button mButton = null;
    private int mManualQuickClickCount = MANUAL_QUICK_CLICK_COUNT;


    public KeypadManager(Context context) {
        super(context);
        mContext = context;

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Observer for intercepted key events; only ACTION_DOWN is recorded, so a press and its
        // release count once.
        mKeyEventInterceptor = new KeyEventInterceptor(mContext, TAG,
                new OplusKeyEventManager.OnKeyEventObserver() {
                    @Override
                    public void onKeyEvent(final KeyEvent keyEvent) {
                        Log.i(TAG, keyEvent.toString());
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            Handler tmpHandler = new Handler(Looper.getMainLooper());
                            // Unlike the slider path, all set and array work runs on the main
                            // thread here, so the TextView can be updated inside the lock.
                            tmpHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "onKey [" + keyEvent.getKeyCode() + "]");
                                    synchronized (mKeySet) {
                                        mKeySet.add(keyEvent.getKeyCode());
                                        int i = 0;
                                        String keyCodeInfo =
                                                mContext.getResources().getString(
                                                        R.string.mmi_key_test_tip);
                                        for (int keycode : mKeySet) {
                                            keyCodeInfo = keyCodeInfo + KEYCODE_PREFFIX + keycode
                                                    + NEW_LINE;
                                            if (i < mKeyPressed.length) {
                                                mKeyPressed[i++] = keycode;
                                            }
                                        }
                                        if (mTextView != null) {
                                            mTextView.setText(keyCodeInfo);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // The response starts from the request, and unrecognised commands still send it back with
        // nothing added.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            // Any previous overlay is removed first so repeated start commands do not stack
            // windows, and the recorded keys are cleared before the interceptor is registered.
            case 25:
                removeView();
                mKeySet.clear();
                resetKeyState();
                mKeyEventInterceptor.registerKeyEventInterceptor(127);
                boolean result = addView();
                // If the overlay could not be shown, the interceptor is released again so keys are
                // not captured without a visible test.
                if (!result) {
                    mKeyEventInterceptor.unregisterKeyEventInterceptor();
                }
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            // Reports the ten-slot mKeyPressed array both as compatible bytes and as a
            // "pressed_key" parameter, e.g. "[24, 25, 0, 0, 0, 0, 0, 0, 0, 0]" after two keys.
            case 26:
                removeView();
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseData(Utils.toByteArray(mKeyPressed));
                response.appendParameter("pressed_key",
                        Arrays.toString(mKeyPressed));
                break;
            // Reports PASS even when the file is missing or empty; in that case no "cali"
            // parameter or data is attached.
            case 6152:
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                byte[] bytes = EngineerHidlHelper.readVendorFile(TRI_KEY_STATE_CALI_DATA_PATH);
                if (bytes == null || bytes.length <= 0) {
                    break;
                }
                String dataString = new String(bytes, StandardCharsets.UTF_8);
                // Commas and semicolons both split values, so "a,b;c" becomes three entries.
                String[] respDatas = dataString.split("[,;]");
                Log.i(TAG, Arrays.toString(respDatas));
                response.appendParameter("cali", respDatas);
                response.setCompatibleResponseData(Utils.toByteArray(respDatas));
                break;
            default:
                break;
        }
        sendResponse(response);
    }

    private void resetKeyState() {
        Arrays.fill(mKeyPressed, 0);
    }

    /**
     * Registers the slider observer, builds or reuses the views and attaches them as a full-screen
     * overlay. Returns false when WindowManager rejects the window, leaving mInnerLayout null.
     */
    private boolean addView() {
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(ALERT_SLIDER_MODE), false, mTrikeyObserver);
        }
        // Views are created only when no layout exists; removeView always leaves the layout null,
        // so each start through command 25 builds fresh views.
        if (mInnerLayout == null) {
            mInnerLayout = new FloatLinearLayout(mContext);
            mButton = new Button(mContext);
            mTextView = new TextView(mContext);
        }

        // The countdown restarts with every new overlay.
        mManualQuickClickCount = MANUAL_QUICK_CLICK_COUNT;
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, event.toString());
                Log.d(TAG, "quick button onTouch(), mManualQuickClickCount = "
                        + mManualQuickClickCount);
                // Only finger lifts count, and the listener returns true to consume every touch.
                // Example: after four lifts the label shows 1, and the fifth reaches 0, removing
                // the overlay and releasing the interceptor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mManualQuickClickCount--;
                    if (mManualQuickClickCount == 0) {
                        removeView();
                        mKeyEventInterceptor.unregisterKeyEventInterceptor();
                    }
                }
                mButton.setText(mContext.getString(
                        R.string.manual_quick, mManualQuickClickCount));
                return true;
            }
        });
        mButton.setText(mContext.getString(
                R.string.manual_quick, mManualQuickClickCount));
        mButton.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.SP_26));
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextColor(mContext.getResources().getColor(R.color.text_color_default, null));
        mTextView.setText(R.string.mmi_key_test_tip);
        mTextView.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.SP_26));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_default, null));

        LinearLayout.LayoutParams textparams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        mInnerLayout.addView(mButton, textparams);
        mInnerLayout.addView(mTextView, textparams);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        // Returns true for every key delivered to the view, so none is passed on; recording is
        // done by the interceptor, not here.
        mInnerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, event.toString());
                return true;
            }
        });

        // window type 2021 is a hidden system overlay type
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        2021,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT);
        // Pins orientation so the overlay does not rotate with the device during the test.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        params.setTitle("ENG_KEY_TEST_VIEW");

        boolean result;
        try {
            mWindowManager.addView(mInnerLayout, params);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "addView failed!", e);
            result = false;
            // Clearing the layout makes the next addView build new views.
            mInnerLayout = null;
        }

        return result;
    }

    /**
     * Unregisters the slider observer and detaches the overlay if it is attached. The finally
     * block clears mInnerLayout even when detaching throws, and with nothing shown the call only
     * unregisters the observer.
     */
    private void removeView() {
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED && (mTrikeyObserver != null)) {
            mContext.getContentResolver().unregisterContentObserver(mTrikeyObserver);
        }
        if (mInnerLayout != null) {
            try {
                if (mInnerLayout.isAttachedToWindow()) {
                    mWindowManager.removeView(mInnerLayout);
                }
            } catch (Exception e) {
                Log.e(TAG, "dismissDialog failed!", e);
            } finally {
                mInnerLayout = null;
            }
        }
    }
}
