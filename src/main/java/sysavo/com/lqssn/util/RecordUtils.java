/*
 * Microphone recorder that keeps one MediaRecorder at a time. setRecordFileName picks a name,
 * getRecordFilePath joins it to the record folder, and the caller passes that file to startRecord.
 * stopRecord finishes the file and releases the recorder.
 */
package sysavo.com.lqssn.util;

import android.media.MediaRecorder;

import com.quexin.pickmedialib.FileUtils;

import java.io.File;
import java.io.IOException;

import sysavo.com.lqssn.App;

/**
 * Records the microphone into an AAC file in the app's record folder, under a new name per
 * recording.
 */
public class RecordUtils {
    private MediaRecorder recorder;
    private String fileName;

    /** Takes a new file name for the next recording and returns it. */
    public String setRecordFileName() {
        fileName = "录音_" + FileUtils.createFileName() + ".m4a";
        return fileName;
    }

    public String getRecordDir() {
        File dir = App.getInstance().getExternalFilesDir("Record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getRecordFilePath() {
        // Uses the name from the latest setRecordFileName call.
        return getRecordDir() + "/" + fileName;
    }

    public void startRecord(File file) {
        // Releases any recorder left from an earlier start before making a new one.
        resetRecorder();
        recorder = new MediaRecorder();
        // MediaRecorder needs source, format, encoder and output set in this order, before
        // prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is released and cleared, so a later stopRecord does nothing.
            resetRecorder();
        }
    }

    public void stopRecord() {
        if (recorder != null) {
            try {
                // stop throws when little or nothing was recorded; the recorder is released either
                // way.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            resetRecorder();
        }
    }

    public void resetRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
}
