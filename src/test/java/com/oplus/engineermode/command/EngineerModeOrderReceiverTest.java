/*
 * Tests the dial-code orders under Robolectric: how an order list in XML is parsed and what an
 * order then opens. Each list test writes its XML to a temporary file with list(), and
 * EngineerModeOrderParser.parseOrderList fills a map keyed by order name. One entry is then passed
 * to EngineerModeOrderHandler, or raw broadcasts go to EngineerModeOrderReceiver. The main looper
 * is drained before the next started activity is read from the application's shadow. mApp comes
 * from PhoneHost.start() in setUp, which runs before each test.
 */
package com.oplus.engineermode.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.EngineeringMode;
import com.oplus.engineermode.PhoneHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** Broadcast orders (dial codes) and the order lists that say what each one opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineerModeOrderReceiverTest {
    /**
     * JUnit gives each test a new temporary directory and deletes it afterwards, so list() can use
     * the same file name in every test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The application returned here is the context given to the parser, the handler and the
        // receiver.
        mApp = PhoneHost.start();
    }

    @Test
    public void aListedOrderOpensItsScreen() throws Exception {
        // The list declares version 3, and parseOrderList is expected to return that number; the
        // extra mode=full should reach the started intent.
        File list = list("<OrderList version=\"3\">"
                + "<OrderItem name=\"*#36446337#\" type=\"startActivity\" level=\"1\">"
                + "<intent android:targetPackage=\"com.oplus.engineermode\""
                + " android:targetClass=\"com.oplus.engineermode.EngineeringMode\">"
                + "<extra android:name=\"mode\" android:value=\"full\" /></intent></OrderItem>"
                + "</OrderList>");
        Map<String, EngineerModeOrderItem> orders = new HashMap<>();
        assertEquals(3, EngineerModeOrderParser.parseOrderList(mApp, list, orders, false));

        // The handler runs the parsed item, and draining the looper lets any posted start finish
        // before it is checked.
        new EngineerModeOrderHandler(mApp).handleEngineerModeOrder(orders.get("*#36446337#"));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the earliest recorded start, so this is the first screen
        // the handler opened, carrying the order code under "order" next to the listed extra.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(EngineeringMode.class.getName(), started.getComponent().getClassName());
        assertEquals("*#36446337#", started.getStringExtra("order"));
        assertEquals("full", started.getStringExtra("mode"));
    }

    @Test
    public void theListKeepsOnlyValidOrdersOfThisPhone() throws Exception {
        // a QCOM phone: MTK orders, overseas orders, orders without a level and start orders
        // without an intent are left out
        File list = list("<OrderList version=\"1\">"
                + "<OrderItem name=\"a\" type=\"other\" level=\"1\" />"
                + "<OrderItem name=\"mtk\" type=\"other\" platform=\"MTK\" level=\"1\" />"
                + "<OrderItem name=\"qcom\" type=\"other\" platform=\"QCOM\" level=\"1\" />"
                + "<OrderItem name=\"exp\" type=\"other\" region=\"EXP\" level=\"1\" />"
                + "<OrderItem name=\"nolevel\" type=\"other\" />"
                + "<OrderItem name=\"nointent\" type=\"startService\" level=\"1\" />"
                + "</OrderList>");
        Map<String, EngineerModeOrderItem> orders = new HashMap<>();
        // The returned version is ignored here; the test checks only which names were kept.
        EngineerModeOrderParser.parseOrderList(mApp, list, orders, false);
        // Both sides are TreeSets so the check does not depend on HashMap order; "a" (no platform
        // or region) and "qcom" are the names expected to remain.
        assertEquals(new TreeSet<>(java.util.List.of("a", "qcom")), new TreeSet<>(orders.keySet()));
    }

    @Test
    public void anOrderThePhoneDoesNotListOpensNothing() {
        // this phone has no order list; the reserved code is dropped before any list is read
        Intent order = new Intent("com.oplus.engineermode.EngineerModeMain");
        // This first confirms a receiver is declared for the action, so an empty result below
        // cannot come from a missing receiver.
        assertTrue(shadowOf(mApp).hasReceiverForIntent(order));
        EngineerModeOrderReceiver receiver = new EngineerModeOrderReceiver();
        // The null entry sends a broadcast whose order extra is null, which must also start
        // nothing.
        for (String code : new String[] {"*#36446337#", "*#456225#", null}) {
            receiver.onReceive(mApp, new Intent(order).putExtra("order", code));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /**
     * Writes the XML as UTF-8 into engineer_order_list.xml; newFile fails if the name already
     * exists, so each test can call this once.
     */
    private File list(String xml) throws Exception {
        File file = mFolder.newFile("engineer_order_list.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
