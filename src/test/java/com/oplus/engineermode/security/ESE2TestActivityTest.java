/*
 * Sets a secure-element HAL version property and declares the eSE2 system feature before opening
 * the eSE2 screen. It checks the labels of the five rows and then presses the test-all button.
 * After waiting for every result, it expects every row to fail except the HAL version row, which
 * shows the property value "1.2".
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ESE2TestActivityTest {

    @Test
    public void testAllRunsEachCheckAgainstTheSecureElementService() throws Exception {
        // The value the HAL version row is expected to show as its result.
        ShadowSystemProperties.override("vendor.oplus.secure_element.hal_version", "1.2");
        PhoneHost.start();
        // The feature is declared so that the screen shows its list and buttons;
        // EseNotSupportedTest leaves it out and sees only the notice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oplus.hardware.secure_element.ese2", true);
        ESE2TestActivity activity = Robolectric.buildActivity(ESE2TestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The labels are read from each row's testButton view, in adapter order.
        assertEquals(Arrays.asList(activity.getString(R.string.ese2_auto_test),
                activity.getString(R.string.ese2_cos_version),
                activity.getString(R.string.ese2_se_id),
                activity.getString(R.string.ese2_se_hal_version),
                activity.getString(R.string.ese2_se_hw_status)),
                Screens.column(list, R.id.testButton));

        ((Button) activity.findViewById(R.id.testALL)).performClick();
        // the host's secure element service has no eSE2 reader, so only the HAL version passes
        String fail = activity.getString(R.string.otgtest_test_fail);
        // Results arrive asynchronously; an empty string marks a row that is still pending.
        Screens.waitFor("the results", () -> !Screens.column(list, R.id.testResult).contains(""));
        assertEquals(Arrays.asList(fail, fail, fail, "1.2", fail),
                Screens.column(list, R.id.testResult));
    }
}
