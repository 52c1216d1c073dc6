/*
 * Response data for an update check: an update address, an update mode and update text stored in
 * Base64. The getter decodes that text on each call.
 */
package com.app.model.response;

import android.text.TextUtils;

import com.app.util.LogUtils;
import com.app.util.string.Base64;

public class CheckUpdateResponse {
	/**
	 * 更新地址
	 */
	private String updateUrl;
	/**
	 * 更新方式
	 */
	private int updateModel;
	/**
	 * 更新内容（Base64编码）
	 */
	private String updateInfo;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public int getUpdateModel() {
		return updateModel;
	}

	public void setUpdateModel(int updateModel) {
		this.updateModel = updateModel;
	}

	public String getUpdateInfo() {

		// Empty text is returned as stored; otherwise it is decoded and read as UTF-8, and if any
		// step throws, the stored encoded string is returned instead.
		try {
			if (!TextUtils.isEmpty(updateInfo)) {
				byte[] datas = Base64.decode(updateInfo);

				return new String(datas, "UTF-8");

			}

		} catch (Exception e) {

			if (LogUtils.DEBUG) {
				e.printStackTrace();
			}
		}
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

}
