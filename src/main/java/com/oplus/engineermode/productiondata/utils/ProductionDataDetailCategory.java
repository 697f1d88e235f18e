/*
 * Groups detail items under a category id and title, works out an overall pass or fail, and
 * converts to and from JSON with Gson. The Gson keys are category_id, category_title and
 * category_items. Items keep insertion order, and updateDetailItem replaces any item with the same
 * id by appending the new one. Lookups work by index, title or id.
 */
package com.oplus.engineermode.productiondata.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductionDataDetailCategory {
    private static final String TAG = "ProductionDataDetailCategory";

    @SerializedName("category_id")
    private int mCategoryID;

    @SerializedName("category_title")
    private String mCategoryTitle;

    @SerializedName("category_items")
    private List<ProductionDataDetailItem> mDetailItems;

    public ProductionDataDetailCategory(int category, String title) {
        mCategoryID = category;
        mCategoryTitle = title;
        mDetailItems = new ArrayList<>();
    }

    /**
     * A null object gives null. Otherwise the object is parsed again from its string form.
     */
    public static ProductionDataDetailCategory fromJson(JSONObject obj) {
        if (obj != null) {
            String str = obj.toString();
            Gson gson = new Gson();
            return gson.fromJson(str, ProductionDataDetailCategory.class);
        }
        return null;
    }

    /**
     * An empty category fails. Otherwise every item must report a pass, and an ignored item counts
     * as a pass. For example, one passing item plus one failed but ignored item gives true.
     */
    public boolean getCategoryResult() {
        if (getDetailItemsAmount() <= 0) {
            return false;
        }
        for (ProductionDataDetailItem item : mDetailItems) {
            if (!item.getItemResult()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null items and items without a title throw InvalidParameterException. At most one item with
     * the same id is removed before the append, so a replaced item moves to the end. For example,
     * [6001, 6002] updated with 6001 becomes [6002, 6001].
     */
    public void updateDetailItem(ProductionDataDetailItem item) {
        if (item == null || TextUtils.isEmpty(item.getItemTitle())) {
            throw new InvalidParameterException("invalid detail item");
        }
        Iterator<ProductionDataDetailItem> iterator = mDetailItems.iterator();
        while (iterator.hasNext()) {
            ProductionDataDetailItem detailItem = iterator.next();
            if (item.getItemID() == detailItem.getItemID()) {
                iterator.remove();
                break;
            }
        }
        mDetailItems.add(item);
    }

    public int getDetailItemsAmount() {
        return mDetailItems.size();
    }

    /**
     * Only the upper bound is checked here; a negative index is rejected by List.get with its own
     * IndexOutOfBoundsException.
     */
    public ProductionDataDetailItem getDetailItemByIndex(int index) {
        if (index >= getDetailItemsAmount()) {
            throw new ArrayIndexOutOfBoundsException(
                    "index out of detail item list size");
        }
        return mDetailItems.get(index);
    }

    /**
     * Returns the first item with this title. Titles can repeat because replacement matches on id
     * only. itemTitle must be non-null because equals is called on it.
     */
    public ProductionDataDetailItem getDetailItemByItemName(String itemTitle) {
        for (ProductionDataDetailItem item : mDetailItems) {
            if (itemTitle.equals(item.getItemTitle())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 判断是否存在重复的item名字
     * @param itemTitle item名字
     * @return 是否存在重复
     */
    public boolean isRepeatItemName(String itemTitle) {
        int titleCount = 0;
        for (ProductionDataDetailItem item : mDetailItems) {
            if (itemTitle.equals(item.getItemTitle())) {
                titleCount++;
            }
        }
        if (titleCount > 1) {
            return true;
        }
        return false;
    }

    public ProductionDataDetailItem getDetailItemByItemID(int itemId) {
        for (ProductionDataDetailItem item : mDetailItems) {
            if (itemId == item.getItemID()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder detailItems = new StringBuilder();
        for (ProductionDataDetailItem aItem : mDetailItems) {
            detailItems.append(aItem.toString()).append("\n");
        }
        // Example output: "category=[9]WIFI, result=true, item={...}". Each item's text is joined
        // with commas.
        return String.format(Locale.US, "category=[%d]%s, result=%s, item={%s}",
                mCategoryID, mCategoryTitle, Boolean.toString(getCategoryResult()),
                detailItems.toString().trim().replace("\n", ","));
    }

    /**
     * Output uses the serialized key names above, and the items are nested under category_items.
     */
    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getCategoryID() {
        return mCategoryID;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }
}
