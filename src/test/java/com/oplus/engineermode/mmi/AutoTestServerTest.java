/*
 * Runs AutoTestServer as a Robolectric service told to listen on loopback. It reads the port the
 * server publishes in sys.oplus.eng.mmi.port and connects a FactoryPc to it. Each test sends
 * NewOFCP frames with JSON command lists, or one old MMI frame, and parses the answer's result,
 * cmd_code and paras.data. setUp fixes the build display id so software-version answers are known,
 * and hands the app's MMI command services to the binder. tearDown closes the PC's socket before
 * destroying the service.
 */
package com.oplus.engineermode.mmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.osense.OsenseResClient;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.mmi.connector.IOServer;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The MMI server as the factory PC reaches it: started with the address to listen on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoTestServerTest {
    private ServiceController<AutoTestServer> mServer;
    private FactoryPc mPc;

    @Before
    public void setUp() throws Exception {
        // Set before the host starts; the version answers below carry this 13-character id.
        ShadowSystemProperties.override("ro.build.display.full_id", "PHONE_11_A.01");
        Application app = PhoneHost.start();
        FactoryPc.bindableServices(app);
        Intent start = new Intent(app, AutoTestServer.class)
                .putExtra("local_ip_address", "127.0.0.1");
        // Delivers the start intent with the listen address; the port property is only read after
        // this.
        mServer = Robolectric.buildService(AutoTestServer.class, start).create().startCommand(0, 1);
        // An unpublished port leaves the property empty, and parseInt("") throws, failing setUp
        // early.
        mPc = new FactoryPc(Integer.parseInt(SystemProperties.get("sys.oplus.eng.mmi.port", "")));
    }

    @After
    public void tearDown() throws Exception {
        mPc.close();
        mServer.destroy();
    }

    /** A file in a folder of the engineer mode log folder, which the supported list names. */
    private static File logFile(String folder, String text) throws Exception {
        // Writes result.txt into the named engineer mode debug folder; tests send its parent
        // folder or the file itself as the command target.
        File dir = EngineerEnvironment.getEngineerModeDebugDirFile(folder);
        File file = new File(dir, "result.txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void aServerThatCouldNotListenListensOnItsNextStart() throws Exception {
        // A failed first start must publish no port and must not block a later start; the loopback
        // start publishes one that a PC can connect to.
        IOServer server = new IOServer(RuntimeEnvironment.getApplication());
        // an address that is not this machine's: no port can be bound
        server.start("192.0.2.1");
        assertEquals("", SystemProperties.get(IOServer.PROP_MMI_PORT, ""));
        server.start("127.0.0.1");
        String port = SystemProperties.get(IOServer.PROP_MMI_PORT, "");
        assertFalse(port.isEmpty());
        new FactoryPc(Integer.parseInt(port)).close();
        server.stop();
    }

    @Test
    public void runsAListedAdbCommand() throws Exception {
        // Listing the folder that holds only result.txt passes with exactly "result.txt\n".
        File file = logFile("ofcp_adb", "pass");
        mPc.sendNewOfcp(11, "{\"command\":[{\"cmd_type\":\"ADB\",\"cmd_code\":1,"
                + "\"cmd_des\":\"adb shell ls " + file.getParent() + "\"}]}");
        JsonObject answer = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals("PASS", answer.get("result").getAsString());
        assertEquals("result.txt\n", answer.getAsJsonObject("paras").get("data").getAsString());
    }

    @Test
    public void md5sumOfAFolderFails() throws Exception {
        // md5sum of a directory fails, and the answer carries the tool's error text ending in this
        // machine's line separator.
        File file = logFile("ofcp_md5", "pass");
        mPc.sendNewOfcp(15, "{\"command\":[{\"cmd_type\":\"ADB\",\"cmd_code\":1,"
                + "\"cmd_des\":\"adb shell md5sum " + file.getParent() + "\"}]}");
        JsonObject answer = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals("FAIL", answer.get("result").getAsString());
        assertEquals("md5sum: " + file.getParent() + ": Is a directory" + System.lineSeparator(),
                answer.getAsJsonObject("paras").get("data").getAsString());
    }

    @Test
    public void runsTheListedCutCommand() throws Exception {
        // the PC's command: adb shell \"cut -d: -f2 /my_preload/etc/preinstall_material_info.txt\"
        mPc.sendNewOfcp(13, "{\"command\":[{\"cmd_type\":\"ADB\",\"cmd_code\":1,"
                + "\"cmd_des\":\"adb shell \\\\\\\"cut -d: -f2 "
                + "/my_preload/etc/preinstall_material_info.txt\\\\\\\"\"}]}");
        // After Java and JSON unescaping, cmd_des holds a backslash-quote pair around the cut
        // command, as the PC sends it; the server still runs the command and passes.
        JsonObject answer = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals("PASS", answer.get("result").getAsString());
        // this machine preloads no material info: an empty line
        assertEquals("\n", answer.getAsJsonObject("paras").get("data").getAsString());
    }

    @Test
    public void sendsAFileOfAListedFolder() throws Exception {
        // FILE_GET answers with the file in Base64: total_size 15 is the length of "line test:
        // pass", and the whole file fits in one buffer, so buffer_num is 1.
        File file = logFile("ofcp_file", "line test: pass");
        mPc.sendNewOfcp(12, "{\"command\":[{\"cmd_type\":\"FILE\",\"cmd_code\":1,"
                + "\"cmd_des\":\"FILE_GET\",\"file_paras\":{\"path\":\"" + file + "\"}}]}");
        JsonObject answer = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals(15, answer.get("total_size").getAsInt());
        assertEquals(1, answer.get("buffer_num").getAsInt());
        assertEquals("line test: pass", new String(Base64.decode(
                answer.get("buffer_data").getAsString(), Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    /**
     * SW_VERSION (cmd_code 2) passes and echoes its code. Its data decodes to a big-endian 4-byte
     * length, 13, followed by the 13 bytes of "PHONE_11_A.01".
     */
    @Test
    public void answersAnMmiCommandWithTheSoftwareVersion() throws Exception {
        mPc.sendNewOfcp(7, "{\"command\":[{\"cmd_type\":\"MMI\",\"cmd_code\":2,"
                + "\"cmd_des\":\"SW_VERSION\"}]}");
        JsonObject answer = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals("PASS", answer.get("result").getAsString());
        assertEquals(2, answer.get("cmd_code").getAsInt());
        // the version as the old MMI data carries it: its length (4 bytes), then its text
        byte[] data = Base64.decode(answer.getAsJsonObject("paras").get("data").getAsString(),
                Base64.NO_WRAP);
        assertEquals(13, java.nio.ByteBuffer.wrap(data).getInt());
        assertEquals("PHONE_11_A.01", new String(data, 4, 13, StandardCharsets.UTF_8));
        // the server runs in the resource scheduler's boost scene
        assertEquals("OSENSE_ACTION_OIFACE_GAME_BOOST_L3",
                OsenseResClient.getInstance(AutoTestServer.class).getScene());
    }

    /**
     * An out-of-range MMI code, an ADB command off the supported list and an entry with no
     * cmd_type must each fail with "unsupported commands".
     */
    @Test
    public void refusesWhatItDoesNotServe() throws Exception {
        // an MMI code outside the common commands, and an ADB command not on the supported list
        mPc.sendNewOfcp(8, "{\"command\":[{\"cmd_type\":\"MMI\",\"cmd_code\":3145729,"
                + "\"cmd_des\":\"AUDIO\"}]}");
        JsonObject mmi = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        mPc.sendNewOfcp(9, "{\"command\":[{\"cmd_type\":\"ADB\",\"cmd_code\":1,"
                + "\"cmd_des\":\"reboot\"}]}");
        JsonObject adb = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        // an entry that names no command type
        mPc.sendNewOfcp(14, "{\"command\":[{\"cmd_code\":1,\"cmd_des\":\"reboot\"}]}");
        JsonObject untyped = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        for (JsonObject answer : new JsonObject[] {mmi, adb, untyped}) {
            assertEquals("FAIL", answer.get("result").getAsString());
            assertEquals("unsupported commands",
                    answer.getAsJsonObject("paras").get("data").getAsString());
        }
        // a common command that none of the common command's managers serves
        mPc.sendNewOfcp(10, "{\"command\":[{\"cmd_type\":\"MMI\",\"cmd_code\":6553,"
                + "\"cmd_des\":\"UNKNOWN\"}]}");
        // Code 6553 falls in the common range but no manager serves it; the answer fails and still
        // echoes the code.
        JsonObject common = JsonParser.parseString(mPc.readNewOfcp()).getAsJsonObject();
        assertEquals("FAIL", common.get("result").getAsString());
        assertEquals(6553, common.get("cmd_code").getAsInt());
    }

    @Test
    public void answersAnOldMmiCommandInTheOldFrame() throws Exception {
        // sends the 14-byte old frame for command 2.
        mPc.sendOldMmi(2);
        // The answer is 32 bytes: a 15-byte header, then a 4-byte length and the 13-byte version.
        // read waits up to five seconds for all of them.
        byte[] answer = mPc.read(15 + 4 + 13);
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.wrap(answer);
        // Skips the first header byte; the next four bytes must carry command 2. The byte at
        // offset 14 must be 1, followed by length 13 and the text from offset 19.
        frame.get();
        assertEquals(2, frame.getInt());
        frame.position(14);
        assertEquals(1, frame.get());
        assertEquals(13, frame.getInt());
        assertEquals("PHONE_11_A.01", new String(answer, 19, 13, StandardCharsets.UTF_8));
    }
}
