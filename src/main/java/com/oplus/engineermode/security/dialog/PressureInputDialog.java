/*
 * Collects two integers, a repeat count and an interval, for a pressure test and hands them to a
 * callback. The constructor inflates the layout and wires the confirm button. show() refills both
 * fields from the stored values, so the setters only take effect on the next show. Confirm parses
 * both fields, reports them and then stores them. Any parse failure skips both the callback and
 * the store, and the dialog closes either way.
 */
package com.oplus.engineermode.security.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.oplus.engineermode.security.R;

/**
 * Input of pressure test times and interval
 */
public class PressureInputDialog extends AppCompatDialog {
    private final EditText inputTestTimes;
    private final EditText inputTestInterval;
    private int testTimes = 0;
    private int testInterval = 0;

    public PressureInputDialog(Context context, CompleteInterface completeInterface) {
        super(context);
        // A throwaway FrameLayout parent lets the root's layout params resolve, while attachToRoot
        // false keeps the view detached until setContentView.
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_pressure_input, new FrameLayout(context), false);
        inputTestTimes = content.findViewById(R.id.inputTestTimes);
        inputTestInterval = content.findViewById(R.id.inputTestInterval);
        Button confirm = content.findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> {
            try {
                // Both parses must succeed before anything is reported: with "5" and "" the second
                // parse throws, and the old values stay.
                int times = Integer.parseInt(inputTestTimes.getText().toString());
                int interval = Integer.parseInt(inputTestInterval.getText().toString());
                completeInterface.onChanged(times, interval);
                testTimes = times;
                testInterval = interval;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // Dismissal sits in finally, so the dialog closes after bad input too and never
                // stays open for a correction.
                dismiss();
            }
        });
        super.setContentView(content);
    }

    @Override
    public void show() {
        inputTestTimes.setText(String.valueOf(testTimes));
        inputTestInterval.setText(String.valueOf(testInterval));
        super.show();
    }

    public void setTestInterval(int testInterval) {
        this.testInterval = testInterval;
    }

    public void setTestTimes(int testTimes) {
        this.testTimes = testTimes;
    }

    public interface CompleteInterface {
        void onChanged(int times, int intervalMs);
    }
}
