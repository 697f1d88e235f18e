package com.oplus.engineermode.wireless;

/**
 * Front end of the *#8019# Wi-Fi socket test: it starts and binds the same WirelessTestAssistant
 * service as WifiAdbHelper (*#8020#), which reports to the PC over its socket.
 */
public class WifiSocketHelper extends WifiAdbHelper {
}
