package com.oplus.engineermode.autotest;

import android.content.Context;

import java.util.List;

/**
 * Reads an auto test list (an xml resource) into BaseItems.
 */
public abstract class BaseParser {
    protected final Context mContext;

    public BaseParser(Context context) {
        mContext = context;
    }

    /**
     * @param list the list the parsed items are added to
     * @param resId the xml resource to read
     * @return true if parse successful
     */
    public abstract boolean parse(List<BaseItem> list, int resId);

    /**
     * @return the xml resource this parser reads when the caller names none
     */
    public abstract int getDefaultParsePath();
}
