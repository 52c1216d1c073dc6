/*
 * Event object carrying one microphone volume level, read directly from its public field.
 */
package com.app.listener;

/**
 * 录音时麦克风音量事件（EventBus）
 */
public class EventRecordMicVol {

	/** 音量等级：0、2、4、6、8 */
	public int voice;

	public EventRecordMicVol(int voice) {
		this.voice = voice;
	}
}
