package com.lanravio.sevenlover.media;

/**
 * A player of one audio source at a time: open sets the source, play starts it. Times are in
 * milliseconds.
 */
public interface PlayerEngine {

    void open(String path);

    void play();

    boolean isPlaying();

    void stop();

    void pause();

    void resume();

    void setListener(PlayerEngineListener playerEngineListener);

    void forward(int time);

    void rewind(int time);

    int getCurrentPlaying();

    int getDuration();
}
