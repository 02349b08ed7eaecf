/*
 * Plays a PCM WAVE file through a streaming AudioTrack configured from an AudioConfig, and reports
 * to a PlayerEngineListener. open stores the path. play estimates the duration from the file size,
 * then starts a PlayThread. The thread skips the 44-byte header and copies the file to the track
 * in buffers of the track's minimum size. It posts DONE or FAIL to a Handler that forwards them to
 * the listener. The track is created lazily by the thread and is shared with stop, pause, resume
 * and release.
 */
package com.lanravio.sevenlover.media;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AudioPlayer implements PlayerEngine {

	private AudioConfig config;
	private int playBufSize;
	private AudioTrack audioTrack;
	private PlayThread playThread;
	private String path = null;
	private PlayerEngineListener playerEngineListener;

	
	
	/**
	 * Bytes written in the current playback; PlayThread updates it and getCurrentPlaying reads it.
	 */
	private int currentPlayingBytes;
	/**
	 * 正确播放时的回调play
	 */
	private static final int DONE = 0;
	/**
	 * 播放错误时的回调play
	 */
	private static final int FAIL = -1;
	/**
	 * For DefaultQuality: 16000 × 1 channel × 16 bits / 8000 = 32 bytes per millisecond.
	 */
	private int bytesPerMilliseconds;
	/**
	 * Milliseconds; if the file is missing, it keeps its previous value.
	 */
	private int duration;

	public AudioPlayer() {
		this(AudioConfig.DefaultQuality);
	}

	public AudioPlayer(AudioConfig config) {
		this.config = config;
	}
	
	
	@SuppressLint("NewApi")
	public void initPlayer(AudioConfig config){
		// This minimum size also sets the read buffer the thread uses.
		playBufSize =  AudioTrack.getMinBufferSize(config.getSampleRate(), config.getChannelConfiguration(),
				config.getAudioFormat());

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, config.getSampleRate(), config.getChannelConfiguration(),
				config.getAudioFormat(), playBufSize, AudioTrack.MODE_STREAM);
		
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
	}
	
	@Override
	public void open(String path) {
		if (null == path) {
			throw new NullPointerException(" path can not be null");
		}
		this.path = path;
	}

	@Override
	public void play() {
		File file = new File(this.path);
		if (file.exists()) {
			long fileSize = file.length();
			this.bytesPerMilliseconds = config.getSampleRate()*config.getChannels()*config.getSamples()/8000;
			// Rounds up the header-less size. For example, 32,044 bytes at 32 bytes per ms gives
			// (32044 + 31 − 44) / 32 = 1000 ms.
			duration = (int) (
					(
							fileSize
							+this.bytesPerMilliseconds-1
							-44//minus the wave file header length
							
					)/
					this.bytesPerMilliseconds);
		}
		
		// The listener learns the duration before the thread starts.
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerPrepared(this.duration);
		}
		
		// The old thread is stopped (a stop also ends a write blocked on a paused track) and awaited,
		// so it no longer writes to or stops the shared track.
		if (playThread != null && playThread.isAlive()) {
			playThread.interrupt();
			if (audioTrack != null) {
				audioTrack.stop();
			}
			try {
				playThread.join();
			} catch (InterruptedException e) {
			}
		}
		this.playThread = new PlayThread();
		playThread.start();
		
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerStart();
		}
	}

	@Override
	public boolean isPlaying() {
		return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Override
	public void stop() {
		// With a thread, only an interrupt is sent; the loop sees it between writes and stops the
		// track itself, then posts DONE. So the listener can get onPlayerStop twice.
		if (playThread != null) {
			playThread.interrupt();
		} else if(audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
			audioTrack.stop();
		}
		
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerStop();
		}
	}

	@Override
	public void pause() {
		// Needs a track, which exists only after a PlayThread has created it.
		audioTrack.pause();
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerPause();
		}
	}

	@Override
	public void resume() {
		// Unlike pause, resume sends no listener callback.
		audioTrack.play();
	}

	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		this.playerEngineListener = playerEngineListener;
	}

	@Override
	public void forward(int time) {
		throw new UnsupportedOperationException("forward not surrported,the programmer is so stupid !");
	}

	@Override
	public void rewind(int time) {
		throw new UnsupportedOperationException("rewind not surrported,the programmer is so stupid !");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DONE) {
				if (playerEngineListener != null) {
					playerEngineListener.onPlayerStop();
				}
			} else if(msg.what == FAIL){
				if (playerEngineListener != null) {
					playerEngineListener.onPlayerStreamError();
				}
			}
			
		}
	};

	@Override
	public int getCurrentPlaying() {
		// Rounds bytes up to milliseconds: 33 bytes at 32 gives (31 + 33) / 32 = 2. Returns 0
		// whenever the track is not playing, paused included.
		return isPlaying()?(bytesPerMilliseconds-1+currentPlayingBytes)/bytesPerMilliseconds:0;
	}

	private class PlayThread extends Thread {

		@Override
		public void run() {
			super.run();
			InputStream audioInStream = null;
			try {
				// The track is created lazily on this thread the first time, or after release.
				if (audioTrack == null) {
					initPlayer(config);
				}
				
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.stop();
				}

				audioInStream = new FileInputStream(path);
				audioTrack.play();
				currentPlayingBytes = 0;
				byte[] audioData = new byte[playBufSize];
				/*skip the 44 bytes of the Wave file*/
				audioInStream.read(audioData, 0, 44);
				// Ends on interrupt or end of file.
				while (!isInterrupted()) {
					
					int len = audioInStream.read(audioData);

					if (-1 == len) {
						break;
					}
					currentPlayingBytes += len;
					audioTrack.write(audioData, 0, len);
				}

				// Skips the stop when play or stop has already stopped the track.
				if (audioTrack != null
						&& audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
						&& audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					audioTrack.flush();
					audioTrack.stop();
				}
				handler.obtainMessage(DONE).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// The stop is best effort; FAIL is posted whether or not it succeeds.
				try {
					audioTrack.stop();
				} catch (Exception e1) {
					
				}
				handler.obtainMessage(FAIL).sendToTarget();
			} finally{
				if (audioInStream != null) {
					try {
						audioInStream.close();
					} catch (Exception e2) {
						
					}
				}
			}
		}
	}

	@Override
	public int getDuration() {
		
		return duration;
	}


	/**
	 * Nulling audioTrack makes the next play() rebuild it. A playing thread is awaited first, so it
	 * never writes to a released track.
	 */
	public void release() {
		if (isPlaying()) {
			stop();
			try {
				playThread.join();
			} catch (InterruptedException e) {
			}
		}
		if (audioTrack != null) {
			audioTrack.release();
		}
		audioTrack = null;
	}
}
