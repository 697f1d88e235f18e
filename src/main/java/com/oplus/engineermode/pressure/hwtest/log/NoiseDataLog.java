/*
 * Like the AFE noise log but for noise_data.txt: each write(short[]) appends one tab-separated,
 * CRLF-ended line, and save closes the stream.
 */
package com.oplus.engineermode.pressure.hwtest.log;

import android.content.Context;

public class NoiseDataLog extends MyLog {

    public NoiseDataLog(Context context, String fileDir) {
            super(context, fileDir, "noise_data.txt");
    }

    public void write(short[] noiseData) {
        StringBuilder builder = new StringBuilder();
        for(short d : noiseData) {
            builder.append(d).append("\t");
        }
        builder.append("\r\n");
        this.write(builder.toString());
    }

    public void save() {
        this.close();
    }
}
