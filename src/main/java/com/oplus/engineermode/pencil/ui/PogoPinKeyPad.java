/*
 * Tests a keypad attached over pogo pins and shows its battery readings. The operator must press a
 * digit or letter key and touch the screen with a finger. After each key or touch, checkTestResult
 * wires up the Pass button once both have happened and the Fail button otherwise, and either
 * button finishes with a result code. Separately, an input-device listener starts a handler loop
 * that reads keypad battery level and charging current every 3 seconds when an external device
 * with vendor id 0x22D9 is added, and any device removal stops it.
 */
package com.oplus.engineermode.pencil.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.utils.Log;

public class PogoPinKeyPad extends Activity implements View.OnClickListener {

    private final static String TAG = "PogoPinKeyPad";
    /**
     * Message what of the battery polling loop; onInputDeviceRemoved and onDestroy remove it to
     * stop polling.
     */
    private static final int UPDATE_KEYPAD_BATTERY_INFO = 1000;
    private TextView mKeyDownView = null;
    private ImageView mPogoTouchView = null;
    protected TextView mPogoCurrentView = null;
    protected TextView mPogoLevelView = null;
    private TextView mResult = null;
    private Button mPassBtn = null;
    private Button mFailBtn = null;
    /**
     * Set once a finger touch is seen and never cleared, so the touch half of the test stays
     * satisfied.
     */
    private boolean mTouchTest = false;
    /**
     * Hold the last battery readings; they keep old values when a reading is not supported, and
     * the log line then prints those.
     */
    private String pLevel = "";
    private String ChargerCurrent = "";
    private InputManager mInputManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        initParamAndView();
        mInputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        if (mInputManager != null) {
            // A null handler makes callbacks arrive on the calling thread's looper, here the main
            // thread.
            mInputManager.registerInputDeviceListener(inputDeviceListener, null);
            // The listener reports only later changes, so devices already connected are replayed
            // through onInputDeviceAdded to start polling for a keypad attached before this screen
            // opened.
            for (int id : mInputManager.getInputDeviceIds()) {
                inputDeviceListener.onInputDeviceAdded(id);
            }
        }
    }


    protected void initParamAndView() {
        setContentView(R.layout.pogopin_keypad_test);
        mPogoTouchView = (ImageView) findViewById(R.id.pogo_touch_test);
        // The image only serves as a color indicator; touches are caught by onTouchEvent for the
        // whole activity.
        mPogoTouchView.setClickable(false);
        mKeyDownView = (TextView) findViewById(R.id.pogo_keydown_text);
        // Empty text is the "no key pressed yet" state that checkTestResult compares against.
        mKeyDownView.setText("");
        mPogoCurrentView = (TextView) findViewById(R.id.pogo_battery_chargercurr);
        mPogoLevelView = (TextView) findViewById(R.id.pogo_battery_level);
        mResult = (TextView) findViewById(R.id.pogo_test_notify);
        mPassBtn = (Button) findViewById(R.id.passBtn);
        mFailBtn = (Button) findViewById(R.id.failBtn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches count only from a device whose keyboard type is not KEYBOARD_TYPE_NON_ALPHABETIC
        // and whose first pointer is a finger; other touches still run checkTestResult but leave
        // mTouchTest unchanged.
        if (event.getDevice().getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                mTouchTest = true;
                mPogoTouchView.setBackgroundColor(Color.GREEN);
            }
        }
        checkTestResult();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode:" + keyCode);
        // Digit and letter keys show their character, which meets the key half of the test; Back
        // closes the screen.
        switch (keyCode) {
            //number
            case KeyEvent.KEYCODE_0:
                mKeyDownView.setText("0");
                break;
            case KeyEvent.KEYCODE_1:
                mKeyDownView.setText("1");
                break;
            case KeyEvent.KEYCODE_2:
                mKeyDownView.setText("2");
                break;
            case KeyEvent.KEYCODE_3:
                mKeyDownView.setText("3");
                break;
            case KeyEvent.KEYCODE_4:
                mKeyDownView.setText("4");
                break;
            case KeyEvent.KEYCODE_5:
                mKeyDownView.setText("5");
                break;
            case KeyEvent.KEYCODE_6:
                mKeyDownView.setText("6");
                break;
            case KeyEvent.KEYCODE_7:
                mKeyDownView.setText("7");
                break;
            case KeyEvent.KEYCODE_8:
                mKeyDownView.setText("8");
                break;
            case KeyEvent.KEYCODE_9:
                mKeyDownView.setText("9");
                break;

            //a-z
            case KeyEvent.KEYCODE_A:
                mKeyDownView.setText("a");
                break;
            case KeyEvent.KEYCODE_B:
                mKeyDownView.setText("b");
                break;
            case KeyEvent.KEYCODE_C:
                mKeyDownView.setText("c");
                break;
            case KeyEvent.KEYCODE_D:
                mKeyDownView.setText("d");
                break;
            case KeyEvent.KEYCODE_E:
                mKeyDownView.setText("e");
                break;
            case KeyEvent.KEYCODE_F:
                mKeyDownView.setText("f");
                break;
            case KeyEvent.KEYCODE_G:
                mKeyDownView.setText("g");
                break;
            case KeyEvent.KEYCODE_H:
                mKeyDownView.setText("h");
                break;
            case KeyEvent.KEYCODE_I:
                mKeyDownView.setText("i");
                break;
            case KeyEvent.KEYCODE_J:
                mKeyDownView.setText("j");
                break;
            case KeyEvent.KEYCODE_K:
                mKeyDownView.setText("k");
                break;
            case KeyEvent.KEYCODE_L:
                mKeyDownView.setText("l");
                break;
            case KeyEvent.KEYCODE_M:
                mKeyDownView.setText("m");
                break;
            case KeyEvent.KEYCODE_N:
                mKeyDownView.setText("n");
                break;
            case KeyEvent.KEYCODE_O:
                mKeyDownView.setText("o");
                break;
            case KeyEvent.KEYCODE_P:
                mKeyDownView.setText("p");
                break;
            case KeyEvent.KEYCODE_Q:
                mKeyDownView.setText("q");
                break;
            case KeyEvent.KEYCODE_R:
                mKeyDownView.setText("r");
                break;
            case KeyEvent.KEYCODE_S:
                mKeyDownView.setText("s");
                break;
            case KeyEvent.KEYCODE_T:
                mKeyDownView.setText("t");
                break;
            case KeyEvent.KEYCODE_U:
                mKeyDownView.setText("u");
                break;
            case KeyEvent.KEYCODE_V:
                mKeyDownView.setText("v");
                break;
            case KeyEvent.KEYCODE_W:
                mKeyDownView.setText("w");
                break;
            case KeyEvent.KEYCODE_X:
                mKeyDownView.setText("x");
                break;
            case KeyEvent.KEYCODE_Y:
                mKeyDownView.setText("y");
                break;
            case KeyEvent.KEYCODE_Z:
                mKeyDownView.setText("z");
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                // Any other key is consumed without updating the text or the buttons.
                return true;
        }
        checkTestResult();
        return true;
    }

    protected void checkTestResult() {
        // Passing needs both a shown key character and a finger touch; since neither is ever
        // reset, once this branch is taken it stays taken.
        if (!"".equals(mKeyDownView.getText().toString()) && mTouchTest) {
            // setOnClickListener also makes the button clickable, so this enables Pass while Fail
            // is made unclickable; the else branch does the reverse. Before the first key or
            // touch, neither button has a listener.
            mPassBtn.setOnClickListener(this);
            mFailBtn.setClickable(false);
        } else {
            mFailBtn.setOnClickListener(this);
            mPassBtn.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory");
        super.onDestroy();
        // Stops the polling loop and detaches the listener so neither reaches this activity's
        // views after it is gone.
        mPogoHandle.removeMessages(UPDATE_KEYPAD_BATTERY_INFO);
        if (mInputManager != null) {
            mInputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passBtn) {
            mResult.setText("Pass");
            mResult.setTextColor(Color.GREEN);
            // Result code 1 goes back to the caller for Pass and 3 for anything else.
            setResult(1);
            finish();
        } else {
            mResult.setText("Fail");
            mResult.setTextColor(Color.RED);
            setResult(3);
            finish();
        }
    }

    protected Handler mPogoHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
            if (msg.what == UPDATE_KEYPAD_BATTERY_INFO) {
                Log.d(TAG, "UPDATE_KEYPAD_BATTERY_INFO");
                if (OplusMiscHelper.isPogoKeypadBatteryLevelSupport()) {
                    // The level reading gets a percent sign appended before it is shown after its
                    // label.
                    pLevel = OplusMiscHelper.readPogoKeypadBatteryLevel() + "%";
                    mPogoLevelView.setText(getString(R.string.pogo_battery_level) + pLevel);
                }
                if (OplusMiscHelper.isPogoKeypadBatteryCurrentSupport()) {
                    ChargerCurrent = OplusMiscHelper.readPogoKeypadBatteryCurrent();
                    mPogoCurrentView.setText(getString(R.string.pogo_battery_chargercurrent) + ChargerCurrent);
                }
                Log.d(TAG, "pogo battery  pLevel = " + pLevel + " ChargerCurrent = " + ChargerCurrent);
                // Re-posts itself every 3 seconds; the loop continues until the message is
                // removed.
                mPogoHandle.sendEmptyMessageDelayed(UPDATE_KEYPAD_BATTERY_INFO, 3000);
            }
        }
    };

    /**
     * InputDeviceListener is an interface for receiving a callback when an input device is added, removed or changed.
     */
    private final InputManager.InputDeviceListener inputDeviceListener = new InputManager.InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int connect) {
            Log.d(TAG, "InputDeviceListener onInputDeviceAdded  connect = " + connect);
            InputDevice inputDevice = InputDevice.getDevice(connect);
            // Only an external device with this vendor id starts polling; internal or other
            // devices are ignored here.
            if (inputDevice != null && inputDevice.isExternal() && inputDevice.getVendorId() == 0x22D9) {
                Log.e(TAG, "KEYBOARD is pogo connect");
                mPogoHandle.sendEmptyMessage(UPDATE_KEYPAD_BATTERY_INFO);
            }
        }

        @Override
        public void onInputDeviceRemoved(int disconnect) {
            Log.d(TAG, "InputDeviceListener onInputDeviceRemoved  disconnect = " + disconnect);
            // Runs for any removed device, not only the keypad, and clears both battery labels.
            mPogoHandle.removeMessages(UPDATE_KEYPAD_BATTERY_INFO);
            mPogoLevelView.setText("");
            mPogoCurrentView.setText("");
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            Log.d(TAG, "onInputDeviceChanged   deviceId = " + deviceId);
        }
    };
}
