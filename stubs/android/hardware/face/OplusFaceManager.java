/*
 * Stand-in for the phone's vendor face manager (android.hardware.face.OplusFaceManager), which
 * passes engineering commands to the face unlock module and reports back through a callback; the
 * app reaches these members by reflection. Here the callback is kept in a plain field, and the
 * host has no face module, so no command is ever answered.
 */
package android.hardware.face;

import android.content.Context;

public class OplusFaceManager {
    private FaceCommandCallback mCommandCallback;

    public interface FaceCommandCallback {
        void onFaceCmd(int cmdId, byte[] result);
    }

    public OplusFaceManager(Context context) {
    }

    /** Sends a command to the module of the given type; its answer comes to the callback. */
    public void sendFaceCmd(int type, int cmdId, byte[] data) {
    }

    public void regsiterFaceCmdCallback(FaceCommandCallback callback) {
        mCommandCallback = callback;
    }

    public void unregsiterFaceCmdCallback(FaceCommandCallback callback) {
        mCommandCallback = null;
    }
}
