/*
 * Stand-in for the phone's engineer HAL service (the vendor process registered as
 * "vendor.oplus.hardware.engineer.IEngineer/default"); here an idle device: engineer data blocks
 * and persist data live in plain maps (empty at start, kept while the process runs; a block
 * written under one index and read under another lands in the block its read reads: the serial
 * switch 100003 in 100002, the back cover colour 100006 in 100005, the TP calibration result that
 * the framework's engineer service writes as 1000069 in 1000070), the product line result is what
 * the host set (none at start) until the app resets it, the boards' device info is what the host
 * set (none at start: every board reads unknown), and a vendor file the app wrote
 * (saveDataToVendorFile, writeData) reads what it wrote; one never written is read from the path
 * given, on this machine. The vibrator's driver nodes read what the host set (a node never set
 * reads "0"); what the app writes to them is kept apart, as is the last vibration it started. The
 * modem reports no RF cable status (nor, on a MediaTek board, SWTP status) until one is set, and
 * no mount point is mounted until the host gives it.
 */
package vendor.oplus.hardware.engineer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EngineerService extends IEngineer.Stub {
    public static final String SERVICE_NAME = "vendor.oplus.hardware.engineer.IEngineer/default";

    /** The block each write index lands in, where the block is read under another index. */
    private static final Map<Integer, Integer> READ_INDEXES = Map.of(
            100003, 100002,
            100006, 100005,
            1000069, 1000070);

    private final Map<Integer, byte[]> mEngineerData = new HashMap<>();
    private final Map<String, Map<String, String>> mPersistData = new HashMap<>();
    private final Map<String, byte[]> mVendorFiles = new HashMap<>();
    private final Map<String, String> mVibratorNodes = new HashMap<>();
    private final Map<String, Integer> mVibratorWrites = new HashMap<>();
    private int[] mVibration;
    private String mRfCableStatus = "";
    private String mDeviceInfo;
    private byte[] mProductLineTestResult;
    /** The partitions' write protect: on, as on a shipped device. */
    private boolean mWriteProtectOpen = true;

    @Override
    public synchronized byte[] readEngineerData(int engineerIndex) {
        byte[] data = mEngineerData.get(engineerIndex);
        return data == null ? null : data.clone();
    }

    @Override
    public synchronized boolean saveEngineerData(int engineerIndex, byte[] data, int dataLength) {
        if (data == null || dataLength < 0 || dataLength > data.length) {
            return false;
        }
        mEngineerData.put(READ_INDEXES.getOrDefault(engineerIndex, engineerIndex),
                Arrays.copyOf(data, dataLength));
        return true;
    }

    /** The product line test result the device reserved (a flag byte per test); null for none. */
    public synchronized void setProductLineTestResult(byte[] result) {
        mProductLineTestResult = result;
    }

    @Override
    public synchronized byte[] getProductLineTestResult() {
        return mProductLineTestResult == null ? null : mProductLineTestResult.clone();
    }

    @Override
    public synchronized boolean resetProductLineTestResult() {
        mProductLineTestResult = null;
        return true;
    }

    /**
     * The boards' device info as the HAL reports it: a JSON object keyed by board name, each value
     * "Device version: ..." and "Device manufacture: ..." lines; null for none.
     */
    public synchronized void setDeviceInfo(String deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public synchronized String queryDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public synchronized String[] listEngineerPersistData(String namespace) {
        Map<String, String> names = mPersistData.get(namespace);
        return names == null ? new String[0] : names.keySet().toArray(new String[0]);
    }

    @Override
    public synchronized String queryEngineerPersistData(String namespace, String name) {
        Map<String, String> names = mPersistData.get(namespace);
        return names == null ? null : names.get(name);
    }

    @Override
    public synchronized boolean saveEngineerPersistData(String namespace, String name,
            String value) {
        if (namespace == null || name == null || value == null) {
            return false;
        }
        mPersistData.computeIfAbsent(namespace, key -> new TreeMap<>()).put(name, value);
        return true;
    }

    @Override
    public synchronized boolean clearEngineerPersistData(String namespace, String name) {
        Map<String, String> names = mPersistData.get(namespace);
        return names != null && names.remove(name) != null;
    }

    @Override
    public synchronized byte[] readVendorFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (mVendorFiles.containsKey(path)) {
            return mVendorFiles.get(path).clone();
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized int saveDataToVendorFile(String path, byte[] data, boolean isFactoryData) {
        mVendorFiles.put(path, data.clone());
        return data.length;
    }

    @Override
    public synchronized int writeData(String path, int offset, boolean isTrunc, int length,
            byte[] data) {
        byte[] old = mVendorFiles.getOrDefault(path, new byte[0]);
        byte[] file = Arrays.copyOf(old, isTrunc ? offset + length
                : Math.max(old.length, offset + length));
        System.arraycopy(data, 0, file, offset, length);
        mVendorFiles.put(path, file);
        return length;
    }

    @Override
    public synchronized void startVibrate(int timeout, int amplitude, int f0) {
        mVibration = new int[]{timeout, amplitude, f0};
    }

    @Override
    public synchronized void startAgeVibrate(int timeout, int amplitude) {
        mVibration = new int[]{timeout, amplitude};
    }

    /** The values of the last startVibrate or startAgeVibrate; null for none. */
    public synchronized int[] vibration() {
        return mVibration == null ? null : mVibration.clone();
    }

    /** What a vibrator node reads ("impedance" for the impedance), as the driver would report. */
    public synchronized void setVibratorNode(String name, String value) {
        mVibratorNodes.put(name, value);
    }

    @Override
    public synchronized StringResult getImpedance() {
        return new StringResult(0, mVibratorNodes.getOrDefault("impedance", "0"));
    }

    @Override
    public synchronized StringResult getVibratorCalibrateResult(String name) {
        return new StringResult(0, mVibratorNodes.getOrDefault(name, "0"));
    }

    @Override
    public synchronized int setVibratorCalibrateData(String name, int value) {
        mVibratorWrites.put(name, value);
        return 0;
    }

    /** The value the app last wrote to a vibrator node, null for none. */
    public synchronized Integer vibratorWrite(String name) {
        return mVibratorWrites.get(name);
    }

    /** The RF cable status the modem reports, its fields split by commas or newlines. */
    public synchronized void setRfCableStatus(String status) {
        mRfCableStatus = status;
    }

    @Override
    public synchronized StatusResult getQcRfCableStatus() {
        return new StatusResult(0, mRfCableStatus);
    }

    @Override
    public synchronized boolean getPartionWriteProtectState() {
        return mWriteProtectOpen;
    }

    @Override
    public synchronized boolean setPartionWriteProtectState(boolean isOpen) {
        mWriteProtectOpen = isOpen;
        return true;
    }

    private String mMtkSwtpStatus = "";
    private Set<String> mMountPoints = Set.of();

    /** The SWTP status a MediaTek modem reports, its fields split by commas or newlines. */
    public synchronized void setMtkSwtpStatus(String status) {
        mMtkSwtpStatus = status;
    }

    @Override
    public synchronized StatusResult getMtkSwtpStatus() {
        return new StatusResult(0, mMtkSwtpStatus);
    }

    /** The mount points where a file system is mounted, e.g. "/cache"; none for none. */
    public synchronized void setMountPoints(String... mountPoints) {
        mMountPoints = Set.of(mountPoints);
    }

    @Override
    public synchronized int queryMountPointMounted(String mountPoint) {
        return mMountPoints.contains(mountPoint) ? 1 : 0;
    }

    /** Reads the file as readVendorFile does: -1 for no file, else the bytes at offset, up to length. */
    @Override
    public synchronized DataResult readData(String path, int offset, int length) {
        byte[] file = readVendorFile(path);
        if (file == null) {
            return new DataResult(-1, new byte[0]);
        }
        int from = Math.min(offset, file.length);
        byte[] data = Arrays.copyOfRange(file, from, Math.min(file.length, from + length));
        return new DataResult(data.length, data);
    }
}
