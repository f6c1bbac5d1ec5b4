/*
 * Records microphone audio into a new AMR-NB file under the record folder, named by the start time
 * in milliseconds, and measures how long the recording ran. The recorder, file path and start time
 * are kept in fields between startRecording and stopRecording, which must be called in that order.
 * After stop, getFilePath and getTimeInterval report the file and its length. If preparing or
 * starting fails, the file is deleted and the path is cleared.
 */
package com.dranonix.capucino.utils;

import android.media.MediaRecorder;

import com.dranonix.capucino.app.Constants;

import java.io.File;

/**
 * Records a voice note into the record folder as AMR.
 */
public class RecorderUtil {

    public static final String SDCARD_RECPED_PATH = Constants.SDCARD_ROOT_PATH + "record/";

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long timeInterval;

    public void startRecording() {
        File dir = new File(SDCARD_RECPED_PATH);
        if (!dir.exists()) dir.mkdirs();
        filePath = SDCARD_RECPED_PATH + System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            new File(filePath).delete();
            filePath = null;
        }
        // This is set even after a failed start; stopRecording then ignores it because filePath is
        // null.
        startTime = System.currentTimeMillis();
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any audio was taken
            }
            recorder.release();
            recorder = null;
        }
        // Integer division truncates, so a 2999 ms recording counts as 2 seconds.
        timeInterval = filePath == null ? 0 : (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * Seconds between start and stop.
     */
    public long getTimeInterval() {
        return timeInterval;
    }

    public String getFilePath() {
        return filePath;
    }
}
