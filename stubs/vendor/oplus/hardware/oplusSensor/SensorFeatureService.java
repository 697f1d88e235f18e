/*
 * Stand-in for the phone's sensor feature HAL service (vendor.oplus.hardware.oplusSensor
 * ISensorFeature/default). It keeps what the HAL holds in plain state: the project's sensor
 * config (JSON; null lists no sensor), the stored calibration data of each sensor type, the
 * driver node files, the raw data switches and readings, and whether a calibration run succeeds.
 * Saving calibration data or writing a node answers the number of bytes kept. The data a
 * sensor's calibration run of a test type computes (calibrationResults, by sensor type and test
 * type) is what the host sets, none at start.
 * An idle device reads 0 from its sensors. Register it in the host's service manager under
 * SERVICE_NAME to serve it; no HAL service runs on the host otherwise.
 */
package vendor.oplus.hardware.oplusSensor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorFeatureService extends ISensorFeature.Stub {
    public static final String SERVICE_NAME = "vendor.oplus.hardware.oplusSensor.ISensorFeature/default";

    public String sensorConfig;
    public boolean calibrationSucceeds = true;
    public final Map<Integer, String> calibrationData = new HashMap<>();
    public final Map<Integer, byte[]> savedCalibrationData = new HashMap<>();
    public final Map<String, String> nodeFiles = new HashMap<>();
    public final Map<Integer, Float> rawData = new HashMap<>();
    public final Map<Integer, Integer> rawDataEnabled = new HashMap<>();
    public final Map<Byte, Byte> phoneModes = new HashMap<>();

    public SensorFeatureService(String sensorConfig) {
        this.sensorConfig = sensorConfig;
    }

    @Override
    public String getSensorConfig() {
        return sensorConfig;
    }

    @Override
    public String getSensorCalibrationData(int sensorType) {
        return calibrationData.get(sensorType);
    }

    @Override
    public boolean calibrateSensor(int sensorType, int cmdType) {
        return calibrationSucceeds;
    }

    @Override
    public int saveCalibrationData(int sensorType, int step, byte[] data) {
        savedCalibrationData.put(sensorType, data);
        return data.length;
    }

    @Override
    public String sensorReadNodeFile(String path, int length) {
        String value = nodeFiles.get(path);
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }

    @Override
    public int sensorWriteNodeFile(String path, String info) {
        nodeFiles.put(path, info);
        return info.length();
    }

    @Override
    public int setPhoneMode(byte type, byte value) {
        phoneModes.put(type, value);
        return 0;
    }

    @Override
    public boolean sensorRawDataEnableDisable(int sensorType, int enable) {
        rawDataEnabled.put(sensorType, enable);
        return true;
    }

    @Override
    public float getSensorRawData(int sensorType) {
        Float value = rawData.get(sensorType);
        return value == null ? 0f : value;
    }

    public final Map<List<Integer>, String> calibrationResults = new HashMap<>();
}
