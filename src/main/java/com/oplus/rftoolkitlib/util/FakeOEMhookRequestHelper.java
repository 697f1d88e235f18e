/*
 * Makes a blocking request and reply over a Handler. sendRequest wraps the argument in a holder,
 * posts it as msg.obj with the given what, and waits on that holder. A handler running on the
 * target's looper reads the argument with getArugment and answers with populateResult. That call
 * stores the result and wakes the waiting caller, which then returns it.
 */
package com.oplus.rftoolkitlib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class FakeOEMhookRequestHelper {

    /**
     * Holds the state for one request. The same object is also the monitor that the caller waits
     * on and that populateResult notifies.
     */
    private static final class FakeOEMhookRequest {
        // Argument  for request
        Object argument;

        // Result for request
        Object result;

        public FakeOEMhookRequest(Object argument1) {
            argument = argument1;
        }
    }

    public static Object sendRequest(Handler target, int what, Object argument) {
        // If the caller runs on the target's looper, blocking would stop the only thread that
        // could handle the message. The method refuses by throwing instead.
        if (Looper.myLooper() == target.getLooper()) {
            throw new RuntimeException(
                "This method will deadlock if called from main thread");
        }

        FakeOEMhookRequest rr = new FakeOEMhookRequest(argument);

        Message msg = target.obtainMessage(what, rr);

        msg.sendToTarget();
        // Use synchronized of the fake request to hold caller until a result is populated
        synchronized (rr) {
            // The loop re-checks after each wakeup because wait can return spuriously. It also
            // means a null result never releases the caller. Interrupts are swallowed, so the
            // caller keeps waiting.
            while (rr.result == null) {
                try {
                    rr.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        Log.d("FakeOEMhookRequestHelper", "get result");
        return rr.result;
    }

    public static void populateResult(Object req, Object result) {
        // A req that is not a request holder throws ClassCastException from this cast. A null req
        // passes the cast and hits the explicit RuntimeException below.
        FakeOEMhookRequest rr = (FakeOEMhookRequest) req;

        if ( rr == null) {
            throw new RuntimeException("incorrect request with null");
        }

        rr.result = result;

        synchronized (rr) {
            rr.notifyAll();
        }
    }

    public static Bundle getArugment(Object req) {
        FakeOEMhookRequest rr = (FakeOEMhookRequest) req;
        return (Bundle) rr.argument;
    }

    /**
     * Stores the result without notifying, so on its own this does not wake a thread blocked in
     * sendRequest.
     */
    public static void setResult(Object req, Object result) {
        FakeOEMhookRequest rr = (FakeOEMhookRequest) req;
        rr.result = result;
    }

    public static Bundle getResult(Object req) {
        FakeOEMhookRequest rr = (FakeOEMhookRequest) req;
        return (Bundle) rr.result;
    }
}
