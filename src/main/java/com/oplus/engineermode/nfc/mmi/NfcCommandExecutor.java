/*
 * Runs a tag-reading MMI test through three command numbers. The first turns NFC on, enables
 * reader-mode polling and opens the manual NFC test screen in read-label mode. The second reports
 * whether a tag was read, from a persisted system property. The third disables polling and returns
 * to the home screen. Each answers NOT_SUPPORT on builds without NFC, and handleCommand sends one
 * response per request.
 */
package com.oplus.engineermode.nfc.mmi;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Binder;
import android.os.IBinder;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class NfcCommandExecutor extends CommandExcutor {
    private static final String TAG = "NfcCommandExecutor";
    private static final String NFC_SERVICE_BINDER_NAME = "nfc";
    private static final String PERSIST_SYS_NFC_READ_LABEL = "persist.sys.nfc_read_label";
    private static final String NFC_READ_LABEL_DEFAULT = "0";
    /**
     * Reader-mode flags passed to setReaderMode: 0 when polling is turned on, 0x1000 when it is
     * turned off.
     */
    private static final int ENABLE_POLLING_FLAGS = 0;
    private static final int DISABLE_POLLING_FLAGS = 0x1000;
    private static final String PACKAGE_COM_OPLUS_ENGINEERMODE = "com.oplus.engineermode";
    private static final String CLASS_MANUALTEST_NFC_TEST =
            "com.oplus.engineermode.nfc.manualtest.NfcTest";
    private Context mContext;
    /**
     * A single static token shared by all instances. It is passed to setReaderMode for both the on
     * and the off call.
     */
    private static final IBinder nfcInterfaceToken = new Binder();
    private NfcManager mNfcManager;
    private NfcAdapter mNfcAdapter;

    public NfcCommandExecutor(Context context) {
        super(context);
        mContext = context;
        // NfcManager is looked up once here. If it is null, the start command only logs and never
        // sets PASS.
        mNfcManager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
        // PASS is set only when the NFC service, a default adapter and the enable call all
        // succeed. Each failure branch only logs, leaving the response without a result.
        case 4194305:
            if (!ProjectFeatureOptions.NFC_SUPPORTED) {
                Log.i(TAG, "nfc not support");
                response.setResult(MMICommandResult.NOT_SUPPORT);
                response.setCompatibleResponseResult(false);
            } else {
                if (mNfcManager != null) {
                    mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
                    if (mNfcAdapter != null) {
                        if (INfcAdapterImpl.enable()) {
                            startReadTag();
                            response.setResult(MMICommandResult.PASS);
                            response.setCompatibleResponseResult(true);
                        } else {
                            Log.i(TAG, "enable nfc fail");
                        }
                    } else {
                        Log.i(TAG, "nfc not available");
                    }
                } else {
                    Log.i(TAG, "nfc service not found");
                }
            }
            break;
        case 4194306:
            if (!ProjectFeatureOptions.NFC_SUPPORTED) {
                Log.i(TAG, "nfc not support");
                response.setResult(MMICommandResult.NOT_SUPPORT);
                response.setCompatibleResponseResult(false);
            } else {
                // The compatible result is always true; the read outcome travels in the PASS/FAIL
                // result and as byte data, each from its own property read.
                response.setResult(getReadTagData() ?
                        MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(true);
                response.setCompatibleResponseData(Utils.toByteArray(getReadTagData()));
            }
            break;
        case 4194307:
            if (!ProjectFeatureOptions.NFC_SUPPORTED) {
                Log.i(TAG, "nfc not support");
                response.setResult(MMICommandResult.NOT_SUPPORT);
                response.setCompatibleResponseResult(false);
            } else {
                stopReadTag();
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
            }
            break;
        default:
            break;
        }
        sendResponse(response);
    }

    private boolean getReadTagData() {
        boolean passFlag =
                "1".equals(SystemProperties.get(PERSIST_SYS_NFC_READ_LABEL,
                        NFC_READ_LABEL_DEFAULT));
        Log.i(TAG, "passFlag:" + passFlag);
        return passFlag;
    }

    /**
     * Polling is switched on before the test screen opens. NEW_TASK lets an activity start from a
     * non-Activity context, SINGLE_TOP reuses the screen if it is on top, and NO_HISTORY keeps it
     * off the back stack.
     */
    private void startReadTag() {
        notifyNfcService(true);
        Intent intnet = new Intent();
        intnet.putExtra("isreadlabelmode", 1);
        intnet.setClassName(PACKAGE_COM_OPLUS_ENGINEERMODE, CLASS_MANUALTEST_NFC_TEST);
        intnet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intnet);
        // Resets the read flag to "0" right after launching, so a later result command passes only
        // if the property is set to "1" after this point.
        SystemProperties.setAsSystemServer(PERSIST_SYS_NFC_READ_LABEL, NFC_READ_LABEL_DEFAULT);
    }

    /**
     * Disables polling first, then brings up the home screen with a main/home intent.
     */
    private void stopReadTag() {
        notifyNfcService(false);
        Intent intnet = new Intent(Intent.ACTION_MAIN);
        intnet.addCategory(Intent.CATEGORY_HOME);
        intnet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mContext.startActivity(intnet);
    }

    /**
     * Maps the boolean to one of the two polling flag values and hands it to setReaderMode with
     * the shared token.
     */
    private void notifyNfcService(boolean enable) {
        int flags = enable ? ENABLE_POLLING_FLAGS : DISABLE_POLLING_FLAGS;
        Log.i(TAG, "Setting NFC reader mode to  " +
                (enable ? "ENABLE_POLLING" : "DISABLE_POLLING"));
        INfcAdapterImpl.setReaderMode(nfcInterfaceToken, null, flags, null);
    }
}
