/*
 * Shows a full-screen panel test through an LCDTestView, started with startShowingPictures, and
 * ends the activity when the view calls onFinished. onCreate sets up one run, automatic showing
 * during auto test or auto aging, touch input and pictures, then registers this activity as the
 * listener. A back press stops the view before default handling, and onDestroy forwards
 * destruction to it. System UI is hidden while resumed and restored on pause.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.os.Bundle;
import android.view.Window;

import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.LCDTestView;

/**
 * {@hide}
 */
public class PanelColorTest2 extends AutoTestItemActivity implements LCDTestView.OnFinishListener {
    private static final String TAG = "PanelColorTest2";
    /**
     * Assigned in onCreate; onBackPressed, onFinished and onDestroy dereference it without a null
     * check.
     */
    private LCDTestView mLcdTestView = null;

    @Override
    public void onBackPressed() {
        mLcdTestView.stopShowing();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to precede setContentView, after which Android refuses new window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lcd_color_test);
        mLcdTestView = findViewById(R.id.display_lcdtestview);
        mLcdTestView.setRepeatTime(1);
        mLcdTestView.setIsAutoShowing(checkIsAutoTest() || checkIsAutoAging());
        mLcdTestView.setIsTouchable(true);
        mLcdTestView.setNeedShowPicture(true);
        mLcdTestView.setOnFinishListener(this);
        mLcdTestView.startShowingPictures();
    }

    @Override
    public void onFinished() {
        mLcdTestView.stopShowing();
        endActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLcdTestView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }
}
