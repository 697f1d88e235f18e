/*
 * Runs a TCP server on a fixed port with Apache MINA, decoding incoming bytes through the codec
 * filter and passing each decoded message to OFCPCommandHandler. start builds and binds one
 * acceptor, and does nothing while one already exists. stop tears the acceptor down and clears the
 * field, so a later start builds a fresh one. A failed bind also clears the field, so calling
 * start again retries the bind.
 */
package com.oplus.engineermode.ofcp.connector;

import android.content.Context;

import com.oplus.engineermode.ofcp.adapter.OFCPCommandHandler;
import com.oplus.engineermode.ofcp.codec.AutoTestCodecFactory;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class IOServer {
    public static final int BUFFER_SIZE_4096 = 4096;
    private static final String TAG = "IOServer";
    /*
      default idle time is 10, when the data has been 10s no transfer,
      it will trigger the session idle.
     */
    private static final int IDLE_TIME_DEFAULT = 10;
    private static final String LOGGER_FILTER = "logger";
    private static final String CODEC_FILTER = "codec";
    private static final int PORT = 54656;

    /**
     * Null means no server is running; start and stop both test it before doing anything.
     */
    private IoAcceptor mAcceptor;
    private final Context mContext;

    public IOServer(Context context) {
        mContext = context;
    }

    public void start() {
        Log.d(TAG, "start");
        if (mAcceptor == null) {
            Log.d(TAG, "Begin to new NioSocketAcceptor");
            mAcceptor = new NioSocketAcceptor();
            // The logger is added before the codec, so inbound data reaches it as raw bytes before
            // it is decoded.
            mAcceptor.getFilterChain().addLast(LOGGER_FILTER, new LoggingFilter());
            mAcceptor.getFilterChain().addLast(CODEC_FILTER, new ProtocolCodecFilter(new AutoTestCodecFactory()));
            mAcceptor.getSessionConfig().setReadBufferSize(BUFFER_SIZE_4096);
            mAcceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIME_DEFAULT);
            mAcceptor.setHandler(new OFCPCommandHandler(mContext));
            try {
                Log.d(TAG, "bind port start");
                // The address has no host, so the port is bound on every local interface.
                mAcceptor.bind(new InetSocketAddress(PORT));
                Log.d(TAG, "bind port done");
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
                // dispose(true) waits for the acceptor's threads to end before the field is
                // cleared.
                mAcceptor.dispose(true);
                mAcceptor = null;
            }
        }
    }

    public void stop() {
        if (mAcceptor != null) {
            Log.d(TAG, "stop");
            mAcceptor.getFilterChain().clear();
            mAcceptor.unbind();
            mAcceptor.dispose(true);
            mAcceptor = null;
        }
    }
}
