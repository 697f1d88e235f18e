package com.oplus.engineermode.security;

import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng;

/**
 * The secure world for a test: a cryptoeng HAL registered as the HAL process registers it on a
 * phone, answering each command the test gives an answer for, and any other with the TA's
 * "not supported" code 10045. The answer gets the entries of a cryptoeng method request by type.
 */
public final class FakeCryptoeng extends ICryptoeng.Stub {
    public static final int NOT_SUPPORTED = 10045;

    private final Map<Integer, Function<Map<Integer, byte[]>, byte[]>> mAnswers = new HashMap<>();
    public final List<Integer> commands = new ArrayList<>();

    public static FakeCryptoeng register() throws RemoteException {
        FakeCryptoeng ta = new FakeCryptoeng();
        ta.registerAsService("default");
        return ta;
    }

    public FakeCryptoeng on(int command, Function<Map<Integer, byte[]>, byte[]> answer) {
        mAnswers.put(command, answer);
        return this;
    }

    @Override
    public synchronized ArrayList<Byte> cryptoeng_invoke_command(ArrayList<Byte> request) {
        byte[] req = new byte[request.size()];
        for (int i = 0; i < req.length; i++) {
            req[i] = request.get(i);
        }
        ByteBuffer in = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
        int command = in.getInt();
        commands.add(command);
        Map<Integer, byte[]> entries = new HashMap<>();
        if (in.remaining() > 0) {
            in.get(); // oversea flag
        }
        while (in.remaining() >= 8) {
            int type = in.getInt();
            int len = in.getInt();
            if (len < 0 || len > in.remaining()) {
                break;
            }
            byte[] value = new byte[len];
            in.get(value);
            entries.put(type, value);
        }
        Function<Map<Integer, byte[]>, byte[]> answer = mAnswers.get(command);
        byte[] reply = answer == null ? reply(NOT_SUPPORTED) : answer.apply(entries);
        ArrayList<Byte> out = new ArrayList<>();
        for (byte b : reply) {
            out.add(b);
        }
        return out;
    }

    /** A reply: the status, then each (type, value) entry; a String value goes as UTF-8. */
    public static byte[] reply(int status, Object... typesAndValues) {
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN).putInt(status);
        for (int i = 0; i + 1 < typesAndValues.length; i += 2) {
            Object value = typesAndValues[i + 1];
            byte[] bytes = value instanceof String
                    ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
            out.putInt((Integer) typesAndValues[i]).putInt(bytes.length).put(bytes);
        }
        byte[] result = new byte[out.position()];
        out.flip().get(result);
        return result;
    }

    /** A reply of the one-byte commands: the status, then the payload as it is. */
    public static byte[] status(int status, String payload) {
        byte[] text = payload.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(status).put(text).array();
    }
}
