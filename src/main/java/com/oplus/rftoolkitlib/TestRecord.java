/*
 * Holds one display row of a test result: round index, band, expected and measured power and
 * result, all as strings, plus a highlight flag.
 */
package com.oplus.rftoolkitlib;

public class TestRecord {
    public boolean  highlight;
     
    public String roundidx;
    public String band;  
    public String measuredPower;
    public String expectedPower;
    public String result;

    public TestRecord(String index, String _band, String expect,
            String measure, String _result) {
        roundidx = index;
        band = _band;        
        expectedPower = expect;
        measuredPower = measure;
        result = _result;
        highlight = false;        
    }
    
    /**
     * Band-only row: the other text fields are empty and highlight stays false by Java default.
     */
    public TestRecord(String _band) {
        roundidx ="";
        band = _band;
        expectedPower = "";
        measuredPower = "" ;
        result = "";
    }

	/**
	 * Like the band-only row, but with a chosen highlight.
	 */
	public TestRecord(String _band,boolean highlight) {
        roundidx ="";
        band = _band;
        expectedPower = "";
        measuredPower = "" ;
        result = "";
        this.highlight = highlight;
    }

};
