/*
 * Wraps the module ID of a JVFPInitResult in the field S.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPInitResult;

public class GFPInitTResult {
    /**
     * 模组ID
     */
    public String S;

    GFPInitTResult(JVFPInitResult jvFPInitResult) {
        S = jvFPInitResult.module_id;
    }
}
