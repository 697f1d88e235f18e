/*
 * Activity that shows whether SIM slot 1 and, on multi-SIM builds, slot 2 hold a card, as pass or
 * fail text in green or red. The state is read on each resume and again on each SIM state change
 * broadcast. Broadcasts are only received between onResume and onPause, because the receiver is
 * registered and unregistered there. In model test mode, a broadcast that finds both slots present
 * reports a pass to the base activity.
 */
package com.oplus.engineermode.network.modeltest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.ReflectOplusOSTelephonyManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class SimDetectation extends ModelTestItemBaseActivity implements OnClickListener {
    private static final String TAG = "SimDetectation";
    private TextView mSim1StateTv = null;
    /**
     * Stays null on single-SIM builds, and updateSimsState uses that to skip slot 2.
     */
    private TextView mSim2StateTv = null;
    private boolean mSim1Exists = false;
    private boolean mSim2Exists = false;
    /**
     * Only this receiver calls onTestPassed; onResume refreshes the display but does not judge the
     * test.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "SIM_STATE_CHANGED received");
            updateSimsState(SimDetectation.this);
            if (isInModelTest()) {
                // Both flags come from the updateSimsState call just above, so the check uses the
                // state read for this broadcast.
                if (mSim1Exists && mSim2Exists) {
                    onTestPassed();
                }
            }
        }
    };
    private IntentFilter mIntentFilter;

    private void updateSimsState(Context context) {
        Log.i(TAG, "updateSimsState in");
        if (mSim1StateTv != null) {
            // Slot index 0 is SIM 1 and index 1 is SIM 2.
            mSim1Exists = ReflectOplusOSTelephonyManager.isSimInsert(context, 0);
            mSim1StateTv.setText(mSim1Exists ? R.string.pass : R.string.fail);
            mSim1StateTv.setTextColor(mSim1Exists ? Color.GREEN : Color.RED);
        }
        if (mSim2StateTv != null) {
            mSim2Exists = ReflectOplusOSTelephonyManager.isSimInsert(context, 1);
            mSim2StateTv.setText(mSim2Exists ? R.string.pass : R.string.fail);
            mSim2StateTv.setTextColor(mSim2Exists ? Color.GREEN : Color.RED);
        } else {
            // With no second slot shown, that slot counts as present, so the pass check in the
            // receiver depends on SIM 1 alone.
            mSim2Exists = true;
        }
        Log.i(TAG, "updateSimsState out");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_detect_layout);
        mSim1StateTv = (TextView) findViewById(R.id.sim1_state);
        // The second slot row appears only when GEMINI_SUPPORTED is set and isSinglecardExp
        // returns false for this context.
        if (ProjectFeatureOptions.GEMINI_SUPPORTED && !ProjectFeatureOptions.isSinglecardExp(this)) {
            Log.i(TAG, "multi sim supported");
            LinearLayout sim2Layout = (LinearLayout) findViewById(R.id.sim2_layout);
            sim2Layout.setVisibility(View.VISIBLE);
            mSim2StateTv = (TextView) findViewById(R.id.sim2_state);
        }
        // Matches the SIM state change broadcast by its action string.
        mIntentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");

        // Only the judgment bar depends on the mode here; initResources runs in both modes.
        if (!isInModelTest()) {
            RelativeLayout judgetRelativeLayout = (RelativeLayout) findViewById(
                    R.id.judgetment_layout);
            judgetRelativeLayout.setVisibility(View.GONE);
        }
        initResources();
    }

    protected void onResume() {
        super.onResume();
        updateSimsState(this);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so a broadcast is only
        // handled while the activity is resumed.
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    private void initResources() {
        // Base-page buttons
        Button passButton = (Button) findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        // The pass button is hidden; in model test mode a pass comes from onTestPassed in the
        // receiver.
        passButton.setVisibility(View.GONE);
        ((Button) findViewById(R.id.reset)).setOnClickListener(this);

        ((Button) findViewById(R.id.fail)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // result codes: 1 pass, 2 reset, 3 fail
        int id = v.getId();
        if (id == R.id.pass) {
            setResult(1);
            finish();
        } else if (id == R.id.reset) {
            setResult(2);
            finish();
        } else if (id == R.id.fail) {
            setResult(3);
            finish();
        }
    }
}
