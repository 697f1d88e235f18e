/*
 * Launches the touch panel auto test on the secondary display when started with the TP_IC_ID extra
 * set to POCKET_IC_ID. In that case it shows a toast, then a worker thread waits 2 seconds,
 * switches the display state to SUB_DISPLAY_ON and starts TouchPanelAutoTest there in a new task,
 * passing the same extra on. It then finishes this activity. With the extra missing or set to any
 * other value, the thread is never started and the activity just shows its layout.
 */
package com.oplus.engineermode.touchscreen.modeltest;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;

/**
 * It needs to jump from the main screen(location id: 0) to the sub screen(location id: 1).
 */
public class PocketTouchPanelAutoTest extends ModelTestItemBaseActivity {
    private static final String TAG = "TouchPanelAutoTest2";

    /**
     * The same key is read from the incoming intent and written onto the intent for
     * TouchPanelAutoTest, so the launched test gets the POCKET_IC_ID value unchanged.
     */
    private static final String EXTRA_TP_IC_ID = "TP_IC_ID";
    private static final String POCKET_SUB_TP_IC_ID = "POCKET_IC_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_touch_panel_auto_test);

        // The thread is built before the extra is checked, but it is started only in the
        // POCKET_IC_ID branch below.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The wait runs on this worker thread, not the UI thread. An interrupt during
                    // it jumps to the catch, which skips the display switch, the launch and
                    // finish().
                    sleep(2000);
                    EngineerDisplayManager.switchDisplayState(getApplication(),
                            DisplayState.SUB_DISPLAY_ON);

                    // If no secondary display is found, the id stays 0 and the test is launched on
                    // display 0.
                    int secondaryDisplayId = 0;
                    Display secondaryDisplay = EngineerDisplayManager.MultiScreenAdapter
                            .getSecondaryDisplay(getApplicationContext());
                    if (secondaryDisplay != null) {
                        secondaryDisplayId = secondaryDisplay.getDisplayId();
                        Log.d(TAG, "secondaryDisplayId = " + secondaryDisplay);
                    }
                    ActivityOptions options = ActivityOptions.makeBasic()
                            .setLaunchDisplayId(secondaryDisplayId);
                    Intent mIntent = new Intent(PocketTouchPanelAutoTest.this.getApplicationContext(),
                            TouchPanelAutoTest.class);
                    mIntent.putExtra(EXTRA_TP_IC_ID, POCKET_SUB_TP_IC_ID);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (options != null) {
                        PocketTouchPanelAutoTest.this.startActivity(mIntent, options.toBundle());
                    }
                    // Finishes right after the launch request.
                    PocketTouchPanelAutoTest.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Intent intent = getIntent();
        String tpIcId = intent.getStringExtra(EXTRA_TP_IC_ID);
        // A missing extra leaves the activity open with the thread never started.
        if (tpIcId == null) {
            return;
        }
        if (tpIcId.equals(POCKET_SUB_TP_IC_ID)) {
            Toast.makeText(getApplicationContext(), R.string.pocket_sub_display_jump_title,
            Toast.LENGTH_SHORT).show();
            thread.start();
        }
    }
}
