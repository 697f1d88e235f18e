/*
 * Tests the OFCP server the way the factory PC uses it, over a TCP socket on port 54656. Each test
 * overrides the build id, starts the app host and the OFCPServer service, and then connects a
 * FactoryPc client. The tests check answer frames byte by byte, and they check whether the server
 * keeps or drops the session. One test calls the communication service's AIDL binder directly to
 * hand a result to a registered LocalCommandFeedback.
 */
package com.oplus.engineermode.ofcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.aidl.newofcp.IOFCPCommunicationService;
import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.mmi.FactoryPc;
import com.oplus.engineermode.ofcp.connector.OFCPServer;
import com.oplus.engineermode.ofcp.manager.OFCPCommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The OFCP server on its fixed port, as the factory PC reaches it with old MMI frames. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OFCPServerTest {
    private Application mApp;
    private ServiceController<OFCPServer> mServer;
    private FactoryPc mPc;

    @Before
    public void setUp() throws Exception {
        // The override comes before the host starts, so the version answer carries these known 13
        // characters.
        ShadowSystemProperties.override("ro.build.display.full_id", "PHONE_11_A.01");
        mApp = PhoneHost.start();
        FactoryPc.bindableServices(mApp);
        // The server starts before the client connects on the next line, so its socket is already
        // listening.
        mServer = Robolectric.buildService(OFCPServer.class, new Intent(mApp, OFCPServer.class))
                .create().startCommand(0, 1);
        mPc = new FactoryPc(54656);
    }

    @After
    public void tearDown() throws Exception {
        // The client closes before the server is destroyed.
        mPc.close();
        mServer.destroy();
    }

    @Test
    public void answersTheSoftwareVersionCommand() throws Exception {
        mPc.sendOldMmi(2);
        // One answer is 32 bytes: a 15-byte header, a 4-byte length, and the 13-byte version. Byte
        // 0 is skipped, bytes 1..4 hold the command, byte 14 holds the result flag, bytes 15..18
        // hold the length 13, and the text occupies bytes 19..31.
        ByteBuffer answer = ByteBuffer.wrap(mPc.read(15 + 4 + 13));
        answer.get();
        assertEquals(2, answer.getInt());
        answer.position(14);
        assertEquals("result: pass", 1, answer.get());
        assertEquals(13, answer.getInt());
        assertEquals("PHONE_11_A.01", new String(answer.array(), 19, 13, StandardCharsets.UTF_8));
    }

    @Test
    public void answersBothOfTwoCommandsThatArriveTogether() throws Exception {
        // Each old MMI frame is 1 + 4 + 4 + 1 + 4 = 14 bytes, so two back to back fill 28. Both
        // carry command 2.
        ByteBuffer two = ByteBuffer.allocate(28);
        for (int i = 0; i < 2; i++) {
            two.put((byte) 0).putInt(2).putInt(0).put((byte) 1).putInt(0);
        }
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        try (Socket pc = new Socket("127.0.0.1", 54656)) {
            // A 100 ms read timeout keeps the loop turning, so the main looper gets idled between
            // reads.
            pc.setSoTimeout(100);
            // Linger with a zero timeout makes close reset the connection at once rather than
            // close it gracefully.
            pc.setSoLinger(true, 0);
            pc.getOutputStream().write(two.array());
            byte[] buffer = new byte[256];
            // Reads until both 32-byte answers (64 bytes) arrive, the server closes, or 50 rounds
            // pass.
            for (int i = 0; i < 50 && answers.size() < 64; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    int count = pc.getInputStream().read(buffer);
                    if (count < 0) {
                        break;
                    }
                    answers.write(buffer, 0, count);
                } catch (SocketTimeoutException e) {
                    // nothing yet
                }
            }
        }
        assertEquals("two software version answers", 64, answers.size());
    }

    @Test
    public void dropsTheSessionOnAnUnknownCommand() throws Exception {
        // the fail answer is queued, but the session closes at once, before it is sent
        mPc.sendOldMmi(0x800000);
        // No byte arrives, because the session is closed before the queued fail answer goes out.
        assertEquals(0, mPc.read(1).length);
        assertTrue(mPc.closedByServer());
    }

    @Test
    public void connectivityAndMultimediaServersFailACommandNoManagerServes() throws Exception {
        // their services answer it as not handled, and the session goes on
        for (int cmd : new int[] {0x400100, 0x300100}) {
            mPc.sendOldMmi(cmd);
            ByteBuffer answer = ByteBuffer.wrap(mPc.read(15));
            answer.get();
            assertEquals(cmd, answer.getInt());
            // The result flag sits at offset 14, as in the version answer; 0 means fail.
            assertEquals("result: fail", 0, answer.get(14));
            assertFalse(mPc.closedByServer());
        }
    }

    @Test
    public void passesAResultToTheCommandThatWaitsForIt() throws Exception {
        IOFCPCommunicationService service = IOFCPCommunicationService.Stub.asInterface(
                Robolectric.setupService(OFCPCommunicationService.class).onBind(new Intent()));
        // With no feedback registered, the service reports the result as unhandled.
        assertFalse("no command waits", service.onDataResult("OK:done"));
        List<String> results = new ArrayList<>();
        LocalCommandFeedback.init();
        LocalCommandFeedback.getInstance().registerCommandFeedback(results::add);
        assertTrue(service.onDataResult("OK:done"));
        assertEquals(List.of("OK:done"), results);
        // Deinit here means later tests start without this test's registration.
        LocalCommandFeedback.deinit();
    }
}
