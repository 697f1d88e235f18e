/*
 * Keeps capped snapshots of dual-CP current readings inside a TestData record that Gson writes
 * out. Three persist slots are filled once each, in order, and after that further input is
 * refused. Two cache slots keep only the latest two snapshots by rolling the older one out. Each
 * snapshot copies at most five entries from the caller's list, in order.
 */
package com.oplus.engineermode.testdata.data.charge;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

import java.util.ArrayList;
import java.util.List;

public class DualCPChargerTestData extends TestData {
    private static final String TAG = "DualCPChargerTestData";
    /**
     * Caps each stored snapshot, so a 7-entry input keeps only entries 0 to 4.
     */
    private static final int DUAL_CP_CURRENT_INFO_SIZE_MAX = 5;
    @SerializedName("persist_dual_cp_info_1")
    private List<DualCPCurrentInfo> mPersistList1;
    @SerializedName("persist_dual_cp_info_2")
    private List<DualCPCurrentInfo> mPersistList2;
    @SerializedName("persist_dual_cp_info_3")
    private List<DualCPCurrentInfo> mPersistList3;
    @SerializedName("cache_dual_cp_info_1")
    private List<DualCPCurrentInfo> mCacheList1;
    @SerializedName("cache_dual_cp_info_2")
    private List<DualCPCurrentInfo> mCacheList2;


    public DualCPChargerTestData(String dataName) {
        super(dataName);
    }

    public boolean appendPersistDualCPInfo(List<DualCPCurrentInfo> dualCPCurrentInfoList) {
        if (dualCPCurrentInfoList == null || dualCPCurrentInfoList.isEmpty()) {
            return false;
        }
        List<DualCPCurrentInfo> dualCPCurrentInfoArrayList = null;
        // The first slot that is null or empty is replaced by a fresh list, and a slot counts as
        // used once it holds any entry.
        if (mPersistList1 == null || mPersistList1.isEmpty()) {
            mPersistList1 = new ArrayList<>();
            dualCPCurrentInfoArrayList = mPersistList1;
        } else if (mPersistList2 == null || mPersistList2.isEmpty()) {
            mPersistList2 = new ArrayList<>();
            dualCPCurrentInfoArrayList = mPersistList2;
        } else if (mPersistList3 == null || mPersistList3.isEmpty()) {
            mPersistList3 = new ArrayList<>();
            dualCPCurrentInfoArrayList = mPersistList3;
        }
        // When all three slots are used, nothing is stored and false is returned, so a fourth call
        // leaves the record unchanged.
        if (dualCPCurrentInfoArrayList == null) {
            return false;
        }
        dualCPCurrentInfoArrayList.clear();
        for (int index = 0; index < DUAL_CP_CURRENT_INFO_SIZE_MAX
                && index < dualCPCurrentInfoList.size(); index++) {
            dualCPCurrentInfoArrayList.add(dualCPCurrentInfoList.get(index));
        }
        return true;
    }

    public void appendCacheDualCPInfo(List<DualCPCurrentInfo> dualCPCurrentInfoList) {
        if (dualCPCurrentInfoList == null || dualCPCurrentInfoList.isEmpty()) {
            return;
        }
        List<DualCPCurrentInfo> dualCPCurrentInfoArrayList = null;
        if (mCacheList1 == null || mCacheList1.isEmpty()) {
            mCacheList1 = new ArrayList<>();
            dualCPCurrentInfoArrayList = mCacheList1;
        } else if (mCacheList2 == null || mCacheList2.isEmpty()) {
            mCacheList2 = new ArrayList<>();
            dualCPCurrentInfoArrayList = mCacheList2;
        }
        // When both cache slots are used, slot 1 takes a copy of slot 2's entries and slot 2 is
        // then refilled. After calls A, B and C the slots hold B and C.
        if (dualCPCurrentInfoArrayList == null) {
            dualCPCurrentInfoArrayList = mCacheList2;
            // The copy has to happen before slot 2 is cleared below, or slot 1 would end up empty.
            mCacheList1.clear();
            mCacheList1.addAll(mCacheList2);
        }
        if (dualCPCurrentInfoArrayList == null) {
            return;
        }
        dualCPCurrentInfoArrayList.clear();
        for (int index = 0; index < DUAL_CP_CURRENT_INFO_SIZE_MAX
                && index < dualCPCurrentInfoList.size(); index++) {
            dualCPCurrentInfoArrayList.add(dualCPCurrentInfoList.get(index));
        }
    }


}
