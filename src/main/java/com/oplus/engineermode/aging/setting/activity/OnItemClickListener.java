/*
 * Callback for a click on a row, identified by its position.
 */
package com.oplus.engineermode.aging.setting.activity;

public interface OnItemClickListener {

    void onClick(int position);
}
