/*
 * Tests that PhoneProcessService answers an IMEI request sent through a Messenger after one failed
 * radio reply. makeThePhone builds a GsmCdmaPhone whose command interface is a dynamic proxy, then
 * sets it into PhoneFactory's static fields. The test binds to the service, sends MSG_GET_IMEI
 * with a reply Messenger on the main looper, and advances the clock 300 ms so the retry runs
 * before it checks the reply.
 */
package com.oplus.engineermode.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.network.base.PhoneProcessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The service runs in the phone process, where the phone has made its default phone: here the
 * host makes one whose radio interface answers the identity request (after one failure).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneProcessServiceTest {
    /**
     * Counts getDeviceIdentity calls, so only the first call (count 0) carries an exception.
     */
    private int mIdentityRequests;

    private void makeThePhone() throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // allocateInstance creates the phone without running any constructor, so mCi, set next, is
        // its only field given a value here.
        Phone phone = (Phone) ((sun.misc.Unsafe) unsafeField.get(null))
                .allocateInstance(GsmCdmaPhone.class);
        phone.mCi = (CommandsInterface) Proxy.newProxyInstance(
                CommandsInterface.class.getClassLoader(), new Class<?>[]{CommandsInterface.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getDeviceIdentity")) {
                        Message done = (Message) args[0];
                        // AsyncResult.forMessage puts the IMEI and the exception into the
                        // message's obj; the first call fails with "radio busy" and later calls
                        // succeed with the same IMEI.
                        AsyncResult.forMessage(done, new String[]{"860000000000015"},
                                mIdentityRequests++ == 0 ? new RuntimeException("radio busy") : null);
                        done.sendToTarget();
                    }
                    // Every other method of the interface does nothing and returns null.
                    return null;
                });
        // Makes this phone the only phone and the default one, and marks the defaults as already
        // made, so lookups through PhoneFactory find it.
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhones", new Phone[]{phone});
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", phone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);
    }

    @Test
    public void imeiRequestIsRetriedAndAnsweredForBothSlotsOfASingleSimPhone() throws Exception {
        PhoneHost.start();
        makeThePhone();
        PhoneProcessService service = Robolectric.buildService(PhoneProcessService.class)
                .create().get();
        // The service's binder wrapped in a Messenger, so sent messages reach the service's
        // handler.
        Messenger phoneProcess = new Messenger(service.onBind(null));
        final Bundle[] answer = new Bundle[1];
        Message request = Message.obtain(null, PhoneProcessService.MSG_GET_IMEI);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the IMEI feedback is kept; its obj is expected to be a Bundle.
                if (msg.what == PhoneProcessService.MSG_GET_IMEI_FEEDBACK) {
                    answer[0] = (Bundle) msg.obj;
                }
            }
        });
        phoneProcess.send(request);
        // Runs the request and the failed first reply; the retry is delayed, so answer is still
        // empty at this point.
        shadowOf(Looper.getMainLooper()).idle();
        // the first answer failed: asked again 300 ms later
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer[0]);
        // One phone still yields two entries, one for each slot, both holding the same IMEI.
        assertArrayEquals(new String[]{"860000000000015", "860000000000015"},
                answer[0].getStringArray("imeiArr"));
    }
}
