/*
 * Base Handler holding the shared state of a token-driven test state machine: the current token,
 * the terminating flag, the test state and a pending sync terminate request. It starts in INIT
 * with no token and no request.
 */
package com.oplus.rftoolkitlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.FakeOEMhookRequestHelper;

public class CommonTestHandler extends Handler {
    private final String LOG_TAG = "CommonTestHandler";
    /**
     * -1 lies outside the token range 0..65535, so it marks that no test is current.
     */
    protected static final int INVALID_TOKEN = -1;
    protected boolean isTerminating = false;
    protected TestState state;
    protected int current_token = INVALID_TOKEN;
    protected Object syncRequest;

    /**
     * Completes the stored request with a fresh Object through the helper and clears it, so each
     * request is completed once.
     */
    protected void notifySyncRequest() {
        if (syncRequest != null) {
            Log.d(LOG_TAG, "notify sync terminating request " + syncRequest);
            FakeOEMhookRequestHelper.populateResult(syncRequest, new Object());
            syncRequest = null;
        }
    }

    /**
     * Only records the state; no messages are sent here.
     */
    protected void transState(TestState target) {
        state = target;
    }

    public CommonTestHandler(Looper loop) {
        super(loop);
        transState(TestState.INIT);
        syncRequest = null;
    }
}
