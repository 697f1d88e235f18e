/*
 * Appends rows of noise samples to afe_noise_data.txt through MyLog, one tab-separated line per
 * write(short[]) call. save closes the stream, and a later write reopens the file in append mode.
 */
package com.oplus.engineermode.pressure.hwtest.log;

import android.content.Context;

import java.text.SimpleDateFormat;

public class AFENoiseDataLog extends MyLog {

    private SimpleDateFormat sdf;

    public AFENoiseDataLog(Context context, String fileDir) {
        super(context, fileDir, "afe_noise_data.txt");
        sdf = new SimpleDateFormat("HH:mm:ss:SSS");
    }

    public void write(short[] noiseData) {
        StringBuilder builder = new StringBuilder();
        for(short d : noiseData) {
            builder.append(d).append("\t");
        }
        // Each row ends in CRLF.
        builder.append("\r\n");
        this.write(builder.toString());
    }

    public void save() {
        this.close();
    }
}
