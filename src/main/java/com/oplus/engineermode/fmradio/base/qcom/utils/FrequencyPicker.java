package com.oplus.engineermode.fmradio.base.qcom.utils;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The view of FrequencyPickerDialog in which a frequency is picked.
 */
public class FrequencyPicker extends LinearLayout {
    public FrequencyPicker(Context context) {
        super(context);
    }
}
