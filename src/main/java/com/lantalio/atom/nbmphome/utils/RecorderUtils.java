/*
 * Records from the microphone into a WAV file through static state shared by start and stop.
 * startMicRecord opens an AudioRecord, reserves a blank 44-byte header in a new cache file and
 * starts a thread that copies PCM reads into the file while sRecording holds. stopMicRecord clears
 * the flag, waits for that thread, releases the recorder and writes the real header now that the
 * data length is known. Both methods are synchronized, and start refuses while a recording runs,
 * so only one recording exists at a time.
 */
package com.lantalio.atom.nbmphome.utils;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.browser.permission.PermissionUtil;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 麦克风录音: 16 kHz mono 16-bit PCM written to a WAV file in the cache directory.
 */
public class RecorderUtils {

    private static final int SAMPLE_RATE = 16000;
    /**
     * The size of the canonical PCM WAV header that writeWavHeader fills in.
     */
    private static final int HEADER_SIZE = 44;

    private static AudioRecord sRecord;
    private static Thread sWriter;
    private static File sFile;
    private static RandomAccessFile sOut;
    /**
     * Volatile because the writer thread polls it in its loop while stopMicRecord clears it from
     * another thread.
     */
    private static volatile boolean sRecording;

    public static boolean hasAudioRecordPermission() {
        return PermissionUtil.hasPermission(QApplication.getContext(), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * False when a recording is already running or the microphone can't be opened.
     */
    public static synchronized boolean startMicRecord() {
        if (sRecording) {
            return false;
        }
        try {
            // Any failure while sizing or building the recorder, including an unusable buffer
            // size, lands in the catch below and answers false.
            final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            sRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An AudioRecord that failed to initialise, for instance because the microphone is
            // busy, is released at once so the device is not held.
            if (sRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                sRecord.release();
                sRecord = null;
                return false;
            }
            sFile = new File(QApplication.getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
            sOut = new RandomAccessFile(sFile, "rw");
            // The file starts empty with 44 zero bytes, which keeps room for the header that
            // stopMicRecord writes over them.
            sOut.setLength(0);
            sOut.write(new byte[HEADER_SIZE]);
            sRecord.startRecording();
            // The flag is set before the thread starts, so its loop does not exit on the first
            // check.
            sRecording = true;
            sWriter = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    try {
                        while (sRecording) {
                            int read = sRecord.read(buffer, 0, buffer.length);
                            // Reads of 0 or an error code are skipped, so only real audio bytes
                            // reach the file.
                            if (read > 0) {
                                sOut.write(buffer, 0, read);
                            }
                        }
                    } catch (Throwable e) {
                        QLog.e(e);
                    }
                }
            });
            sWriter.start();
            return true;
        } catch (Throwable e) {
            QLog.e(e);
            return false;
        }
    }

    /**
     * Ends the recording and returns the WAV file's path, or null when nothing was recording.
     */
    public static synchronized String stopMicRecord() {
        if (!sRecording) {
            return null;
        }
        sRecording = false;
        try {
            // The join comes before the header is written, so the file length no longer grows
            // while it is being measured.
            sWriter.join();
            sRecord.stop();
            sRecord.release();
            // The data length is everything after the header; one second of audio gives 16000·2 =
            // 32000 bytes.
            writeWavHeader(sOut, sOut.length() - HEADER_SIZE);
            sOut.close();
            return sFile.getAbsolutePath();
        } catch (Throwable e) {
            QLog.e(e);
            return null;
        } finally {
            // The recorder reference is dropped even after a failure, so a later start builds a
            // fresh one.
            sRecord = null;
        }
    }

    /**
     * RandomAccessFile writes big-endian, so each number is byte-reversed to get the little-endian
     * values WAV expects.
     */
    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws Exception {
        out.seek(0);
        out.writeBytes("RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data, so
        // 32000 data bytes give 32036.
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // 16000 samples per second times 2 bytes per mono 16-bit sample.
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2)); // byte rate
        out.writeShort(Short.reverseBytes((short) 2)); // block align
        out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
