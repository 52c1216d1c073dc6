/*
 * Returns the library's process-wide default EventBus, so all callers share one bus.
 */
package com.app.util;

import de.greenrobot.event.EventBus;

/**
 * 应用内事件总线（EventBus 2.x，订阅方法 onEventMainThread）
 */
public class EventBusHelper {

	public static EventBus getDefault() {
		return EventBus.getDefault();
	}
}
