/*
 * Loads, saves and interprets the per-item band and antenna setting files used by the anti tests.
 * A lazily created singleton copies the bundled anti_config assets into an internal directory. It
 * reads a setting file as a list of BandSettingJsonData through Gson, and writes an edited list
 * back as pretty-printed JSON to an external file. The two param builders walk the checked bands
 * and checked antennas of those lists and expand each pair into channel H, M and L transmit
 * parameters, with power from Utils.getBandPower. One builder covers the enabled non-final anti
 * items, the other the DDR setting file alone.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.FileUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.ChannelType;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.Tech;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.schedule.AntiItemTxParam;
import com.oplus.engineermode.anti.settings.AntiSetItemSetting;
import com.oplus.engineermode.anti.settings.AntiSetSettingManager;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.anti.utils.Utils;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Manage anti setting file and anti setting configs.
 */
public class BandSettingManager {
    private static final String TAG = "AntiSetSettingManager";

    private static BandSettingManager sBandSettingManager = null;

    private BandSettingManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static BandSettingManager getInstance() {
        if (sBandSettingManager == null) {
            sBandSettingManager = new BandSettingManager();
        }

        return sBandSettingManager;
    }

    /**
     * Replaces the internal default config directory with a copy of every file under the assets
     * folder anti_config. A missing assets folder is logged and ignored, and a file that fails to
     * copy is logged while the loop goes on to the next one.
     */
    public void loadAntiConfigFromAssets(Context context) {
        Log.i(TAG, "loadAntiConfigFromAssets");

        AssetManager assets = context.getAssets();
        try {
            final String[] files = assets.list("anti_config");
            if (files != null) {
                File intrDir = AntiSettingFileImpl.getInternalDefaultAntiConfigDirFile();
                Log.i(TAG, "internal anti_config path = " + intrDir.getAbsolutePath());
                // The old directory is removed first, so files no longer bundled in assets do not
                // linger; the check below recreates it, and if that fails nothing is copied.
                FileUtils.deleteContentsAndDir(intrDir);
                if (intrDir.isDirectory() || intrDir.mkdirs()) {
                    for (String filePath : files) {
                        Log.i(TAG, "loadAntiConfigFromAssets file = " + filePath);

                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            is = assets.open(String.format(Locale.US, "%s/%s", "anti_config", filePath));
                            // Sizes the buffer from available() and reads it in one call; the read
                            // count is only logged.
                            byte[] fileBytes = new byte[is.available()];
                            int readCount = is.read(fileBytes);
                            Log.i(TAG, "read count = " + readCount);
                            os = new FileOutputStream(new File(intrDir, filePath));
                            os.write(fileBytes);
                            os.flush();
                        } catch (IOException e) {
                            Log.i(TAG, e.getMessage());
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "anti_config dir not exists");
        }
    }

    /**
     * Returns null when no file content is read or the JSON does not parse as a list; callers skip
     * the item in that case.
     */
    public List<BandSettingJsonData> loadBandSettingConfig(Context context, String itemName) {
        String fileContent = ParseBandSettingJson.getInstance().readJsonFile(context, itemName);
        Gson gson = new Gson();
        try {
            if (fileContent != null) {
                return gson.fromJson(fileContent, new TypeToken<List<BandSettingJsonData>>() {
                }.getType());
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Returns true only when the whole JSON text is written. A failed mkdirs is only logged; the
     * write is still tried, and an IOException there gives false.
     */
    public Boolean saveBandSettingConfig(List<BandSettingJsonData> jsonDataList, String itemName) {
        File settingFile = AntiSettingFileImpl.getExternalAntiAntennaSettingFile(itemName);

        if (!settingFile.getParentFile().exists() && !settingFile.getParentFile().mkdirs()) {
            Log.e(TAG, "mkdirs fail, save anti set setting failed");
        }

        Log.d(TAG, "saveBandSettingConfig file : " + settingFile.getPath());
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonSetting = gson.toJson(jsonDataList);
        boolean rult = false;
        try (BufferedWriter out = new BufferedWriter(new FileWriter(settingFile.getPath()))) {
            out.write(jsonSetting);
            out.flush();
            out.close();
            rult = true;
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        Log.d(TAG, "saveBandSettingConfig rult : " + rult);
        return rult;
    }

    // Band 28 on LTE and NR gets no high channel.
    private boolean excludeChannelType(int iTech, int iBand) {
        // Returns false only for band 28 with LTE or NR tech; a true result is what lets the
        // callers add the H channel entry.
        if ((iTech == Tech.LTE.value || iTech == Tech.NR.value) && iBand == 28) {
            return false;
        }
        return true;
    }

    /**
     * Builds the H, M and L transmit parameters for each checked band and checked antenna in the
     * setting files of the enabled items, each tagged with its AntiItem.
     */
    public List<AntiItemTxParam> getAllTestAntiItemTxParam() {
        List<AntiItemTxParam> itemTxParamList = new ArrayList<>();
        // The i-th anti item is paired with the i-th key here, so the order of items from
        // getAntiItems must match this order.
        final String[] antItemKey = new String[]{
                "anti_charge_antenna_setting",
                "anti_lcd_antenna_setting",
                "anti_camera_antenna_setting",
                "anti_sensor_antenna_setting",
                "anti_touch_screen_antenna_setting"
        };
        JSONObject settings = AntiSetSettingManager.getInstance().getAntiSetSetting(
                EngineerModeApplication.getEngineerApplicationContext());
        List<AntiItem> items = AntiSetItemSetting.getInstance().getAntiItems(settings);

        // The last AntiItem is the DDR test item, handled by getDDRTestParams.
        for (int i = 0; i < items.size() - 1; i++) {
            AntiItem item = items.get(i);
            if (!item.isItemEnable()) {
                continue;
            }
            List<BandSettingJsonData> dataList = BandSettingManager.getInstance()
                    .loadBandSettingConfig(EngineerModeApplication.getEngineerApplicationContext(), antItemKey[i]);
            // A missing or unparsable file only skips this item; an empty list adds no entries.
            if (dataList == null) {
                continue;
            }
            for (BandSettingJsonData data : dataList) {
                // Unchecked bands and, below, unchecked antennas add nothing; the tech and band
                // number come from the band name and the antenna number from the antenna name.
                if (data.getBandSate()) {
                    String bandName = data.getBandName();
                    int iTech = Utils.getTech(bandName);
                    int iBand = Utils.getNumeric(bandName);
                    for (AntSettingJsonData antSettingJsonData : data.getSelectedAntList()) {
                        String antName = antSettingJsonData.getAntName();
                        if (antSettingJsonData.getAntSate()) {
                            int iAnt = Utils.getNumeric(antName);
                            // Power depends only on tech and band, so every channel of every
                            // antenna in this band shares it.
                            int iPower = Utils.getBandPower(iTech, iBand);

                            // Example: a band read as LTE band 28 with two checked antennas yields
                            // four entries, M and L for each antenna; another band with the same
                            // antennas yields six.
                            if (excludeChannelType(iTech, iBand)) {
                                AntiItemTxParam itemTxParamH = new AntiItemTxParam();
                                itemTxParamH.setAntiItem(item);
                                itemTxParamH.setTxParam(new TxParam(iTech, iBand, iAnt,
                                        ChannelType.H.value,
                                        iPower, true));
                                itemTxParamList.add(itemTxParamH);
                            }
                            AntiItemTxParam itemTxParamM = new AntiItemTxParam();
                            itemTxParamM.setAntiItem(item);
                            itemTxParamM.setTxParam(new TxParam(iTech, iBand, iAnt,
                                    ChannelType.M.value,
                                    iPower, true));
                            itemTxParamList.add(itemTxParamM);

                            AntiItemTxParam itemTxParamL = new AntiItemTxParam();
                            itemTxParamL.setAntiItem(item);
                            itemTxParamL.setTxParam(new TxParam(iTech, iBand, iAnt,
                                    ChannelType.L.value,
                                    iPower, true));
                            itemTxParamList.add(itemTxParamL);

                        }
                    }
                }
            }
        }

        return itemTxParamList;
    }

    /**
     * Same expansion as getAllTestAntiItemTxParam but for the DDR setting file only, returning
     * bare TxParam entries without an AntiItem; an unreadable file gives an empty list, never
     * null.
     */
    public ArrayList<TxParam> getDDRTestParams() {
        ArrayList<TxParam> paramList = new ArrayList<>();
        List<BandSettingJsonData> dataList = BandSettingManager.getInstance()
                .loadBandSettingConfig(
                        EngineerModeApplication.getEngineerApplicationContext(), "anti_ddr_antenna_setting");
        if (dataList == null) {
            return paramList;
        }
        for (BandSettingJsonData data : dataList) {
            if (data.getBandSate()) {
                String bandName = data.getBandName();
                int iTech = Utils.getTech(bandName);
                int iBand = Utils.getNumeric(bandName);
                for (AntSettingJsonData antSettingJsonData : data.getSelectedAntList()) {
                    String antName = antSettingJsonData.getAntName();
                    if (antSettingJsonData.getAntSate()) {
                        int iAnt = Utils.getNumeric(antName);
                        int iPower = Utils.getBandPower(iTech, iBand);

                        // Band 28 on LTE or NR again skips the H entry, so each checked antenna
                        // adds two or three params in H, M, L order.
                        if (excludeChannelType(iTech, iBand)) {
                            TxParam itemTxParamH = new TxParam(iTech, iBand, iAnt,
                                    ChannelType.H.value, iPower, true);
                            paramList.add(itemTxParamH);
                        }
                        TxParam itemTxParamM = new TxParam(iTech, iBand, iAnt,
                                ChannelType.M.value, iPower, true);
                        paramList.add(itemTxParamM);

                        TxParam itemTxParamL = new TxParam(iTech, iBand, iAnt,
                                ChannelType.L.value, iPower, true);
                        paramList.add(itemTxParamL);
                    }
                }
            }
        }

        return paramList;
    }

}
