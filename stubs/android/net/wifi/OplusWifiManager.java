/*
 * Stand-in for the phone framework's Wi-Fi manager extension: it hands each driver call to the
 * Wi-Fi driver service the phone runs (vendor.oplus.hardware.wifi.V1_1.IOplusWifiService, the
 * one registered as "default"), so it sees what that driver keeps; without a registered driver
 * every call fails (false or null). The Wi-Fi features the chip supports are the bits the host
 * sets with setSupportedFeatures (none at start).
 */
package android.net.wifi;

import android.content.Context;

import vendor.oplus.hardware.wifi.V1_1.IOplusWifiService;

public class OplusWifiManager {
    private static final int SUCCESS = 0;
    private static long sSupportedFeatures;

    public OplusWifiManager(Context context) {
    }

    public static void setSupportedFeatures(long features) {
        sSupportedFeatures = features;
    }

    public boolean isFeatureSupported(long feature) {
        return (sSupportedFeatures & feature) == feature;
    }

    public void executeDriverCommand(String command) throws Exception {
        IOplusWifiService.getService().executeDriverCommand(command, (status, result) -> { });
    }

    public String executeDriverCommandWithResult(String command) throws Exception {
        String[] output = new String[1];
        IOplusWifiService.getService().executeDriverCommandWithResult(command,
                (status, result) -> output[0] = status == SUCCESS ? result : null);
        return output[0];
    }

    public boolean changeConnectionMode(int mode) throws Exception {
        return IOplusWifiService.getService().changeConnectionMode(mode) == SUCCESS;
    }

    public boolean resetConnectionMode() throws Exception {
        return IOplusWifiService.getService().resetConnectionMode() == SUCCESS;
    }

    public boolean setWifiSmartAntennaAction(int action) throws Exception {
        return IOplusWifiService.getService().setWifiSmartAntennaAction(action) == SUCCESS;
    }

    public boolean setupFTMdaemon() throws Exception {
        return IOplusWifiService.getService().setupFTMdaemon() == SUCCESS;
    }

    public boolean checkWiFiDriverStatus() throws Exception {
        return IOplusWifiService.getService().checkWiFiDriverStatus() == SUCCESS;
    }

    public String getFwStatus() throws Exception {
        String[] fwStatus = new String[1];
        IOplusWifiService.getService().getFwStatus((status, text) -> fwStatus[0] = text);
        return fwStatus[0];
    }
}
