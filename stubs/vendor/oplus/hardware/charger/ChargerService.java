/*
 * Stand-in for the phone's charger HAL service (the vendor process registered as
 * "vendor.oplus.hardware.charger.ICharger/default"); here an idle device: the driver's nodes live
 * in a plain map (empty at start, so a read gives -1 until the host or a write sets the node; the
 * battery's current is the node "battery_current_now"; a text node, e.g. the battery's serial
 * number "battery_sn", reads null until set), the charger and the wireless pencil
 * report nothing until the host sets their reports, and the test kit has no feature until the
 * host adds one. A config entry of the driver reads the node "config_<id>" the host set; the
 * commands the app hands it are kept apart.
 */
package vendor.oplus.hardware.charger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargerService extends ICharger.Stub {
    public static final String SERVICE_NAME = "vendor.oplus.hardware.charger.ICharger/default";

    private final Map<String, String> mNodes = new HashMap<>();
    private final List<FeatureTestResult> mFeatureResults = new ArrayList<>();
    private final List<String> mFeatureNames = new ArrayList<>();
    private final Map<Integer, String> mConfigCommands = new HashMap<>();
    private String mChargeInfo;
    private String mPencilInfo;

    /** The charger's report, "key=value" lines, e.g. "battery_capacity=50\nbattery_status=2". */
    public synchronized void setChargeInfo(String chargeInfo) {
        mChargeInfo = chargeInfo;
    }

    /** The wireless pencil's report, "key=value" lines, e.g. "ble_pencil_addr=..\nping_time=30". */
    public synchronized void setPencilInfo(String pencilInfo) {
        mPencilInfo = pencilInfo;
    }

    /** Sets a node of the charging driver, e.g. "otg_online" or "cp_vbat_deviation". */
    public synchronized void setNode(String name, String value) {
        mNodes.put(name, value);
    }

    /** The value last written to a node; null for none. */
    public synchronized String getNode(String name) {
        return mNodes.get(name);
    }

    /** A feature of the charger's test kit and what its test gives. */
    public synchronized void addTestKitFeature(String name, int result, String detail) {
        mFeatureNames.add(name);
        mFeatureResults.add(new FeatureTestResult(result, detail));
    }

    private synchronized int read(String name) {
        try {
            return Integer.parseInt(mNodes.get(name).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    private synchronized int write(String name, String value) {
        mNodes.put(name, value);
        return value.length();
    }

    @Override
    public synchronized String queryChargeInfo() {
        return mChargeInfo;
    }

    @Override
    public synchronized String queryWlsPencilInfo() {
        return mPencilInfo;
    }

    @Override
    public int getPsyBatteryHmac() {
        return read("battery_hmac");
    }

    @Override
    public int getPsyBatteryCurrentNow() {
        return read("battery_current_now");
    }

    @Override
    public int getPsyQGVbatDeviation() {
        return read("qg_vbat_deviation");
    }

    @Override
    public int getCpVbatDeviation() {
        return read("cp_vbat_deviation");
    }

    @Override
    public int getPsyOtgSwitch() {
        return read("otg_switch");
    }

    @Override
    public int getPsyOtgOnline() {
        return read("otg_online");
    }

    @Override
    public int getPsyTypeOrientation() {
        return read("typec_cc_orientation");
    }

    @Override
    public int getWirelessRXEnable() {
        return read("wireless_rx_enable");
    }

    @Override
    public int setPsyOtgSwitch(String value) {
        return write("otg_switch", value);
    }

    @Override
    public int setPsyMmiChgEn(String value) {
        return write("mmi_charging_enable", value);
    }

    @Override
    public int setChargerCycle(String value) {
        return write("charger_cycle", value);
    }

    @Override
    public int setWirelessRXEnable(String value) {
        return write("wireless_rx_enable", value);
    }

    @Override
    public int setBobStatus(String state) {
        return write("bob_enable", state);
    }

    /** The command the app last handed to config entry id; null for none. */
    public synchronized String getConfigCommand(int id) {
        return mConfigCommands.get(id);
    }

    @Override
    public synchronized int setChgConfig(int id, String commands, int callId) {
        mConfigCommands.put(id, commands);
        return 1;
    }

    @Override
    public synchronized String getChgConfig(int id, String commands, int callId) {
        return mNodes.get("config_" + id);
    }

    @Override
    public synchronized int testKitGetFeatureNum() {
        return mFeatureNames.size();
    }

    @Override
    public synchronized String testKitGetFeatureName(int index) {
        return index >= 0 && index < mFeatureNames.size() ? mFeatureNames.get(index) : null;
    }

    @Override
    public synchronized FeatureTestResult testKitFeatureTest(int index) {
        return index >= 0 && index < mFeatureResults.size() ? mFeatureResults.get(index) : null;
    }

    @Override
    public synchronized String getPsyBatterySN() {
        return mNodes.get("battery_sn");
    }

    @Override
    public int getPsyBatteryCC() {
        return read("battery_cc");
    }

    @Override
    public int getPsyBatteryFcc() {
        return read("battery_fcc");
    }

    @Override
    public int getIntegrateGaugeFccFlag() {
        return read("integrate_gauge_fcc_flag");
    }

    @Override
    public int getParallelChgMosTestResult() {
        return read("parallel_chg_mos_test_result");
    }

    @Override
    public int getPsyBatteryNotify() {
        return read("battery_notify_code");
    }

    @Override
    public synchronized String getPsyWirelessRX() {
        return mNodes.get("wireless_rx_power");
    }

    @Override
    public synchronized String getPsyWirelessTX() {
        return mNodes.get("wireless_tx_power");
    }
}
