/*
 * Exercises network services and radio helpers with Robolectric: the modem subsystem restart
 * service, the satellite proxy messenger, the PA test services reading TX power from a fake
 * subsystem radio binder, and the client messenger helper. Replies come back as Messages to
 * Handlers on the main looper. Each handler keeps a copy made with Message.obtain, since the
 * looper recycles a message once handleMessage returns. Tests wait with real sleeps and looper
 * idles until a reply is held. One wait also moves the fake SystemClock so timed steps come due.
 */
package com.oplus.engineermode.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.oplus.engineermode.PhoneHost;
import com.oplus.internal.ClientMessengerHelper;
import com.oplus.phone.SubsysRadioService;
import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.CommonPATestService;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.Strategy;
import com.oplus.rftoolkitlib.VccCommonPATestService;
import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.telephony.ISubsysRadio;
import com.oplus.telephony.RadioManager;
import com.oplus.rftoolkitlib.commonb.SatcomRadioProxyService;
import com.oplus.rftoolkitlib.commonb.SatcomZbUserObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkServicesTest {
    /**
     * Application from PhoneHost.start; its shadow records the broadcasts the services send.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    /**
     * Runs command 801 with the given enabled value and returns the last broadcast sent so far.
     * The broadcast list builds up over calls, so null means nothing was ever sent, not that this
     * call sent nothing.
     */
    private Intent adbCommand(int enabled) {
        Intent intent = new Intent().setClassName(mApp, MdSubSystemRestartService.class.getName());
        ServiceController<MdSubSystemRestartService> service = Robolectric.buildService(
                MdSubSystemRestartService.class,
                intent.putExtra("command", 801).putExtra("enabled", enabled)).create();
        // The assertion that follows needs the service to call stopSelf from within this one
        // start.
        service.startCommand(0, 1);
        assertTrue("the service stops once the state is changed",
                shadowOf(service.get()).isStoppedBySelf());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void modemDumpStateCommandTellsTheModemLogger() {
        Intent start = adbCommand(1);
        assertEquals("com.mediatek.mtklogger.ADB_CMD", start.getAction());
        assertEquals("SSR_start,1", start.getStringExtra("cmd_name"));
        // The target extra is 2; -1 as the default makes a missing extra fail the assert.
        assertEquals(2, start.getIntExtra("cmd_target", -1));
        assertEquals("SSR_stop,1", adbCommand(0).getStringExtra("cmd_name"));
        // Clearing the list lets the next call return null when the unknown state sends nothing.
        shadowOf(mApp).clearBroadcastIntents();
        // an unknown state changes nothing
        assertEquals(null, adbCommand(7));
    }

    @Test
    public void satcomProxyAnswersEachRequestEvenWithoutTheSatelliteModem() throws Exception {
        SatcomRadioProxyService service = Robolectric.buildService(SatcomRadioProxyService.class)
                .create().get();
        // The service's binder wrapped in a Messenger, so requests reach it as Messages.
        Messenger proxy = new Messenger(service.onBind(
                new Intent(mApp, SatcomRadioProxyService.class)));
        // A one-slot array because the anonymous Handler can only write to an effectively final
        // local.
        final Message[] reply = new Message[1];
        Handler client = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        Message request = Message.obtain(null, SatcomRadioProxyService.EVENT_SEND_DATA);
        // The user object carries the payload, the reply's what (201) and the client handler the
        // reply goes to.
        request.obj = new SatcomZbUserObj("AT+TXON".getBytes(), 201, client);
        proxy.send(request);
        // Polls at most 200 times with 10 ms sleeps, about two seconds of real time.
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reply[0]);
        // The reply's what is 201, the value given in the user object.
        assertEquals(201, reply[0].what);
        // no modem socket: the request fails and the client gets an empty answer, never null
        assertArrayEquals(new byte[0], (byte[]) reply[0].obj);
    }

    private static void serveTheRadioReadingLteBand1At2300() {
        SubsysRadioService radio = new SubsysRadioService();
        // The fake radio reports 2300 for the TX reading on LTE band 1.
        radio.setTxReading(RadioTech.LTE.getValue(), 1, 2300);
        // Registered under SubsysRadioService.SERVICE_NAME, so a ServiceManager lookup of that
        // name finds this fake.
        ShadowServiceManager.addBinderService(SubsysRadioService.SERVICE_NAME, ISubsysRadio.class,
                radio);
    }

    /** Waits for the reply, at most 300 rounds of 20 ms, moving the clock 100 ms each round. */
    private static void awaitReplyWhileTheClockRuns(Message[] reply) throws Exception {
        // At most 300 rounds: up to six seconds of real sleep and thirty seconds of fake clock
        // time.
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void vccAgingHoldsTheTxAtMaxPowerForTheCaseDuration() throws Exception {
        // the modem's detector reads 23.00 dB while it sends on LTE band 1
        serveTheRadioReadingLteBand1At2300();
        // as the test sequence does before its cases run
        VccCommonPATestService.getInstance(mApp).start();
        PATestCase aging = new PATestCase(new Band(RadioTech.LTE, 1), ChannelType.MID, 65535, 0,
                true, new Strategy("vccaging", "0", "300"));
        // Two seconds, the time the case holds TX before the power is read.
        aging.duration = 2;
        final Message[] reply = new Message[1];
        Handler seq = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        // Real time, because the check below needs real time to have passed, not only the moved
        // fake clock.
        long start = System.nanoTime();
        // The case answers by sending this message, what 1004, to the handler above.
        aging.run(seq.obtainMessage(1004), mApp);
        awaitReplyWhileTheClockRuns(reply);
        assertNotNull(reply[0]);
        // the power is re-applied every 300 ms until 2 s have passed, then read and TX goes off
        assertTrue(System.nanoTime() - start >= 2_000_000_000L);
        assertEquals(0, ((PATestResult) reply[0].obj).errorCode);
        // The result power is the fake reading of 2300, the 23.00 dB given by the radio.
        assertEquals(2300, ((PATestResult) reply[0].obj).power);
    }

    @Test
    public void aPaTestAskedForWhileAStoppedOneEndsStillRunsAndIsAnswered() throws Exception {
        serveTheRadioReadingLteBand1At2300();
        // Shared instance from getInstance; start() runs before any request, as in the aging test.
        CommonPATestService pa = CommonPATestService.getInstance(mApp);
        pa.start();
        final Message[] reply = new Message[1];
        Handler seq = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        PATestCase first = new PATestCase(new Band(RadioTech.LTE, 1), ChannelType.MID, 0);
        first.duration = 2;
        // Its reply would carry what 1.
        pa.requireTest(first, seq.obtainMessage(1));
        // the user stops the test and starts again before the first has ended
        pa.terminateTest(null);
        // A copy of the first case, asked for with a reply of what 2.
        pa.requireTest(new PATestCase(first), seq.obtainMessage(2));
        awaitReplyWhileTheClockRuns(reply);
        assertNotNull(reply[0]);
        // The reply held when the wait ends has what 2, so the second request ran and was
        // answered.
        assertEquals(2, reply[0].what);
        assertEquals(2300, ((PATestResult) reply[0].obj).power);
    }

    @Test
    public void aBundleSentToTheRadioServiceTravelsUnderTheBundleKey() {
        final Message[] received = new Message[1];
        // A Messenger whose handler runs on the main looper, standing in for the radio service
        // end.
        Messenger server = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received[0] = Message.obtain(msg);
            }
        });
        Bundle sar = new Bundle();
        sar.putInt("event", RadioManager.SAR_EVENT_HEAD_NEAR);
        // The reply message (what 7) comes from a main-looper handler and is passed to the helper
        // along with the server Messenger.
        ClientMessengerHelper.sendMessengerRequest(sar, 2081,
                new Handler(Looper.getMainLooper()).obtainMessage(7), 0, 0, server);
        // Idles so the sent message reaches the server handler and received[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        // The helper places the caller's bundle inside the message data under
        // PARAMETER_KEY_BUNDLE, not as the data itself.
        Bundle sent = received[0].getData().getBundle(RadioManager.PARAMETER_KEY_BUNDLE);
        assertNotNull(sent);
        assertEquals(RadioManager.SAR_EVENT_HEAD_NEAR, sent.getInt("event"));
    }
}
