/*
 * Holds capped snapshots of three-CP current readings in a TestData record serialised by Gson.
 * Persist data goes into three slots that fill one after another and then reject new input. Cache
 * data goes into two slots that always keep the newest two snapshots. Every stored snapshot is a
 * copy of the first five or fewer entries of the caller's list.
 */
package com.oplus.engineermode.testdata.data.charge;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

import java.util.ArrayList;
import java.util.List;

public class ThreeCPChargerTestData extends TestData {
    private static final String TAG = "ThreeCPChargerTestData";
    /**
     * Upper bound on entries per snapshot: a 3-entry input is kept whole, while an 8-entry input
     * keeps its first 5.
     */
    private static final int THREE_CP_CURRENT_INFO_SIZE_MAX = 5;
    @SerializedName("persist_three_cp_info_1")
    private List<ThreeCPCurrentInfo> mPersistList1;
    @SerializedName("persist_three_cp_info_2")
    private List<ThreeCPCurrentInfo> mPersistList2;
    @SerializedName("persist_three_cp_info_3")
    private List<ThreeCPCurrentInfo> mPersistList3;
    @SerializedName("cache_three_cp_info_1")
    private List<ThreeCPCurrentInfo> mCacheList1;
    @SerializedName("cache_three_cp_info_2")
    private List<ThreeCPCurrentInfo> mCacheList2;


    public ThreeCPChargerTestData(String dataName) {
        super(dataName);
    }

    public boolean appendPersistThreeCPInfo(List<ThreeCPCurrentInfo> threeCPCurrentInfoList) {
        if (threeCPCurrentInfoList == null || threeCPCurrentInfoList.isEmpty()) {
            return false;
        }
        List<ThreeCPCurrentInfo> threeCPCurrentInfoArrayList = null;
        // A slot is free when it is null or empty. The first free slot gets a new list, so earlier
        // slots are never overwritten.
        if (mPersistList1 == null || mPersistList1.isEmpty()) {
            mPersistList1 = new ArrayList<>();
            threeCPCurrentInfoArrayList = mPersistList1;
        } else if (mPersistList2 == null || mPersistList2.isEmpty()) {
            mPersistList2 = new ArrayList<>();
            threeCPCurrentInfoArrayList = mPersistList2;
        } else if (mPersistList3 == null || mPersistList3.isEmpty()) {
            mPersistList3 = new ArrayList<>();
            threeCPCurrentInfoArrayList = mPersistList3;
        }
        // No free persist slot means the input is ignored and false tells the caller nothing was
        // saved.
        if (threeCPCurrentInfoArrayList == null) {
            return false;
        }
        threeCPCurrentInfoArrayList.clear();
        for (int index = 0; index < THREE_CP_CURRENT_INFO_SIZE_MAX && index < threeCPCurrentInfoList.size(); index++) {
            threeCPCurrentInfoArrayList.add(threeCPCurrentInfoList.get(index));
        }
        return true;
    }

    public void appendCacheThreeCPInfo(List<ThreeCPCurrentInfo> threeCPCurrentInfoList) {
        if (threeCPCurrentInfoList == null || threeCPCurrentInfoList.isEmpty()) {
            return;
        }
        List<ThreeCPCurrentInfo> threeCPCurrentInfoArrayList = null;
        if (mCacheList1 == null || mCacheList1.isEmpty()) {
            mCacheList1 = new ArrayList<>();
            threeCPCurrentInfoArrayList = mCacheList1;
        } else if (mCacheList2 == null || mCacheList2.isEmpty()) {
            mCacheList2 = new ArrayList<>();
            threeCPCurrentInfoArrayList = mCacheList2;
        }
        // With both cache slots full, the older snapshot in slot 1 is discarded, slot 2 moves into
        // slot 1, and the new input goes into slot 2.
        if (threeCPCurrentInfoArrayList == null) {
            threeCPCurrentInfoArrayList = mCacheList2;
            // addAll copies the entries, so the later clear of slot 2 does not empty slot 1.
            // Reversing these steps would lose the previous snapshot.
            mCacheList1.clear();
            mCacheList1.addAll(mCacheList2);
        }
        if (threeCPCurrentInfoArrayList == null) {
            return;
        }
        threeCPCurrentInfoArrayList.clear();
        for (int index = 0; index < THREE_CP_CURRENT_INFO_SIZE_MAX && index < threeCPCurrentInfoList.size(); index++) {
            threeCPCurrentInfoArrayList.add(threeCPCurrentInfoList.get(index));
        }
    }


}
