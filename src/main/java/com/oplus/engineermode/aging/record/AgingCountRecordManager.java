/*
 * Keeps the aging test counters (total runs, failed runs and per-item failure counts) in a vendor
 * persist file and exposes them through a process-wide singleton. Every read and write runs as a
 * task on one single-thread executor, so each read-modify-write finishes before the next starts
 * and tasks run in submission order. The update methods only queue work and return at once.
 * getRecord blocks its caller until its read task, queued behind any pending updates, completes.
 * After each write, the new record is pushed to the registered listeners on the executor thread.
 * The failure-count updates need an existing record, so the total count must have been increased
 * or the record cleared first.
 */
package com.oplus.engineermode.aging.record;

import com.google.gson.Gson;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.record.AgingCountRecord;
import com.oplus.engineermode.record.FailedAgingItemRecord;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class AgingCountRecordManager {
    private static final String TAG = "AgingCountRecordManager";
    /**
     * The constructor is private, so this is the only instance; all state is static anyway.
     */
    public static final AgingCountRecordManager INSTANCE = new AgingCountRecordManager();
    private static final String RECORD_FILE_PATH = "/mnt/vendor/persist/engineermode/aging_count_data";
    /**
     * Listeners are notified on the executor thread. Registering the same listener again has no
     * effect.
     */
    private static final HashSet<OnRecordChangeListener> LISTENERS = new HashSet<>();
    /**
     * Because there is one worker thread, two queued updates can never read the same old record
     * and overwrite each other's change.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void registerRecordListener(OnRecordChangeListener listener) {
        // Guarded because notifyListeners copies this set on the executor thread while callers may
        // register from other threads.
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public void unregisterRecordListener(OnRecordChangeListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public void increaseTotalCountOfAging() {
        Log.d(TAG, "increaseTotalCountOfAging");
        // Returns before the file is touched; the new count is visible later through a listener or
        // a following getRecord.
        EXECUTOR.execute(new IncreaseTotalCountOfAgingTask());
    }

    public void increaseCountOfAgingFailure() {
        Log.d(TAG, "increaseCountOfAgingFailure");
        EXECUTOR.execute(new IncreaseCountOfAgingFailureTask());
    }

    public void updateFailedAgingItem(String itemName) {
        Log.d(TAG, "updateFailedAgingItem for " + itemName);
        EXECUTOR.execute(new UpdateFailedAgingItemTask(itemName));
    }

    public void clearAgingCountRecord() {
        Log.d(TAG, "clearAgingCountRecord");
        EXECUTOR.execute(new ClearAgingCountRecordTask());
    }

    public AgingCountRecord getRecord() {
        Log.d(TAG, "getRecord");
        // Runs on the same executor, so the read happens only after every update queued before
        // this call has been written.
        CompletableFuture<AgingCountRecord> cf = CompletableFuture.supplyAsync(
                new GetAgingCountRecordTask(), EXECUTOR);
        try {
            return cf.get();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private AgingCountRecordManager() {

    }

    private static void notifyListeners(AgingCountRecord record) {
        final OnRecordChangeListener[] listeners;
        synchronized (LISTENERS) {
            // Copies the set under the lock and calls listeners outside it, so a listener can
            // register or unregister during its callback without a
            // ConcurrentModificationException.
            listeners = LISTENERS.toArray(new OnRecordChangeListener[0]);
        }
        for (OnRecordChangeListener listener : listeners) {
            try {
                listener.onRecordChanged(record);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private static AgingCountRecord getRecordDataFromPersistentFile() {
        final byte[] data = EngineerHidlHelper.readVendorFile(RECORD_FILE_PATH);
        // No data from the vendor file is treated as no record yet.
        if (Objects.isNull(data)) {
            Log.d(TAG, "Aging times record data is null");
            return null;
        }
        AgingCountRecord record = null;
        try {
            String jsonString = new String(data, StandardCharsets.UTF_8);
            record = new Gson().fromJson(jsonString, AgingCountRecord.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return record;
    }

    private static void updateRecordDataToPersistentFile(AgingCountRecord newRecord) {
        // The record is serialized with its toString; a negative result from the helper is only
        // logged, and the caller still notifies listeners with the new record.
        if (EngineerHidlHelper.saveDataToVendorFile(RECORD_FILE_PATH,
                newRecord.toString().getBytes(StandardCharsets.UTF_8), false) < 0) {
            Log.d(TAG, "initRecordDataForPersistentFile error");
        }
    }

    public interface OnRecordChangeListener {
        void onRecordChanged(AgingCountRecord record);
    }

    private static final class IncreaseTotalCountOfAgingTask implements Runnable {

        @Override
        public void run() {
            final AgingCountRecord oldRecord = getRecordDataFromPersistentFile();
            AgingCountRecord newRecord;
            if (Objects.isNull(oldRecord)) {
                // When no readable record exists, a new one starts at total 1, 0 failures and no
                // failed items, replacing any unreadable file content.
                newRecord = new AgingCountRecord(1, 0, null);
            } else {
                newRecord = new AgingCountRecord(oldRecord.totalCountOfAging + 1,
                        oldRecord.countOfAgingFailure, oldRecord.failedItems);
            }
            updateRecordDataToPersistentFile(newRecord);
            notifyListeners(newRecord);
        }
    }

    private static final class IncreaseCountOfAgingFailureTask implements Runnable {

        @Override
        public void run() {
            final AgingCountRecord oldRecord = getRecordDataFromPersistentFile();
            // Without a stored record, nothing is written and no listener is notified, so the
            // failure is lost.
            if (Objects.isNull(oldRecord)) {
                Log.d(TAG, "error: old record is null");
                return;
            }
            AgingCountRecord newRecord = new AgingCountRecord(
                    oldRecord.totalCountOfAging,
                    oldRecord.countOfAgingFailure + 1,
                    oldRecord.failedItems);
            updateRecordDataToPersistentFile(newRecord);
            notifyListeners(newRecord);
        }
    }

    private static final class UpdateFailedAgingItemTask implements Runnable {
        private final String mItemName;

        UpdateFailedAgingItemTask(String itemName) {
            mItemName = itemName;
        }

        @Override
        public void run() {
            final AgingCountRecord oldRecord = getRecordDataFromPersistentFile();
            if (Objects.isNull(oldRecord)) {
                Log.d(TAG, "error: old record is null");
                return;
            }
            final FailedAgingItemRecord[] newFailedItems;
            // A null or empty failed-item list becomes a one-entry array with count 1 for this
            // item.
            if (Objects.isNull(oldRecord.failedItems)
                    || oldRecord.failedItems.length == 0) {
                newFailedItems = new FailedAgingItemRecord[]{new FailedAgingItemRecord(mItemName, 1)};
            } else {
                newFailedItems = updateFailedItems(oldRecord.failedItems);
            }
            final AgingCountRecord newRecord = new AgingCountRecord(
                    oldRecord.totalCountOfAging,
                    oldRecord.countOfAgingFailure,
                    newFailedItems);
            updateRecordDataToPersistentFile(newRecord);
            notifyListeners(newRecord);
        }

        /**
         * Scans the entries in order by exact name match, skipping null entries. A match is
         * replaced in place with its count plus one, and the same array is returned. Otherwise it
         * returns a copy one slot longer, with the new item at count 1. Example: [A:2, B:1] with B
         * gives [A:2, B:2]; with C it gives [A:2, B:1, C:1]. Entry names and mItemName must be
         * non-null, because compareTo throws on null.
         */
        private FailedAgingItemRecord[] updateFailedItems(FailedAgingItemRecord[] oldFailedItems) {
            FailedAgingItemRecord[] newFailedItems;
            for (int i = 0; i < oldFailedItems.length; i++) {
                final FailedAgingItemRecord item = oldFailedItems[i];
                if (Objects.isNull(item)) {
                    continue;
                }
                if (item.name.compareTo(mItemName) == 0) {
                    // Modifying the array is confined to this task, because it belongs to the
                    // record just parsed from the file.
                    oldFailedItems[i] = new FailedAgingItemRecord(item.name, item.failedCount + 1);
                    return oldFailedItems;
                }
            }
            newFailedItems = Arrays.copyOf(oldFailedItems, oldFailedItems.length + 1);
            newFailedItems[oldFailedItems.length] = new FailedAgingItemRecord(mItemName, 1);
            return newFailedItems;
        }
    }

    private static final class ClearAgingCountRecordTask implements Runnable {

        @Override
        public void run() {
            // Clearing rewrites the file with the initial record instead of deleting it, so later
            // failure-count updates find a stored record.
            final AgingCountRecord newRecord = AgingCountRecord.INITIAL_INSTANCE;
            updateRecordDataToPersistentFile(newRecord);
            notifyListeners(newRecord);
        }
    }

    private static final class GetAgingCountRecordTask implements Supplier<AgingCountRecord> {

        @Override
        public AgingCountRecord get() {
            final AgingCountRecord oldRecord = getRecordDataFromPersistentFile();
            // A missing or unparseable file reads as the initial record, so getRecord returns null
            // only when the task itself fails.
            return Objects.isNull(oldRecord) ? AgingCountRecord.INITIAL_INSTANCE : oldRecord;
        }
    }
}
