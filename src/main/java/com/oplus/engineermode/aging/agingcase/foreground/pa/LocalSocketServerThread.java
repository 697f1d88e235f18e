/*
 * Hosts a local Unix-domain server socket under a given name and serves one client at a time,
 * handing each chunk it reads to a listener as a trimmed string command. The run loop accepts a
 * client, reads until end of stream, reports the disconnection, and then waits for the next client
 * until the thread is interrupted or accept fails. sendCmd writes NUL-terminated commands back to
 * the current client and can be called from other threads. stopLocalSocketServer shuts everything
 * down and wakes a blocked accept with a throwaway connection. stopLocalSocket and
 * isSocketConnected share the object lock, so teardown and the read loop's connection check do not
 * interleave.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pa;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalSocketServerThread extends Thread {
    private static final String TAG = "LocalSocketServerThread";

    private LocalServerSocket mServerSocket;
    private LocalSocket mSocketInstance;
    /**
     * Stream fields are nulled by stopLocalSocket; readers copy them into locals first, so a
     * teardown between the null check and the use cannot hand them a null reference.
     */
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    private String mSocketName;
    /**
     * True only while run() is blocked in accept(); it tells stopLocalSocketServer whether to wake
     * accept with a dummy connection or to close the sockets directly.
     */
    private boolean mIsWaitForConnect;
    private CommandReceivedListener mCommandReceivedListener = null;

    public interface CommandReceivedListener {
        void onServerConnected();

        void onCommandReceived(String socketName, String command);

        void onServerDisconnected();
    }

    /**
     * Size of both the read buffer and the client's receive buffer; one read delivers at most this
     * many bytes as one command.
     */
    private static final int BUFFER_SIZE = 128;

    LocalSocketServerThread(String name) {
        mSocketName = name;
    }

    public void run() {
        byte[] buf = new byte[BUFFER_SIZE];

        try {
            Log.d(TAG, "LocalServerSocket socket_name = " + mSocketName);
            // The name is bound in the Linux abstract namespace; if binding fails, the thread ends
            // without entering the loop.
            mServerSocket = new LocalServerSocket(mSocketName);
            Log.d(TAG, "wait for new client coming !");
        } catch (IOException e) {
            Log.e(TAG, "init local server socket failed");
            mServerSocket = null;
            return;
        }

        // interrupt() marks the server as stopping
        while (mServerSocket != null && !isInterrupted()) {
            try {
                mIsWaitForConnect = true;
                mSocketInstance = mServerSocket.accept();
                mIsWaitForConnect = false;
                mSocketInstance.setReceiveBufferSize(BUFFER_SIZE);
                // With a 5-second timeout, a quiet read throws and is caught below, so the inner
                // loop re-checks the connection at least every 5 seconds instead of blocking
                // indefinitely.
                mSocketInstance.setSoTimeout(5 * 1000);
                mInputStream = mSocketInstance.getInputStream();
                mOutputStream = mSocketInstance.getOutputStream();
                if (mCommandReceivedListener != null) {
                    mCommandReceivedListener.onServerConnected();
                }
                Log.d(TAG, "Start to listen socket command");
                // Loops until stopLocalSocket clears the socket, either here at end of stream or
                // from sendCmd or another thread.
                while (isSocketConnected()) {
                    try {
                        InputStream inputStream = mInputStream;
                        if (inputStream == null) {
                            Log.e(TAG, "input stream is null");
                            stopLocalSocket();
                            break;
                        } else {
                            int len = inputStream.read(buf, 0, BUFFER_SIZE);
                            // A negative length means the client closed its end.
                            if (len < 0) {
                                Log.e(TAG, "Get a empty response from native layer, stop "
                                        + "listening.");
                                stopLocalSocket();
                                break;
                            }
                            // change response to string
                            byte[] cmd = new byte[len];
                            System.arraycopy(buf, 0, cmd, 0, len);
                            // Decoded with the platform default charset and handed over exactly as
                            // read, with no framing; trim() also strips a trailing NUL or other
                            // control characters.
                            String data = new String(cmd);
                            Log.v(TAG, "Get command [" + data + "], size=" + len);
                            if (mCommandReceivedListener != null) {
                                mCommandReceivedListener.onCommandReceived(mSocketName, data.trim());
                            }
                        }
                    } catch (IOException e) {
                        // Usually a read timeout; the loop re-checks the connection and reads
                        // again.
                        Log.d(TAG, "read nothing, " + e.getMessage());
                    }
                }
                if (mCommandReceivedListener != null) {
                    mCommandReceivedListener.onServerDisconnected();
                }
            } catch (IOException e) {
                Log.e(TAG, "local server socket init failed", e);
                mIsWaitForConnect = false;
                this.interrupt();
            }

        }
        // Reached once the loop ends; the thread is no longer in accept here, so this call closes
        // both the client and the server sockets.
        stopLocalSocketServer();
    }

    /**
     * Half-closes both directions, then closes the socket. The nested finally blocks leave the
     * stream fields and the socket field null even when a step throws. Does nothing if no client
     * is connected.
     */
    private synchronized void stopLocalSocket() {
        Log.i(TAG, "stopLocalSocket");
        if (mSocketInstance != null) {
            try {
                try {
                    mSocketInstance.shutdownInput();
                    mSocketInstance.shutdownOutput();
                } catch (IOException e) {
                    Log.e(TAG, "Exception happended while closing stream: " + e);
                } finally {
                    mInputStream = null;
                    mOutputStream = null;
                }
            } finally {
                try {
                    Log.i(TAG, "close local socket");
                    if (mSocketInstance != null) {
                        mSocketInstance.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Exception happended while closing socket: " + e);
                } finally {
                    mSocketInstance = null;
                }
            }
        }
    }

    /**
     * Can be called from another thread. While run() waits in accept, this call interrupts it and
     * connects a dummy client. accept then returns and onServerConnected fires. The read hits end
     * of stream once the dummy closes, so onServerDisconnected fires. The loop then sees the
     * interrupt, and run() calls this method again, which takes the else branch and closes the
     * server socket.
     */
    public synchronized void stopLocalSocketServer() {
        Log.i(TAG, "stopLocalSocketServer");
        if (!isInterrupted()) {
            interrupt();
        }
        if (mIsWaitForConnect) {
            try {
                if (mServerSocket != null) {
                    Log.i(TAG, "fake local socket connect");
                    LocalSocket localSocket = new LocalSocket();
                    localSocket.connect(mServerSocket.getLocalSocketAddress());
                    localSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception happened while closing socket: " + e);
            }
        } else {
            stopLocalSocket();
            try {
                if (mServerSocket != null) {
                    Log.i(TAG, "close local server socket");
                    mServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception happened while closing socket: " + e);
            } finally {
                mServerSocket = null;
            }
        }
    }

    /**
     * Ends the command with a NUL byte and encodes it with the default charset. Returns false when
     * there is no client or the write fails, and tears down the client socket in both cases; the
     * run loop then reports the disconnection and waits for a new client.
     */
    public boolean sendCmd(String command) {
        Log.d(TAG, "send cmd: [" + command + "]");
        OutputStream outputStream = mOutputStream;
        if (outputStream == null) {
            Log.e(TAG, "No connection to daemon, outputstream is null.");
            stopLocalSocket();
            Log.i(TAG, "send cmd done : [" + command + "]");
            return false;
        }
        boolean isSendSucceed = true;
        StringBuilder builder = new StringBuilder(command);
        builder.append('\0');
        Log.d(TAG, "Command builder success");
        try {
            outputStream.write(builder.toString().getBytes());
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "IOException while sending command to native.", e);
            mOutputStream = null;
            stopLocalSocket();
            isSendSucceed = false;
        }
        Log.i(TAG, "send cmd done : [" + command + "]");
        return isSendSucceed;
    }

    public void setCommandReceivedListener(CommandReceivedListener listener) {
        mCommandReceivedListener = listener;
    }

    /**
     * Synchronized with stopLocalSocket so the read loop never checks the socket while it is being
     * torn down.
     */
    private synchronized boolean isSocketConnected() {
        return mSocketInstance != null && mSocketInstance.isConnected();
    }
}
