/*
 * Plays one audio source at a time on a single MediaPlayer: an AudioRequest downloads http paths
 * into a cache folder and the returned local path is played, while other paths play directly.
 * Worker threads busy-poll position and duration into fields that the getters read. Listener
 * callbacks go through a Handler made by the first startPlay call, so that call needs a looper
 * thread.
 */
package com.app.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.AudioRequest;
import com.app.BaseApplication;
import com.app.listener.PlayEventListener;
import com.app.util.file.FileUtils;
import com.app.util.string.StringUtils;

import java.io.IOException;

public class PlaySound{

	/**
	 * Last known position in milliseconds, written by the polling loops.
	 */
	private int playTime = 0; 

	private int duration = 0;

	private String songPath;

	private final String downloadDir;

	private AudioRequest mAudioRequest;

	private MediaPlayer mediaPlayer;
	private PlayEventListener eventListener;
	
	private Handler mHandler=null;

	public PlaySound() {
		downloadDir = FileUtils.getDiskCacheDir(BaseApplication.getInstance()).getAbsolutePath() + "/audio/";
		mediaPlayer = new MediaPlayer();

	}
	public void setEventListener(PlayEventListener eventListener){
		this.eventListener=eventListener;
	}

	public void start(String songPath) {
		this.songPath = songPath;
		if (StringUtils.isEmpty(this.songPath)) return;

		// 网络音频先下载到缓存目录再播放
		if (songPath.trim().toLowerCase().startsWith("http")) {
			// On success the response string replaces songPath with the downloaded file's path.
			mAudioRequest = new AudioRequest(BaseApplication.getInstance().getRequestQueue(), this.songPath, downloadDir,
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (!StringUtils.isEmpty(response)) {
						PlaySound.this.songPath = response;
						startPlay();
						mAudioRequest = null;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(LogUtils.DEBUG){
						Tools.showToast("error:" + error.toString());
					}
					// On a failed download the original URL is still handed to MediaPlayer, which
					// can stream it.
					startPlay();
					mAudioRequest = null;
				}
			});



		} else {
			startPlay();
		}


	}
	

	private void startPlay(){
		// Created lazily on the calling thread so that later posts reach listeners on that thread;
		// play() posts through it, so it has to exist first.
		if(mHandler==null){
			mHandler=new Handler();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
				try {
					// Busy loop with no sleep that refreshes the fields until playback stops or an
					// exception ends it.
					while (mediaPlayer != null && mediaPlayer.isPlaying()) {

						playTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
						duration = mediaPlayer.getDuration();
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void reStart(){
		if (StringUtils.isEmpty(songPath))return;
		
		// Resumes from the current position without preparing again; it runs after a seek.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				try {
					while (mediaPlayer != null && mediaPlayer.isPlaying()) {

						playTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
						duration = mediaPlayer.getDuration();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void play() {
		if (StringUtils.isEmpty(songPath))
			return;

		try {
			try{
				// reset returns the player to idle so a new data source can be set; if reset
				// throws, a fresh player replaces it.
				mediaPlayer.reset();
			}catch(Exception e){
				mediaPlayer = new MediaPlayer();
				e.printStackTrace();
			}
			// Asset paths are opened by their file name alone through AssetManager.
			if (songPath.indexOf("android_asset") > -1) {
				String fileName = FileUtils.getFileName(songPath);
				AssetManager assetManager = BaseApplication.getInstance().getAssets();
				AssetFileDescriptor fd = assetManager.openFd(fileName);
				mediaPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				// The player keeps its own handle after setDataSource, so the descriptor can be
				// closed here.
				fd.close();
			} else {
				mediaPlayer.setDataSource(songPath);
			}
			// prepare blocks until the source is ready, which is why play runs off the main
			// thread.
			mediaPlayer.prepare(); // 准备
			mediaPlayer.start(); // 播放
			mediaPlayer
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					// Completion is relayed through mHandler so the listener runs on the handler's
					// thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(eventListener!=null){
								eventListener.onCompletion(mp);
							}
						}
					});
				}
			});

			mediaPlayer
			.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			mediaPlayer
			.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {

				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(eventListener!=null){
								eventListener.onError(mp, what, extra);
							}
						}
					});
					
					// Returning false makes MediaPlayer also call the completion listener after an
					// error.
					return false;
				}
			});
		} catch (IOException e) {
			if(LogUtils.DEBUG){
				e.printStackTrace();
			}
			
			// A load or state failure restores the listener's default status, then stops the
			// player and any pending download.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(eventListener!=null){
						eventListener.rebackDefaultStatus();
					}
				}
			});
			stop();
		}catch (IllegalStateException e) {
			if(LogUtils.DEBUG){
				e.printStackTrace();
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(eventListener!=null){
						eventListener.rebackDefaultStatus();
					}
				}
			});
			stop();
		}
	}


	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * A stopped player needs reset before it can start again, and play() does that.
	 */
	public void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();

		}
		if( mAudioRequest!=null){
			mAudioRequest.cancel();
			mAudioRequest=null;
		}
	}

	public void release(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if( mAudioRequest!=null){
			mAudioRequest.cancel();
			mAudioRequest=null;
		}
	}



	/**
	 * 跳进到time
	 * @param time
	 */
	public void setPlayTime(final int time) {
		if (mediaPlayer != null) {
			// When the seek finishes, reStart resumes playback and starts a new polling thread.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {  
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					reStart();
				}  
			});  

			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(time);
					}
				}
			}).start();



		}
	}

	public String getCurrentTime() {
		// Formats milliseconds as hours, minutes and seconds: 3725000 gives 01:02:05.
		return String.format("%02d:%02d:%02d", playTime / 3600000, playTime / 60000 % 60, playTime / 1000 % 60);
	}

	public int getDuration(){
		return duration;
	}
	public int getPlayTime(){
		return playTime;
	}

	public boolean isPlaying(){
		try{
			if(mediaPlayer!=null &&mediaPlayer.isPlaying()){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
