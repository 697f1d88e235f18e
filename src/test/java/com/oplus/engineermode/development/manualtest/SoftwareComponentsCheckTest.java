/*
 * Checks that SoftwareComponentsCheck shows the region, carrier and OTA version, and compares each
 * partition's manifest and image versions plus the country code. The test seeds MTK-board
 * properties, starts PhoneHost, and then writes the carrier version into the engineer service's
 * nvram before the screen opens. assertRow inflates one list row and checks its title, both
 * version texts and the shared colour, which is green on a match and red otherwise.
 */
package com.oplus.engineermode.development.manualtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SoftwareComponentsCheckTest {

    @Test
    public void listsEachPartitionAndTheCountryCodeGreenWhenTheyMatch() throws Exception {
        // an MTK board: the carrier version comes from the engineer service's nvram at once
        ShadowSystemProperties.override("ro.board.platform", "mt6789");
        ShadowSystemProperties.override("ro.oplus.pipeline.region", "EU");
        ShadowSystemProperties.override("ro.oplus.pipeline.carrier", "OPEN");
        ShadowSystemProperties.override("ro.build.version.ota", "OTA_1.0");
        // Two listed partitions plus the country-code row give the three rows expected below.
        ShadowSystemProperties.override("ro.oplus.components.list", "system,odm");
        ShadowSystemProperties.override("ro.oplus.version.system", "S1");
        ShadowSystemProperties.override("ro.oplus.image.system.version", "S1");
        ShadowSystemProperties.override("ro.oplus.version.odm", "O1");
        // The odm versions differ (O1 against O2), so its row is expected in red, while system's
        // S1/S1 row is green.
        ShadowSystemProperties.override("ro.oplus.image.odm.version", "O2");
        ShadowSystemProperties.override("ro.build.oplus_nv_id", "01000100");
        PhoneHost.start();
        // The stored bytes are the code followed by two NUL bytes; the screen is expected to show
        // just "01000100", matching ro.build.oplus_nv_id.
        PhoneHost.engineerService().saveCarrierVersionToNvram(
                "01000100\0\0".getBytes(StandardCharsets.UTF_8));

        SoftwareComponentsCheck screen = Robolectric.buildActivity(SoftwareComponentsCheck.class,
                new Intent(RuntimeEnvironment.getApplication(), SoftwareComponentsCheck.class))
                .setup().get();
        // Draining the looper lets any posted work fill in the header and list before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("EU", text(screen.findViewById(R.id.region_textview)));
        assertEquals("OPEN", text(screen.findViewById(R.id.carrier_textview)));
        assertEquals("OTA_1.0", text(screen.findViewById(R.id.my_manifest_textview)));
        ListView list = screen.findViewById(R.id.components_list);
        assertEquals(3, list.getAdapter().getCount());
        assertRow(list, 0, "system", "S1", "S1", Color.GREEN);
        assertRow(list, 1, "odm", "O1", "O2", Color.RED);
        assertRow(list, 2, "country_code", "01000100", "01000100", Color.GREEN);
    }

    private static void assertRow(ListView list, int position, String title, String manifest,
            String image, int color) {
        // A null convertView makes the adapter inflate a new row for the given position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, text(row.findViewById(R.id.component_title_tv)));
        TextView manifestView = row.findViewById(R.id.manifest_version_tv);
        TextView imageView = row.findViewById(R.id.image_version_tv);
        assertEquals(manifest, text(manifestView));
        assertEquals(image, text(imageView));
        // The manifest and image texts of a row are expected to share one colour.
        assertEquals(color, manifestView.getCurrentTextColor());
        assertEquals(color, imageView.getCurrentTextColor());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
