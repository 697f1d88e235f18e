/*
 * Lazily created singleton that reads and writes one string under the key "rftx" in the private
 * "sp_engineermode" preferences. The application context is fetched on each call.
 */
package com.oplus.engineermode.anti.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.engineermode.EngineerModeApplication;

public class SPUtil {
    private static final String SP_NAME = "sp_engineermode";
    private static final String RFTX_NAME = "rftx";

    private static class Holder {
        private static SPUtil spUtil = new SPUtil();
    }

    public static SPUtil getInstance() {
        return Holder.spUtil;
    }

    public String getRfTxExitTxParam() {
        SharedPreferences sp = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been stored yet.
        return sp.getString(RFTX_NAME, "");
    }

    public void setRfTxExitTxParam(String paramJsonString) {
        SharedPreferences sp = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RFTX_NAME, paramJsonString);
        // apply writes to disk asynchronously, but a following getRfTxExitTxParam already sees the
        // new value in memory.
        editor.apply();
    }

    private Context getContext() {
        return EngineerModeApplication.getEngineerApplicationContext();
    }
}
