package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;

import android.hardware.secure_element.V1_0.ISecureElement;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EseTestActivityTest {

    @Test
    public void readsTheGoodixVersionOfTheSecondSecureElement() throws Exception {
        // Set before the host starts, ahead of the activity that reads it.
        ShadowSystemProperties.override("vendor.oplus.secure_element.goodix.initialized", "1");
        PhoneHost.start();
        // a Goodix eSE2 answers each select with its version, then 90 00
        new ISecureElement.Stub() {
            @Override
            public ArrayList<Byte> transmit(ArrayList<Byte> data) {
                // Transmit is given an empty answer; only the select response carries data.
                return new ArrayList<>();
            }

            @Override
            public void openBasicChannel(ArrayList<Byte> aid, byte p2,
                    openBasicChannelCallback callback) {
                // The select response is eight data bytes followed by the 90 00 status word. The
                // trailing 0 argument is the callback's status value.
                callback.onValues(new ArrayList<>(Arrays.asList((byte) 0x01, (byte) 0x02,
                        (byte) 3, (byte) 4, (byte) 0, (byte) 0, (byte) 0x00, (byte) 0x05,
                        (byte) 0x90, (byte) 0x00)), (byte) 0);
            }

            @Override
            public byte closeChannel(byte channelNumber) {
                // Returns status 0 for every channel it is asked to close.
                return 0;
            }
        }.registerAsService("eSE2");
        EseTestActivity activity = Robolectric.buildActivity(EseTestActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.notSupport).getVisibility());
        assertEquals(activity.getString(R.string.get_ese_channel_ok), text(activity, R.id.testChannel));
        assertEquals(activity.getString(R.string.get_ese_version_ok, "258.3.4.5"),
                text(activity, R.id.version));
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(EseTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
