/*
 * Base activity that wraps a PlaySound player with audio-focus handling and a simple status field.
 * onCreate builds the AudioManager and the player, onStart requests music focus, and onDestroy
 * abandons focus, then stops and releases the player. Losing focus, permanently or transiently,
 * stops playback. play, reStart and pause set audioStatus before calling the player, so
 * getAudioStatus reports the last request made here, while isPlaying asks the player directly.
 */
package com.app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.app.listener.PlayEventListener;
import com.app.util.LogUtils;
import com.app.util.PlaySound;

public class MediaPlayerActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {
	/** 停止状态 */
	public static final int AUDIO_STOP = 3;
	/** 播放状态 */
	public static final int AUDIO_PLAY = 1;
	/** 暂停状态 */
	public static final int AUDIO_PAUSE = 2;

	private AudioManager mAudioManager;
	private PlaySound playSound;

	/** 当前AUDIO状态 */
	private int audioStatus = AUDIO_STOP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		playSound = new PlaySound();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mAudioManager != null) {
			// 请求获取Audio焦点
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAudioManager != null) {
			// 释放获取Audio焦点
			mAudioManager.abandonAudioFocus(this);
		}
		// The player is stopped before its resources are released.
		stop();
		release();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		// Ducking and regaining focus leave playback as it is, so a track stopped on focus loss is
		// not resumed on gain.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// 失去AudioFocus时停止播放
			if (audioStatus != AUDIO_STOP) {
				stop();
			}
			break;
		}
	}

	/**
	 * @param path 播放路径
	 * @return void
	 * @Title: play
	 * @Description: 播放本地文件
	 */
	public void play(String path) {
		audioStatus = AUDIO_PLAY;
		if (playSound != null) {
			playSound.start(path);
		}
	}

	public void reStart() {
		audioStatus = AUDIO_PLAY;
		if (playSound != null) {
			playSound.reStart();
		}
	}

	public void pause() {
		audioStatus = AUDIO_PAUSE;
		if (playSound != null) {
			playSound.pause();
		}
	}

	public void stop() {
		if (playSound != null) {
			try {
				playSound.stop();
			} catch (Exception ex) {
				// Exceptions from the player's stop are swallowed so onDestroy still reaches
				// release; audioStatus becomes AUDIO_STOP either way.
				if (LogUtils.DEBUG) {
					ex.printStackTrace();
				}
			}
			audioStatus = AUDIO_STOP;
		}
	}

	public void release() {
		if (playSound != null) {
			playSound.release();
		}
	}

	public int getAudioStatus() {
		return audioStatus;
	}

	public boolean isPlaying() {
		return playSound != null ? playSound.isPlaying() : false;
	}

	public void setPlaySoundListener(PlayEventListener listener) {
		if (playSound != null) {
			playSound.setEventListener(listener);
		}
	}
}
