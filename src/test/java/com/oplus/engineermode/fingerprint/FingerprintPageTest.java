/*
 * Reaches the fingerprint page the way a user does: EngineerModeMain is started, its pager is
 * moved to the hardware tab, the fingerprint entry is clicked and the intent this produces is
 * started. setUp keeps that intent, so a test can change a property and call openPage to build a
 * new page that reads it. Tests then check which entries the page lists, open the module info and
 * QR code screens, and feed a QR reply to the sensor task through FingerprintDevice.
 */
package com.oplus.engineermode.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.fingerprint.manualtest.FingerprintModuleActivity;
import com.oplus.engineermode.fingerprint.modeltest.FingerprintQRTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The fingerprint page of the hardware tab, on an optical-sensor phone whose secrecy service
 * reports the device as locked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintPageTest {
    /**
     * Kept from setUp so openPage can start another page after a test overrides a property.
     */
    private Intent mPageIntent;
    private EngineerFragmentContainer mPageActivity;
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        ShadowSystemProperties.override("oplus.fingerprint.qrcode.support", "true");
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "E_520");
        ShadowSystemProperties.override("oplus.fingerprint.algo.version", "ALGO_3.1");
        // Added before PhoneHost.start, since FingerprintDevice.addSystemFeature needs the feature
        // in place before the application is created.
        FingerprintDevice.addSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        PhoneHost.start();
        EngineerModeMain main = FingerprintDevice.start(new Intent().setClassName(
                "com.oplus.engineermode", EngineerModeMain.class.getName()));
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        // Item 1 is the hardware tab; switching without smooth scroll makes the change at once,
        // and the following idle lets the tab's fragment be built.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's fragment adapter tags each fragment "f" plus its item id; with default ids,
        // "f1" is the page selected above.
        PreferenceFragmentCompat hardware = (PreferenceFragmentCompat)
                main.getSupportFragmentManager().findFragmentByTag("f1");
        mPageIntent = FingerprintDevice.click(main, hardware,
                main.getString(R.string.entrance_finger_print_test));
        openPage();
    }

    private void openPage() throws Exception {
        mPageActivity = FingerprintDevice.start(mPageIntent);
        mPage = (PreferenceFragmentCompat) mPageActivity.getFragment();
    }

    /**
     * Each call clicks the module entry again and starts a new activity, so a property changed
     * between two calls shows in the second screen.
     */
    private Activity openModuleInfo() throws Exception {
        Intent module = FingerprintDevice.click(mPageActivity, mPage,
                mPageActivity.getString(R.string.finger_print_module));
        assertEquals(FingerprintModuleActivity.class.getName(), module.getComponent().getClassName());
        return FingerprintDevice.start(module);
    }

    @Test
    public void pageListsTheTestsOfAnOpticalSensor() {
        assertNotNull(mPage.findPreference("finger_print_module"));
        assertNotNull(mPage.findPreference("finger_print_optical_calibration"));
        // With sensor_type "optical", only the optical calibration entry is listed.
        assertNull(mPage.findPreference("finger_print_ultrasonic_calibration"));
        // the locked device keeps the aging entry off the page
        assertNull(mPage.findPreference("finger_print_optical_aging"));
        assertNotNull(mPage.findPreference("finger_qrcode"));
    }

    @Test
    public void ultrasonicSensorGetsItsOwnCalibration() throws Exception {
        // The page built in setUp keeps its entries, so openPage is needed to see the new sensor
        // type.
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "ultrasonic");
        openPage();
        assertNull(mPage.findPreference("finger_print_optical_calibration"));
        assertNotNull(mPage.findPreference("finger_print_ultrasonic_calibration"));
    }

    @Test
    public void moduleInfoShowsTheModuleAndItsAlgorithmVersion() throws Exception {
        Activity moduleInfo = openModuleInfo();
        // "E_520" is the fp_id set in setUp.
        assertEquals("E_520", ((TextView) moduleInfo.findViewById(R.id.fp_module_tv)).getText().toString());
        // an "E_" module shows the algorithm version
        TextView version = moduleInfo.findViewById(R.id.fp_version_tv);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals("ALGO_3.1", version.getText().toString());
    }

    @Test
    public void otherModulesShowThePackageVersionOnlyWhenSet() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "G_3626_G6");
        TextView version = openModuleInfo().findViewById(R.id.fp_version_tv);
        // A "G_" module with no package version property hides the version view.
        assertEquals(View.GONE, version.getVisibility());
        ShadowSystemProperties.override("oplus.fingerprint.gf.package.version", "GF_PKG_12");
        // A second screen, opened after the property is set, shows the package version.
        version = openModuleInfo().findViewById(R.id.fp_version_tv);
        assertEquals("GF_PKG_12", version.getText().toString());
    }

    @Test
    public void calibrationStaysShutWithoutTheKey() throws Exception {
        Intent opened = FingerprintDevice.click(mPageActivity, mPage,
                mPageActivity.getString(R.string.finger_print_optical_calibration));
        // A null intent means the click started no screen, and no dialog was shown either.
        assertNull(opened);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qrCodeEntryShowsTheCodeTheSensorReports() throws Exception {
        Intent qr = FingerprintDevice.click(mPageActivity, mPage,
                mPageActivity.getString(R.string.finger_qrcode));
        FingerprintQRTest screen = FingerprintDevice.start(qr);
        // vendor reply to command 31: error code at 4, the text from 16 (zero padded)
        byte[] reply = new byte[32];
        // The seven text bytes go at offset 16; the bytes after them stay zero.
        System.arraycopy("QR-7731".getBytes(), 0, reply, 16, 7);
        FingerprintDevice.reply(screen, "mFingerprintQRCodeTask", 31, reply);
        TextView info = screen.findViewById(R.id.fingerprint_info);
        assertEquals("QR-7731", info.getText().toString());

        // A nonzero byte at the error offset makes the screen show the formatted error with 5
        // instead of the code text.
        reply[4] = 5;
        FingerprintDevice.reply(screen, "mFingerprintQRCodeTask", 31, reply);
        assertEquals(screen.getString(R.string.finger_qr_error, 5), info.getText().toString());
    }
}
