/*
 * Holds the stored record of one aging item: its name, accumulated duration, run count, state
 * name, settings object and an array of per-run sub-records. loadFromRecordFile parses a file
 * whose top-level object is keyed by the item name, and toJson builds the same name-keyed shape,
 * so saved output can be reloaded by name. The sub-records stay as raw JSON: addAgingItemSubRecord
 * appends to them, and getAgingItemSubRecordList turns them into AgingItemSubRecord objects on
 * demand. Setters only change memory, so changes last only once AgingItemRecordManager writes the
 * toJson output to disk.
 */
package com.oplus.engineermode.aging.record;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表一个Aging项的记录
 *
 * 本类和{@link AgingItemRecordManager}共同负责单个Aging项目记录的存储和管理。
 * 本类负责从记录文件读取数据。
 *
 */
public class AgingItemRecord {
    private static final String TAG = "AgingItemRecord";

    /**
     * Keys inside the per-item object. toJson writes these same keys, so they must stay in step
     * with loadFromRecordFile.
     */
    private static final String TAG_AGING_DURATION = "aging_duration";

    private static final String TAG_AGING_TIMES = "aging_times";

    private static final String TAG_AGING_STATE = "aging_state";

    private static final String TAG_AGING_ITEM_SETTING = "aging_item_setting";

    private static final String TAG_AGING_DETAIL = "aging_detail";

    /**
     * Used both for keys missing from an entry and for the fallback record returned when nothing
     * can be read.
     */
    private static final int DEFAULT_AGING_DURATION = 0;

    private static final int DEFAULT_AGING_TIMES = 0;

    //本aging项的名字
    private String mAgingItemName;

    //本aging项的累计耗时
    private int mAgingItemDuration;

    //本aging项的累计跑aging次数
    private int mAgingItemTimes;

    //本aging项的所处状态
    private String mAgingItemState;

    //本aging项的设置内容
    private JSONObject mAgingItemSetting;

    //本aging项的历次aging耗时记录
    private JSONArray mAgingItemSubRecords;

    /**
     * Values are stored as given. A null setting or sub-record array means none has been recorded
     * yet, and the getters and toJson accept that.
     */
    public AgingItemRecord(String itemName, int itemDuration,
                              int itemTimes, String itemState,
                              JSONObject itemSetting, JSONArray itemsubRecord) {
        mAgingItemName = itemName;
        mAgingItemDuration = itemDuration;
        mAgingItemTimes = itemTimes;
        mAgingItemState = itemState;
        mAgingItemSetting = itemSetting;
        mAgingItemSubRecords = itemsubRecord;
    }

    /**
     * 尝试从记录文件生成{@link AgingItemRecord}实例。
     *
     * @param agingItemName 要生成的{@link AgingItemRecord}实例对应的Aging项目名字
     * @param agingItemRecordFile 要读取的Aging项目记录文件
     * @return {@link AgingItemRecord}实例，如果记录文件不存在或者无法解析，这返回一个默认实例。
     */
    @NonNull
    public static AgingItemRecord loadFromRecordFile(@NonNull String agingItemName,
                                                     @Nullable File agingItemRecordFile) {
        // A null path, a directory or a path that does not exist falls straight through to the
        // default record.
        if ((null != agingItemRecordFile) && agingItemRecordFile.isFile()) {
            String recordFileContent = FileOperationHelper.readFile(
                    TAG, agingItemRecordFile.getAbsoluteFile());
            if (!TextUtils.isEmpty(recordFileContent)) {
                try {
                    JSONObject agingItemRecord = new JSONObject(recordFileContent);
                    // An empty top-level object also ends in the default record.
                    if (agingItemRecord.length() > 0) {
                        // getJSONObject throws JSONException when the file has no entry under this
                        // name. The catch below logs it, and the default record is returned.
                        JSONObject currentAgingItemRecord =
                                agingItemRecord.getJSONObject(agingItemName);
                        if (null != currentAgingItemRecord) {
                            // Each field falls back on its own default. For example,
                            // {"cpu":{"aging_times":3}} loads with times 3, duration 0 and state
                            // READY.
                            int agingItemDuration = currentAgingItemRecord.
                                    optInt(TAG_AGING_DURATION, DEFAULT_AGING_DURATION);
                            int agingItemTimes = currentAgingItemRecord.
                                    optInt(TAG_AGING_TIMES, DEFAULT_AGING_TIMES);
                            String agingItemState = currentAgingItemRecord.
                                    optString(TAG_AGING_STATE, AgingState.READY.name());
                            // optJSONObject and optJSONArray return null when the key is missing
                            // or holds another type, so both can stay null here.
                            JSONObject agingItemSetting = currentAgingItemRecord.
                                    optJSONObject(TAG_AGING_ITEM_SETTING);
                            JSONArray agingItemSubRecords = currentAgingItemRecord.
                                    optJSONArray(TAG_AGING_DETAIL);
                            return new AgingItemRecord(agingItemName,
                                    agingItemDuration, agingItemTimes, agingItemState,
                                    agingItemSetting, agingItemSubRecords);
                        }
                    }
                } catch (JSONException exception) {
                    Log.i(TAG, exception.getMessage());
                }
            }
        }

        // Fallback with READY state, zero counters and no settings or sub-records, so callers
        // always get a non-null record.
        return new AgingItemRecord(agingItemName, DEFAULT_AGING_DURATION,
                DEFAULT_AGING_TIMES, AgingState.READY.name(), null, null);
    }

    /**
     * 获取本Aging记录对应的Aging项名字
     * @return 本Aging记录对应的Aging项名字
     */
    @Nullable
    public String getAgingItemName() {
        return mAgingItemName;
    }

    /**
     * 根据系统语言获取本aging项本地化名字。
     *
     * 本方法仅适用于EngineerMode项目内置Aging项目的名字获取，外部项目不应调用本方法。
     * 本方法通过aging项目内部名字和aging_item_title_{aging_item_name}资源ID映射关系
     * 来获取本Aging项的本地化名字。如果上述映射关系内无该Aging项资源，则直接返回本
     * 对象代表的Aging项目内部名字。出错时直接返回本对象代表的Aging项目内部名字。
     *
     * @param context Context用于获取本地化字符串
     * @return 适用于外部显示的本Aging项的本地化名字。
     */
    @NonNull
    public String getAgingItemLocalizedName(Context context) {
        // With an empty name there is nothing to look up, and the empty or null name is returned
        // as it is.
        if (!TextUtils.isEmpty(mAgingItemName)) {
            try {
                // For an item named cpu this builds aging_item_title_cpu, which is looked up among
                // this package's string resources.
                String agingItemLocalizedNameIdName = String.format(Locale.US,
                        "aging_item_title_%s", mAgingItemName);
                // getIdentifier returns 0 when no such resource exists. getString(0) then throws,
                // and the catch below makes the method return the internal name.
                int agingItemLocalizedNameId = context.getResources().getIdentifier(
                        agingItemLocalizedNameIdName, "string", context.getPackageName());
                return context.getString(agingItemLocalizedNameId);
            } catch (Exception ignore) {
                Log.i(TAG, ignore.getMessage());
            }
        }
        return mAgingItemName;
    }

    /**
     * 获取本Aging项所有历史累计运行时间
     * @return 本Aging项所有历史累计运行时间
     */
    public int getAgingItemDuration() {
        return mAgingItemDuration;
    }

    /**
     * 设置本Aging项所有历史累计运行时间
     * @param agingItemDuration 本Aging项所有历史累计运行时间
     */
    public void setAgingItemDuration(int agingItemDuration) {
        this.mAgingItemDuration = agingItemDuration;
    }

    /**
     * 获取本Aging项所有历史累计运行次数
     * @return 本Aging项所有历史累计运行次数
     */
    public int getAgingItemTimes() {
        return mAgingItemTimes;
    }

    /**
     * 设置本Aging项所有历史累计运行次数
     * @param agingItemTimes 本Aging项所有历史累计运行次数
     */
    public void setAgingItemTimes(int agingItemTimes) {
        this.mAgingItemTimes = agingItemTimes;
    }

    /**
     * 获取目前Aging项所处的Aging状态记录
     * @return 目前Aging项所处的Aging状态记录
     */
    public AgingState getAgingItemState() {
        // The stored string must equal an AgingState constant name, otherwise valueOf throws
        // IllegalArgumentException.
        return AgingState.valueOf(mAgingItemState);
    }

    /**
     * 设置Aging项最新的Aging状态记录，必须是{@link AgingState}中定义的状态。
     *
     * 本方法需要外部控制修改时机！
     * 本方法目前没有对传入参数做合法性校验。
     * 该参数的修改必须要调用{@link AgingItemRecordManager}的
     * {@link AgingItemRecordManager#saveAgingItemRecord(AgingItemRecord)}才能生效。
     *
     * @param itemState 本Aging项最新的Aging状态记录。
     */
    public void setAgingItemState(AgingState itemState) {
        // Kept as the enum name so it can be written to JSON and read back unchanged.
        mAgingItemState = itemState.name();
    }

    /**
     * 获取本Aging项的设置内容
     * @return  本Aging项的设置内容
     */
    @Nullable
    public JSONObject getAgingItemSetting() {
        return mAgingItemSetting;
    }

    /**
     * 获取本Aging项的详细历史记录。
     * @return 本Aging项的详细历史记录。
     */
    @Nullable
    public JSONArray getAgingItemSubRecords() {
        return mAgingItemSubRecords;
    }

    /**
     * 动态扩展本Aging项的详细历史记录。
     *
     * 注意：本方法不写入文件，必须要由
     * {@link AgingItemRecordManager}才能落地保存至本机文件系统。
     *
     * @param itemSubRecord 新的本Aging项详细历史记录项。
     */
    public void addAgingItemSubRecord(AgingItemSubRecord itemSubRecord) {

        // The array is created on first use, because records loaded without a detail key hold null
        // here.
        if (null == mAgingItemSubRecords) {
            mAgingItemSubRecords = new JSONArray();
        }

        JSONObject subRecord = new JSONObject();
        // Key is the timestamp and state name joined by an underscore. A timestamp of 1700 with
        // state PASS gives 1700_PASS.
        String subRecordName = String.format(Locale.US, "%s_%s",
                itemSubRecord.getAgingItemTimeStamp(), itemSubRecord.getItemAgingState().name());
        try {
            // Each array element is a single-key object mapping that key to the sub-record JSON.
            // If put fails, nothing is appended.
            subRecord.put(subRecordName, itemSubRecord.toJson());
            mAgingItemSubRecords.put(subRecord);
        } catch (JSONException exception) {
            Log.i(TAG, exception.getMessage());
        }
    }

    /**
     * 将本Aging项的详细历史记录转换为一个{@link AgingItemSubRecord}对象列表返回。
     *
     * 本方法不检查详细历史记录的合法性。
     * 不检查{@link AgingItemSubRecord}够构造的合法性。
     *
     * @return 本Aging项的详细历史记录的Java对象表示
     */
    @NonNull
    public List<AgingItemSubRecord> getAgingItemSubRecordList() {
        List<AgingItemSubRecord> agingItemSubRecordList = new ArrayList<>();

        // A null or empty array gives an empty list, never null.
        if ((null != mAgingItemSubRecords) && (mAgingItemSubRecords.length() > 0)) {
            for (int recordIndex = 0; recordIndex < mAgingItemSubRecords.length();
                 ++recordIndex) {
                try {
                    JSONObject originalRecord = mAgingItemSubRecords.getJSONObject(recordIndex);
                    // Only the first key of each element is read, which matches the one-key shape
                    // built by addAgingItemSubRecord.
                    String recordKey = originalRecord.keys().next();
                    JSONObject recordJsonValue = originalRecord.getJSONObject(recordKey);
                    AgingItemSubRecord record = AgingItemSubRecord.loadFromRecord(
                            recordKey, recordJsonValue);
                    agingItemSubRecordList.add(record);
                } catch (Exception exception) {
                    // A malformed element is logged and skipped, so the list can be shorter than
                    // the array.
                    Log.i(TAG, exception.getMessage());
                }
            }
        }

        return agingItemSubRecordList;
    }

    /**
     * 获取本Aging项Json记录文件
     * @return 本Aging项的Json记录文件的Java表示。
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject agingItemRecord = new JSONObject();

        JSONObject recordValues = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A record with no settings or
            // sub-records is therefore written without those keys, and loading it gives null for
            // both again.
            recordValues.put(TAG_AGING_DURATION, getAgingItemDuration());
            recordValues.put(TAG_AGING_TIMES, getAgingItemTimes());
            // Goes through the enum, so the stored state string must be a valid AgingState name
            // for this call to succeed.
            recordValues.put(TAG_AGING_STATE, getAgingItemState().name());
            recordValues.put(TAG_AGING_ITEM_SETTING, getAgingItemSetting());
            recordValues.put(TAG_AGING_DETAIL, getAgingItemSubRecords());
        } catch (JSONException exception) {
            Log.i(TAG, exception.getMessage());
        }

        // 以Aging项名字为键包装记录内容
        JSONObject recordName = new JSONObject();
        // A null item name makes put throw JSONException. The empty object created above is then
        // returned instead of the wrapped record.
        try {
            recordName.put(getAgingItemName(), recordValues);
            agingItemRecord = recordName;
        } catch (JSONException exception) {
            Log.i(TAG, exception.getMessage());
        }

        return agingItemRecord;
    }

    @NonNull
    @Override
    public String toString() {
        // Only name, state and counters are printed. Settings and sub-records are left out.
        return "AgingItemRecord{" + "mAgingItemName='"
                + mAgingItemName + '\''
                + ", mAgingItemState='" + mAgingItemState + '\''
                + ", mAgingItemDuration=" + mAgingItemDuration
                + ", mAgingItemTimes=" + mAgingItemTimes
                + '}';
    }
}
