/*
 * Routes each decoded message of a MINA session by its type: a NewOFCPFrame goes to a task
 * scheduler and an OldMMICommand to the old MMI handler, each made on first use and then kept.
 * Messages of any other type are dropped without a reply.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;

import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.OldMMICommand;
import com.oplus.engineermode.ofcp.manager.NewOFCPTaskScheduler;
import com.oplus.engineermode.utils.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * The adapter of the MMI server: NewOFCP frames go to the task scheduler, old MMI commands to
 * the old MMI handler.
 */
public class NewOFCPCommandHandler extends IoHandlerAdapter {
    private static final String TAG = "NewOFCPCommandHandler";

    private final Context mContext;
    /**
     * Both handlers are created on the first message of their kind and then reused for every later
     * message, across all sessions served by this adapter.
     */
    private NewOFCPTaskScheduler mNewOFCPTaskScheduler;
    private OldMMICommandHandler mOldMMICommandHandler;

    public NewOFCPCommandHandler(Context context) {
        mContext = context;
    }

    @Override
    public void exceptionCaught(IoSession ioSession, Throwable cause) throws Exception {
        super.exceptionCaught(ioSession, cause);
        // closeNow drops the session at once without waiting for queued writes, so the peer must
        // reconnect after any error.
        ioSession.closeNow();
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) throws Exception {
        Log.d(TAG, "messageReceived sessionId: " + ioSession.getId());
        if (message instanceof NewOFCPFrame) {
            if (mNewOFCPTaskScheduler == null) {
                mNewOFCPTaskScheduler = new NewOFCPTaskScheduler(mContext);
            }
            mNewOFCPTaskScheduler.onReceiveTask(ioSession, (NewOFCPFrame) message);
        } else if (message instanceof OldMMICommand) {
            if (mOldMMICommandHandler == null) {
                mOldMMICommandHandler = new OldMMICommandHandler(mContext);
            }
            mOldMMICommandHandler.messageReceived(ioSession, (OldMMICommand) message);
        }
    }
}
