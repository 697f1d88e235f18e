/*
 * Extracts the text of the first record of the first NDEF message carried by an NFC intent.
 * readNfcRecord returns null when the intent has no tag, when there are no NDEF messages, or when
 * the first record is not a well-known text record or fails to parse. parseTextRecord decodes a
 * text record's payload and can also be called on its own.
 */
package com.oplus.engineermode.util;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NfcRecordUtil {
    private static final String TAG = "NfcDataUtil";

    public static String readNfcRecord(Intent intent) {
        Tag tag = null;
        String record = null;
        try {
            // A ClassCastException from the wrong extra type is logged, and the intent is treated
            // as having no tag.
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } catch (ClassCastException e) {
            Log.i(TAG, "Exception = " + e.toString());
        }
        if (tag != null) {
            for (String szTag : tag.getTechList()) {
                Log.i(TAG, "Intent tag = " + szTag);
            }

            Parcelable[] ndefMessages = null;
            try {
                ndefMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            } catch (ClassCastException e) {
                Log.i(TAG, "Exception = " + e.toString());
            }
            // This array stays empty when no messages were delivered, so tempMsg[0] below throws
            // and is caught, and the method returns null.
            NdefMessage tempMsg[] = new NdefMessage[0];

            if(ndefMessages != null) {
                Log.i(TAG, "getNdefMsg = ndef format");
                tempMsg = new NdefMessage[ndefMessages.length];
                for (int i = 0; i < ndefMessages.length; i++) {
                    tempMsg[i] = (NdefMessage) ndefMessages[i];
                    Log.i(TAG, "i = " + i + ", ndefMessages = " + tempMsg[i].toString());
                }
            } else {
                Log.i(TAG, "getNdefMsg unknown format");
            }

            try {
                // Only the first record of the first message is decoded; any other messages are
                // just logged above.
                record = parseTextRecord(tempMsg[0].getRecords()[0]);
                Log.i(TAG, "textRecord = " + record);
            } catch (Exception e) {
                Log.i(TAG, "Exception = " + e.toString());
            }
        }
        return record;
    }

    /**
     * Returns null for any record that is not of the well-known RTD_TEXT type, and throws
     * IllegalArgumentException when the payload cannot be decoded.
     */
    public static String parseTextRecord(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }

        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            byte[] payload = ndefRecord.getPayload();
            // Bit 7 of the status byte selects the encoding and the low six bits give the language
            // code length. Example: payload 0x02,'e','n','H','i' means UTF-8, language "en", and
            // text "Hi" at offset 3 with length 2.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0x3f;
            String languageCode = new String(payload, 1, languageCodeLength, StandardCharsets.US_ASCII);
            Log.i(TAG, "languageCode = " + languageCode);
            return new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        } catch (Exception e) {
            // An empty payload or a language length running past the end of the payload ends up
            // here, and the exception's cause is not kept.
            throw new IllegalArgumentException();
        }
    }
}
