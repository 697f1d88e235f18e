/*
 * Reads the weaver applet's version from the embedded secure element over OMAPI and builds the
 * applet-manager contract on that read. transmitApdu binds SEService and waits for it to connect,
 * then finds the reader named eSE1. It opens a session and a logical channel that selects the
 * given AID, sends one command, and returns the response only when it ends in status 9000.
 * getVersion turns one response byte into a one-decimal version string, and checkUpdateState
 * compares that string with 1.3. Weaver support is read once from a system feature flag.
 */
package com.oplus.engineermode.security.weaver;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *  Weaver manager
 */
public class WeaverManager implements SemsManager.AppletManager {
    private static final String TAG = "WeaverManager";

    /**
     * Together SW1 and SW2 form the ISO 7816 success status word 9000, which isSwValid expects as
     * the last two response bytes.
     */
    private static final byte SW1 = (byte) 0x90;
    private static final byte SW2 = (byte) 0x00;
    /**
     * This limit counts hex characters, not bytes, and is used only by cropApdu when building log
     * text.
     */
    private static final int APDU_MAX_LEN = 32;
    /**
     * The expected version response is four bytes in total, which includes the two trailing status
     * bytes.
     */
    private static final int R_APDU_LEN_WEAVER_VERSION = 4;
    private static final int WEAVER_VERSION_OFFSET = 1;
    private static final byte[] AID_WEAVER_APPLET = HexStringUtils.hexStringToByteArray("A0000003965453000000010023000000");

    private static final byte[] C_APDU_GET_VERSION = HexStringUtils.hexStringToByteArray("80CA00DE00");

    private static final String CHECK_VERSION = "1.3";
    private static final String SN220_READER_NAME = "eSE1";
    /**
     * This is how long transmitApdu waits for the SEService connection callback before giving up
     * and returning null.
     */
    private static final int SE_SERVICE_CONNECT_TIMEOUT_MS = 3000;
    private static final String OPLUS_FEATURE_WEAVER = "oplus.hardware.weaver_locksettings";

    private final Context mContext;
    private final boolean isSupport;

    public WeaverManager(Context context) {
        mContext = context;
        // Support is checked only once, at construction, so later feature changes are not seen.
        isSupport = mContext.getPackageManager().hasSystemFeature(OPLUS_FEATURE_WEAVER);

    }

    @Override
    public String getVersion() {
        byte[] response;
        try {
            response = transmitApdu(AID_WEAVER_APPLET, C_APDU_GET_VERSION);
        } catch (NoSuchElementException e) {
            // The exception comes from transmitApdu and is turned into this literal string, so
            // checkUpdateState sees a mismatch instead of a throw.
            return "NoSuchElementException";
        }
        if (response != null && response.length == R_APDU_LEN_WEAVER_VERSION) {
            // The version byte is divided by ten, so a byte of 13 gives "1.3" and 20 gives "2.0".
            return String.valueOf(response[WEAVER_VERSION_OFFSET] / 10F);
        }
        return "error";
    }

    @Override
    public void notifyStartUpdate() {
        Log.d(TAG, "Weaver Applet Upgrade Start");
    }

    @Override
    public void notifyUpdateSuccess() {
        Log.d(TAG, "Weaver Applet Upgrade Success");
    }

    @Override
    public boolean checkUpdateState() {
        String version = getVersion();
        Log.d(TAG, "Weaver Applet Version: " + version);
        // This is an exact string match, so the fallback strings "error" and
        // "NoSuchElementException" always fail the check.
        return version.equals(CHECK_VERSION);
    }

    private static String cropApdu(byte[] apdu) {
        if (apdu == null) {
            return "apdu is null";
        }

        final String apduStr = HexStringUtils.bytesToHexString(apdu);
        final int len = apduStr.length();
        // For longer strings, the first 16 and last 16 hex characters are kept; a 40-character
        // string becomes 16 characters, then "...", then 16 characters.
        if (len <= APDU_MAX_LEN) {
            return apduStr;
        } else {
            return apduStr.substring(0, APDU_MAX_LEN / 2)
                    + "..."
                    + apduStr.substring(len - APDU_MAX_LEN / 2);
        }
    }

    private static boolean isSwValid(byte[] response) {
        if (response == null) {
            return false;
        }

        // The status word takes up the last two bytes, so a response shorter than two bytes counts
        // as invalid.
        int statusWordOffset = response.length - 2;
        if (statusWordOffset < 0) {
            return false;
        }

        return (response[statusWordOffset] == SW1) && (response[statusWordOffset + 1] == SW2);
    }

    /**
     * Transmit external ESE APDU
     *
     * @param aid Applet ID byte array data
     * @param apdu APDU byte array data
     */
    protected byte[] transmitApdu(byte[] aid, byte[] apdu) throws NoSuchElementException {
        SEService seService = null;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // With Runnable::run, the connection callback runs on whichever thread delivers it, and
        // that callback releases the latch awaited below.
        seService = new SEService(mContext, Runnable::run, countDownLatch::countDown);
        byte[] response = null;
        Channel channel = null;
        Session session = null;
        try {
            // On timeout the service is shut down here and null is returned; the finally block
            // then runs its own checks.
            if (!countDownLatch.await(SE_SERVICE_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Get SE Service timeout!!!");
                seService.shutdown();
                return null;
            }

            // loop through all the available readers to find the target reader
            Reader[] readerList = seService.getReaders();
            // An empty list is only logged, and the loop below then finds nothing, which returns
            // null.
            if (readerList.length == 0) {
                Log.e(TAG, "Readers is empty!!!");
            }
            Reader targetReader = null;
            for (Reader reader : readerList) {
                // If several readers share this name, the last match is kept.
                if (reader.getName().equals(SN220_READER_NAME)) {
                    targetReader = reader;
                }
            }
            if (targetReader == null) {
                Log.e(TAG, "Reader " + SN220_READER_NAME + " not found!!!");
                return null;
            }

            // openLogicalChannel may throw NoSuchElementException, which is not caught here and
            // reaches the caller after the finally block runs.
            session = targetReader.openSession();

            // open a logical channel
            channel = session.openLogicalChannel(aid);
            if (channel == null) {
                Log.e(TAG, "No Logical Channel provided!!!");
                return null;
            }

            Log.d(TAG, "Send APDU: " + cropApdu(apdu));
            response = channel.transmit(apdu);
            Log.d(TAG, "Recv APDU: " + cropApdu(response));
            // A response whose status word is not 9000 falls through to the final return null.
            if (isSwValid(response)) {
                return response;
            }
        } catch (InterruptedException | IOException e) {
            Log.e(TAG, "Transmit APDU List failed: " + e);
        } finally {
            // Resources are released in reverse order of opening: channel, then session, then
            // service.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (session != null && !session.isClosed()) {
                session.close();
            }
            if (seService.isConnected()) {
                seService.shutdown();
            }
        }
        return null;
    }

    /**
     * whether support weaver
     * @return boolean
     */
    public boolean isSupport() {
        return isSupport;
    }
}
