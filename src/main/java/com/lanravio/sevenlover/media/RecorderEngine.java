package com.lanravio.sevenlover.media;

/**
 * A voice recorder writing to one file per startRecord.
 */
public interface RecorderEngine {

    void setRecorderListener(RecorderEngineListener recorderEngineListener);

    void startRecord(String path);

    /**
     * Ends the recording; onRecorderStop follows.
     */
    void stop();

    boolean isRecording();

    /**
     * State callbacks of a recorder, on the thread that created it.
     */
    interface RecorderEngineListener {

        void onRecorderPrepared();

        void onRecorderStart();

        /**
         * Whole seconds recorded so far, once a second.
         */
        void onRecorderProgress(int seconds);

        void onRecorderStop();

        /**
         * The recorder could not be opened or started.
         */
        void onRecorderStreamError();
    }
}
