/*
 * Checks the hash that the kernel reports for the boot verification key against known values and
 * reports which kind of key the device carries. test reads the first line of a proc file and keeps
 * its first 64 characters. It picks the vendor branch from whether ro.board.platform starts with
 * "mt", and looks up a per-platform hash from the last six characters of ro.build.device_family.
 * The checks run in a fixed order: a debug hash fails, a common release hash passes, an unknown
 * platform fails as not updated, a platform match passes, and anything else fails.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

public class AutoTestReadAVBKey implements CryptoengTestInterface {
    private final String debugMTKHash;
    private final String debugQcomHash;
    private final String mtkHash;
    private final String qcomHash;
    private static final String TAG = "AutoTestReadAVBKey";
    /**
     * Keys are uppercase six-character platform ids. Two keys map to the same hash, which
     * Map.ofEntries allows because only duplicate keys are rejected. An id missing from this map
     * makes get return null.
     */
    private final Map<String, String> avbKeyMap = Map.ofEntries(Map.entry("SM6375", "817bff43e6b2feb947c34395a8833c77257da37fe90dedbddc3823015011639e"), Map.entry("SM8475", "d8fff0987e0921877cfab1ca36f7a99856429aa17acbb5fff2a37cb86c89b3e9"), Map.entry("SM8550", "1232c9aac6d5083a6579405d1812bef87123ee53cece7752cbe4b42afb464ef6"), Map.entry("MT6789", "25df934dae657bb7ecc916f450d64d5b3ce64763b5ab1619b72953f54844509e"), Map.entry("MT6877", "debc97404a835e6026ac7b663fb5007368b1af7054f185c2a47b108c8bf6d63e"), Map.entry("MT6983", "74f5de5f24364dc119ffe428baf92983add9a3b0ae7434191a74c44b0c1a1215"), Map.entry("MT6833", "383b0a25cdcb312352dda4d4d93762ffba7cbd7247638c5b84188ad85df56e9b"), Map.entry("MT6765", "13739046f291d687e88dfa7128b8eece3e5b5d0beab2a6894d1878b46413df41"), Map.entry("SM6225", "9652bf90c5c62b7f1408a90c6c52f601d5a2c28e12d761989c1ae5ba59b9ac0d"), Map.entry("SM7325", "f056a2841e465cf06b9c09736d7a131ac03ec34d9199bc5fd9ec40bb22b91729"), Map.entry("MT6985", "3f6bf044236f958bd0d5518867a533b44686a37e5120e74145894d6f8fab54f0"), Map.entry("SM7475", "d8fff0987e0921877cfab1ca36f7a99856429aa17acbb5fff2a37cb86c89b3e9"), Map.entry("MT6769", "552d1c3161475942185eb2701e733d8eba408aa1b1d60186334cd17c28bf9ad6"));

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public int getTitle() {
        return R.string.test_read_avb_key;
    }

    public AutoTestReadAVBKey() {
        this.debugQcomHash = "cf2f0bc143c118fe0075574ae952bac295b99045c2b2557566f176f48644da5f";
        this.debugMTKHash = "c46ca8a4bf08c6b642f3b986dea16f6746089e0282ad56acdf24499f8bef99c7";
        this.mtkHash = "5af1db37494da9c4c230bd16d43b140b0e4b9855a67e59d01fccc937d02ff272";
        this.qcomHash = "2544763afe29a6da3a4a7a41ab88b1fd28a29e38bbd2debea4602b20cd838545";
    }

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public TestResult test(Context context) {
        try {
            File file = new File("/proc/oplus_secure_common/avbKeySha256");
            String platform = SystemProperties.get("ro.build.device_family", "").toUpperCase(Locale.ROOT);
            // Keeps the last six characters: for example, "ABCSM8550" becomes "SM8550". A value
            // shorter than six characters is kept whole. The empty default matches no map key.
            if (platform.length() >= 6) {
                platform = platform.substring(platform.length() - 6);
            }
            Log.d(TAG, "test: platform is " + platform);
            // try-with-resources closes the reader and the stream on every return and on
            // exceptions. A missing or unreadable file throws and is reported as a read failure by
            // the outer catch.
            try (FileInputStream inputStream = new FileInputStream(file);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String localHash = this.avbKeyMap.get(platform);
                String cmdLine = reader.readLine();
                // 64 is the length of each stored hash constant. A missing line or a shorter one
                // skips all comparisons and reports a read failure.
                if (cmdLine != null && cmdLine.length() >= 64) {
                    String cmdLineHash = cmdLine.substring(0, 64);
                    Log.d(TAG, "test: cmdLine = " + cmdLineHash);
                    Log.d(TAG, "test: avbKeyHash = " + localHash);
                    // The default "unknow" does not start with "mt", so a missing property takes
                    // the non-MTK branch.
                    boolean isMTK = SystemProperties.get("ro.board.platform", "unknow").toLowerCase(Locale.US).startsWith("mt");
                    // The debug check runs before any release check, so a debug hash is always
                    // reported as "DEBUG" and never reaches the map lookup.
                    if ((isMTK && this.debugMTKHash.equals(cmdLineHash)) || (!isMTK && this.debugQcomHash.equals(cmdLineHash))) {
                        return new TestResult(false, "DEBUG");
                    } else if ((isMTK && this.mtkHash.equals(cmdLineHash)) || (!isMTK && this.qcomHash.equals(cmdLineHash))) {
                        return new TestResult(true, "Release Common");
                    } else if (localHash == null) {
                        return new TestResult(false, context.getString(R.string.test_read_avb_key_not_update));
                    } else if (localHash.equals(cmdLineHash)) {
                        return new TestResult(true, "Release " + platform);
                    } else {
                        return new TestResult(false, context.getString(R.string.test_fail));
                    }
                }
                return new TestResult(false, context.getString(R.string.test_read_avb_key_read_cmdline_fail));
            }
        } catch (Exception e) {
            Log.e(TAG, "test: ", e);
            return new TestResult(false, context.getString(R.string.test_read_avb_key_read_cmdline_fail));
        }
    }
}
