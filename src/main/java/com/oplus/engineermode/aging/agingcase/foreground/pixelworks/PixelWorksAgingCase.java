/*
 * Runs a pixel auto-test as a foreground aging case for a set duration and shows on screen how
 * many test runs have finished. initAgingSetting supplies the duration and test type. onCreate
 * builds the PixelAutoTest and attaches the listener, and onStart starts the countdown and the
 * test. A failed result ends the aging as failed and a quit ends it as a user abort. When the
 * countdown expires, the listener is detached, the test is ended and the aging passes.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pixelworks;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.PixelWorksAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.pixelworks.agingtest.PixelAutoTest;
import com.oplus.engineermode.display.pixelworks.base.PixelWorksFloatView;

/**
 * Pixel Test Aging
 */
public class PixelWorksAgingCase extends AgingCaseBase {

    private static final String TAG = "PixelWorksAgingCase";

    /**
     * Created in onCreate and set to null when time is up. onStart dereferences it, so onCreate
     * must have run first.
     */
    private PixelAutoTest mPixelAutoTest;
    /**
     * Read from the aging item setting in initAgingSetting and passed to startCountDown in
     * onStart.
     */
    private int mPixelAgingDuration;
    private String mPixelAgingType;
    private TextView mResultTv;
    /**
     * Count of results received so far, reset to zero in onCreate and shown in mResultTv.
     */
    private int mTestTime;

    private PixelWorksFloatView.OnStateChangedListener mListener = new PixelWorksFloatView.OnStateChangedListener() {

        @Override
        public void onReady() {

        }

        @Override
        public void onResult(boolean result) {
            // Every result counts as one run, pass or fail, so a failing run still updates the
            // count before the aging is ended.
            mTestTime ++;
            Log.i(TAG, "onPixelTestDone result=" + result);
            mResultTv.setText(getString(R.string.pixel_test_times, mTestTime));
            if (!result) {
                onAgingFail();
            }
        }

        @Override
        public void onQuit() {
            Log.i(TAG, "onPixelTestDone onQuit clikced...");
            onAgingUserAbort();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_test_layout);
        mResultTv = findViewById(R.id.result);
        // The tip text and click button are hidden, so only the result text is visible during
        // aging.
        findViewById(R.id.tipTv).setVisibility(View.INVISIBLE);
        findViewById(R.id.clickBtn).setVisibility(View.INVISIBLE);

        mTestTime = 0;
        if (mPixelAutoTest == null) {
            mPixelAutoTest = new PixelAutoTest(this);
            mPixelAutoTest.setmPixelTestListener(mListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCountDown(mPixelAgingDuration);
        mPixelAutoTest.setPixelAgingType(mPixelAgingType);
        mPixelAutoTest.startTest();
    }

    @Override
    protected void initAgingSetting() {
        mPixelAgingDuration = PixelWorksAgingSetting.getInstance().getPixelAgingDuration(getAgingItemSetting());
        mPixelAgingType = PixelWorksAgingSetting.getAgingItemType(getAgingItemSetting());
        Log.d(TAG,"mPixelAgingType = "+mPixelAgingType);
    }

    @Override
    protected void handleLaunchRequest(String commandReceived) {
        super.handleLaunchRequest(commandReceived);
    }

    @Override
    protected void onAgingTimesUp() {
        if (mPixelAutoTest != null) {
            // The listener is removed before endTest, so callbacks that arrive while the test ends
            // no longer reach onAgingFail or onAgingUserAbort and cannot override the pass.
            mPixelAutoTest.setmPixelTestListener(null);
            mPixelAutoTest.endTest();
            mPixelAutoTest = null;
        }
        onAgingPass();
    }

    @Override
    protected String getAgingItemName() {
        return PixelWorksAgingSetting.getInstance().getAgingItemName();
    }
}
