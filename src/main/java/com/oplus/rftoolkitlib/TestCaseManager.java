/*
 * Builds and tracks the ordered list of PA test cases for the RF toolkit through one shared
 * instance. Case definitions come from three XML layers, each parsed into ModeTestCase trees
 * (TestCase, RAT, Band, Channel, with Antenna and SubBand under Channel): bundled default assets,
 * an odm project file chosen by region, and a user file on sdcard. Lookups try user, then project,
 * then default, and take the first layer that matches. setTestCases expands the matching channel
 * cases of each supported band into PATestCase entries. A run then walks those entries in list
 * order with findCurrentCase and finishCurrentCase, while the counters and dumps summarise the
 * results.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestCaseManager extends CommonCfgManager {
    private static final String LOG_TAG = "TestCaseManager";
    //tag for files
    static final String CASE_TAG = "TestCase";
    static final String RAT_TAG = "RAT";
    static final String BAND_TAG = "Band";
    static final String CHANNEL_TAG = "Channel";
    static final String ANT_TAG = "Antenna";
    static final String SUBBAND_TAG = "SubBand";

    /**
     * Order in which setTestCases expands radio technologies, so it fixes the order of mTestCase
     * and therefore the order in which cases run. A tech not listed here never gets cases.
     */
    private static final RadioTech[] RATORDER = new RadioTech[] {
        RadioTech.GSM, RadioTech.CDMA, RadioTech.WCDMA, RadioTech.TDSCDMA ,RadioTech.LTE,
        RadioTech.LTE_HIGH, RadioTech.SUB6,RadioTech.NR5G_HIGH,RadioTech.TTS
    };

    /**
     * System property read by loadProjects; its value, lowercased, picks the region-specific
     * project file, and an unset property yields an empty string.
     */
    private static final String REGION_PROPERTIES = "ro.vendor.oplus.regionmark";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static TestCaseManager mInstance = null;
    /**
     * Chooses between the MTK and non-MTK default asset in loadDefault; evaluated once when the
     * class loads.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    /* generated test cases */
    private List<PATestCase> mTestCase =  new ArrayList<PATestCase>();
    /* default case */
    private List<ModeTestCase> defaultCases = new ArrayList<ModeTestCase>();
    /* project case */
    private List<ModeTestCase> projectCases = new ArrayList<ModeTestCase>();
    /* user case */
    private List<ModeTestCase> userCases = new ArrayList<ModeTestCase>();
    /**
     * Wizard mode used by featureDefined and getCaseBandCap; it is changed through setMode, while
     * setTestCases takes its own mode argument instead.
     */
    private WizardMode mode = WizardMode.QtTest;
    
    /**
     * Only the project layer is consulted here, not user or default; false when the project files
     * define no case for the current mode.
     */
    public boolean featureDefined(PAAgingFeature feature) {
        ModeTestCase m = getModeCase(mode, projectCases);
        return (m != null) && m.featureDefined(feature);
    }

    /**
     * The first call creates the instance and runs tryLoad once; later calls return that same
     * instance and ignore ctxt.
     */
    public static TestCaseManager getInstance(Context ctxt) {
        if (mInstance == null) {
            mInstance = new TestCaseManager(ctxt);
            mInstance.tryLoad();
        }
        return mInstance;
    }
    private TestCaseManager(Context ctxt) {
        super(ctxt, LOG_TAG);
    }

    /**
     * Iterates the live list, which setTestCases clears and refills.
     */
    public Iterator<PATestCase> getCaseIter() {
        return mTestCase.iterator();
    }

    /**
     * Scans the whole list and keeps the last entry whose mode matches, so if one file defines the
     * same mode twice the later TestCase wins; null when nothing matches.
     */
    private ModeTestCase getModeCase(WizardMode m, List<ModeTestCase> cases) {
        ModeTestCase ret = null;
        if (!cases.isEmpty()) {
            for(ModeTestCase mtc : cases) {
                if (mtc.modeEqual(m)) {
                    ret = mtc;
                }
            }
        }
        return ret;
    }

    /**
     * Unlike getModeCase, returns from the first mode-matching entry that has a case for tech,
     * skipping matching modes without that RAT; null if none has it.
     */
    private RatTestCase getTechModeCase(WizardMode m, RadioTech tech, List<ModeTestCase> cases) {
        RatTestCase techCase;
        if (!cases.isEmpty()) {
            for (ModeTestCase mtc : cases) {
                if (mtc.modeEqual(m)) {
                    techCase = mtc.query(tech);
                    if (techCase != null) {
                        return techCase;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves mode, then RAT, then band within one layer, logging under tag which step failed and
     * returning null so the caller can fall back to the next layer. The mode pick takes the last
     * match, as getModeCase does. On success the band's channel cases are copied into a new list.
     */
    private List<ChannelTestCase> getModeChannelCase(WizardMode m,RadioTech tech,
            Band band,List<ModeTestCase> cases, String tag){
        ModeTestCase modeCase = null;
        if (!cases.isEmpty()) {
            for (ModeTestCase mtc : cases) {
                if (mtc.modeEqual(m)) {
                    modeCase = mtc;
                }
            }
        }
        if (modeCase == null) {            
            Log.e(LOG_TAG, tag + " no suitable mode");
            return null;
        }
        RatTestCase ratCase = modeCase.query(tech);
        if (null == ratCase) {            
            Log.e(LOG_TAG, tag + " no suitable RAT");
            return null;
        }
        BandTestCase bandCase = ratCase.query(band);
        if (null == bandCase) {            
            Log.e(LOG_TAG, tag + " no suitable Band");
            return null;
        }
        List<ChannelTestCase> modeCase_ChannelCase = new ArrayList<ChannelTestCase>();
        modeCase_ChannelCase.addAll(bandCase.getCases());
        return modeCase_ChannelCase;        
    }

    /**
     * Tries user, project, then default; the first layer where mode, RAT and band all resolve
     * wins, even if its channel list is empty. For example, if the user file lacks the mode but
     * the project file has the band, the project channels are returned. Never returns null: an
     * empty list means no layer matched.
     */
    public List<ChannelTestCase> getChannelCase(WizardMode m, Band band) {
        RadioTech tech = band.getTech();
        List<ChannelTestCase> channelCase = null;
        Log.d(LOG_TAG, "==========getChannelCase==========");
        Log.d(LOG_TAG, "get tech: " + tech + ", band: " + band + ", mode="+m);

        channelCase = getModeChannelCase(m, tech, band, userCases,"userCases");
        if (null == channelCase){
            channelCase = getModeChannelCase(m, tech, band, projectCases,"projectCases");
            if (null == channelCase) {
                channelCase = getModeChannelCase(m, tech, band, defaultCases,"defaultCases");
            }
        }

        if (null == channelCase) {
            channelCase = new ArrayList<ChannelTestCase>();
        }
        return channelCase;
    }

    /**
     * Same user, project, default precedence on the mode alone; returns 0 when no layer defines
     * the mode, and setTestCases then uses its caller's default.
     */
    private int getDuration(WizardMode m) {
        ModeTestCase modeCase = null;
        modeCase = getModeCase(m, userCases);
        if (modeCase == null) {
            modeCase = getModeCase(m, projectCases);
            if (modeCase == null) {
                modeCase = getModeCase(m, defaultCases);
            }
        }

        int dur = 0;
        if (modeCase != null) {
            dur = modeCase.duration;
        }
        Log.d(LOG_TAG, "get duration=" + dur + ", mode=" + m);
        return dur;
    }

    /**
     * Returns the checkable flag of the first channel case of the given type; true when no case of
     * that type exists, including when no layer matches at all.
     */
    public boolean getPwrCheck(WizardMode m, Band b, ChannelType type) {
        boolean checkAble = true;
        List<ChannelTestCase> chanCases = getChannelCase(m, b);
        Iterator<ChannelTestCase> ci = chanCases.iterator();
        while (ci.hasNext()) {
            ChannelTestCase tc = ci.next();
            if (tc.getType() == type) {
                Log.d(LOG_TAG, "PwrCheck = " + tc.getCheckable());
                return tc.getCheckable();
            }
        }
        return checkAble;
    }

    /**
     * Single-pass pull parse that keeps one open node per nesting level. An element is built only
     * while its parent is open, so for example a Band outside any RAT is ignored, and a node is
     * attached to its parent only at its end tag. A TestCase joins the result when it closes. Tag
     * names match case-insensitively.
     */
    private List<ModeTestCase> parse(InputStream in) {
        List<ModeTestCase> mmc = new ArrayList<ModeTestCase>();
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(in, null);
            int eventType = xmlPullParser.getEventType();
            ModeTestCase currentMode = null;
            RatTestCase ratCase = null;
            BandTestCase bandCase = null;
            ChannelTestCase currentCase = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    if (name.equalsIgnoreCase(CASE_TAG)) {
                        String mode = xmlPullParser.getAttributeValue(null, "mode");
                        String duration = xmlPullParser.getAttributeValue(null, "duration");
                        Log.d(LOG_TAG, "Create TestCase mode:" + mode + ",  duration=" +duration);
                        // The constructors also receive the parser while it sits on this start
                        // tag.
                        currentMode = new ModeTestCase(mode, duration, xmlPullParser);
                    } else if (null != currentMode) {
                        if(name.equalsIgnoreCase(RAT_TAG)) {
                            String str = xmlPullParser.getAttributeValue(null, "name");
                            Log.d(LOG_TAG, "create RAT case for " + str);
                            ratCase = new RatTestCase(str, xmlPullParser, currentMode);
                        } else if (null != ratCase) {
                            if (name.equalsIgnoreCase(BAND_TAG)) {
                                String number = xmlPullParser.getAttributeValue(null, "number");
                                String type = xmlPullParser.getAttributeValue(null, "type");
                                Log.d(LOG_TAG, "create Band case for " + type+", "+number);
                                bandCase = new BandTestCase(type, number,xmlPullParser, ratCase);
                            } else if (null != bandCase) {
                                if (name.equalsIgnoreCase(CHANNEL_TAG)) {
                                    String type = xmlPullParser.getAttributeValue(null, "type");
                                    Log.d(LOG_TAG, "create Channel case for " + type);
                                    currentCase = new ChannelTestCase(type, xmlPullParser, bandCase);
                                } else if (null != currentCase) {
                                    if (name.equalsIgnoreCase(ANT_TAG)) {
                                        String paIndex =
                                            xmlPullParser.getAttributeValue(null, "paIndex");
                                        // nextText leaves the parser on this element's end tag, so
                                        // the next() at the bottom of the loop steps past it and
                                        // the switch never sees that end tag.
                                        String ant = xmlPullParser.nextText().trim();
                                        Log.d(LOG_TAG, "set ant= " + ant + ", paIndex=" + paIndex);
                                        currentCase.setAntenna(ant, paIndex);
                                    } else if (name.equalsIgnoreCase(SUBBAND_TAG)) {
                                        String ant = xmlPullParser.nextText().trim();
                                        Log.d(LOG_TAG, "set sub= " + ant );
                                        currentCase.setSubBand(ant);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = xmlPullParser.getName();
                    // Because attachment happens at end tags, a node whose end tag never arrives
                    // is not added to its parent.
                    if (name.equalsIgnoreCase(CASE_TAG) && currentMode != null) {
                        mmc.add(currentMode);
                        currentMode = null;
                    } else if (name.equalsIgnoreCase(RAT_TAG) && ratCase != null
                            && currentMode != null) {
                        currentMode.add(ratCase);
                        ratCase = null;
                    } else if (name.equalsIgnoreCase(BAND_TAG) && bandCase != null
                            && ratCase != null) {
                        ratCase.add(bandCase);
                        bandCase = null;
                    } else if (name.equalsIgnoreCase(CHANNEL_TAG) && currentCase != null
                            && bandCase != null) {
                        bandCase.add(currentCase);
                        currentCase = null;
                    }
                    break;
                default:
                    break;
                }
                eventType = xmlPullParser.next();
            }            
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return mmc;
    }
    /**
     * Parses the bundled asset chosen by platform into defaultCases. A missing asset is only
     * logged, and the method returns true either way.
     */
    @Override
    protected boolean loadDefault() {
        InputStream in;
        try {
            String file_rftoolkit = "rftoolkit_default_cases.xml";
            String file_rftoolkit_mtk = "rftoolkit_default_cases_mtk.xml";
            String mfile;
            if (IS_MTK_PLATFORM) {
                mfile = file_rftoolkit_mtk;
            } else {
                 mfile = file_rftoolkit ;
             }

            in = mCtxt.getAssets().open(mfile);
            try {
                defaultCases.addAll(parse(in));
            } finally {
                // Closing in finally also runs when parse throws.
                in.close();
            }
            Log.d(LOG_TAG, "=========== default test cases ==========");
            Iterator<ModeTestCase> toDump = defaultCases.iterator();
            while(toDump.hasNext()) {
                Log.d(LOG_TAG, toDump.next().toString());
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
        }
    return true;
}

    /**
     * Tries the relative path odm/etc/rftoolkit/proj_cases_<region>.xml and, if that throws
     * IOException (for example the file is missing), falls back to proj_cases.xml in the same
     * folder. For example, region EU gives proj_cases_eu.xml, and an empty region gives
     * proj_cases_.xml. Returns true even if both attempts fail.
     */
    @Override
    protected boolean loadProjects() {
        InputStream in;
        String region = SystemProperties.get(REGION_PROPERTIES, "");
        Log.d(LOG_TAG, "loadProjects with region: " + region);
        File proj_file = new File("odm" + File.separator + "etc"
                    + File.separator +"rftoolkit"+File.separator+"proj_cases_"+region.toLowerCase()+".xml");
        try {
            in = new FileInputStream(proj_file);
            try {
                projectCases.addAll(parse(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            // try default
            proj_file = new File("odm" + File.separator + "etc"
                    + File.separator +"rftoolkit"+File.separator+"proj_cases.xml");
            try {
                in = new FileInputStream(proj_file);
                try {
                    projectCases.addAll(parse(in));
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        Log.d(LOG_TAG, "=========== projectCases test cases ==========");
        Iterator<ModeTestCase> toDump = projectCases.iterator();
        while(toDump.hasNext()) {
            Log.d(LOG_TAG, toDump.next().toString());
        }
        return true;
    }

    /**
     * Reads the relative path sdcard/rftoolkit/user_cases.xml; when it cannot be opened the error
     * is logged and userCases stays empty, so lookups fall through to project and default.
     */
    @Override
    protected boolean loadUser() {
        InputStream in;
        File user_file = new File("sdcard"+ File.separator + "rftoolkit" + File.separator +"user_cases.xml");
        try {
            in = new FileInputStream(user_file);
            try {
                userCases.addAll(parse(in));
            } finally {
                in.close();
            }
            Log.d(LOG_TAG, "=========== userCases test cases ==========");
            Iterator<ModeTestCase> toDump = userCases.iterator();
            while(toDump.hasNext()) {
                Log.d(LOG_TAG, toDump.next().toString());
            }            
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
        }
    return true;
}




    /**
     * Band list for tech under the current mode, taken from the first layer with a matching RAT
     * case. Each band case may carry several numbers; all are flattened in order with duplicates
     * kept. For example, band cases with numbers [1, 3] and [7] give Band(tech,1), Band(tech,3)
     * and Band(tech,7). Empty when mode is Unknown or nothing matches.
     */
    @Override
    public List<Band> getCaseBandCap(RadioTech tech) {
        List<Band> blist = new ArrayList<Band>();
        List<Integer> l = new ArrayList<Integer>();
        if (mode == WizardMode.Unknown) {
            return blist;
        }
        /*get by mode, default case. */
        RatTestCase ratCase = null;
        // from user
        ratCase = getTechModeCase(mode, tech, userCases);
        if (ratCase == null) {
            // from project
            ratCase = getTechModeCase(mode, tech, projectCases);
            if (null == ratCase) {
                // from default
                ratCase = getTechModeCase(mode, tech, defaultCases);
            }
        }

        if (null == ratCase) {
            Log.d(LOG_TAG, "getTTSBandCap null");
            return blist;
        }
        Iterator<BandTestCase> iter = ratCase.bandCase.iterator();
        while (iter.hasNext()) {
            BandTestCase bt = iter.next();
            l.addAll(bt.getBand().getNumber());
        }

        if (l.size() == 0) {
            Log.d(LOG_TAG, "getTTSBandCap l.size null");
            return blist;
        }
        Log.d(LOG_TAG, "getTTSBandCap l=" + l);

        for (int i = 0; i < l.size(); i++) {
            blist.add(new Band(tech, l.get(i)));
        }

        Log.d(LOG_TAG, "getTTSBandCap tech=" + tech+ ",ret=" + blist);
        return blist;
    }

    /**
     * The first case not yet tested is the current one, so progress follows list order; null once
     * every case is tested or the list is empty.
     */
    public PATestCase findCurrentCase() {
        for (PATestCase tcase : mTestCase) {
            if (tcase.mHasTest == false) {
                return tcase;
            }
        }
        return null;
    }

    /**
     * Marks the current case tested and stores the result, so the next call moves on to the next
     * untested case. Returns null and records nothing when none is left.
     */
    public PATestCase finishCurrentCase(PATestResult result) {
        PATestCase tcase = findCurrentCase();
        if (tcase != null) {
            tcase.mHasTest = true;
            tcase.addResult(result);
        }
        return tcase;
    }
    /**
     * Resets every case so the next run starts from the first; stored results are left in place.
     */
    public void ClearTestFlag()
    {
        for (PATestCase tcase : mTestCase) {
            tcase.mHasTest = false;
        }
    }
    /**
     * Resets only cases whose result is not PASS and removes their result, so a rerun visits just
     * those, while passed cases keep counting toward PASS.
     */
    public void clearTestFlagNonPass() {
        Iterator<PATestCase> iter = mTestCase.iterator();
        while (iter.hasNext()) {
            PATestCase cas = iter.next();
            if (cas.getResult() != PATestStatus.PASS) {
                cas.mHasTest = false;
                cas.removeResult();
            }
        }
    }
    public int getCaseNumber() {
        return mTestCase.size();
    }

    public int getCaseNumber(PATestStatus status) {
        int sum = 0;
        for (PATestCase tcase : mTestCase) {
            if (status == tcase.getResult()) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * One entry per case whose result equals status, in list order, so a band can appear more than
     * once.
     */
    public List<Band> getBands(PATestStatus status) {
        List<Band> l = new ArrayList<Band>();
        for (PATestCase tcase : mTestCase) {
            if (status == tcase.getResult()) {
                l.add(tcase.getBand());
            }
        }
        return l;
    }

    public void dumpCases() {
        Log.d(LOG_TAG, "Total test case: " + mTestCase.size());
        for (PATestCase tcase : mTestCase) {
            Log.d(LOG_TAG, tcase.toString());
        }
    }

    /**
     * Logs and counts every case whose result is not PASS.
     */
    public int dumpNonPassCases() {
        int sum = 0;
        for (PATestCase tcase : mTestCase) {
            if (PATestStatus.PASS != tcase.getResult()) {
                Log.d(LOG_TAG, tcase.toString());
                sum++;
            }
        }
        Log.d(LOG_TAG, "Total non-passing test case: " + sum);
        return sum;
    }


    /**
     * Simpler expansion: bands come from the capability mask per tech, and each channel case of
     * each band becomes one PATestCase, kept only if ChannelManager fills its channel. No PA
     * index, antenna, duration or parameter step happens here.
     */
    public void setTestCases(BandCapService bcs, ChannelManager cm, WizardMode wm) {
        mTestCase.clear();
        Log.d(LOG_TAG, "setTestCases call this function when get pa index for each case");
        for (RadioTech tech : RATORDER) {
            long bands = bcs.getBandMask(tech);
            List<Band> l = bcs.getBands(tech, bands);
            for (Band bd : l) {
                List<ChannelTestCase> casesc = getChannelCase(wm, bd);
                Iterator<ChannelTestCase> iter = casesc.iterator();
                while (iter.hasNext()) {
                    ChannelTestCase ty = iter.next();
                    PATestCase tcase = new PATestCase(bd, ty.getType(), ty.getSubBand());
                    if (cm.populateChannel(tcase, wm)) {
                        mTestCase.add(tcase);
                    }
                }
            }
        }
    }

    /**
     * Same as the overload below with ORDINARY temperature.
     */
    public void setTestCases(ChannelManager cm, ParamManager pm,
    	 BandCapQuery bq, WizardMode wm ,int defaultRfTxDuration) {
        setTestCases(cm, pm, bq, wm, TemperatureMode.ORDINARY, defaultRfTxDuration);
    }

    /**
     * Full expansion: for each tech in RATORDER and each band reported by bq, every channel case
     * must first be accepted by ChannelManager, then gets its parameters, and is then split per PA
     * index and per antenna. Here the parameter named mode is the temperature mode and shadows the
     * wizard-mode field.
     */
    public void setTestCases(ChannelManager cm, ParamManager pm,
    	BandCapQuery bq, WizardMode wm , TemperatureMode mode ,int defaultRfTxDuration) {
        int i = 0;
        mTestCase.clear();
        Log.d(LOG_TAG, "setTestCases, txDuration=" + defaultRfTxDuration);
        // Duration from the case layers; 0 or a negative value falls back to defaultRfTxDuration.
        int dur = getDuration(wm);
        if (dur <= 0) {
            dur = defaultRfTxDuration;
        }
        // When the project layer defines this feature, power checks are off for every generated
        // case, whatever each channel's own flag says.
        boolean skipTxTest = featureDefined(PAAgingFeature.PA_AGING_SKIP_TX_TEST);
        Log.d(LOG_TAG, "skipTxTest= " + skipTxTest);
        for (RadioTech tech : RATORDER) {
            List<Band> l = bq.getBands(tech);
            for (Band bd : l) {
                List<ChannelTestCase> casesc = getChannelCase(wm, bd);
                Iterator<ChannelTestCase> iter = casesc.iterator();
                while (iter.hasNext()) {
                    ChannelTestCase ty = iter.next();
                    PATestCase tcase = new PATestCase(bd, ty.getType(),
                                    65535, ty.getSubBand(),
                                    ty.getCheckable() && !skipTxTest, ty.getStragy());
                    // A case whose channel cannot be populated is skipped before parameters or PA
                    // splitting.
                    if (cm.populateChannel(tcase, wm)) {
                        pm.populateParam(tcase, mode, wm, false);
                    } else {
                        Log.e(LOG_TAG,  "ignore case=" + tcase);
                        continue;
                    }
                    SubBand sb = new SubBand(tcase);

                    List<Integer> paIndexList = new ArrayList<Integer>();
                    // TTS always gets the single PA index 0; other techs get 0 up to
                    // getPaNumber(sb) minus 1, with the count re-read on each loop test. A PA
                    // count of 0 yields no cases for this channel.
                    if (tech == RadioTech.TTS) {
                        int paIndex = 0;
                        paIndexList.add(paIndex);
                    } else {
                        for (i = 0; i < PaInstanceaManager.getInstance(mCtxt).getPaNumber(sb);
                                i++) {
                            paIndexList.add(i);
                        }
                    }


                    for (Integer paIndex : paIndexList) {
                        List<Integer> antList = ty.getAntenna(paIndex);
                        PATestCase testCase;
                        // A PA index with no antenna list gives one case; otherwise there is one
                        // case per antenna. For example, with 2 PAs, antennas [0, 1] for PA 0 and
                        // none for PA 1, three cases are added.
                        if (antList == null) {
                            testCase = new PATestCase(tcase, paIndex, dur);
                            mTestCase.add(testCase);
                        } else {
                            for (Integer ant : antList) {
                                testCase = new PATestCase(tcase, ant, paIndex, dur);
                                mTestCase.add(testCase);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Affects featureDefined and getCaseBandCap only, so set it before calling them.
     */
    public void setMode(WizardMode m) {
        mode = m;
    }

}
