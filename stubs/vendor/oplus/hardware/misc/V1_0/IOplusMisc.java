/*
 * Stand-in for the phone's misc HAL (HIDL vendor.oplus.hardware.misc@1.0::IOplusMisc), which reads
 * and writes the vendor's device nodes by device and node id; here the interface only, and no HIDL
 * service runs on the host, so getService finds none.
 */
package vendor.oplus.hardware.misc.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IOplusMisc {
    String kInterfaceName = "vendor.oplus.hardware.misc@1.0::IOplusMisc";

    /** No HAL service is registered on the host, so there is none to return. */
    static IOplusMisc getService(boolean retry) throws RemoteException {
        return null;
    }

    int isMiscNodeSupport(int deviceId, int nodeFlag) throws RemoteException;

    String miscReadNodeFile(int deviceId, int nodeFlag) throws RemoteException;

    int miscWriteNodeFile(int deviceId, int nodeFlag, String info) throws RemoteException;

    boolean saveCalibrationData(int calibrationType, ArrayList<Byte> data, int length)
            throws RemoteException;
}
