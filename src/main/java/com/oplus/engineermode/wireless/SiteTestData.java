/*
 * Carries a site's color, name and message as test data under the name SITE_TEST, with the Gson
 * annotations giving the JSON key for each field.
 */
package com.oplus.engineermode.wireless;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class SiteTestData extends TestData {
    public static final String TEST_DATA_NAME = "SITE_TEST";

    /**
     * All three fields stay null until they are set or filled from JSON, so each getter can return
     * null.
     */
    @SerializedName("site_color")
    private String mSiteColor;
    @SerializedName("site_name")
    private String mSiteName;
    @SerializedName("site_message")
    private String mSiteMessage;

    @Override
    public String toString() {
        // Name and message are quoted in the output but color is not, and null fields print as
        // null.
        return "SiteTestData{"
                + "mSiteColor=" + mSiteColor
                + ", mSiteName='" + mSiteName + '\''
                + ", mSiteMessage='" + mSiteMessage + '\''
                + '}';
    }

    public SiteTestData() {
        super(TEST_DATA_NAME);
    }

    public String getSiteColor() {
        return mSiteColor;
    }

    public String getSiteMessage() {
        return mSiteMessage;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteColor(String siteColor) {
        this.mSiteColor = siteColor;
    }

    public void setSiteMessage(String siteMessage) {
        this.mSiteMessage = siteMessage;
    }

    public void setSiteName(String siteName) {
        this.mSiteName = siteName;
    }
}
