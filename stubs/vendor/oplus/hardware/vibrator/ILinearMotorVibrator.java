/*
 * Stand-in for the phone's linear motor HAL extension (AIDL
 * vendor.oplus.hardware.vibrator.ILinearMotorVibrator), reached as the extension of the vibrator
 * HAL binder; here only the binder interface is kept, and no vibrator HAL is registered on the
 * host.
 */
package vendor.oplus.hardware.vibrator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILinearMotorVibrator extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.vibrator.ILinearMotorVibrator";

    int[] getCalibrateResults() throws RemoteException;

    void startCalibrate() throws RemoteException;

    void setMotorOldTest(int mode) throws RemoteException;

    void linearmotorVibratorOff() throws RemoteException;

    abstract class Stub extends Binder implements ILinearMotorVibrator {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ILinearMotorVibrator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILinearMotorVibrator) {
                return (ILinearMotorVibrator) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
