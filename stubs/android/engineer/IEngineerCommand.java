/*
 * Stand-in for the phone's engineer shell command (android.engineer.IEngineerCommand), the command
 * line (its arguments) the system hands to IEngineerRemoteService; here only the binder interface
 * is kept.
 */
package android.engineer;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEngineerCommand extends IInterface {
    String DESCRIPTOR = "android.engineer.IEngineerCommand";

    String[] getCommand() throws RemoteException;
}
