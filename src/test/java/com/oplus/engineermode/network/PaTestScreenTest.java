package com.oplus.engineermode.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;
import com.oplus.engineermode.network.rf.PaTest;
import com.oplus.phone.SubsysRadioService;
import com.oplus.telephony.ISubsysRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaTestScreenTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // the phone's radio service runs; its modem reports no band
        ShadowServiceManager.addBinderService(SubsysRadioService.SERVICE_NAME, ISubsysRadio.class,
                new SubsysRadioService());
        mApp = PhoneHost.start();
    }

    /** Starts the test from its row of the diagnostic list and waits for it to hand back. */
    private PaTest runDiagnostic() throws InterruptedException {
        DiagnosticMainActivity list = Robolectric.buildActivity(DiagnosticMainActivity.class,
                new Intent(mApp, DiagnosticMainActivity.class).putExtra("index", "050501"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // the modem restarts after the test: its state is polled once 30 s have passed
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void paTestPassesWhenTheModemHasNoBandToTest() throws Exception {
        PaTest screen = runDiagnostic();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void outsideTheDiagnosticTheResultStaysOnScreen() throws Exception {
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                new Intent().setClassName(mApp, PaTest.class.getName())).setup().get();
        TextView result = screen.findViewById(R.id.resultShow);
        for (int i = 0; i < 400 && result.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Test\u00a0Result:\u00a0PASS\n", result.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
