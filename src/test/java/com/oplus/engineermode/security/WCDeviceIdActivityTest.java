/*
 * Runs at 411 by 891 dp on an xxhdpi screen, so each dp is 3 px. It scripts command 0x37 to return
 * a device id and opens the device-id activity. It then measures the QR bitmap: 450 px wide at
 * first and 750 px after a tap. An id containing a non-hex character leaves the view with no
 * drawable.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WCDeviceIdActivityTest {
    private FakeCryptoeng mTa;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        mTa = FakeCryptoeng.register();
    }

    @Test
    public void showsTheDeviceIdAsAQrCodeThatGrowsOnTap() {
        // The 32 hex digits come wrapped in a leading space and a trailing newline, yet a code is
        // expected, so the surrounding whitespace does not stop it.
        mTa.on(0x37, req -> FakeCryptoeng.status(0, " 0123456789abcdef0123456789ABCDEF\n"));
        ImageView code = open().findViewById(R.id.security_iv_pcb_show);
        // three quarters of 200dp at xxhdpi (600 px)
        assertEquals(450, qrSize(code));
        code.performClick();
        Screens.idle();
        // After a tap the bitmap is 750 px wide.
        assertEquals(750, qrSize(code));
    }

    @Test
    public void showsNoCodeForAnIdThatIsNot32HexDigits() {
        // Still 32 characters long, but the final 'G' is not a hex digit.
        mTa.on(0x37, req -> FakeCryptoeng.status(0, "0123456789abcdef0123456789ABCDEG"));
        assertNull(((ImageView) open().findViewById(R.id.security_iv_pcb_show)).getDrawable());
    }

    private static WCDeviceIdActivity open() {
        WCDeviceIdActivity activity = Robolectric.buildActivity(WCDeviceIdActivity.class)
                .setup().get();
        // Runs the main-thread work posted during setup before the view is inspected.
        Screens.idle();
        return activity;
    }

    private static int qrSize(ImageView view) {
        // Fails with a message rather than a cast error when no code was drawn.
        assertNotNull("a code is shown", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
