/*
 * Builds the anti-aging entry screen and, when needed, generates the band and antenna JSON files
 * that the test later reads. After the shared RadioFrequencyTool reports init completed, each file
 * named in the anti_antenna_file array that cannot be loaded is written afresh. Its content comes
 * from the modem's band capability for GSM, NR and LTE, plus the antenna numbers that
 * IPATestService reports per band. The start preference launches AntiProcess only when every one
 * of those files loads; otherwise it shows a toast. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.oplus.engineermode.anti;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.bandsetting.AntSettingJsonData;
import com.oplus.engineermode.anti.bandsetting.BandSettingJsonData;
import com.oplus.engineermode.anti.bandsetting.BandSettingManager;
import com.oplus.engineermode.anti.bandsetting.FrequencyInfo;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.Band;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.OnRFStateListener;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.RadioFrequencyTool;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.Tech;
import com.oplus.engineermode.anti.schedule.AntiProcess;
import com.oplus.engineermode.anti.schedule.AntiScheduleManager;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineernetwork.rf.rftoolkit.IPATestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AntiMainFragment extends EngineerFragmentCompat {
    private static final String TAG = "AntiMainFragment";
    private static final String KEY_ANTI_TEST_START = "anti_test_start";
    private RadioFrequencyTool mRadioFrequencyTool = null;
    private List<BandSettingJsonData> mBandSettingJsonDataList = null;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy clears it.
     */
    private static List<FrequencyInfo> mFrequencyInfoList;
    private Context mContext;
    private Toast mTipsToast;
    /**
     * Reassigned for every band in saveBandSetting, so after a save it holds only the last entry
     * built.
     */
    private BandSettingJsonData mBandSettingJsonData = null;
    private Toast mToast;

    private final OnRFStateListener mOnRFStateListener = new OnRFStateListener() {

        // Called through the listener set on the shared tool, so it runs only while this fragment
        // is registered.
        @Override
        public void onInitCompleted(IPATestService iPATestService, ArrayList<Tech> techList, HashMap<Tech,
                ArrayList<Integer>> bandCapability, HashMap<Band,
                ArrayList<Integer>> antennaConfig) {
            String[] ANTIAntennaFile = mContext.getResources().getStringArray(R.array.anti_antenna_file);
            for (String antennaFile : ANTIAntennaFile) {
                // Overwritten on each pass, so after the loop the field reflects only the last
                // file in the array.
                mBandSettingJsonDataList = BandSettingManager.getInstance().loadBandSettingConfig(mContext, antennaFile);
                if (mBandSettingJsonDataList == null) {
                    // Rebuilt from the same capability map for every missing file, so all missing
                    // files get identical content.
                    mFrequencyInfoList = initRadioFrequencyInfo(bandCapability, iPATestService);
                    saveBandSetting(mFrequencyInfoList, antennaFile);
                }

            }
        }
    };

    /**
     * Produces one FrequencyInfo per band of the GSM, NR and LTE techs, skipping every other tech.
     * The band key is the tech name followed by the band number, marked enabled: LTE with band 3
     * gives "LTE3" -> true. The order across techs follows HashMap iteration, so it is not fixed.
     */
    private List<FrequencyInfo> initRadioFrequencyInfo(HashMap<Tech, ArrayList<Integer>> bandCapability, IPATestService iPATestService) {
        List<FrequencyInfo> frequencyInfoList = new ArrayList<>();

        String bandName = null;
        for (Map.Entry<Tech, ArrayList<Integer>> entry : bandCapability.entrySet()) {
            Tech key = entry.getKey();
            if (key.value == Tech.GSM.value || key.value == Tech.NR.value
                    || key.value == Tech.LTE.value) {
                Log.i(TAG, "tech name =" + key.name());
                for (int banBand : entry.getValue()) {
                    Log.i(TAG, "band = " + banBand);

                    FrequencyInfo frequencyInfo = new FrequencyInfo();
                    bandName = key.name() + banBand;
                    HashMap<String, Boolean> bandMap = new HashMap<>();
                    bandMap.put(bandName, true);
                    frequencyInfo.setBandConfig(bandMap);
                    // One remote antenna query is made per band.
                    frequencyInfo.setAntennaConfig(loadAntennaConfig(key, banBand, iPATestService));
                    frequencyInfoList.add(frequencyInfo);
                }
            }
        }
        return frequencyInfoList;
    }

    /**
     * Converts each FrequencyInfo into a BandSettingJsonData with its antenna list and writes them
     * all to fileName in one save. A null list writes nothing.
     */
    private void saveBandSetting(List<FrequencyInfo> frequencyInfoList, String fileName) {
        Log.i(TAG, "saveBandSetting");
        List<BandSettingJsonData> bandSettingJsonDataList = new ArrayList<>();
        List<LinkedHashMap<String, Boolean>> antennaSetting;
        if (frequencyInfoList != null) {
            FrequencyInfo frequencyInfo;
            for (int i = 0; i < frequencyInfoList.size(); i++) {
                mBandSettingJsonData = new BandSettingJsonData();
                frequencyInfo = frequencyInfoList.get(i);
                HashMap<String, Boolean> bandSetting = frequencyInfo.getBandConfig();
                antennaSetting = frequencyInfo.getAntennaConfig();

                // The last map entry wins. The maps built by initRadioFrequencyInfo hold exactly
                // one entry, so each band keeps its single name and state.
                for (Map.Entry<String, Boolean> entry : bandSetting.entrySet()) {
                    String bKey = entry.getKey();
                    Boolean bValue = entry.getValue();
                    mBandSettingJsonData.setBandName(bKey);
                    mBandSettingJsonData.setBandSate(bValue);
                }

                List<AntSettingJsonData> selectedAntList = new ArrayList<>();
                // Each single-entry antenna map, such as "ant2" -> true, becomes one
                // AntSettingJsonData, in list order.
                for (int j = 0; j < antennaSetting.size(); j++) {
                    AntSettingJsonData antSettingJsonData = new AntSettingJsonData();
                    LinkedHashMap<String, Boolean> antennaName = antennaSetting.get(j);
                    for (Map.Entry<String, Boolean> entry : antennaName.entrySet()) {
                        String key = entry.getKey();
                        Log.i(TAG, "ant key = " + key);
                        Boolean val = entry.getValue();
                        antSettingJsonData.setAntName(key);
                        antSettingJsonData.setAntSate(val);
                    }
                    selectedAntList.add(antSettingJsonData);
                }
                mBandSettingJsonData.setSelectedAntList(selectedAntList);
                bandSettingJsonDataList.add(mBandSettingJsonData);
            }
            BandSettingManager.getInstance().saveBandSettingConfig(bandSettingJsonDataList, fileName);
        }

    }

    /**
     * Asks the service for the antenna numbers of this tech value and band, and wraps each one in
     * its own map. For example, antennas 0 and 2 give [{ant0=true}, {ant2=true}]. A
     * RemoteException is logged and an empty list is returned.
     */
    private LinkedList<LinkedHashMap<String, Boolean>> loadAntennaConfig(Tech tech, int banBand,
                                                                         IPATestService iPATestService) {
        LinkedList<LinkedHashMap<String, Boolean>> antennaList = new LinkedList<>();
        try {

            int[] antennaname = iPATestService.getAntenna(tech.value, banBand);

            for (int antenna : antennaname) {
                Log.i(TAG, "ant =" + antenna);
                String antName = "ant" + antenna;
                LinkedHashMap<String, Boolean> map = new LinkedHashMap<>();
                map.put(antName, true);
                antennaList.add(map);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        return antennaList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for resources, toasts and launching
        // AntiProcess.
        mContext = getActivity();
        mRadioFrequencyTool = RadioFrequencyTool.getInstance(mContext);
        // The init result arrives later through this listener rather than as a return value.
        mRadioFrequencyTool.setOnRFStateListener(mOnRFStateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching from the shared tool instance stops later init callbacks from reaching this
        // destroyed fragment.
        if (mRadioFrequencyTool != null) {
            mRadioFrequencyTool.setOnRFStateListener(null);
        }
        if (mBandSettingJsonDataList != null) {
            mBandSettingJsonDataList.clear();
        }
        if (mFrequencyInfoList != null) {
            mFrequencyInfoList.clear();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.anti_main_aging, rootKey);

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The click is consumed in both branches, so the superclass never sees the start key.
        if (KEY_ANTI_TEST_START.equals(preference.getKey())) {
            if (isJsonLoadCompleted()) {
                startAntiAging();
            } else {
                // Cancelling the earlier toast keeps repeated taps from queuing several messages.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext,
                        R.string.anti_rf_file_not_loaded, Toast.LENGTH_SHORT);
                mToast.show();
            }
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    private void startAntiAging() {
        Log.i(TAG, "mManualStartNewAntiTask");
        // The schedule manager is initialized before the activity starts.
        AntiScheduleManager.getInstance().intiAnti(mContext);
        Intent intent = new Intent(mContext, AntiProcess.class);
        // NEW_TASK with CLEAR_TASK starts AntiProcess in a fresh task, replacing any task already
        // holding it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final int result = ApplicationUtils.startActivityAsUser(mContext, intent, null,
                mContext.getUserId());
        // The outcome is only logged; a failed start gives the user no feedback here.
        if (ActivityManager.isStartResultSuccessful(result)) {
            Log.i(TAG, "start anti process success");
        } else {
            Log.i(TAG, "start anti process fail");
        }
    }

    /**
     * Reloads every file on each call and stops at the first one that returns null. An empty file
     * array counts as complete.
     */
    private boolean isJsonLoadCompleted() {
        String[] ANTIAntennaFile = mContext.getResources().getStringArray(R.array.anti_antenna_file);
        for (String antennaFile : ANTIAntennaFile) {
            if (BandSettingManager.getInstance().loadBandSettingConfig(mContext, antennaFile) == null) {
                return false;
            }
        }
        return true;
    }
}
