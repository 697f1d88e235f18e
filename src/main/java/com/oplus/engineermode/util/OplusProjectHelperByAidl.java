/*
 * AIDL backend for OplusProjectHelper that binds the oplus_project service through ServiceManager
 * and converts between callers' byte arrays and the service's int arrays. The constructor tries
 * one bind, and each later call retries binding through failToMakeServiceAvailable. The death
 * recipient clears the proxy so the next call rebinds. Calls return null, false or the invalid RF
 * value when no service is bound or the call throws.
 */
package com.oplus.engineermode.util;

import android.os.IBinder;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;

import java.util.Objects;

import vendor.oplus.hardware.stability.oplus_project.IOplusProject;

class OplusProjectHelperByAidl implements OplusProjectHelper.IOplusProjectHalHelper {
    private static final String TAG = "OplusProjectHelperByAidl";
    private static final String OPLUSPROJECT_SERVICE_NAME =
            "vendor.oplus.hardware.stability.oplus_project.IOplusProject/default";
    private IOplusProject mOplusProjectService;
    /**
     * Cached RF type; it is -1 until a read succeeds, after which the service is not asked again.
     */
    private int mPCBVersion = OplusProjectHelper.INVALID_OPLUS_PROJECT_VALUE;
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "oplus_project hal died, reset hal proxy!");
            mOplusProjectService = null;
        }
    };

    OplusProjectHelperByAidl() {
        initServiceIfNotExist();
    }

    /**
     * Each int is narrowed to its low 8 bits, so 300 becomes 44 and 255 becomes -1; null stays
     * null.
     */
    private static byte[] fromIntsToBytes(int[] input) {
        // convert int[] to byte[]
        if (Objects.isNull(input)) {
            return null;
        }
        if (input.length == 0) {
            return new byte[0];
        }
        byte[] ret = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            ret[i] = (byte) input[i];
        }
        return ret;
    }

    /**
     * Bytes are sign-extended, so 0xFF becomes -1, not 255.
     */
    private static int[] fromBytesToInts(byte[] input) {
        // convert byte[] to int[]
        if (Objects.isNull(input)) {
            return null;
        }
        if (input.length == 0) {
            return new int[0];
        }
        int[] ret = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            ret[i] = input[i];
        }
        return ret;
    }

    @Override
    public boolean available() {
        return Objects.nonNull(mOplusProjectService);
    }

    @Override
    public int getRFType() {
        // A valid cached value skips the service; if no service can be bound, the cached -1 is
        // returned.
        if (!isValidValue(mPCBVersion) && !failToMakeServiceAvailable()) {
            try {
                mPCBVersion = mOplusProjectService.get_rf_type();
                Log.i(TAG, "rf type=" + mPCBVersion);
            } catch (Exception e) {
                Log.i(TAG, "getRFType error: " + e.getMessage());
            }
            return mPCBVersion;
        }
        return mPCBVersion;
    }

    @Override
    public byte[] readAgingData(int index) {
        if (failToMakeServiceAvailable()) {
            return null;
        }
        try {
            return fromIntsToBytes(mOplusProjectService.readAgingData(index));
        } catch (Exception e) {
            Log.i(TAG, "readAgingData error: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean saveAgingData(int index, byte[] buffer, int type) {
        if (failToMakeServiceAvailable()) {
            return false;
        }
        try {
            return mOplusProjectService.saveAgingData(index, fromBytesToInts(buffer), type);
        } catch (Exception e) {
            Log.i(TAG, "saveAgingData error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void setShutDownDetect(String status) {
        if (failToMakeServiceAvailable()) {
            return;
        }
        try {
            Log.i(TAG, "setShutDownDetect success: " + mOplusProjectService.set_shutdown_detect(status));
        } catch (Exception e) {
            Log.i(TAG, "setShutDownDetect error: " + e.getMessage());
        }
    }



    private void initServiceIfNotExist() {
        if (available()) {
            // mOplusProjectService already in a available state, no need to obtain again
            return;
        }
        try {
            IBinder binder = ServiceManager.getService(OPLUSPROJECT_SERVICE_NAME);
            // A null binder means the service was not found, which leaves the proxy null.
            if (Objects.nonNull(binder)) {
                Log.d(TAG, "obtain service success");
                mOplusProjectService = IOplusProject.Stub.asInterface(binder);
                // If linkToDeath throws, the catch below clears the proxy so the service counts as
                // unavailable.
                binder.linkToDeath(mDeathRecipient, 0 /* flags */);
            } else {
                Log.d(TAG, "obtain service failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            mOplusProjectService = null;
        }
    }

    /**
     * Retries binding before reporting; true means the service is still unbound.
     */
    private boolean failToMakeServiceAvailable() {
        initServiceIfNotExist();
        return !available();
    }

    private static boolean isValidValue(int value) {
        return value != OplusProjectHelper.INVALID_OPLUS_PROJECT_VALUE;
    }
}
