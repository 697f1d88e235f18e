package com.oplus.engineermode.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.nfc.modeltest.ModelNfcTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** A phone with an NFC chip, which the app learns of when it starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcPhoneTest {

    @Test
    public void modelTestFromTheConnectivityEntryReadsATagAndTakesTheVerdict() throws Exception {
        // the phone's features are there before the app starts
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_NFC, true);
        PhoneHost.start();
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        Intent entry = Tabs.start(main, Tabs.page(main, 4), main.getString(R.string.entrance_nfctest));
        // as a model test list runs it
        entry.putExtra("model_test", true);
        ActivityController<ModelNfcTest> controller =
                Robolectric.buildActivity(ModelNfcTest.class, entry).setup();
        ModelNfcTest test = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CheckBox readTag = test.findViewById(R.id.readtag_cb);
        assertTrue("the tag read starts by itself", readTag.isChecked());

        // a tag is held to the phone
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, readTag.getCurrentTextColor());

        // no SIM card to emulate, so the operator gives the verdict
        assertEquals(View.GONE, test.findViewById(R.id.pass).getVisibility());
        test.findViewById(R.id.fail).performClick();
        assertTrue(test.isFinishing());
        assertEquals(3, shadowOf(test).getResultCode());
    }
}
