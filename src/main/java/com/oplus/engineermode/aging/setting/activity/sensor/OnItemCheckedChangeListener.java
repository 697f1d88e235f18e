package com.oplus.engineermode.aging.setting.activity.sensor;

/**
 * Row switch callback; position indexes the list backing the adapter.
 */
public interface OnItemCheckedChangeListener {

    /**
     * Item checked change listener
     *  @param position item position
     * @param checked given checked
     */
    void onCheckedChanged(int position, boolean checked);
}
