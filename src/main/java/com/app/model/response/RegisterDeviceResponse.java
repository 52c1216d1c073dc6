/*
 * Serializable response data for device registration that combines the update fields (address,
 * mode and Base64 text) with the user and the unread message count. The update text getter decodes
 * on every read, so setUpdateInfo expects the encoded form.
 */
package com.app.model.response;

import android.text.TextUtils;

import com.app.model.User;
import com.app.util.LogUtils;
import com.app.util.string.Base64;

import java.io.Serializable;

public class RegisterDeviceResponse implements Serializable {

	/**
	 * An explicit serial version id; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8310625134369377683L;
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
	private User user;
	/**
	 * The unread message count, 0 until it is set.
	 */
	private int unreadNum;

	/**
	 * 更新地址
	 * 
	 * @return
	 */
	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	/**
	 * 更新方式
	 * 
	 * @return
	 */
	public int getUpdateModel() {
		return updateModel;
	}

	public void setUpdateModel(int updateModel) {
		this.updateModel = updateModel;
	}

	/**
	 * 更新内容（Base64编码）
	 * 
	 * @return
	 */
	public String getUpdateInfo() {

		// Empty text is returned unchanged; otherwise the Base64 text is decoded and read as
		// UTF-8, and on any exception the raw stored string is returned.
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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 未读消息数
	 * 
	 * @return
	 */
	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

}
