/*
 * Callback that reports a row's switch change by row position and new checked state.
 */
package com.oplus.engineermode.aging.setting.activity.pretest;

public interface OnItemCheckedChangeListener {
    void onCheckedChanged(int position, boolean isChecked);
}
