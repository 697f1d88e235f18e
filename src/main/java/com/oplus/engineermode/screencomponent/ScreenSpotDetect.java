/*
 * A full-screen spot check that drives the panel to its brightest level while open and restores
 * the earlier state on exit. onCreate sets brightness mode 0, saving the old mode if it differed,
 * then applies the reported HBM maximum, or calls setMaxBrightness when that maximum is -1.
 * onDestroy undoes these steps using the same -1 test. Tapping the content toggles between hiding
 * and showing the controls and system UI, and the second half of each change is posted 300 ms
 * later on one Handler.
 */
package com.oplus.engineermode.screencomponent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.utils.LCDBrightnessManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.lights.base.LightsManager;

public class ScreenSpotDetect extends Activity {
    private static final String TAG = "ScreenSpotDetect";
    /**
     * Sentinel -1: for mOldMode it means the mode was already 0 and needs no restore; for
     * lcdHBMMaxBrightness it selects the setMaxBrightness path.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * Delay in milliseconds between the UI hide/show steps.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * One handler carries every delayed UI step, so removeCallbacks can cancel a pending step that
     * goes the opposite way.
     */
    private final Handler mHideHandler = new Handler();

    private boolean mVisible;
    private int mOldMode = INVALID_SETTING_PARAMETER;
    private int currentLCDBrightness;
    private int lcdHBMMaxBrightness;
    private View mContentView;
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                    getWindow().getDecorView(), getContentResolver());
        }
    };

    private View mControlsView;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            mControlsView.setVisibility(View.VISIBLE);
            SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_spot_detect);

        mVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        mContentView = findViewById(R.id.fullscreen_content);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        findViewById(R.id.eixt_button).setOnClickListener(mDelayHideTouchListener);
        // Switch to manual brightness mode, remembering the previous mode
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            mOldMode = LightsManager.getLcdBrightnessMode(this);
            LightsManager.setLcdBrightnessMode(this, 0);
        }

        // The current level is read before anything changes so that onDestroy can put it back on
        // the HBM path.
        currentLCDBrightness = LCDBrightnessManager.getInstance().getCurrentLCDBrightness();
        lcdHBMMaxBrightness = LCDBrightnessManager.getInstance().getLCDHBMMaxBrightness();

        Log.d(TAG, "currentLCDBrightness = " + currentLCDBrightness);
        Log.d(TAG, "lcdHBMMaxBrightness = " + lcdHBMMaxBrightness);

        if (lcdHBMMaxBrightness == INVALID_SETTING_PARAMETER) {
            // If setMaxBrightness reports failure, the content text shows HBM fail, but the page
            // still opens.
            if (!LCDBrightnessManager.getInstance().setMaxBrightness()) {
                Log.d(TAG, "enable hbm failed");
                ((TextView)mContentView).setText("HBM fail");
            }
        } else {
            LCDBrightnessManager.getInstance().setLCDBrightness(lcdHBMMaxBrightness);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fallback path restore order: setLCDBrightnessDefault(2), then the saved mode, then
        // resetBrightness. The HBM path restores only the mode and the saved level.
        if (lcdHBMMaxBrightness == INVALID_SETTING_PARAMETER) {
            LCDBrightnessManager.getInstance().setLCDBrightnessDefault(2);
        }
        if (mOldMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(this, mOldMode);
        }
        if (lcdHBMMaxBrightness == INVALID_SETTING_PARAMETER) {
            LCDBrightnessManager.getInstance().resetBrightness();
        } else {
            LCDBrightnessManager.getInstance().setLCDBrightness(currentLCDBrightness);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    private final View.OnClickListener mDelayHideTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (view.getId() == R.id.eixt_button) {
                finish();
            }
        }
    };


    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }


    private void hide() {
        // Hide UI first
        mControlsView.setVisibility(View.GONE);
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    private void show() {
        // Show the content view
        mContentView.setVisibility(View.VISIBLE);
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // onPostCreate passes 100, so the first hide runs 100 ms after creation and the system
        // bars go 300 ms after that, about 400 ms in.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
