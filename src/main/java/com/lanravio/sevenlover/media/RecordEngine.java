/*
 * Records microphone audio into an AMR narrow-band file through MediaRecorder and reports each
 * state change to the RecorderEngineListener. startRecord first stops any recording already
 * running. It then configures and starts a fresh recorder; if any step throws, it releases that
 * recorder and reports a stream error instead. While the recording flag is set, progressReporter
 * reposts itself on a main-looper handler once a second. stop() freezes the elapsed time into
 * tracedMillis, clears the flag, cancels the reporter, then stops and releases the recorder, so
 * the time and amplitude getters read this shared state.
 */
package com.lanravio.sevenlover.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Records voice from the microphone as AMR (narrow band) through MediaRecorder.
 */
public class RecordEngine implements RecorderEngine {
    private MediaRecorder recorder;
    private RecorderEngineListener listener;
    private Handler handler;
    private boolean recording;
    private long startTime;
    private long tracedMillis;

    /**
     * The loop only continues while recording is true. stop() both removes the pending post and
     * clears the flag, so a run that was already queued ends the chain. Example: 2.5 s into a
     * recording it reports 2.
     */
    private Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                if (listener != null) {
                    listener.onRecorderProgress(getTrackedSeconds());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RecordEngine(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void setRecorderListener(RecorderEngineListener recorderEngineListener) {
        this.listener = recorderEngineListener;
    }

    @Override
    public void startRecord(String path) {
        if (recording) {
            stop();
        }
        // Reset here so a failed start leaves getTracedMillis at 0, because recording stays false
        // and the stored value is what gets returned.
        tracedMillis = 0;
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, then format, then encoder, then output
            // file, then prepare. Moving a setter out of order makes it throw
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            // Prepared is reported before start(), so a start() that throws reaches the listener
            // as prepared and then as a stream error.
            if (listener != null) {
                listener.onRecorderPrepared();
            }
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            if (listener != null) {
                listener.onRecorderStreamError();
            }
            return;
        }
        // Set only after start() succeeded, so a stop() after a failed start returns early and
        // never touches the released recorder.
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onRecorderStart();
        }
        handler.postDelayed(progressReporter, 1000);
    }

    @Override
    public void stop() {
        if (!recording) {
            return;
        }
        // Captured before the flag is cleared so later reads return the final length. Example:
        // started at 10000 ms and stopped at 13400 ms gives 3400 ms, and getTrackedSeconds then
        // returns 3.
        tracedMillis = SystemClock.elapsedRealtime() - startTime;
        recording = false;
        handler.removeCallbacks(progressReporter);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data to finish the file with
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        if (listener != null) {
            listener.onRecorderStop();
        }
    }

    public void stopRecord() {
        stop();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * Milliseconds recorded: running while recording, the final length afterwards.
     */
    public long getTracedMillis() {
        return recording ? SystemClock.elapsedRealtime() - startTime : tracedMillis;
    }

    public int getTrackedSeconds() {
        return (int) (getTracedMillis() / 1000);
    }

    /**
     * Loudest sample since the previous call, 0..32767; 0 when not recording.
     */
    public int getMaxAmplitude() {
        // The flag guard keeps this from reaching the recorder field, which stop() sets to null.
        return recording ? recorder.getMaxAmplitude() : 0;
    }

    public int getAudioSourceMax() {
        return MediaRecorder.getAudioSourceMax();
    }

    /**
     * Receives the finished file and its length.
     */
    public interface OnRecordEndListener {
        void onRecordEnd(String path, long time);
    }
}
