package com.oplus.engineermode.mmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The factory PC on loopback: sends command frames to a server of the app and reads back what it
 * answers. The host's framework connects no bound service by itself, so the app's MMI command
 * services are handed to binders as the phone's framework would.
 */
public final class FactoryPc implements AutoCloseable {
    private final Socket mSocket;
    private boolean mClosedByServer;

    public FactoryPc(int port) throws IOException {
        mSocket = new Socket("127.0.0.1", port);
        mSocket.setSoTimeout(100);
        // closing resets the connection, so the server's port is free again for the next test
        mSocket.setSoLinger(true, 0);
    }

    /** The framework binds each MMI command service of the app when asked. */
    public static void bindableServices(Application app) {
        Class<?>[] services = {CommonCommandTestServer.class, ConnectivityCommandTestServer.class,
                MultimediaCommandTestServer.class};
        for (Class<?> type : services) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) type).create().get();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** An old MMI command: data type, command, data length, end tag, record number. */
    public void sendOldMmi(int cmd) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(14);
        frame.put((byte) 0).putInt(cmd).putInt(0).put((byte) 1).putInt(0);
        mSocket.getOutputStream().write(frame.array());
    }

    /** A NewOFCP frame: magic, version, not encrypted, index, length, JSON. */
    public void sendNewOfcp(long index, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(18 + data.length);
        frame.put("OFCP".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 0)
                .putLong(index).putInt(data.length).put(data);
        mSocket.getOutputStream().write(frame.array());
    }

    /** What the server sent within five seconds (running the app's main thread meanwhile). */
    public byte[] read(int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = mSocket.getInputStream();
        long end = System.currentTimeMillis() + 5000;
        byte[] buffer = new byte[4096];
        while (out.size() < length && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                int count = in.read(buffer);
                if (count < 0) {
                    mClosedByServer = true;
                    break;
                }
                out.write(buffer, 0, count);
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return out.toByteArray();
    }

    /** The JSON of the NewOFCP frame the server answered with. */
    public String readNewOfcp() throws IOException {
        byte[] head = read(18);
        int length = ByteBuffer.wrap(head, 14, 4).getInt();
        byte[] all = head.length >= 18 + length ? head : concat(head, read(18 + length - head.length));
        return new String(all, 18, length, StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    public boolean closedByServer() {
        return mClosedByServer;
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
