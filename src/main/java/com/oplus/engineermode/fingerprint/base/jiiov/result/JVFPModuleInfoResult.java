/*
 * Decodes a module-information reply directly from bytes instead of through from(). An error code
 * and a chip id are read from fixed offsets, and a module string is built from the fingerprint id
 * and a system property. isSuccess depends on that error code, not on retCode.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.TestResultParser;
import com.oplus.engineermode.util.SystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPModuleInfoResult extends JVFPBaseResult {
    private static final String TAG = "JVFPModuleInfoResult";

    private int mErrorCode;
    private String mDeviceId;
    private  String mModuleInfo;

    /**
     * contextIdx is stored as the command id; retCode is left at 0.
     */
    public JVFPModuleInfoResult(int contextIdx, byte[] responseResult) {
        commandId = contextIdx;
        // A reply that is null or shorter than 32 bytes leaves mErrorCode at 0 and mDeviceId null,
        // so isSuccess then returns true.
        if ((responseResult != null) && (responseResult.length >= 32)) {
            mErrorCode = TestResultParser.decodeInt32(responseResult, 4);
            int chipIdIdx = 16;
            // The chip id occupies bytes 16 up to 32 and has surrounding whitespace trimmed.
            String strChipId = TestResultParser.decodeString(responseResult, chipIdIdx, chipIdIdx + 16);
            if (strChipId != null) {
                mDeviceId = strChipId.trim();
            }
        }
        // Built as "<id>_<version>", with "0" used when the property is unset; for example, an id
        // of 5 with no property set gives "5_0".
        mModuleInfo = String.format(Locale.US, "%s_%s",
                FingerprintHelper.getFingerprintId(),
                SystemProperties.get("oplus.fingerprint.gf.package.version", "0"));
    }

    @Override
    public String serializeToReport() {
        return "command_id,errCode,device_id, module_info\n"
                + String.format(Locale.US, "%d,%d,%s,%s",
                commandId, mErrorCode, mDeviceId, mModuleInfo) + "\n";
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        resultSets.add(new CalibrationResultSet("CHIPID", mDeviceId));
        resultSets.add(new CalibrationResultSet("M", mModuleInfo));
        return resultSets;
    }

    @Override
    public boolean isSuccess() {
        return mErrorCode == 0;
    }
}
