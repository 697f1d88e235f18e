/*
 * Starts the simulated phone host without registering any cryptoeng service, then builds the
 * cryptoeng test activity directly rather than through the start screen. It reads the result
 * column of the first pager page. Those rows fill in asynchronously, so the test waits until none
 * is empty before it compares all three.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/** No cryptoeng HAL runs on this device: every query of the secure world fails. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CryptoengIdleDeviceTest {

    @Test
    public void getInfoPageReportsTheCallsFailing() throws Exception {
        PhoneHost.start();
        CryptoengTestActivity activity = Robolectric.buildActivity(CryptoengTestActivity.class)
                .setup().get();
        Screens.idle();
        // "f0" is the tag that ViewPager2's FragmentStateAdapter gives the fragment at position 0.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("f0").getView()
                .findViewById(R.id.recyclerView);
        // A row reads as an empty string until its query has finished, so the wait ends only once
        // every row carries some text.
        Screens.waitFor("all rows", () -> !Screens.column(list, R.id.testResult).contains(""));
        assertEquals(Arrays.asList(activity.getString(R.string.test_ifaa_call_fail),
                activity.getString(R.string.test_cryptoeng_call_fail), "-1"),
                Screens.column(list, R.id.testResult));
    }
}
