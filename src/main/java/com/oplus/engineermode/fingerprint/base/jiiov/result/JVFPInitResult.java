/*
 * Result of an init command. The module_id from the JSON reply goes into the CSV block and is the
 * only calibration value.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPInitResult extends JVFPBaseResult {

    @SerializedName("path")
    public String path;

    @SerializedName("module_id")
    public String module_id;

    @Override
    public String serializeToReport() {
        return "command_id,return_value,module_id\n"
                + String.format(Locale.US, "%d,%d,%s", commandId, retCode, module_id) + "\n";
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        // module_id stays null when the reply lacks it, and that null is passed on unchanged.
        resultSets.add(new CalibrationResultSet("S", module_id));
        return resultSets;
    }
}
