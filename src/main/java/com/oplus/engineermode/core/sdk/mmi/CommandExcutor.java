/*
 * Base class for command executors. execute stores the callback list, runs the handleCommand hook
 * at once, and may schedule onMMIRequestTimeout on the main looper. Subclasses reply through
 * sendResponse, which packs the response into a Bundle and broadcasts it to every registered
 * callback. The optional new-OFCP command string is set separately and copied into each response
 * bundle.
 */
package com.oplus.engineermode.core.sdk.mmi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.mmi.IAutoTestResultCallback;
import com.oplus.engineermode.utils.Log;

public abstract class CommandExcutor {
    protected Context mContext;
    private static final String TAG = "CommandExcutor";
    /**
     * Set by each execute call and read by sendResponse, so sendResponse needs an earlier execute;
     * a later execute replaces the list for all later responses.
     */
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList;
    /**
     * Null until setmNewOFCPCmdString is called; isNewOFCPCmd reports whether it is set, and
     * sendResponse puts it in each bundle even when null.
     */
    private String mNewOFCPCmdString;

    public CommandExcutor(Context context) {
        this.mContext = context;
    }

    public void execute(final MMIRequest mmiRequest, RemoteCallbackList<IAutoTestResultCallback> remoteCallbackList) {
        this.mRemoteCallbackList = remoteCallbackList;
        handleCommand(mmiRequest);
        // Milliseconds, as postDelayed takes them. For 3000 the hook runs on the main thread about
        // three seconds after handleCommand returns; zero or negative sets no timer.
        int timeout = mmiRequest.getTimeOutPara();
        if (timeout > 0) {
            (new Handler(Looper.getMainLooper())).postDelayed( new Runnable(){
                @Override
                public void run() {
                    Log.i(TAG, "timeout command :" + mmiRequest.toString());
                    // Runs whether or not a response was already sent, because this class never
                    // removes the posted runnable.
                    onMMIRequestTimeout(mmiRequest);
                }
            }, timeout);
        }
    }

    /**
     * Empty by default; subclasses override it to act on the request and reply through
     * sendResponse.
     */
    public void handleCommand(MMIRequest mmiRequest) {
    }

    protected void onMMIRequestTimeout(MMIRequest mmiRequest) {
    }

    protected void sendResponse(MMIResponse mmiResponse) {
        int i;
        // beginBroadcast must be paired with finishBroadcast, which is why the finish call sits
        // outside the null check. A null response opens and closes the broadcast without calling
        // anyone.
        int N = mRemoteCallbackList.beginBroadcast();
        if (mmiResponse != null) {
            Bundle bd = new Bundle();
            bd.putString("new_ofcp_command_String", mNewOFCPCmdString);
            bd.putString("mmi_command_response", mmiResponse.toGson());
            bd.putBoolean(Constants.EXTRA_RESULT_SUCCESS,
                    mmiResponse.getCompatibleResponseResult());
            bd.putByteArray(Constants.EXTRA_RESULT_RESPONSE,
                    mmiResponse.getCompatibleResponseData());
            bd.putInt(Constants.EXTRA_COMMAND_TYPE, mmiResponse.getMMICmd());
            for (i = 0; i < N; i++) {
                try {
                    // A RemoteException from one callback is logged and the loop goes on, so the
                    // remaining callbacks still get the bundle.
                    mRemoteCallbackList.getBroadcastItem(i).onResult(bd);
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    public void setmNewOFCPCmdString(String newOFCPCmdString) {
        mNewOFCPCmdString = newOFCPCmdString;
    }

    public boolean isNewOFCPCmd() {
        return null != mNewOFCPCmdString;
    }

    public String getmNewOFCPCmdString() {
        return mNewOFCPCmdString;
    }
}
