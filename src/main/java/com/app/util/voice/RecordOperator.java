/*
 * Singleton microphone recorder that writes AMR-NB files into the audio cache folder.
 * startVoiceRecord first stops any current recording, so mRecorder holds at most one
 * MediaRecorder. stopVocieRecord is the single place where the recorder is released, and it also
 * runs when the maximum duration is reached. While volume events are on, a main-thread runnable
 * polls the amplitude every 200 ms.
 */
package com.app.util.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.app.listener.EventRecordMicVol;
import com.app.util.EventBusHelper;
import com.app.util.LogUtils;
import com.app.util.file.FileUtils;

import java.io.File;

/**
 * 录音：录到缓存目录 audio/fileId.amr，录音中按音量发出 EventRecordMicVol
 */
public class RecordOperator {

	/** 音量刷新间隔 */
	private static final int VOLUME_INTERVAL = 200;

	private static RecordOperator instance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;

	private final Runnable mVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRecorder != null) {
				EventBusHelper.getDefault().post(new EventRecordMicVol(getVolumeLevel(mRecorder.getMaxAmplitude())));
				// Reposts itself until mRecorder is cleared. getMaxAmplitude reports the peak
				// since its previous call, so each event covers about one interval.
				mHandler.postDelayed(this, VOLUME_INTERVAL);
			}
		}
	};

	private RecordOperator(Context context) {
		// Keeps only the application context, so the singleton does not retain a passed Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized RecordOperator getInstance(Context context) {
		if (instance == null) {
			instance = new RecordOperator(context);
		}
		return instance;
	}

	/**
	 * 开始录音
	 * 
	 * @param fileId 录音文件名（不含扩展名）
	 * @param isPostVolume 是否发出音量事件
	 * @param maxDuration 最长录音时间（毫秒），到时自动停止
	 */
	public void startVoiceRecord(String fileId, boolean isPostVolume, int maxDuration) {
		stopVocieRecord();
		File dir = new File(FileUtils.getDiskCacheDir(mContext), "audio");
		dir.mkdirs();
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder, then output file,
			// then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(dir, fileId + ".amr").getAbsolutePath());
			// For MediaRecorder, zero or a negative value means no limit.
			recorder.setMaxDuration(maxDuration);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopVocieRecord();
					}
				}
			});
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtils.e(e);
			// On failure the recorder is released and mRecorder stays null, so no volume polling
			// starts.
			recorder.release();
			return;
		}
		mRecorder = recorder;
		if (isPostVolume) {
			mHandler.post(mVolumeRunnable);
		}
	}

	/**
	 * 停止录音
	 */
	public void stopVocieRecord() {
		// Removing callbacks first stops the volume loop even when no recorder is active.
		mHandler.removeCallbacks(mVolumeRunnable);
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音时间太短时stop会抛异常
			LogUtils.e(e);
		}
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * 振幅（0-32767）换算为音量等级0、2、4、6、8：40dB以下为0，每10dB升一级
	 */
	private static int getVolumeLevel(int amplitude) {
		if (amplitude <= 1) {
			return 0;
		}
		double db = 20 * Math.log10(amplitude);
		// For example, amplitude 1000 is 60 dB, level 2, result 4; amplitude 32767 is about 90 dB,
		// clamped to level 4, result 8.
		int level = (int) ((db - 40) / 10);
		return Math.max(0, Math.min(4, level)) * 2;
	}
}
