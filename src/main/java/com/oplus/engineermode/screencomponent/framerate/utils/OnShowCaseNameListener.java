package com.oplus.engineermode.screencomponent.framerate.utils;

/**
 * OnShowCaseNameListener.
 */
public interface OnShowCaseNameListener {
    /**
     * showCaseName.
     *
     * @param nameStr nameStr
     */
    void showCaseName(String nameStr);
}
