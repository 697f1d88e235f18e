/*
 * Drives a PWDTest through a single start/stop control and shows its progress. The PWDTest is
 * created on the first click and kept for the fragment's lifetime. Each click registers this
 * fragment as the callback, then pauses or starts the test based on isStartTest. That flag changes
 * only when PWDTest calls updateState. onStop detaches the callback, and onDestroy marks the test
 * with setActivityDead(true).
 */
package com.oplus.engineermode.security.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.engineermode.security.R;
import com.oplus.engineermode.security.sdk.teeutil.PWDTest;

public class PasswordTestFragment extends Fragment implements View.OnClickListener, PWDTest.UpdateCallback {
    private TextView startOrStopTest;
    private TextView testingTips;
    private TextView testResult;
    /**
     * Whether the test is running
     */
    private boolean isStartTest = false;
    /**
     * Stays null until the first click, so onStop and onDestroy must check it.
     */
    private PWDTest pwdTest = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_test, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        startOrStopTest = view.findViewById(R.id.startOrStopTest);
        testResult = view.findViewById(R.id.testResult);
        testingTips = view.findViewById(R.id.testingTips);
        testingTips.setText("");
        testResult.setText("");
        startOrStopTest.setOnClickListener(this);
        // isStartTest outlives the view, so a recreated view shows the matching start or stop
        // label.
        int start = isStartTest ? R.string.password_stop_test : R.string.password_start_test;
        startOrStopTest.setText(start);
    }

    @Override
    public void onClick(View v) {
        if (pwdTest == null) {
            pwdTest = new PWDTest(getContext());
        }
        // When PWDTest reports it is stopped, only a toast appears: no callback is registered and
        // nothing is started or paused.
        if (pwdTest.isStopped()) {
            Toast.makeText(getContext(), R.string.password_can_not_start_test, Toast.LENGTH_LONG).show();
            return;
        }
        // Re-registering on every click is needed because onStop removes the callback.
        pwdTest.addCallback(this);
        if (isStartTest) {
            pwdTest.pause();
        } else {
            pwdTest.startTest();
        }
    }

    @Override
    public void onStop() {
        if (pwdTest != null) {
            pwdTest.removeCallback();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (pwdTest != null) {
            pwdTest.setActivityDead(true);
        }
        super.onDestroy();
    }

    @Override
    public void updateState(boolean isStartTest, int testTimes, String resultString) {
        this.isStartTest = isStartTest;
        if (isStartTest) {
            startOrStopTest.setText(R.string.password_stop_test);
            testingTips.setText(R.string.password_testing_tips);
            testResult.setText(getString(R.string.password_test_result, testTimes, resultString));
        } else {
            startOrStopTest.setText(R.string.password_start_test);
            testingTips.setText("");
            testResult.setText(getString(R.string.password_test_result_stop, resultString));
        }
    }
}
