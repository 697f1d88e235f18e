/*
 * Builds and answers lookups on a table of TX antenna ids for each sub-band and PA index, as a
 * singleton driven by the CommonCfgManager load loop. initloopHandle creates one empty entry per
 * PA index of every test case's sub-band and points an iterator at those keys. loadloopHandle then
 * walks the keys one at a time, issuing an asynchronous query whose reply handleCfgMsg files under
 * the key being worked on. The two NPT lookups first consult the first NPT channel test case for
 * the band and fall back to this table, then to DEFAULT_ANT.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TxAntennaManager extends CommonCfgManager {
    private static final String LOG_TAG = "TxAntennaManager";
    /**
     * Placeholder antenna id, stored whenever a query cannot run or fails and returned when no
     * antenna is known for a sub-band.
     */
    public static final int DEFAULT_ANT = 0xffff;
    private static TxAntennaManager _instance = null;

    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private WizardMode mode;
    private PaInstanceaManager paMgr;
    private TestCaseManager casesMgr;

    /**
     * Keyed by sub-band plus PA index; the lists start empty in initloopHandle and are filled by
     * loadloopHandle or handleCfgMsg.
     */
    private HashMap<BandbyPaIndex, ArrayList<Integer>> txAnts;
    private ArrayList<BandbyPaIndex> txAntKeys;

    private EngineerRfSTSManager stsMgr;
    /**
     * Key whose query is outstanding; handleCfgMsg files the reply under it, so only one query may
     * be in flight at a time.
     */
    private BandbyPaIndex curBandbyPa;
    private Iterator<BandbyPaIndex> curKey;

    private static final int EVENT_QUERY_TX_ANT_DONE = 1000;

    /**
     * Table key that adds a PA index to a sub-band; two keys are equal only when both are this
     * exact class, the SubBand parts are equal and the PA indexes match.
     */
    class BandbyPaIndex extends SubBand {
        int paIndex;
        public BandbyPaIndex(SubBand band, int paIndex) {
            super(band);
            this.paIndex = paIndex;
        }

        @Override
        public String toString() {
            return super.toString() + "-pa"+paIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null)  return false;
            if (getClass() != o.getClass()) return false;
            if (!super.equals(o))return false;
            BandbyPaIndex that = (BandbyPaIndex) o;
            return paIndex == that.paIndex;
        }
    }

    private TxAntennaManager(Context ctxt) {
        super(ctxt, LOG_TAG);

        casesMgr = TestCaseManager.getInstance(ctxt);
        paMgr = PaInstanceaManager.getInstance(ctxt);

        txAnts = new HashMap<>();
        txAntKeys = new ArrayList<>();

        stsMgr = EngineerRfSTSManager.getInstance(-1);
    }

    public static TxAntennaManager getInstance(Context ctxt) {
        if (null == _instance) {
            _instance = new TxAntennaManager(ctxt);
        }
        return _instance;
    }

    /**
     * Gets the antennas for sb in three steps: the first NPT case's antennas for the band,
     * otherwise the union over all PA entries of sb in the table, otherwise the single
     * DEFAULT_ANT. An empty table and no NPT case therefore give [DEFAULT_ANT].
     */
    public ArrayList<Integer> lookupTxAntennaNPT(SubBand sb) {
        ArrayList<Integer> anta = new ArrayList<>();
        TestCaseManager casesMgr = TestCaseManager.getInstance(mCtxt);
        List<ChannelTestCase> ntpCases = casesMgr.getChannelCase(WizardMode.NPT, sb.getBand());
        if (null != ntpCases && ntpCases.size() > 0) {
            anta = ntpCases.get(0).getAntenna();
        }

        if (anta.size() == 0) {
            for (BandbyPaIndex index : txAnts.keySet()) {
                // Wrapping the key in a plain SubBand drops its PA index, so every PA entry of the
                // same sub-band can match.
                if (sb.equals(new SubBand(index))) {
                    anta.addAll(txAnts.get(index));
                }
            }
        }
        if (anta.size() == 0) {
            anta.add(DEFAULT_ANT);
        }
        return anta;
    }

    /**
     * Finds the PA index that drives antenna tx: the first NPT case's answer, otherwise a table
     * entry of sb whose list holds tx, otherwise -1. A tx of DEFAULT_ANT with no match gets PA 0,
     * so the placeholder antenna always resolves.
     */
    public int lookupPAIndexNPT(SubBand sb, int tx) {
        TestCaseManager casesMgr = TestCaseManager.getInstance(mCtxt);
        List<ChannelTestCase> ntpCases = casesMgr.getChannelCase(WizardMode.NPT, sb.getBand());
        int paIndex = -1;
        if (null != ntpCases && ntpCases.size() > 0) {
            paIndex = ntpCases.get(0).lookupPaIndex(tx);
        }
        if (paIndex < 0) {
            for (BandbyPaIndex index : txAnts.keySet()) {
                if (sb.equals(new SubBand(index))) {
                    if (txAnts.get(index).contains(tx)) {
                        paIndex = index.paIndex;
                        break;
                    }
                }
            }
        }
        if (paIndex < 0 && tx == DEFAULT_ANT) {
            // set the default paIndex = 0
            paIndex = 0;
        }
        return  paIndex;
    }

    @Override
    protected int initloopHandle() {
        txAnts.clear();
        // On MTK no keys are built and the null iterator makes loadloopHandle skip querying,
        // leaving the table empty.
        if (IS_MTK_PLATFORM) {
            curKey = null;
        } else {
            Iterator<PATestCase> iter = casesMgr.getCaseIter();
            while(iter.hasNext()) {
                PATestCase patc = iter.next();
                SubBand sb = new SubBand(patc.getBand(), patc.subBand);
                for (int i = 0; i < paMgr.getPaNumber(sb); i ++) {
                    BandbyPaIndex bpi = new BandbyPaIndex(sb, i);
                    if (!txAnts.containsKey(bpi)) {
                        txAnts.put(bpi, new ArrayList<Integer>());
                    }
                }
            }
            Log.d(LOG_TAG, "tx antenna map has " + txAnts.keySet().size() + " keys.");
            // The keys are copied into a list so the iterator stays valid while entries are filled
            // during loading.
            txAntKeys = new ArrayList<>(txAnts.keySet());
            curKey = txAntKeys.iterator();
        }
        return 1;
    }

    @Override
    protected int loadloopHandle() {
        // Returns 2 right after sending one query so the loop waits for its reply; keys whose
        // query API is not available get DEFAULT_ANT and the walk goes on. Returns 3 once no keys
        // remain.
        if (null != curKey) {
            while (curKey.hasNext()) {
                curBandbyPa = curKey.next();
                if (stsMgr.checkgetAntennaAPI()) {
                    stsMgr.getTxAntenna(curBandbyPa.getBand().getTech().getValue(), curBandbyPa.getBand().getNumber(), curBandbyPa.getSub(),
                            curBandbyPa.paIndex, mAsyncEventsHandler.obtainMessage(EVENT_QUERY_TX_ANT_DONE));
                    return 2;
                } else {
                    txAnts.get(curBandbyPa).add(DEFAULT_ANT);
                }
            }
            Log.d(LOG_TAG, "loading tx antenna finishes.");
        }
        return 3;
    }

    @Override
    public int handleCfgMsg(int what, Bundle data) {
        // A zero result appends every returned id to the current key's list; any other result
        // appends DEFAULT_ANT so the key is never left empty.
        if (what == EVENT_QUERY_TX_ANT_DONE) {
            int rst = data.getInt("result");
            if (rst == 0) {
                int[] ants = data.getIntArray("keyIntArray");
                Log.d(LOG_TAG, "get tx antenna of " + curBandbyPa + " with ant =" + Arrays.toString(ants));
                for (int ant : ants) {
                    txAnts.get(curBandbyPa).add(ant);
                }
            } else {
                Log.e(LOG_TAG, "get tx antenna with error!");
                txAnts.get(curBandbyPa).add(DEFAULT_ANT);
            }
        }
        return 1;
    }

    public void tryLoad(Message whenDone) {
        super.tryLoopLoad(whenDone);
    }
}
