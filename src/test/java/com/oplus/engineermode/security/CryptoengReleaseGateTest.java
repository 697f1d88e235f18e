/*
 * Forces the release-type system property before anything starts. It then clicks the cryptoeng
 * entry on the start screen's tab at index 6 and asserts that the click produces no intent.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertNull;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/** On a release build the cryptoeng entry stays on the Others tab but does not open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CryptoengReleaseGateTest {

    @Test
    public void releaseBuildKeepsTheCryptoengTestShut() throws Exception {
        // Overridden before the host and the start screen come up, so every later read of the
        // property sees the release value.
        ShadowSystemProperties.override("ro.build.release_type", "true");
        PhoneHost.start();
        // The test counts a null intent from the click as the entry staying shut.
        assertNull(Screens.clickTabEntry(6,
                RuntimeEnvironment.getApplication().getString(R.string.entrance_cryptoeng_test)));
    }
}
