/*
 * Stand-in for the Qualcomm sensor calibration HAL's HIDL interface
 * (vendor.qti.hardware.sensorscalibrate@1.0::ISensorsCalibrate). The phones served here run the
 * AIDL HAL (vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate) instead, so no HIDL service is
 * registered and getService throws NoSuchElementException, as HIDL does for a missing service.
 */
package vendor.qti.hardware.sensorscalibrate.V1_0;

import android.os.RemoteException;

import java.util.NoSuchElementException;

public interface ISensorsCalibrate {
    String kInterfaceName = "vendor.qti.hardware.sensorscalibrate@1.0::ISensorsCalibrate";

    static ISensorsCalibrate getService() throws RemoteException {
        throw new NoSuchElementException(kInterfaceName + "/default is not registered");
    }

    String SensorsCal(int sensorType, byte testType) throws RemoteException;
}
