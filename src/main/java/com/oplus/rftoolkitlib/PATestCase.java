/*
 * Describes one PA transmit-power test case (channel, antenna, PA index, power target and waveform
 * settings) and keeps the measurements taken for it. Settings come from the constructors and
 * setParam; a derived case is a copy of a base case given a new PA index, antenna or duration. run
 * hands the case to its Strategy, and results come back through addResult. getResult,
 * getFinalResult and getTestRecord then judge the stored powers against the target power plus or
 * minus threshold. Without a power meter every result counts as PASS.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.DutyCycle;
import com.oplus.rftoolkitlib.enumtype.Modulation;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *PA test case.
 */
public class PATestCase {

    //Base parameters
    private ARFCN chanenel; //channel for UL and DL
    public int mAntenna; // selected antenna setting
    public int subBand;

    private int mTxPwr; //In 0.01dBm
    private int mMinTxPwr;
    public int mStartRB; // selected startRB
    public int mBandWidth;
    public DutyCycle dutycycle;
    public Modulation modulation;
    public int waveform;
    public int mRBNumber;
    public int mSCS;
    /** measure case duration */
    public int duration;
    /**
     * Measurement history, oldest first; getResult(), getMeasuredPower and removeResult all work
     * on the last entry.
     */
    private ArrayList<PATestResult> results; //in 0.01dBm
    public boolean mIsTesting;
    public boolean mHasTest;
    public boolean mRetest;

    /**
     * Half-width of the pass window, in the same 0.01 dBm units as mTxPwr; the default 500 allows
     * plus or minus 5.00 dB.
     */
    public int threshold;
    /**
     * At least two integer digits and one decimal, rounded half-even: 5.5 prints as "05.5" and
     * 23.0 as "23.0".
     */
    private static final DecimalFormat mFormat = new DecimalFormat("00.0");
    public int pAIndex;
    private boolean isCombo;
    private boolean powerCk;
    private Strategy strategy;

    static {
        mFormat.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    /** Default value for waveform and SCS */
    private static final int GEN_DEFAULT = -1;

    /** Parameter names accepted by setParam, in index order */
    public static final String[] PARAM_NAMES = {"Power", "StartRB", "RBNumber", "Bandwidth",
                                         "DutyCycle", "Modulation", "Waveform", "SCS", "Threshold", "MinPower"};

    /**
     * Constructor.
     * @param band The band
     * @param type Channel type
     * @param ant Antenna to be selected
     * @param sub the subband
     * @param hasPowerMeter whether the power meter installed
     * @param isCombo whether used for combination
     * @param strategy test strategy
     */

    public PATestCase(Band band, ChannelType type, int ant, int sub, boolean hasPowerMeter,
                           boolean isCombo, Strategy strategy) {
        chanenel = new ARFCN(band);
        chanenel.setType(type);
        pAIndex = 0;
        mAntenna = ant;
        subBand = sub;

        results = new ArrayList<PATestResult>();
        mIsTesting = false;
        // 500 hundredths of a dBm, a pass window of plus or minus 5 dB until setParam changes it.
        threshold = 500;
        dutycycle = DutyCycle.PERCENT_UNKNOWN;
        modulation = Modulation.DEFAULT;
        waveform = GEN_DEFAULT;
        mSCS = GEN_DEFAULT;
        this.isCombo = isCombo;
        powerCk = hasPowerMeter;
        this.strategy = strategy;
    }

    /**
     * Constructor. Deep Copy Constructor
     * @param b PATestCase to be copied
     */
    public PATestCase(PATestCase b) {
        // Builds a new ARFCN from the source's channel and starts with an empty result list and
        // not testing. The Strategy object itself is shared with the source.
        chanenel = new ARFCN(b.getChan());
        pAIndex = b.pAIndex;
        mAntenna = b.mAntenna;
        subBand = b.subBand;
        mTxPwr = b.getPower();
        mMinTxPwr = b.getMinPower();
        mStartRB = b.mStartRB;
        mRBNumber = b.mRBNumber;
        mBandWidth = b.mBandWidth;
        duration = b.duration;

        results = new ArrayList<PATestResult>();
        mIsTesting = false;
        threshold = b.threshold;
        dutycycle = b.dutycycle;
        modulation = b.modulation;
        waveform = b.waveform;
        mSCS = b.mSCS;
        isCombo = b.isCombo;
        powerCk = b.powerCk;
        strategy = b.strategy;
    }

    public int getResultNumber() {
        return results.size();
    }

    public PATestCase(Band band, ChannelType type, int ant, int sub, boolean hasPowerMeter,
            Strategy strategy) {
        this(band, type, ant, sub, hasPowerMeter, false, strategy);
    }

    public PATestCase(Band band, ChannelType type, int ant, int sub) {
        this(band, type, ant, sub, true, new Strategy());
    }

    public PATestCase(Band band, ChannelType type, int ant, int sub, boolean hasPowerMeter) {
        this(band, type, ant, sub, hasPowerMeter, new Strategy());
    }

    public PATestCase(Band band, ChannelType type, int sub) {
        // 65535 is the antenna value used when none is chosen; getShortName leaves the antenna out
        // for it.
        this(band, type, 65535, sub);
    }

    public PATestCase(Band band, ChannelType type, boolean hasPowerMeter, boolean isCombo) {
        this(band, type, 65535, 0, hasPowerMeter, isCombo, new Strategy());
    }

    public PATestCase(Band band, int ant, int sub) {
        this(band, ChannelType.MID, ant, sub);
    }

    /**
     * To dervie TestTaseB from TestTaseA
     * @param b BaseCase
     * @param pa pa index
     * @param dur test duration

     */
    public PATestCase(PATestCase b, int pa, int dur) {
        this(b);
        duration = dur;
        pAIndex = pa;
    }

    /**
     * To dervie TestCaseB from TestCaseA
     * @param b BaseCase
     * @param ant antenna
     * @param pa pa index
     * @param dur test duration

     */
    public PATestCase(PATestCase b, int ant, int pa, int dur) {
        this(b);
        duration = dur;
        pAIndex = pa;
        mAntenna = ant;
    }

    public int getPowerDbm10() {
        // Converts hundredths to tenths of a dBm by integer division, which truncates toward zero:
        // 2345 gives 234 and -2345 gives -234.
        return mTxPwr / 10;
    }

    public int getMinPowerDbm10() {
        return mMinTxPwr / 10;
    }

    public int getULChannel() {
        return chanenel.getUL();
    }

    public void setULChannel(int chan) {
        chanenel.setUL(chan);
    }

    public int getDLChannel() {
        return chanenel.getDL();
    }

    public void setDLChannel(int chan) {
        chanenel.setDL(chan);
    }

    /**
     * Execute test procedure.
     * @param msg after finish test, result reporting message
     * @param ctx context

     */
    public void run(Message msg, Context ctx) {
        strategy.run(this, msg, ctx);
    }

    /**
     * Add test result
     * @param res test result

     */
    public void addResult(PATestResult res) {
        // Stores a copy, so later changes to the caller's object do not alter the recorded result.
        results.add(new PATestResult(res));
    }

    /**
     * Remove the last test result

     */
    public void removeResult() {
        int size = results.size();
        // Does nothing on an empty list.
        if (size > 0) {
            results.remove(size - 1);
        }
    }

    private String getExpectedPower() {
        // mTxPwr is in hundredths of a dBm, so 2300 prints as "23.0".
        return mFormat.format(((float) mTxPwr) / 100);
    }

    public ChannelType getChanType() {
        return chanenel.getType();
    }

    private String getMeasuredPower() {
        PATestResult res = null;
        if (results.size() > 0) {
            res = results.get(results.size() - 1);
        }

        // Shows "N/A" without a power meter, before any measurement, or when the last measurement
        // has a nonzero error code.
        if (!powerCk) {
            return "N/A";
        }
        if (res == null) {
            return "N/A";
        }
        if (res.errorCode != 0) {
            return "N/A";
        }
        return mFormat.format(((float) res.power) / 100);
    }

    public RadioTech getTech() {
        return chanenel.getBand().getTech();
    }

    /**
     * Get bandwidth mapping for diagnostic port.
     * DIAG port has a map for bandwidth.
     * @return bandwidth value for the diagnostic port.
     */
    public int getBandWidth4Diag() {
        int bandwidth = mBandWidth;
        // Only LTE and LTE_HIGH widths are translated to the diagnostic index; other technologies
        // return mBandWidth unchanged.
        if (getTech() == RadioTech.LTE || getTech() == RadioTech.LTE_HIGH) {
            switch (bandwidth) {
            case 1400:
                bandwidth = 0;
                break;
            case 3000:
                bandwidth = 1;
                break;
            case 5000:
                bandwidth = 2;
                break;
            case 10000:
                bandwidth = 3;
                break;
            case 15000:
                bandwidth = 4;
                break;
            case 20000:
                bandwidth = 5;
                break;
            case 40000:
                bandwidth = 6;
                break;
            // An unlisted width maps to 0, the same index as 1400.
            default:
                bandwidth = 0;
                break;
            }
        }
        return bandwidth;
    }
    public Band getBand() {
        return chanenel.getBand();
    }

    /**
     * Get test result.
     * @return test result

     */
    public PATestStatus getResult() {
        // With no results the index is -1, which gives UNKNOWN when a power meter is present.
        return getResult(results.size() - 1);
    }

    /**
     * Get test result.
     * @return test result

     */
    public PATestStatus getResult(int idx) {
        // Without a power meter every index passes, even one with no result behind it.
        if (!powerCk) {
            return PATestStatus.PASS;
        }
        PATestStatus value = PATestStatus.UNKNOWN;
        PATestResult res = null;
        if (idx >= results.size() || idx < 0) {
            res = null;
        } else {
            res = results.get(idx);
        }

        if (res != null) {
            if (res.errorCode == 0) {
                // Inclusive window: with mTxPwr 2300 and threshold 500, powers 1800 through 2800
                // pass and 2801 fails.
                if (res.power >= mTxPwr - threshold && res.power <= mTxPwr + threshold) {
                    value = PATestStatus.PASS;
                } else {
                    value = PATestStatus.FAIL;
                }
            } else {
                // Any nonzero error code makes the power reading unusable, whatever its value.
                value = PATestStatus.EXPECTION;
            }
        }

        return value;
    }

    public PATestStatus getFinalResult() {
        PATestStatus value = PATestStatus.UNKNOWN;
        if (getResultNumber() > 0) {
            // The case passes if any measurement passes. Otherwise it is FAIL only when every
            // measurement failed on power, and EXPECTION when at least one had an error.
            boolean allFail = true;
            int i = 0;
            for (i = 0; i < getResultNumber(); i++) {
                PATestStatus t = getResult(i);
                if (t == PATestStatus.PASS) {
                    break;
                }
                if (t != PATestStatus.FAIL) {
                    allFail = false;
                }
            }
            // Statuses FAIL, FAIL give FAIL; FAIL, EXPECTION give EXPECTION; EXPECTION, PASS give
            // PASS, because the loop stops early.
            value = i == getResultNumber() ? (allFail ? PATestStatus.FAIL : PATestStatus.EXPECTION)
                    : PATestStatus.PASS;
        }
        return value;
    }
    private String getResultString() {
        PATestStatus mResult = getResult();
        // An EXPECTION status shows as "e" followed by the error code, so code 3 reads "e3"; other
        // statuses use their own string.
        return mResult == PATestStatus.EXPECTION
                ? "e" + (results.get(results.size() - 1)).errorCode : mResult.toString();
    }

    /**
     * get short name of the test case
     * @return short test case name

     */
    public String getShortName() {
        StringBuilder tc = new StringBuilder();
        if (isCombo) {
            tc.append("ENDC ");
        }
        tc.append(chanenel.getBand().toString());
        tc.append(" ");
        // Only the first character of the channel type's name is used.
        tc.append(chanenel.getType().toString().substring(0, 1));
        // PA index 0 and antenna 65535 are left out of the name.
        if (pAIndex != 0) {
            tc.append(" pa" + pAIndex);
        }
        if (mAntenna != 65535) {
            tc.append(" ant" + mAntenna);
        }
        return tc.toString();
    }

    public TestRecord getTestRecord() {
        //TEST_CASE
        String entry0 = String.valueOf(results.size());
        //MEASUREMENT_NAME
        String entry1 = getShortName();
        //SCREEN_VALUE
        String entry2 = getExpectedPower();
        //MEASURED_RESULT
        String entry3 = getMeasuredPower();
        // Pass/fail text for the latest measurement.
        String entry4 = getResultString();
        return new TestRecord(entry0, entry1, entry2, entry3, entry4);
    }

    public void setParam(String name, CommonParam param) {
        // Exact, case-sensitive lookup; an unknown name gives -1, falls to default and changes
        // nothing.
        int idx = Arrays.asList(PARAM_NAMES).indexOf(name);
        switch (idx) {
        case 0:
            mTxPwr = param.getIntDefault();
            break;
        case 1:
            mStartRB = param.getIntDefault();
            break;
        case 2:
            mRBNumber = param.getIntDefault();
            break;
        case 3:
            mBandWidth = param.getIntDefault();
            break;
        case 4:
            // Duty cycle and modulation are parsed from the parameter's string default; every
            // other entry reads its integer default.
            dutycycle = DutyCycle.getEnumFromString(param.getDefault());
            break;
        case 5:
            modulation = Modulation.getEnumFromString(param.getDefault());
            break;
        case 6:
            waveform = param.getIntDefault();
            break;
        case 7:
            mSCS = param.getIntDefault();
            break;
        case 8:
            threshold = param.getIntDefault();
            break;
        case 9:
            mMinTxPwr = param.getIntDefault();
            break;
        default:
            break;
        }
    }

    @Override
    public String toString() {
        StringBuilder cs = new StringBuilder();
        cs.append(" ARFCN=" + chanenel);
        cs.append(", pwr=" + mTxPwr);
        cs.append(", minPwr=" + mMinTxPwr);
        cs.append(", BW=" + mBandWidth);
        cs.append(", threshold=" + threshold);
        cs.append(", Ant=" + mAntenna);
        cs.append(", startRB=" + mStartRB);
        cs.append(", RBNum=" + mRBNumber);
        cs.append(", subband=" + subBand);
        cs.append(", PA=" + pAIndex);
        cs.append(", dc=" + dutycycle);
        cs.append(", wv=" + waveform);
        cs.append(", mod=" + modulation);
        cs.append(", scs=" + mSCS);
        cs.append(", dur=" + duration);
        cs.append(", pCk=" + powerCk + ",");
        // Printing the strategy part of the text does not require a Strategy to be set.
        if (strategy != null) {
            cs.append(strategy.toString());
        } else {
            cs.append(" strategy = null");
        }
        cs.append(", result=[");
        for (PATestResult i : results) {
            cs.append(i + ", ");
        }
        cs.append("]");
        cs.append(", " + getResultString());
        cs.append("}");
        return cs.toString();
    }

    /**
     * Get the ARFCN object.
     * @return ARFCN object

     */
    public ARFCN getChan() {
        return chanenel;
    }

    /**
     * Get the Minimum power.
     * @return Minimum power

     */
    public int getMinPower() {
        return mMinTxPwr;
    }

    /**
     * Get the power.
     * @return power

     */
    public int getPower() {
        return mTxPwr;
    }

    /**
     * Set the ARFCN object.
     * @param chan

     */
    public void setChan(ARFCN chan) {
        this.chanenel = chan;
    }

    /**
     * Set the duration.
     * @param dur

     */
    public void setDuration(int dur) {
        this.duration = dur;
    }

    /**
     * Set power.
     * @param pwr

     */
    public void setPower(int pwr) {
        this.mTxPwr = pwr;
    }
}
