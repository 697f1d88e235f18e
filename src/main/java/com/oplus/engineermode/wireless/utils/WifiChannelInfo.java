/*
 * Converts Wi-Fi channel numbers to centre frequencies in MHz and back, covering 2.4 GHz channels
 * 1–14 and the 5 GHz ranges 36–64, 100–140 and 149–165. Anything outside these ranges maps to -1.
 * The reverse conversion checks each candidate by converting it forward again.
 */
package com.oplus.engineermode.wireless.utils;

public class WifiChannelInfo {

    /**
     * convert chan to freq.
     *
     * @param channel the chan will be converted
     * @return the freq will be converted
     */
    public static int getChannelFrequency(int channel) {
        if (channel >= 1 && channel <= 14) {
            // Channels 1–13 are 5 MHz apart from 2412, so channel 6 gives 2437; channel 14 is
            // fixed at 2484.
            return channel == 14 ? 2484 : (channel - 1) * 5 + 2412;
        } else if (channel >= 36 && channel <= 64) {
            // 5 GHz channels step by 4 per 20 MHz, and the integer division rounds down, so 44
            // gives 5220 and 38 gives 5180.
            return (channel - 36) / 4 * 20 + 5180;
        } else if (channel >= 100 && channel <= 140) {
            return (channel - 100) / 4 * 20 + 5500;
        } else if (channel >= 149 && channel <= 165) {
            return (channel - 149) / 4 * 20 + 5745;
        } else {
            return -1;
        }
    }

    /**
     * convert freg to chan.
     *
     * @param frequency the freq will be converted
     * @return the chan will be converted
     */
    public static int getChannelByFrequency(int frequency) {
        int channel;

        if (frequency >= 2412 && frequency <= 2484) {
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
            // A frequency off the channel grid fails the forward check and falls through, so 2415
            // gives channel 1, which maps to 2412, and the result is -1.
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }

        if (frequency >= 5180 && frequency <= 5320) {
            channel = (frequency - 5180) / 20 * 4 + 36;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }

        if (frequency >= 5500 && frequency <= 5700) {
            channel = (frequency - 5500) / 20 * 4 + 100;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }

        if (frequency >= 5745 && frequency <= 5825) {
            channel = (frequency - 5745) / 20 * 4 + 149;
            if (getChannelFrequency(channel) == frequency) {
                return channel;
            }
        }

        return -1;
    }
}
