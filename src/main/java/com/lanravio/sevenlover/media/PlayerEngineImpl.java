/*
 * Wraps one MediaPlayer at a time. play builds a new player for the path given to open, prepares
 * it asynchronously and starts it from the prepared callback. pause, resume, seeks and queries act
 * on that player only once prepared is true. release is the one place that tears the player down
 * and clears prepared and paused; the completion, error and stop paths all go through it before
 * telling the listener. While playing, progressReporter reports the position once a second on the
 * handler.
 */
package com.lanravio.sevenlover.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * PlayerEngine over MediaPlayer, for a local path or a URL. play() after pause() on the same source
 * resumes; on another source it starts over. Must be created on a Looper thread.
 */
public class PlayerEngineImpl implements PlayerEngine {
    private MediaPlayer player;
    private String path;
    /**
     * The path the current player was built for; play compares it with path to decide between
     * resuming and starting over.
     */
    private String playingPath;
    private boolean prepared;
    private boolean paused;
    private PlayerEngineListener listener;
    private Handler handler = new Handler();

    private Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (listener != null) {
                    // Position is reported in whole seconds, e.g. 2500 ms gives 2.
                    listener.onPlayerProgress(player.getCurrentPosition() / 1000);
                }
                // The runnable reposts itself only while playing, so the loop ends by itself after
                // pause, completion or release.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void open(String path) {
        this.path = path;
    }

    @Override
    public void play() {
        // Resuming needs a live player, the paused state and the same path; after stop or
        // completion the player is null, so play starts from the beginning.
        if (player != null && paused && path != null && path.equals(playingPath)) {
            resume();
            return;
        }
        // The old player is released before the new one is built, so this object holds at most one
        // MediaPlayer.
        release();
        playingPath = path;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPlayerPrepared(mp.getDuration());
                }
                mp.start();
                onStarted();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                if (listener != null) {
                    listener.onPlayerStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                if (listener != null) {
                    listener.onPlayerStreamError();
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onPlayerBuffering(percent);
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (listener != null) {
                listener.onPlayerStreamError();
            }
        }
    }

    private void onStarted() {
        paused = false;
        if (listener != null) {
            listener.onPlayerStart();
        }
        // Removing before posting keeps a single progress loop when resume follows a play.
        handler.removeCallbacks(progressReporter);
        handler.postDelayed(progressReporter, 1000);
    }

    /**
     * Drops the current MediaPlayer without any callback.
     */
    private void release() {
        handler.removeCallbacks(progressReporter);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        paused = false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void stop() {
        if (player != null) {
            // The listener hears onPlayerStop only when a player existed, so calling stop twice
            // reports it once.
            release();
            if (listener != null) {
                listener.onPlayerStop();
            }
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
            paused = true;
            handler.removeCallbacks(progressReporter);
            if (listener != null) {
                listener.onPlayerPause();
            }
        }
    }

    @Override
    public void resume() {
        if (player != null && prepared && paused) {
            player.start();
            onStarted();
        }
    }

    @Override
    public void setListener(PlayerEngineListener playerEngineListener) {
        this.listener = playerEngineListener;
    }

    @Override
    public void forward(int time) {
        if (player != null && prepared) {
            // Seeks are clamped to the track, e.g. at 5000 of 6000 ms, forward(3000) seeks to 6000
            // and rewind(7000) to 0.
            player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + time));
        }
    }

    @Override
    public void rewind(int time) {
        if (player != null && prepared) {
            player.seekTo(Math.max(0, player.getCurrentPosition() - time));
        }
    }

    @Override
    public int getCurrentPlaying() {
        // Returns 0 until the asynchronous preparation has finished.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }
}
