package com.oplus.engineermode.aging.setting.activity.sensor;

/**
 * Row selection callback carrying the row position and spPosition as given.
 */
public interface OnItemSelectedListener {
    /**
     * Select item change listener
     *
     * @param position   item position
     * @param spPosition given item position
     */
    void onItemSelected(int position, int spPosition);
}
