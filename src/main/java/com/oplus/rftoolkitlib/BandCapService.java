/*
 * Collects, per radio technology, a 64-bit band-capability mask from RfToolkitAgingHelper and
 * turns masks into lists of Band objects. Loading runs through the inherited loop. Each
 * loadloopHandle call sends one getSupportBand request for the first RAT in mRequestTechBandInfo
 * that has no entry in mTechBandInfoReady, tagging the reply Message with that RAT's event id.
 * handleCfgMsg maps the id back to the RAT and stores the mask. getBands and getAllBands decode
 * bits through lookupUIband, while TTS bands come from TestCaseManager instead.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class BandCapService extends CommonCfgManager {

    private static final String LOG_TAG = "BandCapService";
    /**
     * Reply ids for the capability requests; each must be distinct, since getRatWithMessage
     * returns the first record whose id matches.
     */
    private static final int EVENT_GET_WCDMA_BAND_CAP_DONE = 1100;
    private static final int EVENT_GET_TDSCDMA_BAND_CAP_DONE = 1101;
    private static final int EVENT_GET_LTE_BAND_CAP_DONE = 1102;
    private static final int EVENT_GET_GSM_BAND_CAP_DONE = 1103;
    private static final int EVENT_GET_CDMA_BAND_CAP_DONE = 1104;
    private static final int EVENT_GET_NR5G_BAND_CAP_DONE = 1105;
    private static final int EVENT_GET_NR5G_HIGH_BAND_CAP_DONE = 1106;
    private static final int EVENT_GET_LTE_HIGH_BAND_CAP_DONE = 1107;

    static class RATMessageId {
        private RadioTech _rat;
        private int _id;
        RATMessageId(RadioTech rat, int id) {
            _rat = rat;
            _id = id;
        }
        public int getMessge() {return _id;}
        public RadioTech getRAT() {return _rat;}
    }

    /**
     * Fixes the request order: loadloopHandle walks this list front to back and asks for one
     * missing RAT at a time, so WCDMA is requested first and NR5G_HIGH last.
     */
    private static List<RATMessageId> mRequestTechBandInfo = new ArrayList<RATMessageId>() {{
        add(new RATMessageId(RadioTech.WCDMA, EVENT_GET_WCDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.TDSCDMA, EVENT_GET_TDSCDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.LTE, EVENT_GET_LTE_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.LTE_HIGH, EVENT_GET_LTE_HIGH_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.GSM, EVENT_GET_GSM_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.CDMA, EVENT_GET_CDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.SUB6, EVENT_GET_NR5G_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.NR5G_HIGH, EVENT_GET_NR5G_HIGH_BAND_CAP_DONE));
    }};

    /**
     * Bit positions inside the GSM, WCDMA, TDSCDMA and CDMA masks; the maps below turn each into
     * the band number shown to the user.
     */
    private static final int MASK_GSM850_BIT = 19;
    private static final int MASK_GSM900_BIT = 8;
    private static final int MASK_GSM1800_BIT = 7;
    private static final int MASK_GSM1900_BIT = 21;
    private static final int MASK_WCDMAB1_BIT = 22;
    private static final int MASK_WCDMAB2_BIT = 23;
    private static final int MASK_WCDMAB4_BIT = 25;
    private static final int MASK_WCDMAB5_BIT = 26;
    private static final int MASK_WCDMAB8_BIT = 49;
    private static final int MASK_WCDMAB9_BIT = 50;
    private static final int MASK_WCDMAB19_BIT = 60;
    private static final int MASK_TDSB34_BIT = 0;
    private static final int MASK_TDSB39_BIT = 5;
    private static final int MASK_CDMABC0_BIT = 1;

    /**
     * Bits absent from these maps are skipped when decoding, so GSM bit 19 yields 850 while GSM
     * bit 20 yields nothing.
     */
    private static final HashMap<Integer, Integer> _bit2UIbandMapGSM = new HashMap<Integer, Integer>() {{
        put(MASK_GSM850_BIT, 850);
        put(MASK_GSM900_BIT, 900);
        put(MASK_GSM1800_BIT, 1800);
        put(MASK_GSM1900_BIT, 1900);
    }};
    private static final HashMap<Integer, Integer> _bit2UIbandMapCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_CDMABC0_BIT, 0);
    }};
    private static final HashMap<Integer, Integer> _bit2UIbandMapWCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_WCDMAB1_BIT, 1);
        put(MASK_WCDMAB2_BIT, 2);
        put(MASK_WCDMAB4_BIT, 4);
        put(MASK_WCDMAB5_BIT, 5);
        put(MASK_WCDMAB8_BIT, 8);
        put(MASK_WCDMAB9_BIT, 9);
        put(MASK_WCDMAB19_BIT, 19);
    }};
    private static final HashMap<Integer, Integer> _bit2UIbandMapTDSCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_TDSB34_BIT, 34);
        put(MASK_TDSB39_BIT, 39);
    }};

    private static BandCapService _instance = null;

    private RfToolkitAgingHelper mRfToolkitAgingHelper = null;
    private LinkedBlockingQueue<Message> registerReadyCallbacks;

    /**
     * RAT to capability mask; a key being present also marks that RAT as done for loadloopHandle,
     * even when its request failed and the stored mask is 0.
     */
    private HashMap<RadioTech, Long> mTechBandInfoReady = new HashMap<>();

    public static BandCapService getInstance(Context ctx) {
        if (_instance != null) {
            return _instance;
        }

        _instance = new BandCapService(ctx);
        return _instance;
    }

    private BandCapService(Context ctx) {
        super(ctx, LOG_TAG);
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
    }

    /**
     * Returns 0 when the RAT has no entry yet: the null from the map fails to unbox, and the catch
     * leaves cap at 0.
     */
    public long getBandMask(RadioTech rat){
        long cap = 0;
        try {
            cap = mTechBandInfoReady.get(rat);
        } catch (Exception e) {
            Log.d(LOG_TAG, "getBancCap with error:" + e.toString());
        }
        return cap;
    }

    /**
     * Gives -1 when the bit means nothing for this RAT, including any RAT that hits no switch case
     * and so has no table.
     */
    private int lookupUIband(RadioTech rat, int bit) {
        // LTE and NR masks are direct: bit n stands for band n + 1
        if (rat == RadioTech.LTE || rat == RadioTech.LTE_HIGH
                || rat == RadioTech.SUB6 || rat == RadioTech.NR5G_HIGH) {
            return bit + 1;
        }

        Map<Integer, Integer> map = null;
        switch (rat) {
            case GSM:
                map = _bit2UIbandMapGSM;
                break;
            case CDMA:
                map = _bit2UIbandMapCDMA;
                break;
            case WCDMA:
                map = _bit2UIbandMapWCDMA;
                break;
            case TDSCDMA:
                map = _bit2UIbandMapTDSCDMA;
                break;
        }

        if (map == null)
            return -1;

        else if (map.containsKey(bit))
            return map.get(bit);
        else
            return -1;

    }

    /**
     * Decodes a caller-supplied mask lowest bit first, dropping unknown bits and bands whose
     * isDLOnly() is true. The HIGH variants cover bands above 64: for LTE_HIGH, bit 2 looks up 3
     * and is reported as LTE band 67.
     */
    public List<Band> getBands(RadioTech rat, long mask) {
        if (rat == RadioTech.TTS) {
            return getTTSBands();
        }

        // Long.SIZE is 64, so every bit is tested; 1L keeps the shift 64-bit.
        int len = Long.SIZE;
        List<Band> list = new ArrayList<Band>();

        for (int bit = 0; bit < len; bit++) {
            int band = lookupUIband(rat, bit);
            if (band == -1) {
                continue;
            }
            if ((mask & (1L << bit)) != 0) {
                Band uiband = new Band(rat, band);
                if (rat == RadioTech.LTE_HIGH) {
                    uiband = new Band(RadioTech.LTE, band + 64);
                } else if (rat == RadioTech.NR5G_HIGH) {
                    uiband = new Band(RadioTech.SUB6, band + 64);
                }
                if (uiband.isDLOnly()) {
                    continue;
                }
                list.add(uiband);
            }
        }
        return list;
    }

    /**
     * Same decoding as getBands, but on the mask loaded for this RAT; before that mask arrives it
     * reads as 0 and the list is empty.
     */
    public List<Band> getAllBands(RadioTech rat) {
        if (rat == RadioTech.TTS) {
            return getTTSBands();
        }

        int len = Long.SIZE;
        List<Band> list = new ArrayList<Band>();

        long mask = getBandMask(rat);

        for (int bit = 0; bit < len; bit++) {
            int band = lookupUIband(rat, bit);
            if (band == -1) {
                continue;
            }
            if ((mask & (1L << bit)) != 0) {
                Band uiband = new Band(rat, band);
                if (rat == RadioTech.LTE_HIGH) {
                    uiband = new Band(RadioTech.LTE, band + 64);
                } else if (rat == RadioTech.NR5G_HIGH) {
                    uiband = new Band(RadioTech.SUB6, band + 64);
                }
                if (uiband.isDLOnly()) {
                    continue;
                }
                list.add(uiband);
            }
        }

        return list;
    }

    private List<Band> getTTSBands() {
        TestCaseManager tcm = TestCaseManager.getInstance(mCtxt);
        return tcm.getCaseBandCap(RadioTech.TTS);
    }

    public void tryLoad(Message readyCallback){
        super.tryLoopLoad(readyCallback);
    }

    @Override
    protected int initloopHandle(){
        return 1;
    };

    /**
     * Issues at most one request per call and returns 2 right after sending it; returns 3 only
     * once every listed RAT has a stored mask, after logging them all.
     */
    @Override
    protected int loadloopHandle() {
        for (int i = 0; i < mRequestTechBandInfo.size(); ++i) {
            RadioTech tech = mRequestTechBandInfo.get(i).getRAT();
            if (mTechBandInfoReady.containsKey(mRequestTechBandInfo.get(i).getRAT())) {
                continue;
            }

            // The reply carries the RAT's event id so handleCfgMsg can tell which RAT it answers.
            Message cb = mAsyncEventsHandler.obtainMessage(mRequestTechBandInfo.get(i).getMessge());
            Log.d(LOG_TAG, "get band cap for UI RAT = " + mRequestTechBandInfo.get(i).getRAT() +
                    ", msg id=" + mRequestTechBandInfo.get(i).getMessge());
            mRfToolkitAgingHelper.getSupportBand(mRequestTechBandInfo.get(i).getRAT(), cb);
            return 2;
        }

        dumpBandCap();
        return 3;
    };

    /**
     * Ids not found in mRequestTechBandInfo give UNKNOWN.
     */
    public RadioTech getRatWithMessage(int msgId) {
        for (RATMessageId record : mRequestTechBandInfo) {
            if (msgId == record.getMessge()) {
                return record.getRAT();
            }
        }
        return RadioTech.UNKNOWN;
    }

    private void dumpBandCap() {
        Log.d(LOG_TAG, "Dump band cap ================>");
        for (Map.Entry entry : mTechBandInfoReady.entrySet()) {
            Log.d(LOG_TAG, entry.getKey() + " cap = " + entry.getValue());
        }
    }

    /**
     * Unrelated ids are ignored. A nonzero "result" stores 0 instead of the "keyLong" value, so
     * the RAT counts as loaded with no bands and is not requested again.
     */
    @Override
    protected int handleCfgMsg(int msgId, Bundle bndl) {
        RadioTech rat = getRatWithMessage(msgId);
        if (RadioTech.UNKNOWN == rat) {
            return 1;
        }
        long cap = 0;
        int ret = bndl.getInt("result");
        if (ret != 0) {
            Log.e(LOG_TAG, "get band info with error!");
        } else {
            cap = bndl.getLong("keyLong");
            Log.d(LOG_TAG, "get band info, cap=" + cap);
        }
        mTechBandInfoReady.put(rat, cap);
        return 1;
    }

}
