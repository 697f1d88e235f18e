/*
 * Runs an RF power-amplifier test through PaTestInterFaceManager and presents its final report.
 * onCreate picks the wizard mode from the launching intent, starts the run with this activity as
 * listener and shows a non-cancelable progress dialog. notifyComplete posts the TestReport to
 * MainHandler, and handleMessage then either returns a result code to the caller (Diagnostic mode)
 * or renders a colored HTML summary. A key interceptor that is active only while resumed ignores
 * the power key and lets the back key open a quit dialog once the test has finished. The dialog's
 * OK button finishes the activity.
 */
package com.oplus.engineermode.network.rf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.PaTestInterFaceManager;
import com.oplus.rftoolkitlib.TestReport;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.WholeTestState;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.IPaTestInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PaTest extends Activity implements IPaTestInterface, View.OnClickListener {

    private static final String TAG = "PaTest";

    private static final int RESULT_CODE_PASS = 1;

    private static final int RESULT_CODE_FAIL = 2;

    private static final int RESULT_CODE_NA = 3;

    private static final String PHENOMENON = "PHENOMENON";

    private static final String ERROR_NO_TESTSEQ = "t05050106";

    private static final String ERROR_NO_LOWBATTERY = "t05050107";

    private static final int EVENT_GET_TEST_REPORT = 1000;

    private static final int MSG_KEY_BACK_QUIT = 1001;

    private static final String HTML_LINE = "<br/>";

    public static final String WIZARD_MODE = "WizardMode";

    private Button mBtnQuitTest;

    private PaTestInterFaceManager mPaTestInterFaceManager;

    /**
     * Used when the intent carries no WIZARD_MODE extra.
     */
    private WizardMode mMode = WizardMode.CustomService;

    private Handler mHandler;

    private TextView mResultShow;

    private ProgressDialog mProgressDiag;

    /**
     * Set when the report arrives; until then the back key does nothing, although the cancel
     * button can still open the quit dialog.
     */
    private boolean mIsTested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rftool_wizard);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = PaTest.this.getIntent();
        if (intent != null && intent.hasExtra(WIZARD_MODE)) {
            mMode = WizardMode.getEnum(intent.getStringExtra(WIZARD_MODE));
        }
        Log.i(TAG, "onCreate with mode= " + mMode);
        mBtnQuitTest = findViewById(R.id.btnCancel);
        mBtnQuitTest.setOnClickListener(this);
        mResultShow = findViewById(R.id.resultShow);
        mHandler = new MainHandler(this);
        mPaTestInterFaceManager = PaTestInterFaceManager
                .getInstance(PaTest.this, mMode);
        // The null first argument and this listener are passed as they are; results come back only
        // through the IPaTestInterface callbacks, and only notifyComplete acts on them.
        mPaTestInterFaceManager.run(null, this);
        showProcessDiag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so key interception is active only while the
        // activity is in the foreground.
        mKeyEventInterceptor.registerKeyEventInterceptor(127);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    @Override
    public void notifyBandCap(List<Band> supportBands) {}

    @Override
    public void notifyTestCase(PATestCase paTestCase, PATestResult testResult) {}

    @Override
    public void notifyComboTestCase(ComboPATestCase comboTestCase,
                                    ArrayList<PATestResult> testResult) {}

    @Override
    public void notifyComplete(TestReport report) {
        // Hands the report to mHandler, which was created in onCreate on the main thread's looper,
        // so the view and dialog work in handleMessage runs on that thread whichever thread calls
        // notifyComplete.
        Message msg = mHandler.obtainMessage(EVENT_GET_TEST_REPORT, report);
        msg.sendToTarget();
    }

    private static class MainHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity alive; when the
         * activity has been collected, the message is dropped.
         */
        private WeakReference<PaTest> mActivity;

        private MainHandler(PaTest paTest) {
            mActivity = new WeakReference<PaTest>(paTest);
        }

        @Override
        public void handleMessage(Message msg) {
            PaTest activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        Log.d(TAG, "handleMessage msg:" + msg.what);
        switch (msg.what) {
            case MSG_KEY_BACK_QUIT: {
                showMessageDialog(
                        getString(R.string.item_rf_toolkit_quit_warning),
                        null);
                break;
            }
            case EVENT_GET_TEST_REPORT: {
                mIsTested = true;
                cancelProcessDiag();
                TestReport report = (TestReport)msg.obj;
                Log.d(TAG, "TestReport:" + report.toString());
                WholeTestState state = report.wholeRes.state;
                if (state == null) {
                    // A missing state is treated as UNKNOWN, which in Diagnostic mode falls into
                    // the NA branch.
                    state = WholeTestState.UNKNOWN;
                }
                if (WizardMode.Diagnostic == mMode) {
                    Intent data = new Intent();
                    String resultSummary;
                    int resultStatus;
                    // Mapping examples: PASS gives result 1 with an empty PHENOMENON, FAIL gives 2
                    // with the summary, and any other state such as UNKNOWN or LOWBAT gives 3 with
                    // the error number.
                    if (WholeTestState.PASS == state) {
                        resultStatus = RESULT_CODE_PASS;
                        resultSummary = "";
                    } else if (WholeTestState.FAIL == state) {
                        resultStatus = RESULT_CODE_FAIL;
                        resultSummary = report.wholeRes.summary;
                    } else {
                        resultStatus = RESULT_CODE_NA;
                        resultSummary = report.wholeRes.errnum;
                    }
                    // Keeps the PHENOMENON extra non-null even when the report has no summary or
                    // error number.
                    if (resultSummary == null) {
                        resultSummary = "";
                    }
                    data.putExtra(PHENOMENON, resultSummary);
                    setResult(resultStatus, data);
                    finish();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Test Result: ").append(
                            report.wholeRes.getStateStr()).append(HTML_LINE);
                    // Only EXCEPTION, LOWBAT and FAIL add a second line; any other state shows
                    // just the result line.
                    if (state == WholeTestState.EXCEPTION
                            || state == WholeTestState.LOWBAT) {
                        sb.append("Exception: ")
                                .append(report.wholeRes.summary)
                                .append(HTML_LINE);
                    } else if (state == WholeTestState.FAIL) {
                        sb.append("Failure: ").append(report.wholeRes.summary)
                                .append(HTML_LINE);
                    }
                    String showStr = sb.toString();
                    // Spaces must be replaced before the font tags are added; otherwise the space
                    // inside "font color" would also become &nbsp; and break the tag.
                    showStr = showStr.replace(" ", "&nbsp;");
                    // Each replace acts on every occurrence, summary text included; for example
                    // "Test Result: PASS<br/>" becomes "Test&nbsp;Result:&nbsp;<font
                    // color='#00EC00'>PASS</font><br/>", and "<br/>" has no spaces so it stays
                    // intact.
                    showStr = showStr.replace("FAIL", "<font color='#FF0000'>FAIL</font>");
                    showStr = showStr.replace("PASS", "<font color='#00EC00'>PASS</font>");
                    mResultShow.setText(Html.fromHtml(showStr));
                    // The exception dialog is shown on top of the summary that was already set in
                    // the view.
                    if (report.status == PATestStatus.EXPECTION) {
                        showExceptionDiag(report);
                    }
                }
                break;
            }
            default:
                Log.d(TAG, "handleMessage invalid what event!");
                break;
        }
    }

    private void showExceptionDiag(TestReport report) {
        String info = null;
        // Details info is preferred when details exist; otherwise the overall state string is
        // shown, and a null result means no dialog at all.
        if (report.details == null) {
            info = report.wholeRes.getStateStr();
        } else {
            info = report.details.info;
        }

        if (info == null) {
            return;
        }

        AlertDialog diag = new AlertDialog.Builder(this).setTitle(
                this.getResources().getString(R.string.title_tips)).setMessage(
                info).setPositiveButton(
                this.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        diag.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if the activity is destroyed before a report arrives;
        // cancelProcessDiag clears the field, so a second call does nothing.
        cancelProcessDiag();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel: {
                // Leaving always goes through the confirmation dialog; the activity finishes only
                // when its OK button is pressed.
                showMessageDialog(
                        getString(R.string.item_rf_toolkit_quit_warning),
                        null);
                break;
            }
        }
    }

    private void showProcessDiag() {
        mProgressDiag = new ProgressDialog(this);
        mProgressDiag.setTitle(getString(R.string.label_TestUI_testing));
        mProgressDiag.setMessage(getString(R.string.label_TestUI_dontQuit));
        // Not cancelable, so the user cannot dismiss it before notifyComplete; it is removed by
        // cancelProcessDiag when the report arrives or in onDestroy.
        mProgressDiag.setCancelable(false);
        mProgressDiag.show();
    }

    private void cancelProcessDiag() {
        if (mProgressDiag != null) {
            mProgressDiag.dismiss();
            mProgressDiag = null;
        }
    }

    /**
     * Builds a non-cancelable dialog from a custom layout; a null content or details string hides
     * that text view. OK is the only control shown, and pressing it dismisses the dialog and
     * finishes the activity.
     */
    public void showMessageDialog(String content, String detailsContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(
                R.layout.layout_dialog_rftoolkit_testui_quit, null, false);
        Button okBtn = (Button)dialogLayout.findViewById(R.id.dialog_btn_ok);
        TextView contentText = (TextView)dialogLayout
                .findViewById(R.id.dialog_content);
        TextView detailsText = (TextView)dialogLayout
                .findViewById(R.id.details_content);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the dialog's window after show(), replacing the content the
        // builder created.
        dialog.getWindow().setContentView(dialogLayout);

        if (content == null) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(content);
        }
        if (detailsContent == null) {
            detailsText.setVisibility(View.GONE);
        } else {
            detailsText.setText(detailsContent);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PaTest.this.finish();
            }
        });
    }

    /**
     * Built as a field initializer, before onCreate runs; the lambda reads mHandler and mIsTested
     * only when a key event arrives. Only ACTION_DOWN of back is handled, so one press sends one
     * quit message, and before the report arrives the press is dropped.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG, event -> {
        Log.i(TAG, event.toString());
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Log.i(TAG, "ignore power");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mIsTested) {
                mHandler.sendEmptyMessage(MSG_KEY_BACK_QUIT);
            }
        }
    });
}
