/*
 * Stand-in for the phone's engineer service interface (android.engineer.IOplusEngineerManager, the
 * binder service "engineer" that reads and writes the vendor's nvram records); here the binder
 * interface with the members the app calls. OplusEngineerService is the host's service behind it.
 */
package android.engineer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusEngineerManager extends IInterface {
    String DESCRIPTOR = "android.engineer.IOplusEngineerManager";

    String getCarrierVersion() throws RemoteException;

    boolean setCarrierVersion(String version) throws RemoteException;

    byte[] getCarrierVersionFromNvram() throws RemoteException;

    boolean saveCarrierVersionToNvram(byte[] data) throws RemoteException;

    String getBootImgWaterMark() throws RemoteException;

    byte[] readEngineerData(int cmd) throws RemoteException;

    boolean saveEngineerData(int cmd, byte[] data, int len) throws RemoteException;

    void setSystemProperties(String key, String value) throws RemoteException;

    String getSystemProperties(String key, String def) throws RemoteException;

    boolean isEngineerItemInBlackList(int type, String appName) throws RemoteException;

    abstract class Stub extends Binder implements IOplusEngineerManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static IOplusEngineerManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOplusEngineerManager) {
                return (IOplusEngineerManager) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
