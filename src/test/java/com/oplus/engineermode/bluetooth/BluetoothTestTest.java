/*
 * Exercises the Bluetooth manual test screens and the factory PC Bluetooth commands on
 * Robolectric's Bluetooth shadows. Before each test, the host app is started and scan and connect
 * permissions are granted. Found devices are simulated by naming a shadow remote device and
 * broadcasting ACTION_FOUND with its class. The factory test instead drives OFCPServer through a
 * FactoryPc client: it sends old-style MMI commands and decodes each fixed-layout answer with the
 * answer helper.
 */
package com.oplus.engineermode.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.bluetooth.manualtest.BluetoothSearch;
import com.oplus.engineermode.bluetooth.manualtest.BluetoothTest;
import com.oplus.engineermode.mmi.FactoryPc;
import com.oplus.engineermode.ofcp.connector.OFCPServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BluetoothTestTest {
    /**
     * The started application, used by setUp and by the helper that broadcasts to it.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        // Granted up front, so the screens' scan and connect calls are permitted on the host.
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void audioSearchEntryOpensTheSearchForAudioDevices() {
        BluetoothTest activity = Robolectric.buildActivity(BluetoothTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity holds one preference fragment, taken as the first.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().getFragments().get(0);
        // this board is no MTK one, and no activity serves the Qualcomm test mode entry
        assertNull(page.findPreference("mtk_bluetooth_test_mode"));
        assertFalse(page.findPreference("qcom_bluetooth_test_mode").isEnabled());

        Preference audio = page.findPreference("bluetooth_search_audio");
        // Calling onPreferenceTreeClick runs the entry's click handling without laying out the
        // list.
        page.onPreferenceTreeClick(audio);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothSearch.class.getName(), started.getComponent().getClassName());
        // The major class reaches the search screen as the "audio_device" extra; 0 is the default
        // if it were missing.
        assertEquals(BluetoothClass.Device.Major.AUDIO_VIDEO, started.getIntExtra("audio_device", 0));
    }

    @Test
    public void turningTheScreenKeepsOnePreferencePage() {
        // recreate destroys and rebuilds the activity as a configuration change does; the restored
        // fragment must not be joined by a second new one.
        BluetoothTest activity = Robolectric.buildActivity(BluetoothTest.class).setup().recreate()
                .get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void searchListsOnlyDevicesOfTheAskedClass() {
        Intent intent = new Intent(mApp, BluetoothSearch.class)
                .putExtra("audio_device", BluetoothClass.Device.Major.AUDIO_VIDEO);
        BluetoothSearch search = Robolectric.buildActivity(BluetoothSearch.class, intent)
                .setup().get();
        assertNotNull(BluetoothAdapter.getDefaultAdapter());
        // The phone's class is not audio/video, and the headset is reported twice.
        found("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        found("00:11:22:33:44:66", "Phone", BluetoothClass.Device.PHONE_SMART);
        found("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = (ListView) ((ViewGroup) search.findViewById(android.R.id.content))
                .getChildAt(0);
        // One row only: the phone is filtered out by its class, and the repeated headset address
        // is listed once.
        assertEquals(1, devices.getAdapter().getCount());
        // Each row reads the name, a space, then the address.
        assertEquals("Headset 00:11:22:33:44:55", devices.getAdapter().getItem(0));
    }

    @Test
    public void factoryPcSearchPassesOnTheFirstDeviceFoundAndTurnsBluetoothOff() throws Exception {
        FactoryPc.bindableServices(mApp);
        ServiceController<OFCPServer> server = Robolectric.buildService(OFCPServer.class,
                new Intent(mApp, OFCPServer.class)).create().startCommand(0, 1);
        // try-with-resources closes the client before the finally block destroys the server.
        try (FactoryPc pc = new FactoryPc(54656)) {
            // Command 148 carries no data bytes; its result byte is 1 and the adapter is then on.
            assertEquals("turned on", 1, answer(pc, 148, 0).get());
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            assertTrue(adapter.isEnabled());
            // the search starts once the adapter tells it is on
            mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(adapter.isDiscovering());
            found("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
            // The same headset is reported again after the search already has its first device.
            found("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
            shadowOf(Looper.getMainLooper()).idle();
            // Discovery has stopped, since the search ends on the first device found.
            assertFalse(adapter.isDiscovering());

            // Five data bytes follow the result byte, a pass byte and a four-byte device count, so
            // 15 + 5 = 20 bytes are read.
            ByteBuffer result = answer(pc, 149, 5);
            assertEquals(1, result.get());
            assertEquals("passed", 1, result.get());
            assertEquals("one device", 1, result.getInt());
            // Command 150 also carries no data, and afterwards the adapter is off.
            assertEquals(1, answer(pc, 150, 0).get());
            assertFalse(adapter.isEnabled());
        } finally {
            server.destroy();
        }
    }

    /** The server's answer to cmd, from its result byte on. */
    private static ByteBuffer answer(FactoryPc pc, int cmd, int dataLength) throws Exception {
        pc.sendOldMmi(cmd);
        // The fixed 15-byte frame plus the command's data bytes is read in one piece.
        ByteBuffer answer = ByteBuffer.wrap(pc.read(15 + dataLength));
        // Byte 0 is skipped; bytes 1 to 4 hold the echoed command as an int in ByteBuffer's
        // default big-endian order.
        answer.position(1);
        assertEquals(cmd, answer.getInt());
        // The result byte sits at offset 14, the last byte of the fixed part, and the data follows
        // it.
        answer.position(14);
        return answer;
    }

    private void found(String address, String name, int deviceClass) {
        // getRemoteDevice gives a device for the address, and its shadow takes the name.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_CLASS, new BluetoothClass(deviceClass)));
    }
}
