/*
 * Stand-in for the Qualcomm RIL hook (com.qualcomm.qcrilhook.QcRilHook), through which an app
 * sends OEM hook requests to the modem; it binds its service and then tells its callback it is
 * ready (here on the main looper, once the constructor returned). It answers the modem's NV item
 * read (0x80001) and write (0x80002: item, size, data, SPC) from the modem's NV items, which hold
 * what the host set or a write wrote (none at start); an item never written fails as an inactive
 * NV item does, as does any other request.
 */
package com.qualcomm.qcrilhook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.codeaurora.telephony.utils.AsyncResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class QcRilHook {
    private static final int QCRILHOOK_NV_READ = 0x80001;
    private static final int QCRILHOOK_NV_WRITE = 0x80002;
    private static final Map<Integer, byte[]> sNvItems = new HashMap<>();

    public QcRilHook(Context context, QcRilHookCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onQcRilHookReady);
    }

    public AsyncResult sendQcRilHookMsg(int requestId, int payload) {
        if (requestId == QCRILHOOK_NV_READ) {
            synchronized (sNvItems) {
                byte[] item = sNvItems.get(payload);
                if (item != null) {
                    return new AsyncResult(null, item.clone(), null);
                }
            }
        }
        return new AsyncResult(null, null, new RuntimeException("request failed: " + requestId));
    }

    public AsyncResult sendQcRilHookMsg(int requestId, byte[] payload) {
        if (requestId == QCRILHOOK_NV_WRITE) {
            ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.nativeOrder());
            int item = buffer.getInt();
            byte[] data = new byte[buffer.getInt()];
            buffer.get(data);
            setNvItem(item, data);
            return new AsyncResult(null, null, null);
        }
        return new AsyncResult(null, null, new RuntimeException("request failed: " + requestId));
    }

    public void dispose() {
    }

    /** Sets an NV item of the modem. */
    public static void setNvItem(int item, byte[] value) {
        synchronized (sNvItems) {
            sNvItems.put(item, value.clone());
        }
    }

    /** The host's start: no NV item written. */
    public static void reset() {
        synchronized (sNvItems) {
            sNvItems.clear();
        }
    }
}
