/*
 * Stand-in for the phone's Wi-Fi driver service (the vendor process registered as
 * "vendor.oplus.hardware.wifi@1.1::IOplusWifiService/default"): a driver that carries out each
 * command it is sent, keeping the settings the command names (an FTM tool's "-f 2412" or an
 * interface's "scan_disable 1"), and answers with the reply the host set for that command (an Rx
 * test's packet counts and RSSI), "success = 0" where it set none; an empty command fails with
 * EMPTY_PARAMETER (-2). It keeps its connection mode (0, normal, until changed) and whether the
 * FTM daemon runs: a command to the FTM daemon's tool (/vendor/bin/myftm) fails with UNKNOWN (-5)
 * unless the mode is FTM (5) and the daemon runs. Its firmware reports the status text the host
 * sets, and the driver counts as loaded once the firmware reports.
 */
package vendor.oplus.hardware.wifi.V1_1;

import java.util.HashMap;
import java.util.Map;

public class WifiDriverService extends IOplusWifiService.Stub {
    private static final int SUCCESS = 0;
    private static final int EMPTY_PARAMETER = -2;
    private static final int UNKNOWN = -5;
    private static final int FTM_MODE = 5;
    private static final String FTM_DAEMON_TOOL = "/vendor/bin/myftm";

    private final Map<String, String> mSettings = new HashMap<>();
    private final Map<String, String> mReplies = new HashMap<>();
    private int mConnectionMode;
    private boolean mFtmDaemon;
    private String mFwStatus;

    /** The firmware's status text, e.g. "fwstatus_ready:1". */
    public synchronized void setFwStatus(String fwStatus) {
        mFwStatus = fwStatus;
    }

    /** The driver's reply to the command (its whole text, as the tool prints it). */
    public synchronized void setReply(String command, String reply) {
        mReplies.put(command, reply);
    }

    /** The value the last command gave the setting, or null. */
    public synchronized String getSetting(String name) {
        return mSettings.get(name);
    }

    /** Keeps each setting the command names: "-x value", "-x" alone (""), or "name value". */
    private synchronized int run(String command) {
        String[] words = command == null ? new String[0] : command.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return EMPTY_PARAMETER;
        }
        // the first word is the tool or interface that carries the command out
        if (FTM_DAEMON_TOOL.equals(words[0]) && !(mConnectionMode == FTM_MODE && mFtmDaemon)) {
            return UNKNOWN;
        }
        for (int i = 1; i < words.length; i++) {
            boolean valued = i + 1 < words.length && !words[i + 1].startsWith("-");
            mSettings.put(words[i], valued ? words[++i] : "");
        }
        return SUCCESS;
    }

    private synchronized String output(String command, int status) {
        if (status != SUCCESS) {
            return "error = " + status;
        }
        String reply = mReplies.get(command);
        return reply != null ? reply : "success = 0";
    }

    @Override
    public void executeDriverCommand(String command, executeDriverCommandCallback hidlCallback) {
        int status = run(command);
        hidlCallback.onValues(status, output(command, status));
    }

    @Override
    public void executeDriverCommandWithResult(String command,
            executeDriverCommandWithResultCallback hidlCallback) {
        int status = run(command);
        hidlCallback.onValues(status, output(command, status));
    }

    @Override
    public synchronized int changeConnectionMode(int mode) {
        mConnectionMode = mode;
        return SUCCESS;
    }

    @Override
    public synchronized int resetConnectionMode() {
        mConnectionMode = 0;
        mFtmDaemon = false;
        return SUCCESS;
    }

    @Override
    public int setWifiSmartAntennaAction(int action) {
        return SUCCESS;
    }

    @Override
    public synchronized int setupFTMdaemon() {
        mFtmDaemon = true;
        return SUCCESS;
    }

    @Override
    public synchronized int checkWiFiDriverStatus() {
        return mFwStatus != null ? SUCCESS : UNKNOWN;
    }

    @Override
    public void getFwStatus(getFwStatusCallback hidlCallback) {
        String fwStatus;
        synchronized (this) {
            fwStatus = mFwStatus;
        }
        hidlCallback.onValues(fwStatus != null ? SUCCESS : UNKNOWN, fwStatus);
    }
}
