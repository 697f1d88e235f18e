/*
 * Shows one diagnostic test screen and returns the tester's verdict to the caller. onCreate
 * derives the test ID from the intent, fills the summary and fail buttons from the XML settings,
 * loads an asset image and asks the factory for a matching executor. onResume runs that executor,
 * and onPause stops it unless its type is in CONTENT_LIST. A button press builds a PHENOMENON
 * string and lets camera tests step through further items. It then stops and releases the
 * executor, sets the result and finishes.
 */
package com.oplus.engineermode.diagnostic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.diagnosticitem.CameraTest;
import com.oplus.engineermode.diagnostic.util.XMLTool;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DiagnosticExecutorActivity extends Activity implements View.OnClickListener {

    // path is diagnostic/
    private static final String DIAGNOSITC_PATH = "diagnostic/";
    private static final String TAG = "DiagnosticActivity";
    /**
     * These are the result codes passed to setResult. RESULT_CANCELED stays only when a click
     * matches no known button and no camera result overrides it.
     */
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    /**
     * Two-digit suffixes are appended to the test ID to record which fail button was pressed; for
     * example, test 080101 with the second fail button gives 08010102.
     */
    private static final String FAIL_INFO_1 = "01";
    private static final String FAIL_INFO_2 = "02";
    private static final String FAIL_INFO_3 = "03";
    private static final String FAIL_INFO_4 = "04";
    private AssetManager mAssetManager = null;
    private XMLTool mXMLTool = null;
    private DiagnosticExecutorFactory mDiagnosticExecutorFactory = null;
    private DiagnosticCommandExecutor mDiagnosticCommandExecutor = null;

    private TextView mSummaryTV;
    private Button mSuccessBt;
    private Button mFailOneBt;
    private Button mFailTwoBt;
    private Button mFailThreeBt;
    private Button mFailNABt;
    private ImageView mImageView;
    private String mReceiveID;
    /**
     * IDs below this value have fewer than six digits, so parseIntent pads them with one leading
     * zero.
     */
    private static final int TEST_INTID = 100000;
    // test types whose executor keeps running while the activity is paused
    private static final List<String> CONTENT_LIST = new ArrayList<String>() {
        {
            // These IDs are the factory's MP3TesT and MultiMicTest cases, so onPause leaves those
            // executors running.
            add("080201");
            add("080101");
            add("080301");
            add("080302");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_judgetment_layout);
        Log.d(TAG, "onCreate");
        // parseIntent must run first because mReceiveID drives the XML lookup, the image and the
        // executor choice below.
        parseIntent();
        mXMLTool = new XMLTool(this);
        mAssetManager = getAssets();
        // The factory gets the application context and this activity, and it passes both on to
        // each executor it builds.
        mDiagnosticExecutorFactory = new DiagnosticExecutorFactory(this.getApplicationContext(),
                this);
        mSummaryTV = (TextView) findViewById(R.id.phenomenal_summary);
        mSuccessBt = (Button) findViewById(R.id.pass);
        mFailOneBt = (Button) findViewById(R.id.fail_info1);
        mFailTwoBt = (Button) findViewById(R.id.fail_info2);
        mFailThreeBt = (Button) findViewById(R.id.fail_info3);
        mFailNABt = (Button) findViewById(R.id.fail_info_not_above);
        mImageView = (ImageView) findViewById(R.id.image_view);
        if (mXMLTool != null) {
            // Entry 0 is the summary text and entries 1 to 3 label the fail buttons, as
            // setButtonInfo lays out.
            Vector<String> targetOption = mXMLTool.getSettings(mReceiveID);
            if (targetOption != null && targetOption.size() > 0) {
                Log.d(TAG, "targetOption size:" + targetOption.size());
                setButtonInfo(targetOption.size(), targetOption);
            }
        } else {
            Log.d(TAG, "mXMLTool is null");
        }

        // get view image
        setImageView(mReceiveID);
        mSuccessBt.setText(R.string.diagnostic_test_normal);
        mFailNABt.setText(R.string.diagnostic_test_not_above);
        mSuccessBt.setOnClickListener(this);
        mFailNABt.setOnClickListener(this);
        // The executor is null when the ID matches no factory case, and every later use checks for
        // that.
        if (mDiagnosticExecutorFactory != null) {
            mDiagnosticCommandExecutor = mDiagnosticExecutorFactory
                    .makeExecutor(mReceiveID);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The test runs on every resume, so coming back from another screen starts it again with
        // the same ID.
        if (mDiagnosticCommandExecutor != null) {
            Log.d(TAG, "mDiagnosticCommandExecutor execute start");
            mDiagnosticCommandExecutor.execute(mReceiveID);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Types in CONTENT_LIST keep running across a pause. All other types are stopped here and
        // started again by onResume.
        if (mDiagnosticCommandExecutor != null
                && !CONTENT_LIST.contains(mDiagnosticCommandExecutor.mTestType)) {
            Log.d(TAG, "Executor activity onPause");
            mDiagnosticCommandExecutor.stopAndRelease();
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        Log.d(TAG, "onKeyDown KEY:" + key);
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "ignore KEYCODE_BACK");
                break;

            case KeyEvent.KEYCODE_HOME:
                Log.i(TAG, "ignore KEYCODE_HOME");
                break;

            default:
                break;
        }

        Log.d(TAG, "onKeyDown done KEY:" + key);
        // Every key press is reported as handled, back included, so together with onKeyUp the
        // default key handling does not run and the result buttons are the way out of the screen.
        return true;
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        Log.d(TAG, "onKeyUp KEY:" + key);
        Log.d(TAG, "onKeyUp done KEY:" + key);
        // Returning true here as well keeps key-up events, including back, away from the default
        // handler.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // onClick already releases and nulls the executor, so this call only acts when the
        // activity is destroyed without a button press.
        if (mDiagnosticCommandExecutor != null) {
            mDiagnosticCommandExecutor.releaseAtDestroy();
        }
    }

    private void setImageView(String testCaseID) {
        // If no asset matches, the layout's own image is left in place.
        Drawable drawable = getImageViewDrawable(testCaseID);
        if (drawable != null) {
            Log.d(TAG, "achieve image success");
            mImageView.setImageDrawable(drawable);
        }
    }

    /**
     * display the button info from XML file settings
     *
     * @param settingsLength length of settings that received from XML file
     * @param targetOption settings that received from XML file
     */
    private void setButtonInfo(int settingsLength, Vector<String> targetOption) {
        // Entry 0 always fills the summary, and settingsLength decides how many fail buttons get
        // labels and listeners. For example, size 3 labels two buttons and hides the third, while
        // size 1 or more than 4 hides all three; the not-above button is never hidden.
        mSummaryTV.setText(targetOption.get(0));
        switch (settingsLength) {
            case 4:
                mFailOneBt.setText(targetOption.get(1));
                mFailTwoBt.setText(targetOption.get(2));
                mFailThreeBt.setText(targetOption.get(3));
                mFailOneBt.setOnClickListener(this);
                mFailTwoBt.setOnClickListener(this);
                mFailThreeBt.setOnClickListener(this);
                break;
            case 3:
                mFailOneBt.setText(targetOption.get(1));
                mFailTwoBt.setText(targetOption.get(2));
                mFailOneBt.setOnClickListener(this);
                mFailTwoBt.setOnClickListener(this);
                mFailThreeBt.setVisibility(View.GONE);
                break;
            case 2:
                mFailOneBt.setText(targetOption.get(1));
                mFailOneBt.setOnClickListener(this);
                mFailTwoBt.setVisibility(View.GONE);
                mFailThreeBt.setVisibility(View.GONE);
                break;
            default:
                mFailOneBt.setVisibility(View.GONE);
                mFailTwoBt.setVisibility(View.GONE);
                mFailThreeBt.setVisibility(View.GONE);
                break;
        }
    }

    private Drawable getImageViewDrawable(String testCaseID) {
        String imageFileName;
        InputStream inputStream = null;
        Drawable imageViewDrawable = null;
        // The image is loaded from assets/diagnostic/<id>.png, for example 080101.png. The result
        // is null for an empty ID, a missing file or no asset manager, and the stream is closed
        // whenever it was opened.
        if (testCaseID == null || testCaseID.isEmpty()) {
            return null;
        }

        // image file is in assets/diagnostic/, get view's picture
        imageFileName = "diagnostic/" + testCaseID + ".png";
        if (mAssetManager != null) {
            try {
                inputStream = mAssetManager.open(imageFileName);
                imageViewDrawable = Drawable.createFromStream(inputStream, null);
            } catch (IOException ioException) {
                Log.d(TAG, "ioException : " + ioException);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
            }
        }
        return imageViewDrawable;
    }

    @Override
    public void onClick(View v) {
        // The code starts as canceled, and each known button replaces it with pass or fail
        // together with the matching failInfo.
        int resultCode = Activity.RESULT_CANCELED;
        String failInfo = mReceiveID;
        Log.d(TAG, "onClick, view.getId():" + v.getId());
        switch (v.getId()) {
            // when the fail button is press, return the reason due to failure
            case R.id.pass:
                // A pass reports an empty phenomenon string.
                failInfo = "";
                resultCode = RESULT_CODE_PASS;
                break;
            case R.id.fail_info1:
                failInfo = failInfo + FAIL_INFO_1;
                resultCode = RESULT_CODE_FAIL;
                // Only the first fail button on a camera test with mbDetectAllCameraSupport set
                // caches a fail result, and it does so before the multi-camera step runs.
                if (mDiagnosticCommandExecutor instanceof CameraTest
                        && CameraTest.mbDetectAllCameraSupport) {
                    mDiagnosticCommandExecutor.cacheFailResult();
                }
                break;
            case R.id.fail_info2:
                failInfo = failInfo + FAIL_INFO_2;
                resultCode = RESULT_CODE_FAIL;
                break;
            case R.id.fail_info3:
                failInfo = failInfo + FAIL_INFO_3;
                resultCode = RESULT_CODE_FAIL;
                break;
            case R.id.fail_info_not_above:
                failInfo = failInfo + FAIL_INFO_4;
                resultCode = RESULT_CODE_FAIL;
                break;
            default:
                break;
        }

        // When a camera test still has items left, the next item runs and the screen stays open,
        // so this press's verdict is not returned.
        if (multiCameraTest()) {
            Log.d(TAG, "multi camera test, keep on test");
            return;
        }

        // A non-null camera result replaces the button verdict with that result plus the camera
        // name and forces a fail, even after a pass press.
        if (mDiagnosticCommandExecutor != null && mDiagnosticCommandExecutor.getCameraResult() != null) {
            failInfo = mDiagnosticCommandExecutor.getCameraResult() + mDiagnosticCommandExecutor
                    .getCameraName();
            resultCode = RESULT_CODE_FAIL;
            Log.d(TAG, "camera test result: " + failInfo);
        }
        // The executor is stopped, released and nulled before finishing, so onDestroy does not
        // release it a second time.
        if (mDiagnosticCommandExecutor != null) {
            mDiagnosticCommandExecutor.stopAndRelease();
            mDiagnosticCommandExecutor.releaseAtDestroy();
            mDiagnosticCommandExecutor = null;
        }

        Log.d(TAG, "setResult");
        Intent intent = new Intent();
        // The caller reads the verdict from this extra together with the result code.
        intent.putExtra("PHENOMENON", failInfo);
        setResult(resultCode, intent);
        Log.d(TAG, " finish");
        finish();
    }

    private boolean multiCameraTest() {
        // Camera state is reset on every camera-test click. The executor runs again while it
        // reports multiple items and a nonzero count. The summary changes only when
        // updateSummaryTVText returns nonzero, and that value is used as a string resource ID.
        if (mDiagnosticCommandExecutor != null && mDiagnosticCommandExecutor instanceof
                CameraTest) {
            mDiagnosticCommandExecutor.resetCameraState();
            if (mDiagnosticCommandExecutor.isMultiTestItems() && mDiagnosticCommandExecutor
                    .multiTestCount() != 0) {
                if(mDiagnosticCommandExecutor.updateSummaryTVText() != 0) {
                    mSummaryTV.setText(mDiagnosticCommandExecutor.updateSummaryTVText());
                }
                mDiagnosticCommandExecutor.execute(mReceiveID);
                return true;
            }
        }
        return false;
    }

    public void sendResult(String resultCode, String infoCode, String showText) {
        // Only showText is used, and it replaces the summary text.
        mSummaryTV.setText(showText);
    }

    private void parseIntent() {
        int testINTID = getIntent().getIntExtra("TestID", -1);
        String testID;
        // For example, a TestID of 80101 becomes "080101". A missing TestID reads as -1, which is
        // below the threshold and becomes "0-1".
        if (testINTID < TEST_INTID) {
            testID = "0" + testINTID;
        } else {
            testID = "" + testINTID;
        }
        String index = getIntent().getStringExtra("index");
        Log.d(TAG, "receive testID = " + testID + ", index = " + index + ", testINTID = " +
                testINTID);
        if (testID != null && !testID.isEmpty()) {
            mReceiveID = testID;
        } else if (index != null && !index.isEmpty()) {
            mReceiveID = index;
        } else {
            Log.d(TAG, "receive action and index both null !!!");
            mReceiveID = "120201";
        }
    }
}
