/*
 * Reports a row's list position and its new checked state from a list of toggles.
 */
package com.oplus.engineermode.aging.setting.activity.global;

public interface OnItemCheckedChangeListener {
    void onCheckedChanged(int position, boolean isChecked);
}
