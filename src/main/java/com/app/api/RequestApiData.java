/*
 * Sends every app API call to the server through RequestManager.post, passing an endpoint name, a
 * request object, the expected response class, a wrapping callback and a tag made from the
 * caller's callback class name and the endpoint. The wrapper built by analysisCallBack records the
 * caller's callback per endpoint in mCallBackQueue and in the shared mCallBack field, then
 * forwards start, loading, success and failure events to whichever callback it resolves. Successes
 * from the three login-type endpoints also store the returned user and unread count, and the
 * reset-login error code triggers a broadcast. uploadImg and setImage first upload files through
 * UploadTask and post only once the upload hands back URLs. cancelAllTask and removeAsyncTask
 * cancel pending requests using the same tag scheme and prune the callback queue.
 */
package com.app.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.constants.Constants;
import com.app.model.User;
import com.app.model.request.AddContactsRequest;
import com.app.model.request.AgreeInviteRequest;
import com.app.model.request.CheckUpdateRequest;
import com.app.model.request.CreateHomeRequest;
import com.app.model.request.DelCommentRequest;
import com.app.model.request.DelContactsRequest;
import com.app.model.request.DelHomeRequest;
import com.app.model.request.DelImageRequest;
import com.app.model.request.DelImgMsgRequest;
import com.app.model.request.FeedbackRequest;
import com.app.model.request.GetHomeImgListRequest;
import com.app.model.request.GetImgLeavesRequest;
import com.app.model.request.GetSysMsgListRequest;
import com.app.model.request.GetVerifyCodeRequest;
import com.app.model.request.HomeImgDetailRequest;
import com.app.model.request.InviteDownloadRequest;
import com.app.model.request.ModifyHomeNameRequest;
import com.app.model.request.RegisterDeviceRequest;
import com.app.model.request.SearchContactsRequest;
import com.app.model.request.SendCommentRequest;
import com.app.model.request.SetImageRequest;
import com.app.model.request.SetNicknameRequest;
import com.app.model.request.ThirdLoginRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.request.UploadTokenRequest;
import com.app.model.request.VerifyLoginRequest;
import com.app.model.response.AddContactsResponse;
import com.app.model.response.AgreeInviteResponse;
import com.app.model.response.CheckUpdateResponse;
import com.app.model.response.CreateHomeResponse;
import com.app.model.response.DelCommentResponse;
import com.app.model.response.DelContactsResponse;
import com.app.model.response.DelHomeResponse;
import com.app.model.response.DelImageResponse;
import com.app.model.response.DelImgMsgResponse;
import com.app.model.response.FeedbackResponse;
import com.app.model.response.GetHomeImgListResponse;
import com.app.model.response.GetImgLeavesResponse;
import com.app.model.response.GetSysMsgListResponse;
import com.app.model.response.GetTeamsResponse;
import com.app.model.response.GetVerifyCodeResponse;
import com.app.model.response.HomeImgDetailResponse;
import com.app.model.response.InviteDownloadResponse;
import com.app.model.response.ModifyHomeNameResponse;
import com.app.model.response.RegisterDeviceResponse;
import com.app.model.response.SearchContactsResponse;
import com.app.model.response.SendCommentResponse;
import com.app.model.response.SetImageResponse;
import com.app.model.response.SetNicknameResponse;
import com.app.model.response.ThirdLoginResponse;
import com.app.model.response.UploadImgResponse;
import com.app.model.response.UploadTokenResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.ui.activity.UploadImageActivity;
import com.app.util.LogUtils;
import com.app.util.net.RequestManager;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.util.upy.UploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * RequestApi(http请求统一调用)
 */
public class RequestApiData {

	/**
	 * Single shared instance: getInstance creates it on the first call and returns that same
	 * object on every later call.
	 */
	private static RequestApiData mApiData = null;
	/**
	 * Last callback stored by analysisCallBack or resolved by getCallBack. Wrappers fall back on
	 * it when neither their own callback nor the queue supplies one, so it can belong to a
	 * different request than the one completing.
	 */
	private ResponeCallBack mCallBack = null;
	
	/**
	 * Maps an endpoint name to the callback first registered for it. Created lazily on first
	 * registration. An entry is removed when that endpoint succeeds or fails and a callback was
	 * invoked, or when cancelAllTask clears it.
	 */
	private HashMap<String, ResponeCallBack> mCallBackQueue;
	
	/**
	 * RequestApi 实例
	 * 
	 * @return RequestApi实例化实例
	 */
	public static RequestApiData getInstance() {
		if (mApiData == null) {
			mApiData = new RequestApiData();
		}
		return mApiData;
	}

	/**
	 * 注册设备
	 */
	public void registerDevice(RegisterDeviceRequest obj, ResponeCallBack callback){
		// Unlike most endpoints, the response class is fixed here rather than passed in. Its
		// success is one of the three that update the current user in analysisCallBack.
		RequestManager.post("registerDevice",
				obj, RegisterDeviceResponse.class,
				analysisCallBack("registerDevice",callback), 
				getTag(callback, "registerDevice"));
	}
	
	/**
	 * 校验登陆
	 */
	public void verifyLogin(VerifyLoginRequest obj, Class<VerifyLoginResponse> back,ResponeCallBack callback){
		// A VerifyLoginResponse success goes through the user-switch handling in the wrapper
		// before reaching the caller.
		RequestManager.post("verifyLogin",
				obj, back,
				analysisCallBack("verifyLogin",callback), 
				getTag(callback, "verifyLogin"));
	}

	/**
	 * 获取验证码接口
	 */
	public void getVerifyCode(GetVerifyCodeRequest obj, Class<GetVerifyCodeResponse> back,ResponeCallBack callback){
		RequestManager.post("getVerifyCode",
				obj, back,
				analysisCallBack("getVerifyCode", callback), 
				getTag(callback, "getVerifyCode"));
	}
	

	/**
	 * 第三方登录
	 */
	public void thirdLogin(ThirdLoginRequest obj, Class<ThirdLoginResponse> back,ResponeCallBack callback){
		RequestManager.post("thirdLogin",
				obj, back,
				analysisCallBack("thirdLogin", callback), 
				getTag(callback, "thirdLogin"));
	}

	
	/**
	 * 获取团队
	 */
	public void getTeams(Class<GetTeamsResponse> back,ResponeCallBack callback){
		// Posts with a null request body, so only the endpoint name identifies the call.
		RequestManager.post("getTeams",
				null, back,
				analysisCallBack("getTeams", callback), 
				getTag(callback, "getTeams"));
	}

	/**
	 * 创建团队
	 */
	public void createHome(CreateHomeRequest obj, Class<CreateHomeResponse> back,ResponeCallBack callback){
		RequestManager.post("createHome",
				obj, back,
				analysisCallBack("createHome", callback), 
				getTag(callback, "createHome"));
	}
	
	/**
	 * 修改团队名称
	 */
	public void modifyHomeName(ModifyHomeNameRequest obj, Class<ModifyHomeNameResponse> back,ResponeCallBack callback){
		RequestManager.post("modifyHomeName",
				obj, back,
				analysisCallBack("modifyHomeName", callback), 
				getTag(callback, "modifyHomeName"));
	}

	/**
	 * 删除好友
	 */
	public void delContacts(DelContactsRequest obj, Class<DelContactsResponse> back,ResponeCallBack callback){
		RequestManager.post("delContacts",
				obj, back,
				analysisCallBack("delContacts", callback),
				getTag(callback, "delContacts"));
	}

	/**
	 * 删除团队
	 */
	public void delHome(DelHomeRequest obj, Class<DelHomeResponse> back,ResponeCallBack callback){
		RequestManager.post("delHome",
				obj, back,
				analysisCallBack("delHome", callback),
				getTag(callback, "delHome"));
	}
	
	/**
	 * 搜索好友
	 */
	public void searchContacts(SearchContactsRequest obj, Class<SearchContactsResponse> back,ResponeCallBack callback){
		RequestManager.post("searchContacts",
				obj, back,
				analysisCallBack("searchContacts", callback),
				getTag(callback, "searchContacts"));
	}
	
	/**
	 * 添加/同意好友
	 */
	public void addContacts(AddContactsRequest obj, Class<AddContactsResponse> back,ResponeCallBack callback){
		RequestManager.post("addContacts",
				obj, back,
				analysisCallBack("addContacts", callback),
				getTag(callback, "addContacts"));
	}

	/**
	 * 批量上传图片，上传成功后提交图片信息；没有图片时直接提交
	 */
	public void uploadImg(final UploadImageActivity activity,final UploadImgRequest request, 
							final Class<UploadImgResponse> back,final ResponeCallBack callback){
		ArrayList<String> listImage = request.getListImg();
		// Only a non-null, non-empty image list starts an upload. Otherwise the request is posted
		// straight away with its list unchanged.
		if(listImage!=null&&listImage.size()>0){
			// UploadTask receives the list of local paths and reports results through this
			// listener; the leading 0 is passed through as is.
			new UploadTask(0, new UploadTask.IUploadOkListener() {
				
				@Override
				public void onUpload(Object data) {
					boolean isRequest = false;
					// Only an ArrayList result counts as success and replaces the request's image
					// list before posting. Any other result, including null, reports failure under
					// "uploadImg" with a null throwable and error number 0.
					if(data instanceof ArrayList<?>){
						ArrayList<String> listImg = (ArrayList<String>)data;
						request.setListImg(listImg);
						isRequest = true;
					}
					
					if(isRequest){
						RequestManager.post("uploadImg",
								request, back,
								analysisCallBack("uploadImg", callback),
								getTag(callback, "uploadImg"));
					}else{
						if(callback!=null){
							callback.onFailure("uploadImg", null, 0, "上传文件失败");
						}
					}
				}
				
				@Override
				public void uploadIndex(final int index) {
					// Progress goes to the activity through runOnUiThread. A null activity or an
					// index of 0 is skipped, so the first index the activity sees is 1 or higher.
					if(activity!=null&&index>0){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								activity.updateImageIndex(index);
							}
						});
					}
				}
			}).execute(listImage);
		}else{
			RequestManager.post("uploadImg",
					request, back,
					analysisCallBack("uploadImg", callback),
					getTag(callback, "uploadImg"));
		}
	}
	
	/**
	 * 获取团队图片列表
	 */
	public void getHomeImgList(GetHomeImgListRequest obj, Class<GetHomeImgListResponse> back,ResponeCallBack callback){
		RequestManager.post("getHomeImgList",
				obj, back,
				analysisCallBack("getHomeImgList", callback),
				getTag(callback, "getHomeImgList"));
	}
	
	/**
	 * 发表评论
	 */
	public void sendComment(SendCommentRequest obj, Class<SendCommentResponse> back,ResponeCallBack callback){
		RequestManager.post("sendComment",
				obj, back,
				analysisCallBack("sendComment", callback),
				getTag(callback, "sendComment"));
	}
	
	/**
	 * 删除评论
	 */
	public void delComment(DelCommentRequest obj, Class<DelCommentResponse> back,ResponeCallBack callback){
		RequestManager.post("delComment",
				obj, back,
				analysisCallBack("delComment", callback),
				getTag(callback, "delComment"));
	}
	
	/**
	 * 删除图片信息
	 */
	public void delImgMsg(DelImgMsgRequest obj, Class<DelImgMsgResponse> back,ResponeCallBack callback){
		RequestManager.post("delImgMsg",
				obj, back,
				analysisCallBack("delImgMsg", callback),
				getTag(callback, "delImgMsg"));
	}
	
	/**
	 * 发送意见反馈
	 */
	public void feedback(FeedbackRequest obj, Class<FeedbackResponse> back,ResponeCallBack callback){
		RequestManager.post("feedback",
				obj, back, 
				analysisCallBack("feedback", callback),
				getTag(callback, "feedback"));
	}
	
	/**
	 * 设置昵称
	 */
	public void setNickname(SetNicknameRequest obj, Class<SetNicknameResponse> back,ResponeCallBack callback){
		RequestManager.post("setNickname",
				obj, back, 
				analysisCallBack("setNickname", callback),
				getTag(callback, "setNickname"));
	}
	
	/**
	 * 设置头像（先上传图片，再提交图片地址）
	 */
	public void setImage(final SetImageRequest request, final Class<SetImageResponse> back,final ResponeCallBack callback){
		// An upload always runs first: the request's current imageUrl is handed to UploadTask as
		// the source. On a non-empty String result it is overwritten with the returned URL and
		// posted. A non-String result reaches neither the post nor the failure callback.
		new UploadTask(0, new UploadTask.IUploadOkListener() {
			
			@Override
			public void onUpload(Object data) {
				if(data instanceof String){
					String url = (String)data;
					if(!StringUtils.isEmpty(url)){
						request.setImageUrl(url);
						RequestManager.post("setImage",
								request, back, 
								analysisCallBack("setImage", callback),
								getTag(callback, "setImage"));
					}else{
						if(callback!=null){
							callback.onFailure("setImage", null, 0, "上传文件失败");
						}
					}
				}
			}
			
			// Progress is ignored for the single avatar upload.
			@Override
			public void uploadIndex(int index) {
			}
		}).execute(request.getImageUrl());
	}
	
	/**
	 * 邀请下载app
	 */
	public void inviteDownload(InviteDownloadRequest obj, Class<InviteDownloadResponse> back,ResponeCallBack callback){
		RequestManager.post("inviteDownload",
				obj, back, 
				analysisCallBack("inviteDownload", callback),
				getTag(callback, "inviteDownload"));
	}
	
	/**
	 * 同意加入团队
	 */
	public void agreeInvite(AgreeInviteRequest obj, Class<AgreeInviteResponse> back,ResponeCallBack callback){
		RequestManager.post("agreeInvite",
				obj, back, 
				analysisCallBack("agreeInvite", callback),
				getTag(callback, "agreeInvite"));
	}
	
	/**
	 * 获取图片详情
	 */
	public void getImgLeaves(GetImgLeavesRequest obj, Class<GetImgLeavesResponse> back,ResponeCallBack callback){
		RequestManager.post("getImgLeaves",
				obj, back, 
				analysisCallBack("getImgLeaves", callback),
				getTag(callback, "getImgLeaves"));
	}
	
	/**
	 * 获取系统消息列表
	 */
	public void getSysMsgList(GetSysMsgListRequest obj, Class<GetSysMsgListResponse> back,ResponeCallBack callback){
		RequestManager.post("getSysMsgList",
				obj, back, 
				analysisCallBack("getSysMsgList", callback),
				getTag(callback, "getSysMsgList"));
	}
	
	/**
	 * 获取单个图片详情
	 */
	public void homeImgDetail(HomeImgDetailRequest obj, Class<HomeImgDetailResponse> back,ResponeCallBack callback){
		RequestManager.post("homeImgDetail",
				obj, back, 
				analysisCallBack("homeImgDetail", callback),
				getTag(callback, "homeImgDetail"));
	}
	
	/**
	 * 获取图片上传的token
	 */
	public void uploadToken(UploadTokenRequest obj, Class<UploadTokenResponse> back,ResponeCallBack callback){
		RequestManager.post("uploadToken",
				obj, back, 
				analysisCallBack("uploadToken", callback),
				getTag(callback, "uploadToken"));
	}
	
	/**
	 * 删除图片内容
	 */
	public void delImage(DelImageRequest obj, Class<DelImageResponse> back,ResponeCallBack callback){
		RequestManager.post("delImage",
				obj, back, 
				analysisCallBack("delImage", callback),
				getTag(callback, "delImage"));
	}
	
	/**
	 * 检测是否升级
	 */
	public void checkUpdate(CheckUpdateRequest obj,ResponeCallBack callback){
		// The response class is fixed here, as in registerDevice.
		RequestManager.post("checkUpdate",
				obj, CheckUpdateResponse.class, 
				analysisCallBack("checkUpdate", callback),
				getTag(callback, "checkUpdate"));
	}
	
	/**
	 * 请求之后解析返回数据
	 */
	private ResponeCallBack analysisCallBack( String apiName,
			final ResponeCallBack callback) {
		// An empty apiName still gets a wrapper but is never entered in the queue.
		if (!StringUtils.isEmpty(apiName)) {
			if (mCallBackQueue == null) {
				mCallBackQueue = new HashMap<String, ResponeCallBack>();
			}
			// An existing entry is kept, so the first pending caller wins. For example, two
			// screens calling getHomeImgList back to back leave the first screen's callback queued
			// until a response for that endpoint removes it.
			if(!mCallBackQueue.containsKey(apiName)){
				mCallBackQueue.put(apiName, callback);
			}
		}
		// Overwritten on every request of any endpoint, so it ends up holding the callback of the
		// most recently issued request.
		mCallBack = callback;
		return new ResponeCallBack() {

			@Override
			public void onSuccess(String apiName, Object object) {
				// Only these three endpoints carry a logged-in user. The instanceof chain picks
				// whichever response type arrived; any other type leaves user null, and nothing is
				// stored.
				if("registerDevice".equals(apiName)||
						"verifyLogin".equals(apiName)||
						"thirdLogin".equals(apiName)){
					User user = null;
					int unreadNum = 0;
					if(object instanceof RegisterDeviceResponse){
						RegisterDeviceResponse response = (RegisterDeviceResponse)object;
						user = response.getUser();
						unreadNum = response.getUnreadNum();
					}else if(object instanceof VerifyLoginResponse){
						VerifyLoginResponse response = (VerifyLoginResponse)object;
						user = response.getUser();
						unreadNum = response.getUnreadNum();
					}else if(object instanceof ThirdLoginResponse){
						ThirdLoginResponse response = (ThirdLoginResponse)object;
						user = response.getUser();
						unreadNum = response.getUnreadNum();
					}
					// The unread count is set and the previous account's data is cleared before
					// the new user becomes current. clearLastUserInfo compares against the id
					// saved in preferences, not against the application's current user.
					if(user!=null){
						BaseApplication application = BaseApplication.getInstance();
						application.setUnreadNum(unreadNum);
						
						clearLastUserInfo(user);
						
						application.setCurrentUser(user);
					}
				}
				// Callback resolution order: this wrapper's own callback, else the queued entry
				// for apiName, else the shared mCallBack. getCallBack may reassign mCallBack while
				// resolving.
				ResponeCallBack tempCallBack = callback != null ? callback : getCallBack(apiName);
				if(LogUtils.DEBUG){
					LogUtils.v("analysisCallBack apiName " + apiName + ", mCallBack "+ mCallBack + ", tempCallBack "+ tempCallBack );
				}
				if(tempCallBack!=null){
					mCallBack = tempCallBack;
				}
				// The queue entry is removed only after a callback was actually invoked. Removal
				// is by endpoint name, so it drops whatever callback is registered there, which
				// may not be this wrapper's callback.
				if(mCallBack!=null){
					mCallBack.onSuccess(apiName, object);
					if(mCallBackQueue!=null){
						mCallBackQueue.remove(apiName);
					}
				}
			}

			@Override
			public void onResponeStart(String apiName) {
				// Start and loading events resolve the callback the same way but leave the queue
				// alone, since the request is still in progress.
				ResponeCallBack tempCallBack = callback != null ? callback : getCallBack(apiName);
				if(tempCallBack!=null){
					mCallBack = tempCallBack;
				}
				if(mCallBack!=null){
					mCallBack.onResponeStart(apiName);
				}
			}

			@Override
			public void onLoading(String apiName, long count, long current) {
				ResponeCallBack tempCallBack = callback != null ? callback : getCallBack(apiName);
				if(tempCallBack!=null){
					mCallBack = tempCallBack;
				}
				if(mCallBack!=null){
					mCallBack.onLoading(apiName, count, current);
				}
			}

			@Override
			public void onFailure(String apiName, Throwable t, int errorNo,
					String strMsg) {
				// 201：需要重新登录，通知界面
				if(errorNo==Constants.ERROR_CODE_RESET_LOGIN){
					// The broadcast is sent before the caller's onFailure and carries the error
					// number and message as the extras "errcode" and "errmsg".
					Intent intent = new Intent("com.yy.RESET_LOGIN");
					intent.putExtra("errcode", errorNo);
					intent.putExtra("errmsg", strMsg);
					BaseApplication.getInstance().sendBroadcast(intent);
				}
				// Every other error code skips the broadcast and is only forwarded.
				ResponeCallBack tempCallBack = callback != null ? callback : getCallBack(apiName);
				if(tempCallBack!=null){
					mCallBack = tempCallBack;
				}
				if(mCallBack!=null){
					mCallBack.onFailure(apiName, t, errorNo, strMsg);
					if(mCallBackQueue!=null){
						mCallBackQueue.remove(apiName);
					}
				}
			}
		};
	}
	
	/**
	 * 切换用户时清除上一个登录用户的缓存和通知
	 * @param user
	 */
	private void clearLastUserInfo(User user){
		BasePreferences pref = BasePreferences.getInstance();
		// The id in preferences is that of the last account that logged in.
		long id = user.getId();
		long lastId = pref.getUserId();
        //判断是否为重新登录切换用户账号了
        if(id != lastId) {
        	// On an account change, the stored id and phone are replaced, the request queue's
        	// cache is emptied and all notifications are cancelled. Each clearing step has its own
        	// try, so an exception in one does not skip the other.
        	pref.setUserId(id);
        	pref.setUserPhone(user.getPhone());
        	BaseApplication application = BaseApplication.getInstance();
        	//清除缓存
        	try{
        		application.getRequestQueue().getCache().clear();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	try{
        		NotificationManager mn = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
        		mn.cancelAll();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        // Loop push is switched on after every login-type success, whether or not the account
        // changed.
        pref.setOpenLoopPush(true);
	}
	

	/**
	 * 获取Tag
	 */
	private String getTag(ResponeCallBack callback, String api) {
		// Tag format is simple class name, "-", endpoint. For example, a callback of class
		// HomeActivity posting getTeams yields "HomeActivity-getTeams", while a null callback
		// yields "unknown-getTeams".
		String classSimpleName = "unknown";
		if (callback != null) {
			classSimpleName = callback.getClass().getSimpleName();
		}
		return new StringBuilder(classSimpleName).append("-").append(api)
				.toString();
	}

	/**
	 * 释放所有任务请求
	 */
	public void cancelAllTask() {
		// Cancels whatever RequestManager matches for "unknown" and then empties the entire
		// callback queue.
		cancelAllTask(null, true);
	}

	/**
	 * 释放此回调队列任务请求
	 * 
	 * @param callback
	 */
	public void cancelAllTask(ResponeCallBack callback) {
		if (LogUtils.DEBUG) {
			// Runs only in debug builds. Element 1 of a fresh stack trace is this method's caller,
			// and its file, method and line prefix the log message.
			StackTraceElement[] tmpStaTraEle = new Throwable().getStackTrace();
			final String flag = new StringBuilder(
					tmpStaTraEle[1].getFileName()).append("->")
					.append(tmpStaTraEle[1].getMethodName()).append("->")
					.append(tmpStaTraEle[1].getLineNumber()).append(":")
					.toString();

			String output = String.format("[%s] %s", flag,
					"RequestApi cancelAllTask =callback= " + callback);
			LogUtils.v(output);
		}
		cancelAllTask(callback, false);
	}

	private void cancelAllTask(ResponeCallBack callback, boolean isCancelAll) {
		// Passes the callback's simple class name, which is the same prefix getTag puts before
		// every endpoint for that callback; a null callback passes "unknown".
		RequestManager.cancelAll(callback != null ? callback.getClass()
				.getSimpleName() : "unknown");
		if (isCancelAll && mCallBackQueue != null) {
			// Full cancel drops every endpoint's entry. Otherwise only entries whose value equals
			// this callback are removed, across all endpoints, because values().removeAll writes
			// through to the map.
			mCallBackQueue.clear();
		} else if (mCallBackQueue != null) {
			mCallBackQueue.values().removeAll(Collections.singleton(callback));
		}
	}

	/**
	 * 取消指定回调接口的请求
	 * 
	 * @param callback
	 *            activity中的回调接口
	 * @param apiKey
	 *            apiKey 网络请求接口key
	 */
	public void removeAsyncTask(ResponeCallBack callback, String apiKey) {
		// Rebuilds the exact tag used when the request was posted. The caller must pass a callback
		// of the same class and the same endpoint name for the cancel to match.
		String key = getTag(callback, apiKey);
		RequestManager.cancelTag(key);
	}

	/**
	 * 获取某个apiKey对应的回调对象
	 */
	private ResponeCallBack getCallBack(String apiKey) {
		// Returns the queued callback for apiKey if there is one and also stores it in mCallBack.
		// Otherwise returns whatever mCallBack currently holds, which may be null.
		if (mCallBackQueue != null) {
			ResponeCallBack tempCallBack = mCallBackQueue.get(apiKey);
			if (tempCallBack != null) {
				mCallBack = tempCallBack;
			}
		}
		return mCallBack;
	}

}
