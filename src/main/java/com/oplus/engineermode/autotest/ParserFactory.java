package com.oplus.engineermode.autotest;

import android.content.Context;

import com.oplus.engineermode.autoaging.AutoAgingParser;

/**
 * Hands out the parsers of the auto test lists.
 */
public class ParserFactory {
    private static ParserFactory sInstance;

    private ParserFactory() {
    }

    public static synchronized ParserFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ParserFactory();
        }
        return sInstance;
    }

    /**
     * @return a new parser of the auto aging list, an AutoAgingParser
     */
    public BaseParser getAutoagingParser(Context context) {
        return new AutoAgingParser(context);
    }
}
