/*
 * Runs a hardware key test: it picks which keys to test, shows one label per key, and finishes
 * once each listed key has been pressed and released. The key set comes from feature options or,
 * under the screen component test, from shared preferences, and is built in onCreate together with
 * a bitmask for the KeyEventInterceptor. That interceptor is registered in onResume and removed in
 * onPause. Its observer tracks presses; each accepted release posts a delayed message to a
 * main-looper Handler, which hides the label and drops the key from mKeyValues. Once the map is
 * empty, the Handler finishes the activity after a further delay.
 */
package com.oplus.engineermode.diagnostic.activitytest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeypadTestActivity extends ModelTestItemBaseActivity {
    private static final int DEFAULT_KEY = -1;
    private static final int KEY_PER_ROM = 1;
    private static final int MSG_KEY_HANDLED = 3;
    private static final int MSG_TEST_PASS = 2;
    private static final int PADDING_RIGHT = 5;
    private static final int SEND_KEY_HANDLED_DELAY = 200;
    private static final int SEND_TEST_PASS_MESSAGE_DELAY = 500;
    private static final String TAG = "KeypadTestActivity";
    /**
     * Bitmask with one bit per enabled key, built in initHashMap and passed to
     * registerKeyEventInterceptor in onResume.
     */
    private int mKeyEventInterceptMode;
    /**
     * Keys still to be passed, keycode to label text; the test passes when this becomes empty.
     */
    private HashMap<Integer, String> mKeyValues;
    private boolean mIsInScreenComponent = false;
    private boolean mHomeKeyEnable = true;
    private boolean mMenuKeyEnable = true;
    private boolean mBackKeyEnable = true;
    private boolean mPowerKeyEnable = true;
    private boolean mVolUpKeyEnable = true;
    private boolean mVolDownKeyEnable = true;
    /**
     * Keycode of the last labelled key seen going down and not yet resolved, or DEFAULT_KEY when
     * none, so an up only counts after its matching down.
     */
    private int mKeycodeCurrent = DEFAULT_KEY;
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG, new OplusKeyEventManager.OnKeyEventObserver() {
        @Override
        public void onKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP; other actions are ignored.
            // Lookup by keycode works because initLayout gives each label the keycode as its id,
            // so keys without a label find null and are skipped.
            if (event.getAction() == 0) {
                View key = KeypadTestActivity.this.findViewById(keyCode);
                if (key != null) {
                    Log.i(KeypadTestActivity.TAG, "onKeyDown keycode_current = " + KeypadTestActivity.this.mKeycodeCurrent);
                    // A second press while a release is pending cancels it
                    if (KeypadTestActivity.this.mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        KeypadTestActivity.this.mHandler.removeMessages(MSG_KEY_HANDLED);
                        // Any labelled key cancels the pending release, not only the same one, so
                        // two presses within 200 ms pass neither key.
                        KeypadTestActivity.this.mKeycodeCurrent = DEFAULT_KEY;
                        return;
                    }
                    KeypadTestActivity.this.mKeycodeCurrent = keyCode;
                }
            } else if (event.getAction() == 1) {
                View key = KeypadTestActivity.this.findViewById(keyCode);
                Log.i(KeypadTestActivity.TAG, "onKeyUp keycode_current = " + KeypadTestActivity.this.mKeycodeCurrent);
                if (key != null) {
                    // Example: HOME down sets mKeycodeCurrent to KEYCODE_HOME, HOME up then posts
                    // MSG_KEY_HANDLED, and 200 ms later the label is hidden unless another press
                    // cancels it first.
                    if (KeypadTestActivity.this.mKeycodeCurrent == keyCode) {
                        // A matching up with a release already pending drops it instead of
                        // queueing a second one, so that key is not passed this time.
                        if (KeypadTestActivity.this.mHandler.hasMessages(MSG_KEY_HANDLED)) {
                            KeypadTestActivity.this.mHandler.removeMessages(MSG_KEY_HANDLED);
                            return;
                        } else {
                            KeypadTestActivity.this.mHandler.sendMessageDelayed(KeypadTestActivity.this.mHandler.obtainMessage(MSG_KEY_HANDLED, keyCode, 0, key), SEND_KEY_HANDLED_DELAY);
                            return;
                        }
                    }
                    // An up that does not match the recorded down, or comes with none recorded,
                    // clears the state and any pending release.
                    KeypadTestActivity.this.mKeycodeCurrent = DEFAULT_KEY;
                    if (KeypadTestActivity.this.mHandler.hasMessages(MSG_KEY_HANDLED)) {
                        KeypadTestActivity.this.mHandler.removeMessages(MSG_KEY_HANDLED);
                    }
                }
            }
        }
    });
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(KeypadTestActivity.TAG, "handleMessage : " + msg.toString());
            switch (msg.what) {
                case MSG_TEST_PASS:
                    KeypadTestActivity.this.finish();
                    return;
                case MSG_KEY_HANDLED:
                    View view = (View) msg.obj;
                    // arg1 carries the keycode and obj the label view, as packed by obtainMessage
                    // in the observer.
                    int keyCode = msg.arg1;
                    Log.i(KeypadTestActivity.TAG, "handled key : " + keyCode);
                    // 4 is View.INVISIBLE, so the label can still be found by id; pressing the
                    // same key again removes an absent map entry, which changes nothing.
                    view.setVisibility(4);
                    KeypadTestActivity.this.mKeyValues.remove(Integer.valueOf(keyCode));
                    // Last key passed: show a short toast, then finish after 500 ms through
                    // MSG_TEST_PASS.
                    if (KeypadTestActivity.this.mKeyValues.size() <= 0) {
                        Toast.makeText(KeypadTestActivity.this, "all keys have been pressed", 0).show();
                        KeypadTestActivity.this.mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS, SEND_TEST_PASS_MESSAGE_DELAY);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_keypad_test);
        setTitle(R.string.keypad_test);
        String modelTestSummary = getModelTestSummary();
        if (modelTestSummary != null) {
            Log.i(TAG, "model_test_summary : " + modelTestSummary);
            // Only this exact summary string switches to the preference-driven key set; a null or
            // other summary keeps the default flags.
            this.mIsInScreenComponent = modelTestSummary.equals("ScreenComponentTest");
        }
        // initHashMap must run first: initLayout iterates the map it fills, and onResume later
        // needs the intercept mode it sets.
        initHashMap();
        initLayout();
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent kEvent) {
        // Both key callbacks only log and defer to the superclass; passing keys is handled by the
        // interceptor observer.
        Log.d(TAG, "onKeyDown KEY:" + iKeyCode);
        Log.d(TAG, "onKeyDown done KEY:" + iKeyCode);
        return super.onKeyDown(iKeyCode, kEvent);
    }

    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent kEvent) {
        Log.d(TAG, "onKeyUp KEY:" + iKeyCode);
        Log.d(TAG, "onKeyUp done KEY:" + iKeyCode);
        return super.onKeyUp(iKeyCode, kEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here, paired with registering in onResume, keeps the observer active only
        // while the activity is in the foreground.
        this.mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mKeyEventInterceptor.registerKeyEventInterceptor(this.mKeyEventInterceptMode);
    }

    private void initHashMap() {
        this.mKeyValues = new HashMap<>();
        // Under the screen component test, preferences decide each key, with home, recent and back
        // on and power and volume off when unset; otherwise a navigation bar turns off home,
        // recent and back and leaves power and volume on.
        if (this.mIsInScreenComponent) {
            this.mHomeKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_home", true);
            this.mMenuKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_menu", true);
            this.mBackKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_back", true);
            this.mPowerKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_power", false);
            this.mVolDownKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_voldown", false);
            this.mVolUpKeyEnable = SharedPreferencesHelper.getSharedPreferences(this).getBoolean("screen_component_key_volup", false);
        } else if (BaseFeatureOptions.isSupportNavigationBar(this)) {
            this.mMenuKeyEnable = false;
            this.mHomeKeyEnable = false;
            this.mBackKeyEnable = false;
        }
        // Each enabled key adds its entry and one bit. Example: screen component defaults give
        // 2|4|8 = 14; with a navigation bar and no screen component test, 1|16|32 = 49.
        if (this.mHomeKeyEnable) {
            this.mKeyValues.put(Integer.valueOf(KeyEvent.KEYCODE_HOME), "home");
            this.mKeyEventInterceptMode |= 2;
        }
        if (this.mMenuKeyEnable) {
            this.mKeyValues.put(Integer.valueOf(KeyEvent.KEYCODE_APP_SWITCH), "recent");
            this.mKeyEventInterceptMode |= 4;
        }
        if (this.mBackKeyEnable) {
            this.mKeyValues.put(Integer.valueOf(KeyEvent.KEYCODE_BACK), "back");
            this.mKeyEventInterceptMode |= 8;
        }
        if (this.mPowerKeyEnable) {
            // 26 is the power key's code, KeyEvent.KEYCODE_POWER.
            this.mKeyValues.put(26, "power");
            this.mKeyEventInterceptMode |= 1;
        }
        if (this.mVolDownKeyEnable) {
            this.mKeyValues.put(Integer.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), "vol_down");
            this.mKeyEventInterceptMode |= 16;
        }
        if (this.mVolUpKeyEnable) {
            this.mKeyValues.put(Integer.valueOf(KeyEvent.KEYCODE_VOLUME_UP), "vol_up");
            this.mKeyEventInterceptMode |= 32;
        }
        // With no key enabled the test counts as passed and finishes after 500 ms; initLayout then
        // adds no labels.
        if (this.mKeyValues.size() <= 0) {
            this.mHandler.sendEmptyMessageDelayed(MSG_TEST_PASS, SEND_TEST_PASS_MESSAGE_DELAY);
        }
    }

    private void initLayout() {
        // Six slots, one per possible key; the map holds at most six entries, so index stays
        // within the array. Labels fill slots in HashMap iteration order, not in insertion order.
        int[] keyItemIds = {R.id.keypad_first, R.id.keypad_second, R.id.keypad_third, R.id.keypad_fourth, R.id.keypad_fifth, R.id.keypad_sixth};
        Iterator<Map.Entry<Integer, String>> iterator = this.mKeyValues.entrySet().iterator();
        LayoutInflater inflater = LayoutInflater.from(this);
        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            LinearLayout layout = (LinearLayout) findViewById(keyItemIds[index]);
            TextView textView = (TextView) inflater.inflate(R.layout.earphone_text, null);
            // Using the keycode as the view id is what lets the observer find this label from a
            // KeyEvent.
            textView.setId(entry.getKey().intValue());
            textView.setPadding(0, 0, PADDING_RIGHT, 0);
            textView.setText(entry.getValue());
            layout.addView(textView);
            index++;
        }
    }
}
