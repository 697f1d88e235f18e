/*
 * Lifts the secrecy lock through an employee login: job number, password and auth code are sent
 * with the device language and IMEI to a server whose domain comes from feature options. The login
 * runs on an AsyncTask, and its response text comes back on the main thread, where the secrecy
 * service's state decides whether success or failure plus that text is shown.
 */
package com.oplus.engineermode.secrecy;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.secrecy.ISecrecyService;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.secrecy.utils.LoginUtils;
import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.AdditionalFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import java.util.Locale;

/**
 * Secrecy Login Activity.
 */

public class EmployeeDecryptionMethodActivity extends Activity {
    private static final String TAG = "EmployeeDecryptionMethodActivity";

    private EditText mJobNum;
    private EditText mLoginPassword;
    private EditText mAuthCode;
    private Button mLoginButton;
    private TextView mDecryptionTextView;
    private String mSecrecyServerDomain;

    private final View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String jobNum = mJobNum.getText().toString();
            String password = mLoginPassword.getText().toString();
            String code = mAuthCode.getText().toString();
            // All three inputs are required; otherwise a toast asks for them and nothing is sent.
            if (TextUtils.isEmpty(jobNum) ||
                    TextUtils.isEmpty(password) ||
                    TextUtils.isEmpty(code)) {
                Toast.makeText(EmployeeDecryptionMethodActivity.this,
                        R.string.login_tip, Toast.LENGTH_SHORT).show();
                return;
            }

            // Language and IMEI are captured on the UI thread before the task starts, and the IMEI
            // is passed on whatever getImei returns.
            String lang = Locale.getDefault().getLanguage();
            String imei = TelephonyDeviceInfo.getImei(EmployeeDecryptionMethodActivity.this, 0);
            AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // params follow the execute order: job number, password, code, language, IMEI;
                    // the domain is read from the field and may be empty if onCreate found none.
                    String des = LoginUtils.login(mSecrecyServerDomain,
                            getApplicationContext(), params[0], params[1], params[2], params[3],
                            params[4]);
                    Log.d(TAG, "login responseCode = " + des);
                    return des;
                }

                @Override
                protected void onPostExecute(String result) {
                    // onPostExecute runs on the main thread, so updating the views here is
                    // allowed.
                    updateDecryptionResult(result);
                }
            };
            // Each tap starts a new task; by default AsyncTask runs them one after another.
            task.execute(jobNum, password, code, lang, imei);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.job_num_login);
        setContentView(R.layout.employee_decryption);

        mJobNum = (EditText) findViewById(R.id.edit_job_num);
        mLoginPassword = (EditText) findViewById(R.id.edit_password);
        mAuthCode = (EditText) findViewById(R.id.edit_auth_code);
        mLoginButton = (Button) findViewById(R.id.login);
        mLoginButton.setOnClickListener(mLoginListener);
        mDecryptionTextView = (TextView) findViewById(R.id.decryption_result);
        // An unknown domain only shows a red notice; the login button stays active and still sends
        // requests with that value.
        mSecrecyServerDomain = AdditionalFeatureOptions.getInstance().getSecrecyDecryptServerDomain();
        if (TextUtils.isEmpty(mSecrecyServerDomain)) {
            mDecryptionTextView.setText("SERVER DOMAIN UNKNOWN");
            mDecryptionTextView.setTextColor(Color.RED);
        }
    }

    private void updateDecryptionResult(String errorMessage) {
        IBinder binder = ServiceManagerWrapper.getService("secrecy");
        ISecrecyService secrecyService = ISecrecyService.Stub.asInterface(binder);
        // Without a secrecy service nothing is updated, and the previous text stays.
        if (secrecyService != null) {
            boolean isUnlock = false;
            try {
                // State 2 reported as false counts as unlocked.
                isUnlock = !secrecyService.getSecrecyState(2);
            } catch (RemoteException e) {
                // state unknown, shown as locked
                Log.e(TAG, "getSecrecyState failed: " + e.getMessage());
            }
            if (isUnlock) {
                String decryptionSucess = getResources().getString(R.string.decryption_sucess);
                mDecryptionTextView.setText(decryptionSucess);
                mDecryptionTextView.setTextColor(Color.GREEN);
            } else {
                String decryptionFail = getResources().getString(R.string.decryption_fail);
                // The failure text puts the login response on a second line; a null response
                // prints as the word null.
                mDecryptionTextView.setText(String.format(Locale.US, "%s\n%s",
                        decryptionFail, errorMessage));
                mDecryptionTextView.setTextColor(Color.RED);
            }
        }
    }
}
