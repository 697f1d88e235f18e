/*
 * Stand-in for the phone's touch HAL service (the vendor process registered as
 * "vendor.oplus.hardware.touch.IOplusTouch/default"); here an idle device: a panel's driver has
 * the nodes the host gave it, each reading what the host set (the report a test node gives when
 * read); what the app writes to a node is kept apart.
 */
package vendor.oplus.hardware.touch;

import java.util.HashMap;
import java.util.Map;

public class TouchService extends IOplusTouch.Stub {
    public static final String SERVICE_NAME = "vendor.oplus.hardware.touch.IOplusTouch/default";

    private final Map<String, String> mNodes = new HashMap<>();
    private final Map<String, String> mWrites = new HashMap<>();

    private static String key(int touchId, int nodeFlag) {
        return touchId + "/" + nodeFlag;
    }

    /** Gives the panel's driver that node, reading value. */
    public synchronized void setNode(int touchId, int nodeFlag, String value) {
        mNodes.put(key(touchId, nodeFlag), value);
    }

    /** What the app last wrote to that node, null for nothing. */
    public synchronized String written(int touchId, int nodeFlag) {
        return mWrites.get(key(touchId, nodeFlag));
    }

    @Override
    public synchronized int isTouchNodeSupport(int touchId, int nodeFlag) {
        return mNodes.containsKey(key(touchId, nodeFlag)) ? 1 : 0;
    }

    @Override
    public synchronized String touchReadNodeFile(int touchId, int nodeFlag) {
        return mNodes.get(key(touchId, nodeFlag));
    }

    @Override
    public synchronized int touchWriteNodeFile(int touchId, int nodeFlag, String info) {
        if (!mNodes.containsKey(key(touchId, nodeFlag))) {
            return -1;
        }
        mWrites.put(key(touchId, nodeFlag), info);
        return info.length();
    }
}
