/*
 * Runs the background aging items of the current aging set, each on its own HandlerThread, and
 * reports to a bound client when all of them have stopped. A start intent carrying
 * aging_set_item_name loads the set record from AgingScheduleManager, marks the set and each item
 * as AGING, saves the record, and sends one start intent per item back to this same service. An
 * intent carrying aging_item_setting builds a task manager for one item, starts it and tracks it
 * in mAgingTaskManagers under mLock. When a task reports a stop, its state is written into the
 * record; once no task remains, the listener set through the binder gets onAgingStop. Stopping
 * through the binder or onDestroy posts stopAging for every tracked task onto the schedule thread.
 */
package com.oplus.engineermode.aging.schedule;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.agingcase.background.AgingTaskStateListener;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingService;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingStateListener;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Background aging process.
 */
public class BackgroundAgingProcess extends Service {

    private static final String TAG = "BackgroundAgingProcess";
    /**
     * Set record taken from AgingScheduleManager on a set-level start; its item setting JSON is
     * rewritten and saved each time an item's state changes.
     */
    private AgingSetItemRecord mAgingSetItemRecord;

    /**
     * Only used as the key when the set record is saved to file.
     */
    private String mAgingSetItemName;

    /**
     * Guards mAgingTaskManagers only; the other fields are read and written without it.
     */
    private final Object mLock = new Object();
    /**
     * aging task manager list
     */
    private List<AgingTaskManagerBase> mAgingTaskManagers;

    /**
     * Handler on the schedule thread; stop requests for running tasks are posted here so stopAging
     * runs off the binder and main threads.
     */
    private Handler mHandler;

    private HandlerThread mScheduleHandlerThread;
    /**
     * One thread per item-level start, added even when no task manager is created for it; all are
     * quit in onDestroy.
     */
    private List<HandlerThread> mBackgroundAgingHandlerThreadList;

    /**
     * Set by the bound client and notified once stop is reached with no task left.
     */
    private IBackgroundAgingStateListener mBackgroundAgingStateListener;

    /**
     * Binder interface for controlling background aging.
     */
    private IBackgroundAgingService.Stub mBackgroundAgingService =
            new IBackgroundAgingService.Stub() {
                // Replaces any earlier listener; passing null turns notifications off.
                @Override
                public void setAgingStateListener(IBackgroundAgingStateListener listener)
                        throws RemoteException {
                    mBackgroundAgingStateListener = listener;
                }

                @Override
                public void stopAging(String agingState) throws RemoteException {
                    Log.i(TAG, "stopAging, agingState = " + agingState);
                    // With no task running, the client is told at once with the given state;
                    // otherwise only stop requests are posted, and the client is told later by the
                    // last task's onAgingStop, using the state that task reports.
                    if (isAgingTaskListEmptyLocked()) {
                        if (mBackgroundAgingStateListener != null) {
                            try {
                                mBackgroundAgingStateListener.onAgingStop(agingState);
                            } catch (RemoteException e) {
                                Log.i(TAG, e.getMessage());
                            }
                        }
                    } else {
                        stopAllAgingTaskLocked();
                    }
                }

                @Override
                public void resumeAging() throws RemoteException {

                }

                @Override
                public void pauseAging() throws RemoteException {

                }
            };

    /**
     * The set record's own item objects, so changing their state here and calling
     * updateAgingItemState writes them into the record.
     */
    private List<AgingItem> mBackgroundAgingItemList;

    @Override
    public IBinder onBind(Intent intent) {
        return mBackgroundAgingService;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Started before any start command arrives, because item-level starts pass its looper to
        // each task manager and stop requests are posted to it.
        mScheduleHandlerThread = new HandlerThread(BackgroundAgingProcess.TAG);
        mScheduleHandlerThread.start();
        mHandler = new Handler(mScheduleHandlerThread.getLooper());

        mBackgroundAgingHandlerThreadList = new ArrayList<>();
        synchronized (mLock) {
            mAgingTaskManagers = new ArrayList<>();
        }
    }

    /**
     * Copies the current states of mBackgroundAgingItemList into the record's setting JSON, then
     * writes the whole record to file; needs mAgingSetItemRecord to be set by a set-level start
     * first.
     */
    private void updateAgingItemState() {
        JSONObject aging = mAgingSetItemRecord.getItemSetting();
        AgingSetItemSetting.getInstance().updateAgingSetItemBGItems(aging, mBackgroundAgingItemList);
        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(
                mAgingSetItemName, mAgingSetItemRecord);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent != null) {
            try {
                // Set-level start: marks state and fans out one item-level start intent per
                // background item.
                if (intent.hasExtra("aging_set_item_name")) {
                    String bootReason = intent.getStringExtra("boot_reason");
                    mAgingSetItemName = intent.getStringExtra(
                            "aging_set_item_name");
                    // The record comes from the schedule manager's current set, not from the name
                    // in the intent; a null record makes this start a no-op.
                    mAgingSetItemRecord = AgingScheduleManager.getInstance()
                            .getCurrentAgingSetItem();
                    if (mAgingSetItemRecord != null) {
                        mBackgroundAgingItemList = mAgingSetItemRecord.getBackgroundAgingItems();

                        // set aging item state to running
                        mAgingSetItemRecord.setAgingState(AgingState.AGING);
                        // An existing timestamp is kept; only an empty one is replaced with the
                        // current time.
                        if (TextUtils.isEmpty(mAgingSetItemRecord.getAgingItemTimeStamp())) {
                            mAgingSetItemRecord
                                    .setAgingItemTimeStamp(TimeStampUtils.getCurrentTimeStamp());
                        }
                        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(
                                mAgingSetItemName, mAgingSetItemRecord);

                        // A null or empty item list only logs, leaving the set marked AGING with
                        // no task started.
                        if (mBackgroundAgingItemList != null
                                && mBackgroundAgingItemList.size() > 0) {
                            List<String> agingItemSummaryList = new ArrayList<>();
                            for (AgingItem agingItem : mBackgroundAgingItemList) {
                                Log.i(TAG, "background agingItem = " + agingItem.toString());
                                agingItemSummaryList.add(agingItem.getItemSummary());
                                //start bg aging task service.
                                Intent serviceIntent = new Intent();
                                // The intent targets this same class, so it comes back through
                                // onStartCommand and takes the aging_item_setting branch;
                                // boot_reason is passed on unchanged.
                                serviceIntent.setComponent(
                                        new ComponentName(getPackageName(), getClass()
                                                .getCanonicalName()));
                                serviceIntent.putExtra("aging_item_setting",
                                        agingItem.getAgingItemSetting().toString());
                                serviceIntent.putExtra("boot_reason", bootReason);
                                serviceIntent.putExtra("aging_item_name",
                                        agingItem.getItemName());
                                this.startService(serviceIntent);

                                // set aging item state to running
                                agingItem.setAgingState(AgingState.AGING);
                                // Runs inside the loop, so the record file is written once per
                                // item, each time with one more item marked AGING.
                                updateAgingItemState();
                            }
                            // Records every item summary as one string, e.g. summaries a and b
                            // become "[a, b]".
                            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                                    .updateLastBGAgingItem(
                                    Arrays.toString(agingItemSummaryList.toArray()));
                        } else {
                            Log.i(TAG, "no bg aging item");
                        }
                    }
                } else if (intent.hasExtra("aging_item_setting")) {
                    String agingItemSetting = intent.getStringExtra(
                            "aging_item_setting");
                    String agingItemName = intent.getStringExtra(
                            "aging_item_name");
                    Log.i(TAG, String.format(Locale.US,
                            "onStartCommand, agingItemName=%s", agingItemName));
                    // A task with the same item name already tracked makes a repeated start for
                    // that item return early, so one item never gets two tasks.
                    if (isAgingTaskExistsLocked(agingItemName)) {
                        Log.i(TAG, "task start already");
                        return Service.START_NOT_STICKY;
                    }
                    // A malformed setting string throws JSONException here, before any thread is
                    // created; the outer catch logs it.
                    JSONObject settingObj = new JSONObject(agingItemSetting);
                    HandlerThread bgHandlerThread = new HandlerThread(agingItemName);
                    bgHandlerThread.start();
                    if (mBackgroundAgingHandlerThreadList != null) {
                        mBackgroundAgingHandlerThreadList.add(bgHandlerThread);
                    }

                    Looper looper = bgHandlerThread.getLooper();
                    // The task manager gets the schedule looper and its own item looper; a null
                    // result means nothing is started or tracked, while the new thread stays in
                    // the list until onDestroy.
                    AgingTaskManagerBase agingTaskManager = AgingScheduleManager
                            .getInstance()
                            .getBackgroundAgingItemHandler(agingItemName, this, settingObj,
                                    mScheduleHandlerThread.getLooper(), looper);
                    if (agingTaskManager != null) {
                        // Init
                        agingTaskManager.initAging();

                        // Start aging
                        agingTaskManager.startAging();
                        // Set aging task listener here.
                        agingTaskManager.setAgingTaskStateListener(new AgingTaskStateListener() {
                            @Override
                            public void onAgingStart() {

                            }

                            @Override
                            public void onAgingStop(String agingState) {
                                // Called by the task when it stops; agingState must be the name of
                                // an AgingState constant, since valueOf throws on any other
                                // string.
                                Log.i(TAG, "onAgingStop, "
                                        + agingTaskManager.getAgingItemName());

                                // update aging set item state
                                if (mBackgroundAgingItemList != null) {
                                    for (AgingItem agingItem : mBackgroundAgingItemList) {
                                        // Only enabled items whose name matches this task are
                                        // updated; the set state is overwritten with this task's
                                        // state, so the set holds the state of the last task to
                                        // stop.
                                        if (agingItem.isItemEnable() && (agingTaskManager
                                                .getAgingItemName().equals(agingItem.getItemName()))) {
                                            agingItem.setAgingState(AgingState.valueOf(agingState));
                                            mAgingSetItemRecord.setAgingState(AgingState.valueOf(agingState));
                                            updateAgingItemState();
                                        }
                                    }
                                }
                                // Removal comes before the emptiness check, so when the last task
                                // stops the check sees an empty list and the client is told.
                                removeAgingTaskLocked(agingTaskManager);
                                // quitSafely lets messages already due on the item thread finish
                                // before it ends.
                                bgHandlerThread.quitSafely();
                                if (isAgingTaskListEmptyLocked()) {
                                    if (mBackgroundAgingStateListener != null) {
                                        try {
                                            mBackgroundAgingStateListener.onAgingStop(agingState);
                                        } catch (RemoteException e) {
                                            Log.i(TAG, e.getMessage());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onAgingPause() {

                            }

                            @Override
                            public void onAgingResume() {

                            }
                        });

                        Log.i(TAG, "onStartCommand add task, "
                                + agingTaskManager.getAgingItemName());
                        addAgingTaskLocked(agingTaskManager);
                    }
                }
            } catch (Exception e) {
                // Any failure in either branch is only logged; the service keeps running and still
                // returns START_NOT_STICKY.
                Log.i(TAG, e.getMessage());
            }
        }
        // START_NOT_STICKY: the system does not recreate the service with a null intent after it
        // is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // Stop requests are posted before the schedule thread is told to quitSafely, which still
        // delivers messages already due, so each posted stopAging still runs.
        stopAllAgingTaskLocked();

        if (mScheduleHandlerThread != null) {
            mScheduleHandlerThread.quitSafely();
        }

        if (mBackgroundAgingHandlerThreadList != null) {
            for (HandlerThread handlerThread : mBackgroundAgingHandlerThreadList) {
                // quit drops any pending messages on item threads, unlike the quitSafely used when
                // a single task stops.
                handlerThread.quit();
            }
        }
    }

    /**
     * All changes to the task list go through this and removeAgingTaskLocked, which take mLock
     * themselves; callers must not already rely on holding it.
     */
    private void addAgingTaskLocked(AgingTaskManagerBase agingTask) {
        Log.i(TAG, "addAgingTaskLocked agingTask = " + agingTask.getAgingItemName());
        synchronized (mLock) {
            mAgingTaskManagers.add(agingTask);
            Log.i(TAG, "addAgingTaskLocked mAgingTaskManagers size = "
                    + mAgingTaskManagers.size());
        }
    }

    private void removeAgingTaskLocked(AgingTaskManagerBase agingTask) {
        Log.i(TAG, "removeAgingTaskLocked agingTask = " + agingTask.getAgingItemName());
        synchronized (mLock) {
            mAgingTaskManagers.remove(agingTask);
            Log.i(TAG, "removeAgingTaskLocked mAgingTaskManagers size = "
                    + mAgingTaskManagers.size());
        }
    }

    /**
     * Reads the size under mLock so a concurrent add or remove cannot be seen halfway.
     */
    private boolean isAgingTaskListEmptyLocked() {
        Log.i(TAG, "isAgingTaskListEmptyLocked");
        boolean isEmptyList;
        synchronized (mLock) {
            Log.i(TAG, "isAgingTaskListEmptyLocked mAgingTaskManagers size = "
                    + mAgingTaskManagers.size());
            isEmptyList = mAgingTaskManagers.isEmpty();
        }
        return isEmptyList;
    }

    /**
     * Returns as soon as the requests are posted; tasks stop later on the schedule thread and
     * remove themselves through onAgingStop, so the list is not changed while this loop iterates
     * it under the lock.
     */
    private void stopAllAgingTaskLocked() {
        Log.i(TAG, "stopAllAgingTaskLocked");
        if (isAgingTaskListEmptyLocked()) {
            return;
        }

        synchronized (mLock) {
            Log.i(TAG, "stopAllAgingTaskLocked mAgingTaskManagers size = "
                    + mAgingTaskManagers.size());
            // stop each task on the schedule thread
            for (AgingTaskManagerBase taskManager : mAgingTaskManagers) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskManager != null) {
                            Log.i(TAG, "stopAllAgingTaskLocked task="
                                    + taskManager.getAgingItemName());
                            taskManager.stopAging();
                        }
                    }
                });
            }
        }
    }

    /**
     * Matches on getAgingItemName, the same name the item-level start intent carries as
     * aging_item_name.
     */
    private boolean isAgingTaskExistsLocked(String agingItemName) {
        Log.i(TAG, "isAgingTaskExistsLocked agingItemName = " + agingItemName);
        if (isAgingTaskListEmptyLocked()) {
            return false;
        }
        synchronized (mLock) {
            for (AgingTaskManagerBase task : mAgingTaskManagers) {
                if (task.getAgingItemName().equals(agingItemName)) {
                    Log.i(TAG, "task start already");
                    return true;
                }
            }
            return false;
        }
    }

}
