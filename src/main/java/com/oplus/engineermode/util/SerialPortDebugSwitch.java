package com.oplus.engineermode.util;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;

import java.nio.charset.StandardCharsets;

public class SerialPortDebugSwitch {
    private static final String SERIAL_PORT_SWITCH_ENABLE = "ENABLE_UART:TRUE";
    private static final String SERIAL_PORT_SWITCH_DISABLE = "ENABLE_UART:FALSE";

    /**
     * To read status of serial port
     *
     * @return true for enabled, false is disabled
     */
    public static boolean isSerialPortEnabled() {
        return SERIAL_PORT_SWITCH_ENABLE.equals(OplusEngineerManager.transferByteArrayToString(
                EngineerHidlHelper.readEngineerData(100002)));
    }

    /**
     * Enable/disable serial port debug function
     *
     * @param isOn serial port current state
     * @return true for success, false otherwise
     */
    public static boolean setSerialPortState(boolean isOn) {
        byte[] message;
        if (isOn) {
            message = SERIAL_PORT_SWITCH_ENABLE.getBytes(StandardCharsets.UTF_8);
        } else {
            message = SERIAL_PORT_SWITCH_DISABLE.getBytes(StandardCharsets.UTF_8);
        }
        return EngineerHidlHelper.saveEngineerData(100003, message, message.length);
    }
}
