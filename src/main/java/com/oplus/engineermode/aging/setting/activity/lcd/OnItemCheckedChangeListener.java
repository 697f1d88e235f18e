package com.oplus.engineermode.aging.setting.activity.lcd;

/**
 * Callback from the adapter to its owner. The position indexes the adapter's backing list.
 */
public interface OnItemCheckedChangeListener {
    /**
     * 列表项选中状态改变回调
     *
     * @param position 列表项索引
     * @param isChecked 是否选中
     */
    void onCheckedChanged(int position, boolean isChecked);
}
