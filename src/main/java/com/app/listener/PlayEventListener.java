/*
 * Callback contract for playback end, for playback errors with MediaPlayer's what and extra codes,
 * and for a state reset.
 */
package com.app.listener;

import android.media.MediaPlayer;

/**
 * 音频播放事件，在主线程回调
 */
public interface PlayEventListener {

	void onCompletion(MediaPlayer mp);

	void onError(MediaPlayer mp, int what, int extra);

	/** 播放出错后恢复默认状态 */
	void rebackDefaultStatus();
}
