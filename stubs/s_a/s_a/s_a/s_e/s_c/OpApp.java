/*
 * Stand-in for the standard id SDK's link to the vendor's id app (obfuscated outside SDK,
 * s_a.s_a.s_a.s_e.s_c); here one static instance whose client keeps plain state: the host has no
 * id app, so it is not installed, offers no OUID, and requests sent to it are only kept.
 */
package s_a.s_a.s_a.s_e.s_c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OpApp {
    public static final OpApp instance = new OpApp();

    public final Client client = new Client();

    private OpApp() {
    }

    public static class Client {
        public boolean supportsOuid;
        private final List<String> mSentRequests = new ArrayList<>();

        public boolean isInstalled(Context context) {
            return false;
        }

        public void send(Context context, ArrayList<String> requests, boolean wait) {
            if (requests != null) {
                mSentRequests.addAll(requests);
            }
        }
    }
}
