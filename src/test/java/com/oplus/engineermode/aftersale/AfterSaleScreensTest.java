package com.oplus.engineermode.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.aftersale.manualtest.ASHardwareTestFragmentCompat;
import com.oplus.engineermode.aftersale.manualtest.ASProductTestFragmentCompat;
import com.oplus.engineermode.aftersale.manualtest.ASProductTestSecondScreenFragment;
import com.oplus.engineermode.aftersale.manualtest.AfterSaleManualTest;
import com.oplus.engineermode.aftersale.manualtest.AfterSaleSecondScreenManualTest;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AfterSaleScreensTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    private PreferenceFragmentCompat afterSalePage() {
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class).putExtra(
                EngineerFragmentContainer.EXTRA_FRAGMENT, AfterSalePagePreferenceFragment.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) container.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void afterSalePageKeepsOnlyWhatThisDeviceSupports() {
        PreferenceFragmentCompat page = afterSalePage();
        assertNull(page.findPreference("key_phone_sn"));
        assertNull(page.findPreference("after_sale_device_appearance"));
        // one display
        assertNull(page.findPreference("secondary_screen_manual_test"));
        assertNotNull(page.findPreference("after_sale_motor_calibration"));

        page.findPreference("after_sale_manual_test").performClick();
        Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(AfterSaleManualTest.class.getName(), started.getComponent().getClassName());
        // the motor calibration waits for its verify key, which is not set
        page.onPreferenceTreeClick(page.findPreference("after_sale_motor_calibration"));
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }

    @Test
    public void manualTestShowsTheSevenAfterSaleTabs() {
        AfterSaleManualTest test = Robolectric.buildActivity(AfterSaleManualTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = test.findViewById(R.id.tab);
        assertEquals(7, tabs.getTabCount());
        assertEquals(test.getString(R.string.tab_others), tabs.getTabAt(6).getText().toString());
        assertTrue(Tabs.page(test, 0) instanceof ASProductTestFragmentCompat);
        PreferenceFragmentCompat hardware = Tabs.page(test, 1);
        assertTrue(hardware instanceof ASHardwareTestFragmentCompat);
        // no gyroscope here
        assertNull(hardware.findPreference("Gyroscope_preference"));
    }

    @Test
    public void secondScreenManualTestShowsProductAndMultimediaTabs() {
        FragmentActivity test = Robolectric.buildActivity(AfterSaleSecondScreenManualTest.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = test.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(test.getString(R.string.tab_multimedia_test), tabs.getTabAt(1).getText().toString());
        assertTrue(Tabs.page(test, 0) instanceof ASProductTestSecondScreenFragment);
    }

    @Test
    public void productInfoShowsItsQrCode() {
        AfterSaleProductInfo info = Robolectric.buildActivity(AfterSaleProductInfo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) info.findViewById(R.id.iv_pcb_show)).getDrawable());
    }
}
