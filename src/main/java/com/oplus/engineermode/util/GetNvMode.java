/*
 * Reads two values from the modem through RadioManager and caches them as strings in the static
 * map mNvMap. getNvByHandler is the blocking entry point. It calls getNvfromTab, which skips the
 * request when a non-empty value is already cached. Otherwise getNvfromTab starts one shared
 * HandlerThread and sends a fixed request with a Message whose what is the id. The handler on that
 * thread decodes the reply bytes into the map, while the caller polls every 100 ms. After eleven
 * tries the caller gives up and drops the thread, so the next call starts a fresh one.
 */
package com.oplus.engineermode.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.oplus.telephony.RadioManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetNvMode {
    private static final String TAG = "GetNvMode";

    public static final int GET_IMEI = 550;
    public static final int GET_COUNTRYCODE = 6853;
    private static final int MAX_RSP_LEN = 256;
    /**
     * Written by the handler thread and read by the polling caller, hence synchronized; a key
     * stays absent until a long enough reply has been decoded.
     */
    public static final Map<Integer,String> mNvMap = Collections.synchronizedMap(new HashMap<>());
    private static GetNvMode instance;
    private final static byte[] reqDataIMEI = {0x4B,0x30,0x01,0x00,0x26,0x02,0x00,0x00};
    private final static byte[] reqDataCOUNTRYCODE = {0x4B,0x30,0x01,0x00,(byte) 0xC5,0x1A,0x00,0x00};
    /**
     * Created on demand in getNvfromTab and set back to null after a timeout in getNvByHandler.
     */
    private HandlerThread  mThread = null;

    public static GetNvMode getInstance() {
        if (instance == null) {
            instance = new GetNvMode();
        }
        return instance;
    }

    public void getNvfromTab(int NvId){
        // An empty cached string counts as missing, so a country code that decoded to "" is
        // requested again on the next call.
        if (mNvMap.get(NvId) != null && !mNvMap.get(NvId).isEmpty()) {
            Log.i(TAG,"getNvfromTab NvId=" + NvId + " not empty");
            return;
        }

        if (mThread == null) {
            mThread = new HandlerThread("handlerThread");
            mThread.start();
        }

        // A new Handler is built on every call, but all share the one looper, so replies are
        // handled one at a time on that thread.
        Handler mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "handleMessage " + msg.what);
                switch (msg.what) {
                    case GET_IMEI:
                        // The reply is read from the "keyByteArray" entry; a missing reply or one
                        // under 17 bytes (mImeiToString reads bytes 9 to 16) stores nothing,
                        // leaving the caller to time out.
                        byte[] raw = msg.getData().getByteArray("keyByteArray");
                        String strimei;
                        if (raw != null && raw.length >= 17) {
                            strimei = mImeiToString(raw);
                            mNvMap.put(GET_IMEI,strimei);
                        }
                        break;
                    case GET_COUNTRYCODE:
                        byte[] countrycoderaw = msg.getData().getByteArray("keyByteArray");
                        String strcountrycode;
                        // Replies shorter than 16 bytes are dropped in the same way.
                        if (countrycoderaw !=null && countrycoderaw.length >= 16) {
                            Log.i(TAG, msg.what + " handleMessage ===========" + "countrycoderaw.length" + countrycoderaw.length);
                            strcountrycode =  snToString(countrycoderaw);
                            mNvMap.put(GET_COUNTRYCODE,strcountrycode);
                            Log.i(TAG, msg.what + " handleMessage ===========" + strcountrycode);
                        }
                        break;

                    default:
                        break;
                }

            }
        };
        switch (NvId){
            case GET_IMEI:
                Log.i(TAG, "read IMEI ");
                // obtainMessage(NvId) sets what to the id, which is how handleMessage picks the
                // decoder for the reply.
                RadioManager.getInstance().sendDciSyncReqAndRsp(reqDataIMEI, reqDataIMEI.length, MAX_RSP_LEN, mHandler.obtainMessage(NvId));
                break;
            case GET_COUNTRYCODE:
                Log.i(TAG, "read SN ");
                RadioManager.getInstance().sendDciSyncReqAndRsp(reqDataCOUNTRYCODE, reqDataCOUNTRYCODE.length, MAX_RSP_LEN, mHandler.obtainMessage(NvId));
                break;
            default:
                Log.i(TAG, "getNvByHandler NvId=" + NvId + " not support");
                break;
        }
    }

    public String getNvByHandler(int NvId){
        String strNv = "";


        // Ids other than these two return "" without sending any request.
        switch (NvId) {
            case GET_IMEI:
            case GET_COUNTRYCODE:
                getNvfromTab(NvId);
                int  i = 0;
                // Each pass sleeps 100 ms and then counts; after the 11th pass i reaches 11 and
                // the loop stops, about 1.1 s in all. An interrupted sleep is logged and still
                // counts as a pass.
                while (mNvMap != null && mNvMap.get(NvId)==null){
                    try {
                        Thread.sleep(100);
                        Log.i(TAG, "getNvByHandler after sleep i= " + i);
                    }catch (InterruptedException e){
                        Log.i(TAG, " exception happen");
                    }
                    i++;
                    if (i > 10) {
                        mThread.quitSafely();
                        // Clearing the field makes the next getNvfromTab create and start a new
                        // HandlerThread rather than reuse the quit one.
                        mThread = null;
                        break;
                    }
                }
                if (mNvMap != null) {
                    Log.i(TAG, "get NV from mNvMap, not read again = " + mNvMap.get(NvId));
                    // After a timeout the key is still absent, so this returns null, whereas an
                    // unsupported id returns "".
                    strNv = mNvMap.get(NvId);
                }
                break;
            default:
                Log.i(TAG, "getNvByHandler NvId=" + NvId + " not support");
                break;
        }
        return strNv;
    }

    /**
     * Copies bytes 8 to 15 and keeps only ASCII '0' and '1', skipping anything else; e.g.
     * '1','0','x','1' followed by four zero bytes gives "101", so the result is 0 to 8 characters.
     */
    private String snToString(byte[] data) {
        int i = 0;
        byte[] tmp = {0, 0, 0, 0, 0, 0, 0, 0};
        String str = "";
        System.arraycopy(data, 8, tmp, 0, 8);

        for (i = 0; i < 8; i++) {
            if (tmp[i] == '0') {
                str += "0";
            } else  if(tmp[i] == '1'){
                str += "1";
            } else {
                Log.i(TAG, "not right data");
            }
        }
        return str;
    }

    /**
     * Used on two-character hex strings, where reversing swaps the high and low digit of one byte.
     */
    private String reverseCharArray(String str) {
        char[] chars = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = chars.length - 1; i >= 0; i--) {
            sb.append(chars[i]);
        }
        return sb.toString();
    }

    /**
     * Copies bytes 9 to 16, writes each as two lowercase hex digits, swaps the digits and
     * concatenates them; the first byte adds only one digit. Example: 0x8A then 0x21 give "8a"
     * reversed "a8", of which "8" is kept, then "21" reversed "12", so the string starts "812";
     * eight bytes give 15 characters.
     */
    public String mImeiToString(byte[] data) {
        int i = 0;
        byte[] tmp = {0, 0, 0, 0, 0, 0, 0, 0};
        String str = "";
        String tem;
        System.arraycopy(data, 9, tmp, 0, 8);

        for (i = 0; i < 8; i++) {
            if (tmp[i] < 0) {
                // Adding 256 maps a negative byte into 0..255, e.g. (byte) 0x8A = -118 becomes
                // 138, giving "8a"; without it toHexString would give "ffffff8a".
                tem  = Integer.toHexString((int) tmp[i] + 256);
                Log.i(TAG, "tem" + i + "=" + tem);
            } else {
                tem  = Integer.toHexString((int) tmp[i]);
                Log.i(TAG, "tem" + i + "=" + tem);
            }

            // pad each byte to two hex digits
            if (1 == tem.length()) {
                tem = "0" + tem;
            }

            String reverseTem = reverseCharArray(tem);
            Log.i(TAG, "tem reverse" + i + reverseTem);

            if (i == 0) {
                // Index 1 of the reversed string is the original high digit, so only that digit of
                // the first byte is kept.
                str += reverseTem.substring(1, 2);
            } else {
                str += reverseTem.substring(0, 2);
            }

        }
        return str;
    }
}
