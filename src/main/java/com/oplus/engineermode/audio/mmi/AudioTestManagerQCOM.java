/*
 * Handles numbered MMI audio test commands through AudioManager parameter strings. It reports
 * headset state, starts and stops loopback paths, runs a speaker amplifier calibration and reports
 * its result, and records microphone audio to files. handleCommand is the single entry point: it
 * stops any recording, deletes the previous mode's files unless the command is a stop command,
 * dispatches on the number and sends one response. Recording runs on its own thread:
 * createAudioRecord sizes and starts a recorder for mRecordMode, writeDateToFile streams PCM to a
 * .pcm file while mIsRecord holds, and copyWaveFile turns that into a .wav file. The recorder,
 * mode, buffer size and byte count are shared between the command thread and the recording thread.
 */
package com.oplus.engineermode.audio.mmi;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oplus.engineermode.audio.base.AudioRecordImpl;
import com.oplus.engineermode.audio.base.SmartPACaliAsyncTask;
import com.oplus.engineermode.audio.base.SmartPACalibrationResult;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds at most one AudioRecord at a time in mAudioRecord; a new one is only created by the
 * recording thread after startRecord, and stopRecord releases it.
 */
public class AudioTestManagerQCOM extends CommandExcutor {
    /**
     * Directory holding every recording file. deleteFile and the over-length path in
     * writeDateToFile try to remove it, which File.delete only does once the directory is empty.
     */
    private static final String AUDIO_FILE_PATH = "/sdcard/audio_log/MMI_test";
    private static final int mAudioSource = MediaRecorder.AudioSource.DEFAULT;
    /**
     * Rates are static and non-final but are only read in this class; the matching one is used
     * both to open the recorder and for the WAV header.
     */
    private static int mSampleRateInHz = 48000;
    private static int mDSPGSampleRateInHz = 16000;
    private static int mSealSampleRateInHz = 48000;

    private static final String MAIN_REC_WAV_FILENAME = "/sdcard/audio_log/MMI_test/test.wav";
    private static final String NORMAL_RECORD_PCM_FILENAME = "/sdcard/audio_log/MMI_test/test.pcm";
    private static final String DSPG_RECORD_WAV_FILENAME = "/sdcard/audio_log/MMI_test/test_dspg.wav";
    private static final String DSPG_RECORD_PCM_FILENAME = "/sdcard/audio_log/MMI_test/test_dspg.pcm";
    private static final String SEAL_RECORD_WAV_FILENAME = "/sdcard/audio_log/MMI_test/micsealtest.wav";
    private static final String SEAL_RECORD_PCM_FILENAME = "/sdcard/audio_log/MMI_test/micsealtest.pcm";
    private static final String ANC_REC_WAV_FILENAME = "/sdcard/audio_log/MMI_test/test_anc.wav";

    private static int mDSPGChannelConfig = AudioFormat.CHANNEL_IN_FRONT;
    private static int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * Starting seal channel mask. createAudioRecord replaces it from the echo-test parameter
     * count, and it keeps this value when that list is null or empty, or has three or more
     * entries.
     */
    private static int mSealChannelConfig = 28;
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private static final String TAG = "AudioTestManagerQCOM";

    private AudioManager mAudioManager = null;

    /**
     * Volatile because the recording thread polls it in its loop while stopRecord, on the command
     * thread or the recording thread, sets it to null.
     */
    private volatile AudioRecord mAudioRecord;
    private SmartPACalibrationResult mSmartPACalibrationResult;
    /**
     * Byte cap for one recording. The default is 48000 Hz * 2 channels * 2 bytes * 5 s = 960000;
     * createAudioRecord recomputes it per mode.
     */
    private long mMaxRecordSize = 960000;
    /**
     * Running count of PCM bytes read. createAudioRecord and stopRecord reset it, and copyWaveFile
     * overwrites it with the size of the .pcm file.
     */
    private long mTotalAudioLen = 0;
    private int mBufferSizeInBytes = 0;
    private volatile boolean mIsRecord = false;
    private static final int RECORD_MODE_DSPG = 1;
    private static final int RECORD_MODE_NORMAL = 2;
    private static final int RECORD_MODE_SEAL = 3;
    /**
     * Chosen by handleCommand before startRecord; createAudioRecord, deleteFile, writeDateToFile
     * and copyWaveFile all branch on it.
     */
    private int mRecordMode = RECORD_MODE_NORMAL;
    /**
     * Channel count of the current recording; it feeds the byte cap and the channel, byte-rate and
     * block-align fields of the WAV header.
     */
    private long mChannels = 2;
    /**
     * Target .wav path for normal mode: command 227 sets the main file and command 226 the ANC
     * file, while both share one .pcm path.
     */
    private String mNormalRecordWavFileName = MAIN_REC_WAV_FILENAME;
    /**
     * Raw calibration parameter string, filled only when the calibration task finishes and parsed
     * by command 215.
     */
    private String CaliRes = null;
    /**
     * Static, so it is shared by every instance. It is true from command 3779 until 3780, and
     * while it is set the recording thread opens the recorder but writes no file.
     */
    private static boolean isWcdMicCheck = false;
    public AudioTestManagerQCOM(Context context) {
        super(context);
        // Every branch that uses the AudioManager checks it for null; the branches that skip it
        // leave the response as built from the request.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Create Audio Record.
     */
    private void createAudioRecord() {
        // Resets the count before a new recording so the byte cap is measured from zero.
        mTotalAudioLen = 0;
        switch (mRecordMode) {
            case RECORD_MODE_DSPG:
                Log.d(TAG, "DSPG Record\n");
                mChannels = 1;
                // Mono 16-bit at 16000 Hz: 16000 * 1 * 2 * 5 = 160000 bytes, five seconds of
                // audio.
                mMaxRecordSize = mDSPGSampleRateInHz *  mChannels * 2 * 5;
                mBufferSizeInBytes = AudioRecord.getMinBufferSize(mDSPGSampleRateInHz, mDSPGChannelConfig, mAudioFormat);
                // Asks for ten times the minimum buffer. If no instance is returned, nothing
                // starts and the write loop exits at once, because mAudioRecord is null.
                mAudioRecord = AudioRecordImpl.getAudioRecordInstance(mContext,mAudioSource, mDSPGSampleRateInHz, mDSPGChannelConfig,
                        mAudioFormat, mBufferSizeInBytes * 10);
                if (mAudioRecord != null) {
                    mAudioRecord.startRecording();
                }
                break;
            case RECORD_MODE_NORMAL:
                Log.d(TAG, "Normal Record\n");
                mChannels = 2;
                // Channels are fixed at two here: 48000 * 2 * 2 * 5 = 960000 bytes.
                mMaxRecordSize = mSampleRateInHz * 2 * 2 * 5;
                mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
                mAudioRecord = AudioRecordImpl.getAudioRecordInstance(mContext,mAudioSource, mSampleRateInHz, mChannelConfig,
                        mAudioFormat, mBufferSizeInBytes * 10);
                if (mAudioRecord != null) {
                    mAudioRecord.startRecording();
                }
                break;
            case RECORD_MODE_SEAL:
                Log.d(TAG, "SEAL Record\n");
                // The number of entries in the echo-test parameter list picks the seal channel
                // count: one gives mono, two give stereo, and more give three channels.
                String[] seal_channels = ProjectFeatureOptions.getEchoTestSupportedParameter(mContext);
                if (seal_channels != null && seal_channels.length > 0) {
                    switch(seal_channels.length) {
                        case 1:
                            mChannels = 1;
                            mSealChannelConfig = AudioFormat.CHANNEL_IN_MONO;
                            break;
                        case 2:
                            mChannels = 2;
                            mSealChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
                            break;
                        default:
                            mChannels = 3;
                            mSealChannelConfig = 28;
                            break;
                    }
                }
                // With three channels this is 48000 * 3 * 2 * 5 = 1440000 bytes. The write loop
                // skips the cap in seal mode, so a seal recording runs until a stop.
                mMaxRecordSize = mSealSampleRateInHz * mChannels * 2 * 5;
                mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSealSampleRateInHz, mSealChannelConfig, mAudioFormat);
                mAudioRecord = AudioRecordImpl.getAudioRecordInstance(mContext,mAudioSource, mSealSampleRateInHz, mSealChannelConfig,
                        mAudioFormat, mBufferSizeInBytes * 10);
                if (mAudioRecord != null) {
                    mAudioRecord.startRecording();
                }
                break;
            // Any other mode creates no recorder, so mAudioRecord stays as stopRecord left it and
            // no audio is read.
            default:
                break;
        }
    }

    /**
     * Copies a raw PCM file into a WAV file behind a 44-byte header, then deletes the PCM input in
     * the finally block even when the copy failed.
     */
    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = 0;
        // Normal-mode values are the defaults and the two branches below replace them. Byte rate
        // is rate * channels * 2, for example 48000 * 2 * 2 = 192000 for normal stereo.
        long longSampleRate = mSampleRateInHz;
        long channels = mChannels;
        long byteRate = 16 * mSampleRateInHz * channels / 8;
        byte[] data = new byte[mBufferSizeInBytes];
        int byteRead;

        if (mRecordMode == RECORD_MODE_DSPG) {
            longSampleRate = mDSPGSampleRateInHz;
            byteRate = 16 * mDSPGSampleRateInHz * channels / 8;
        } else if (mRecordMode == RECORD_MODE_SEAL) {
            longSampleRate = mSealSampleRateInHz;
            byteRate = 16 * mSealSampleRateInHz * channels / 8;
        }

        File file = new File(inFilename);
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The header needs the final length before any data is written, so it is taken from
            // the file size. The RIFF size is that length plus 36, the file size minus the 8-byte
            // RIFF tag and size field: 960000 audio bytes give 960036.
            totalAudioLen = mTotalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 44 - 8;
            Log.i(TAG, "copyWaveFile mTotalAudioLen = " + mTotalAudioLen + ", totalDataLen=" + totalDataLen);

            WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
            while ((byteRead = in.read(data)) != -1) {
                out.write(data);
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            // Runs after both streams are closed, so only the .wav copy remains on success, and on
            // failure neither the .pcm nor a complete .wav is kept.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /* 在录音结束的时候做一次处理，在wav头部增加44个字节，然后将跟实际的匹配 */
    /* WAVE文件结构：由文件头和数据区组成，文件头 + 数据(字节为单位) */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate,
            long channels, long byteRate) throws IOException {
        // Multi-byte fields are little-endian, low byte first, and keep only the low 32 bits. For
        // example 960036 = 0x000EA624 is stored as 0x24, 0xA6, 0x0E, 0x00.
        byte[] header = new byte[44];
        header[0] = 'R'; // 标示RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); // 以为此处是测试的语音，所以此处指语音总共的大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // 表示WAVE类型
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'FMT'  标示为FMT块
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // fmt 块大小为 16
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // audio format是0x1时，是PCM，每个样本的大小是8/16bit,value是其它值时，代表数据被压缩过
        header[21] = 0;
        // Channel count fits in the low byte; header[23], the high byte, stays zero.
        header[22] = (byte) channels; // stereo 音频的channels是 0x2,mono 的channels 的是0x1
        header[23] = 0;
        // 标示采样率，
        header[24] = (byte) (longSampleRate & 0xff); // sample rate for pcm
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 每秒数据的大小
        header[28] = (byte) (byteRate & 0xff); // byteRate = longSampleRate * channels * (16 / 8)
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        // Bytes per sample frame, for example 2 channels * 16 / 8 = 4.
        header[32] = (byte) (channels * 16 / 8); // block align for and 处理采样精度，bits_per_sample * channels / 8
        header[33] = 0;
        header[34] = 0x10; // bits per sample
        header[35] = 0;
        header[36] = 'd'; // Data Chunk标示的是真实的音频数据，Data CHunk标示是一个块的开始
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a'; // data
        header[40] = (byte) (totalAudioLen & 0xff); // 标示语音的大小，pcm语音总共的大小
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, 44);
    }

    /**
     * Removes the .wav and .pcm of the mode currently in mRecordMode, then the directory if it is
     * empty. handleCommand calls this before its switch changes the mode, so these are the
     * previous command's files.
     */
    private void deleteFile() {
        try {
            File tmpWaveFile = null;
            File tmpPcmFile = null;
            if (mRecordMode == RECORD_MODE_DSPG) {
                tmpWaveFile = new File(DSPG_RECORD_WAV_FILENAME);
                tmpPcmFile = new File(DSPG_RECORD_PCM_FILENAME);
            } else if (mRecordMode == RECORD_MODE_NORMAL) {
                tmpWaveFile = new File(mNormalRecordWavFileName);
                tmpPcmFile = new File(NORMAL_RECORD_PCM_FILENAME);
            } else if (mRecordMode == RECORD_MODE_SEAL) {
                tmpWaveFile = new File(SEAL_RECORD_WAV_FILENAME);
                tmpPcmFile = new File(SEAL_RECORD_PCM_FILENAME);
            }
            if (tmpWaveFile != null && tmpWaveFile.exists()) {
                Log.d(TAG, "start to delete wav file\n");
                tmpWaveFile.delete();
            }
            if (tmpPcmFile != null && tmpPcmFile.exists()) {
                tmpPcmFile.delete();
            }

            // Only succeeds when no other file is left in the directory, and File.delete then
            // returns false without throwing.
            File pathFile = new File(AUDIO_FILE_PATH);
            if (pathFile.exists()) {
                pathFile.delete();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Runs on the recording thread after createAudioRecord, which set mBufferSizeInBytes, so the
     * read buffer matches the recorder. The mode is captured at entry because handleCommand can
     * change mRecordMode while the loop runs, and the final conversion must use the mode the
     * recording started in.
     */
    private void writeDateToFile() {
        int byteRead = 0;
        final int recordMode = mRecordMode;
        byte[] audiodata = new byte[mBufferSizeInBytes];
        Log.d(TAG, "start to create file\n");
        FileOutputStream fos = null;
        try {
            File pathFile = new File(AUDIO_FILE_PATH);
            // Creates the directory on first use, before the .pcm file is opened inside it.
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            File tmpWaveFile = null;
            File tmpPcmFile = null;
            if (mRecordMode == RECORD_MODE_DSPG) {
                tmpWaveFile = new File(DSPG_RECORD_WAV_FILENAME);
                tmpPcmFile = new File(DSPG_RECORD_PCM_FILENAME);
            } else if (mRecordMode == RECORD_MODE_NORMAL) {
                tmpWaveFile = new File(mNormalRecordWavFileName);
                tmpPcmFile = new File(NORMAL_RECORD_PCM_FILENAME);
            } else if (mRecordMode == RECORD_MODE_SEAL) {
                tmpWaveFile = new File(SEAL_RECORD_WAV_FILENAME);
                tmpPcmFile = new File(SEAL_RECORD_PCM_FILENAME);
            }
            // Leftover files from an earlier run are removed so the new .pcm starts empty.
            if (tmpWaveFile != null && tmpWaveFile.exists()) {
                tmpWaveFile.delete();
            }
            if (tmpPcmFile != null && tmpPcmFile.exists()) {
                tmpPcmFile.delete();
            }

            if (tmpPcmFile != null) {
                tmpPcmFile.createNewFile();
                fos = new FileOutputStream(tmpPcmFile);
            }
            AudioRecord record;
            // Reads the volatile field once per pass and uses that one reference for the read. The
            // loop ends when stopRecord clears mIsRecord or the recorder field.
            while ((record = mAudioRecord) != null && mIsRecord) {
                byteRead = record.read(audiodata, 0, mBufferSizeInBytes);
                // AudioRecord.read returns negative error codes, which count as zero bytes here.
                mTotalAudioLen += Math.max(byteRead, 0);
                if (byteRead > 0 && fos != null) { // 证明是成功的，我设定过bufferSizeInBytes的
                    try {
                        fos.write(audiodata, 0, byteRead);
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                // Outside seal mode, exceeding the cap ends the recording. The .pcm is deleted
                // before stopRecord, so copyWaveFile then cannot open it and no .wav is made. For
                // normal mode that happens after more than 960000 bytes.
                if (mRecordMode != RECORD_MODE_SEAL && mTotalAudioLen > mMaxRecordSize) {
                    Log.d(TAG, "record too long, delete the record file");
                    if (tmpPcmFile != null) {
                        tmpPcmFile.delete();
                    }
                    if (pathFile.exists()) {
                        pathFile.delete();
                    }
                    stopRecord();
                }
            }
            // Converts according to the mode captured at entry. If the recorder was never created,
            // the empty .pcm becomes a .wav holding only the header.
            if (recordMode == RECORD_MODE_DSPG) {
                copyWaveFile(DSPG_RECORD_PCM_FILENAME, DSPG_RECORD_WAV_FILENAME);
            } else if (recordMode == RECORD_MODE_NORMAL) {
                copyWaveFile(NORMAL_RECORD_PCM_FILENAME, mNormalRecordWavFileName);
            } else if (recordMode == RECORD_MODE_SEAL) {
                copyWaveFile(SEAL_RECORD_PCM_FILENAME, SEAL_RECORD_WAV_FILENAME);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // The stream is closed only after copyWaveFile. FileOutputStream writes go straight to
            // the file, so the size copyWaveFile reads already includes every byte written.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Recording thread body. During a WCD mic check the recorder is opened and started but never
     * read, and no file is written.
     */
    class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            createAudioRecord();
            if (isWcdMicCheck == false) {
                writeDateToFile();
            }
        }
    }

    /**
     * Starts a thread only when no recording is flagged. handleCommand calls stopRecord first, so
     * the flag is normally clear here.
     */
    private void startRecord() {
        Log.d(TAG, "startRecord");
        if (mIsRecord == false) {
            mIsRecord = true;
            new Thread(new AudioRecordThread()).start();
        }
    }

    /**
     * Always clears mIsRecord. The recorder is stopped and released only when it exists.
     */
    private synchronized void stopRecord() {
        // The flag is cleared before the recorder is released so the write loop stops. Being
        // synchronized, a stop from the recording thread at the byte cap and one from the command
        // thread cannot both release it; the second sees null.
        mIsRecord = false;
        if (mAudioRecord != null) {
            Log.d(TAG, "stopRecord");
            mTotalAudioLen = 0;
            mAudioRecord.stop();
            mAudioRecord.release();// 记得释放资源
            mAudioRecord = null;
        }
    }

    @Override
    public void handleCommand(MMIRequest command) {
        // The response starts from the request and is sent once at the end of the method, whatever
        // branch ran.
        MMIResponse response = MMIResponse.fromMMIRequest(command);
        int commandId = command.getMMICmd();
        // Every command first ends any running recording. The writer thread then leaves its loop
        // and turns the pcm file into a wav file for the mode it was started in.
        stopRecord();

        // the stop commands keep the recorded files
        if (commandId != 50
                && commandId != 54
                && commandId != 52
                && commandId != 56
                && commandId != 60
                && commandId != 65
                && commandId != 58
                && commandId != 3778) {
            // Runs before the switch sets a new mode or wav name, so it removes the files of the
            // mode left by the previous command.
            deleteFile();
        }

        switch (commandId) {
            // Reports wired headset state. With double-side check support, byte 0 is the on/off
            // state and byte 1 the side: suffix SBU1 gives 1, SBU2 gives 2, any other gives 0. A
            // null parameter string leaves the side byte at its array default of 0.
            case 48:
                if (mAudioManager != null){
                    if (ProjectFeatureOptions.TYPE_C_HEADSET_DOUBLE_SIDE_CHECK_SUPPORT) {
                        String parameters;
                        byte[] result = new byte[2];
                        result[0] = mAudioManager.isWiredHeadsetOn() ? Integer.valueOf(1).byteValue(): Integer.valueOf(0).byteValue();
                        if (mAudioManager != null) {
                            parameters = mAudioManager.getParameters("type_c_mic_conn_state");
                            Log.d(TAG,"type_c_mic_conn_state :"+parameters);
                            if (parameters != null) {
                                if (parameters.endsWith("SBU1")) {
                                    result[1] = Integer.valueOf(1).byteValue();
                                } else if (parameters.endsWith("SBU2")) {
                                    result[1] = Integer.valueOf(2).byteValue();
                                } else {
                                    result[1] = Integer.valueOf(0).byteValue();
                                }
                            }
                        }
                        response.setCompatibleResponseResult(true);
                        response.setResult(MMICommandResult.PASS);
                        response.setCompatibleResponseData(result);
                        response.appendParameter("state", (int) result[0]);
                        response.appendParameter("side", (int) result[1]);
                    } else {
                        response.setCompatibleResponseResult(true);
                        response.setResult(MMICommandResult.PASS);
                        // Without the double-side check the response data is just the headset
                        // boolean.
                        response.setCompatibleResponseData(
                                Utils.toByteArray(mAudioManager.isWiredHeadsetOn()));
                    }
                    Log.d(TAG, "HEADSET ON :" + mAudioManager.isWiredHeadsetOn());
                }
                break;
            // Each loopback start command, here and in cases 51 to 59, 64 and 225, only sends one
            // LoopBackTest parameter to the audio HAL and records nothing.
            case 49:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=main");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 51:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=main_spk");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 53:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=main_hp");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 55:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=hsmic");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 57:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=hsmic_spk");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 59:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=hs_hp");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;

            // Stop commands: the recording was already stopped at the top of handleCommand, so
            // stopRecord here finds nothing left to release, and the loopback path is then
            // switched off.
            case 50:
            case 52:
            case 54:
            case 56:
            case 58:
            case 60:
            case 65:
                stopRecord();
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                exitLoopbackTest();
                Log.i(TAG, "exit loop test");
                break;
            case 64:
                if (mAudioManager != null){
                    mAudioManager.setParameters("LoopBackTest=sec");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 225:
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=sec_hpr");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 231:
                // The mode is set before startRecord because the new thread reads it in
                // createAudioRecord to choose rate, channels and file names.
                mRecordMode = RECORD_MODE_DSPG;
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=dspg");
                    startRecord();
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 227:
                mRecordMode = RECORD_MODE_NORMAL;
                // Sets the main wav name again, since a previous command 226 leaves the ANC name
                // in place.
                mNormalRecordWavFileName = MAIN_REC_WAV_FILENAME;
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=main_hpl");
                    startRecord();
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 226:
                mRecordMode = RECORD_MODE_NORMAL;
                if (mAudioManager != null) {
                    mAudioManager.setParameters("LoopBackTest=anc_hpr");
                    // Same PCM path as command 227, but the result is written to the ANC wav file.
                    mNormalRecordWavFileName = ANC_REC_WAV_FILENAME;
                    startRecord();
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 214:
                // Clearing the result first makes command 215 report FAIL until the task finishes.
                // This command answers PASS at once, and the outcome arrives later in
                // onPostExecute.
                mSmartPACalibrationResult = null;
                new SmartPACaliAsyncTask(mContext.getApplicationContext()) {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        mSmartPACalibrationResult = null;
                    }

                    @Override
                    protected void onPostExecute(SmartPACalibrationResult result) {
                        super.onPostExecute(result);
                        mSmartPACalibrationResult = result;
                        CaliRes = result.getCaliParameter();

                    }
                }.execute();
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                break;
            case 215:
                // Reports the stored calibration outcome. If the text after the last comma has no
                // dot, that tail is dropped: "7.1,7.3,820" is sent as "7.1,7.3". "7.1,7.3" has
                // tail "7.3" and is sent whole, as is any string with no comma.
                if (mSmartPACalibrationResult != null) {
                    response.setCompatibleResponseResult(mSmartPACalibrationResult.getCaliResult());
                    response.setResult(mSmartPACalibrationResult.getCaliResult() ? MMICommandResult.PASS
                            : MMICommandResult.FAIL);
                    if (CaliRes != null) {

                        String CaliResNoF0;
                        String CaliF0Res;
                        boolean F0Support = true;
                        int commaIdx = CaliRes.lastIndexOf(",");
                        CaliF0Res = CaliRes.substring(commaIdx + 1);
                        if (CaliF0Res.lastIndexOf(".") == -1) {
                            F0Support = true;
                            Log.i(TAG, "CaliF0Res : " + CaliF0Res + " ,F0Support : " + (F0Support? 1 : 0));
                        }
                        else {
                            F0Support = false;
                            Log.i(TAG, "F0Support : " + (F0Support ? 1 : 0));
                        }

                        if (commaIdx >= 0 && commaIdx < CaliRes.length() && F0Support == true) {
                            CaliResNoF0 = CaliRes.substring(0,commaIdx);
                            Log.i(TAG, "CaliRes : " + CaliRes + " ,CaliResNoF0 : " + CaliResNoF0);
                            response.appendParameter("SmartPA", CaliResNoF0);
                            response.setCompatibleResponseData(
                                    Utils.getResponseData(mSmartPACalibrationResult.getCaliResult(),CaliResNoF0));
                        } else {
                            Log.i(TAG, "CaliRes : " + CaliRes );
                            response.appendParameter("SmartPA", CaliRes);
                            response.setCompatibleResponseData(
                                    Utils.getResponseData(mSmartPACalibrationResult.getCaliResult(),CaliRes));
                        }
                    }
                } else {
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.FAIL);
                }
                break;
            case 3777:
                // Seal test: recording starts on its own thread before playback is enabled and the
                // player activity is launched with the seal_test action.
                mRecordMode = RECORD_MODE_SEAL;
                if (mAudioManager != null) {
                    mAudioManager.setParameters("MicSealTest_Record=true");
                    startRecord();
                    mAudioManager.setParameters("MicSealTest_Play=true");
                    Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                    intent.putExtra("action", "seal_test");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 3778:
                // Setting normal mode here does not change the file of the recording being
                // stopped, since the writer captured seal mode at its start and still produces the
                // seal wav. This command is also in the list that keeps files.
                mRecordMode = RECORD_MODE_NORMAL;
                if (mAudioManager != null) {
                    mAudioManager.setParameters("MicSealTest_Record=false");
                    stopRecord();

                    mAudioManager.setParameters("MicSealTest_Play=false");
                    Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                    intent.putExtra("action", "seal_test_stop");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                }
                break;
            case 3779:
                // WCD mic check start: the static flag rejects a second start while one runs. It
                // starts a normal-mode recording that writes no file, and a helper thread opens
                // the check after a delay.
                Log.i(TAG,"FM_AT_WCD_MIC_CHECK_START");
                if (isWcdMicCheck == true) {
                    Log.e(TAG,"FM_AT_WCD_MIC_DIE_CHECK_START is running");
                } else {
                    if (mAudioManager != null) {
                        isWcdMicCheck = true;
                        mAudioManager.setParameters("WcdMicCheckTest_result=1");
                        mRecordMode = RECORD_MODE_NORMAL;
                        startRecord();
                        startWcdMicCheck();
                        response.setCompatibleResponseResult(true);
                        response.setResult(MMICommandResult.PASS);
                    } else {
                        Log.e(TAG,"FM_AT_WCD_MIC_DIE_CHECK_START mAudioManager is Null");
                        response.setCompatibleResponseResult(false);
                        response.setResult(MMICommandResult.FAIL);
                    }
                }
                break;
            case 3780:
                // Closes the check and reads its result. The exact string WcdMicCheckTest_result=0
                // passes; otherwise the text after the first '=' is sent as failure data, and a
                // string without '=' leaves the response unset. The recording stops either way.
                if (isWcdMicCheck == true) {
                    if (mAudioManager != null) {
                        mAudioManager.setParameters("WcdMicCheckTest_open=false");
                        String str = mAudioManager.getParameters("WcdMicCheckTest_result");
                        if (str.equals("WcdMicCheckTest_result=0")) {
                            Log.i(TAG,"WcdMicCheckTest_result pass "+str);
                            response.setCompatibleResponseResult(true);
                            response.setResult(MMICommandResult.PASS);
                        } else {
                            Log.i(TAG,"WcdMicCheckTest_result fail "+str);
                            String[] dataArray = str.split("=",2);
                            if (dataArray.length > 1) {
                                response.setCompatibleResponseResult(false);
                                response.setResult(MMICommandResult.FAIL);
                                response.setCompatibleResponseData(Utils.toByteArray(dataArray[1]));
                            }
                        }
                    }
                    isWcdMicCheck = false;
                }
                stopRecord();
                Log.i(TAG, "FM_AT_WCD_MIC_CHECK_STOP");
                break;
            default:
                break;
        }

        sendResponse(response);
    }

    /**
     * Waits 400 ms after startRecord, then opens the check only if recording is still flagged, so
     * a stop arriving within that window keeps it closed.
     */
    class AudioWcdMicTestThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                Log.e(TAG,e.getMessage());
            }
            if (mIsRecord == true && mAudioManager != null) {
                mAudioManager.setParameters("WcdMicCheckTest_open=true");
            } else {
                Log.e(TAG," WcdMicCheckTest_open fail ");
            }
        }
    }

    private void startWcdMicCheck() {
        Log.d(TAG, "startWcdMicCheck thread");
        new Thread(new AudioWcdMicTestThread()).start();
    }

    /**
     * Switches off whichever loopback path a start command enabled.
     */
    private void exitLoopbackTest() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("LoopBackTest=false");
        }
    }
}
