/*
 * Runs one electrochromic state change off the main thread: the state name is looked up in a fixed
 * table that pairs it with a write type and a wait time, the type is written through
 * OplusMiscHelper, and the result is either {name, time} or null.
 */
package com.oplus.engineermode.misc.electrochromic.base;

import android.os.AsyncTask;

import com.oplus.engineermode.misc.sdk.constants.ColorCtrlWriteType;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ElectrochromicTask extends AsyncTask<String, Void, String[]> {
    private static final String TAG = "ElectrochromicTask";

    private static final String OTHER_TIME = "2";
    private static final String INTERMEDIATE_TIME = "2";

    /**
     * Keys match the strings ElectrochromicTest posts; all three wait times are "2", which the
     * caller reads as seconds.
     */
    private static final Map<String, ElectrochromicState> STATE_MAP = new HashMap<String, ElectrochromicState>() {{
        put("COLOURED", new ElectrochromicState(OTHER_TIME, ColorCtrlWriteType.COLOR_FTM));
        put("INTERMEDIATE", new ElectrochromicState(INTERMEDIATE_TIME, ColorCtrlWriteType.LIGHT_COLOR_FTM));
        put("BLEACHED", new ElectrochromicState(OTHER_TIME, ColorCtrlWriteType.TRANSPARENT_FTM));
    }};

    @Override
    protected String[] doInBackground(String... params) {
        String type = params[0];
        // Null or empty input returns null, which the caller shows as an error.
        if (type == null || type.isEmpty()) {
            Log.i(TAG, "invalid data, just return");
            return null;
        }
        String time = null;
        ElectrochromicState state = STATE_MAP.get(type);
        Log.i(TAG, "start electrochromic operate");
        boolean result = false;
        // An unknown key leaves result false, so the method returns null without writing anything.
        if (state != null) {
            result = OplusMiscHelper.writeElectrochromicType(state.getType());
        }
        if (result) {
            time = state.getTime();
            Log.i(TAG, "type:" + type + ", resultData:" + state.getType() + ", " + time);
            return new String[]{type, time};
        } else {
            return null;
        }
    }

    /**
     * Immutable pairing of the wait time handed back to the caller with the type written through
     * OplusMiscHelper.
     */
    private static class ElectrochromicState {
        private final String mTime;
        private final ColorCtrlWriteType mType;

        public ElectrochromicState(String time, ColorCtrlWriteType type) {
            mTime = time;
            mType = type;
        }

        public String getTime() {
            return mTime;
        }

        public ColorCtrlWriteType getType() {
            return mType;
        }
    }
}
