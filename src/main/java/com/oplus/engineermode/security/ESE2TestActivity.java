/*
 * Shows a list of secure-element diagnostic checks and runs them on request through an
 * ESE2TestManager created in onCreate and released in onDestroy. Each check is an
 * ESE2TestAdapter.TestInterface that the adapter shows by title and runs through test(), which
 * returns a TestResult with status 1 for pass or -1 for fail plus display text. Four checks first
 * ask testManager.testReady() and report a "not ready" message otherwise. The HAL version check
 * only reads a system property. If the manager reports no support, the list and test-all button
 * are hidden and no check is wired up.
 */
package com.oplus.engineermode.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.security.adapter.ESE2TestAdapter;
import com.oplus.engineermode.security.se.ESE2TestManager;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public class ESE2TestActivity extends Activity {
    private static final String TAG = "ESE2TestActivity";
    /**
     * Text shown as the result of any manager-backed check whose testReady() call returns false.
     */
    private static final String SERVICE_NOT_READER_ERROR = "SE service not ready";
    private ESE2TestManager testManager;
    private final ESE2TestAdapter adapter = new ESE2TestAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_ese2_test);
        // The manager must exist before initView, because initView calls support() on it.
        testManager = new ESE2TestManager(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Ends the manager's test session before the Activity is torn down.
        testManager.endTest();
        super.onDestroy();
    }

    private void initView() {

        TextView notSupport = findViewById(R.id.notSupport);
        RecyclerView rv = findViewById(R.id.recyclerView);
        Button buttonTestAll = findViewById(R.id.testALL);
        if (testManager.support()) {
            notSupport.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            buttonTestAll.setVisibility(View.VISIBLE);
            // Running every item is delegated to the adapter, which holds the list set in
            // initViewGroup.
            buttonTestAll.setOnClickListener(v -> adapter.testAll());
            initViewGroup(rv);
        } else {
            rv.setVisibility(View.GONE);
            buttonTestAll.setVisibility(View.GONE);
            notSupport.setVisibility(View.VISIBLE);
        }
    }

    private void initViewGroup(RecyclerView rv) {
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // The items are handed to the adapter in this order.
        List<ESE2TestAdapter.TestInterface> list = new ArrayList<>();
        list.add(autoTest);
        list.add(cosVersion);
        list.add(seID);
        list.add(halVersion);
        list.add(seHwStatus);
        adapter.setItemList(list);
    }

    /**
     * Converts the manager's boolean self-test into status 1 or -1. Any exception is logged and
     * reported as a failure, so a fault in the SE service never escapes to the caller.
     */
    private final ESE2TestAdapter.TestInterface autoTest = new ESE2TestAdapter.TestInterface() {
        @Override
        public ESE2TestAdapter.TestResult test() {
            try {
                if (testManager.testReady()) {
                    return testManager.autoTest() ? new ESE2TestAdapter.TestResult(1, "")
                            : new ESE2TestAdapter.TestResult(-1, "");
                } else {
                    return new ESE2TestAdapter.TestResult(-1, SERVICE_NOT_READER_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "autoTest: ", e);
                return new ESE2TestAdapter.TestResult(-1, "");
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.ese2_auto_test);
        }
    };

    private final ESE2TestAdapter.TestInterface cosVersion = new ESE2TestAdapter.TestInterface() {
        @Override
        public ESE2TestAdapter.TestResult test() {
            try {
                if (testManager.testReady()) {
                    byte[] cos = testManager.getCosInfo();
                    // A null reply is a failure. A reply of the wrong length still passes with
                    // empty text, because getGoodixVersionFromBytes returns "" in that case.
                    return cos != null ? new ESE2TestAdapter.TestResult(1, getGoodixVersionFromBytes(cos))
                            : new ESE2TestAdapter.TestResult(-1, "");
                } else {
                    return new ESE2TestAdapter.TestResult(-1, SERVICE_NOT_READER_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "cosVersion: ", e);
                return new ESE2TestAdapter.TestResult(-1, "");
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.ese2_cos_version);
        }
    };

    private final ESE2TestAdapter.TestInterface seID = new ESE2TestAdapter.TestInterface() {
        @Override
        public ESE2TestAdapter.TestResult test() {
            try {
                if (testManager.testReady()) {
                    byte[] id = testManager.getSEId();
                    // A non-null ID is shown as a hex string.
                    return id != null ? new ESE2TestAdapter.TestResult(1, HexStringUtils.bytesToHexString(id))
                            : new ESE2TestAdapter.TestResult(-1, "");
                } else {
                    return new ESE2TestAdapter.TestResult(-1, SERVICE_NOT_READER_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "test: ", e);
                return new ESE2TestAdapter.TestResult(-1, "");
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.ese2_se_id);
        }
    };

    private final ESE2TestAdapter.TestInterface halVersion = new ESE2TestAdapter.TestInterface() {
        @Override
        public ESE2TestAdapter.TestResult test() {
            // "unKnow" is both the default and the failure marker: a missing property yields
            // status -1 with "unKnow" as the text. A property whose value is literally "unKnow"
            // would read as a failure too.
            String halVersion = SystemProperties.get("vendor.oplus.secure_element.hal_version", "unKnow");
            return halVersion.equals("unKnow") ? new ESE2TestAdapter.TestResult(-1, halVersion)
                    : new ESE2TestAdapter.TestResult(1, halVersion);
        }

        @Override
        public String getTitle() {
            return getString(R.string.ese2_se_hal_version);
        }
    };

    private final ESE2TestAdapter.TestInterface seHwStatus = new ESE2TestAdapter.TestInterface() {
        @Override
        public ESE2TestAdapter.TestResult test() {
            try {
                if (testManager.testReady()) {
                    // The boolean hardware status maps directly to pass or fail.
                    return testManager.eSE2GetHardwareStatus() ? new ESE2TestAdapter.TestResult(1, "")
                            : new ESE2TestAdapter.TestResult(-1, "");
                } else {
                    return new ESE2TestAdapter.TestResult(-1, SERVICE_NOT_READER_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "test_hw: ", e);
                return new ESE2TestAdapter.TestResult(-1, "");
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.ese2_se_hw_status);
        }
    };

    /**
     * Builds a four-part dotted version from an 8-byte reply. Bytes 0–1 and bytes 6–7 are each
     * read as big-endian unsigned 16-bit numbers in decimal. The middle parts come from
     * bytesToHexString over ranges (2,3) and (3,4). Bytes 4 and 5 are not used.
     */
    private String getGoodixVersionFromBytes(byte[] bytes) {
        Log.d(TAG, "getGoodixVersionFromBytes: versionBytes = " + HexStringUtils.bytesToHexString(bytes));
        // Any length other than 8 gives an empty version string rather than an exception.
        if (bytes.length != 8) {
            Log.d(TAG, "getVersionFromBytes: the length of versionBytes is not 8");
            return "";
        }
        // Masking with 0xFF makes the byte unsigned, so 0x80 counts as 128, not -128. With
        // bytes[0]=0x01 and bytes[1]=0x02 the first part is 1*256+2 = 258.
        int i1 = (0xFF & bytes[0]) * 256;
        int i2 = bytes[1] & 0xFF;
        Log.d(TAG, "getVersionFromBytes() returned: i1 = " + i1 + " i2 = " + i2);
        String i3 = String.valueOf(i1 + i2);
        String i4 = HexStringUtils.bytesToHexString(bytes, 2, 3);
        String i5 = HexStringUtils.bytesToHexString(bytes, 3, 4);
        // The same unsigned 16-bit decoding applied to the last two bytes. With 0x00 and 0x05 this
        // gives 5.
        i1 = ((0xFF & bytes[6]) * 256);
        i2 = (bytes[7] & 0xFF);
        String i6 = String.valueOf(i1 + i2);
        return i3 + "." + i4 + "." + i5 + "." + i6;
    }
}
