/*
 * Stand-in for the Qualcomm sensor calibration HAL service
 * (vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate/default). It calibrates on the sensor
 * hub of the sensor feature HAL it is given: a run passes or fails as that hub's calibration
 * does (calibrationSucceeds), and a pass stores in the sensor's calibration data there what the
 * run computes (the hub's calibrationResults for that sensor and test type, set by the host; the
 * other entries stay; none computed stores nothing new). It answers "cal_status:<1 pass, 0 fail>".
 * Register it in the host's service manager under SERVICE_NAME to serve it; no HAL service runs
 * on the host otherwise.
 */
package vendor.qti.hardware.sensorscalibrate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

public class SensorsCalibrateService extends ISensorsCalibrate.Stub {
    public static final String SERVICE_NAME = DESCRIPTOR + "/default";

    private final SensorFeatureService mHub;

    public SensorsCalibrateService(SensorFeatureService hub) {
        mHub = hub;
    }

    @Override
    public String SensorsCal(int sensorType, byte testType) {
        boolean pass = mHub.calibrateSensor(sensorType, testType);
        String computed = mHub.calibrationResults.get(List.of(sensorType, (int) testType));
        if (pass && computed != null) {
            try {
                String old = mHub.calibrationData.get(sensorType);
                JSONObject data = new JSONObject(old == null ? "{}" : old);
                JSONObject update = new JSONObject(computed);
                for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, update.get(key));
                }
                mHub.calibrationData.put(sensorType, data.toString());
            } catch (JSONException e) {
                pass = false;
            }
        }
        return "cal_status:" + (pass ? 1 : 0);
    }
}
