/*
 * Wraps an Apache MINA TCP acceptor for auto-test commands. Each session passes through a logging
 * filter and then a codec from AutoTestCodecFactory before reaching NewOFCPCommandHandler. start
 * tries ports counting down from 54654 and publishes the bound port in a system property so other
 * components can find it. start does nothing while an acceptor exists, and stop tears it down so a
 * later start builds a fresh one.
 */
package com.oplus.engineermode.mmi.connector;

import android.content.Context;

import com.oplus.engineermode.ofcp.adapter.NewOFCPCommandHandler;
import com.oplus.engineermode.ofcp.codec.AutoTestCodecFactory;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class IOServer {
    public static final String PROP_MMI_PORT = "sys.oplus.eng.mmi.port";
    public static final int BUFFER_SIZE_4096 = 4096;
    private static final int PORT = 54654;
    private static final int IDLE_TIME_DEFAULT = 10;
    private static final String LOGGER_FILTER = "logger";
    private static final String CODEC_FILTER = "codec";
    private static final String TAG = "IOServer";
    private static final int PORT_INCREASE_MAX = 10;
    private final Context mContext;
    /**
     * Stays null before start, after a failed bind and after stop, and both start and stop key off
     * this.
     */
    private NioSocketAcceptor mAcceptor;

    public IOServer(Context context) {
        mContext = context;
    }

    /**
     * Start MinaServer.
     */
    public void start(String localIp) {
        Log.d(TAG, "start");
        if (null == mAcceptor) {
            Log.d(TAG, "Begin to new NioSocketAcceptor");
            mAcceptor = new NioSocketAcceptor();
            mAcceptor.setReuseAddress(true);
            // Inbound data runs through the filters in the order they were added, so the logger
            // sees the raw bytes before the codec decodes them.
            mAcceptor.getFilterChain().addLast(LOGGER_FILTER, new LoggingFilter());
            mAcceptor.getFilterChain()
                    .addLast(CODEC_FILTER, new ProtocolCodecFilter(new AutoTestCodecFactory()));
            mAcceptor.getSessionConfig().setReadBufferSize(BUFFER_SIZE_4096);
            // A session with no reads or writes for 10 seconds triggers the handler's idle
            // callback.
            mAcceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIME_DEFAULT);
            mAcceptor.setHandler(new NewOFCPCommandHandler(mContext));

            // Clearing the property first means an empty value signals that no port is bound, even
            // if every bind below fails.
            SystemProperties.set(PROP_MMI_PORT, "");
            // At most ten ports are tried: 54654, 54653, down to 54645. The first one that binds
            // wins and ends the loop.
            for (int i = 0; i < PORT_INCREASE_MAX; i++) {
                int port = PORT - i;
                try {
                    Log.d(TAG, "bind port start, port = " + port);
                    mAcceptor.bind(new InetSocketAddress(localIp, port));
                    Log.d(TAG, "bind port done");
                    SystemProperties.set(PROP_MMI_PORT, String.format(Locale.US, "%d", port));
                    break;
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            // An empty address set means every bind attempt failed. Disposing and nulling the
            // acceptor lets the next start retry from scratch.
            if (mAcceptor.getLocalAddresses().isEmpty()) {
                Log.i(TAG, "bind port failed");
                mAcceptor.dispose(true);
                mAcceptor = null;
            }
        }
    }

    /**
     * stop MinaServer.
     */
    public void stop() {
        if (null != mAcceptor) {
            Log.d(TAG, "stop");
            mAcceptor.getFilterChain().clear();
            mAcceptor.unbind();
            // dispose(true) waits for the acceptor's threads to finish, and nulling it lets a
            // later start create a new acceptor.
            mAcceptor.dispose(true);
            mAcceptor = null;
        }
    }
}
