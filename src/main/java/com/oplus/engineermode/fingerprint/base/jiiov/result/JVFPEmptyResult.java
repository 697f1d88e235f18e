/*
 * Result type for commands whose reply needs no fields beyond the base ones.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

public class JVFPEmptyResult extends JVFPBaseResult {

}
