package com.oplus.engineermode.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.network.rf.PaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaTestScreenTest {
    @Test
    public void paTestWaitsForTheModemBeforeTesting() throws Exception {
        Context app = PhoneHost.start();
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                new Intent().setClassName(app, PaTest.class.getName())).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // the host has no modem radio service: the pre-condition check stays pending
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(screen.isFinishing());
    }
}
