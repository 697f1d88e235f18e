/*
 * Stand-in for the phone's engineer manager (android.engineer.OplusEngineerManager, the framework's
 * front of the vendor's engineer data records); here the records are kept in a plain map, empty at
 * start: a record never saved reads null, as on a device where it was never written. A record is
 * written under one command and read under another where the app's callers pair them (the ADB flag,
 * the download mode, the product info): such a write lands in the record its read command reads.
 * A record keeps the size it has (a record the host set stands for the device's fixed area): a
 * shorter write fills it from its start and zeros the rest.
 */
package android.engineer;

import java.util.HashMap;
import java.util.Map;

public final class OplusEngineerManager {
    private static final Map<Integer, byte[]> sEngineerData = new HashMap<>();
    /** The read command of each write command whose record is read under another command. */
    private static final Map<Integer, Integer> READ_COMMANDS = Map.of(
            1000053, 1000054,
            1000056, 1000057,
            1000061, 1000062);

    private OplusEngineerManager() {
    }

    public static synchronized byte[] readEngineerData(int cmd) {
        byte[] data = sEngineerData.get(cmd);
        return data == null ? null : data.clone();
    }

    public static synchronized boolean saveEngineerData(int cmd, byte[] data, int len) {
        int record = READ_COMMANDS.getOrDefault(cmd, cmd);
        byte[] old = sEngineerData.get(record);
        byte[] kept = new byte[Math.max(len, old == null ? 0 : old.length)];
        System.arraycopy(data, 0, kept, 0, len);
        sEngineerData.put(record, kept);
        return true;
    }
}
