/*
 * Holds the audio sampling settings: sample rate, channel mask, PCM encoding, frame length, delay,
 * temp-record flag and root path. Every field except the flag and the path starts with a default,
 * and Gson reads and writes each field under its annotated JSON key. getSampleDataLength turns
 * these settings into the byte size of one frame, with getBytesPerSample giving the size of each
 * sample. Setters accept any value, so an unsupported channel mask or encoding only throws once
 * the frame size is computed.
 */
package com.oplus.engineermode.audiocommand.parameter;

import android.media.AudioFormat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SampleParameter {
    private static final String TAG = "SampleParameter";

    @SerializedName("sample_rate_in_hz")
    private int mSampleRateInHz = 16000;

    @SerializedName("sample_channel")
    private int mSampleChannel = AudioFormat.CHANNEL_IN_MONO;

    @SerializedName("sample_pcm_bit")
    private int mSamplePCMBit = AudioFormat.ENCODING_PCM_16BIT;

    @SerializedName("frame")
    private int mSampleFrameDuration = 250; //ms

    @SerializedName("delay")
    private int mSampleDelay = 500; //ms

    @SerializedName("save_tmp_records")
    private boolean mSaveTmpRecords;

    @SerializedName("root_path")
    private String mRootPath;

    public void setSampleRateInHz(int sampleRateInHz) {
        mSampleRateInHz = sampleRateInHz;
    }

    public void setSampleChannel(int sampleChannel) {
        mSampleChannel = sampleChannel;
    }

    public void setSamplePCMBit(int samplePCMBit) {
        mSamplePCMBit = samplePCMBit;
    }

    public void setSampleFrameDuration(int sampleFrameDuration) {
        mSampleFrameDuration = sampleFrameDuration;
    }

    public int getSampleDelay() {
        return mSampleDelay;
    }

    public void setSampleDelay(int sampleDelay) {
        mSampleDelay = sampleDelay;
    }

    public boolean isSaveTmpRecords() {
        return mSaveTmpRecords;
    }

    public void setSaveTmpRecords(boolean saveTmpRecords) {
        mSaveTmpRecords = saveTmpRecords;
    }

    public int getSampleRateInHz() {
        return mSampleRateInHz;
    }

    public int getSampleChannel() {
        return mSampleChannel;
    }

    public int getSamplePCMBit() {
        return mSamplePCMBit;
    }

    public int getSampleFrameDuration() {
        return mSampleFrameDuration;
    }

    /**
     * Bytes in one frame of mSampleFrameDuration milliseconds. Only mono and stereo masks map to a
     * channel count, and any other mask throws here.
     */
    public int getSampleDataLength() {
        final int channelCount;
        switch (mSampleChannel) {
            case AudioFormat.CHANNEL_IN_STEREO:
                channelCount = 2;
                break;
            case AudioFormat.CHANNEL_IN_MONO:
                channelCount = 1;
                break;
            default:
                throw new RuntimeException("unsupported channel config");
        }

        // The division by 1000 comes last so that short frames are not cut down first; with the
        // defaults, 16000 * 2 bytes * 1 channel * 250 / 1000 gives 8000 bytes, and 44100 Hz 16-bit
        // mono at 10 ms gives 882.
        return mSampleRateInHz * getBytesPerSample(mSamplePCMBit) * channelCount * mSampleFrameDuration / 1000;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    @Override
    public String toString() {
        return "SampleParameter{" + "mSampleRateInHz=" + mSampleRateInHz + ", mSampleChannel="
                + mSampleChannel + ", mSamplePCMBit=" + mSamplePCMBit + ", mSampleFrameDuration="
                + mSampleFrameDuration + ", mSampleDelay=" + mSampleDelay + ", mSaveTmpRecords="
                + mSaveTmpRecords + ", mRootPath='" + mRootPath + '\'' + '}';
    }

    /**
     * Gson writes the fields under their annotated keys and leaves out the static TAG; by default
     * it also drops a null mRootPath.
     */
    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Maps an AudioFormat encoding to its byte width, 1 for 8-bit and 2 for 16-bit PCM, and
     * rejects every other encoding.
     */
    private int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }
}
