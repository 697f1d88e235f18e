/*
 * Reports whether the second SIM slot is active and whether a SIM is inserted, by asking a
 * StatusCheckPresenter for slot state and hot-swap status and writing the replies into two
 * TextViews. The presenter calls back through IStatusCheckView on its worker thread; each callback
 * wraps its array in a Message for mHandler, which applies the text on the main thread.
 * mIsSimInsert, set by the hot-swap path, overrides the slot verdict, so the text depends on which
 * reply was handled last.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.network.manualtest.ProjectFeatureOptions;

public class DoubleSimSlotsCheck extends Activity implements IStatusCheckView {
    private static final String TAG = "DoubleSimSlotsCheck";
    private static final boolean DEBUG = true;
    private static final boolean SIM2_DET_NOT_SUPPORT = ProjectFeatureOptions.isSim2DetNotSupport();

    private TextView mCheckResult;
    private TextView mSimDetectCheckResult;
    private StatusCheckPresenter mStatusCheckPresenter;

    public static final int SLOT_NUMS_INVALID = 0;
    public static final int UIM_PHYSICAL_SLOT_STATE_INACTIVE = 0;
    /**
     * Values expected at index 1 of the slot-state array; any other value is shown as the word
     * error in white.
     */
    public static final int UIM_PHYSICAL_SLOT_STATE_ACTIVE = 1;

    private static final int UIM_HOT_SWAP_NOT_SUPPORTED_V01 = 0;
    private static final int UIM_HOT_SWAP_STATUS_NOT_SUPPORTED_V01 = 1;
    /**
     * Only this value in the first hot-swap byte counts as an inserted SIM; every other value,
     * including the two not-supported codes, is treated as absent.
     */
    private static final int UIM_HOT_SWAP_STATUS_PRESENT_V01 = 2;
    private static final int UIM_HOT_SWAP_STATUS_NOT_PRESENT_V01 = 3;
    private boolean mIsSimInsert = false;

    private static final int EVENT_GET_PHY_SLOTS_INFO_DOME = 1000;
    private static final int EVENT_GET_HOTSWAP_STATUS = 1001;

    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * Looper and handleMessage runs where the TextViews may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_GET_PHY_SLOTS_INFO_DOME:
                    getCheckResult((int[]) msg.obj);
                    break;
                case EVENT_GET_HOTSWAP_STATUS:
                    updateUserInterface((byte[]) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_double_sim_check);

        mCheckResult = (TextView) findViewById(R.id.double_sim_check_result);
        String checkReslt = getResources()
                .getString(R.string.dual_sim_check_result);
        mCheckResult.setText(checkReslt);

        mSimDetectCheckResult = (TextView) findViewById(R.id.sim_detect_check);
        checkReslt = getResources().getString(R.string.dual_sim_check_result);
        mSimDetectCheckResult.setText(checkReslt);
        // Checked after both TextViews get their initial text so the notice replaces the first;
        // mStatusCheckPresenter stays null on this path and onResume returns on the same check
        // before using it.
        if (!ProjectFeatureOptions.isSupportSimDetectCheck()) {
            checkReslt = getResources().getString(R.string.not_support_sim_detect_check);
            mCheckResult.setText(checkReslt);
            mCheckResult.setTextColor(Color.RED);
            return;
        }
        mStatusCheckPresenter = new StatusCheckPresenter(this);
        // Both queries are asynchronous and may complete in either order; onResume issues them
        // again right away, so at start each query is sent twice.
        mStatusCheckPresenter.getSimOrSlotsStatus(StatusCheckPresenter.TYPE_GET_SLOTS_STATE);
        mStatusCheckPresenter.getSimOrSlotsStatus(StatusCheckPresenter.TYPE_GET_SIM_STATE);
    }

    @Override
    public void updatePhySlotStatus(int[] currentSlotsStatus) {
        // Runs on the presenter's worker thread, so the array is only forwarded here and read
        // later on the main thread.
        Message msg = mHandler.obtainMessage(EVENT_GET_PHY_SLOTS_INFO_DOME);
        msg.obj = currentSlotsStatus;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        if (!ProjectFeatureOptions.isSupportSimDetectCheck()) {
            String checkReslt = getResources().getString(R.string.not_support_sim_detect_check);
            mCheckResult.setText(checkReslt);
            mCheckResult.setTextColor(Color.RED);
            return;
        }
        mStatusCheckPresenter.getSimOrSlotsStatus(StatusCheckPresenter.TYPE_GET_SIM_STATE);
        mStatusCheckPresenter.getSimOrSlotsStatus(StatusCheckPresenter.TYPE_GET_SLOTS_STATE);
    }

    /**
     * Reads index SLOT_TWO - 1, that is 1: {1, 1} gives the double-SIM text in green, {1, 0} the
     * single-SIM text, {1, 7} error in white. A false mIsSimInsert then replaces any of these with
     * the red no-SIM text.
     */
    private void getCheckResult(int[] infos) {
        if (infos == null || infos.length == 0) {
            log("return for empty phySlotStatus");
            return;
        }
        int color = Color.GREEN;
        int slot2Status = infos[StatusCheckPresenter.SLOT_TWO - 1];
        log(" phySlotStatus[1] = " + slot2Status + " isSimInsert" + mIsSimInsert);
        String checkReslt;
        if (slot2Status == UIM_PHYSICAL_SLOT_STATE_ACTIVE) {
            checkReslt = getResources().getString(R.string.dual_sim_check_result_double);
        } else if (slot2Status == UIM_PHYSICAL_SLOT_STATE_INACTIVE) {
            checkReslt = getResources().getString(R.string.dual_sim_check_result_single);
        } else {
            log("error code = " + infos[StatusCheckPresenter.SLOT_TWO - 1]);
            checkReslt = "error";
            color = Color.WHITE;
        }

        if (!mIsSimInsert) {
            checkReslt = getResources().getString(R.string.dual_sim_check_result_none);
            color = Color.RED;
        }
        mCheckResult.setText(checkReslt);
        mCheckResult.setTextColor(color);
    }

    @Override
    public void sendMessageToUpdateUserInterface(byte[] datas) {
        if (datas == null) {
            log("hotswapStatus null");
            return;
        }
        Message msg = mHandler.obtainMessage(EVENT_GET_HOTSWAP_STATUS);
        msg.obj = datas;
        mHandler.sendMessage(msg);
    }

    /**
     * Only byte 0 is inspected; absence also sets the slot text to red no-SIM, and later slot
     * replies keep that until a present status is seen.
     */
    public void updateUserInterface(byte[] datas) {
        log("hotswap status = " + datas[0]);
        if (datas[0] == UIM_HOT_SWAP_STATUS_PRESENT_V01) {
            mSimDetectCheckResult.setText(R.string.dual_sim_check_result_sim_insert);
            mSimDetectCheckResult.setTextColor(Color.GREEN);
            mIsSimInsert = true;
        } else {
            mCheckResult.setText(R.string.dual_sim_check_result_none);
            mCheckResult.setTextColor(Color.RED);
            mSimDetectCheckResult.setText(R.string.dual_sim_check_result_none);
            mSimDetectCheckResult.setTextColor(Color.RED);
            mIsSimInsert = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when sim-detect checking is unsupported; otherwise this quits the presenter's
        // thread and detaches this view so late replies are dropped.
        if (null != mStatusCheckPresenter) {
            mStatusCheckPresenter.onDestroy();
        }
    }

    private void log(String info) {
        Log.d(TAG, info);
    }
}
