package com.oplus.engineermode.fmradio.base.qcom.utils;

/**
 * Dialog to pick an FM frequency; its listener hears the frequency set, in kHz.
 */
public class FrequencyPickerDialog {
    public interface OnFrequencySetListener {
        void onFrequencySet(FrequencyPicker picker, int frequency);
    }
}
