/*
 * Stand-in for the phone's charger HAL (AIDL vendor.oplus.hardware.charger.ICharger, service
 * "vendor.oplus.hardware.charger.ICharger/default"), which reports the charger and battery state
 * and takes the factory switches of the charging driver; here the binder interface with the members
 * the app calls. ChargerService is the host's idle service behind it.
 */
package vendor.oplus.hardware.charger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICharger extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.charger.ICharger";

    /** The charger's report: "key=value" lines. */
    String queryChargeInfo() throws RemoteException;

    /** The wireless pencil's report: "key=value" lines. */
    String queryWlsPencilInfo() throws RemoteException;

    int getPsyBatteryHmac() throws RemoteException;

    /** The battery's current now, in mA. */
    int getPsyBatteryCurrentNow() throws RemoteException;

    int getPsyQGVbatDeviation() throws RemoteException;

    int getCpVbatDeviation() throws RemoteException;

    int getPsyOtgSwitch() throws RemoteException;

    int getPsyOtgOnline() throws RemoteException;

    int getPsyTypeOrientation() throws RemoteException;

    int getWirelessRXEnable() throws RemoteException;

    /** Each setter gives the number of characters written. */
    int setPsyOtgSwitch(String value) throws RemoteException;

    int setPsyMmiChgEn(String value) throws RemoteException;

    int setChargerCycle(String value) throws RemoteException;

    int setWirelessRXEnable(String value) throws RemoteException;

    int setBobStatus(String state) throws RemoteException;

    /** Hands a command to the charging driver's config entry id; 1 when it took it. */
    int setChgConfig(int id, String commands, int callId) throws RemoteException;

    /** What the charging driver's config entry id reports. */
    String getChgConfig(int id, String commands, int callId) throws RemoteException;

    int testKitGetFeatureNum() throws RemoteException;

    String testKitGetFeatureName(int index) throws RemoteException;

    FeatureTestResult testKitFeatureTest(int index) throws RemoteException;

    /** The battery's serial number; null when the driver has none. */
    String getPsyBatterySN() throws RemoteException;

    int getPsyBatteryCC() throws RemoteException;

    int getPsyBatteryFcc() throws RemoteException;

    int getIntegrateGaugeFccFlag() throws RemoteException;

    int getParallelChgMosTestResult() throws RemoteException;

    int getPsyBatteryNotify() throws RemoteException;

    /** The wireless charging power received and sent, as the driver reports it; null for none. */
    String getPsyWirelessRX() throws RemoteException;

    String getPsyWirelessTX() throws RemoteException;

    abstract class Stub extends Binder implements ICharger {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ICharger asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICharger) {
                return (ICharger) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
