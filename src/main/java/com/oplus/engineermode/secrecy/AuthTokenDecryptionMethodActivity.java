/*
 * Lets a user lift the secrecy lock with an auth token. The screen shows the device IMEI and a
 * rounded hexadecimal time stamp; on tap, both go with the typed token to the secrecy service's
 * dumpsys as a config string plus token. The outcome comes from querying the service's secrecy
 * state afterwards, and the dumpsys output is shown only on failure.
 */
package com.oplus.engineermode.secrecy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.secrecy.ISecrecyService;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

public class AuthTokenDecryptionMethodActivity extends Activity {

    private String TAG = "AuthTokenDecryptionMethodActivity";
    private EditText mAuthToken;
    private TextView mImeiTextView;
    private TextView mStampView;
    private TextView mDecryptionTextView;
    private String DECRYPTION_SUCESS;
    private String DECRYPTION_FAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.auth_token_decrypt);
        setContentView(R.layout.auth_token_decryption);

        mAuthToken = findViewById(R.id.auth_token);
        mImeiTextView = findViewById(R.id.imei);
        String imei = TelephonyDeviceInfo.getImei(this, 0);
        // Without an IMEI the view keeps its layout text, and decrypt later does nothing if that
        // text is empty.
        if (!TextUtils.isEmpty(imei)) {
            mImeiTextView.setText(imei);
        }
        // Rounds the time in milliseconds to a multiple of 0x400000 by adding 0x1fffff and then
        // clearing the low 22 bits, and the mask also clears the sign bit: 0x300000 becomes
        // 0x400000, while 0x100000 becomes 0.
        long now = System.currentTimeMillis() + 0x001fffff;
        now = now & 0x7fffffffffc00000L;
        mStampView = (TextView) findViewById(R.id.time_stamp);
        // Shown as lowercase hex without a prefix, and this text, not the raw time, is what
        // decrypt sends as the stamp.
        mStampView.setText(String.format("%x", now));

        View decryptButton = findViewById(R.id.decrypt);
        decryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imei = mImeiTextView.getText().toString();
                String stamp = mStampView.getText().toString();
                String token = mAuthToken.getText().toString();
                // Values are read back from the views at tap time, so the request uses whatever
                // the fields show then.
                decrypt(AuthTokenDecryptionMethodActivity.this, imei, stamp, token);
            }
        });

        mDecryptionTextView = (TextView) findViewById(R.id.decryption_result);
        DECRYPTION_SUCESS = getResources().getString(R.string.decryption_sucess);
        DECRYPTION_FAIL = getResources().getString(R.string.decryption_fail);
    }

    private void decrypt(Context context, String imei, String stamp, String token) {
        // Any empty field skips the request and leaves the result text unchanged.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(stamp) || TextUtils.isEmpty(token)) {
            return;
        }
        // Fields are joined with dots, for example
        // imei=123.unlock_type=id.encrypt_all=false.stamp=400000.
        String config = "imei=" + imei
                + ".unlock_type=id"
                + ".encrypt_all=false"
                + ".stamp=" + stamp;
        // Passes -config, the config string and the token to the secrecy service's dumpsys; the
        // returned text is kept only to show on failure.
        String result = DumpsysHelper.dumpsysImpl(context, "secrecy", new String[]{"-config", config, token});
        updateDecryptionResult(result);
    }

    private void updateDecryptionResult(String errorMessage) {
        // Success is judged by the service's state, not by the dumpsys output.
        IBinder binder = ServiceManagerWrapper.getService("secrecy");
        ISecrecyService secrecyService = ISecrecyService.Stub.asInterface(binder);

        boolean isUnlock = true;
        try {
            // State 2 reported as false counts as unlocked.
            isUnlock = !secrecyService.getSecrecyState(2);
        } catch (RemoteException e) {
            // state unknown, shown as unlocked
        }
        if (isUnlock) {
            mDecryptionTextView.setText(DECRYPTION_SUCESS);
            mDecryptionTextView.setTextColor(Color.GREEN);
        } else {
            mDecryptionTextView.setText(DECRYPTION_FAIL + "\n" + errorMessage);
            mDecryptionTextView.setTextColor(Color.RED);
        }
    }
}
