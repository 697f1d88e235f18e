/*
 * Handles numbered MMI test commands for NFC: handleCommand maps each request to a response, runs
 * the branch for the command number, and sends that response once at the end, including for
 * numbers it does not handle. The helpers switch NFC on or off, toggle NDEF push together with a
 * beam system setting, and read or write the global settings that list and select the
 * card-emulation secure element. Each NFC-toggling helper refreshes the shared mNfcAdapter field
 * from the system before using it. The exit command only turns NFC off if an earlier command has
 * already filled that field. Fixed sleeps follow state changes, before the response is sent.
 */
package com.oplus.engineermode.nfc.mmi;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.nfc.base.FelicaAdapterHelper;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class NFCCmdExcutor extends CommandExcutor {
    private static final String TAG = "NFCCmdExcutor";

    /**
     * Values written to the beam system setting: FLAG_OFF when NDEF push is turned off, FLAG_ON
     * when it is turned on.
     */
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;

    private static final int SLEEP_50_MILLIS = 50;
    private static final int SLEEP_100_MILLIS = 100;

    /**
     * System property read by getReadTagData; only the value "1" counts as a passed tag read, and
     * "0" is the fallback when the property is unset.
     */
    private static final String PERSIST_SYS_NFC_READ_LABEL = "persist.sys.nfc_read_label";
    private static final String NFC_READ_LABEL_DEFAULT = "0";

    /**
     * Global settings keys: NFC_MULTISE_ACTIVE holds the name of the selected secure element, and
     * NFC_MULTISE_LIST a comma-separated list of available ones that getCardEmulationList parses.
     */
    private static final String NFC_MULTISE_ACTIVE = "nfc_multise_active";
    private static final String NFC_MULTISE_LIST = "nfc_multise_list";
    private static final String OPLUS_ANDROID_BEAM_ENABLED =
            "oplus_android_beam_enabled";

    /**
     * Names written to NFC_MULTISE_ACTIVE and matched against entries of NFC_MULTISE_LIST.
     */
    private static final String SETTING_STR_EMBEDDED_SE = "Embedded SE";
    private static final String SETTING_STR_OFF = "Off";
    private static final String SETTING_STR_SIM1 = "SIM1";
    private static final String SETTING_STR_SIM2 = "SIM2";

    /**
     * Shared adapter handle, refreshed by each NFC helper and cleared by the exit command; it
     * stays null until a helper runs while the NFC system service exists.
     */
    private NfcAdapter mNfcAdapter = null;

    private Context mContext = null;

    public NFCCmdExcutor(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The response is created from the request before the switch, so an unhandled command number
     * still gets a response, just without a result set by any branch.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        switch (cmd) {
        // Turns on NFC and NDEF push. Builds without NFC support answer NOT_SUPPORT with a false
        // compatible result instead.
        case 257:
            Log.d(TAG, "Enter MMI NFC_TEST");
            if (!ProjectFeatureOptions.NFC_SUPPORTED) {
                response.setResult(MMICommandResult.NOT_SUPPORT);
                response.setCompatibleResponseResult(false);
            } else {
                NfcManager mNfcManager =
                        (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
                // mNfcAdapter is refreshed only when the NFC service exists; without it
                // openNfcSwitch is skipped, yet the beam step and PASS still follow.
                if (mNfcManager != null) {
                    mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
                    Log.d(TAG, "Enable MMI NFC");
                    openNfcSwitch();
                }
                enableAndroidBeam();
                putThreadIntoSleep(SLEEP_50_MILLIS);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
            }
            break;

        // Turns NFC off only if mNfcAdapter was filled earlier and the device has no Felica
        // support, then clears the field. NDEF push is disabled afterwards even on builds without
        // NFC support.
        case 259:
            if (!ProjectFeatureOptions.NFC_SUPPORTED) {
                response.setResult(MMICommandResult.NOT_SUPPORT);
                response.setCompatibleResponseResult(false);
            } else {
                if (mNfcAdapter != null &&
                        !FelicaAdapterHelper.isSupportFelica()) {
                    INfcAdapterImpl.disable();
                    mNfcAdapter = null;
                }
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
            }
            disableAndroidBeam();
            Log.d(TAG, "Exit MMI NFC_TEST");
            break;

        // Selects the embedded secure element: NFC on, NDEF push off, then the active setting is
        // overwritten unconditionally. This branch always reports PASS and does not check NFC
        // support.
        case 280:
            Log.d(TAG, "Enter MMI FM_AT_NFC_EMBEDDED_SE_TEST");
            openNfcSwitch();
            disableAndroidBeam();
            Settings.Global.putString(mContext.getContentResolver(),
                    NFC_MULTISE_ACTIVE, SETTING_STR_EMBEDDED_SE);
            putThreadIntoSleep(SLEEP_100_MILLIS);
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;

        case 263:
            Log.d(TAG, "Enter MMI FM_AT_NFC_SIMULATE_SIMCARD_1");
            TelephonyManager mTelephonyManager =
                    (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
            boolean sim0Exist;
            // Dual-SIM builds check slot 0 only; other builds use the default SIM. Any state other
            // than ABSENT counts as a present SIM.
            if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                sim0Exist =
                        mTelephonyManager.getSimState(0) != TelephonyManager.SIM_STATE_ABSENT;
            } else {
                sim0Exist =
                        mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
            }
            openNfcSwitch();
            boolean se0Exist = false;
            // se0Exist becomes true only if SIM1 is among the listed secure elements; a null list,
            // meaning the setting is unset, leaves it false.
            String[] emulation_list = getCardEmulationList();
            if (emulation_list != null && emulation_list.length > 0) {
                for (int i = 0; i < emulation_list .length; i++) {
                    if (emulation_list[i].equals(SETTING_STR_SIM1)) {
                        se0Exist = true;
                        break;
                    }
                }
            }
            Log.i(TAG, "FM_AT_NFC_SIMULATE_SIMCARD_1 :"
                    + "sim0Exist = " + sim0Exist
                    + " se0Exist = " + se0Exist);
            disableAndroidBeam();
            // PASS needs both a present SIM in slot 0 and a SIM1 secure element; either missing
            // gives FAIL with a false compatible result.
            if (sim0Exist && se0Exist) {
                String activeMode =
                        Settings.Global.getString(mContext.getContentResolver(),
                                NFC_MULTISE_ACTIVE);
                Log.i(TAG, "FM_AT_NFC_SIMULATE_SIMCARD_1 :"
                        + "activeMode = " + activeMode);
                // The setting is written, and the 100 ms wait taken, only when it differs. A
                // repeat command while SIM1 is already active skips both.
                if (!SETTING_STR_SIM1.equals(activeMode)) {
                    Settings.Global.putString(mContext.getContentResolver(),
                            NFC_MULTISE_ACTIVE, SETTING_STR_SIM1);
                    putThreadIntoSleep(SLEEP_100_MILLIS);
                }
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
            } else {
                response.setResult(MMICommandResult.FAIL);
                response.setCompatibleResponseResult(false);
            }
            break;

        case 264:
            Log.d(TAG, "Enter MMI FM_AT_NFC_SIMULATE_SIMCARD_2");
            TelephonyManager tm =
                    (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
            boolean sim1Exist = false;
            // Slot 1 is checked only on dual-SIM builds; on other builds sim1Exist stays false, so
            // this command always ends in FAIL there.
            if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                if (tm.getSimState(1) == TelephonyManager.SIM_STATE_ABSENT)
                    sim1Exist = false;
                else
                    sim1Exist = true;
            }
            openNfcSwitch();
            boolean se1Exist = false;
            String[] emulation_list0 = getCardEmulationList();
            if (emulation_list0 != null && emulation_list0.length > 0) {
                for (int i = 0; i < emulation_list0.length; i++) {
                    if (emulation_list0[i].equals(SETTING_STR_SIM2)) {
                        se1Exist = true;
                        break;
                    }
                }
            }
            Log.i(TAG,
                    "FM_AT_NFC_SIMULATE_SIMCARD_2 :" + "sim1Exist = "
                            + sim1Exist + " ; se1Exist = " + se1Exist);
            disableAndroidBeam();
            if (sim1Exist && se1Exist) {
                String activeMode =
                        Settings.Global.getString(mContext.getContentResolver(),
                                NFC_MULTISE_ACTIVE);
                Log.i(TAG, "SIMULATE_SIMCARD2 :" + "activeMode = " + activeMode);
                // Same pattern as the SIM1 branch: write SIM2 and wait only when another element,
                // or none, is active.
                if (!SETTING_STR_SIM2.equals(activeMode)) {
                    Settings.Global.putString(mContext.getContentResolver(),
                            NFC_MULTISE_ACTIVE, SETTING_STR_SIM2);
                    putThreadIntoSleep(SLEEP_100_MILLIS);
                }
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
            } else {
                response.setResult(MMICommandResult.FAIL);
                response.setCompatibleResponseResult(false);
            }
            break;

        // Turns NFC off and always reports PASS. The switch-off itself is skipped when no adapter
        // is found or the device supports Felica.
        case 265:
            closeNfcSwtich();
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            Log.d(TAG, "Exit NFC_SIMULATE_SIMCARD_TEST");
            break;
        // The compatible result is always true here. The outcome of the tag read is carried in the
        // PASS/FAIL result and, as a byte, in the data. getReadTagData is called twice, once for
        // each.
        case 258:
            response.setResult(getReadTagData() ?
                    MMICommandResult.PASS : MMICommandResult.FAIL);
            response.setCompatibleResponseResult(true);
            response.setCompatibleResponseData(Utils.toByteArray(getReadTagData()));
            break;
        default:
            break;
        }
        sendResponse(response);
    }

    /**
     * Refreshes mNfcAdapter and disables NFC unless Felica is supported. Unlike the exit command,
     * it leaves the field set afterwards.
     */
    private void closeNfcSwtich() {
        NfcManager mNfcManager = (NfcManager) mContext
                .getSystemService(Context.NFC_SERVICE);
        if (mNfcManager != null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        }
        if (mNfcAdapter != null &&
                !FelicaAdapterHelper.isSupportFelica()) {
            INfcAdapterImpl.disable();
        }
    }

    /**
     * Turns NDEF push off only when the adapter reports it on, writing FLAG_OFF to the beam
     * setting first. If the NFC service is missing, the adapter stored by an earlier call is used
     * instead.
     */
    private void disableAndroidBeam() {
        NfcManager mNfcManager =
                (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        if (mNfcManager != null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        }
        if (mNfcAdapter != null && mNfcAdapter.isNdefPushEnabled()) {
            android.provider.Settings.System.putInt(
                    mContext.getContentResolver(),
                    OPLUS_ANDROID_BEAM_ENABLED,
                    FLAG_OFF);
            INfcAdapterImpl.disableNdefPush();
        }
    }

    /**
     * Mirror of disableAndroidBeam: acts only when NDEF push is off, writing FLAG_ON and then
     * enabling push.
     */
    private void enableAndroidBeam() {
        NfcManager mNfcManager =
                (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        if (mNfcManager != null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        }
        if (mNfcAdapter != null && !mNfcAdapter.isNdefPushEnabled()) {
            android.provider.Settings.System.putInt(
                    mContext.getContentResolver(),
                    OPLUS_ANDROID_BEAM_ENABLED,
                    FLAG_ON);
            INfcAdapterImpl.enableNdefPush();
        }
    }

    /**
     * Returns null when NFC_MULTISE_LIST is unset. String.split drops trailing empty strings
     * before the last entry is removed. So "SIM1,SIM2,X" gives {"SIM1","SIM2"}, while "SIM1,SIM2,"
     * gives just {"SIM1"}, and a value without a comma gives an empty array.
     */
    private String[] getCardEmulationList() {
        String mEmulationStr =
                Settings.Global.getString(mContext.getContentResolver(),
                        NFC_MULTISE_LIST);
        if (mEmulationStr == null) {
            return null;
        } else {
            String[] mEmulationList = mEmulationStr.split("[,]");
            // The last entry of the stored list is left out.
            String[] listItems = new String[mEmulationList.length - 1];
            for (int i = 0; i < mEmulationList.length - 1; i++) {
                listItems[i] = mEmulationList[i];
                Log.d(TAG, "emulation list  " + i + " " + listItems[i]);
            }
            return listItems;
        }
    }

    /**
     * True only when the property is exactly "1"; the default "0" and any other value read as
     * false.
     */
    private boolean getReadTagData() {
        boolean passFlag =
                "1".equals(SystemProperties.get(PERSIST_SYS_NFC_READ_LABEL,
                          NFC_READ_LABEL_DEFAULT));
        Log.i(TAG, "passFlag:" + passFlag);
        return passFlag;
    }

    /**
     * Enables NFC and then waits 100 ms. Both are skipped when no adapter is found or the device
     * supports Felica.
     */
    private void openNfcSwitch() {
        NfcManager mNfcManager =
                (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        if (mNfcManager != null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        }
        if (mNfcAdapter != null && !FelicaAdapterHelper.isSupportFelica()) {
            INfcAdapterImpl.enable();
            putThreadIntoSleep(SLEEP_100_MILLIS);
        }
    }

    /**
     * Sleeps for the given milliseconds. If interrupted, it returns early and restores the
     * thread's interrupt flag so callers can still see it.
     */
    private void putThreadIntoSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
