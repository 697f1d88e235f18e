/*
 * Stand-in for the Qualcomm sensor calibration HAL interface (AIDL
 * vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate, served as
 * "vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate/default"), which runs a sensor's test or
 * calibration on the sensor hub and answers its status as "<attribute>:<status>"; here the binder
 * interface with the called member, served on the host by SensorsCalibrateService.
 */
package vendor.qti.hardware.sensorscalibrate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISensorsCalibrate extends IInterface {
    String DESCRIPTOR = "vendor.qti.hardware.sensorscalibrate.ISensorsCalibrate";

    String SensorsCal(int sensorType, byte testType) throws RemoteException;

    abstract class Stub extends Binder implements ISensorsCalibrate {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null otherwise (no wire protocol here). */
        public static ISensorsCalibrate asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISensorsCalibrate ? (ISensorsCalibrate) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
