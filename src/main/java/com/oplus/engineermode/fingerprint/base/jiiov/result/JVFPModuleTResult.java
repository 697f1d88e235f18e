/*
 * Result type that adds a public int field, reason, to the base fields.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

public class JVFPModuleTResult extends JVFPBaseResult {
    public int reason;
}
