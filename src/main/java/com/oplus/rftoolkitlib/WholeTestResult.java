/*
 * Holds the outcome of a whole test as a serializable state, error number and summary, and renders
 * it as a label, a JSON object or a log string.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WholeTestState;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WholeTestResult implements Serializable {
    public static final long serialVersionUID = 1L;

    public String errnum;
    public String summary;
    public WholeTestState state;

    public String getStateStr() {
        String essence;
        switch (state) {
            case PASS:
                essence = "PASS";
                break;
            case FAIL:
                essence = "FAIL";
                break;
            // Exceptions and low battery share one label because both mean the test should be run
            // again.
            case EXCEPTION:
            case LOWBAT:
                essence = "Exception and retry.";
                break;
            case PRE_CHECK_FAIL:
                essence = "pre check fail";
                break;
            default:
                essence = "UNKNOWN";
                break;
        }

        return essence;
    }

    public JSONObject toJs() {
        JSONObject json = new JSONObject();
        // On Android, putting a null value removes the key, so a null summary or errnum is left
        // out. A JSONException is swallowed and the partly filled object is returned.
        try {
            json.put("state", state);
            json.put("summary", summary);
            json.put("errnum", errnum);
            json.put("setSimPower", EngineerRfSTSManager.getInstance(-1).checkSetSimPowerAPI());
        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public String toString() {
        String content = "state=" + state.name();
        content += ", errnum=" + errnum;
        content += ", summary=" + summary;

        return content;
    }
}
