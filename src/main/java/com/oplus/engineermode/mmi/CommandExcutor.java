package com.oplus.engineermode.mmi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.oplus.engineermode.ofcp.data.MMIRequest;
import com.oplus.engineermode.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

/**
 * This base class for all command excutors.
 * Every main class of MMI function, such as audio/audioloop test... can extend from this class.
 */
public abstract class CommandExcutor {
    private final static String TAG = "CommandExcutor";

    protected Context mContext;
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList;
    private String mNewOFCPCmdString;

    public CommandExcutor(Context context) {
        mContext = context;
    }

    /**
      * Every command will be sent to this method to handle
      * @param request mmi request from caller
      */
    public void handleCommand(MMIRequest request) {

    }

    /**
     * This method will be invoked when the mmi request is timeout
     * @param request mmi request from caller
     */
    protected void onMMIRequestTimeout(MMIRequest request) {

    }

    /**
     * CommandHandler call this method to send mmi response to caller
     */
    protected void sendResponse(MMIResponse response) {
        final int n = mRemoteCallbackList.beginBroadcast();
        if (response != null) {
            Bundle responseBundle = new Bundle();
            responseBundle.putString("new_ofcp_command_String", mNewOFCPCmdString);
            responseBundle.putString("mmi_command_response", response.toGson());
            //to compatible with old auto test
            responseBundle.putBoolean("SUCCESS", response.getCompatibleResponseResult());
            responseBundle.putByteArray("RESPONSE", response.getCompatibleResponseData());
            responseBundle.putInt("CMD_TYPE", response.getMMICmd());
            for (int i = 0; i < n; i++) {
                try {
                    mRemoteCallbackList.getBroadcastItem(i).onResult(responseBundle);
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        mRemoteCallbackList.finishBroadcast();
    }

    public void execute(final MMIRequest mmiRequest, RemoteCallbackList<IAutoTestResultCallback> remoteCallbackList) {
        mRemoteCallbackList = remoteCallbackList;
        handleCommand(mmiRequest);

        int timeOutPara = mmiRequest.getTimeOutPara();
        if (timeOutPara > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "timeout command :" + mmiRequest.toString());
                    onMMIRequestTimeout(mmiRequest);
                }
            }, timeOutPara);
        }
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
