/*
 * Stand-in for the phone's sensor feature HAL interface (AIDL
 * vendor.oplus.hardware.oplusSensor.ISensorFeature, served as
 * "vendor.oplus.hardware.oplusSensor.ISensorFeature/default"), which gives the project's sensor
 * config, runs sensor calibration and reads and writes the sensor driver nodes; here the binder
 * interface with the called members, served on the host by SensorFeatureService.
 */
package vendor.oplus.hardware.oplusSensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISensorFeature extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.oplusSensor.ISensorFeature";

    String getSensorConfig() throws RemoteException;

    String getSensorCalibrationData(int sensorType) throws RemoteException;

    boolean calibrateSensor(int sensorType, int cmdType) throws RemoteException;

    int saveCalibrationData(int sensorType, int step, byte[] data) throws RemoteException;

    String sensorReadNodeFile(String path, int length) throws RemoteException;

    int sensorWriteNodeFile(String path, String info) throws RemoteException;

    int setPhoneMode(byte type, byte value) throws RemoteException;

    boolean sensorRawDataEnableDisable(int sensorType, int enable) throws RemoteException;

    float getSensorRawData(int sensorType) throws RemoteException;

    abstract class Stub extends Binder implements ISensorFeature {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none or for a binder of
         * another process (no wire protocol here).
         */
        public static ISensorFeature asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISensorFeature) {
                return (ISensorFeature) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
