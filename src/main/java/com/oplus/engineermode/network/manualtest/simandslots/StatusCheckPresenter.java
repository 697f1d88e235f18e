/*
 * Mediates between a status screen and a data source: the constructor picks StatusCheckModel when
 * the STS interface is supported, otherwise OplusStatusCheckModel, and starts a HandlerThread
 * whose Handler receives the model replies. getSimOrSlotsStatus maps a request type to a model
 * call, and SimStatusCheckHandler unpacks each reply and calls the view on that worker thread, so
 * the view must move UI work to its own thread. onDestroy nulls the view and quits the looper,
 * after which replies are dropped.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.oplus.engineermode.network.manualtest.ProjectFeatureOptions;

public class StatusCheckPresenter {
    private static final String TAG = "StatusCheckPresenter";
    private static final boolean DEBUG = true;
    private static final boolean IS_SUPPORT_STS_INTERFACE = ProjectFeatureOptions.isSupportSTSInterface();
    private IStatusCheckModel mIStatusCheckModel;
    private IStatusCheckView mIStatusCheckView;
    private SimStatusCheckHandler mHandler;

    public static final int TYPE_GET_SIM_STATE = 0;
    public static final int TYPE_GET_SLOTS_STATE = 1;

    public static final int SLOT_NUMS_INVALID = 0;
    public static final int SLOT_ONE = 1;
    public static final int SLOT_TWO = 2;
    public static final int SLOT_THREE = 3;
    public static final int SLOT_FOUR = 4;
    public static final int SLOT_FIVE = 5;

    /**
     * Reply codes shared with the models: 1000 and 1002 come from StatusCheckModel with a data
     * Bundle, 1001 from OplusStatusCheckModel with an int array in msg.obj.
     */
    private static final int EVENT_GET_SLOTS_STATUS_DONE = 1000;
    private static final int EVENT_GET_OPLUS_SLOTS_STATUS_DONE = 1001;
    private static final int EVENT_GET_HOTSWAP_STATUS = 1002;

    private static final int UIM_PHYSICAL_CARD_STATE_UNKNOWN = 0;
    private static final int UIM_PHYSICAL_CARD_STATE_ABSENT = 1;
    private static final int UIM_PHYSICAL_CARD_STATE_PRESENT = 2;

    public static final int UIM_PHYSICAL_SLOT_STATE_INACTIVE = 0;
    public static final int UIM_PHYSICAL_SLOT_STATE_ACTIVE = 1;

    public StatusCheckPresenter(IStatusCheckView iStatusCheckView) {
        if (IS_SUPPORT_STS_INTERFACE) {
            mIStatusCheckModel = new StatusCheckModel();
        } else {
            mIStatusCheckModel = new OplusStatusCheckModel();
        }
        mIStatusCheckView = iStatusCheckView;
        // The thread runs until onDestroy quits its looper; getLooper blocks until the thread has
        // started its loop.
        HandlerThread mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper mLooper = mHandlerThread.getLooper();
        mHandler = null != mLooper ? new SimStatusCheckHandler(mLooper) : null;
    }

    /**
     * Only TYPE_GET_SLOTS_STATE forwards anything: a null or empty array is logged and dropped,
     * and the view is read once into a local so a concurrent onDestroy cannot null it between the
     * check and the call.
     */
    private void updateStateInfo(int type, int[] result) {
        switch (type) {
            case TYPE_GET_SIM_STATE:
                //dual sim status not support type 0
                break;
            case TYPE_GET_SLOTS_STATE:
                if (result == null || result.length <=0) {
                    log("updateStateInfo get phy slots status return null!");
                    return;
                }
                IStatusCheckView statusCheckView = mIStatusCheckView;
                if (statusCheckView == null) {
                    return;
                }
                statusCheckView.updatePhySlotStatus(result);
                break;
            default:
                log("handleMessage invalid what event!");
                break;
        }
    }

    /**
     * Both requests pass SubscriptionManager.INVALID_SIM_SLOT_INDEX as the phone id; any other
     * type is only logged.
     */
    public void getSimOrSlotsStatus(int type) {
        log("getSimTrayStatus type:" + type);
        switch (type) {
            case TYPE_GET_SIM_STATE:
                getHotswapStatus(SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                break;
            case TYPE_GET_SLOTS_STATE:
                getSimTrayStatus(SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                break;
            default:
                log("handleMessage invalid what event!");
                break;
        }
    }

    public void getSimTrayStatus(int phoneId) {
        mIStatusCheckModel.getSimTrayStatus(phoneId, mHandler);
    }

    public void getHotswapStatus(int phoneId) {
        mIStatusCheckModel.getHotswapStatus(phoneId, mHandler);
    }

    private void log(String info) {
        if (DEBUG) {
            Log.d(TAG, info);
        }
    }

    /**
     * Detaches the view and quits the handler thread.
     */
    public void onDestroy() {
        mIStatusCheckView = null;
        if (mHandler != null) {
            // quitSafely still delivers messages already due, and since the view was nulled first,
            // handleMessage returns before using them.
            mHandler.getLooper().quitSafely();
        }
    }

    private class SimStatusCheckHandler extends Handler {

        public SimStatusCheckHandler(Looper mLooper) {
            super(mLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what);
            // the view is detached once the activity is destroyed
            IStatusCheckView view = mIStatusCheckView;
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_GET_SLOTS_STATUS_DONE:
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    data.setClassLoader(StatusCheckPresenter.class.getClassLoader());
                    int[] result = null;
                    // Only a result of 0 counts as success; keyIntArray is then forwarded through
                    // updateStateInfo, and any other result sends nothing to the view.
                    if (data.getInt("result") == 0) {
                        result = data.getIntArray("keyIntArray");
                        updateStateInfo(TYPE_GET_SLOTS_STATE, result);
                    }
                    break;
                case EVENT_GET_OPLUS_SLOTS_STATUS_DONE:
                    // The Oplus model always posts a two-element array, so it is handed to the
                    // view directly.
                    int[] oplusResult = (int[])msg.obj;
                    view.updatePhySlotStatus(oplusResult);
                    break;
                case EVENT_GET_HOTSWAP_STATUS:
                    log("show me msg: " + msg);
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    byte[] retValue = null;
                    // Unlike the slots case, a nonzero result still calls the view, passing null,
                    // which the view ignores.
                    if (bundle.getInt("result") == 0) {
                        retValue = bundle.getByteArray("keyByteArray");
                    }
                    view.sendMessageToUpdateUserInterface(retValue);
                    break;
                default:
                    break;
            }
        }
    }
}
