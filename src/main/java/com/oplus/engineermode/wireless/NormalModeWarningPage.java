/*
 * Shows whether two settings are in their normal state, partition write protection and the ATM
 * modem mode system property, as a pass or fail icon each. A button puts both back and reboots.
 * The button's listener is registered before the icon views are looked up. This works because a
 * click can only come after onCreate has returned, by which time mMdModeImageView is set.
 */
package com.oplus.engineermode.wireless;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ATMModeHelper;

public class NormalModeWarningPage extends Activity {

    private static final String TAG = "NormalModeWarningPage";

    private ImageView mWpSwitchImageView;
    private ImageView mMdModeImageView;
    /**
     * Key of the modem mode property; an absent property is read with ATM_MODEM_MODE_NORMAL as
     * default, so it counts as normal and shows a pass icon.
     */
    private static final String ATM_MODEM_MODE_PROPERTY = "persist.vendor.atm.mdmode";
    private static final String ATM_MODEM_MODE_NORMAL = "normal";
    private Button mResetAllBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_mode_warning);
        mResetAllBtn = findViewById(R.id.reset_all_btn);
        mResetAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMLog.d("one key fix click");
                // The property is written only when it currently differs from "normal", and the
                // icon is switched to pass right away without reading the property again.
                if (!ATM_MODEM_MODE_NORMAL.equals(SystemProperties.get(ATM_MODEM_MODE_PROPERTY,
                        ATM_MODEM_MODE_NORMAL))) {
                    SystemProperties.setAsSystemServer(ATM_MODEM_MODE_PROPERTY, ATM_MODEM_MODE_NORMAL);
                    mMdModeImageView.setImageResource(R.drawable.test_pass);
                }
                // When protection is disabled and re-enabling it fails, a toast is shown and the
                // page closes before the reboot call, so the device is not restarted in that case.
                if (ATMModeHelper.isPartionWriteProtectDisabled()) {
                    if (!ATMModeHelper.resetWriteProtectState()) {
                        EMLog.d("reset partion protect failed");
                        Toast.makeText(NormalModeWarningPage.this, "reset partion protect failed", Toast.LENGTH_LONG).show();
                        NormalModeWarningPage.this.finish();
                        return;
                    }
                }
                // Reached only when protection was already on or was restored; a modem mode change
                // made above is kept either way.
                IPowerManagerImpl.reboot("reboot_eng");
            }
        });
        mWpSwitchImageView = findViewById(R.id.imageview_wp_switch);
        mMdModeImageView = findViewById(R.id.imageview_md_mode);

        // A disabled write protection is the failing state here, shown with the fail icon.
        if (ATMModeHelper.isPartionWriteProtectDisabled()) {
            mWpSwitchImageView.setImageResource(R.drawable.test_fail);
        } else {
            mWpSwitchImageView.setImageResource(R.drawable.test_pass);
        }
        if (ATM_MODEM_MODE_NORMAL.equals(SystemProperties.get(ATM_MODEM_MODE_PROPERTY, ATM_MODEM_MODE_NORMAL))) {
            mMdModeImageView.setImageResource(R.drawable.test_pass);
        } else {
            mMdModeImageView.setImageResource(R.drawable.test_fail);
        }
    }
}
