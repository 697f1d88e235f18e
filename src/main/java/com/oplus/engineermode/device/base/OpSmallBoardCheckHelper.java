/*
 * Decides whether the SAR sensors found on the device agree with what its project expects; the A
 * board check uses this as a fallback. startJudgeLemonade passes only when both the down and the
 * up SAR checks pass. Each check reads the project and RF ids from boot properties and looks them
 * up as a pair in a Lemonade list of projects built without that sensor. Listed projects pass only
 * when the sensor is absent, and all other projects only when it is present.
 */
package com.oplus.engineermode.device.base;

import android.hardware.Sensor;

import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.SarDownSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Arrays;

public class OpSmallBoardCheckHelper {
    private static final String TAG = "OpSmallBoardCheckHelper";

    public static boolean startJudgeLemonade() {
        boolean flag = checkSarSensors();
        Log.i(TAG, "checkSarSensors is passed: " + flag);
        return flag;
    }

    private static boolean checkSarSensors() {
        boolean hasDownSar = projectHasDownSar();
        Log.i(TAG, "projectHasDownSar : " + hasDownSar);
        boolean hasSar = projectHasSar();
        Log.i(TAG, "projectHasSar : " + hasSar);
        // Both checks have already run and logged by this point, so & gives the same result &&
        // would.
        return hasDownSar & hasSar;
    }

    private static boolean projectHasSar() {
        boolean flag = true;
        // hwId is read only for the log line; the lookup uses prjId and rfId alone.
        String prjId = SystemProperties.get("ro.boot.prj_version");
        String hwId = SystemProperties.get("ro.boot.hw_version");
        String rfId = SystemProperties.get("ro.boot.rf_version");
        Sensor sensor = null;
        EngineerSensor engineerSensor = EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.SarSensor, true);
        // Any result other than a SarSensor, including null, leaves sensor null and is treated as
        // no sensor.
        if (engineerSensor instanceof SarSensor) {
            sensor = engineerSensor.getSensor();
        }
        Log.i(TAG, "projectHasSar prjId:" + prjId + ",hwId:" + hwId + ",rfId:" + rfId + ",sensor:" + sensor);
        // The pair order must follow the Lemonade entries: project id first, RF id second.
        String[] devicInfo = new String[]{prjId, rfId};
        for (int i = 0; i < Lemonade.NO_UP_SAR_PROJ_LIST.length; i++) {
            if (Arrays.equals(Lemonade.NO_UP_SAR_PROJ_LIST[i], devicInfo)) {
                Log.i(TAG, "noSarLemonadeProjectList[" + i + "] : " + Arrays.toString(Lemonade.NO_UP_SAR_PROJ_LIST[i])
                        + " is equal to deviceInfo : " + Arrays.toString(devicInfo));
                // Listed project: passes only without the sensor. Example: prj "12", rf "13" with
                // no up SAR gives true, and with one gives false.
                return sensor != null ? false : flag;
            }
        }
        // Unlisted project: passes only if the sensor exists; for example prj "12", rf "5" needs
        // an up SAR sensor to return true.
        return sensor == null ? false : flag;
    }

    private static boolean projectHasDownSar() {
        boolean flag = true;
        String prjId = SystemProperties.get("ro.boot.prj_version");
        String hwId = SystemProperties.get("ro.boot.hw_version");
        String rfId = SystemProperties.get("ro.boot.rf_version");
        Sensor sensor = null;
        EngineerSensor engineerSensor = EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.SarDownSensor, true);
        if (engineerSensor instanceof SarDownSensor) {
            sensor = engineerSensor.getSensor();
        }
        Log.i(TAG, "projectHasDownSar prjId:" + prjId + ",hwId:" + hwId + ",rfId:" + rfId + ",sensor:" + (sensor != null));
        String[] devicInfo = new String[]{prjId, rfId};
        for (int i = 0; i < Lemonade.NO_DOWN_SAR_PROJ_LIST.length; i++) {
            if (Arrays.equals(Lemonade.NO_DOWN_SAR_PROJ_LIST[i], devicInfo)) {
                Log.i(TAG, "noDownSarLemonadeProjectList[" + i + "] : "
                        + Arrays.toString(Lemonade.NO_DOWN_SAR_PROJ_LIST[i])
                        + " is equal to deviceInfo:" + Arrays.toString(devicInfo));
                // Same rule as projectHasSar, applied against the down SAR list.
                return sensor != null ? false : flag;
            }
        }
        return sensor == null ? false : flag;
    }

    public static final class Lemonade {
        /**
         * Each entry is a {project id, RF id} pair compared as exact strings; both lists hold the
         * same pairs.
         */
        public static final String[][] NO_DOWN_SAR_PROJ_LIST = {{"12", "13"}, {"11", "13"}};
        public static final String[][] NO_UP_SAR_PROJ_LIST = {{"12", "13"}, {"11", "13"}};
    }

}
