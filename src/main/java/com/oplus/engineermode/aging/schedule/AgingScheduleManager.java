/*
 * Keeps process-wide aging schedule state and moves aging-set records between configuration, files
 * and the running core service. initAging turns the aging-set configuration into one JSON record
 * file per enabled set. getNextAgingSetItem reads those files in numeric order to pick the set to
 * run next, and rewrites their states after a failure. restoreAgingRecord moves a finished run's
 * directory into history. The callback and listener methods only forward to the service given to
 * setAgingScheduleCoreService, and the class also resolves item handlers and toggles the boot
 * receiver.
 */
package com.oplus.engineermode.aging.schedule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.FileUtils;
import android.os.Looper;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.agingset.AgingItemManager;
import com.oplus.engineermode.aging.agingset.AgingItemTarget;
import com.oplus.engineermode.aging.agingset.AgingSetItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.monitor.BatteryStatusListener;
import com.oplus.engineermode.aging.monitor.DeviceSkinTemperatureListener;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AgingScheduleManager {
    private static final String TAG = "AgingScheduleManager";
    /**
     * Prefix every record file name must carry. The comparator in getNextAgingSetItem strips it
     * and parses the rest as the set number, so aging_set_3 gives 3.
     */
    private static final String TAG_AGING_SET_ITEM_NAME_PRE = "aging_set_";
    private static AgingScheduleManager sAgingScheduleManager = null;

    /**
     * Set record for the running aging. Only setCurrentAgingSetItem writes it; getNextAgingSetItem
     * does not.
     */
    private AgingSetItemRecord mAgingSetItemRecord;
    /**
     * Null until setAgingScheduleCoreService is called. Each forwarding method checks it and drops
     * the call while it is null.
     */
    private AgingScheduleCoreService mAgingScheduleCoreService;

    private AgingScheduleManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static AgingScheduleManager getInstance() {
        if (sAgingScheduleManager == null) {
            sAgingScheduleManager = new AgingScheduleManager();
        }
        return sAgingScheduleManager;
    }

    /**
     * Starts a fresh run. The whole current record root is deleted first, so records not already
     * moved by restoreAgingRecord are lost. For each enabled set, disabled foreground and
     * background items are removed, the trimmed lists are written back into the set's setting, and
     * the setting is saved as {itemName: setting} in a file named after the item. Disabled sets
     * get no file, so getNextAgingSetItem never sees them. A JSONException skips only that one
     * set.
     */
    public void initAging(Context context) {
        boolean deleteResult = FileUtils.deleteContentsAndDir(AgingSettingFileImpl.getCurrentAgingRecordRootFile());
        Log.i(TAG, "deleteResult = " + deleteResult);
        JSONObject moduleSetting = AgingSetSettingManager.getInstance().getAgingSetSetting(context);
        File agingRootFile = AgingSettingFileImpl.getCurrentAgingRecordRootFile("aging_set");
        // A mkdirs failure is only logged, and the loop still goes on to write into the directory.
        if (!agingRootFile.isDirectory()) {
            if (!agingRootFile.mkdirs()) {
                Log.e(TAG, "aging schedule file mkdir failed");
            }
        }
        List<AgingSetItem> agingSetItemList = AgingSetSettingManager.getInstance().getAgingSetItems(moduleSetting);
        for (final AgingSetItem item : agingSetItemList) {
            String itemSection = item.getItemName();
            boolean isSetItemEnable = item.isItemEnable();
            JSONObject itemSetting = item.getItemSetting();
            if (isSetItemEnable) {
                JSONObject itemRecord = null;
                try {
                    List<AgingItem> fgAgingItemList = AgingSetItemSetting.getInstance()
                            .getForegroundAgingItems(itemSetting);
                    // Removal goes through the iterator because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    Iterator<AgingItem> iteratorFG = fgAgingItemList.iterator();
                    while (iteratorFG.hasNext()) {
                        AgingItem fgAgingItem = iteratorFG.next();
                        if (!fgAgingItem.isItemEnable()) {
                            iteratorFG.remove();
                        }
                    }
                    AgingSetItemSetting.getInstance().updateAgingSetItemFGItems(itemSetting, fgAgingItemList);
                    List<AgingItem> bgAgingItemList = AgingSetItemSetting.getInstance()
                            .getBackgroundAgingItems(itemSetting);
                    Iterator<AgingItem> iteratorBG = bgAgingItemList.iterator();
                    while (iteratorBG.hasNext()) {
                        AgingItem fgAgingItem = iteratorBG.next();
                        if (!fgAgingItem.isItemEnable()) {
                            iteratorBG.remove();
                        }
                    }
                    AgingSetItemSetting.getInstance().updateAgingSetItemBGItems(itemSetting, bgAgingItemList);
                    // The item name is both the file name and the JSON key. getNextAgingSetItem
                    // relies on this to find the record inside each file.
                    itemRecord = new JSONObject().put(itemSection, itemSetting);
                    if (itemRecord != null) {
                        FileOperationHelper.writeStringToFileSilent(TAG, new File(agingRootFile, itemSection).getAbsolutePath(),
                                itemRecord.toString());
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Archives the run that just ended. The current record root is renamed to a history directory
     * keyed by the global record's start timestamp, the timestamp is appended as one line to the
     * history list file, and a new global record is started. The new record is started even when
     * the rename or the append fails; those failures are only logged.
     */
    public void restoreAgingRecord() {
        String startTimestamp = GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .getAgingStartTimeStamp();
        File agingRootFile = AgingSettingFileImpl.getCurrentAgingRecordRootFile();
        File historyFile = AgingSettingFileImpl.getTargetHistoryAgingRecordRootFile(startTimestamp);
        // The parent must exist before renameTo, which does not create directories.
        if (!historyFile.getParentFile().isDirectory()) {
            if (!historyFile.getParentFile().mkdirs()) {
                Log.e(TAG, "restoreAgingRecord mkdir failed");
            }
        }
        boolean restoreResult = agingRootFile.renameTo(historyFile);
        Log.i(TAG, "restore current history result = " + restoreResult);
        FileOutputStream fos = null;
        try {
            // Append mode keeps earlier entries, so the list grows by one line per archived run,
            // oldest first.
            fos = new FileOutputStream(AgingSettingFileImpl.getHistoryAgingRecordListFile(), true);
            fos.write(String.format(Locale.US, "%s\n", startTimestamp).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().newGlobalAgingRecord();
    }

    /**
     * Reads the list written by restoreAgingRecord, one start timestamp per line, and skips blank
     * lines. A missing list file gives an empty list. A read error returns the lines read before
     * it.
     */
    public List<String> getHistoryRecordList() {
        List<String> historyRecordList = new ArrayList<>();
        File listFile = AgingSettingFileImpl.getHistoryAgingRecordListFile();
        if (listFile.isFile()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(listFile);
                bufferedReader = new BufferedReader(fileReader);
                String historyRecordName;
                while ((historyRecordName = bufferedReader.readLine()) != null) {
                    if (!TextUtils.isEmpty(historyRecordName)) {
                        historyRecordList.add(historyRecordName);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return historyRecordList;
    }

    public AgingSetItemRecord getCurrentAgingSetItem() {
        return mAgingSetItemRecord;
    }

    public void setCurrentAgingSetItem(AgingSetItemRecord agingSetItemRecord) {
        mAgingSetItemRecord = agingSetItemRecord;
    }

    /**
     * Walks the set record files in numeric order. It returns the first eligible set that has an
     * enabled foreground item whose cycle count is below its cycle times, or null when no set
     * matches or the directory is missing. With exception true it also rewrites states along the
     * way. An eligible set whose state ordinal is above READY takes the passed agingState when
     * that is SKIP or later. Otherwise, any eligible set that is not the last file is marked SKIP.
     * Sets changed this way are saved and never returned.
     */
    public AgingSetItemRecord getNextAgingSetItem(AgingState agingState, boolean exception) {
        Log.i(TAG, "getNextAgingSetItem agingState=" + agingState.name()
                + ", interrupt=" + exception);
        File agingRootFile = AgingSettingFileImpl.getCurrentAgingRecordRootFile("aging_set");
        if (agingRootFile.isDirectory()) {
            File[] fileList = agingRootFile.listFiles();
            if (fileList != null) {
                // Arrays.asList is backed by the array and allows the in-place sort below, since
                // sorting only sets elements and never changes the size.
                List<File> agingSetFileList = Arrays.asList(fileList);
                // order record files by the number after the "aging_set_" prefix
                agingSetFileList.sort(new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Example: aging_set_2 sorts before aging_set_10, where a plain name sort
                        // would put 10 first. A name that does not parse makes compare return 1,
                        // the same result as a larger first number.
                        try {
                            int agingSetNumber1 = Integer.parseInt(o1.getName().substring(TAG_AGING_SET_ITEM_NAME_PRE.length()));
                            int agingSetNumber2 = Integer.parseInt(o2.getName().substring(TAG_AGING_SET_ITEM_NAME_PRE.length()));
                            if (agingSetNumber1 < agingSetNumber2) {
                                return -1;
                            } else if (agingSetNumber1 == agingSetNumber2) {
                                return 0;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                        return 1;
                    }
                });
                for (int index = 0; index < agingSetFileList.size(); index++) {
                    // The file name is reused as the JSON key read below and as the name the
                    // changed state is saved under.
                    String itemSection = agingSetFileList.get(index).getName();
                    Log.i(TAG, String.format(Locale.US, "[%d/%d] getNextAgingSetItem recordFile = %s"
                            , index + 1, agingSetFileList.size(), itemSection));
                    String recordContent = FileOperationHelper.readFile(TAG,
                            agingSetFileList.get(index).getAbsoluteFile());
                    // An empty or unreadable file is skipped, and the search goes on to the next
                    // one.
                    if (TextUtils.isEmpty(recordContent)) {
                        continue;
                    }
                    JSONObject recordJson;
                    try {
                        JSONObject recordRoot = new JSONObject(recordContent);
                        recordJson = recordRoot.getJSONObject(itemSection);
                        AgingSetItemRecord agingSetItemRecord = AgingSetItemRecord.loadFromRecord(recordJson, itemSection);
                        if (agingSetItemRecord != null) {
                            Log.i(TAG, "getNextAgingSetItem " + agingSetItemRecord.toString());
                        }
                        if (agingSetItemRecord != null && agingSetItemRecord.isItemEnable()) {
                            // && binds tighter than ||. A set therefore qualifies when its cycle
                            // count is below its cycle times and either no exception is being
                            // handled and its state is not SKIP, or its state ordinal is below
                            // SKIP whatever exception is. Example: with exception true, a set
                            // already at SKIP is passed over.
                            if (agingSetItemRecord.getItemCycleCount() < agingSetItemRecord.getItemCycleTimes()
                                    && (!exception && agingSetItemRecord.getAgingState() != AgingState.SKIP
                                    || agingSetItemRecord.getAgingState().ordinal() < AgingState.SKIP.ordinal())) {
                                if (exception && agingState.ordinal() >= AgingState.SKIP.ordinal()
                                        && agingSetItemRecord.getAgingState().ordinal() > AgingState.READY.ordinal()) {
                                    agingSetItemRecord.setAgingState(agingState);
                                    Log.i(TAG, "getNextAgingSetItem 2 " + agingSetItemRecord.toString());
                                    AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(itemSection, agingSetItemRecord);
                                } else if (exception && index != agingSetFileList.size() - 1) {
                                    agingSetItemRecord.setAgingState(AgingState.SKIP);
                                    Log.i(TAG, "getNextAgingSetItem 3-1 " + agingSetItemRecord.toString());
                                    AgingItemRecordManager.getInstance().saveAgingSetItemRecordToFile(itemSection, agingSetItemRecord);
                                } else {
                                    // doneFailed becomes true only when at least one enabled
                                    // foreground item still has cycles left. A set whose enabled
                                    // foreground items have all finished, or that has none, is not
                                    // returned, and the search moves on.
                                    boolean doneFailed = false;
                                    List<AgingItem> fgAgingItemList = agingSetItemRecord.getForegroundAgingItems();
                                    if (fgAgingItemList != null) {
                                        for (AgingItem fgItem : fgAgingItemList) {
                                            Log.i(TAG, "getNextAgingSetItem 3-2 " + fgItem.toString());
                                            if (fgItem.isItemEnable()) {
                                                if (fgItem.getAgingCycleCount() < fgItem.getItemCycleTimes()) {
                                                    doneFailed = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (doneFailed) {
                                        return agingSetItemRecord;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    public void setAgingScheduleCoreService(AgingScheduleCoreService agingScheduleCoreService) {
        mAgingScheduleCoreService = agingScheduleCoreService;
    }

    public void onAgingSetItemDone() {
        Log.d(TAG, "onAgingSetItemDone");
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.onAgingSetItemDone();
        }
    }

    public void onAgingSetItemRebootPending(Intent intent) {
        Log.d(TAG, "onAgingSetItemRebootPending");
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.onAgingSetItemRebootPending(intent);
        }
    }

    public void onAgingSetItemUserAbort() {
        Log.d(TAG, "onAgingSetItemUserAbort");
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.onAgingSetItemUserAbort();
        }
    }

    public void onAgingSetItemFailed(boolean exception) {
        Log.d(TAG, "onAgingSetItemFailed interrupt = " + exception);
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.onAgingSetItemFailed(exception);
        }
    }

    public void onAgingExceptionAbort() {
        Log.d(TAG, "onAgingExceptionAbort");
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.onAgingExceptionAbort();
        }
    }

    /**
     * Always passes AgingState.PASS, so callers of this idle path cannot report any other state.
     */
    public void waitForQuitBackgroundAgingProcessForIdle(Runnable runnable, int delayMillis) {
        Log.d(TAG, "waitForQuitBackgroundAgingProcessForIdle");
        if (mAgingScheduleCoreService != null) {
            mAgingScheduleCoreService.waitForQuitBackgroundAgingProcess(AgingState.PASS,
                    runnable, delayMillis);
        }
    }

    /**
     * Finds the item by name among the foreground targets. It returns an explicit Intent for the
     * first match's handler class in the com.oplus.engineermode package, or null when no target
     * matches. Starting the component is left to the caller.
     */
    public Intent getForegroundAgingItemHandler(final AgingItem agingItem) {
        Intent componentIntent;
        List<AgingItemTarget> agingItemTargetList = AgingItemManager.getInstance().getAllForegroundAgingItemTargets();
        for (final AgingItemTarget target : agingItemTargetList) {
            AgingItem targetItem = target.getAgingItem();
            if (targetItem != null && agingItem.getItemName().equals(targetItem.getItemName())) {
                componentIntent = new Intent();
                componentIntent.setComponent(new ComponentName("com.oplus.engineermode", target.getHandlerClassName()));
                return componentIntent;
            }
        }
        return null;
    }

    /**
     * Builds the background handler by reflection. The target class must have a (Context,
     * JSONObject, Looper, Looper) constructor and be an AgingTaskManagerBase. If construction
     * fails, the error is logged and later targets with the same name are still tried. Null is
     * returned when none can be built.
     */
    public AgingTaskManagerBase getBackgroundAgingItemHandler(final String itemName, Context context,
                                                              JSONObject fromParentConfigJson,
                                                              Looper agingLooper, Looper finishLooper) {
        List<AgingItemTarget> agingItemTargetList = AgingItemManager.getInstance().getAllBackgroundAgingItemTargets();
        for (final AgingItemTarget target : agingItemTargetList) {
            AgingItem targetItem = target.getAgingItem();
            if (targetItem != null && itemName.equals(targetItem.getItemName())) {
                try {
                    return (AgingTaskManagerBase) Class.forName(target.getHandlerClassName())
                            .getDeclaredConstructor(Context.class, JSONObject.class, Looper.class, Looper.class)
                            .newInstance(context, fromParentConfigJson, agingLooper, finishLooper);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Null listeners are ignored, and so are registrations made before the core service is set;
     * they are not queued.
     */
    public void registerBatteryStatusListener(BatteryStatusListener batteryStatusListener) {
        if (mAgingScheduleCoreService != null && batteryStatusListener != null) {
            mAgingScheduleCoreService.registerBatteryStatusListener(batteryStatusListener);
        }
    }

    public void unregisterBatteryStatusListener(BatteryStatusListener batteryStatusListener) {
        if (mAgingScheduleCoreService != null && batteryStatusListener != null) {
            mAgingScheduleCoreService.unregisterBatteryStatusListener(batteryStatusListener);
        }
    }

    public void registerDeviceSkinTemperatureListener(DeviceSkinTemperatureListener deviceSkinTemperatureListener) {
        if (mAgingScheduleCoreService != null && deviceSkinTemperatureListener != null) {
            mAgingScheduleCoreService.registerDeviceSkinTemperatureListener(deviceSkinTemperatureListener);
        }
    }

    public void unregisterDeviceSkinTemperatureListener(DeviceSkinTemperatureListener deviceSkinTemperatureListener) {
        if (mAgingScheduleCoreService != null && deviceSkinTemperatureListener != null) {
            mAgingScheduleCoreService.unregisterDeviceSkinTemperatureListener(deviceSkinTemperatureListener);
        }
    }

    /**
     * Flag value 1 is PackageManager.DONT_KILL_APP, so changing the state does not kill the
     * running app. The setting is written only when it differs from the current one, and any
     * exception is just logged.
     */
    public void enableBootCompletedComponent(Context context) {
        Log.i(TAG, "enableBootCompletedComponent");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null){
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    AgingBootCompleteReceiver.class.getName());
            try {
                int componentEnableState = packageManager.getComponentEnabledSetting(componentName);
                if (componentEnableState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    packageManager.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
                }
            } catch (Exception exception) {
                Log.i(TAG, "exception caught " + exception.getMessage());
            }
        }
    }

    /**
     * Counterpart of enableBootCompletedComponent. Once the receiver is disabled,
     * AgingBootCompleteReceiver no longer gets the boot broadcast, so the core service is not
     * restarted at boot.
     */
    public void disableBootCompletedComponent(Context context) {
        Log.i(TAG, "disableBootCompletedComponent");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null){
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    AgingBootCompleteReceiver.class.getName());
            try {
                int componentEnableState = packageManager.getComponentEnabledSetting(componentName);
                if (componentEnableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    packageManager.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
                }
            } catch (Exception exception) {
                Log.i(TAG, "exception caught " + exception.getMessage());
            }
        }
    }
}
