/*
 * Wraps the Android OMAPI SEService to find a reader by name, open a session and a logical channel
 * to an applet, and exchange APDUs with it. init must be called first, and the transmit methods
 * return null until the service reports connected. transmitToAid opens and closes a fresh session
 * on every call. transmitToAid2 instead keeps its session and channel in fields and reuses them
 * until release clears them. checkReader probes a reader on its own session, apart from that
 * cache.
 */
package com.oplus.engineermode.security.se;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.concurrent.Executor;

public final class SEServiceManager {
    private static final String TAG = "SEServiceManager";
    /**
     * Success status word 90 00 checked by isSwValid.
     */
    private static final byte SW1 = (byte) 0x90;
    private static final byte SW2 = (byte) 0x00;
    private SEService seService;
    private Session mSession = null;
    private Channel mChannel = null;

    public void init(Context context) {
        // Only the first init creates a service; later calls do nothing until release sets
        // seService back to null. The direct executor runs the empty listener on whichever thread
        // delivers the connection event, so callers learn of the connection only by polling
        // isConnected.
        if (seService == null) {
            seService = new SEService(context, Runnable::run, () -> {
                // do nothing
            });
        }
    }

    public void init(Context context, Executor executor, SEService.OnConnectedListener listener) {
        if (seService == null) {
            seService = new SEService(context, executor, listener);
        }
    }

    /**
     * Clearing the cached session and channel means the first transmitToAid2 after a new init
     * opens a fresh session and channel.
     */
    public void release() {
        if (seService != null) {
            seService.shutdown();
        }
        seService = null;
        mSession = null;
        mChannel = null;
    }

    public boolean isConnected() {
        if (seService != null) {
            return seService.isConnected();
        }
        return false;
    }

    /**
     * Returns true as soon as a session opens on the named reader, even if the applet channel
     * comes back null. After an IOException it returns false only when the message exactly matches
     * the not-connected text, so other I/O errors still count as the reader being present. The
     * session is closed in finally on every path.
     */
    public boolean checkReader(String readerName) {
        if (seService == null) {
            return false;
        }
        Reader[] readers = seService.getReaders();
        // An empty reader list is only logged; the loop then finds nothing and the method returns
        // false.
        if (readers.length == 0) {
            Log.w(TAG, "checkReader: readers is empty");
        }
        for (Reader reader : readers) {
            if (reader.getName().equals(readerName)) {
                Session session = null;
                try {
                    session = reader.openSession();
                    byte[] appletAid = {0x4F, 0x50, 0x4C, 0x55, 0x53, 0x00, 0x06, 0x00};
                    Channel logicalChannel = session.openLogicalChannel(appletAid);
                    if (logicalChannel != null) {
                        logicalChannel.close();
                    }
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "checkESE2Reader: ", e);
                    return !"Secure Element is not connected".equals(e.getMessage());
                } finally {
                    if (session != null) {
                        session.close();
                    }
                }
            }
        }
        Log.e(TAG, "checkReader: cannot find reader: " + readerName);
        return false;
    }

    public byte[] transmitToAid(String readerName, byte[] aid, byte[] apdu) {
        Session session = null;
        Channel logicalChannel = null;
        try {
            if (seService != null && seService.isConnected()) {
                Reader[] readers = seService.getReaders();
                if (readers.length == 0) {
                    Log.w(TAG, "transmitToAid: readers is empty");
                }
                Reader iSEReader = null;
                // The loop does not break, so if several readers share the name, the last match is
                // used.
                for (Reader reader : readers) {
                    if (reader.getName().equals(readerName)) {
                        iSEReader = reader;
                    } 
                }
                if (iSEReader == null) {
                    Log.e(TAG, "transmitToAid: cannot find reader: " + readerName);
                    return null;
                }

                session = iSEReader.openSession();
                logicalChannel = session.openLogicalChannel(aid, (byte) 0x00);
                if (logicalChannel != null) {
                    // The response is returned first, then finally closes the session and channel,
                    // so every call pays for a full open and applet selection.
                    return logicalChannel.transmit(apdu);
                } else {
                    Log.w(TAG, "transmitToAid: openLogicalChannel return null");
                }
            } else {
                Log.w(TAG, "transmitToAid: serService is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "transmitToAid: ", e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (logicalChannel != null) {
                logicalChannel.close();
            }
        }
        return null;
    }

    /**
     * The first successful call caches the session and channel. Later calls reuse them whatever
     * readerName or aid they pass, so talking to another applet needs release followed by init. On
     * an exception the error is logged, null is returned and the cached fields keep their current
     * values.
     */
    public byte[] transmitToAid2(String readerName, byte[] aid, byte[] apdu) {
        try {
            if (seService != null && seService.isConnected()) {
                if (mSession == null) {
                    Reader[] readers = seService.getReaders();
                    if (readers.length == 0) {
                        Log.w(TAG, "transmitToAid: readers is empty");
                    }
                    Reader iSEReader = null;
                    for (Reader reader : readers) {
                        if (reader.getName().equals(readerName)) {
                            iSEReader = reader;
                        }
                    }
                    if (iSEReader == null) {
                        Log.e(TAG, "transmitToAid: cannot find reader: " + readerName);
                        return null;
                    }
                    mSession = iSEReader.openSession();
                }
                if (mChannel == null) {
                    // If openLogicalChannel returns null, mChannel stays null and the next call
                    // tries again on the same cached session.
                    mChannel = mSession.openLogicalChannel(aid, (byte) 0x00);
                }
                if (mChannel != null) {
                    return mChannel.transmit(apdu);
                } else {
                    Log.w(TAG, "transmitToAid: openLogicalChannel return null");
                }
            } else {
                Log.w(TAG, "transmitToAid: serService is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "transmitToAid: ", e);
        }
        return null;
    }

    /**
     * For example, {0x01, 0x90, 0x00} is valid and {0x90, 0x01} is not. A null array, or one
     * shorter than two bytes, returns false.
     */
    public boolean isSwValid(byte[] res) {
        int len;
        if (res == null || (len = res.length) < 2) return false;
        return res[len - 2] == SW1 && res[len - 1] == SW2;
    }

    /**
     * Get SEService instance
     *
     * @return the SEService instance, null if not initialized or already released
     */
    public SEService getSEService() {
        return seService;
    }
}
