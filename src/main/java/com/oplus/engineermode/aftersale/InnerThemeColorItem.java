/*
 * Holds a theme color's summary with an English and a Simplified Chinese description, set through
 * setters and read back by locale.
 */
package com.oplus.engineermode.aftersale;

import java.util.Locale;

public class InnerThemeColorItem {

    private String mColorSummary;

    private String mColorDescription;

    private String mColorDescriptionCn;

    /**
     * Only an exact Locale.SIMPLIFIED_CHINESE match returns the Chinese text; other locales, plain
     * "zh" included, get the default. A null description yields "".
     */
    public String getColorDescription(Locale locale) {
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            return mColorDescriptionCn != null ? mColorDescriptionCn : "";
        }
        return mColorDescription != null ? mColorDescription : "";
    }

    @Override
    public String toString() {
        return mColorSummary + ", " + mColorDescription + ", " + mColorDescriptionCn;
    }

    public String getColorSummary() {
        return mColorSummary;
    }

    public void setColorDescription(String description) {
        this.mColorDescription = description;
    }

    public void setColorDescriptionCn(String descriptionCn) {
        this.mColorDescriptionCn = descriptionCn;
    }

    public void setColorSummary(String summary) {
        this.mColorSummary = summary;
    }
}
