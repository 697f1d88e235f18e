package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.TestReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks a PA test run uses to report each case's result, band capability and the final report.
 */
public interface IPaTestInterface {
    /**
     * inform current test case and it's related test result
     * @param testCase: current test case
     * @param result: the related test result of test case
     */
    void notifyTestCase(PATestCase testCase, PATestResult result);

    /**
     * when all test cases are tested, the user can get the test report
     * @param report: the test report
     */
    void notifyComplete(TestReport report);

    /**
     * inform band capability information
     * @param bandList: all valid band that device support currently
     */
    void notifyBandCap(List<Band> bandList);

    /**
     * Combo counterpart of notifyTestCase: one combo case carries a list of results, not a single
     * one.
     */
    void notifyComboTestCase(ComboPATestCase testCase, ArrayList<PATestResult> results);
}
