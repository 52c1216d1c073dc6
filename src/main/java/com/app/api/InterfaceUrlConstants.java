/*
 * Holds the server endpoint names as plain string constants, next to one shared ".api" suffix. The
 * names carry no suffix themselves, and the trailing notes describe each endpoint's purpose.
 */
package com.app.api;

/**
 * Contains only static final String fields, so it is used without creating instances.
 */
public class InterfaceUrlConstants {

	/**
	 * None of the endpoint names below include this suffix. It is held once here instead of being
	 * repeated in each constant.
	 */
	public static final String URL_SUFFIX = ".api";

	public static final String URL_VERIFYLOGIN = "verifyLogin"; //手机登录验证
	public static final String URL_THIRDLOGIN = "thirdLogin";	//第三方登录
	public static final String URL_SETNICKNAME = "setNickname";	//设置用户昵称
	public static final String URL_SETIMAGE = "setImage";		//设置用户头像
	public static final String URL_GETVERIFYCODE = "getVerifyCode"; //手机登录，获取验证码
	public static final String URL_REGISTERDEVICE = "registerDevice"; //注册手机设备信息
	public static final String URL_INVITEDOWNLOAD = "inviteDownload"; //邀请朋友下载客户端
	public static final String URL_CHECKUPDATE = "checkUpdate";		//获取手机客户端最新版本
	public static final String URL_FEEDBACK = "feedback";			//发布意见反馈
	public static final String URL_ADDCONTACTS = "addContacts";		//好友, 添加好友
	public static final String URL_SEARCHCONTACTS = "searchContacts"; 	//获取通讯录中待添加好友列表
	public static final String URL_AGREEINVITE = "agreeInvite";		//接受添加好友
	public static final String URL_GETSYSMSGLIST = "getSysMsgList"; //系统，信息盒子列表
	public static final String URL_DELCONTACTS = "delContacts"; 	//	多人，删除好友

	//多人模块URL
	public static final String URL_GETTEAMS = "getTeams";			//多人，获取图文列表
	public static final String URL_GETHOMEIMGLIST = "getHomeImgList"; //多人，获取图文缩略图列表
	public static final String URL_CREATEHOME = "createHome";		//多人，获取分享id和图片
	public static final String URL_MODIFYHOMENAME = "modifyHomeName"; //多人，修改分享留言
	public static final String URL_DELHOME = "delHome";				//多人，删除分享
	public static final String URL_HOMEIMGDETAIL = "homeImgDetail"; //多人，获取图文内容
	public static final String URL_DELIMAGE = "delImage";			//多人，删除图片
	public static final String URL_DELIMGMSG = "delImgMsg"; 		//多人，删除单条留言
	public static final String URL_UPLOADTOKEN = "uploadToken";		//获取七牛token
	public static final String URL_UPLOADIMG = "uploadImg";			//多人，上传图片
	public static final String URL_DELCOMMENT = "delComment";		//多人，删除图文下留言
	public static final String URL_GETIMGLEAVES = "getImgLeaves";	//多人，获取图下留言
	public static final String URL_SENDCOMMENT = "sendComment";		//多人，图文下发布留言

}
