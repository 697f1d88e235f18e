/*
 * Lazily created singleton that hands out GlobalRecordManager objects. The current record is built
 * on first request and then reused; each history request builds a new manager for the given time
 * stamp, which is never cached. Methods are synchronized, so concurrent first calls share one
 * instance.
 */
package com.oplus.engineermode.aging.record;

public class GlobalAgingRecordFactory {
    private static final String TAG = "GlobalAgingRecordFactory";
    private static GlobalAgingRecordFactory sGlobalAgingRecordFactory;
    private GlobalRecordManager mCurrentGlobalAgingRecord;

    private GlobalAgingRecordFactory() {
    }

    public synchronized static GlobalAgingRecordFactory getInstance() {
        if (sGlobalAgingRecordFactory == null) {
            sGlobalAgingRecordFactory = new GlobalAgingRecordFactory();
        }
        return sGlobalAgingRecordFactory;
    }

    public synchronized GlobalRecordManager getCurrentGlobalAgingRecord() {
        if (mCurrentGlobalAgingRecord == null) {
            // Created only once; every later call returns this same manager until the process
            // ends.
            mCurrentGlobalAgingRecord = new GlobalRecordManager();
        }
        return mCurrentGlobalAgingRecord;
    }

    public synchronized GlobalRecordManager getHistoryGlobalAgingRecord(String timeStamp) {
        // A new manager is built on every call, so two calls with the same stamp return different
        // objects.
        return new GlobalRecordManager(timeStamp);
    }
}
