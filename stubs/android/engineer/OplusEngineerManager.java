/*
 * Stand-in for the phone's engineer manager (android.engineer.OplusEngineerManager, the framework's
 * front of the vendor's engineer data records); here the records are kept in a plain map, empty at
 * start: a record never saved reads null, as on a device where it was never written.
 */
package android.engineer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class OplusEngineerManager {
    private static final Map<Integer, byte[]> sEngineerData = new HashMap<>();

    private OplusEngineerManager() {
    }

    public static synchronized byte[] readEngineerData(int cmd) {
        byte[] data = sEngineerData.get(cmd);
        return data == null ? null : data.clone();
    }

    public static synchronized boolean saveEngineerData(int cmd, byte[] data, int len) {
        sEngineerData.put(cmd, Arrays.copyOf(data, len));
        return true;
    }
}
