/*
 * Loads combo PA test-case templates from a project XML file and a user XML file, then expands the
 * template for one wizard mode into a flat list of runnable cases that a test loop walks through.
 * getInstance starts loading on the base class worker thread, where loadProjects and loadUser fill
 * the two candidate lists through parse. setTestCases prefers user candidates over project ones,
 * fills in channel and parameters for each band, and stores the results in mTestCase. Callers take
 * findCurrentCase, run it and hand results to finishCurrentCase, which marks the case tested so
 * the next call moves on.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComboTestCaseManager extends CommonCfgManager
{
	private static final String LOG_TAG = "ComboTestCaseManager";
	private static final String COMBO_TAG = "Combo";
	private static final String BAND_TAG = "Band";
	private static final String CHANNEL_TAG = "Channel";
	private static final String CASE_TAG = "TestCase";

	private static final boolean VDB = false;
	private static ComboTestCaseManager sInstance = null;

	/**
	 * Runnable cases built by setTestCases, in test order; mHasTest on each marks whether it has
	 * already run.
	 */
	private ArrayList<ComboPATestCase> mTestCase = new ArrayList<ComboPATestCase>();
	/**
	 * Per-mode templates parsed from the project file. This list is filled on the worker thread,
	 * so setTestCases finds nothing here until loading has finished.
	 */
	private ArrayList<ModeComboTestCase> projectCandidateTestCase = new ArrayList<ModeComboTestCase>();
	/**
	 * Per-mode templates parsed from the user file, consulted before the project list.
	 */
	private ArrayList<ModeComboTestCase> userCandidateTestCase = new ArrayList<ModeComboTestCase>();

	/**
	 * Returns the last matching entry, not the first, so if a file lists the same mode twice the
	 * later TestCase element wins; returns null for a null list or when nothing matches.
	 */
	private ModeComboTestCase getComboCase(WizardMode mode, ArrayList<ModeComboTestCase> candidateTestCase)
	{
		ModeComboTestCase comboTestCase = null;
		if (candidateTestCase == null){
			return null;
		}

		for(ModeComboTestCase comboCase:candidateTestCase){
			if(comboCase.modeEqual(mode)){
				comboTestCase = comboCase;
			}
		}

		return comboTestCase;
	}

	private ComboTestCaseManager(Context context)
	{
		super(context, LOG_TAG);
	}

	public static ComboTestCaseManager getInstance(Context context)
	{
		if (sInstance == null){
			sInstance = new ComboTestCaseManager(context);
			// Loading is posted only after construction, which matters because the candidate lists
			// are initialised after the base constructor runs. The loaders run on the worker
			// thread, so this returns before any file is read.
			sInstance.tryLoad();
		}
		return sInstance;
	}

	/**
	 * Takes cases in list order and returns the first untested one; null once every case has run
	 * or when the list is empty.
	 */
	public ComboPATestCase findCurrentCase()
	{
		for (ComboPATestCase testCase:mTestCase){
			if(!testCase.mHasTest){
				return testCase;
			}
		}

		return null;
	}

	public void ClearTestFlag()
	{
		for(ComboPATestCase testCase:mTestCase){
			testCase.mHasTest = false;
		}
	}

	public int getCaseNumber()
	{
		return mTestCase.size();
	}

	/**
	 * Counts cases, not bands: thanks to the break, a case is counted once if any of its bands has
	 * this status. A two-band case with PASS and FAIL counts once toward PASS and once toward
	 * FAIL.
	 */
	public int getCaseNumber(PATestStatus status) {
		int number=0;
		for(ComboPATestCase testCase: mTestCase){
			for (int i=0; i<testCase.getBandCount();++i){
				if (testCase.combo.get(i).getResult() == status){
					++number;
					break;
				}
			}
		}
		return number;
	}

	/**
	 * Every case with at least one non-PASS band becomes runnable again, and removeResult is
	 * called on all of its bands, including the passing ones.
	 */
	public void clearTestFlagNonPass(){
		int i, j;
		for(ComboPATestCase testCase: mTestCase){
			for (i=0; i<testCase.getBandCount();++i){
				if (testCase.combo.get(i).getResult()!= PATestStatus.PASS){
					testCase.mHasTest = false;
					for (j=0; j<testCase.getBandCount();++j){
						testCase.combo.get(j).removeResult();
					}
					break;
				}
			}
		}
		return;
	}

	public int dumpNonPassCases(){
		int i, number=0;
		for(ComboPATestCase testCase: mTestCase){
			for (i=0; i<testCase.getBandCount();++i){
				if (testCase.combo.get(i).getResult()!= PATestStatus.PASS){
					++number;
					break;
				}
			}
		}
		Log.d(LOG_TAG,"Total non-passing test case: "+number);
		return number;
	}

	/**
	 * Result i goes to band i. Extra results are ignored, and bands beyond result.size() get none,
	 * yet the case is still marked tested; with three bands and two results, the third band gets
	 * nothing and the next call moves on.
	 */
	public ComboPATestCase finishCurrentCase(ArrayList<PATestResult> result)
	{
		ComboPATestCase currentCase = findCurrentCase();
		if (currentCase != null){
			currentCase.mHasTest = true;
			for (int i=0; i<currentCase.getBandCount(); i++){
				if (i < result.size()){
					currentCase.combo.get(i).addResult(result.get(i));
				}
			}
		}

		return currentCase;
	}

	/**
	 * Rebuilds mTestCase from scratch; if neither candidate list has this mode, the list is left
	 * empty.
	 */
	public void setTestCases(ChannelManager cm, ParamManager pm, WizardMode mode, int duration)
	{
		//1. Get card test cases, from customer or project
		//2. Fill up channel/param
		//3. Set into mTestCase
		mTestCase.clear();

		ModeComboTestCase comboTestCases = this.getComboCase(mode, this.userCandidateTestCase);
		if (comboTestCases == null){
			comboTestCases = this.getComboCase(mode, this.projectCandidateTestCase);
		}
		if(comboTestCases == null) {
			return;
		}
		// A positive duration in the template overrides the caller's value for every band.
		if (comboTestCases.duration > 0){
			duration = comboTestCases.duration;
		}
		for (ComboPATestCase caseCandidate: comboTestCases.generate()){
			ComboPATestCase cardTestCase = null;
			Log.d(LOG_TAG, "candidata case = "+caseCandidate);
			// Bands are reused from the generated candidate. If any band's channel cannot be
			// populated, the whole combo is dropped rather than kept with fewer bands.
			for(PATestCase band:caseCandidate.combo){
				if (!cm.populateChannel(band, mode)){
					// If populate channel fail, should not test this case
					cardTestCase = null;
					break;
				}
				pm.populateParam(band, TemperatureMode.ORDINARY, mode, true);
				band.duration = duration;
				// The first band creates the case and later bands are appended, so the template's
				// band order is kept.
				if (cardTestCase == null){
					cardTestCase = new ComboPATestCase(band);
				}
				else{
					cardTestCase.combo.add(band);
				}
			}

			if (cardTestCase != null){
				mTestCase.add(cardTestCase);
			}

		}
		dumpCases();
	}

	public void dumpCases()
	{
		Log.d(LOG_TAG,"Total test case: "+mTestCase.size());
		for (ComboPATestCase testCase: mTestCase){
			Log.d(LOG_TAG,testCase.toString());
		}
	}

	/**
	 * Keeps one open element per nesting level and accepts a child only while its parent is open,
	 * so a Band outside a Combo or a Channel outside a Band is ignored. Tag names match
	 * case-insensitively. A Channel is attached as soon as it opens, while Band, Combo and
	 * TestCase are attached to their parent when they close. Parser errors are rethrown unchecked,
	 * so a malformed file yields no list rather than a partial one.
	 */
	private List<ModeComboTestCase> parse(InputStream inputStream)
	{
		XmlPullParser pullParser;
		List<ModeComboTestCase> testCases = new ArrayList<ModeComboTestCase>();
		ModeComboTestCase currentModeTestCase = null;
		ComboTestCase currentComboTestCase = null;
		BandTestCase2 currentBandTestCase = null;

		try {
			pullParser = Xml.newPullParser();
			pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			pullParser.setInput(inputStream, null);
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						if (name.equalsIgnoreCase(CASE_TAG)){
							String modeName = pullParser.getAttributeValue(null,"mode");
							String duration = pullParser.getAttributeValue(null,"duration");
							currentModeTestCase = new ModeComboTestCase(modeName,duration, pullParser);
						}
						else if(currentModeTestCase != null){
							if (name.equalsIgnoreCase(COMBO_TAG)){
								currentComboTestCase = new ComboTestCase();
							}
							else if (currentComboTestCase != null){
								if (name.equalsIgnoreCase(BAND_TAG)){
									String bandNumber = pullParser.getAttributeValue(null, "number");
									String  rat = pullParser.getAttributeValue(null, "rat");
									currentBandTestCase = new BandTestCase2(rat, bandNumber);
								}
								else if (currentBandTestCase != null){
									if (name.equalsIgnoreCase(CHANNEL_TAG)){
										String channelType = pullParser.getAttributeValue(null,"type");
										ChannelTestCase channelTestCase = new ChannelTestCase(channelType);
										currentBandTestCase.add(channelTestCase);
									}
								}
							}
						}
						break;

					case XmlPullParser.END_TAG:
						String endName = pullParser.getName();
						if (endName.equalsIgnoreCase(CASE_TAG)&&(currentModeTestCase!=null)){
							testCases.add(currentModeTestCase);
							currentModeTestCase = null;
						}
						else if (endName.equalsIgnoreCase(COMBO_TAG)&&(currentComboTestCase!=null)){
							if (currentModeTestCase!=null){
								currentModeTestCase.add(currentComboTestCase);
								currentComboTestCase=null;
							}
						}
						else if (endName.equalsIgnoreCase(BAND_TAG)&&(currentBandTestCase!=null)){
							if (currentComboTestCase != null){
								currentComboTestCase.add(currentBandTestCase);
								currentBandTestCase = null;
							}
						}
						break;
					}
				event = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		return testCases;
	}

	@Override
	protected boolean loadProjects()
	{	
		String path = "odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator
				+ "proj_combocases.xml";
		File file = new File(path);
		try {
			try (InputStream in = new FileInputStream(file)) {
				projectCandidateTestCase.addAll(this.parse(in));
			}
			Log.d(LOG_TAG, "=========== project combo test cases ==========");
			for (ModeComboTestCase testCases: projectCandidateTestCase){
				Log.d(LOG_TAG,testCases.toString());
			}
		} catch (IOException | RuntimeException e) {
			Log.e(LOG_TAG, e.toString());
		}
		return true;
	}

	@Override
	protected boolean loadUser()
	{
		String path = "sdcard" + File.separator + "rftoolkit" + File.separator + "user_combocases.xml";

		File file = new File(path);
		try {
			try (InputStream in = new FileInputStream(file)) {
				this.userCandidateTestCase.addAll(this.parse(in));
			}
			Log.d(LOG_TAG, "=========== user combo test cases ==========");
			for (ModeComboTestCase testCases: this.userCandidateTestCase){
				Log.d(LOG_TAG,testCases.toString());
			}
		} catch (IOException | RuntimeException e) {
			Log.e(LOG_TAG, e.toString());
		}
		return true;
	}

	@Override
	protected boolean loadDefault()
	{

		return true;
	}
}
