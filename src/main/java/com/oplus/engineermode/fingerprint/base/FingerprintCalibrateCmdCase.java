/*
 * Holds one calibration step parsed from a comma-separated string and can point to the step that
 * follows, so steps form a singly linked chain. initCmdCase fills the fields, and
 * FingerprintCalibrateCmdCases then calls setNext on the previous step. checkFinish compares
 * rubber types along the chain to tell the caller whether another step follows and whether it uses
 * the same rubber. The rubber type also selects a string resource.
 */
package com.oplus.engineermode.fingerprint.base;

import android.util.Log;

import com.oplus.engineermode.R;

public class FingerprintCalibrateCmdCase {
    private static final String TAG = "FP_DEBUG FingerprintCalibrateCmdCase";
    /**
     * Rubber type codes read from the command string; any other value makes initCmdCase fail.
     */
    private static final int FLESH_RUBBER_TYPE = 0;
    private static final int BLACK_RUBBER_TYPE = 1;
    private static final int CHART_RUBBER_TYPE = 2;
    private static final int BGE_RUBBER_TYPE = 3;

    private int mCmd;
    private int mRubberType;
    private int mIconNumber;
    private int mIconType;
    private int mTimeout;
    private String mDec;
    private FingerprintCalibrateCmdCase mNextFingerprintCalibrateCmdCase = null;
    /**
     * Stays -1 unless the command string has seven fields.
     */
    private int mCmd2 = -1;

    /**
     * 初始化cmdcase
     *
     * @param single
     * @return
     */
    public boolean initCmdCase(String single) {
        // Expects 6 or 7 comma-separated fields: cmd, optional cmd2, rubber type, icon number,
        // icon type, timeout, description. With 7 fields every later index shifts by one. For
        // example, "100,5,0,2,1,3000,step" gives mCmd 100, mCmd2 5, rubber 0, icon number 2, icon
        // type 1, timeout 3000 and description "step".
        Log.i(TAG, "1010 initCmdCase enter");
        String[] parseCmd = null;
        if (single == null || single.equals("")) {
            Log.e(TAG, "cmdcase is empty");
            return false;
        } else {
            // String.split drops trailing empty strings, so "1,0,0,0,0," yields five fields and is
            // rejected.
            parseCmd = single.split(",");
            if (parseCmd.length != 6 && parseCmd.length != 7) {
                Log.e(TAG, "parsecmds's length is wrong!");
                return false;
            }
        }
        int res = 0;
        try {
            //check parseCmd_len
            int parseCmd_len = 0;
            if (parseCmd.length == 6) {
                parseCmd_len = 0;
            } else if (parseCmd.length == 7) {
                parseCmd_len = 1;
            }

            mCmd = Integer.parseInt(parseCmd[0]);
            if (parseCmd_len == 1) {
                mCmd2 = Integer.parseInt(parseCmd[1]);
            }
            mRubberType = Integer.parseInt(parseCmd[parseCmd_len + 1]);
            mIconNumber = Integer.parseInt(parseCmd[parseCmd_len + 2]);
            mIconType = Integer.parseInt(parseCmd[parseCmd_len + 3]);
            mTimeout = Integer.parseInt(parseCmd[parseCmd_len + 4]);
            mDec = parseCmd[parseCmd_len + 5];
            Log.e(TAG, "mCmd = " + mCmd);
            Log.e(TAG, "mRubberType = " + mRubberType);
            Log.e(TAG, "mIconNumber = " + mIconNumber);
            Log.e(TAG, "mIconType = " + mIconType);
            Log.e(TAG, "mDec = " + mDec);
            // The resource id doubles as a validity check: an unknown rubber type gives 0, and the
            // case is rejected.
            res = getRubberType2String();
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "NumberFormatException=" + nfe.toString());
            return false;
        }
        return res != 0;
    }

    /**
     * 获得下一个cmdcase
     *
     * @return
     */
    public FingerprintCalibrateCmdCase getNext() {
        Log.i(TAG, "getNext:" + mNextFingerprintCalibrateCmdCase);
        return mNextFingerprintCalibrateCmdCase;
    }

    /**
     * getRubberType2String
     *
     * @return
     */
    public int getRubberType2String() {
        int ret;
        switch (mRubberType) {
            case FLESH_RUBBER_TYPE:
                ret = R.string.spmt_fresh;
                break;
            case BLACK_RUBBER_TYPE:
                ret = R.string.spmt_dark;
                break;
            case CHART_RUBBER_TYPE:
                ret = R.string.spmt_checkbox;
                break;
            case BGE_RUBBER_TYPE:
                ret = R.string.spmt_no_rubber_test;
                break;
            default:
                ret = 0;
                Log.e(TAG, "unknown rubber type! type=" + mRubberType);
        }
        return ret;
    }

    /**
     * check这次命令执行完后需要执行的动作
     *
     * @return
     */
    public int checkFinish() {
        Log.i(TAG, "checkFinish enter");
        // Returns 2 when no step follows, 1 when the next step has a different rubber type, and 0
        // when it has the same one.
        if (mNextFingerprintCalibrateCmdCase == null) {
            Log.i(TAG, "return 2");
            return 2;
        }

        if (mNextFingerprintCalibrateCmdCase.getRubberType() != mRubberType) {
            Log.i(TAG, "return 1");
            return 1;
        }
        Log.i(TAG, "return 0");
        return 0;
    }

    /**
     * get cmd
     *
     * @return cmd
     */
    public int getCmd() {
        return this.mCmd;
    }

    /**
     * get dec
     *
     * @return
     */
    public String getDec() {
        return this.mDec;
    }

    /**
     * 获得iconType
     *
     * @return
     */
    public int getIconType() {
        return this.mIconType;
    }

    /**
     * 获得rubberType
     *
     * @return
     */
    public int getRubberType() {
        return this.mRubberType;
    }

    public int getmCmd2() {
        return mCmd2;
    }

    /**
     * 获得iconNumber
     *
     * @return
     */
    public int getmIconNumber() {
        return this.mIconNumber;
    }

    /**
     * 获得mTimeout
     *
     * @return
     */
    public int getmTimeout() {
        return this.mTimeout;
    }

    /**
     * Set while FingerprintCalibrateCmdCases builds the chain; a null next marks the last step.
     */
    public void setNext(FingerprintCalibrateCmdCase next) {
        this.mNextFingerprintCalibrateCmdCase = next;
    }

}
