/*
 * Runs NFC hardware measurements as a started service: each recognised start action posts a GET
 * message to a private handler thread, which may turn NFC off, reads frequency, current or SPC
 * through reflection on a FeliCa device manager class, and then posts the matching SAVE message.
 * The SAVE step stores the value and a pass flag through TestDataAssistant. The readings, the SPC
 * range flag and the pending-event counter are fields written only on the handler thread. Once no
 * GET is left without its SAVE, the thread quits and the service stops itself.
 */
package com.oplus.engineermode.nfc.mmi;

import android.app.Service;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.nfc.base.FelicaAdapterHelper;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;
import com.oplus.engineermode.nfc.modeltest.ModelNfcTest;
import com.oplus.engineermode.nfc.testData.NfcTestData;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class NfcHardwareMeasure extends Service {

    /**
     * Start actions for the service; onStartCommand compares them ignoring case, so "GETNFCFREQ"
     * also starts a frequency measurement.
     */
    public static final String NFC_FREQUENCY_ACTION = "getNfcFreq";
    public static final String NFC_CURRENT_ACTION = "getNfcCurrent";
    public static final String NFC_SPC_ACTION = "getNfcSpc";
    private static final String FREQUENCY_CATEGORYNAME = "NfcFrequencyTest";
    private static final String CURRENT_CATEGORYNAME = "NfcCurrentTest";
    private static final String SPC_CATEGORYNAME = "NfcSpcTest";
    private static final String TAG = "NfcHardwareMeasure";
    private static final String FELICADEVICEMANAGER = "com.oplus.felica.FelicadeviceManager";
    private static final String INSTANCE = "getInstance";
    private static final int MSG_RF_GET_FREQNENCY = 1;
    private static final int MSG_RF_SAVE_FREQNENCY = 2;
    private static final int MSG_RF_GET_CURRENT = 3;
    private static final int MSG_RF_SAVE_CURRENT = 4;
    private static final int MSG_RF_GET_SPC = 5;
    private static final int MSG_RF_SAVE_SPC = 6;
    private static final int CURRENT_OFFSET = 20;
    /**
     * Count of measurements read but not yet saved; only the handler thread touches it.
     */
    private int mEventNum = 0;
    private NfcAdapter mNfcAdapter;
    private Handler mHardwareMeasureHandler;
    /**
     * Kept across commands, so a later start with a null intent reuses the previous action and
     * posts that measurement again.
     */
    private String mAction;
    private int mNfcCurrent;
    private float mNfcFreq;
    private int mNfcSpc;
    /**
     * Pass flag for the SPC result, set by getNfcSpc and read by the SAVE_SPC step.
     */
    private boolean misRange;

    @Override
    public void onCreate() {
        super.onCreate();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A new thread is created each time the service is created, and it ends with quitSafely in
        // a SAVE step, so stopping and restarting the service never reuses a finished looper.
        final HandlerThread mNfcThread = new HandlerThread("NfcHardwareMeasureThread");
        mNfcThread.start();
        mHardwareMeasureHandler = new Handler(mNfcThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Example with two commands queued: GET_FREQ counts to 1 and queues SAVE_FREQ
                    // behind GET_CURRENT, which counts to 2; SAVE_FREQ drops to 1 and keeps
                    // running, and SAVE_CURRENT drops to 0 and stops the service.
                    case MSG_RF_GET_FREQNENCY: {
                        disableNfc();
                        mEventNum++;
                        mNfcFreq = getNfcFreq();
                        Log.d(TAG, "MSG_RF_GET_FREQNENCY mNfcFreq = " + mNfcFreq
                                + " mEventNum = " + mEventNum);
                        sendEmptyMessage(MSG_RF_SAVE_FREQNENCY);
                        break;
                    }
                    case MSG_RF_SAVE_FREQNENCY: {
                        if (mEventNum > 0) {
                            mEventNum--;
                        }
                        Log.e(TAG, "MSG_RF_SAVE_FREQNENCY mEventNum = " + mEventNum);
                        // A frequency of exactly 0, which every read failure returns, is saved as
                        // a failing result.
                        TestDataAssistant.saveTestData(new NfcTestData(FREQUENCY_CATEGORYNAME,
                                    mNfcFreq != 0, null, Float.toString(mNfcFreq)));
                        // Every GET step adds one to mEventNum and its SAVE step takes one away.
                        // The worker thread and the service stop only when no measurement is still
                        // waiting to be saved, so the next command starts a new service.
                        if (mEventNum == 0) {
                            mNfcThread.quitSafely();
                            stopSelf();
                        }
                        break;
                    }
                    case MSG_RF_GET_CURRENT: {
                        mEventNum++;
                        Log.e(TAG, "MSG_RF_GET_CURRENT mEventNum = " + mEventNum);
                        disableNfc();
                        mNfcCurrent = getNfcCurrent();
                        Log.e(TAG, "MSG_RF_GET_CURRENT mNfcCurrent = " + mNfcCurrent);
                        sendEmptyMessage(MSG_RF_SAVE_CURRENT);
                        break;
                    }
                    case MSG_RF_SAVE_CURRENT: {
                        if (mEventNum > 0) {
                            mEventNum--;
                        }
                        Log.e(TAG, "MSG_RF_SAVE_CURRENT mEventNum = " + mEventNum);
                        // The pass flag is only whether the current is non-zero; no range check is
                        // applied.
                        TestDataAssistant.saveTestData(
                                new NfcTestData(CURRENT_CATEGORYNAME, mNfcCurrent != 0, null
                                        , String.valueOf(mNfcCurrent)));
                        if (mEventNum == 0) {
                            mNfcThread.quitSafely();
                            stopSelf();
                        }
                        break;
                    }
                    case MSG_RF_GET_SPC: {
                        mEventNum++;
                        Log.e(TAG, "MSG_RF_GET_SPC mEventNum = " + mEventNum);
                        disableNfc();
                        mNfcSpc = getNfcSpc();
                        Log.e(TAG, "MSG_RF_GET_SPC mNfcSpc = " + mNfcSpc);
                        sendEmptyMessage(MSG_RF_SAVE_SPC);
                        break;
                    }
                    case MSG_RF_SAVE_SPC: {
                        if (mEventNum > 0) {
                            mEventNum--;
                        }
                        // Unlike frequency and current, the pass flag here is the range result
                        // from getNfcSpc, so a non-zero reading outside the bounds is saved as
                        // failing.
                        TestDataAssistant.saveTestData(
                                new NfcTestData(SPC_CATEGORYNAME, misRange, null
                                , String.valueOf(mNfcSpc)));
                        if (mEventNum == 0) {
                            mNfcThread.quitSafely();
                            stopSelf();
                        }
                        Log.e(TAG, "MSG_RF_SAVE_SPC mEventNum = " + mEventNum);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // it is killed, but a null intent still leaves mAction unchanged.
        if (intent != null) {
            mAction = intent.getAction();
            Log.e(TAG,"onStartCommand = " + intent.getAction());
        }
        if (mAction != null && (mAction.equalsIgnoreCase(NFC_FREQUENCY_ACTION))) {
            if (mHardwareMeasureHandler != null) {
               mHardwareMeasureHandler.sendEmptyMessage(MSG_RF_GET_FREQNENCY);
            }
        } else if (mAction != null && (mAction.equalsIgnoreCase(NFC_CURRENT_ACTION))) {
            if (mHardwareMeasureHandler != null) {
               mHardwareMeasureHandler.sendEmptyMessage(MSG_RF_GET_CURRENT);
            }
        } else if (mAction != null && (mAction.equalsIgnoreCase(NFC_SPC_ACTION))) {
            if (mHardwareMeasureHandler != null) {
               mHardwareMeasureHandler.sendEmptyMessage(MSG_RF_GET_SPC);
            }
        }
        // The handler is set in onCreate, which runs before any onStartCommand, so this only logs
        // an unexpected state.
        if (mHardwareMeasureHandler == null)
            Log.e(TAG, " mHardwareMeasureHandler = null ");
        return Service.START_NOT_STICKY;
    }

    private void disableNfc() {
        // NFC is switched off only when an adapter exists, NFC is on and FeliCa is not supported;
        // in every other case the measurement runs with NFC left as it is.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            if (!FelicaAdapterHelper.isSupportFelica()) {
               INfcAdapterImpl.disable();
            }
        }
    }

    private float getNfcFreq() {
        Class mOplusFeliCaManagerClass = null;
        float mNfcFreq = 0;
        Object mOplusFelicaManager = null;
        try {
            // The manager is reached only by reflection, so any missing class, missing method or
            // failing call ends up in the catch below.
            mOplusFeliCaManagerClass = Class.forName(FELICADEVICEMANAGER);
            Method mGetInstanceMethod = mOplusFeliCaManagerClass.getMethod(INSTANCE);
            mOplusFelicaManager = mGetInstanceMethod.invoke(mOplusFeliCaManagerClass);
            Log.i(TAG, "getNfcFreq mOplusFelicaManager init OK ");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // If the manager cannot be reached, 0 is returned, and the SAVE step stores it as a
            // failing result.
            return mNfcFreq;
        }
        try {
            Method oplusPnscrGetFreqMethod = mOplusFelicaManager.getClass()
                    .getDeclaredMethod("oplusPnscrGetFreq");
            // The scaling depends on whether the /dev/st21nfc node exists: there a raw 2000
            // becomes 2.0, otherwise a raw 80 becomes 80 / 40 + 12 = 14.0.
            if (isST21Chip()) {
                Log.d(TAG, "is st21 chip");
                mNfcFreq = (Integer) oplusPnscrGetFreqMethod.invoke(mOplusFelicaManager) / 1000f;
            } else {
                mNfcFreq = (Integer) oplusPnscrGetFreqMethod
                        .invoke(mOplusFelicaManager) / (float) 40 + (float) 12;
            }
            Log.i(TAG, "getNfcFreq result: " + mNfcFreq);
        } catch (Exception e) {
            // A failure here returns the 0 set above, which the SAVE step stores as a failing
            // result.
            Log.e(TAG, e.getMessage());
        }
        return mNfcFreq;
    }

    /**
     * Returns the chip current plus CURRENT_OFFSET, or 0 when the manager or its method cannot be
     * reached or the call fails.
     */
    private int getNfcCurrent() {
        Class mOplusFeliCaManagerClass = null;
        Object mOplusFelicaManager = null;
        try {
            mOplusFeliCaManagerClass = Class.forName(FELICADEVICEMANAGER);
            Method mGetInstanceMethod = mOplusFeliCaManagerClass.getMethod(INSTANCE);
            mOplusFelicaManager = mGetInstanceMethod.invoke(mOplusFeliCaManagerClass);
            Log.i(TAG, "getNfcCurrent mOplusFelicaManager init OK ");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
        try {
            Method oplusPnscrGetCurrentMethod = mOplusFelicaManager.getClass()
                    .getDeclaredMethod("oplusPnscrGetCurrent");
            // The offset is added to the chip reading, so a raw 100 is reported as 120. On failure
            // the result is 0, with no offset, and the SAVE step stores it as a failing result.
            mNfcCurrent = (Integer) oplusPnscrGetCurrentMethod.invoke(mOplusFelicaManager)
                    + CURRENT_OFFSET;
            Log.i(TAG, "Current result: " + mNfcCurrent);
            return mNfcCurrent;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the raw SPC reading and sets misRange when it lies within the bounds from
     * spc_degree.json, clearing it otherwise. Any read, parse or call failure returns 0.
     */
    private int getNfcSpc() {
        // Cleared first so that every early return of 0 leaves the SPC result marked as failing.
        misRange = false;
        Class mOplusFeliCaManagerClass = null;
        Object mOplusFelicaManager = null;
        try {
            mOplusFeliCaManagerClass = Class.forName(FELICADEVICEMANAGER);
            Method mGetInstanceMethod = mOplusFeliCaManagerClass.getMethod(INSTANCE);
            mOplusFelicaManager = mGetInstanceMethod.invoke(mOplusFeliCaManagerClass);
            Log.i(TAG, "getNfcSpc mOplusFelicaManager init OK ");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
        try {
            Method oplusPnscrTestGpFelicaSpcMethod = mOplusFelicaManager.getClass()
                    .getDeclaredMethod("oplusPnscrTestGpFelicaSpc");
            int result = (Integer) oplusPnscrTestGpFelicaSpcMethod.invoke(mOplusFelicaManager);
            Log.i(TAG, "Spc result: " + result);
            int index = 0;
            ModelNfcTest mModelNfctest = new ModelNfcTest();
            Log.i(TAG, "reading spc_degree from odm/etc/nfc/spc_degree.json");
            // If the first file reads as an empty string, the alternate path is tried; whatever
            // comes back is parsed, and bad JSON throws into the catch and returns 0.
            String mSpcJsonStr = mModelNfctest.readJsonFile("odm/etc/nfc/spc_degree.json");
            Log.d(TAG, "spcJsonStr: " + mSpcJsonStr);
            if ("".equals(mSpcJsonStr)) {
                mSpcJsonStr = mModelNfctest.readJsonFile("odm/etc/nfc/pnscr/nfc/spc_degree.json");
            }
            JSONObject mTestSpcDegreeObj = new JSONObject(mSpcJsonStr);
            JSONArray mTestSpcDegreeArry = mTestSpcDegreeObj.getJSONArray("spc_degree");
            int maxDegreeDec = 0;
            int minDegreeDec = 0;
            // Each entry overwrites both bounds, so only the last valid entry decides the range;
            // with an empty array both stay 0 and only a reading of 0 counts as in range.
            for (index = 0; index < mTestSpcDegreeArry.length(); index++) {
                JSONObject mTestItemObj = mTestSpcDegreeArry.getJSONObject(index);
                if (mTestItemObj != null) {
                    minDegreeDec  =
                            mTestItemObj  .getInt("min_degree_dec");
                    maxDegreeDec = mTestItemObj.getInt("max_degree_dec");
                }
                Log.i(TAG, "minDegreeDec = " + minDegreeDec + ", maxDegreeDec = " + maxDegreeDec);
            }
            // Both bounds are inclusive: with min 10 and max 20, a reading of 10, 15 or 20 passes,
            // while 25 fails but is still returned and saved.
            if ((minDegreeDec <= result) && (result <= maxDegreeDec)) {
                misRange = true;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }
        return 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isST21Chip() {
        // The chip type is taken only from whether this device node exists.
        File st21Device = new File("/dev/st21nfc");
        if (st21Device.exists())
            return true;
        return false;
    }
}
