/*
 * Singleton that reads one anti antenna setting file into a string. It uses the external copy if
 * present, otherwise the product default, otherwise the general default.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.content.Context;

import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ParseBandSettingJson {
    private static final String TAG = "ParseBandSettingJason";
    private static ParseBandSettingJson sParseBandSettingJason;

    /**
     * Created lazily. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ParseBandSettingJson getInstance() {
        if (sParseBandSettingJason == null) {
            sParseBandSettingJason = new ParseBandSettingJson();
        }
        return sParseBandSettingJason;
    }

    public String readJsonFile(Context context, String fileName) {

        String jsonString = null;
        // Runs on every read, before the file lookup below.
        BandSettingManager.getInstance().loadAntiConfigFromAssets(context);
        // The external copy is the one BandSettingsUI deletes when restoring defaults, so after
        // that delete this lookup falls back to the default files.
        File file = AntiSettingFileImpl.getExternalAntiAntennaSettingFile(fileName);
        if (!file.exists()) {
            file = AntiSettingFileImpl.getDefaultProductAntiAntennaSettingFile(fileName);
            if (!file.exists()) {
                file = AntiSettingFileImpl.getDefaultAntiAntennaSettingFile(fileName);
            }
        }
        InputStream localInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // If none of the three files exists, this throws FileNotFoundException, which is
            // caught below. The method then returns null.
            localInputStream = new FileInputStream(file.getPath());
            bufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
            int ch;
            StringBuilder sb = new StringBuilder();
            // Reads one char at a time with the platform default charset, because
            // InputStreamReader is given no charset.
            while ((ch = bufferedReader.read()) != -1) {
                sb.append((char) ch);
            }
            jsonString = sb.toString();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Closes both streams. A failure while closing is logged and does not change the
            // returned string.
            try {
                if (localInputStream != null) {
                    localInputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
        Log.d(TAG, "configJson : " + jsonString);
        return jsonString;
    }
}
