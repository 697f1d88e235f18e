/*
 * Routes calls made on a dynamic proxy of the platform's callback type to a local
 * IQcRilHookCallback, matching by method name alone. QcRilHookHelper builds that proxy with this
 * handler, so the platform's ready and disconnected notifications reach the local object, and a
 * null local callback just drops them.
 */
package com.oplus.engineermode.qcrilhook;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class QcRilHookCallbackInvoke implements InvocationHandler {
    private static final String TAG = "QcRilHookCallbackInvoke";

    private IQcRilHookCallback mQcRilHookCallback;

    public QcRilHookCallbackInvoke(IQcRilHookCallback qcRilHookCallback) {
        mQcRilHookCallback = qcRilHookCallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.i(TAG, "invoke method = " + method.getName());
        if ("onQcRilHookReady".equals(method.getName())) {
            if (mQcRilHookCallback != null) {
                mQcRilHookCallback.onQcRilHookReady();
            }
        } else if ("onQcRilHookDisconnected".equals(method.getName())) {
            if (mQcRilHookCallback != null) {
                mQcRilHookCallback.onQcRilHookDisconnected();
            }
        }
        // Both callbacks return void, so null is returned; any other method name is only logged.
        return null;
    }
}
