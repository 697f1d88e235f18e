package com.oplus.engineermode.productiondata.item;

import android.content.Context;

/**
 * Base class of all information
 */
public abstract class BaseItem {
    private int mCategoryId;
    /**
     * May be null. Subclasses check it before binding services or creating managers.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param categoryID ProductionDataCategoryID
     * @param context    Context
     */
    protected BaseItem(int categoryID, Context context) {
        // Fixed at construction. Subclasses report results through DetectCallback, each with its
        // own category id.
        mCategoryId = categoryID;
        mContext = context;
    }

    /**
     * Get production type
     *
     * @return Production Category ID
     */
    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Get production category title
     *
     * @return Production Category Title
     */
    public abstract String getCategoryTitle();

    /**
     * Begin detect
     *
     * @param callback DetectCallback
     */
    public abstract void startDetect(DetectCallback callback);

    /**
     * Called on destroy
     */
    public void onDestroy() {
        // Do nothing
    }

    /**
     * Get context
     *
     * @return Context
     */
    protected Context getContext() {
        return mContext;
    }
}
