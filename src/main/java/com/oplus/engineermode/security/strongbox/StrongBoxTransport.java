/*
 * Sends one command APDU to an applet on the secure element reader whose name matches
 * SN220_READER_NAME, using Android OMAPI. Each transmitApdu call binds a new SEService, waits for
 * it to connect, opens a session and a logical channel selected by the AID, and sends the command.
 * The reply is returned only when it ends in status word 90 00. The channel, session and service
 * are released in the finally block on every path. Logged APDUs are shortened by cropApdu.
 */
package com.oplus.engineermode.security.strongbox;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * StrongBox applet transport layer
 */
public class StrongBoxTransport {
    private static final String TAG = "StrongBoxTransport";

    // definition
    private static final String SN220_READER_NAME = "eSE1";

    /**
     * If the service has not connected within this time, transmitApdu returns null.
     */
    private static final int SE_SERVICE_CONNECT_TIMEOUT_MS = 3000;
    private final Context context;

    // APDU validation
    private static final byte SW1 = (byte) 0x90;
    /**
     * Together with SW1, these are the two trailing bytes, 90 00, that isSwValid requires at the
     * end of every response.
     */
    private static final byte SW2 = (byte) 0x00;

    // CAPACITY
    private static final int APDU_MAX_LEN = 32;

    /**
     * Constructor
     */
    protected StrongBoxTransport(Context context) {
        this.context = context;
    }

    /**
     * crop a long apdu hex string to a short one with ellipsis codes in the middle
     *
     * @param apdu byte array of a long apdu
     */
    private static String cropApdu(byte[] apdu) {
        if (apdu == null) {
            return "apdu is null";
        }
        String apduString = HexStringUtils.bytesToHexString(apdu);
        // APDU_MAX_LEN counts hex characters, so any APDU of up to 16 bytes is logged whole.
        if (apduString.length() <= APDU_MAX_LEN) {
            return apduString;
        } else {
            StringBuilder cropApdu = new StringBuilder();
            // Keeps the first 16 and the last 16 hex characters; a 20-byte APDU, which is 40
            // characters, is logged as 8 bytes, "...", then 8 bytes.
            cropApdu.append(apduString, 0, APDU_MAX_LEN / 2).append("...").append(apduString, apduString.length() - APDU_MAX_LEN / 2, apduString.length());
            return cropApdu.toString();
        }
    }

    /**
     * check if r-apdu is valid
     * @param apdu byte array of an apdu
     * @return true if SW1 and SW2 matches
     */
    private static boolean isSwValid(byte[] apdu) {
        if (apdu == null) {
            return false;
        }
        int length = apdu.length;
        if ( length < 2) {
            return false;
        }
        // Only the last two bytes are compared, so a response that is just 90 00 with no data also
        // passes.
        return (apdu[length - 2] == SW1) && (apdu[length - 1] == SW2);
    }

    /**
     * use OMAPI to send an apdu and receive r-apdu
     * @param aid AID
     * @param data c-apdu
     * @return r-apdu
     */
    protected byte[] transmitApdu(byte[] aid, byte[] data) {
        Channel channel = null;
        Session session = null;
        CountDownLatch connectSignal = new CountDownLatch(1);
        // Runnable::run calls the connect callback directly on whatever thread delivers it, and
        // countDown releases the await below.
        SEService mSeService = new SEService(context, Runnable::run, connectSignal::countDown);
        try {
            // await returns false on timeout; an interrupt throws InterruptedException, which the
            // catch below handles.
            if (!connectSignal.await(SE_SERVICE_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Get SE Service timeout!!!");
                return null;
            }
            Reader[] readers = mSeService.getReaders();
            // An empty array is only logged; the loop below then finds no reader and the method
            // returns null.
            if (readers.length == 0) {
                Log.e(TAG, "Readers is empty!!!");
            }
            Reader eSE = null;
            for (Reader reader : readers) {
                // Every reader is checked, so if more than one has this name, the last one found
                // is used.
                if (reader.getName().equals(SN220_READER_NAME)) {
                    eSE = reader;
                }
            }
            if (eSE == null) {
                Log.e(TAG, "Reader " + SN220_READER_NAME + " not found!!!");
                return null;
            }
            session = eSE.openSession();
            // Opening the logical channel selects the applet by the given AID.
            channel = session.openLogicalChannel(aid);
            if (channel == null) {
                Log.e(TAG, "No Logical Channel provided!!!");
                return null;
            }
            Log.d(TAG, "Send APDU: " + cropApdu(data));
            byte[] apduResp = channel.transmit(data);
            Log.d(TAG, "Recv APDU: " + cropApdu(apduResp));
            // A response that is null, shorter than two bytes or ends in another status word is
            // returned as null; the caller sees only valid data.
            if (isSwValid(apduResp)) {
                return apduResp;
            } else {
                return null;
            }
        } catch (InterruptedException | IOException e) {
            Log.e(TAG, "Transmit APDU List failed: " + e);
            return null;
        } finally {
            // Cleanup runs in order, channel, then session, then service, on every return path,
            // including the timeout path, where channel and session are still null.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (session != null && !session.isClosed()) {
                session.close();
            }
            // Shutdown is skipped when the service never connected, for example after a timeout.
            if (mSeService.isConnected()) {
                mSeService.shutdown();
            }
        }
    }
}
