package com.lanravio.sevenlover.media;

/**
 * State callbacks of a PlayerEngine, on the thread that created the player.
 */
public interface PlayerEngineListener {

    /**
     * Playback has begun or resumed.
     */
    boolean onPlayerStart();

    /**
     * Seconds played so far, about once a second.
     */
    void onPlayerProgress(int seconds);

    void onPlayerBuffering(int percent);

    /**
     * Playback ended or was stopped.
     */
    void onPlayerStop();

    void onPlayerPause();

    /**
     * The source could not be opened or played.
     */
    void onPlayerStreamError();

    /**
     * The source is ready; duration in milliseconds.
     */
    void onPlayerPrepared(int duration);
}
