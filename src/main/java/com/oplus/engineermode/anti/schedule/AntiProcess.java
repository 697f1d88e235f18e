/*
 * Runs a chain of anti test activities one after another while keeping the radio transmitting with
 * the parameter paired to each item. onCreate turns aging mode on, collects the enabled items
 * named anti_item_ddr, fetches the item and parameter pairs and the DDR parameter list, connects
 * the radio tool and launches the first item. Each result that reaches onActivityResult launches
 * the next activity: first every pair in order, then the collected DDR items, and finally the
 * record screen, after which this activity finishes. Radio changes run on a single background
 * thread under mEmissionLock. The parameter being transmitted is saved through SPUtil so onDestroy
 * can stop it and clear the saved value.
 */
package com.oplus.engineermode.anti.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.bandsetting.BandSettingManager;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.RadioFrequencyTool;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.record.AntiItemRecordActivity;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.anti.settings.AntiSetItemSetting;
import com.oplus.engineermode.anti.settings.AntiSetSettingManager;
import com.oplus.engineermode.anti.utils.SPUtil;
import com.oplus.engineermode.anti.utils.ThreadPoolManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AgingModeSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AntiProcess extends AntiCaseBase {

    private static final String TAG = "AntiProcess";

    private JSONObject mAntiSetSetting;
    /**
     * Enabled anti_item_ddr items that have a handler; they run after the paired list and are
     * taken from the head one at a time.
     */
    private List<AntiItem> mSpecialAntiItemList = new ArrayList<>();
    private Context mContext;

    private RadioFrequencyTool mRadioFrequencyTool = null;
    /**
     * Parameter whose transmission was last started, or null if none has started yet. It is read
     * and written only while holding mEmissionLock.
     */
    private TxParam mCurrentTxParam;
    private List<AntiItemTxParam> mAntiItemTxParamList;
    /**
     * Index of the next entry of mAntiItemTxParamList to launch; it only ever increases.
     */
    private int mAntiItemTxParamCount = 0;
    private ArrayList<TxParam> mDDRAllTestParams = new ArrayList<>();
    /**
     * Guards mCurrentTxParam and mDestroyed so that a queued emission change and onDestroy never
     * interleave.
     */
    private final Object mEmissionLock = new Object();
    private boolean mDestroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Turned on here and off again at the end of onDestroy.
        AgingModeSwitch.switchAgingMode(true);
        AgingModeSwitch.switchFullAgingMode(true);
        AntiSetSettingManager antiSetSettingManager = AntiSetSettingManager.getInstance();
        mAntiSetSetting = antiSetSettingManager.getAntiSetSetting(getApplicationContext());
        AntiSetItemSetting antiSetItemSetting = AntiSetItemSetting.getInstance();
        List<AntiItem> antiItemList = antiSetItemSetting.getAntiItems(mAntiSetSetting);

        Log.d(TAG, "antiItemList.size: " + antiItemList.size());
        AntiScheduleManager scheduleManager = AntiScheduleManager.getInstance();
        // Only enabled items that have a handler are considered, and of those only the DDR ones
        // are kept; every other launch comes from mAntiItemTxParamList.
        for (int i = 0; i < antiItemList.size(); ++i) {
            AntiItem antiItem = antiItemList.get(i);
            if (antiItem.isItemEnable()) {
                Intent intent = scheduleManager.getAntiItemHandler(antiItem);
                if (intent == null) {
                    continue;
                }
                Log.d(TAG, "intent: " + intent);
                String itemName = antiItem.getItemName();
                if (itemName.equals("anti_item_ddr")) {
                    mSpecialAntiItemList.add(antiItem);
                }
            }
        }
        mAntiItemTxParamList = BandSettingManager.getInstance().getAllTestAntiItemTxParam();
        Log.d(TAG, "mAntiItemTxParamList size : " + mAntiItemTxParamList.size());
        mDDRAllTestParams = BandSettingManager.getInstance().getDDRTestParams();
        mRadioFrequencyTool = RadioFrequencyTool.getInstance(this);
        // Connected before startNextAntiItem queues the first emission change.
        mRadioFrequencyTool.connectService();
        startNextAntiItem();
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Taking the lock waits for any emission change already running. Setting mDestroyed makes
        // any change still queued return without touching the radio.
        synchronized (mEmissionLock) {
            mDestroyed = true;
            // The saved value is the last parameter started by dealRadioEmission. If one is
            // present it is parsed back with Gson, its transmission is stopped, and the value is
            // cleared so it is not stopped a second time.
            String rfTxExitTxParam = SPUtil.getInstance().getRfTxExitTxParam();
            Log.i(TAG, "rfTxExitTxParam : " + rfTxExitTxParam);
            if (!TextUtils.isEmpty(rfTxExitTxParam)) {
                Log.i(TAG, "need to exit rftx");
                TxParam txParam = new Gson().fromJson(rfTxExitTxParam, TxParam.class);
                mRadioFrequencyTool.setRfTxExit(txParam);
                SPUtil.getInstance().setRfTxExitTxParam("");
            }
        }
        AgingModeSwitch.switchAgingMode(false);
        AgingModeSwitch.switchFullAgingMode(false);
    }

    /**
     * Queues the change on the single-thread executor, so changes apply off the main thread and in
     * the order they were called.
     */
    private void dealRadioEmission(TxParam tempTxParam) {
        ThreadPoolManager.getInstance().executeBySingle(new Runnable() {
            @Override
            public void run() {
                synchronized (mEmissionLock) {
                    if (mDestroyed) {
                        return;
                    }
                    // First emission: the parameter is saved before transmission starts, so
                    // onDestroy can stop it later.
                    if (mCurrentTxParam == null) {
                        SPUtil.getInstance().setRfTxExitTxParam(new Gson().toJson(tempTxParam));
                        mRadioFrequencyTool.setRfTx(tempTxParam);
                        mCurrentTxParam = tempTxParam;
                    } else if (!tempTxParam.getTxParamInfo().equals(mCurrentTxParam.getTxParamInfo())) {
                        SPUtil.getInstance().setRfTxExitTxParam(new Gson().toJson(tempTxParam));
                        mRadioFrequencyTool.setRfTxExit(mCurrentTxParam);
                        mRadioFrequencyTool.setRfTx(tempTxParam);
                        mCurrentTxParam = tempTxParam;
                    }
                }
            }
        });
    }

    private void startNextAntiItem() {
        AntiScheduleManager scheduleManager = AntiScheduleManager.getInstance();
        if (mAntiItemTxParamCount < mAntiItemTxParamList.size()) {
            AntiItem antiItem = mAntiItemTxParamList.get(mAntiItemTxParamCount).getAntiItem();
            Intent intent = scheduleManager.getAntiItemHandler(antiItem);
            // An item without a handler is skipped by advancing the index and recursing, so
            // several such entries in a row are passed over within one call.
            if (intent == null) {
                mAntiItemTxParamCount++;
                startNextAntiItem();
                return;
            }
            // The emission change is only queued here, so it may still be in progress when the
            // item's activity starts.
            dealRadioEmission(mAntiItemTxParamList.get(mAntiItemTxParamCount).getTxParam());
            intent.putExtra("anti_item_setting", antiItem.getAntiItemSetting().toString());
            intent.putExtra("radio_txparam", mAntiItemTxParamList.get(mAntiItemTxParamCount).getTxParam());
            // The item ID becomes the request code; onActivityResult logs it but acts on the
            // result code alone.
            startActivityForResult(intent, antiItem.getItemID());
            // The index advances after the launch, so the next result moves on to the following
            // entry.
            mAntiItemTxParamCount++;
        } else if (mSpecialAntiItemList.size() > 0) {
            AntiItem antiItem = mSpecialAntiItemList.get(0);
            Intent intent = scheduleManager.getAntiItemHandler(antiItem);
            if (intent == null) {
                return;
            }
            intent.putExtra("anti_item_setting", antiItem.getAntiItemSetting().toString());
            // Shuffling puts the DDR parameters in a random order. The last element after the
            // shuffle is passed as the current parameter, and the whole shuffled list goes with
            // it. Unlike the first phase, no emission is started here.
            Collections.shuffle(mDDRAllTestParams);
            intent.putExtra("radio_txparam", mDDRAllTestParams.get(mDDRAllTestParams.size() - 1));
            intent.putExtra("radio_txparam_list", mDDRAllTestParams);
            startActivityForResult(intent, antiItem.getItemID());
            // The head is removed after the launch, so each DDR item runs once.
            mSpecialAntiItemList.remove(0);
        } else {
            Log.i(TAG, "no available anti item found");
            // With both lists used up, the record screen opens and this activity finishes, which
            // leads to onDestroy stopping the transmission.
            startActivity(new Intent(this, AntiItemRecordActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, " +
                "resultCode=%d", requestCode, resultCode));
        // The three recognised result codes all move the chain forward; any other code finishes
        // the activity and leaves the remaining items unrun.
        switch (resultCode) {
            case 500002:
                Log.i(TAG, "anti result success");
                startNextAntiItem();
                break;
            case 500001:
                Log.i(TAG, "anti result fail");
                startNextAntiItem();
                break;
            case 500003:
                Log.i(TAG, "anti result skip");
                startNextAntiItem();
                break;
            default:
                Log.i(TAG, "anti app error maybe");
                finish();
                break;
        }
    }

    @Override
    protected String getAntiItemName() {
        return null;
    }
}
