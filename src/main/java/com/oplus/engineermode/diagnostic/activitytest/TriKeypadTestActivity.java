/*
 * Runs a test of a three-position slider: each enabled position gets a label, and the test
 * finishes once every position has been seen. onCreate fills mKeyValues and then builds one label
 * per entry. Each label's view id is the position's keycode. Two sources report positions: key
 * events from the interceptor, which is registered only while the activity is resumed, and, when
 * THREE_STAGE_KEY_SUPPORTED, changes to the global alert_slider_mode setting. Both sources post a
 * delayed MSG_KEY_HANDLED to mHandler. The handler turns the label green and drops the entry. When
 * mKeyValues is empty, it posts MSG_TEST_PASS, which calls finish().
 */
package com.oplus.engineermode.diagnostic.activitytest;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TriKeypadTestActivity extends ModelTestItemBaseActivity {

    private static final String TAG = "TriKeypadTestActivity";
    private int mKeyEventInterceptMode;
    /**
     * True only when the model test summary equals "ScreenComponentTest". In that case initHashMap
     * reads one shared-preference flag per position instead of enabling all three.
     */
    private boolean mIsInScreenComponent = false;
    private boolean mNormalKeyEnable = true;
    private boolean mDontDisturbKeyEnable = true;
    private boolean mMuteKeyEnable = true;
    /**
     * Maps a keycode to its label text for each position that has not passed yet. Entries are
     * removed as positions pass, so an empty map means the test has passed.
     */
    private HashMap<Integer, String> mKeyValues;
    private static final int KEY_PER_ROM = 1;
    /**
     * Holds the keycode whose down event the interceptor last accepted, or DEFAULT_KEY when none
     * is pending. An up event counts only if its keycode matches this value.
     */
    private int mKeycodeCurrent = DEFAULT_KEY;

    /**
     * These keycodes also become the label view ids, so findViewById(keyCode) finds a label only
     * for positions that were enabled.
     */
    private static final int KEYCODE_TRIKEY_DONTDISTURB = 1001;
    private static final int KEYCODE_TRIKEY_MUTE = 1002;
    private static final int KEYCODE_TRIKEY_NORMAL = 1000;

    /**
     * Both delays are in milliseconds for Handler.sendMessageDelayed.
     */
    private static final int SEND_TEST_PASS_MESSAGE_DELAY = 500;
    private static final int MSG_TEST_PASS = 2;
    private static final int MSG_KEY_HANDLED = 3;
    private static final int SEND_KEY_HANDLED_DELAY = 200;
    private static final int PADDING_RIGHT = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_trikeypad_test);
        setTitle(R.string.tri_keypad_test);

        String modelTestSummary = getModelTestSummary();
        if (modelTestSummary != null) {
            Log.i(TAG, "model_test_summary : " + modelTestSummary);
            mIsInScreenComponent =
                    modelTestSummary.equals("ScreenComponentTest");
        }

        // initHashMap must run after mIsInScreenComponent is set and before initLayout, because
        // initLayout creates labels only for the entries already in mKeyValues.
        initHashMap();
        initLayout();

        // The observer is registered and unregistered under the same flag, so onDestroy never
        // unregisters an observer that was not registered.
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            getContentResolver().registerContentObserver(Settings.Global.getUriFor(ALERT_SLIDER_MODE),
                    false, mTrikeyObserver);
            mNormalKeyEnable = true;
            mDontDisturbKeyEnable = true;
            mMuteKeyEnable = true;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown done KEY:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp done KEY:" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume keeps the interceptor active only while
        // the activity is in the foreground.
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyEventInterceptor.registerKeyEventInterceptor(mKeyEventInterceptMode);
    }

    @Override
    protected void onDestroy() {
        if (ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            getContentResolver().unregisterContentObserver(mTrikeyObserver);
        }
        super.onDestroy();
    }

    // A key counts as handled only when its up event follows its own down event
    // and no second event arrives within SEND_KEY_HANDLED_DELAY.
    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this,
                    TAG,
                    new OplusKeyEventManager.OnKeyEventObserver() {
                        @Override
                        public void onKeyEvent(KeyEvent event) {
                            final int keyCode = event.getKeyCode();

                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // This filter ignores keys without a label, such as disabled
                                // positions or unrelated keys.
                                View textView = findViewById(keyCode);
                                if (textView != null) {
                                    Log.i(TAG, "onKeyDown keycode_current = " + mKeycodeCurrent);
                                    // A down event that arrives while a handled message is still
                                    // pending cancels that message and clears mKeycodeCurrent.
                                    // Neither key passes, because the next up event will no longer
                                    // match.
                                    if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                        mHandler.removeMessages(MSG_KEY_HANDLED);
                                        mKeycodeCurrent = DEFAULT_KEY;
                                    } else {
                                        mKeycodeCurrent = keyCode;
                                    }
                                }
                            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                View textView = findViewById(keyCode);
                                Log.i(TAG, "onKeyUp keycode_current = " + mKeycodeCurrent);
                                if (textView != null) {
                                    // For example, down 1002 then up 1002 posts MSG_KEY_HANDLED
                                    // for 200 ms. If down 1000 arrives within that time, the post
                                    // is cancelled and the up for 1000 finds DEFAULT_KEY, so
                                    // nothing is posted.
                                    if (mKeycodeCurrent == keyCode) {
                                        if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                            mHandler.removeMessages(MSG_KEY_HANDLED);
                                        } else {
                                            Message msgKeyUp = mHandler.obtainMessage(MSG_KEY_HANDLED, keyCode, 0, textView);
                                            mHandler.sendMessageDelayed(msgKeyUp, SEND_KEY_HANDLED_DELAY);
                                        }
                                    } else {
                                        // An up event that does not match the recorded down event,
                                        // such as one whose down was filtered or cancelled, resets
                                        // the state and drops any pending pass.
                                        mKeycodeCurrent = DEFAULT_KEY;
                                        if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                                            mHandler.removeMessages(MSG_KEY_HANDLED);
                                        }
                                    }
                                }
                            }

                        }
                    });

    /**
     * Builds mKeyValues from the three enable flags. In screen component mode a missing preference
     * counts as disabled. If no position is enabled, the pass is scheduled at once.
     */
    private void initHashMap() {
        mKeyValues = new HashMap<Integer, String>();
        if (mIsInScreenComponent) {
            mMuteKeyEnable = SharedPreferencesHelper.getSharedPreferences(this)
                    .getBoolean("screen_component_trkey_mute", false);
            mDontDisturbKeyEnable = SharedPreferencesHelper.getSharedPreferences(this)
                    .getBoolean("screen_component_trikey_dontdisturb", false);
            mNormalKeyEnable = SharedPreferencesHelper.getSharedPreferences(this)
                    .getBoolean("screen_component_trikey_normal", false);
        }

        if (mMuteKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_MUTE, getString(R.string.three_stage_top));
        }
        if (mDontDisturbKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_DONTDISTURB, getString(R.string.three_stage_middle));
        }
        if (mNormalKeyEnable) {
            mKeyValues.put(KEYCODE_TRIKEY_NORMAL, getString(R.string.three_stage_bottom));
        }

        // For example, screen component mode with all three preferences false leaves the map
        // empty, so the activity finishes after 500 ms without any input.
        if (mKeyValues.size() <= 0) {
            mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS, SEND_TEST_PASS_MESSAGE_DELAY);
        }

    }

    private void initLayout() {
        // There are three containers and at most three map entries, so count stays in the range 0
        // to 2. HashMap iteration order is unspecified, so which container shows which position is
        // not fixed.
        int[] key_id = new int[]{R.id.keypad_first,
                R.id.keypad_second,
                R.id.keypad_third};
        Set<Map.Entry<Integer, String>> set = mKeyValues.entrySet();
        Iterator<Map.Entry<Integer, String>> it = set.iterator();
        LayoutInflater inflater = LayoutInflater.from(this);
        int count = 0;
        while (it.hasNext()) {

            Map.Entry<Integer, String> entry = it.next();
            LinearLayout linearlayout = (LinearLayout) findViewById(key_id[count]);
            final TextView textView = (TextView) inflater.inflate(
                    R.layout.earphone_text, null);
            // Setting the id to the keycode is what lets both input paths find this label with
            // findViewById.
            textView.setId(entry.getKey());
            textView.setPadding(0, 0, PADDING_RIGHT, 0);
            textView.setText(entry.getValue());
            linearlayout.addView(textView);
            count++;
        }

    }

    /**
     * These are the values of alert_slider_mode that the observer maps to the three keycodes.
     */
    private static final int NORMAL_STATE = 3;
    private static final int DONTDISTURB_STATE = 2;
    private static final int MUTE_STATE = 1;
    /**
     * Marks that no key is in progress or that a setting value was not mapped. It is also the
     * default when reading the setting.
     */
    private static final int DEFAULT_KEY = -1;

    private static final String ALERT_SLIDER_MODE = "alert_slider_mode";

    /**
     * Runs on the main looper, so the label colour and mKeyValues change on the UI thread,
     * whichever path posted the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage : " + msg.toString());
            switch (msg.what) {
                case MSG_KEY_HANDLED:
                    // The posters put the label in obj and the keycode in arg1.
                    TextView textView = (TextView) msg.obj;
                    final int key = msg.arg1;
                    Log.i(TAG, "handled key : " + key);
                    textView.setTextColor(Color.GREEN);
                    // Removing a key that is already gone has no effect on the map. The pass
                    // message is posted whenever the map is empty after the removal.
                    mKeyValues.remove(key);
                    if (mKeyValues.size() <= 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS,
                                SEND_TEST_PASS_MESSAGE_DELAY);
                    }
                    break;
                case MSG_TEST_PASS:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles slider moves that the setting reports. Unlike the key path, there is no down/up
     * pairing: each change either posts a pass or cancels a pending one.
     */
    private final ContentObserver mTrikeyObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            final ContentResolver resolver = getContentResolver();
            int key = DEFAULT_KEY;
            // A missing setting returns DEFAULT_KEY. That value, like any value outside 1 to 3,
            // leaves key at DEFAULT_KEY, which none of the labels from initLayout use as an id.
            final int ss_state = Settings.Global.getInt(resolver, ALERT_SLIDER_MODE, DEFAULT_KEY);
            Log.i(TAG, "ss state : " + ss_state);
            switch (ss_state) {
                case NORMAL_STATE:
                    key = KEYCODE_TRIKEY_NORMAL;
                    break;
                case DONTDISTURB_STATE:
                    key = KEYCODE_TRIKEY_DONTDISTURB;
                    break;
                case MUTE_STATE:
                    key = KEYCODE_TRIKEY_MUTE;
                    break;
            }

            TextView textView = (TextView) findViewById(key);
            if (textView != null) {
            if (key == KEYCODE_TRIKEY_MUTE
                    || key == KEYCODE_TRIKEY_DONTDISTURB
                    || key == KEYCODE_TRIKEY_NORMAL) {
                    // A second change within 200 ms cancels the pending pass and posts nothing.
                    // For example, a change to 2 and then to 1 in quick succession passes neither
                    // position.
                    if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        mHandler.removeMessages(MSG_KEY_HANDLED);
                    } else {
                        Message msgKeyUp = mHandler.obtainMessage(MSG_KEY_HANDLED, key, 0, textView);
                        mHandler.sendMessageDelayed(msgKeyUp, SEND_KEY_HANDLED_DELAY);
                    }
                } else {
                    if (mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        mHandler.removeMessages(MSG_KEY_HANDLED);
                    }
                }
            }


        }
    };
}
