/*
 * Checks how feature options are read from a vendor partition holding an engineermode option list
 * in XML and a devices config in JSON. On its first run, setUp writes both files into a temporary
 * directory and registers it as a config level. It then starts the host, so ReserveFeatureOptions
 * and both FeatureOptionsManager classes see options drawn from those files. The last test calls
 * FeatureOptionsParser directly on a truncated file, a missing file and an empty path.
 */
package com.oplus.engineermode.featureoption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Feature options of a device whose vendor partition holds the option list and devices config. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeatureOptionsTest {
    /**
     * Static, so the files are written and the config level is added only on the first setUp.
     */
    private static File sVendor;

    @Before
    public void setUp() throws Exception {
        if (sVendor == null) {
            sVendor = Files.createTempDirectory("vendor").toFile();
            // Covers each item shape: a named value, a TRUE flag, a name without a value, a
            // nameless item and an option element.
            write("etc/engineermode/features/engineermode_featureoptions.xml",
                    "<features>\n"
                    + "  <feature name=\"com.oplus.eng.sar.body\" value=\"12\" />\n"
                    + "  <feature name=\"com.oplus.eng.series.lcd.type\" value=\"TRUE\" />\n"
                    + "  <feature name=\"com.oplus.eng.hdcp.key.support\" />\n"
                    + "  <feature value=\"no name\" />\n"
                    + "  <option name=\"com.oplus.eng.sar.head\" value=\"7\" />\n"
                    + "</features>\n");
            write("etc/devices_config/devices_config.json",
                    "{\"charge\": {\"ufcs_support\": true, \"dual_cp_support\": true},"
                    + " \"otg\": {\"support\": true}}");
            // the vendor partition is mounted before the app starts, as on a phone
            OplusCfgFilePolicy.addCfgLevel(sVendor.getPath());
        }
        PhoneHost.start();
    }

    @Test
    public void optionListGivesTheNamedFeaturesAndTheirValues() {
        assertEquals("12", ReserveFeatureOptions.SAR_BODY);
        // only <feature> items count; an <option> item is no feature
        assertNull(ReserveFeatureOptions.SAR_HEAD);
        // The string TRUE reads as true, and a feature listed without a value still counts as
        // supported.
        assertTrue(ReserveFeatureOptions.SERIES_LCD_TYPE);
        assertTrue(ReserveFeatureOptions.HDCP_KEY_SUPPORTED);
        com.oplus.engineermode.featureoption.base.FeatureOptionsManager options =
                com.oplus.engineermode.featureoption.base.FeatureOptionsManager.getInstance();
        assertFalse(options.isFeatureSupport("com.oplus.eng.sar.head"));
        // An unlisted name yields the given default, while a listed name without a value yields
        // null instead of the default.
        assertEquals("none", options.getOptionValue("com.oplus.eng.lcd.size", "none"));
        assertNull(options.getOptionValue("com.oplus.eng.hdcp.key.support", "none"));
    }

    @Test
    public void devicesConfigFeaturesJoinTheAppsFeatureOptions() {
        assertTrue(DevicesFeatureOptions.isUFCSSupport());
        // Keys from the devices config become features under com.oplus.eng names: UFCS and OTG are
        // present, VOOC is not in the JSON, and an empty name matches nothing.
        assertTrue(FeatureOptionsManager.isFeatureSupport("com.oplus.eng.ufcs.charger.support"));
        assertTrue(FeatureOptionsManager.isFeatureSupport("com.oplus.eng.otg.support"));
        assertFalse(FeatureOptionsManager.isFeatureSupport("com.oplus.eng.vooc.charger.support"));
        assertFalse(FeatureOptionsManager.isFeatureSupport(""));
        // a flag has no value: the number options fall back to their defaults
        assertEquals(5, FeatureOptionsManager.getOptionIntValue("com.oplus.eng.otg.support", 5));
        // A tolerance of 0 requires an unknown name to return the default float exactly.
        assertEquals(1.5f, FeatureOptionsManager.getOptionFloatValue("com.oplus.eng.none", 1.5f), 0f);
    }

    @Test
    public void parserKeepsWhatItReadBeforeABrokenListAndIgnoresAMissingOne() throws Exception {
        Map<String, String> features = new HashMap<>();
        File broken = new File(sVendor, "broken.xml");
        // The second item is cut off before its tag closes, so parsing breaks at that point.
        Files.write(broken.toPath(), ("<features><feature name=\"a\" value=\"1\" />"
                + "<feature name=\"b\" value=\"2\"").getBytes(StandardCharsets.UTF_8));
        FeatureOptionsParser.parseOrderList(broken.getPath(), features);
        // Items read before the parse error stay in the map.
        assertEquals(Map.of("a", "1"), features);
        // Neither a missing file nor an empty path changes the map or throws an exception to the
        // test.
        FeatureOptionsParser.parseOrderList(new File(sVendor, "missing.xml").getPath(), features);
        FeatureOptionsParser.parseOrderList("", features);
        assertEquals(Map.of("a", "1"), features);
    }

    private static void write(String path, String content) throws Exception {
        File file = new File(sVendor, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
