package com.oplus.engineermode.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;
import com.oplus.engineermode.network.rf.PaTest;
import com.oplus.phone.SubsysRadioService;
import com.oplus.rftoolkitlib.ARFCN;
import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.BandTestCase2;
import com.oplus.rftoolkitlib.ChannelTestCase;
import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.rftoolkitlib.ComboTestCase;
import com.oplus.rftoolkitlib.ComboTestCaseManager;
import com.oplus.rftoolkitlib.CommonCfgManager;
import com.oplus.rftoolkitlib.ConditionDetails;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.ParamManager;
import com.oplus.rftoolkitlib.PreConditionCheckService;
import com.oplus.rftoolkitlib.TestCaseManager;
import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.telephony.ISubsysRadio;
import com.oplus.telephony.RadioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaTestScreenTest {
    /** The phone's RF config partition, as the app reads it (relative to its working directory). */
    private static final File ODM = new File("odm");
    private Context mApp;
    private SubsysRadioService mRadio;

    @Before
    public void setUp() throws Exception {
        // the project's PA cases: the mid channel of LTE band 3
        File rf = new File(ODM, "etc/rftoolkit");
        rf.mkdirs();
        Files.write(new File(rf, "proj_cases.xml").toPath(), ("<TestCases><TestCase"
                + " mode=\"Diagnostic,CustomService\"><RAT name=\"LTE\"><Band number=\"3\">"
                + "<Channel type=\"mid\"/></Band></RAT></TestCase></TestCases>")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(rf, "proj_chan.xml").toPath(), ("<RFTOOLKIT><RAT name=\"LTE\">"
                + "<Band number=\"3\"><Channel type=\"mid\">19575</Channel></Band></RAT>"
                + "</RFTOOLKIT>").getBytes(StandardCharsets.UTF_8));
        // the phone's radio service runs; its modem has LTE band 3, with one TX path
        mRadio = new SubsysRadioService();
        mRadio.setBands(RadioManager.UI_RAT_LTE, 1L << 2);
        mRadio.setTxPaths(RadioTech.LTE.getValue(), 3, 1);
        ShadowServiceManager.addBinderService(SubsysRadioService.SERVICE_NAME, ISubsysRadio.class,
                mRadio);
        mApp = PhoneHost.start();
    }

    @After
    public void tearDown() {
        for (String f : new String[]{"etc/rftoolkit/proj_cases.xml", "etc/rftoolkit/proj_chan.xml",
                "etc/rftoolkit/proj_combocases.xml", "etc/rftoolkit/proj_param.xml",
                "etc/rftoolkit", "etc", ""}) {
            new File(ODM, f).delete();
        }
    }

    /** Advances the phone's clock until the test is done (the modem restarts after it). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void paTestFromTheDiagnosticRunsACaseOnTheModemsBand() throws Exception {
        // the detector reads 2.30 dB on band 3, inside the case's window (0 dBm, no project
        // power set, plus or minus 5 dB)
        mRadio.setTxReading(RadioTech.LTE.getValue(), 3, 230);
        DiagnosticMainActivity list = Robolectric.buildActivity(DiagnosticMainActivity.class,
                new Intent(mApp, DiagnosticMainActivity.class).putExtra("index", "050501"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
        // one case, on the band the modem reported, passed on the power its detector read
        Iterator<PATestCase> cases = TestCaseManager.getInstance(mApp).getCaseIter();
        PATestCase tested = cases.next();
        assertFalse(cases.hasNext());
        assertEquals(new Band(RadioTech.LTE, 3), tested.getBand());
        assertEquals(PATestStatus.PASS, tested.getFinalResult());
    }

    @Test
    public void aCaseTheRadioFailsOnABandWithPaErrorStampsShowsOnScreen() throws Exception {
        // the phone's stamp records count FBRX errors on LTE band 3, and the modem fails its TX
        Robolectric.setupContentProvider(StampDb.class, "SystemStampDbProvider");
        mRadio.failRequest(SubsysRadioService.REQUEST_SET_RF_TX_INFO,
                RadioManager.RADIO_MANAGER_RESULT_ERROR);
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                new Intent().setClassName(mApp, PaTest.class.getName())).setup().get();
        TextView result = screen.findViewById(R.id.resultShow);
        waitFor(() -> result.getText().length() > 0);
        assertEquals("Test\u00a0Result:\u00a0Exception\u00a0and\u00a0retry.\n"
                + "Exception:\u00a0LTE\u00a0B3\u00a0M\n", result.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCaseWhosePowerReadsOutsideItsWindowFailsOnScreen() throws Exception {
        // the stamp records count FBRX errors on LTE band 3, so the band is tested, and its
        // detector reads 6.20 dB: 1.20 dB over the case's window
        Robolectric.setupContentProvider(StampDb.class, "SystemStampDbProvider");
        mRadio.setTxReading(RadioTech.LTE.getValue(), 3, 620);
        PaTest screen = Robolectric.buildActivity(PaTest.class,
                new Intent().setClassName(mApp, PaTest.class.getName())).setup().get();
        TextView result = screen.findViewById(R.id.resultShow);
        waitFor(() -> result.getText().length() > 0);
        assertEquals("Test\u00a0Result:\u00a0FAIL\nFailure:\u00a0LTE\u00a0B3\u00a0M\n",
                result.getText().toString());
    }

    @Test
    public void anLteBand66UplinkChannelMapsToItsDownlinkChannel() {
        // the band's lowest uplink channel pairs with its first downlink channel
        ARFCN low = new ARFCN(new Band(RadioTech.LTE, 66), "low", "131972");
        assertEquals(66436, low.getDL());
    }

    @Test
    public void aResultRecordedOnOneComboStaysInThatCombo() {
        // LTE bands 1 and 3, each with a low and a high channel, give four combos
        ComboTestCase endc = new ComboTestCase();
        for (String number : new String[]{"1", "3"}) {
            BandTestCase2 band = new BandTestCase2("LTE", number);
            band.add(new ChannelTestCase("low"));
            band.add(new ChannelTestCase("high"));
            endc.add(band);
        }
        List<ComboPATestCase> combos = endc.generate();
        assertEquals(4, combos.size());
        // the first combo (B1 low, B3 low) is measured, as the combo test records it
        for (PATestCase member : combos.get(0).combo) {
            member.addResult(new PATestResult(2300, 0));
        }
        // the other three, two of which share a channel with it, were not
        for (ComboPATestCase other : combos.subList(1, 4)) {
            for (PATestCase member : other.combo) {
                assertEquals(0, member.getResultNumber());
            }
        }
    }

    @Test
    public void aPreConditionCheckQuitMidwayRunsAgainAfterARestart() throws Exception {
        PreConditionCheckService check = PreConditionCheckService.getInstance(mApp);
        List<ConditionDetails> reports = new CopyOnWriteArrayList<>();
        check.registerCallback(reports::add);
        check.start();
        check.initTarget(WizardMode.Diagnostic);
        check.check();
        // the SIM step passes; the next step waits 500 ms on the phone's clock, which stands
        for (int i = 0; i < 200 && reports.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, reports.size());
        check.quit();
        reports.clear();
        check.start();
        check.check();
        for (int i = 0; i < 200 && reports.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, reports.size());
        assertEquals(ConditionDetails.DO_CHECK, reports.get(0).action);
        assertEquals(ConditionCheckStatus.PASS, reports.get(0).staus);
        check.quit();
    }

    /** Starts the manager afresh, as on the first PA test, and waits for its files to be read. */
    private void loadAfresh(Class<? extends CommonCfgManager> type) throws Exception {
        ReflectionHelpers.setStaticField(type, "sInstance", null);
        final boolean[] ready = new boolean[1];
        ReflectionHelpers.<CommonCfgManager>callStaticMethod(type, "getInstance",
                ReflectionHelpers.ClassParameter.from(Context.class, mApp))
                .checkReady(new Handler(Looper.getMainLooper(), m -> ready[0] = true).obtainMessage());
        waitFor(() -> ready[0]);
        assertTrue("the manager's files are read", ready[0]);
    }

    @Test
    public void aMalformedProjectComboCaseFileIsSkippedAndTheLoadEnds() throws Exception {
        Files.write(new File(ODM, "etc/rftoolkit/proj_combocases.xml").toPath(), ("<TestCases>"
                + "<TestCase mode=\"Diagnostic\"></Combo></TestCases>").getBytes(StandardCharsets.UTF_8));
        loadAfresh(ComboTestCaseManager.class);
    }

    @Test
    public void aProjectParameterOfTheFirstModeGroupIsUsedForItsMode() throws Exception {
        // the diagnostic group sets 20.00 dBm on LTE band 3, a later expert group 10.00 dBm
        String group = "<GeneralMode mode=\"%s\"><RAT name=\"LTE\"><GeneralConfig name=\"Power\">"
                + "<Band number=\"3\"><default>%s</default></Band></GeneralConfig></RAT></GeneralMode>";
        Files.write(new File(ODM, "etc/rftoolkit/proj_param.xml").toPath(), ("<RFTOOLKIT version=\"V2\">"
                + String.format(group, "Diagnostic", "2000") + String.format(group, "Expert", "1000")
                + "</RFTOOLKIT>").getBytes(StandardCharsets.UTF_8));
        try {
            loadAfresh(ParamManager.class);
            PATestCase diagnostic = new PATestCase(new Band(RadioTech.LTE, 3), ChannelType.MID, 0);
            ParamManager.getInstance(mApp).populateParam(diagnostic, TemperatureMode.ORDINARY,
                    WizardMode.Diagnostic, false);
            assertEquals(2000, diagnostic.getPower());
        } finally {
            // the other cases read no project parameters
            ReflectionHelpers.setStaticField(ParamManager.class, "sInstance", null);
        }
    }

    /** The phone's system stamp records: one PA (FBRX) record with 20 errors on LTE band 3. */
    public static class StampDb extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args,
                String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            if ("053300".equals(args[0])) {
                rows.addRow(new Object[]{0L, 1, "", 0, "053300", "{\"ErrCode2Cnt4LTE_B3\":\"20\"}"});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
