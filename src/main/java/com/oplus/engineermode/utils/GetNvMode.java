/*
 * Fetches the IMEI and a second NV value through RadioManager DCI requests and caches the decoded
 * strings in a static synchronized map keyed by item id. getNvByHandler calls getNvfromTab to send
 * the request, then polls the map every 100 ms for about a second. The response arrives as a
 * Message on a HandlerThread, where handleMessage decodes the byte array and stores the string. A
 * cached non-empty value skips the request entirely. When polling gives up, the thread is quit and
 * cleared so the next request starts a fresh one, and the result may then be null.
 */
package com.oplus.engineermode.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.oplus.telephony.RadioManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * the tool to get IMEI, SUPPLIER COUNTRYCODE
 */
public class GetNvMode {
    private static final String TAG = "GetNvMode";
    /**
     * Created lazily in getInstance without any locking.
     */
    private static GetNvMode instance = null;

    /**
     * Maximum response length handed to sendDciSyncReqAndRsp.
     */
    private static final int MAX_RSP_LEN = 256;

    public static final int GET_IMEI = 550;

    /**
     * Also used as the Message what and as the map key for this item.
     */
    public static final int GET_COUNTRYCODE = 6853;
    /**
     * Static, so decoded values are shared by every caller for the life of the process; nothing
     * here removes an entry.
     */
    public static final Map<Integer, String> mNvMap =
            Collections.synchronizedMap(new HashMap<Integer, String>());
	
    /**
     * Fixed request frames, each sent unchanged for its matching item.
     */
    private static final byte[] reqDataIMEI = new byte[]{0x4B, 0x30, 0x01, 0x00, 0x26, 0x02, 0x00, 0x00};
    private static final byte[] reqDataCOUNTRYCODE = new byte[]{0x4B, 0x30, 0x01, 0x00, (byte) 0xc5, 0x1A, 0x00, 0x00};

    /**
     * Created on the first request and reused until getNvByHandler times out and clears it.
     */
    private HandlerThread mThread = null;

    /**
     * only one instance of the class GetNvMode
     *
     * @return class GetNvMode
     */
    public static GetNvMode getInstance() {
        if (instance == null) {
            instance = new GetNvMode();
        }
        return instance;
    }

    public void getNvfromTab(int nvItem) {
        // Only a present, non-empty value counts as cached; an empty string stored by snToString
        // leads to a new request.
        if (mNvMap.get(nvItem) != null && !mNvMap.get(nvItem).isEmpty()) {
            Log.i(TAG, "getNvfromTab NvId=" + nvItem + " not empty");
            return;
        }
        if (mThread == null) {
            mThread = new HandlerThread("handlerThread");
            mThread.start();
        }

        Handler handler = null;
        // HandlerThread.getLooper waits until the thread's looper exists and returns null only if
        // the thread is not alive, in which case no request is sent.
        if (mThread.getLooper() != null) {
            handler = new Handler(mThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "handleMessage " + msg.what);
                    switch (msg.what) {
                        case GET_IMEI:
                            byte[] imei2 = msg.getData().getByteArray("keyByteArray");
                            // mImeiToString reads bytes 9 to 16.
                            if (imei2 != null && imei2.length >= 17) {
                                mNvMap.put(GET_IMEI, mImeiToString(imei2));
                            }
                            break;

                        case GET_COUNTRYCODE:
                            byte[] countrycoderaw = msg.getData().getByteArray("keyByteArray");
                            // At least 16 bytes are needed because snToString copies bytes 8 to
                            // 15.
                            if (countrycoderaw != null && countrycoderaw.length >= 16) {
                                Log.i(TAG, msg.what + " handleMessage ===========countrycoderaw.length"
                                        + countrycoderaw.length);
                                String sn = snToString(countrycoderaw);
                                mNvMap.put(msg.what, sn);
                                Log.i(TAG, msg.what + " handleMessage ===========" + sn);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        switch (nvItem) {
            case GET_IMEI:
                if (handler != null) {
                    Log.i(TAG, "read IMEI ");
                    // The message's what equals nvItem, so the response is routed to the matching
                    // case in handleMessage.
                    RadioManager.getInstance().sendDciSyncReqAndRsp(reqDataIMEI, reqDataIMEI.length,
                            MAX_RSP_LEN, handler.obtainMessage(nvItem));
                }
                break;

            case GET_COUNTRYCODE:
                if (handler != null) {
                    Log.i(TAG, "read SN ");
                    RadioManager.getInstance().sendDciSyncReqAndRsp(reqDataCOUNTRYCODE, reqDataCOUNTRYCODE.length,
                            MAX_RSP_LEN, handler.obtainMessage(nvItem));
                }
                break;

            default:
                Log.i(TAG, "getNvByHandler NvId=" + nvItem + " not support");
                break;
        }
    }

    public String getNvByHandler(int nvItem) {
        // Unsupported items return an empty string without touching the map or the thread.
        if (nvItem == GET_IMEI || nvItem == GET_COUNTRYCODE) {
            getNvfromTab(nvItem);
        } else {
            Log.i(TAG, "getNvByHandler NvId=" + nvItem + " not support");
            return "";
        }

        int i = 0;
        // The loop waits only while the entry is null, so a stored empty string ends it at once.
        while (mNvMap != null && mNvMap.get(nvItem) == null) {
            try {
                Thread.sleep(100);
                Log.i(TAG, "getNvByHandler after sleep i= " + i);
            } catch (InterruptedException e) {
                Log.i(TAG, " exception happen");
            }
            i++;
            // give up after about one second
            if (i > 10) {
                // The thread is quit and nulled, so the next getNvfromTab call starts a new
                // HandlerThread.
                mThread.quitSafely();
                mThread = null;
                break;
            }
        }

        if (mNvMap != null) {
            Log.i(TAG, "get NV from mNvMap, not read again = " + mNvMap.get(nvItem));
            // This is null when no response was stored within the wait.
            return mNvMap.get(nvItem);
        }
        return null;
    }

    private String snToString(byte[] countrycoderaw) {
        byte[] countrycode = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(countrycoderaw, 8, countrycode, 0, 8);

        String result = "";
        // Each byte 0x30 adds "0" and each byte 0x31 adds "1", and any other byte is skipped, so
        // the result holds at most 8 characters and may be empty. For example, the bytes
        // "01x10y01" give "011001".
        for (int i = 0; i < 8; i++) {
            if (countrycode[i] == 0x30) {
                result = result + "0";
            } else if (countrycode[i] == 0x31) {
                result = result + "1";
            } else {
                Log.i(TAG, "not right data");
            }

        }
        return result;
    }

    private String reverseCharArray(String text) {
        char[] temReverse = text.toCharArray();
        StringBuffer reversed = new StringBuffer();
        for (int i = temReverse.length - 1; i >= 0; i--) {
            reversed.append(temReverse[i]);
        }
        return reversed.toString();
    }

    /**
     * get imei string value from the nibble-swapped bytes of the imei nv;
     * the first byte contributes only its high digit.
     *
     * @param imeiraw the byte[] from imei nv.
     * @return imei number.
     */
    public String mImeiToString(byte[] imeiraw) {
        byte[] imei = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        String tem = "";
        // Takes bytes 9 to 16 of the response, which is why handleMessage requires at least 17
        // bytes.
        System.arraycopy(imeiraw, 9, imei, 0, 8);
        String result = "";
        for (int i = 0; i < 8; i++) {
            // A byte from 0x80 to 0xFF is negative in Java, so 0x100 is added to get its unsigned
            // value. For example, -122 becomes 134, which is "86" in hex, rather than a
            // sign-extended "ffffff86".
            if (imei[i] < 0x00) {
                tem = Integer.toHexString(0x100 + imei[i]);
                Log.i(TAG, "tem" + i + "=" + tem);
            } else {
                tem = Integer.toHexString(imei[i]);
                Log.i(TAG, "tem" + i + "=" + tem);
            }

            // Pads a single hex digit, for example 0x05 gives "5", which becomes "05".
            if (1 == tem.length()) {
                tem = "0" + tem;
            }

            // each byte stores its two digits in swapped order
            String temRe = reverseCharArray(tem);
            Log.i(TAG, "tem reverse" + i + temRe);
            // For example, 0x8A gives "8a", reversed to "a8", and only "8" is kept; a following
            // 0x35 gives "35", reversed to "53". The result then begins "853".
            if (i == 0) {
                result = result + temRe.substring(1, 2);
            } else {
                result = result + temRe.substring(0, 2);
            }
        }
        return result;
    }

}
