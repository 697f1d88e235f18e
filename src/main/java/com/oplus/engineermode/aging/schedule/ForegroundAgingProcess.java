/*
 * Runs the foreground aging items of the current aging set one at a time, launching each item's
 * handler with startActivityForResult and reacting to the result code it returns. onCreate loads
 * the set record from AgingScheduleManager, marks it AGING and saves it, then starts the first
 * eligible item or, after recreation, re-points at the item already running. startNextAgingItem
 * and onActivityResult form a loop: a result updates the item's state and cycle count, then either
 * resumes the scan or ends the set and reports to the scheduler. Every change to item state or
 * counts is written back through saveAgingSetItemRecordToFile.
 */
package com.oplus.engineermode.aging.schedule;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.util.AgingModeSwitch;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ForegroundAgingProcess extends AgingCaseBase {
    private static final String TAG = "ForegroundAgingProcess";

    /**
     * Set record taken from the scheduler in onCreate; when the scheduler has none, no item is
     * launched.
     */
    private AgingSetItemRecord mAgingSetItemRecord;

    private List<AgingItem> mForegroundAgingItemList;

    /**
     * Position of the running item; the scan resumes here, so an item repeats until its cycle
     * count reaches its cycle times. With cycle times 3 and count 0, the same item runs three
     * times before the index moves on.
     */
    private int mCurrentAgingItemIndex;

    private String mAgingSetItemName;

    /**
     * Taken only from the launch intent and not saved across recreation; forwarded to the first
     * handler launched, then cleared.
     */
    private String mBootReason;

    /**
     * Forwarded to every handler launched and kept across recreation.
     */
    private boolean mLaunchWithInterrupt;

    /**
     * Item whose handler is running; result handling relies on this field rather than the request
     * code.
     */
    private AgingItem mAgingItem;

    /**
     * Bundle keys for progress saved across recreation; the boot reason is not among them.
     */
    private static final String EXTRA_CURRENT_AGING_ITEM_INDEX =
            "current_aging_item_index";

    private static final String EXTRA_CURRENT_AGING_SET_ITEM_NAME =
            "current_aging_set_item_name";

    private static final String EXTRA_LAUNCH_WITH_INTERRUPT =
            "launch_with_interrupt";

    /**
     * Left empty; each item's settings reach its handler as an intent extra instead.
     */
    @Override
    protected void initAgingSetting() {

    }

    /**
     * No-op; this activity ends through result codes and the item scan.
     */
    @Override
    protected void onAgingTimesUp() {

    }

    @Override
    protected String getAgingItemName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "DisplayId = " + getDisplayId());
        // A null bundle means a fresh launch, so the extras come from the intent and the scan
        // starts at the first item.
        if (savedInstanceState == null) {
            mAgingSetItemName = getIntent().getStringExtra("aging_set_item_name");
            mBootReason = getIntent().getStringExtra("boot_reason");
            mLaunchWithInterrupt = getIntent().getBooleanExtra("interrupt_launch", false);
            mCurrentAgingItemIndex = 0;
        } else {
            // Recreated activity: progress comes from the saved bundle instead of the intent.
            mCurrentAgingItemIndex = savedInstanceState.getInt(EXTRA_CURRENT_AGING_ITEM_INDEX, 0);
            mAgingSetItemName = savedInstanceState.getString(EXTRA_CURRENT_AGING_SET_ITEM_NAME);
            mLaunchWithInterrupt = savedInstanceState.getBoolean(EXTRA_LAUNCH_WITH_INTERRUPT, false);
            Log.i(TAG, "restore state current aging item index = " + mCurrentAgingItemIndex);
        }


        Log.i(TAG, "mBootReason = " + mBootReason + ", mLaunchWithInterrupt = " + mLaunchWithInterrupt);

        mAgingSetItemRecord = AgingScheduleManager.getInstance().getCurrentAgingSetItem();
        if (mAgingSetItemRecord != null) {
            mForegroundAgingItemList = mAgingSetItemRecord.getForegroundAgingItems();

            // The start timestamp is written only when empty, so a relaunch of an already-started
            // set keeps its first start time.
            mAgingSetItemRecord.setAgingState(AgingState.AGING);
            if (TextUtils.isEmpty(mAgingSetItemRecord.getAgingItemTimeStamp())) {
                mAgingSetItemRecord.setAgingItemTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            }
            AgingItemRecordManager.getInstance()
                    .saveAgingSetItemRecordToFile(mAgingSetItemName, mAgingSetItemRecord);

            // On recreation the handler was already launched, so only mAgingItem is restored;
            // calling startNextAgingItem again would launch the item a second time.
            if (savedInstanceState == null) {
                startNextAgingItem();
            } else {
                mAgingItem = mForegroundAgingItemList.get(mCurrentAgingItemIndex);
            }

        } else {
            // Without a record nothing is launched and the activity stays open.
            Log.e(TAG, "aging record not found");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what onCreate needs to resume at the same item.
        outState.putInt(EXTRA_CURRENT_AGING_ITEM_INDEX, mCurrentAgingItemIndex);
        outState.putString(EXTRA_CURRENT_AGING_SET_ITEM_NAME, mAgingSetItemName);
        outState.putBoolean(EXTRA_LAUNCH_WITH_INTERRUPT, mLaunchWithInterrupt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scans from mCurrentAgingItemIndex for the first enabled item with cycles left and launches
     * its handler; if none remains, closes out this cycle of the set, reports to the scheduler and
     * finishes.
     */
    private void startNextAgingItem() {
        Log.i(TAG, "startNextAgingItem mCurrentAgingItemIndex = " + mCurrentAgingItemIndex);

        // mCurrentAgingItemIndex follows the loop so a later result and state save refer to the
        // item actually launched.
        for (int index = mCurrentAgingItemIndex; index < mForegroundAgingItemList.size(); index++) {
            mCurrentAgingItemIndex = index;
            mAgingItem = mForegroundAgingItemList.get(index);

            Log.i(TAG, "next aging item : " + mAgingItem.toString());
            // Disabled items and items whose count has reached their cycle times are passed over;
            // e.g. count 2 of 2 moves on to the next index.
            if (mAgingItem.isItemEnable() && mAgingItem.getAgingCycleCount() < mAgingItem.getItemCycleTimes()) {
                // The item is marked AGING and the record saved before launch, so an interrupted
                // run shows which item was active.
                updateCurrentAgingItemState(AgingState.AGING);
                Intent nextAgingItemHandler = AgingScheduleManager.getInstance()
                        .getForegroundAgingItemHandler(mAgingItem);
                // When no handler exists for the item, the loop goes on to the next index without
                // changing this item's state.
                if (nextAgingItemHandler != null) {
                    Log.i(TAG, "next aging component name : " + nextAgingItemHandler.getComponent().toString());
                    // Records the launched item's name in the global aging record.
                    GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                            .updateLastFGAgingItem(mAgingItem.getItemName());

                    // The item's JSON setting travels as a string extra; the handler gets no
                    // setting extra when it is null.
                    JSONObject itemSetting = mAgingItem.getAgingItemSetting();
                    if (itemSetting != null) {
                        nextAgingItemHandler.putExtra("aging_item_setting", itemSetting.toString());
                    }

                    // Clearing after the first use means only one handler ever sees the boot
                    // reason.
                    if (!TextUtils.isEmpty(mBootReason)) {
                        nextAgingItemHandler.putExtra("boot_reason", mBootReason);
                        mBootReason = null;
                    }

                    nextAgingItemHandler.putExtra("aging_set_item_name", mAgingSetItemName);
                    nextAgingItemHandler.putExtra("interrupt_launch", mLaunchWithInterrupt);

                    Log.i(TAG, "mAgingSetItemRecord.getItemName() = " + mAgingSetItemRecord.getItemName());

                    Log.i(TAG, "mAgingSetItemRecord.getItemCycleCount() = " + mAgingSetItemRecord.getItemCycleCount());

                    Log.i(TAG, "mAgingSetItemRecord.getItemCycleTimes() = " + mAgingSetItemRecord.getItemCycleTimes());

                    // On remapped-display devices, lcd_aging items alternate screens by the set's
                    // cycle count: even counts (0, 2, …) switch on and target the secondary
                    // display, odd counts target the main one.
                    if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()
                            && mAgingItem.getItemName().contains("lcd_aging")) {
                        AgingModeSwitch.switchAgingMode(true);
                        ActivityOptions activityOptions;
                        if ((mAgingSetItemRecord.getItemCycleCount() % 2) == 0) {
                            Log.i(TAG, "SUB_DISPLAY_ON");
                            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.SUB_DISPLAY_ON);
                            Display secondaryDisplay =
                                    EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(
                                            getApplicationContext());
                            int displayId = Display.DEFAULT_DISPLAY;
                            // Falls back to the default display when the secondary display lookup
                            // returns null.
                            if (secondaryDisplay != null) {
                                displayId = secondaryDisplay.getDisplayId();
                            }
                            activityOptions = ActivityOptions.makeBasic().setLaunchDisplayId(displayId);
                        } else {
                            Log.i(TAG, "MAIN_DISPLAY_ON");
                            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.MAIN_DISPLAY_ON);
                            Display defaultDsiplay
                                    = EngineerDisplayManager.MultiScreenAdapter.getDefaultDisplay(
                                    getApplicationContext());
                            int displayId = Display.DEFAULT_DISPLAY;
                            // Same fallback for the default display lookup.
                            if (defaultDsiplay != null) {
                                displayId = defaultDsiplay.getDisplayId();
                            }
                            activityOptions = ActivityOptions.makeBasic().setLaunchDisplayId(displayId);
                        }
                        // Request code is the item ID; onActivityResult only logs it.
                        startActivityForResult(nextAgingItemHandler,
                                mAgingItem.getItemID(), activityOptions.toBundle());
                    } else if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                        ActivityOptions activityOptions = ActivityOptions.makeBasic().
                                setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                        startActivityForResult(nextAgingItemHandler, mAgingItem.getItemID(), activityOptions.toBundle());
                    } else {
                        startActivityForResult(nextAgingItemHandler, mAgingItem.getItemID());
                    }
                    // Only one item runs at a time; the scan resumes from onActivityResult.
                    return;
                } else {
                    Log.i(TAG, "getForegroundAgingItemHandler null");
                }
            }
        }
        // Reached when every remaining item is disabled, exhausted or has no handler.
        Log.i(TAG, "no available aging item found");
        // Counts are zeroed so the next cycle of the set runs every item again.
        resetAllAgingItemCount();
        // Incrementing the set cycle count also flips the display parity used for lcd_aging on the
        // next cycle.
        mAgingSetItemRecord.setItemCycleCount(mAgingSetItemRecord.getItemCycleCount() + 1);
        // The set state is whatever the most recent result wrote; e.g. a non-interrupting FAIL
        // followed by a PASS leaves PASS.
        AgingState agingState = mAgingSetItemRecord
                .getAgingState();
        mAgingSetItemRecord.setAgingState(agingState);
        // End timestamp and saved state must be on file before the scheduler is told the outcome.
        mAgingSetItemRecord.setAgingItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName, mAgingSetItemRecord);
        // FAIL or ABNORMAL_BOOT reports failure, passing on the record's force-interrupt flag; any
        // other state reports the set as done.
        if (agingState.equals(AgingState.FAIL) || agingState.equals(AgingState.ABNORMAL_BOOT)) {
            AgingScheduleManager.getInstance().onAgingSetItemFailed(mAgingSetItemRecord.isNeedForceInterrupt());
        } else {
            AgingScheduleManager.getInstance().onAgingSetItemDone();
        }
        finish();
    }

    /**
     * Sets the state on the current item, writes the whole item list back into the set's JSON
     * setting and saves the record; both null checks let it run with no item or record loaded.
     */
    private void updateCurrentAgingItemState(AgingState state) {
        Log.i(TAG, "updateCurrentAgingItemState state=" + state.name());
        if (mAgingItem != null) {
            Log.i(TAG, "updateCurrentAgingItemState mAgingItem=" + mAgingItem.getItemName() + ", state=" + state.name());
            mAgingItem.setAgingState(state);
        }
        if (mAgingSetItemRecord != null) {
            JSONObject agingSetItemSetting = mAgingSetItemRecord.getItemSetting();
            AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(agingSetItemSetting, mForegroundAgingItemList);
        }
        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName, mAgingSetItemRecord);
    }

    /**
     * Stores the new count on the current item, then syncs the list into the set setting and
     * saves; the record must be non-null here.
     */
    private void updateCurrentAgingItemCount(int count) {
        Log.i(TAG, "updateCurrentAgingItemState count=" + count);
        if (mAgingItem != null) {
            Log.i(TAG, "updateCurrentAgingItemCount mAgingItem=" + mAgingItem.getItemName() + ", count=" + count);
            mAgingItem.setAgingCycleCount(count);
        }
        JSONObject agingSetItemSetting = mAgingSetItemRecord.getItemSetting();
        AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(agingSetItemSetting, mForegroundAgingItemList);
        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName, mAgingSetItemRecord);
    }

    /**
     * Zeroes every item's count and persists the list the same way as the update helpers.
     */
    private void resetAllAgingItemCount() {
        Log.i(TAG, "resetAllAgingItemCount");
        for (AgingItem agingItem : mForegroundAgingItemList) {
            agingItem.setAgingCycleCount(0);
        }
        JSONObject agingSetItemSetting = mAgingSetItemRecord.getItemSetting();
        AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(agingSetItemSetting, mForegroundAgingItemList);
        AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName, mAgingSetItemRecord);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fail case sets this; it decides between ending the set and resuming the scan.
        boolean needInterrupt = false;
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));
        // Result codes are the handlers' custom outcome values; each case updates item and set
        // state before either continuing or finishing.
        switch (resultCode) {
            // manual abort
            case 100000:
                // Manual abort counts as a completed cycle for the item, then ends the whole set
                // as a user abort.
                updateCurrentAgingItemState(AgingState.MANUAL_ABORT);
                if (mAgingItem != null) {
                    updateCurrentAgingItemCount(mAgingItem.getAgingCycleCount() + 1);
                }
                mAgingSetItemRecord.setAgingState(AgingState.MANUAL_ABORT);
                mAgingSetItemRecord.setAgingItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
                AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName,
                        mAgingSetItemRecord);
                AgingScheduleManager.getInstance().onAgingSetItemUserAbort();
                finish();
                break;

            // fail
            case 100001:
                // A failure also counts as a cycle. The set's force-interrupt flag takes priority;
                // otherwise the item's own interrupt flag decides, e.g. a non-interrupt item that
                // fails lets the scan continue to later items.
                updateCurrentAgingItemState(AgingState.FAIL);
                if (mAgingItem != null) {
                    updateCurrentAgingItemCount(mAgingItem.getAgingCycleCount() + 1);
                }
                mAgingSetItemRecord.setAgingState(AgingState.FAIL);
                if (mAgingSetItemRecord.isNeedForceInterrupt()) {
                    needInterrupt = true;
                } else {
                    if (mAgingItem != null) {
                        needInterrupt = mAgingItem.isInterruptItem();
                    }
                }
                Log.i(TAG, "interrupt = " + needInterrupt);
                if (needInterrupt) {
                    mAgingSetItemRecord.setAgingItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
                    AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName,
                            mAgingSetItemRecord);
                    AgingScheduleManager.getInstance().onAgingSetItemFailed(true);
                    finish();
                } else {
                    startNextAgingItem();
                }
                break;

            // pass
            case 100002:
                // Pass increments the count; startNextAgingItem then either reruns this item or
                // moves on.
                updateCurrentAgingItemState(AgingState.PASS);
                mAgingSetItemRecord.setAgingState(AgingState.PASS);
                if (mAgingItem != null) {
                    updateCurrentAgingItemCount(mAgingItem.getAgingCycleCount() + 1);
                }
                startNextAgingItem();
                break;

            // reboot pending
            case 100004:
                // Reboot pending does not increment the count, so after the reboot the same item
                // still has its cycle left; the handler's result intent goes to the scheduler.
                updateCurrentAgingItemState(AgingState.REBOOT_PENDING);
                mAgingSetItemRecord.setAgingState(AgingState.REBOOT_PENDING);
                AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName,
                        mAgingSetItemRecord);
                AgingScheduleManager.getInstance().onAgingSetItemRebootPending(data);
                finish();
                break;

            // skip
            case 100003:
                // Skip is counted like a pass, so a skipped item still consumes one of its cycles.
                updateCurrentAgingItemState(AgingState.SKIP);
                mAgingSetItemRecord.setAgingState(AgingState.SKIP);
                if (mAgingItem != null) {
                    updateCurrentAgingItemCount(mAgingItem.getAgingCycleCount() + 1);
                }
                startNextAgingItem();
                break;

            // abnormal boot
            case 100005:
                // Abnormal boot counts a cycle, then ends the set as failed with interruption
                // forced.
                updateCurrentAgingItemState(AgingState.ABNORMAL_BOOT);
                if (mAgingItem != null) {
                    updateCurrentAgingItemCount(mAgingItem.getAgingCycleCount() + 1);
                }
                mAgingSetItemRecord.setAgingState(AgingState.ABNORMAL_BOOT);
                mAgingSetItemRecord.setAgingItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
                AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(mAgingSetItemName,
                        mAgingSetItemRecord);
                AgingScheduleManager.getInstance().onAgingSetItemFailed(true);
                finish();
                break;

            // Any other code, including the standard cancelled result of 0, is treated as an
            // abnormal end of the handler and aborts aging.
            default:
                Log.i(TAG, "aging app crash maybe");
                AgingScheduleManager.getInstance().onAgingExceptionAbort();
                finish();
                break;
        }
    }
}
