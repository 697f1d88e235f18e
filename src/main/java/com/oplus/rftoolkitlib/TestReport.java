/*
 * Carries the outcome of a PA test: status, error code, optional whole-run result and condition
 * details, the failing bands, and whether this was the last round.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.PaTestException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestReport {
    public PATestStatus status;
    public PaTestException exception;
    public WholeTestResult wholeRes;
    public List<Band> failBands;
    public ConditionDetails details;
    public boolean isLastRound;

    /**
     * Defaults to UNKNOWN and NO_ERROR with an empty fail list, so toString can iterate failBands
     * without a null check.
     */
    public TestReport() {
        status = PATestStatus.UNKNOWN;
        exception = PaTestException.NO_ERROR;
        wholeRes = null;
        failBands = new ArrayList<Band>();
        details = null;
        isLastRound = false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status=" + status.name());
        sb.append(", exception=" + exception.name());
        if (wholeRes != null) {
            sb.append(", wholeRes=" + wholeRes.toJs());
        }
        sb.append(", failbands=");
        Iterator<Band> toDumpFailBand = failBands.iterator();
        while (toDumpFailBand.hasNext()) {
            sb.append(" " + toDumpFailBand.next().toString());
        }
        if (details != null) {
            sb.append(", details=" + details.toString());
        } else {
            sb.append(", details=null");
        }
        sb.append(", isLastRound=" + isLastRound);

        return sb.toString();
    }
}
