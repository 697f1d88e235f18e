/*
 * Connects the factory test to the platform fingerprint service. executeCommand sends a command id
 * and payload through FingerprintHelper. Replies come back through a reflective InvocationHandler
 * that init registers, which forwards them to the caller's ServerCallback. mInited gates sending;
 * init sets it and finish clears it.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.manager;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * JIIOV FT Server Manager
 */
public class JVServerManager {
    private static final String TAG = "JVServerManager";

    private AtomicBoolean mInited = new AtomicBoolean(false);

    private Context mContext;

    private OplusFingerprintManager mOplusFingerprintManager;

    private ServerCallback mServerCallback;

    /**
     * Acts only on onFingerprintCmd, reading the command id and reply bytes from its first two
     * arguments; it always forwards status 0, and every call returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) args[0];
                Log.e(TAG, "onFingerprintCmd cmdId: " + cmdId);
                mServerCallback.onCmdResult(cmdId, 0, (byte[]) args[1]);
            }
            return null;
        }
    };

    public JVServerManager(Context context) {
        mContext = context;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    /**
     * Returns false only when the platform manager is null, and sending then stays disabled.
     */
    public boolean init(ServerCallback callback) {
        if (null != mOplusFingerprintManager) {
            mServerCallback = callback;
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
            mInited.set(true);
            return true;
        }
        return false;
    }

    public void finish() {
        // The cancel and unregister calls happen only after a successful init, but the flag is
        // cleared in either case.
        if (mInited.get() && null != mOplusFingerprintManager) {
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        mInited.set(false);
    }

    public boolean executeCommand(int cmdId, byte[] data) {
        if (!mInited.get()) {
            return false;
        }
        try {
            // A null payload becomes a one-byte array, so the helper always gets data; any
            // exception while sending is turned into a false return.
            data = null == data ? new byte[1] : data;
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, cmdId, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public interface ServerCallback {
        void onCmdResult(int cmdId, int resultStatus, byte[] buffer);
    }

}
