/*
 * Stand-in for the phone framework's OplusManager (android.os.OplusManager), whose static members
 * read the critical data records (numbered text records the bootloader, OTA and aging runs leave
 * in the reserve partition) and the raw log partition, and clear records. A clear changes the
 * cache that reads see; syncCacheToEmmc writes the cache out to the partition. The partition's
 * records and raw log are what the host sets (none at start): a record never written reads empty,
 * as an erased one does.
 */
package android.os;

import java.util.HashMap;
import java.util.Map;

public final class OplusManager {
    private static final Map<Integer, String> CACHE = new HashMap<>();
    private static final Map<Integer, String> EMMC = new HashMap<>();
    private static String sRawPartition = "";

    private OplusManager() {
    }

    /** The host: the partition holds no record and an empty raw log. */
    public static synchronized void erase() {
        CACHE.clear();
        EMMC.clear();
        sRawPartition = "";
    }

    /** The host: the partition holds this record. */
    public static synchronized void setRecord(int id, String text) {
        CACHE.put(id, text);
        EMMC.put(id, text);
    }

    /** The host: the record the partition holds (empty for none). */
    public static synchronized String storedRecord(int id) {
        return EMMC.getOrDefault(id, "");
    }

    /** The host: the raw log partition holds this text. */
    public static synchronized void setRawPartition(String text) {
        sRawPartition = text;
    }

    public static synchronized String readCriticalData(int id, int length) {
        String record = CACHE.getOrDefault(id, "");
        return record.length() > length ? record.substring(0, length) : record;
    }

    public static synchronized String readRawPartition(int offset, int size) {
        int start = Math.min(Math.max(offset, 0), sRawPartition.length());
        return sRawPartition.substring(start, Math.min(start + Math.max(size, 0),
                sRawPartition.length()));
    }

    public static synchronized void cleanItem(int id) {
        CACHE.remove(id);
    }

    public static synchronized void syncCacheToEmmc() {
        EMMC.clear();
        EMMC.putAll(CACHE);
    }
}
