package com.oplus.stdid.bean;

/**
 * The standard ids of one request; an id the request did not cover is an empty string.
 */
public class StdIDInfo {
    public final String GUID;
    public final String OUID;
    public final boolean OUID_STATUS;
    public final String DUID;
    public final String APID;
    public final String AUID;

    public StdIDInfo(String guid, String ouid, boolean ouidStatus, String duid, String apid, String auid) {
        GUID = guid;
        OUID = ouid;
        OUID_STATUS = ouidStatus;
        DUID = duid;
        APID = apid;
        AUID = auid;
    }
}
