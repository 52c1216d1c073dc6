/*
 * Callback contract that receives each new Baidu BDLocation fix through update().
 */
package com.app.listener;

import com.baidu.location.BDLocation;

/**
 * 百度定位位置更新通知
 */
public interface LocationUpdate {

	void update(BDLocation location);
}
