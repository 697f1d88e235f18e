/*
 * MINA IoHandler that logs session lifecycle events, closes a session on any caught exception and
 * dispatches decoded messages. OFCPFrame messages go by command type to an MMICommandHandler or a
 * CommonCommandHandler, and OldMMICommand messages go to an OldMMICommandHandler. Each handler is
 * created on first use and reused for later messages, including ones from other sessions. Other
 * message classes and other frame types are ignored.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;

import com.oplus.engineermode.core.sdk.ofcp.constants.CommandType;
import com.oplus.engineermode.ofcp.data.OFCPFrame;
import com.oplus.engineermode.ofcp.data.OldMMICommand;
import com.oplus.engineermode.utils.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * The adapter for OFCP main handling.
 */
public class OFCPCommandHandler  extends IoHandlerAdapter {

    private static final String TAG = "OFCPCommandHandler";
    private final Context mContext;
    /**
     * Created lazily in messageReceived and kept for the life of this adapter, so its service
     * bindings and pending queue persist across sessions.
     */
    private MMICommandHandler mMMICommandHandler;
    private OldMMICommandHandler mOldMMICommandHandler;
    private CommonCommandHandler mCommonCommandHandler;

    /**
     * The constructor of OFCPCommandHandler.
     *
     * @param context the context passed to the command handlers
     */
    public OFCPCommandHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void sessionCreated(IoSession ioSession) throws Exception {
        super.sessionCreated(ioSession);
        Log.d(TAG, "sessionCreated sessionId = " + ioSession.getId());
    }

    @Override
    public void sessionOpened(IoSession ioSession) throws Exception {
        super.sessionOpened(ioSession);
        Log.d(TAG, "sessionOpened sessionId = " + ioSession.getId());
    }

    @Override
    public void sessionClosed(IoSession ioSession) throws Exception {
        super.sessionClosed(ioSession);
        Log.d(TAG, "sessionClosed sessionId = " + ioSession.getId());
    }

    @Override
    public void sessionIdle(IoSession ioSession, IdleStatus status) throws Exception {
        super.sessionIdle(ioSession, status);
        Log.d(TAG, "sessionIdle sessionId = "
                + ioSession.getId() + ", idleCount = " + ioSession.getIdleCount(status));
    }

    @Override
    public void exceptionCaught(IoSession ioSession, Throwable cause) throws Exception {
        super.exceptionCaught(ioSession, cause);
        // closeNow drops the session at once instead of waiting for queued writes to flush.
        ioSession.closeNow();
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) throws Exception {
        super.messageReceived(ioSession, message);
        Log.d(TAG, "messageReceived sessionId: " + ioSession.getId());
        if (message instanceof OFCPFrame) {
            OFCPFrame ofcpFrame = (OFCPFrame) message;
            // The frame's command type is used as an ordinal of CommandType. An out-of-range value
            // throws before any handler is reached.
            CommandType commandType = CommandType.values()[ofcpFrame.getCommandType()];
            switch (commandType) {
                case MMI_COMMAND_REQUEST:
                // Both MMI frame types go to the same handler, which parses and distinguishes them
                // itself.
                case MMI_COMMAND_RESPONSE:
                    if (mMMICommandHandler == null) {
                        mMMICommandHandler = new MMICommandHandler(mContext);
                    }
                    mMMICommandHandler.messageReceived(ioSession, ofcpFrame);
                    break;
                case COMMON_COMMAND_REQUEST:
                case COMMON_COMMAND_RESPONSE:
                    if (mCommonCommandHandler == null) {
                        mCommonCommandHandler = new CommonCommandHandler(mContext);
                    }
                    mCommonCommandHandler.messageReceived(ioSession, ofcpFrame);
                    break;
                default:
                    // Frame types not listed get no reply and are dropped silently.
                    break;
            }
        } else if (message instanceof OldMMICommand) {
            OldMMICommand command = (OldMMICommand) message;
            if (mOldMMICommandHandler == null) {
                mOldMMICommandHandler = new OldMMICommandHandler(mContext);
            }
            // The old-format command is passed on without checks here; its handler decides what to
            // answer.
            mOldMMICommandHandler.messageReceived(ioSession, command);
        }
    }

    @Override
    public void messageSent(IoSession ioSession, Object message) throws Exception {
        super.messageSent(ioSession, message);
    }

    @Override
    public void inputClosed(IoSession ioSession) throws Exception {
        super.inputClosed(ioSession);
    }
}
