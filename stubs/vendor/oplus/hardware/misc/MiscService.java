/*
 * Stand-in for the phone's misc HAL service (the vendor process registered as
 * "vendor.oplus.hardware.misc.IOplusMisc/default"); here the device's nodes hold what the host set
 * (a node never set is absent); what the app writes to a node is kept apart, as a driver node
 * reads its hardware's state, not the last command.
 */
package vendor.oplus.hardware.misc;

import java.util.HashMap;
import java.util.Map;

public class MiscService extends IOplusMisc.Stub {
    public static final String SERVICE_NAME = "vendor.oplus.hardware.misc.IOplusMisc/default";

    private final Map<String, String> mNodes = new HashMap<>();
    private final Map<String, String> mWrites = new HashMap<>();

    private static String key(int deviceId, int nodeFlag) {
        return deviceId + ":" + nodeFlag;
    }

    /** What the node of the device reads from now on. */
    public synchronized void setNode(int deviceId, int nodeFlag, String value) {
        mNodes.put(key(deviceId, nodeFlag), value);
    }

    /** The last thing the app wrote to the node, or null. */
    public synchronized String getWritten(int deviceId, int nodeFlag) {
        return mWrites.get(key(deviceId, nodeFlag));
    }

    @Override
    public synchronized int isMiscNodeSupport(int deviceId, int nodeFlag) {
        return mNodes.containsKey(key(deviceId, nodeFlag)) ? 1 : 0;
    }

    @Override
    public synchronized String miscReadNodeFile(int deviceId, int nodeFlag) {
        return mNodes.get(key(deviceId, nodeFlag));
    }

    @Override
    public synchronized int miscWriteNodeFile(int deviceId, int nodeFlag, String info) {
        if (!mNodes.containsKey(key(deviceId, nodeFlag)) || info == null) {
            return -1;
        }
        mWrites.put(key(deviceId, nodeFlag), info);
        return info.length();
    }

    @Override
    public boolean saveCalibrationData(int calibrationType, byte[] data, int length) {
        return false;
    }
}
