/*
 * Talks to a key-provisioning service through reflection, so the AIDL stub class named in
 * IENGINEER_STUB_NAME is only needed at run time. init looks the service binder up by name, turns
 * it into a proxy with the stub's asInterface and registers a death recipient; that proxy in
 * mKeyMintService is the only shared state. Every other method finds its method by name on the
 * stub class and invokes it on the proxy, returning ERROR or false when no proxy is held or when
 * reflection or the remote call throws.
 */
package com.oplus.engineermode.impl;

import android.os.IBinder;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.Objects;

public class KeyMintByAidl implements KeyMintAidlHelper.IKeymintExtAidlHelper {
    private static final String TAG = "KeymintExtAidlHelper";
    private static final String IENGINEER_STUB_NAME =
            "vendor.oplus.hardware.keymint.IKeymintExt$Stub";
    private static final String ERROR = "error";
    /**
     * Null until init succeeds and set back to null when the service dies, which makes the next
     * init reconnect.
     */
    private Object mKeyMintService;
    private static final String ENGINEER_SERVICE_NAME = "vendor.oplus.hardware.keymint.IKeymintExt/strongbox";

    @Override
    public boolean init() {
        // Already connected: return at once, so repeated init calls neither look the service up
        // again nor register another death recipient.
        if (Objects.nonNull(mKeyMintService)) {
            Log.d(TAG, "KeyMintByAidl init : mKeyMintService  is nonNull");
            return true;
        }
        try {
            Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
            Method asInterface = keyMintClass.getMethod("asInterface", IBinder.class);
            IBinder keyMintBinder = ServiceManager.getService(ENGINEER_SERVICE_NAME);
            if (Objects.nonNull(keyMintBinder)) {
                // asInterface is static, so the receiver passed to invoke is ignored.
                mKeyMintService = asInterface.invoke(keyMintClass, keyMintBinder);
                Log.d(TAG, "KeyMintByAidl init : mKeyMintService : " + mKeyMintService);
                // If the service has already died, linkToDeath throws; the catch then clears the
                // proxy and init reports false.
                keyMintBinder.linkToDeath(new AidlDeathRecipient(), 0);
                return true;
            } else {
                Log.d(TAG, "KeyMintByAidl init : KeyMintService is Null");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeyMintByAidl init" + e);
            mKeyMintService = null;
            return false;
        }
    }

    @Override
    public String getVersion() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                // The class and method are looked up again on every call; nothing is cached.
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method getVersion = keyMintClass.getMethod("getVersion");
                return (String) getVersion.invoke(mKeyMintService);
            } else {
                // The same sentinel covers no connection and every failure caught below.
                return ERROR;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt getVersion error" + e);
            return ERROR;
        }
    }

    @Override
    public String getProvisionStatus() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method getProvisionStatus = keyMintClass.getMethod("getProvisionStatus");
                // The cast to String throws, and is caught below, if the remote result is of
                // another type.
                return (String) getProvisionStatus.invoke(mKeyMintService);
            } else {
                return ERROR;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt getProvisionStatus error" + e);
            return ERROR;
        }
    }

    @Override
    public boolean provisionBaseKeys() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method provisionBaseKeys = keyMintClass.getMethod("provisionBaseKeys");
                // The result is unboxed, so a null return throws NullPointerException, which the
                // catch turns into false.
                return (boolean) provisionBaseKeys.invoke(mKeyMintService);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt provisionBaseKeys error" + e);
            return false;
        }
    }

    @Override
    public boolean provisionDeviceIds() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method provisionDeviceIds = keyMintClass.getMethod("provisionDeviceIds");
                // False here means no connection, a failed call or a false answer from the service
                // alike.
                return (boolean) provisionDeviceIds.invoke(mKeyMintService);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt provisionDeviceIds error" + e);
            return false;
        }
    }

    @Override
    public boolean lockProvisionState() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method lockProvisionState = keyMintClass.getMethod("lockProvisionState");
                // Same fallback as the other boolean calls: false on no proxy or any exception.
                return (boolean) lockProvisionState.invoke(mKeyMintService);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt lockProvisionState error" + e);
            return false;
        }
    }

    @Override
    public boolean isProvisioned() {
        try {
            if (Objects.nonNull(mKeyMintService)) {
                Class<?> keyMintClass = Class.forName(IENGINEER_STUB_NAME);
                Method isProvisioned = keyMintClass.getMethod("isProvisioned");
                // The service's answer is returned as-is; false also stands for no connection.
                return (boolean) isProvisioned.invoke(mKeyMintService);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "KeymintExt isProvisioned error" + e);
            return false;
        }
    }

    /**
     * Runs when the service process dies; clearing the proxy makes the next helper call reconnect
     * through init instead of reusing a dead proxy.
     */
    private class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "KeymintExt hal died, reset hal proxy!");
            mKeyMintService = null;
        }
    }
}
