/*
 * Handles shell commands that store and read back encoded records in two engineer data slots: one
 * holds a reserve NV ID, the other a certification record with a net name and scrambling code.
 * Update commands take one Base64 argument, check it through MESDecryptTool, decode it into a
 * zero-filled 512-byte buffer and save that buffer. Query commands read the slot, Base64-encode a
 * fixed-length prefix and run the same decrypt and verify step before reporting one field. Every
 * handled command answers with an OK or FAIL message, and unrecognized commands get null.
 */
package com.oplus.engineermode.assistant.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.development.base.CertificationDecryptResult;
import com.oplus.engineermode.development.base.MESDecryptTool;
import com.oplus.engineermode.development.base.NVIDDecryptResult;
import com.oplus.engineermode.impl.OplusEngineerManager;

import java.util.Base64;
import java.util.Locale;

public class MESRequestHandler extends EngineerShellCommand {
    private static final String TAG = "MESRequestHandler";
    /**
     * Engineer data slot for the NV ID record; both the update and the query command use it.
     */
    private static final int ENG_AUTOTEST_RESERVE_NV = 1000103;
    /**
     * Size of every buffer written to either slot; shorter payloads are padded with zero bytes.
     */
    private static final int NV_FILE_SIZE = 512;

    /**
     * Slot for the certification record; the net name and scrambling code queries both read this
     * one slot.
     */
    private static final int ENG_AUTOTEST_NET_NAME = 1000105;

    public MESRequestHandler(Context context) {
        super(context);
    }

    @Override
    protected EngineerShellCommandResult onCommand(String command) {
        switch (command) {
            case "--query_reserve_nv_id": {
                byte[] data = OplusEngineerManager.readEngineerData(ENG_AUTOTEST_RESERVE_NV);
                if (data != null) {
                    // Only the first 352 bytes of the slot are Base64-encoded and passed to the
                    // decrypt step, leaving the rest of the 512-byte buffer out.
                    byte[] dataTemp = new byte[352];
                    System.arraycopy(data, 0, dataTemp, 0, 352);
                    Base64.Encoder base64en = Base64.getEncoder();
                    String encodeStr = base64en.encodeToString(dataTemp);
                    NVIDDecryptResult decryptResult = MESDecryptTool.decryptNVID(encodeStr);
                    // A result that fails verification falls through to the shared FAIL reply, as
                    // does a null read of the slot.
                    if (MESDecryptTool.NVIDDecryptResultVerify(decryptResult)) {
                        return new EngineerShellCommandResult(true, "OK:" + "NV ID:" + decryptResult.getDecryptNVID());
                    }
                }
                return new EngineerShellCommandResult(true, "FAIL:" + "NV ID:" + "ERROR");
            }
            case "--update_reserve_nv_id": {
                // The argument is the Base64 record itself; it is verified in encoded form before
                // it is decoded for storage.
                String nvResult = getNextArg();
                if (!TextUtils.isEmpty(nvResult)) {
                    String decryptNVID;
                    NVIDDecryptResult decryptResult = MESDecryptTool.decryptNVID(nvResult);
                    if (MESDecryptTool.NVIDDecryptResultVerify(decryptResult)) {
                        // The decoded bytes go to the front of a zero-filled 512-byte buffer, e.g.
                        // a 300-byte record leaves 212 zero bytes after it.
                        byte[] content = new byte[NV_FILE_SIZE];
                        byte[] nvIdContent = Base64.getDecoder().decode(nvResult);
                        System.arraycopy(nvIdContent, 0, content, 0, nvIdContent.length);
                        if (OplusEngineerManager.saveEngineerData(ENG_AUTOTEST_RESERVE_NV, content, NV_FILE_SIZE)) {
                            return new EngineerShellCommandResult(true, String.format(Locale.US, "OK:NV ID %s Save Okay", decryptResult.getDecryptNVID()));
                        } else {
                            decryptNVID = "signContentData save failed";
                        }
                    } else {
                        decryptNVID = "decryptResult verify failed";
                    }
                    // Only the reason is logged; the caller sees the same generic save failure
                    // whichever check failed.
                    Log.i(TAG, decryptNVID);
                }
                // An empty or missing argument also lands here, without any log line.
                return new EngineerShellCommandResult(true, "FAIL:NV ID Save Fail");
            }
            case "--update_reserve_certification_info": {
                String certificationCommand = getNextArg();
                if (!TextUtils.isEmpty(certificationCommand)) {
                    // Same verify, pad and save steps as the NV ID update, but written to the
                    // certification slot.
                    CertificationDecryptResult decryptResult = MESDecryptTool.decryptCertification(certificationCommand);
                    if (MESDecryptTool.CertificationDecryptResultVerify(decryptResult)) {
                        byte[] content = new byte[NV_FILE_SIZE];
                        byte[] certificationContent = Base64.getDecoder().decode(certificationCommand);
                        System.arraycopy(certificationContent, 0, content, 0, certificationContent.length);
                        if (OplusEngineerManager.saveEngineerData(ENG_AUTOTEST_NET_NAME, content, NV_FILE_SIZE)) {
                            String result = String.format(Locale.US, "OK:NetName %s and ScramblingCode %s Save Okay",
                                    decryptResult.getNetName(), decryptResult.getScramblingCode());
                            return new EngineerShellCommandResult(true, result);
                        } else {
                            Log.i(TAG, "signContentData save failed");
                        }
                    } else {
                        Log.i(TAG, "decryptResult verify failed");
                    }
                }
                return new EngineerShellCommandResult(true, "FAIL:Certification Info Save Fail");
            }
            case "--query_reserve_scrambling_code": {
                byte[] data = OplusEngineerManager.readEngineerData(ENG_AUTOTEST_NET_NAME);
                if (data != null) {
                    // 464 bytes of the certification slot are encoded and decrypted; the net name
                    // query repeats this same read and differs only in which field it reports.
                    byte[] dataTemp = new byte[464];
                    System.arraycopy(data, 0, dataTemp, 0, 464);
                    Base64.Encoder base64en = Base64.getEncoder();
                    String encodeStr = base64en.encodeToString(dataTemp);
                    CertificationDecryptResult decryptResult = MESDecryptTool.decryptCertification(encodeStr);
                    if (MESDecryptTool.CertificationDecryptResultVerify(decryptResult)) {
                        return new EngineerShellCommandResult(true, "OK:" + "ScramblingCode:" + decryptResult.getScramblingCode());
                    }
                }
                return new EngineerShellCommandResult(true, "FAIL:" + "ScramblingCode:" + "ERROR");
            }
            case "--query_reserve_net_name": {
                byte[] data = OplusEngineerManager.readEngineerData(ENG_AUTOTEST_NET_NAME);
                if (data != null) {
                    byte[] dataTemp = new byte[464];
                    System.arraycopy(data, 0, dataTemp, 0, 464);
                    Base64.Encoder base64en = Base64.getEncoder();
                    String encodeStr = base64en.encodeToString(dataTemp);
                    CertificationDecryptResult decryptResult = MESDecryptTool.decryptCertification(encodeStr);
                    if (MESDecryptTool.CertificationDecryptResultVerify(decryptResult)) {
                        return new EngineerShellCommandResult(true, "OK:" + "NetName:" + decryptResult.getNetName());
                    }
                }
                return new EngineerShellCommandResult(true, "FAIL:" + "NetName:" + "ERROR");

            }
            default:
                // Null instead of a result for any command this handler does not recognize.
                return null;
        }
    }
}
