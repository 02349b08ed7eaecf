package com.lanravio.sevenlover.media;

import android.media.AudioFormat;

/**
 * Recording and playback format: sample rate, channel mask and PCM encoding. Every constant is
 * mono 16-bit.
 */
public enum AudioConfig {

	
	/**
	 * 采样率8000 频道单 音频格式PCM_16BIT
	 */
	PhoneQuality(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
	/**
	 * 采样率16000 频道单 音频格式PCM_16BIT
	 */
	DefaultQuality(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
	/**
	 * 采样率22050 频道单 音频格式PCM_16BIT
	 */
	RadioQuality(22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
	/**
	 * 采样率44100 频道单 音频格式PCM_16BIT
	 */
	PopularQuality(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
	/**
	 * 采样率48000 频道单 音频格式PCM_16BIT
	 */
	ProfessionalQuality(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
	/**
	 * 采样率96000 频道单 音频格式PCM_16BIT
	 */
	PerfectQuality(96000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	/**
	 * 获取采样率
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * 获取频道
	 */
	public int getChannelConfiguration() {
		return channelConfiguration;
	}

	/**
	 * 获取音频格式
	 */
	public int getAudioFormat() {
		return audioFormat;
	}

	/**
	 * 获取单/双频道
	 */
	public short getChannels() {
		// Any mask other than CHANNEL_IN_MONO counts as 2 channels.
		return	channelConfiguration == AudioFormat.CHANNEL_IN_MONO?(short)1:(short)2;
	}

	/**
	 * 获取音频分辨率
	 * 8位或者16位
	 */
	public short getSamples() {
		// Any encoding other than PCM_16BIT counts as 8 bits.
		return audioFormat == AudioFormat.ENCODING_PCM_16BIT?(short)16:(short)8;
	}

	/**
	 * 采样率
	 */
	public final int sampleRate;
	/**
	 * 频道单/双 <br>
	 * {@link AudioFormat#CHANNEL_IN_MONO} 单频道 <br>
	 * {@link AudioFormat#CHANNEL_IN_STEREO} 双频道 
	 */
    public final int channelConfiguration;
    public final int audioFormat;

    /**
     * For example, DefaultQuality gives 16000 × 1 × 16 bits = 256000 bits/s, which is 32 bytes per
     * millisecond.
     */
    AudioConfig(int sampleRate, int channelConfiguration, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfiguration = channelConfiguration;
        this.audioFormat = audioFormat;
    }
}
