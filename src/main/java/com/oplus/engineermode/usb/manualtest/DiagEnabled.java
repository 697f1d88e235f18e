/*
 * Lets a technician switch the device's USB function set and the serial debug port from toggle
 * switches. onCreate picks the USB configuration strings from the sys.usb.configfs property and
 * hides rows that the platform or build does not use. onResume reads the live sys.usb.config value
 * and the serial port state back into the switches. Each switch change in onCheckedChanged writes
 * system properties as the system server, updates the matching Boolean field, then rereads
 * sys.usb.config so the USB switches show which configuration is active. The Boolean fields mirror
 * the switches and act as guards, so a callback whose state already matches its field writes
 * nothing.
 */
package com.oplus.engineermode.usb.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.VerifyToggleButton;
import com.oplus.engineermode.util.SerialPortDebugSwitch;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

public class DiagEnabled extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = "DiagEnabled";

    private static final String SYS_USB_CONFIGFS = "sys.usb.configfs";
    private static final String SYS_USB_CONFIG = "sys.usb.config";
    private static final String DIAG_USB_CONFIG = "diag,adb";
    private static final String ALLDIAG_USB_CONFIG = "diag,serial_smd,serial_tty,rmnet_bam,mass_storage,adb";
    private static final String ALLDIAG_USB_CONFIG_NEW = "diag,serial_cdev,rmnet,dpl,qdss,adb";
    private static final String ALLCOM_USB_CONFIG_DEFAULT_PROPERTY
            = "persist.sys.allcommode.default";
    /**
     * All-COM configuration used by the all-diag switch and compared in loadUsbConfigSwitchStatus;
     * onCreate replaces it when sys.usb.configfs is 1.
     */
    private String mAllComUsbConfig = ALLDIAG_USB_CONFIG;
    private static final String RMNET_USB_CONFIG = "diag,serial_cdev,rmnet,adb";
    private static final String RMNET_BAM_USB_CONFIG = "diag,serial_smd,rmnet_bam,adb";
    /**
     * The two RMNET strings start as different compositions, but both become RMNET_USB_CONFIG when
     * sys.usb.configfs is 1, so one sys.usb.config value then checks both switches at once.
     */
    private String mRmnetBamUsbConfig = RMNET_BAM_USB_CONFIG;
    private static final String RMNET_IPA_USB_CONFIG = "diag,serial_smd,rmnet_ipa,adb";
    private String mRmnetIpaUsbConfig = RMNET_IPA_USB_CONFIG;
    private static final String USB_CONFIG_NORMAL = "mtp,adb";
    private static final String PERSIST_SYS_ALLCOMMODE = "persist.sys.allcommode";
    private static final String PROPERTY_FOR_DISABLE_ADB_VERIFY =
            "persist.sys.adb.engineermode";
    private static final String VENDOR_USB_PERSISTENT_CONFIG_PROPERTY =
            "vendor.oplus.engineer.usb.config";
    /**
     * Pause in milliseconds passed to SystemClock.sleep between writing "none" and the next
     * sys.usb.config value; it blocks the calling thread for that long.
     */
    private static final long DELAY = 200;
    private VerifyToggleButton mDiag;
    private VerifyToggleButton mAllDiag;
    private VerifyToggleButton mRmnetBam;
    private VerifyToggleButton mRmnetIpa;
    private VerifyToggleButton mSerial;
    private VerifyToggleButton mMtp;
    private LinearLayout mDiagLayout;
    private LinearLayout mAllDiagLayout;
    private LinearLayout mRmnetBamLayout;
    private LinearLayout mRmnetIpaLayout;
    private LinearLayout mMtpLayout;
    /**
     * Last known state of each switch; onCheckedChanged compares the incoming state against these,
     * so they must be kept in step with the switches.
     */
    private Boolean mDiagEnabled = false;
    private Boolean mAllDiagEnabled = false;
    private Boolean mRmnetBamEnabled = false;
    private Boolean mRmnetIpaEnabled = false;
    private Boolean mSerialEnabled = false;
    private Boolean mMtpEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diag_enabled);

        mSerial = (VerifyToggleButton) findViewById(R.id.toggle_serial);
        mSerial.setOnCheckedChangeListener(this);

        mDiagLayout = (LinearLayout) findViewById(R.id.diag_layout);
        mDiag = (VerifyToggleButton) findViewById(R.id.toggle_diag);
        mDiag.setOnCheckedChangeListener(this);

        mAllDiagLayout = (LinearLayout) findViewById(R.id.alldiag_layout);
        mAllDiag = (VerifyToggleButton) findViewById(R.id.toggle_alldiag);
        mAllDiag.setOnCheckedChangeListener(this);

        mRmnetBamLayout = (LinearLayout) findViewById(R.id.rmnetbam_layout);
        mRmnetBam = (VerifyToggleButton) findViewById(R.id.rmnet_bam);
        mRmnetBam.setOnCheckedChangeListener(this);

        mRmnetIpaLayout = (LinearLayout) findViewById(R.id.rmnetipa_layout);
        mRmnetIpa = (VerifyToggleButton) findViewById(R.id.rmnet_ipa);
        mRmnetIpa.setOnCheckedChangeListener(this);

        mMtpLayout = (LinearLayout) findViewById(R.id.mtp_layout);
        mMtp = (VerifyToggleButton) findViewById(R.id.toggle_mtp);
        mMtp.setOnCheckedChangeListener(this);

        // getInt falls back to 0 when the property is absent, which keeps the older compositions;
        // for example configfs 1 with persist.sys.allcommode.default unset gives
        // ALLDIAG_USB_CONFIG_NEW.
        int usbConfigfsStatus = SystemProperties.getInt(SYS_USB_CONFIGFS, 0);
        if (usbConfigfsStatus == 1) {
            mAllComUsbConfig = SystemProperties.get(ALLCOM_USB_CONFIG_DEFAULT_PROPERTY,
                    ALLDIAG_USB_CONFIG_NEW);
            mRmnetBamUsbConfig = RMNET_USB_CONFIG;
            mRmnetIpaUsbConfig = RMNET_USB_CONFIG;
        }
        Log.d(LOG_TAG, "mAllComUsbConfig:" + mAllComUsbConfig);

        // With CURRENT_BOARD_PLATFORM_MTK set, the diag and RMNET rows are hidden and onResume
        // also skips loadUsbConfigSwitchStatus, leaving only the serial row and possibly MTP.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mDiagLayout.setVisibility(View.GONE);
            mAllDiagLayout.setVisibility(View.GONE);
            mRmnetBamLayout.setVisibility(View.GONE);
            mRmnetIpaLayout.setVisibility(View.GONE);
        }
        // The MTP row is shown only on factory builds.
        if (!EngineeringVersion.isFactoryVersion()) {
            mMtpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each switch is checked only when the whole property string equals its configuration, so a
     * value such as "adb", written by the MTP switch, matches none of the constant strings.
     */
    private void loadUsbConfigSwitchStatus() {
        String usbConfig = SystemProperties.get(SYS_USB_CONFIG, "");
        // The field is assigned before setChecked, so if setChecked calls back into
        // onCheckedChanged, isChecked equals the field and no property is written.
        mDiagEnabled = usbConfig.equals(DIAG_USB_CONFIG);
        mDiag.setChecked(mDiagEnabled);

        mAllDiagEnabled = usbConfig.equals(mAllComUsbConfig);
        mAllDiag.setChecked(mAllDiagEnabled);

        mRmnetBamEnabled = usbConfig.equals(mRmnetBamUsbConfig);
        mRmnetBam.setChecked(mRmnetBamEnabled);

        mRmnetIpaEnabled = usbConfig.equals(mRmnetIpaUsbConfig);
        mRmnetIpa.setChecked(mRmnetIpaEnabled);

        mMtpEnabled = usbConfig.equals(USB_CONFIG_NORMAL);
        mMtp.setChecked(mMtpEnabled);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            loadUsbConfigSwitchStatus();
        }

        // The serial state is read on every resume, whatever the platform.
        mSerialEnabled = SerialPortDebugSwitch.isSerialPortEnabled();
        mSerial.setChecked(mSerialEnabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch acts only when isChecked differs from its field, then stores the new state
        // and rereads sys.usb.config, which can uncheck other switches; for example turning diag
        // on leaves MTP unchecked because "diag,adb" is not "mtp,adb".
        int id = compoundButton.getId();
        EMLog.d(String.format(Locale.US, "%s checked, current isCheck = %s",
                compoundButton.getText(), isChecked));
        switch (id) {
            case R.id.toggle_serial:
                EMLog.d(String.format(Locale.US, "serial onChecked, isChecked = %s", isChecked));
                if (mSerialEnabled != isChecked) {
                    SerialPortDebugSwitch.setSerialPortState(isChecked);
                    mSerialEnabled = isChecked;
                }
                break;
            case R.id.toggle_diag:
                EMLog.d(String.format(Locale.US, "diag onChecked, isChecked = %s", isChecked));
                if (isChecked != mDiagEnabled) {
                    // persist.sys.allcommode follows this switch in both directions, and enabling
                    // also turns ADB on in the global settings.
                    SystemProperties.setAsSystemServer(PERSIST_SYS_ALLCOMMODE,
                            Boolean.toString(isChecked));
                    if (isChecked) {
                        android.provider.Settings.Global.putInt(getContentResolver(),
                                android.provider.Settings.Global.ADB_ENABLED, 1);
                        // Enabling writes "0" and disabling writes "1" to
                        // persist.sys.adb.engineermode.
                        SystemProperties.setAsSystemServer(PROPERTY_FOR_DISABLE_ADB_VERIFY, "0");
                        // The composition is first cleared to "none", then after DELAY the target
                        // is written; the vendor persistent property is written before
                        // sys.usb.config when enabling and after it when disabling.
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "none");
                        SystemClock.sleep(DELAY);
                        SystemProperties.setAsSystemServer(VENDOR_USB_PERSISTENT_CONFIG_PROPERTY,
                                DIAG_USB_CONFIG);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, DIAG_USB_CONFIG);
                    } else {
                        SystemProperties.setAsSystemServer(PROPERTY_FOR_DISABLE_ADB_VERIFY, "1");
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "none");
                        SystemClock.sleep(DELAY);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, USB_CONFIG_NORMAL);
                        SystemProperties.setAsSystemServer(VENDOR_USB_PERSISTENT_CONFIG_PROPERTY,
                                USB_CONFIG_NORMAL);
                    }
                    mDiagEnabled = isChecked;
                    loadUsbConfigSwitchStatus();
                }
                break;

            case R.id.toggle_alldiag:
                EMLog.d(String.format(Locale.US, "allCom onChecked, isChecked = %s", isChecked));
                if (mAllDiagEnabled != isChecked) {
                    SystemProperties.setAsSystemServer(PERSIST_SYS_ALLCOMMODE,
                            Boolean.toString(isChecked));
                    if (isChecked) {
                        android.provider.Settings.Global.putInt(getContentResolver(),
                                android.provider.Settings.Global.ADB_ENABLED, 1);
                        // Unlike diag, all-diag leaves persist.sys.adb.engineermode untouched, and
                        // turning it off writes "mtp,adb" directly without the "none" step.
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "none");
                        SystemClock.sleep(DELAY);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, mAllComUsbConfig);
                        SystemProperties.setAsSystemServer(VENDOR_USB_PERSISTENT_CONFIG_PROPERTY,
                                mAllComUsbConfig);
                    } else {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, USB_CONFIG_NORMAL);
                        SystemProperties.setAsSystemServer(VENDOR_USB_PERSISTENT_CONFIG_PROPERTY,
                                USB_CONFIG_NORMAL);
                    }
                    mAllDiagEnabled = isChecked;
                    loadUsbConfigSwitchStatus();
                }
                break;

            case R.id.rmnet_bam:
                EMLog.d(String.format(Locale.US, "rmnet_bam onChecked, isChecked = %s", isChecked));
                if (mRmnetBamEnabled != isChecked) {
                    // The RMNET switches write only sys.usb.config, touching neither the
                    // persistent properties nor the ADB setting.
                    if (isChecked) {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, mRmnetBamUsbConfig);
                    } else {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, USB_CONFIG_NORMAL);
                    }
                    mRmnetBamEnabled = isChecked;
                    loadUsbConfigSwitchStatus();
                }
                break;

            case R.id.rmnet_ipa:
                EMLog.d(String.format(Locale.US, "rmnet_ipa onChecked, isChecked = %s", isChecked));
                if (mRmnetIpaEnabled != isChecked) {
                    if (isChecked) {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, mRmnetIpaUsbConfig);
                    } else {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, USB_CONFIG_NORMAL);
                    }
                    mRmnetIpaEnabled = isChecked;
                    loadUsbConfigSwitchStatus();
                }
                break;

            case R.id.toggle_mtp:
                EMLog.d(String.format(Locale.US, "mtp onChecked, isChecked = %s", isChecked));
                if (mMtpEnabled != isChecked) {
                    // Enabling restores "mtp,adb" and turns ADB on in the global settings;
                    // disabling leaves only "adb", which matches none of the constant
                    // configuration strings in the reread.
                    if (isChecked) {
                        android.provider.Settings.Global.putInt(getContentResolver(),
                                android.provider.Settings.Global.ADB_ENABLED, 1);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "none");
                        SystemClock.sleep(DELAY);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, USB_CONFIG_NORMAL);
                    } else {
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "none");
                        SystemClock.sleep(DELAY);
                        SystemProperties.setAsSystemServer(SYS_USB_CONFIG, "adb");
                    }
                    mMtpEnabled = isChecked;
                    loadUsbConfigSwitchStatus();
                }
                break;

            default:
                break;
        }
    }
}
