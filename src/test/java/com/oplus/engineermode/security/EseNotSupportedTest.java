/*
 * Starts the host without setting any eSE property or feature, then builds both eSE activities in
 * turn. For each one it checks that the not-supported notice is visible and that its test views
 * are gone.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A device without a second secure element: both eSE screens only say so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EseNotSupportedTest {

    @Test
    public void bothEseScreensShowOnlyTheNotice() throws Exception {
        PhoneHost.start();
        // No Goodix-initialized property is set here, unlike in EseTestActivityTest.
        EseTestActivity ese = Robolectric.buildActivity(EseTestActivity.class).setup().get();
        assertEquals(View.VISIBLE, ese.findViewById(R.id.notSupport).getVisibility());
        assertEquals(View.GONE, ese.findViewById(R.id.testChannel).getVisibility());
        assertEquals(View.GONE, ese.findViewById(R.id.version).getVisibility());

        // No eSE2 system feature is declared here, unlike in ESE2TestActivityTest.
        ESE2TestActivity ese2 = Robolectric.buildActivity(ESE2TestActivity.class).setup().get();
        assertEquals(View.VISIBLE, ese2.findViewById(R.id.notSupport).getVisibility());
        assertEquals(View.GONE, ese2.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, ese2.findViewById(R.id.testALL).getVisibility());
    }
}
