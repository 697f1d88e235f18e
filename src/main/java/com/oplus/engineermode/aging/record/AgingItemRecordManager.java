/*
 * A singleton that stores aging records as one JSON file per item name. It uses roots from
 * AgingSettingFileImpl for an item category and a set category, each with a current and a pending
 * location. appendAgingItemSubRecord loads the current AgingItemRecord, folds one sub-record's
 * state, times and duration into it and writes it back. Pending files hold a single sub-record or
 * set record that is saved, loaded and removed by name. Every instance method is synchronized on
 * the singleton, so a load-modify-save here never interleaves with another of its methods.
 */
package com.oplus.engineermode.aging.record;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aging项记录Manager
 *
 * 本类和{@link AgingItemRecord}和{@link AgingItemSubRecord}共同负责实现
 * Aging项记录的存储和管理。
 *
 */
public class AgingItemRecordManager {
    private static final boolean DEBUG = true;

    private static final String TAG = "AgingItemRecordManager";

    /**
     * Category names passed to AgingSettingFileImpl to pick the item-record and set-record root
     * directories.
     */
    private static final String AGING_ITEM = "aging_item";

    private static final String AGING_SET = "aging_set";

    private static AgingItemRecordManager sAgingItemRecordManager;

    private AgingItemRecordManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AgingItemRecordManager getInstance() {
        if (null == sAgingItemRecordManager) {
            sAgingItemRecordManager = new AgingItemRecordManager();
        }
        return sAgingItemRecordManager;
    }

    /**
     * 通过Aging项的名字获取当前Aging项的Aging记录
     * @param agingItemName 要获取Aging记录Aging项的名字
     * @return {@link AgingItemRecord}实例，不为null
     */
    @NonNull
    public synchronized AgingItemRecord getCurrentAgingItemRecord(@NonNull String agingItemName) {
        // The path is the current item root plus the item name. A missing or unreadable file gives
        // a default READY record, not null.
        return AgingItemRecord.loadFromRecordFile(agingItemName,
                new File(AgingSettingFileImpl.getCurrentAgingRecordRootFile(AGING_ITEM),
                        agingItemName));
    }

    /**
     * 持久化保存{@link AgingItemRecord}对象至本机文件系统。
     *
     * @param itemRecord 要保存的{@link AgingItemRecord}对象，不为null
     */
    private synchronized void saveAgingItemRecord(@NonNull AgingItemRecord itemRecord) {
        // The content written is the name-keyed object from toJson, the shape loadFromRecordFile
        // expects when reading the same path.
        JSONObject recordContent = itemRecord.toJson();
        FileOperationHelper.writeStringToFileSilent(TAG,
                new File(AgingSettingFileImpl.getCurrentAgingRecordRootFile(AGING_ITEM),
                        itemRecord.getAgingItemName()).getAbsolutePath(), recordContent.toString());
    }


    /**
     * 累加{@link AgingItemSubRecord}对象至文件系统内
     *
     * @param subItem itemSubRecord {@link AgingItemSubRecord}对象，如果为null则本方法不做任何操作。
     */
    public synchronized void appendAgingItemSubRecord(@Nullable AgingItemSubRecord subItem) {
        // A null sub-record or one without an item name is ignored, and no file is touched.
        if (null != subItem) {
            String agingItemName = subItem.getAgingItemName();
            if (!TextUtils.isEmpty(agingItemName)) {
                AgingItemRecord item = getCurrentAgingItemRecord(agingItemName);
                // The state is replaced unless the run passed and the item already holds a
                // non-READY state. So READY becomes PASS after a passing run, an item in any other
                // state keeps it after a PASS run, and every non-PASS run state is stored.
                if ((subItem.getItemAgingState() != AgingState.PASS) ||
                        (item.getAgingItemState() == AgingState.READY)) {
                    item.setAgingItemState(subItem.getItemAgingState());
                }
                // Counters accumulate. Stored times 4 and duration 120, plus a run with 1 and 30,
                // become 5 and 150.
                item.setAgingItemTimes(item.getAgingItemTimes() +
                        subItem.getItemAgingTimes());
                item.setAgingItemDuration(item.getAgingItemDuration() +
                        subItem.getItemAgingDuration());
                // The sub-record is appended before saving so that the written file already
                // contains the new entry.
                item.addAgingItemSubRecord(subItem);
                saveAgingItemRecord(item);
            }
        }
    }

    /**
     * 通过传入特定的目录从文件系统内获取{@link AgingSetItemRecord}对象。
     *
     * @param itemName Aging项目的名字，不为null。
     * @param itemFile 存放记录文件的目录
     * @return {@link AgingSetItemRecord}对象，如果出错，返回null。
     */
    @Nullable
    public synchronized AgingSetItemRecord getAgingSetItemRecordFromFile(
            @NonNull String itemName,
            @NonNull File itemFile) {
        // itemFile is the directory that holds the file named after the item, not the file itself.
        if (!TextUtils.isEmpty(itemName) && itemFile.isDirectory()) {
            String fileContent = FileOperationHelper.readFile(TAG,
                    new File(itemFile, itemName).getAbsoluteFile());

            try {
                // Content must be wrapped under the item name, as saveAgingSetItemRecordToFile
                // writes it. Invalid JSON or a missing key is logged and yields null.
                JSONObject announcer = new JSONObject(fileContent);
                JSONObject content = announcer.getJSONObject(itemName);
                return AgingSetItemRecord.loadFromRecord(content, itemName);
            } catch (JSONException exception) {
                Log.i(TAG, exception.getMessage());
            }
        }
        return null;
    }

    /**
     * 持久化保存{@link AgingSetItemRecord}对象至本机文件系统。
     *
     * 注意！本方法不检查存入文件系统的正确性！仅做存储。
     * @param itemName Aging项目的名字，不为null
     * @param setItemRecord {@link AgingSetItemRecord}对象
     */
    public synchronized void saveAgingSetItemRecordToFile(
            @NonNull String itemName,
            @NonNull AgingSetItemRecord setItemRecord) {
        if (!TextUtils.isEmpty(itemName) && (null != setItemRecord)) {
            // Writes to the current set root, not to any directory the caller chose for reading.
            File itemFile = new File(AgingSettingFileImpl.
                    getCurrentAgingRecordRootFile(AGING_SET), itemName);
            JSONObject foredContent = setItemRecord.getItemSetting();
            try {
                // Wraps the setting under the item name so that getAgingSetItemRecordFromFile can
                // unwrap it with getJSONObject(itemName).
                JSONObject finalContent = new JSONObject().put(itemName, foredContent);
                FileOperationHelper.writeStringToFileSilent(TAG, itemFile.getAbsolutePath(),
                        finalContent.toString());
            } catch (JSONException exception) {
                Log.i(TAG, exception.getMessage());
            }
        }
    }

    /**
     * 从暂存区获取{@link AgingItemSubRecord}对象
     * @param itemName Aging项目的名字
     * @return {@link AgingItemSubRecord}对象，不存在或出错时返回null
     */
    @Nullable
    public synchronized AgingItemSubRecord getPendingAgingItemSubRecordFromFile(
            @Nullable String itemName) {
        if (!TextUtils.isEmpty(itemName)) {
            // Pending sub-records live under the pending item root, one file per item name.
            File itemFile = new File(AgingSettingFileImpl.getPendingAgingRecordRootFile(AGING_ITEM),
                    itemName);
            if (itemFile.isFile()) {
                String fileContent = FileOperationHelper.readFile(TAG, itemFile.getAbsoluteFile());
                if (!TextUtils.isEmpty(fileContent)) {
                    try {
                        // The file holds the sub-record's own toJson output with no name wrapper,
                        // and the item name is passed as the record key.
                        return AgingItemSubRecord.loadFromRecord(itemName,
                                new JSONObject(fileContent));
                    }catch (Exception exception) {
                        Log.i(TAG, exception.getMessage());
                    }
                }
            }
        }
        return null;
    }

    public synchronized void savePendingAgingItemSubRecord(@Nullable AgingItemSubRecord itemSubRecord) {
        if (null != itemSubRecord) {
            File pendingRecordRootFile = AgingSettingFileImpl.
                    getPendingAgingRecordRootFile(AGING_ITEM);
            File pendingRecordFile = new File(pendingRecordRootFile,
                    itemSubRecord.getAgingItemName());
            // The root is created on demand. If mkdirs fails, this is only logged and the write is
            // still attempted.
            if (!pendingRecordRootFile.isDirectory()) {
                if (!pendingRecordRootFile.mkdirs()) {
                    Log.e(TAG, "pending aging record file mkdir failed");
                }
            }

            JSONObject pendingRecordContent = itemSubRecord.toJson();
            String pendingRecordContentInString = pendingRecordContent.toString();
            // Logs the full pending content on each save.
            Log.i(TAG, "pendingRecordContent = " + pendingRecordContentInString);
            if (!TextUtils.isEmpty(pendingRecordContentInString)) {
                FileOperationHelper.writeStringToFileSilent(TAG,
                        pendingRecordFile.getAbsolutePath(), pendingRecordContentInString);
            }
        }
    }

    public synchronized void removePendingAgingItemSubRecord(@Nullable String itemName) {
        if (!TextUtils.isEmpty(itemName)) {
            File pendingRecordFile = new File(AgingSettingFileImpl.getPendingAgingRecordRootFile(
                    AGING_ITEM), itemName);
            // delete returns false when the file does not exist. The result is only logged, so
            // removing an absent record has no further effect.
            boolean deleteStatus = pendingRecordFile.delete();
            Log.i(TAG, String.format(Locale.US, "%s pending record delete result = %s",
                    itemName, Boolean.toString(deleteStatus)));
        }
    }

    @Nullable
    public synchronized AgingSetItemRecord getPendingAgingSetItemRecordFromFile(
            @Nullable String itemName) {
        if (!TextUtils.isEmpty(itemName)) {
            File itemFile = new File(AgingSettingFileImpl.getPendingAgingRecordRootFile(AGING_SET),
                    itemName);
            if (itemFile.isFile()) {
                String fileContent = FileOperationHelper.readFile(TAG, itemFile.getAbsoluteFile());
                if (!TextUtils.isEmpty(fileContent)) {
                    try {
                        // Unlike the current set file, the pending file holds the bare setting
                        // object with no item-name wrapper, which matches
                        // savePendingAgingSetItemRecord.
                        JSONObject content = new JSONObject(fileContent);
                        return AgingSetItemRecord.loadFromRecord(content, itemName);
                    } catch (JSONException exception) {
                        Log.i(TAG, exception.getMessage());
                    }
                }
            }
        }
        return null;
    }

    public synchronized void savePendingAgingSetItemRecord(
            @Nullable AgingSetItemRecord setItemRecord) {
        if (null != setItemRecord) {
            File pendingRecordRootFile = AgingSettingFileImpl.
                    getPendingAgingRecordRootFile(AGING_SET);
            File pendingRecordFile = new File(pendingRecordRootFile,
                    setItemRecord.getItemName());
            if (!pendingRecordRootFile.isDirectory()) {
                if (!pendingRecordRootFile.mkdirs()) {
                    Log.e(TAG, "pending aging record file mkdir failed");
                }
            }

            // A null setting means nothing is written, so any earlier pending file for this name
            // stays as it was.
            JSONObject pendingRecordContent = setItemRecord.getItemSetting();
            if (null != pendingRecordContent) {
                String pendingRecordContentInString = pendingRecordContent.toString();
                if (!TextUtils.isEmpty(pendingRecordContentInString)) {
                    FileOperationHelper.writeStringToFileSilent(TAG,
                            pendingRecordFile.getAbsolutePath(), pendingRecordContentInString);
                }
            }
        }
    }

    public synchronized void removePendingAgingSetItemRecord(@Nullable String itemName) {
        if (!TextUtils.isEmpty(itemName)) {
            File pendingRecordFile = new File(AgingSettingFileImpl.getPendingAgingRecordRootFile(
                    AGING_SET), itemName);
            // Like removePendingAgingItemSubRecord: a missing file only logs false.
            boolean deleteStatus = pendingRecordFile.delete();
            Log.i(TAG, String.format(Locale.US, "%s pending record delete result = %s",
                    itemName, Boolean.toString(deleteStatus)));
        }
    }
}
