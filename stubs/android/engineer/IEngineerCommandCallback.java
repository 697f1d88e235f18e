/*
 * Stand-in for the phone's engineer shell reply interface
 * (android.engineer.IEngineerCommandCallback), which takes the text a handled command answers;
 * here only the binder interface is kept.
 */
package android.engineer;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEngineerCommandCallback extends IInterface {
    String DESCRIPTOR = "android.engineer.IEngineerCommandCallback";

    void onCommandHandled(String result) throws RemoteException;
}
