/*
 * Lets the user choose which bands and antennas are on for the one anti setting file named in the
 * intent extras. The list of FrequencyInfo comes from one of two sources. The first is the saved
 * JSON entries, loaded in onCreate. The second is the bands and antennas the RF tool reports in
 * its init callback, used only when the JSON load returned null. hasLoadJson records which source
 * filled the list, and the buttons act on that list. Save turns it back into JSON entries, default
 * deletes the external file and reloads, and all/none flip every flag in place and refresh the
 * adapter.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.Band;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.OnRFStateListener;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.RadioFrequencyTool;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.Tech;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineernetwork.rf.rftoolkit.IPATestService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BandSettingsUI extends Activity implements View.OnClickListener {
    public static final String TAG = "BandSettingsUI";
    /**
     * These extra keys must match the strings ItemBandSettingsFragment uses when it starts this
     * activity.
     */
    private static final String EXTRA_ANTI_ITEM_ANTENNA_SETTING_FILE_KEY =
            "anti_item_antenna_setting_file";
    private static final String EXTRA_ANTI_ITEM_ANTENNA_SETTING_TITLE =
            "anti_item_antenna_setting_title";
    private Context mContext;
    private ListView mBandListView;
    /**
     * Filled from the JSON entries by loadBandSetting. As a static field it is shared by every
     * instance of the activity, and onDestroy clears it.
     */
    private static List<FrequencyInfo> mLoadFrequencyInfoList;
    /**
     * Filled from the RF tool's init callback, only when no JSON config was loaded.
     */
    private static List<FrequencyInfo> mFrequencyInfoList;
    private List<BandSettingJsonData> mBandSettingJsonDataList;
    /**
     * Scratch entry that saveBandSetting replaces with a new object for each band before adding it
     * to the output list.
     */
    private BandSettingJsonData mBandSettingJsonData;
    private BandSettingAdapter mBandSettingAdapter;
    private Button mBtnSelect;
    private Button mBtnSetDefault;
    private Button mBtnSetAll;
    private Button mBtnNone;
    private String mFileName;
    private Toast mToast;
    /**
     * True once loadBandSetting has run. It sends the buttons to mLoadFrequencyInfoList and makes
     * the RF init callback do nothing.
     */
    private boolean hasLoadJson;
    private RadioFrequencyTool mRadioFrequencyTool = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_setting);
        hasLoadJson = false;
        mFileName = getIntent().getStringExtra(EXTRA_ANTI_ITEM_ANTENNA_SETTING_FILE_KEY);
        Log.i(TAG, "filename : " + mFileName);
        setTitle(getIntent().getStringExtra(EXTRA_ANTI_ITEM_ANTENNA_SETTING_TITLE));
        mContext = BandSettingsUI.this;

        mBandListView = (ListView) findViewById(R.id.bind_listview);
        mBtnSelect = (Button)findViewById(R.id.band_select_set);
        mBtnSetDefault = (Button)findViewById(R.id.band_select_btn_default);
        mBtnSetAll = (Button)findViewById(R.id.band_select_btn_all);
        mBtnNone = (Button)findViewById(R.id.band_select_btn_none);

        mBtnSelect.setOnClickListener(this);
        // All four buttons stay hidden until one of the two lists is bound to the adapter.
        mBtnSelect.setVisibility(View.GONE);
        mBtnSetDefault.setOnClickListener(this);
        mBtnSetDefault.setVisibility(View.GONE);
        mBtnSetAll.setOnClickListener(this);
        mBtnSetAll.setVisibility(View.GONE);
        mBtnNone.setOnClickListener(this);
        mBtnNone.setVisibility(View.GONE);

        mBandSettingJsonDataList =
                BandSettingManager.getInstance().loadBandSettingConfig(mContext, mFileName);
        Log.i(TAG, "mBandSettingJsonDataList : " + mBandSettingJsonDataList);

        // A null result leaves the list empty, so the rows must come from the RF tool callback
        // registered below.
        if (mBandSettingJsonDataList != null) {
            loadBandSetting();
        }

        // The callback builds its own list only while hasLoadJson is still false, so a loaded JSON
        // config takes priority over the bands the RF tool reports.
        mRadioFrequencyTool = RadioFrequencyTool.getInstance(this);
        mRadioFrequencyTool.setOnRFStateListener(mOnRFStateListener);
    }

    /**
     * Converts each JSON entry into a FrequencyInfo, keeping JSON order. The band map holds one
     * name-to-state entry, and the antenna list holds one single-entry map per selected antenna.
     * For example, an entry named LTE1 with state true and antennas ant0 true and ant1 false
     * becomes {LTE1=true} with [{ant0=true}, {ant1=false}].
     */
    private void loadBandSetting() {
        Log.i(TAG, "loadBandSetting");
        // Set first so that onClick routes every later action to mLoadFrequencyInfoList.
        hasLoadJson = true;
        mLoadFrequencyInfoList = new ArrayList<>();
        for (BandSettingJsonData bandSettingJsonData : mBandSettingJsonDataList) {
            FrequencyInfo frequencyInfo = new FrequencyInfo();
            HashMap<String, Boolean> bandMap = new HashMap<>();
            bandMap.put(bandSettingJsonData.getBandName(), bandSettingJsonData.getBandSate());
            frequencyInfo.setBandConfig(bandMap);
            LinkedList<LinkedHashMap<String, Boolean>> antennaConfigList = new LinkedList<>();
            for (AntSettingJsonData antSettingJsonData : bandSettingJsonData.getSelectedAntList()) {
                LinkedHashMap<String, Boolean> antMap = new LinkedHashMap<>();
                antMap.put(antSettingJsonData.getAntName(), antSettingJsonData.getAntSate());
                antennaConfigList.add(antMap);
            }
            frequencyInfo.setAntennaConfig(antennaConfigList);
            mLoadFrequencyInfoList.add(frequencyInfo);
        }
        // A new list and adapter are made on each call, so a reload from restoreDefaultBandSetting
        // replaces the rows that were bound before.
        mBandSettingAdapter = new BandSettingAdapter(mContext, mLoadFrequencyInfoList);
        mBandListView.setAdapter(mBandSettingAdapter);
        mBtnSelect.setVisibility(View.VISIBLE);
        mBtnSetDefault.setVisibility(View.VISIBLE);
        mBtnSetAll.setVisibility(View.VISIBLE);
        mBtnNone.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so a later RF callback does not reach this destroyed activity.
        if (mRadioFrequencyTool != null) {
            mRadioFrequencyTool.setOnRFStateListener(null);
        }
        if (mBandSettingJsonDataList != null) {
            mBandSettingJsonDataList.clear();
        }
        if (mLoadFrequencyInfoList != null) {
            mLoadFrequencyInfoList.clear();
        }
        if (mFrequencyInfoList != null) {
            mFrequencyInfoList.clear();
        }
    }

    private void deleteAntiConfigFile() {
        // Only the external copy is removed. ParseBandSettingJson.readJsonFile falls back to the
        // product and default files when that copy is absent.
        File file = AntiSettingFileImpl.getExternalAntiAntennaSettingFile(mFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the saved file, then reloads the config for the same file name. If the reload
     * returns null, the old rows stay bound, because loadBandSetting is not run.
     */
    private void restoreDefaultBandSetting() {
        deleteAntiConfigFile();
        mBandSettingJsonDataList =
                BandSettingManager.getInstance().loadBandSettingConfig(mContext, mFileName);

        if (mBandSettingJsonDataList != null) {
            loadBandSetting();
        }
        mBandSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Each case that touches rows picks mLoadFrequencyInfoList when the JSON path ran, and
        // otherwise the list built from the RF tool.
        switch (v.getId()) {
            case R.id.band_select_set:
                if (hasLoadJson) {
                    saveBandSetting(mLoadFrequencyInfoList);
                } else {
                    saveBandSetting(mFrequencyInfoList);
                }
                break;
            case R.id.band_select_btn_default:
                restoreDefaultBandSetting();
                break;
            case R.id.band_select_btn_all:
                if (hasLoadJson) {
                    setAllBand(mLoadFrequencyInfoList);
                } else {
                    setAllBand(mFrequencyInfoList);
                }
                mBandSettingAdapter.notifyDataSetChanged();
                break;
            case R.id.band_select_btn_none:
                if (hasLoadJson) {
                    clearBandSetting(mLoadFrequencyInfoList);
                } else {
                    clearBandSetting(mFrequencyInfoList);
                }
                mBandSettingAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Sets every band and antenna flag to false in place. The adapter holds these same map
     * objects, so the notifyDataSetChanged in onClick shows the change. Calling put on a key that
     * already exists while iterating its keySet does not change the map's structure, so the loop
     * does not throw. A null list does nothing.
     */
    private void clearBandSetting(List<FrequencyInfo> frequencyInfoList) {
        if (frequencyInfoList != null) {
            for (int i = 0; i < frequencyInfoList.size(); i++) {
                FrequencyInfo frequencyInfo = frequencyInfoList.get(i);
                HashMap<String, Boolean> bandMap = frequencyInfo.getBandConfig();
                Set<String> bandKeys = bandMap.keySet();
                for (String key : bandKeys) {
                    Log.i(TAG, "resetAllSetting key =" + key);
                    bandMap.put(key, false);
                }
                List<LinkedHashMap<String, Boolean>> antennaConfigList =
                        frequencyInfo.getAntennaConfig();
                for (LinkedHashMap<String, Boolean> antennaConfig : antennaConfigList) {
                    Set<String> antennaKeys = antennaConfig.keySet();
                    for (String antennaKey : antennaKeys) {
                        antennaConfig.put(antennaKey, false);
                    }
                }
            }
        }
    }

    /**
     * Mirror of clearBandSetting that sets every band and antenna flag to true in place.
     */
    private void setAllBand(List<FrequencyInfo> frequencyInfoList) {
        if (frequencyInfoList != null) {
            for (int i = 0; i < frequencyInfoList.size(); i++) {
                FrequencyInfo frequencyInfo = frequencyInfoList.get(i);
                HashMap<String, Boolean> bandMap = frequencyInfo.getBandConfig();
                Set<String> bandKeys = bandMap.keySet();
                for (String key : bandKeys) {
                    Log.i(TAG, "setDefault key =" + key);
                    bandMap.put(key, true);
                }
                List<LinkedHashMap<String, Boolean>> antennaConfigList =
                        frequencyInfo.getAntennaConfig();
                for (LinkedHashMap<String, Boolean> antennaConfig : antennaConfigList) {
                    Set<String> antennaKeys = antennaConfig.keySet();
                    for (String antennaKey : antennaKeys) {
                        antennaConfig.put(antennaKey, true);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds JSON entries from the maps and writes them only if at least one antenna flag is
     * true across all bands. Band flags are not counted. For example, two bands each with ant0
     * true and ant1 false give selectedAntennaCount 2, so the save goes ahead. A null list saves
     * nothing and shows no toast.
     */
    private void saveBandSetting(List<FrequencyInfo> frequencyInfoList) {
        Log.i(TAG, "saveBandSetting");
        List<BandSettingJsonData> bandSettingJsonDataList = new ArrayList<>();
        int selectedAntennaCount = 0;
        if (frequencyInfoList != null) {
            for (int i = 0; i < frequencyInfoList.size(); i++) {
                mBandSettingJsonData = new BandSettingJsonData();
                FrequencyInfo frequencyInfo = frequencyInfoList.get(i);

                HashMap<String, Boolean> bandMap = frequencyInfo.getBandConfig();
                List<LinkedHashMap<String, Boolean>> antennaConfigList =
                        frequencyInfo.getAntennaConfig();

                // Band maps built in this file hold exactly one entry, so the name and state are
                // set once. With more entries, the last one iterated would win.
                for (Map.Entry<String, Boolean> entry : bandMap.entrySet()) {
                    String key = entry.getKey();
                    Boolean value = entry.getValue();
                    mBandSettingJsonData.setBandName(key);
                    mBandSettingJsonData.setBandSate(value);
                }
                List<AntSettingJsonData> antSettingJsonDataList = new ArrayList<>();
                for (int j = 0; j < antennaConfigList.size(); j++) {
                    LinkedHashMap<String, Boolean> antMap = antennaConfigList.get(j);
                    AntSettingJsonData antSettingJsonData = new AntSettingJsonData();
                    // Each antenna map holds a single entry, so each AntSettingJsonData gets one
                    // name and one state.
                    for (Map.Entry<String, Boolean> entry: antMap.entrySet()) {
                        String key = entry.getKey();
                        Log.i(TAG, "ant key = " + key);
                        Boolean value = entry.getValue();
                        if (value) {
                            selectedAntennaCount++;
                            Log.i(TAG, "selectedAntennaCount =" + selectedAntennaCount);
                        }
                        antSettingJsonData.setAntName(key);
                        antSettingJsonData.setAntSate(value);
                    }
                    antSettingJsonDataList.add(antSettingJsonData);
                }
                mBandSettingJsonData.setSelectedAntList(antSettingJsonDataList);
                bandSettingJsonDataList.add(mBandSettingJsonData);
            }
            if (selectedAntennaCount == 0) {
                toastShow(R.string.anti_select_one_rf);
            } else {
                BandSettingManager.getInstance().saveBandSettingConfig(bandSettingJsonDataList,
                        mFileName);
                toastShow(R.string.anti_saved_success);
            }
        }
    }

    /**
     * Cancels the toast already showing before making a new one, so quick repeated taps replace
     * the message instead of queuing several toasts.
     */
    private void toastShow(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.cancel();
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * The list and adapter are built on whatever thread calls this method. Only the view changes
     * are posted to the UI thread.
     */
    private final OnRFStateListener mOnRFStateListener = new OnRFStateListener() {
        @Override
        public void onInitCompleted(IPATestService paService,
                                    ArrayList<Tech> techs,
                                    HashMap<Tech, ArrayList<Integer>> supportTechBand,
                                    HashMap<Band, ArrayList<Integer>> supportBandChannel) {
            // Skipped when loadBandSetting already ran, so RF data never overwrites a loaded JSON
            // config.
            if (!hasLoadJson) {
                mFrequencyInfoList = initRadioFrequencyInfo(supportTechBand, paService);
                Log.i(TAG, "mFrequencyInfoList size =" + mFrequencyInfoList.size());
                mBandSettingAdapter = new BandSettingAdapter(mContext, mFrequencyInfoList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBandListView.setAdapter(mBandSettingAdapter);
                        mBtnSelect.setVisibility(View.VISIBLE);
                        mBtnSetDefault.setVisibility(View.VISIBLE);
                        mBtnSetAll.setVisibility(View.VISIBLE);
                        mBtnNone.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Keeps only the GSM, NR and LTE techs and makes one FrequencyInfo per reported band. The key
     * is the tech name followed by the band number, so LTE with band 3 gives "LTE3". Every band
     * and antenna starts as true. Tech order follows HashMap iteration, so it is not fixed.
     */
    private List<FrequencyInfo> initRadioFrequencyInfo(
            HashMap<Tech, ArrayList<Integer>> supportTechBand, IPATestService paService) {
        List<FrequencyInfo> frequencyInfoList = new ArrayList<>();
        for (Map.Entry<Tech, ArrayList<Integer>> entry : supportTechBand.entrySet()) {
            Tech tech = entry.getKey();
            if (tech.value != Tech.GSM.value && tech.value != Tech.NR.value
                    && tech.value != Tech.LTE.value) {
                continue;
            }
            Log.i(TAG, "tech name =" + tech.name());

            ArrayList<Integer> value = entry.getValue();
            for (int band : value) {
                Log.i(TAG, "band = " + band);
                FrequencyInfo frequencyInfo = new FrequencyInfo();
                String bandKey = tech.name() + band;
                HashMap<String, Boolean> bandMap = new HashMap<>();
                bandMap.put(bandKey, true);
                frequencyInfo.setBandConfig(bandMap);
                frequencyInfo.setAntennaConfig(loadAntennaConfig(tech, band, paService));
                frequencyInfoList.add(frequencyInfo);
            }
        }
        return frequencyInfoList;
    }

    /**
     * Asks the PA service for the antennas of this tech value and band, and turns each index into
     * a single-entry map that starts true. For example, index 0 becomes {ant0=true}. A
     * RemoteException is logged, and the maps collected so far are returned, which may be none.
     */
    private LinkedList<LinkedHashMap<String, Boolean>> loadAntennaConfig(Tech tech, int band,
            IPATestService paService) {
        LinkedList<LinkedHashMap<String, Boolean>> antennaConfigList = new LinkedList<>();
        try {
            for (int ant : paService.getAntenna(tech.value, band)) {
                Log.i(TAG, "ant =" + ant);
                String antKey = "ant" + ant;
                LinkedHashMap<String, Boolean> antMap = new LinkedHashMap<>();
                antMap.put(antKey, true);
                antennaConfigList.add(antMap);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        return antennaConfigList;
    }
}
