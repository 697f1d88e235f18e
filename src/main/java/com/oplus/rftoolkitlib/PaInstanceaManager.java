/*
 * Finds out how many PA instances each band and subband has, as a singleton built on
 * CommonCfgManager's loop steps. tryLoad records the wizard mode and starts the loop.
 * initloopHandle asks the case manager to report readiness; that reply, handled in handleCfgMsg,
 * builds the test cases for the mode and takes a case iterator. loadloopHandle walks the cases and
 * sends one asynchronous count query for each subband not yet known. The reply is stored under
 * curCase's subband, so curCase must not move until that reply arrives. getPaNumber then answers
 * from this map.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.HashMap;
import java.util.Iterator;

public class PaInstanceaManager extends CommonCfgManager {
    private static final int EVENT_QUERY_PA_INS_DONE = 1000;
    private static final int EVENT_CHECK_CASES_READY = 1001;
    private static final String LOG_TAG = "PaInstanceaManager";

    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private HashMap<SubBand, Integer> paInstances;
    private WizardMode mode;

    private static PaInstanceaManager _instance = null;
    private TestCaseManager casesMgr;
    private Iterator<PATestCase> caseItr;
    private PATestCase curCase;

    private PaInstanceaManager(Context ctxt) {
        super(ctxt, LOG_TAG);
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
        paInstances = new HashMap<>();
        mode = WizardMode.QtTest;
        casesMgr = TestCaseManager.getInstance(ctxt);
        caseItr = null;
    }
    public static PaInstanceaManager getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new PaInstanceaManager(ctxt);
        }
        return _instance;
    }

    private void initSubbands() {
        Log.d(LOG_TAG, "case manager is ready now ... ");
        casesMgr.setTestCases(BandCapService.getInstance(mCtxt), ChannelManager.getInstance(mCtxt), mode);
        caseItr = casesMgr.getCaseIter();
    }

    @Override
    protected int initloopHandle() {
        // Clearing the iterator means loadloopHandle ends at once if the readiness reply has not
        // yet arrived.
        caseItr = null;
        Log.d(LOG_TAG, "checking case manager ready ... ");
        casesMgr.checkReady(mAsyncEventsHandler.obtainMessage(EVENT_CHECK_CASES_READY));

        return 2; // Asynchronous call
    }

    @Override
    protected  int loadloopHandle() {
        if (caseItr != null) {
            // The iterator keeps its place between calls, so the next call resumes after the case
            // just queried. Subbands already in the map are skipped, so each subband is queried
            // only once.
            while (caseItr.hasNext()) {
                curCase = caseItr.next();
                SubBand sb = new SubBand(curCase.getBand(), curCase.subBand);
                if (!paInstances.containsKey(sb)) {
                    Log.d(LOG_TAG, "load PA instance =" + curCase);
                    mRfToolkitAgingHelper.getBandsTxNum(sb.getBand().getTech(), sb.getBand().getNumber(), sb.getSub(),
                            mAsyncEventsHandler.obtainMessage(EVENT_QUERY_PA_INS_DONE));
                    return 2; // Asynchronous call
                }
            }
            Log.d(LOG_TAG, "load PA instance finishes.");
        }
        return 3; // Successful call, no need further call.
    }
    @Override
    public int handleCfgMsg(int id, Bundle data) {
        if (id == EVENT_QUERY_PA_INS_DONE) {
            int paNum;
            if (data.getInt("result") == 0) {
                paNum = data.getInt("keyInt");
                Log.d(LOG_TAG, "get PA instances =" + paNum);
            } else {
                Log.e(LOG_TAG, "get PA instance with error!");
                // A failed query is stored as 0 PA instances, which stops that subband from being
                // asked again.
                paNum = 0;
            }
            paInstances.put(new SubBand(curCase.getBand(), curCase.subBand), paNum);
        } else if (id == EVENT_CHECK_CASES_READY) {
            initSubbands();
        }
        return 1; // An end loop with successful information
    }

    /**
     * get PA number for subband.
     * @param sb subband

     *
     */
    public int getPaNumber(SubBand sb) {
        // Subbands that were never loaded report one PA instance.
        if (paInstances.containsKey(sb)) {
            return paInstances.get(sb);
        } else {
            return 1;
        }
    }
    public void tryLoad(Message cb, WizardMode m) {
        mode  = m;
        super.tryLoopLoad(cb);
    }
}
