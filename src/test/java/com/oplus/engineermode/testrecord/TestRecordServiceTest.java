/*
 * Tests test record storage on a factory build. Records are saved with a result, have their
 * version raised on each save, come back by name, as a 512-byte array indexed by record id, or as
 * a lite string, and can be built from reserve flags. A fake engineer data provider stands in for
 * the engineer data app's result table. When the record service starts, that table ends up holding
 * exactly the stored records. setUp registers the provider and clears every record, so each test
 * starts with an empty store.
 */
package com.oplus.engineermode.testrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.manager.TestRecordService;
import com.oplus.engineermode.testrecord.record.TestRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;
import java.util.TreeMap;

/** Test records on a factory build: kept by the engineer HAL, mirrored to the engineer data app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TestRecordServiceTest {
    /**
     * The fake provider that the service writes to. Tests read its rows map directly and can also
     * put stale rows into it.
     */
    private EngineerDataProvider mEngineerData;

    @Before
    public void setUp() throws Exception {
        // The record behaviour under test belongs to a factory build, so the engineering image
        // type property is set to factory before the phone starts.
        ShadowSystemProperties.override("ro.oplus.image.my_engineering.type", "factory");
        PhoneHost.start();
        // Registers the fake under the engineer data authority, so the app's content resolver
        // calls on that authority reach it.
        mEngineerData = Robolectric.setupContentProvider(EngineerDataProvider.class,
                "com.oplus.engineerdata.provider.db");
        // Records could otherwise carry over from one test to the next, so every test begins with
        // none stored.
        TestRecordAssistant.clearAllTestRecord();
    }

    @Test
    public void serviceRewritesTheEngineerDataFromTheStoredRecords() {
        save(ReserveTestResult.SIM_CARD_DETECT, TestResult.PASS);
        save(ReserveTestResult.OTG_TEST, TestResult.FAIL);
        // This row has no matching record. Its removal after the service runs shows that the table
        // is rewritten from the records rather than merged with them.
        mEngineerData.rows.put("GPS_TEST", "PASS"); // left from before the records were cleared
        // Starting the service once with an empty intent is enough for it to push the stored
        // records into the provider.
        Robolectric.buildService(TestRecordService.class, new Intent()).create()
                .startCommand(0, 1);
        // The expected map holds only the two saved records, each under its record name with its
        // result as text.
        assertEquals(Map.of("SIM_CARD_DETECT", "PASS", "OTG_TEST", "FAIL"), mEngineerData.rows);
    }

    @Test
    public void savingARecordAgainRaisesItsVersion() {
        save(ReserveTestResult.OTG_TEST, TestResult.FAIL);
        // The first save stores version 0, and saving the same item again gives version 1 and
        // replaces the result.
        save(ReserveTestResult.OTG_TEST, TestResult.PASS);
        TestRecord stored = TestRecordAssistant.queryTestRecord("OTG_TEST");
        assertEquals(1, stored.getVersion());
        assertEquals(TestResult.PASS, stored.getTestResult());
        // A record made from a reserved item takes that item's index as its record id.
        assertEquals(ReserveTestResult.OTG_TEST.getIndex(), stored.getRecordID());
        // the same name under another id is refused
        TestRecord other = new TestRecord("OTG_TEST");
        other.setTestResult(TestResult.PASS);
        // A record built from the name alone does not carry the reserved id. The store already
        // holds that name under the reserved id, so saving throws instead of returning false.
        assertThrows(RuntimeException.class, () -> TestRecordAssistant.saveTestRecord(other));
        // An empty record name is refused with false rather than an exception.
        assertFalse(TestRecordAssistant.saveTestRecord(new TestRecord("")));
    }

    @Test
    public void recordArrayHoldsEachResultAtItsId() {
        save(ReserveTestResult.MODEL_TEST_2, TestResult.PASS);
        save(ReserveTestResult.SMALL_BOARD_CHECK, TestResult.FAIL);
        // The array always has 512 slots. Slot i holds the TestResult ordinal of the record whose
        // id is i, and a slot for an untested item stays 0.
        byte[] results = TestRecordAssistant.queryAllTestRecordArray();
        assertEquals(512, results.length);
        assertEquals(TestResult.PASS.ordinal(), results[ReserveTestResult.MODEL_TEST_2.getIndex()]);
        assertEquals(TestResult.FAIL.ordinal(),
                results[ReserveTestResult.SMALL_BOARD_CHECK.getIndex()]);
        assertEquals(0, results[ReserveTestResult.MODEL_TEST_1.getIndex()]);
    }

    @Test
    public void reserveFlagsBecomeRecordsAndClearingRemovesThem() {
        // flags by reserved index: 1 pass, 2 fail, anything else untested
        byte[] reserve = new byte[3];
        // Index 0 maps to MODEL_TEST_1, index 1 to MODEL_TEST_2 and index 2 to MODEL_TEST_3. The
        // flags 1 and 2 become PASS and FAIL, and 7 creates no record.
        reserve[0] = 1;
        reserve[1] = 2;
        reserve[2] = 7;
        assertTrue(TestRecordAssistant.transferRecordsFromReserve(reserve));
        assertEquals(TestResult.PASS, TestRecordAssistant.queryTestRecord("MODEL_TEST_1").getTestResult());
        assertEquals(TestResult.FAIL, TestRecordAssistant.queryTestRecord("MODEL_TEST_2").getTestResult());
        assertNull(TestRecordAssistant.queryTestRecord("MODEL_TEST_3"));
        // A null reserve array is refused with false.
        assertFalse(TestRecordAssistant.transferRecordsFromReserve(null));

        // After clearing, all three queries report nothing: an empty list, 512 zero bytes and the
        // lite string "[]".
        assertTrue(TestRecordAssistant.clearAllTestRecord());
        assertTrue(TestRecordAssistant.queryAllTestRecord().isEmpty());
        assertArrayEquals(new byte[512], TestRecordAssistant.queryAllTestRecordArray());
        assertEquals("[]", TestRecordAssistant.queryAllTestRecordLite());
    }

    /**
     * Saves one reserved item with the given result and fails the test at once if the save is
     * refused.
     */
    private static void save(ReserveTestResult item, TestResult result) {
        TestRecord record = new TestRecord(item);
        record.setTestResult(result);
        assertTrue(TestRecordAssistant.saveTestRecord(record));
    }

    /** The engineer data app's test result table (RecordName, TestResult), as the phone has it. */
    public static class EngineerDataProvider extends ContentProvider {
        /**
         * A TreeMap keeps one row per record name, and query returns the rows sorted by name. The
         * equality checks on rows do not depend on that order.
         */
        final Map<String, String> rows = new TreeMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The projection, selection and sort order are ignored, so every query returns all
            // rows in the two columns the fake models.
            MatrixCursor cursor = new MatrixCursor(new String[]{"RecordName", "TestResult"});
            rows.forEach((name, result) -> cursor.addRow(new Object[]{name, result}));
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A second insert under the same record name overwrites the first row. The returned
            // uri is the table uri with the name appended.
            rows.put(values.getAsString("RecordName"), values.getAsString("TestResult"));
            return Uri.withAppendedPath(uri, values.getAsString("RecordName"));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection is ignored. Any delete clears the whole table and returns the number
            // of rows it held.
            int count = rows.size();
            rows.clear();
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports that no rows changed, so the rows map changes only through insert and
            // delete.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is served for any uri.
            return null;
        }
    }
}
