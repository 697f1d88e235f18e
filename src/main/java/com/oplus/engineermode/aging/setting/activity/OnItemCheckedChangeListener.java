/*
 * Callback for a row's checked state changing, identified by its position.
 */
package com.oplus.engineermode.aging.setting.activity;

public interface OnItemCheckedChangeListener {

    void onCheckedChanged(int position, boolean isChecked);

}
