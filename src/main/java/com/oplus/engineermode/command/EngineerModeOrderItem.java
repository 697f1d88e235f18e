/*
 * Holds the description of one engineer mode command: its name (the dialled code), a type string
 * that picks how it is dispatched, platform, region and level tags, and the Intent to run.
 * isOrderValid checks that the fields needed for dispatch are present.
 */
package com.oplus.engineermode.command;

import android.content.Intent;

/**
 * Engineer mode order item.
 */
public class EngineerModeOrderItem {

    public static final String TAG = "EngineerModeOrderItem";
    public static final String ORDER_ITEM_REGION_CN = "CN";
    public static final String ORDER_ITEM_REGION_EXP = "EXP";
    public static final String ORDER_ITEM_REGION_ALL = "ALL";

    public static final String ORDER_ITEM_TYPE_START_ACTIVITY = "startActivity";
    public static final String ORDER_ITEM_TYPE_START_SERVICE = "startService";
    public static final String ORDER_ITEM_TYPE_SEND_BROADCAST = "sendBroadcast";
    public static final String ORDER_ITEM_TYPE_OTHER = "other";

    public static final String ORDER_ITEM_PLATFORM_ALL = "ALL";
    public static final String ORDER_ITEM_PLATFORM_QCOM = "QCOM";
    public static final String ORDER_ITEM_PLATFORM_MTK = "MTK";

    /**
     * Each level is its own bit so levels can be combined, and the mask keeps only these three
     * bits. For example, 0x0D & 0x07 = 0x05, which is LEVEL_0 plus LEVEL_2; DISABLE means no bit
     * is set.
     */
    public static final int ORDER_ITEM_LEVEL_MASK = 0x07;
    public static final int ORDER_ITEM_LEVEL_DISABLE = 0x00;
    public static final int ORDER_ITEM_LEVEL_0 = 0x01;
    public static final int ORDER_ITEM_LEVEL_1 = 0x02;
    public static final int ORDER_ITEM_LEVEL_2 = 0x04;

    private String mOrderItemName;
    private String mOrderItemType;
    private String mOrderItemPlatform;
    private String mOrderItemRegion;
    private int mOrderItemLevel;
    private Intent mOrderItemIntent;

    /**
     * Values are stored as given without checks; call isOrderValid before dispatching.
     */
    public EngineerModeOrderItem(String name, String type, String platform, String region ,
                          int level, Intent intent) {
        mOrderItemName = name;
        mOrderItemType = type;
        mOrderItemPlatform = platform;
        mOrderItemRegion = region;
        mOrderItemIntent = intent;
        mOrderItemLevel = level;
    }

    /**
     * Name and type must be non-null, and the activity, service and broadcast types also need an
     * intent. The "other" type and any unknown type pass without one. For example, "other" with a
     * null intent returns true, while "startService" with a null intent returns false.
     */
    public boolean isOrderValid(){
        if (mOrderItemName == null || mOrderItemType == null){
            return false;
        }
        if (ORDER_ITEM_TYPE_START_ACTIVITY.equals(mOrderItemType) ||
                ORDER_ITEM_TYPE_START_SERVICE.equals(mOrderItemType) ||
                ORDER_ITEM_TYPE_SEND_BROADCAST.equals(mOrderItemType)){
            if (mOrderItemIntent == null){
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Item name=").append(mOrderItemName)
                .append(", type=").append(mOrderItemType)
                .append(", platform=").append(mOrderItemPlatform)
                .append(", region=").append(mOrderItemRegion)
                .append(", intent=").append(mOrderItemIntent == null ? "null" :
                mOrderItemIntent.toString());
        return sb.toString();
    }

    public String getOrderItemName() {
        return mOrderItemName;
    }

    public void setOrderItemName(String name) {
        mOrderItemName = name;
    }

    public String getOrderItemType() {
        return mOrderItemType;
    }

    public void setOrderItemType(String type) {
        mOrderItemType = type;
    }

    public String getOrderItemPlatform() {
        return mOrderItemPlatform;
    }

    public void setOrderItemPlatform(String platform) {
        mOrderItemPlatform = platform;
    }

    public String getOrderItemRegion() {
        return mOrderItemRegion;
    }

    public void setOrderItemRegion(String region) {
        mOrderItemRegion = region;
    }

    /**
     * This returns the stored Intent itself rather than a copy, so flags or extras a caller adds
     * stay on this item.
     */
    public Intent getOrderItemIntent() {
        return mOrderItemIntent;
    }

    public void setOrderItemIntent(Intent intent) {
        mOrderItemIntent = intent;
    }

    public int getOrderItemLevel() {
        return mOrderItemLevel;
    }

    public void setOrderItemLevel(int level) {
        mOrderItemLevel = level;
    }
}
