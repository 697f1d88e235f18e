/*
 * Runs the flash lamp check by switching the torch through LightsManager and showing its state on
 * one toggle button. The torch goes on whenever the screen resumes and off whenever it pauses. In
 * model test, the pass, reset and fail buttons close the screen with result 1, 2 or 3. In extra
 * test, a four-second countdown writes the seconds left onto the button and then closes the
 * screen.
 */
package com.oplus.engineermode.lights.modeltest;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

/**
 * 硬件项目检测--闪光灯检测类
 */
public class FlashLampTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "FlashLampTest";
    private Button mFlashLightBtn = null;
    /**
     * Last whole second written to the button; it starts at 0, so the first tick normally differs
     * and writes the label.
     */
    private long mRemainSeconds = 0;
    private LightsManager mLightsManager;
    /**
     * Picks what the toggle does next; every on/off path goes through setFlashLightOn or
     * setFlashLightOff, so this flag and the torch stay matched.
     */
    private boolean mIsFlashLightOn = false;

    /**
     * Description 初始化UI布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLightsManager = new LightsManager(this);

        setContentView(R.layout.flash_light_test_layout);

        // Outside model test there is nothing to judge, so the pass/reset/fail row is hidden and
        // its buttons get no listeners.
        if (!isInModelTest()) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            relativeLayout.setVisibility(View.GONE);
        } else {
            initResource();
        }

        mFlashLightBtn = (Button) findViewById(R.id.flash_light_btn);
        mFlashLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFlashLightOn) {
                    setFlashLightOn();
                } else {
                    setFlashLightOff();
                }
            }
        });

        if (isInExtraTest()) {
            // Counts 4000 ms in 1000 ms steps; no reference is kept, so the timer runs to onFinish
            // whatever the tester does.
            new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the remainder, e.g. 2950 ms gives 2, so the label
                    // shows whole seconds.
                    long time = millisUntilFinished / 1000;
                    // Ticks do not land exactly on second boundaries, so the label is rewritten
                    // only when the whole-second value changes.
                    if (mRemainSeconds != time) {
                        String unit = getString(R.string.second);
                        mRemainSeconds = time;
                        mFlashLightBtn.setText(String.format(Locale.US, "%s\n%d %s",
                                getString(R.string.flash_light_open),
                                mRemainSeconds, unit));
                    }
                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();
        }
    }

    private void setFlashLightOn() {
        mLightsManager.setTorchState(true);
        mFlashLightBtn.setText(R.string.flash_light_open);
        mIsFlashLightOn = true;
    }

    private void setFlashLightOff() {
        mLightsManager.setTorchState(false);
        mFlashLightBtn.setText(R.string.flash_light_close);
        mIsFlashLightOn = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The torch comes on as soon as the screen is shown, so the tester need not press the
        // button first.
        setFlashLightOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Switching off here stops the torch staying lit after the screen is left or covered.
        setFlashLightOff();
    }

    /**
     * Description 初始化Widget
     */
    private void initResource() {
        Button mTestPass = (Button) findViewById(R.id.pass);
        mTestPass.setOnClickListener(this);

        Button mTestReset = (Button) findViewById(R.id.reset);
        mTestReset.setOnClickListener(this);

        Button mTestFail = (Button) findViewById(R.id.fail);
        mTestFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }
}
