/*
 * Shows the fingerprint sensor id and, when one is reported, a version string. Each time the
 * activity resumes, it reads the id from FingerprintHelper and shows it in the module view. The
 * id's prefix then decides which system property supplies the version.
 */
package com.oplus.engineermode.fingerprint.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.util.SystemProperties;

public class FingerprintModuleActivity extends Activity {
    private static final String TAG = "FingerprintModuleActivity";

    private TextView mModuleTextView;
    private TextView mVersionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_module_layout);
        mModuleTextView = findViewById(R.id.fp_module_tv);
        mVersionTextView = findViewById(R.id.fp_version_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String fingerprintId = FingerprintHelper.getFingerprintId();
        mModuleTextView.setText(fingerprintId);

        // With no id there is nothing to choose a version property by, so the version view keeps
        // whatever state the layout gave it.
        if (TextUtils.isEmpty(fingerprintId)) {
            return;
        }

        String version = "";
        // Ids starting with "E_" read the algo version property; any other non-empty id, for
        // example one starting with "G_", reads the gf package version property.
        if (fingerprintId.startsWith("E_")) {
            version = SystemProperties.get("oplus.fingerprint.algo.version", "");
        } else {
            version = SystemProperties.get("oplus.fingerprint.gf.package.version", "");
        }

        // The version view is made visible only when the chosen property is non-empty.
        if (!TextUtils.isEmpty(version)) {
            mVersionTextView.setVisibility(View.VISIBLE);
            mVersionTextView.setText(version);
        }
    }
}
