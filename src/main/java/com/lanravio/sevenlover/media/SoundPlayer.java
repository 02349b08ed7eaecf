/*
 * Plays one file asynchronously with MediaPlayer. play() releases any earlier player, builds a new
 * one, and starts it once preparation finishes. Completion, a playback error, or an exception from
 * setDataSource or prepareAsync all lead to end(), which releases the player and then calls the
 * end listener. Because end() checks that a player exists, calling release() beforehand turns a
 * later end into a no-op.
 */
package com.lanravio.sevenlover.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays one local sound file once. The end listener runs when the sound ends or cannot be played,
 * not after release().
 */
public class SoundPlayer {
    private final String path;
    private MediaPlayer player;
    private OnPlayEndListener onPlayEndListener;
    /**
     * Handler() binds to the looper of the thread constructing this object, so the failure path
     * delivers end() on that thread.
     */
    private Handler handler = new Handler();

    public SoundPlayer(String path) {
        this.path = path;
    }

    public void play() {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                end();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and end() is not run twice.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Posted, so a listener set right after play() still hears of it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    }

    private void end() {
        // The player is null when release() or an earlier end() already ran, and then the listener
        // is not told.
        if (player == null) {
            return;
        }
        release();
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnPlayEndListener(OnPlayEndListener onPlayEndListener) {
        this.onPlayEndListener = onPlayEndListener;
    }

    public interface OnPlayEndListener {
        void onPlayEnd();
    }
}
