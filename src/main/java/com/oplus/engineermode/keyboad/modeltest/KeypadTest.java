/*
 * Activity that asks the user to press each enabled hardware key and, on devices with a
 * three-position alert slider, to move the slider through each enabled position; each key appears
 * as a label that is hidden once handled. initHashMap picks the enabled keys from feature flags,
 * screen-component preferences and the tri-stage intent extra, and builds both the key map and the
 * intercept bitmask. initLayout then adds one label per map entry, using the key code as the view
 * id. Key events reach the interceptor registered in onResume, and slider moves reach a Settings
 * observer. Both post a delayed MSG_KEY_HANDLED that removes the key, and an empty map leads to
 * MSG_TEST_PASS.
 */
package com.oplus.engineermode.keyboad.modeltest;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeypadTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String ALERT_SLIDER_MODE = "alert_slider_mode";
    private static final String TAG = "KeypadTest";

    private static final String TEST_MODE = "TestMode";
    private static final String TRI_STAGE_KEY_TEST_MODE = "TRI_STAGE_KEY";

    private static final int PADDING_RIGHT = 5;

    private static final int KEY_PER_ROM = 1;

    private static final int SEND_TEST_PASS_MESSAGE_DELAY = 500;
    private static final int SEND_KEY_HANDLED_DELAY = 200;

    private static final int MSG_TEST_PASS = 2;
    private static final int MSG_KEY_HANDLED = 3;

    /**
     * Slider positions get these codes so they share the map and the view-id lookup used for real
     * keys.
     */
    private static final int KEYCODE_TRIKEY_NORMAL = 1000;
    private static final int KEYCODE_TRIKEY_DONTDISTURB = 1001;
    private static final int KEYCODE_TRIKEY_MUTE = 1002;

    private boolean mIsTriStageKeyTestMode = false;

    /**
     * Bitmask built in initHashMap and passed to the interceptor on every onResume; it stays 0
     * when only slider positions are enabled.
     */
    private int mKeyEventInterceptMode;
    private boolean mIsInScreenComponent = false;

    private boolean mHomeKeyEnable = true;
    private boolean mMenuKeyEnable = true;
    private boolean mBackKeyEnable = true;
    private boolean mPowerKeyEnable = true;
    private boolean mVolUpKeyEnable = true;
    private boolean mVolDownKeyEnable = true;
    private boolean mNormalKeyEnable = false;
    private boolean mDontDisturbKeyEnable = false;
    private boolean mMuteKeyEnable = false;
    private HashMap<Integer, String> mKeyValues;
    private RelativeLayout mButtonLayout;

    /**
     * Bound to the main looper, so label visibility and map changes happen on the UI thread
     * whichever thread the callbacks run on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_TEST_PASS:
                    // Outside model and extra test runs the activity simply closes; inside them
                    // onTestPassed reports the result.
                    if (!isInModelTest() && !isInExtraTest()) {
                        KeypadTest.this.finish();
                    } else {
                        onTestPassed();
                    }
                    break;
                case MSG_KEY_HANDLED:
                    // obj carries the key's label view and arg1 its key code, as packed by
                    // obtainMessage in both posting paths.
                    View keyView = (View) msg.obj;
                    int keycode = msg.arg1;
                    Log.i(TAG, "handled key : " + keycode);
                    keyView.setVisibility(View.INVISIBLE);
                    // Removing a code that is already gone leaves the map unchanged, so a key
                    // handled twice cannot shrink the count twice.
                    mKeyValues.remove(keycode);
                    // After the last label is handled, the pass message follows 500 ms later.
                    if (mKeyValues.size() <= 0) {
                        Toast.makeText(
                                KeypadTest.this, "all keys have been pressed",
                                Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS, SEND_TEST_PASS_MESSAGE_DELAY);
                    }
                    break;
            }
        }
    };
    private final ContentObserver mTrikeyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Values 1, 2 and 3 map to mute, do-not-disturb and normal; any other value leaves
            // triKeyCode at -1.
            int state = Settings.Global.getInt(getContentResolver(), ALERT_SLIDER_MODE, -1);
            Log.i(TAG, "ss state : " + state);
            int triKeyCode = -1;
            switch (state) {
                case 1:
                    triKeyCode = KEYCODE_TRIKEY_MUTE;
                    break;

                case 2:
                    triKeyCode = KEYCODE_TRIKEY_DONTDISTURB;
                    break;

                case 3:
                    triKeyCode = KEYCODE_TRIKEY_NORMAL;
                    break;
            }
            // Null when the state was unmapped (findViewById with -1 finds nothing) or when that
            // position has no label, so such changes are ignored.
            View doNowDisturbView = findViewById(triKeyCode);
            if (doNowDisturbView != null) {
                if ((triKeyCode == KEYCODE_TRIKEY_MUTE)
                        || (triKeyCode == KEYCODE_TRIKEY_DONTDISTURB)
                        || (triKeyCode == KEYCODE_TRIKEY_NORMAL)) {
                    // The queue holds at most one MSG_KEY_HANDLED, shared by keys and the slider.
                    // A second change within 200 ms cancels the pending one and queues nothing, so
                    // a position counts only if no other change follows within the delay.
                    if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        mHandler.removeMessages(MSG_KEY_HANDLED);
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_KEY_HANDLED,
                                        triKeyCode, 0, doNowDisturbView),
                                SEND_KEY_HANDLED_DELAY);
                    }
                } else {
                    if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        mHandler.removeMessages(MSG_KEY_HANDLED);
                    }
                }
            }
        }
    };
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                // Key whose down event arrived while nothing was pending; -1 means no press is
                // being tracked.
                private int mKeycodeCurrent = -1;

                @Override
                public void onKeyEvent(KeyEvent event) {
                    int keycode = event.getKeyCode();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Keys without a label are not enabled and are ignored on both down and
                        // up.
                        View keyView = findViewById(keycode);
                        if (keyView != null) {
                            Log.i(TAG, "onKeyDown keycode_current = " + mKeycodeCurrent);
                            // A press that starts while a handled message is pending cancels that
                            // message and tracks nothing. For example, A down, A up (posts A),
                            // then B down within 200 ms removes A's message and sets -1; B's up
                            // then fails the match below, so neither key counts.
                            if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                mHandler.removeMessages(MSG_KEY_HANDLED);
                                mKeycodeCurrent = -1;
                            } else {
                                mKeycodeCurrent = keycode;
                            }
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        View keyView = findViewById(keycode);
                        Log.i(TAG, "onKeyUp keycode_current = " + mKeycodeCurrent);
                        if (keyView != null) {
                            // A release counts only when it matches the tracked down; it then
                            // posts the handled message after 200 ms, or cancels one that is
                            // already pending.
                            if (mKeycodeCurrent == keycode) {
                                if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                    mHandler.removeMessages(MSG_KEY_HANDLED);
                                } else {
                                    mHandler.sendMessageDelayed(
                                            mHandler.obtainMessage(MSG_KEY_HANDLED, keycode, 0,
                                                    keyView), SEND_KEY_HANDLED_DELAY);
                                }
                            } else {
                                mKeycodeCurrent = -1;
                                if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                    mHandler.removeMessages(MSG_KEY_HANDLED);
                                }
                            }
                        }
                    }
                }
            });

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Reset, pass and fail finish the activity with result codes 2, 1 and 3.
        switch (v.getId()) {
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad_test2);
        setTitle(R.string.keypad_test);
        // The observer is registered only when the slider is supported and is unregistered in
        // onDestroy under the same flag. Slider positions are enabled by default here, but
        // initHashMap may override them from screen-component preferences.
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(ALERT_SLIDER_MODE), false, mTrikeyObserver);
            // The tri-stage mode comes from a TestMode extra equal to TRI_STAGE_KEY; initHashMap
            // then drops all hardware keys.
            if (getIntent().hasExtra(TEST_MODE)
                    && TRI_STAGE_KEY_TEST_MODE.equals(getIntent().getStringExtra(TEST_MODE))) {
                Log.i(TAG, "tri stage key mode");
                mIsTriStageKeyTestMode = true;
            }
            mNormalKeyEnable = true;
            mDontDisturbKeyEnable = true;
            mMuteKeyEnable = true;
        }
        // The judgement buttons are hidden outside model tests, or when a navigation bar is
        // supported.
        if (!isInModelTest() || BaseFeatureOptions.isSupportNavigationBar(this)) {
            mButtonLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            mButtonLayout.setVisibility(View.GONE);
        }

        initResources();
        String summary = getModelTestSummary();
        if (summary != null) {
            Log.i(TAG, "model_test_summary : " + summary);
            // A ScreenComponentTest summary switches key selection to stored preferences, so this
            // must be set before initHashMap runs.
            mIsInScreenComponent = summary.equals("ScreenComponentTest");
        }
        // initLayout iterates mKeyValues, so the map must be built first.
        initHashMap();

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            getContentResolver().unregisterContentObserver(mTrikeyObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keys are intercepted only while the activity is resumed; the mask is fixed once onCreate
        // has run.
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyEventInterceptor.registerKeyEventInterceptor(mKeyEventInterceptMode);
    }

    private void initHashMap() {
        mKeyValues = new HashMap<>();

        // In screen-component runs each key comes from a stored preference; home, recent and back
        // default to enabled and the rest to disabled.
        if (mIsInScreenComponent) {
            mHomeKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_home", true);
            mMenuKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_menu", true);
            mBackKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_back", true);
            mPowerKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_power", false);
            mVolDownKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_voldown", false);
            mVolUpKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_key_volup", false);
            mNormalKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_trikey_normal", false);
            mDontDisturbKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_trikey_dontdisturb", false);
            mMuteKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean(
                    "screen_component_trkey_mute", false);
        } else {
            // With a navigation bar, home, recent and back are not tested.
            if (BaseFeatureOptions.isSupportNavigationBar(this)) {
                mMenuKeyEnable = false;
                mHomeKeyEnable = false;
                mBackKeyEnable = false;
            }
        }

        // Tri-stage mode overrides both branches above, leaving only the slider positions.
        if (mIsTriStageKeyTestMode) {
            mHomeKeyEnable = false;
            mMenuKeyEnable = false;
            mBackKeyEnable = false;
            mPowerKeyEnable = false;
            mVolUpKeyEnable = false;
            mVolDownKeyEnable = false;
        }

        // intercept mode bits: power 0x1, home 0x2, recent 0x4, back 0x8, vol down 0x10, vol up 0x20
        if (mHomeKeyEnable) {
            // For example, home, back and vol up give 0x2 | 0x8 | 0x20 = 0x2A.
            mKeyValues.put(KeyEvent.KEYCODE_HOME, "home");
            mKeyEventInterceptMode |= 0x2;
        }
        if (mMenuKeyEnable) {
            mKeyValues.put(KeyEvent.KEYCODE_APP_SWITCH, "recent");
            mKeyEventInterceptMode |= 0x4;
        }
        if (mBackKeyEnable) {
            mKeyValues.put(KeyEvent.KEYCODE_BACK, "back");
            mKeyEventInterceptMode |= 0x8;
        }
        if (mPowerKeyEnable) {
            mKeyValues.put(KeyEvent.KEYCODE_POWER, "power");
            mKeyEventInterceptMode |= 0x1;
        }
        if (mVolDownKeyEnable) {
            mKeyValues.put(KeyEvent.KEYCODE_VOLUME_DOWN, "vol_down");
            mKeyEventInterceptMode |= 0x10;
        }
        if (mVolUpKeyEnable) {
            mKeyValues.put(KeyEvent.KEYCODE_VOLUME_UP, "vol_up");
            mKeyEventInterceptMode |= 0x20;
        }

        // Slider entries add no intercept bit because their changes arrive through the Settings
        // observer.
        if (mNormalKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_NORMAL, "normal");
        }
        if (mDontDisturbKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_DONTDISTURB, "do_not_disturb");
        }
        if (mMuteKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_MUTE, "mute");
        }

        // With no key enabled, the test passes after 500 ms without any input.
        if (mKeyValues.size() <= 0) {
            mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS, SEND_TEST_PASS_MESSAGE_DELAY);
        }
    }

    private void initLayout() {
        // Nine rows, one per entry; the map holds at most nine entries (six hardware keys and
        // three slider positions), so the index stays in range.
        int linearId[] = {R.id.keypad_first, R.id.keypad_second, R.id.keypad_third,
                R.id.keypad_fourth, R.id.keypad_fifth, R.id.keypad_sixth, R.id.keypad_seventh,
                R.id.keypad_eighth, R.id.keypad_ninth};
        int linearIndex = 0;

        // HashMap iteration order is unspecified, so labels do not appear in insertion order.
        Iterator<Map.Entry<Integer, String>> iter = mKeyValues.entrySet().iterator();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            View linear = findViewById(linearId[linearIndex++]);
            TextView textView = (TextView) layoutInflater.inflate(
                    R.layout.earphone_text, null);
            // The key code becomes the view id, which is how the callbacks find a label and decide
            // whether a key is enabled.
            textView.setId(entry.getKey());
            textView.setPadding(0, 0, PADDING_RIGHT, 0);
            textView.setText(entry.getValue());
            ((LinearLayout) linear).addView(textView);
        }
    }

    private void initResources() {
        //init test buttons
        Button pass = (Button) findViewById(R.id.pass);
        pass.setOnClickListener(this);
        // Pass is hidden but keeps its listener; reset and fail stay as the layout defines them.
        pass.setVisibility(View.GONE);
        Button reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        Button fail = (Button) findViewById(R.id.fail);
        fail.setOnClickListener(this);
    }
}
