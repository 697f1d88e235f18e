/*
 * Holds one string shared by both accessor pairs, so setMmi_data and setAdb_data overwrite the
 * same value.
 */
package com.oplus.engineermode.ofcp.data;

public class ParaObject {
    private String data;

    public String getAdb_data() {
        return data;
    }

    public void setAdb_data(String data) {
        this.data = data;
    }

    public void setMmi_data(String data) {
        this.data = data;
    }

    public String getMmi_data() {
        return data;
    }
}
