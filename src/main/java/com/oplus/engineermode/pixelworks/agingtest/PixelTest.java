/*
 * Runs a pixel works aging test as an autotest step. onInit shows a title and an info text.
 * runTest lazily creates one PixelAutoTest wired to the listener and starts it, and endTest stops
 * it and drops it. The test reports back only through the listener, whose quit callback sets
 * result code 32 and closes the screen.
 */
package com.oplus.engineermode.pixelworks.agingtest;

import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.pixelworks.agingtest.PixelAutoTest;
import com.oplus.engineermode.display.pixelworks.base.PixelWorksFloatView;

public class PixelTest extends BaseTest {

    private static final String TAG = "PixelTest";
    private PixelAutoTest mPixelAutoTest;

    @Override
    public void onInit(Bundle bundle) {
        super.onInit(bundle);
        setTitle(R.string.pixel_works_test_title);
        setContentView(R.layout.simple_info);
        ((TextView) findViewById(R.id.info)).setText(R.string.autoaging_test_ing);
        Log.i(TAG, "onInit");
    }

    @Override
    protected void runTest() {
        // The instance is built once and reused, so a repeated runTest restarts the same object
        // instead of attaching a second listener.
        if (mPixelAutoTest == null) {
            mPixelAutoTest = new PixelAutoTest(this);
            mPixelAutoTest.setmPixelTestListener(mListener);
        }
        mPixelAutoTest.startTest();
    }

    private PixelWorksFloatView.OnStateChangedListener mListener = new PixelWorksFloatView.OnStateChangedListener() {
        @Override
        public void onReady() {
            // do nothing
        }

        @Override
        public void onQuit() {
            Log.i(TAG, "onPixelTestDone onQuit clikced...");
            // 32 is the only result this class sets; onResult merely logs, so a pass or a fail
            // does not by itself end the activity.
            setResult(32);
            finish();
        }

        @Override
        public void onResult(boolean result) {
            Log.i(TAG, "onPixelTestDone result=" + result);
        }
    };

    @Override
    protected void endTest() {
        Log.i(TAG, "onEndTest");
        if (mPixelAutoTest != null) {
            mPixelAutoTest.endTest();
            // Clearing the field lets a later runTest build a fresh PixelAutoTest.
            mPixelAutoTest = null;
        }
    }
}
