/*
 * Holds one check's id, title, detail text, pass flag and ignore flag, and converts to and from
 * JSON with Gson. getItemResult reports a pass when the item passed or is marked as ignored;
 * ProductionDataDetailCategory uses that value for its overall result. equals and hashCode use all
 * five fields.
 */
package com.oplus.engineermode.productiondata.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class ProductionDataDetailItem {

    private static final String TAG = "ProductionDataDetailItem";

    @SerializedName("item_id")
    private int mItemID;

    @SerializedName("item_title")
    private String mItemTitle;

    /**
     * The ignore flag is serialized under the key item_value.
     */
    @SerializedName("item_value")
    private boolean mNeedIgnore;

    @SerializedName("item_detail")
    private String mItemDetail;

    @SerializedName("item_result")
    private boolean mItemResult;

    /**
     * This constructor leaves the result false and the detail null until the setters are called.
     */
    public ProductionDataDetailItem(int id, String title) {
        mItemID = id;
        mItemTitle = title;
    }

    public ProductionDataDetailItem(int id, String title, boolean result) {
        mItemID = id;
        mItemTitle = title;
        mItemResult = result;
    }

    public static ProductionDataDetailItem fromJson(JSONObject obj) {
        if (obj != null) {
            String str = obj.toString();
            Gson gson = new Gson();
            return gson.fromJson(str, ProductionDataDetailItem.class);
        }
        return null;
    }

    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Compares the raw result flag, not getItemResult. A failed but ignored item is therefore not
     * equal to a passed one, even though both report a pass.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductionDataDetailItem)) {
            return false;
        }
        ProductionDataDetailItem item = (ProductionDataDetailItem) obj;
        if (mItemID != item.mItemID
                || mItemResult != item.mItemResult
                || mNeedIgnore != item.mNeedIgnore
                || !Objects.equals(mItemTitle, item.mItemTitle)
                || !Objects.equals(mItemDetail, item.mItemDetail)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so the two stay consistent for hashed
        // collections.
        return Objects.hash(mItemID, mItemTitle, mItemResult, mNeedIgnore, mItemDetail);
    }

    @Override
    public String toString() {
        // A null detail is printed as an empty string.
        return String.format(Locale.US,
                "{Item:%d, Title:%s, Result:%s, Detail:%s, Ignore:%s}",
                mItemID, mItemTitle, Boolean.toString(mItemResult),
                mItemDetail == null ? "" : mItemDetail, Boolean.toString(mNeedIgnore));
    }

    public String getItemDetail() {
        return mItemDetail;
    }

    public int getItemID() {
        return mItemID;
    }

    public boolean getItemResult() {
        // Example: result false with ignore true returns true, so the category treats the item as
        // passed.
        return mItemResult || mNeedIgnore;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public void setItemDetail(String detail) {
        mItemDetail = detail;
    }

    public void setItemResult(boolean result) {
        mItemResult = result;
    }

    public void setNeedIgnore(boolean needIgnore) {
        mNeedIgnore = needIgnore;
    }
}
