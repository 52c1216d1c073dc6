package com.app.listener;

/**
 * 我的资料已修改事件（EventBus）
 */
public class EventUpdateMyInfo {
}
