/*
 * Stand-in for the phone's vendor window manager client (android.view.OplusWindowManager), which
 * lists the windows on screen with their vendor windowing modes; here the list is kept in a plain
 * field and the host shows no window of the vendor's, so it is empty.
 */
package android.view;

import android.os.RemoteException;

import com.oplus.app.OplusWindowInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {
    private final List<OplusWindowInfo> mVisibleWindows = new ArrayList<>();

    public OplusWindowManager() {
    }

    public List<OplusWindowInfo> getAllVisibleWindowInfo() throws RemoteException {
        return new ArrayList<>(mVisibleWindows);
    }
}
