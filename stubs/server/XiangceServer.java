// Stand-in for the app's API server (ConfigConstants.URL_HOST + name + ".api", JSON POST) and its image store
// (ConfigConstants.URL_UPLOAD_HOST): a com.sun.net.httpserver server on 127.0.0.1 keeping users, sessions, homes,
// photos, comments and messages in memory. Requests are read and answers written with the app's own model classes.
// The analytics logs (URL_HOST + "ums") and the baseInfo of the last call are kept; push messages are recorded per
// user for the tests to deliver.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.app.constants.Constants;
import com.app.constants.KeyConstants;
import com.app.model.*;
import com.app.model.request.*;
import com.app.model.response.*;
import com.app.receiver.JPushReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XiangceServer {

	private static final String API = "/app/api/";
	private static final String IMG = "/img/";
	private static final String JSON = "application/json; charset=utf-8";

	// errcode values besides 201 (Constants.ERROR_CODE_RESET_LOGIN)
	private static final int ERR_INPUT = 101;
	private static final int ERR_CODE = 102;
	private static final int ERR_NOT_FOUND = 103;
	private static final int ERR_FORBIDDEN = 104;

	/** the version this server offers in checkUpdate (0 = no update needed) */
	private static final int UPDATE_MODEL = 0;
	private static final String UPDATE_INFO = "当前已是最新版本";

	/** a user and what the server keeps for them */
	private static class Acct {
		final User user = new User();
		String pushToken;
		final ArrayList<SysMsg> sysMsgs = new ArrayList<SysMsg>(); // newest first
		int unreadSys;
		int unreadLeaves;
	}

	/** a home: its members (in joining order), its admin and its image messages (newest first) */
	private static class HomeRec {
		final Home home = new Home();
		final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
		long admin;
		final ArrayList<ImgMsg> msgs = new ArrayList<ImgMsg>();
	}

	/** a pending invitation into a home */
	private static class InviteRec {
		long from;
		long to;
		String homeId;
	}

	private static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private long seq;

	private final Map<Long, Acct> accts = new HashMap<Long, Acct>();
	private final Map<String, Long> byPhone = new HashMap<String, Long>();
	private final Map<String, Long> byOpenid = new HashMap<String, Long>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Set<String> devices = new HashSet<String>();
	private final Map<String, HomeRec> homes = new LinkedHashMap<String, HomeRec>();
	private final Map<String, InviteRec> invites = new HashMap<String, InviteRec>();
	private final List<FeedbackRequest> feedbacks = new ArrayList<FeedbackRequest>();
	private final List<String> invitedPhones = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> analyticsLogs = new ArrayList<String>();
	private final Map<Long, List<String>> outbox = new HashMap<Long, List<String>>();
	private String lastBaseInfo;

	public XiangceServer(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext(API, this::handleApi);
		server.createContext(IMG, this::handleImg);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getApiHost() {
		return "http://127.0.0.1:" + getPort() + API;
	}

	public String getUploadHost() {
		return "http://127.0.0.1:" + getPort() + IMG;
	}

	/** the bodies the analytics code posted to URL_HOST + "ums" */
	public synchronized List<String> getAnalyticsLogs() {
		return new ArrayList<String>(analyticsLogs);
	}

	/** the baseInfo (the app's stored location) of the last API call, as JSON */
	public synchronized String getLastBaseInfo() {
		return lastBaseInfo;
	}

	/** the push registration id the user uploaded (uploadToken), or null */
	public synchronized String getPushToken(long userId) {
		Acct a = accts.get(userId);
		return a == null ? null : a.pushToken;
	}

	/** the PushMsg JSON strings the server would have pushed to the user since the last call */
	public synchronized List<String> takePushMessages(long userId) {
		List<String> list = outbox.remove(userId);
		return list == null ? new ArrayList<String>() : list;
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(API.length());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if ("ums".equals(name)) {
			synchronized (this) {
				analyticsLogs.add(body);
			}
			send(ex, 200, JSON, "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json;
		synchronized (this) {
			Object answer;
			try {
				lastBaseInfo = String.valueOf(gson.fromJson(body.isEmpty() ? "{}" : body, JsonObject.class).get("baseInfo"));
				answer = name.endsWith(".api") ? call(name.substring(0, name.length() - 4), body.isEmpty() ? "{}" : body,
						cookies(ex), ex.getResponseHeaders()) : null;
			} catch (JsonParseException | NumberFormatException e) {
				answer = error(ERR_INPUT, "参数错误");
			} catch (ApiError e) {
				answer = error(e.code, e.getMessage());
			}
			json = answer == null ? null : gson.toJson(answer);
		}
		if (json == null) {
			send(ex, 404, null, new byte[0]);
		} else {
			send(ex, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object call(String name, String body, Map<String, String> cookies, Headers out) {
		Acct me = accts.get(sessions.get(cookies.get("JSESSIONID")));
		switch (name) {
		case "registerDevice":
			return registerDevice(me, cookies.get("device"), out);
		case "getVerifyCode":
			return getVerifyCode(gson.fromJson(body, GetVerifyCodeRequest.class));
		case "verifyLogin":
			return verifyLogin(gson.fromJson(body, VerifyLoginRequest.class), out);
		case "thirdLogin":
			return thirdLogin(gson.fromJson(body, ThirdLoginRequest.class), out);
		case "checkUpdate":
			return checkUpdate();
		case "feedback":
			return feedback(gson.fromJson(body, FeedbackRequest.class));
		case "setNickname":
			return setNickname(need(me), gson.fromJson(body, SetNicknameRequest.class));
		case "setImage":
			return setImage(need(me), gson.fromJson(body, SetImageRequest.class));
		case "uploadToken":
			return uploadToken(need(me), gson.fromJson(body, UploadTokenRequest.class));
		case "getTeams":
			return getTeams(need(me));
		case "createHome":
			return createHome(need(me), gson.fromJson(body, CreateHomeRequest.class));
		case "modifyHomeName":
			return modifyHomeName(need(me), gson.fromJson(body, ModifyHomeNameRequest.class));
		case "delHome":
			return delHome(need(me), gson.fromJson(body, DelHomeRequest.class));
		case "searchContacts":
			return searchContacts(need(me), gson.fromJson(body, SearchContactsRequest.class));
		case "addContacts":
			return addContacts(need(me), gson.fromJson(body, AddContactsRequest.class));
		case "agreeInvite":
			return agreeInvite(need(me), gson.fromJson(body, AgreeInviteRequest.class));
		case "delContacts":
			return delContacts(need(me), gson.fromJson(body, DelContactsRequest.class));
		case "inviteDownload":
			return inviteDownload(need(me), gson.fromJson(body, InviteDownloadRequest.class));
		case "uploadImg":
			return uploadImg(need(me), gson.fromJson(body, UploadImgRequest.class));
		case "getHomeImgList":
			return getHomeImgList(need(me), gson.fromJson(body, GetHomeImgListRequest.class));
		case "homeImgDetail":
			return homeImgDetail(need(me), gson.fromJson(body, HomeImgDetailRequest.class));
		case "delImgMsg":
			return delImgMsg(need(me), gson.fromJson(body, DelImgMsgRequest.class));
		case "delImage":
			return delImage(need(me), gson.fromJson(body, DelImageRequest.class));
		case "sendComment":
			return sendComment(need(me), gson.fromJson(body, SendCommentRequest.class));
		case "delComment":
			return delComment(need(me), gson.fromJson(body, DelCommentRequest.class));
		case "getImgLeaves":
			return getImgLeaves(need(me), gson.fromJson(body, GetImgLeavesRequest.class));
		case "getSysMsgList":
			return getSysMsgList(need(me));
		default:
			return null;
		}
	}

	// ---- device, login, account

	private RegisterDeviceResponse registerDevice(Acct me, String device, Headers out) {
		if (isEmpty(device) || !devices.contains(device)) {
			device = token();
			devices.add(device);
			setCookie(out, "device", device);
		}
		RegisterDeviceResponse response = new RegisterDeviceResponse();
		if (me != null) {
			response.setUser(self(me));
			response.setUnreadNum(unread(me));
		}
		return response;
	}

	private GetVerifyCodeResponse getVerifyCode(GetVerifyCodeRequest request) {
		String phone = phone(request.getPhone());
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		GetVerifyCodeResponse response = new GetVerifyCodeResponse();
		response.setCode(code);
		return response;
	}

	private VerifyLoginResponse verifyLogin(VerifyLoginRequest request, Headers out) {
		String phone = phone(request.getPhone());
		String code = codes.get(phone);
		refuse(code == null || !code.equals(request.getCode()), ERR_CODE, "验证码错误");
		Long owner = byPhone.get(phone);
		Acct a;
		if (!isEmpty(request.getUserId())) {
			a = accts.get(Long.parseLong(request.getUserId()));
			refuse(a == null, ERR_NOT_FOUND, "用户不存在");
			refuse(owner != null && owner != a.user.getId(), ERR_INPUT, "该手机号已绑定其他账号");
		} else {
			a = owner != null ? accts.get(owner) : newAcct(phone.substring(0, 3) + "****" + phone.substring(7));
		}
		a.user.setPhone(phone);
		byPhone.put(phone, a.user.getId());
		codes.remove(phone);
		login(a, out);
		VerifyLoginResponse response = new VerifyLoginResponse();
		response.setUser(self(a));
		response.setUnreadNum(unread(a));
		return response;
	}

	private ThirdLoginResponse thirdLogin(ThirdLoginRequest request, Headers out) {
		refuse(isEmpty(request.getOpenid()) || isEmpty(request.getType()), ERR_INPUT, "第三方账号信息不完整");
		String key = request.getType() + ":" + request.getOpenid();
		Long id = byOpenid.get(key);
		Acct a = id == null ? null : accts.get(id);
		if (a == null) {
			a = newAcct(isEmpty(request.getNick()) ? "相册用户" : request.getNick());
			if (!isEmpty(request.getImage())) {
				a.user.setImage(image(request.getImage()));
			}
			byOpenid.put(key, a.user.getId());
		}
		login(a, out);
		ThirdLoginResponse response = new ThirdLoginResponse();
		response.setUser(self(a));
		response.setUnreadNum(unread(a));
		response.setVerifyPhone(a.user.getPhone() == null ? 0 : 1);
		return response;
	}

	private SetNicknameResponse setNickname(Acct me, SetNicknameRequest request) {
		refuse(isEmpty(request.getName()), ERR_INPUT, "昵称不能为空");
		me.user.setName(request.getName().trim());
		return ok(SetNicknameResponse.class);
	}

	private SetImageResponse setImage(Acct me, SetImageRequest request) {
		refuse(isEmpty(request.getImageUrl()), ERR_INPUT, "头像地址不能为空");
		me.user.setImage(image(request.getImageUrl()));
		SetImageResponse response = ok(SetImageResponse.class);
		response.setImage(me.user.getImage());
		return response;
	}

	private UploadTokenResponse uploadToken(Acct me, UploadTokenRequest request) {
		refuse(isEmpty(request.getToken()), ERR_INPUT, "推送注册号不能为空");
		me.pushToken = request.getToken();
		return ok(UploadTokenResponse.class);
	}

	private CheckUpdateResponse checkUpdate() {
		CheckUpdateResponse response = new CheckUpdateResponse();
		response.setUpdateModel(UPDATE_MODEL);
		response.setUpdateInfo(Base64.getEncoder().encodeToString(UPDATE_INFO.getBytes(StandardCharsets.UTF_8)));
		return response;
	}

	private FeedbackResponse feedback(FeedbackRequest request) {
		refuse(isEmpty(request.getContent()) || isEmpty(request.getContacts()), ERR_INPUT, "请填写反馈内容和联系方式");
		feedbacks.add(request);
		return ok(FeedbackResponse.class);
	}

	// ---- homes and members

	private GetTeamsResponse getTeams(Acct me) {
		ArrayList<Team> list = new ArrayList<Team>();
		for (HomeRec h : homes.values()) {
			if (h.members.contains(me.user.getId())) {
				Team team = new Team();
				team.setHome(h.home);
				ArrayList<User> users = new ArrayList<User>();
				for (long id : h.members) {
					users.add(accts.get(id).user);
				}
				team.setListUser(users);
				team.setIsAdmin(h.admin == me.user.getId() ? 1 : 0);
				list.add(team);
			}
		}
		GetTeamsResponse response = new GetTeamsResponse();
		response.setListTeam(list);
		return response;
	}

	private CreateHomeResponse createHome(Acct me, CreateHomeRequest request) {
		refuse(isEmpty(request.getName()), ERR_INPUT, "请输入家庭名称");
		HomeRec h = new HomeRec();
		h.home.setId(String.valueOf(++seq));
		h.home.setName(request.getName().trim());
		h.admin = me.user.getId();
		h.members.add(h.admin);
		homes.put(h.home.getId(), h);
		CreateHomeResponse response = new CreateHomeResponse();
		response.setHome(h.home);
		return response;
	}

	private ModifyHomeNameResponse modifyHomeName(Acct me, ModifyHomeNameRequest request) {
		HomeRec h = member(me, request.getHomeId());
		refuse(isEmpty(request.getNewName()), ERR_INPUT, "请输入家庭名称");
		h.home.setName(request.getNewName().trim());
		return ok(ModifyHomeNameResponse.class);
	}

	/** the admin deletes the home, a member leaves it */
	private DelHomeResponse delHome(Acct me, DelHomeRequest request) {
		HomeRec h = member(me, request.getHomeId());
		if (h.admin == me.user.getId()) {
			homes.remove(h.home.getId());
		} else {
			h.members.remove(me.user.getId());
		}
		return ok(DelHomeResponse.class);
	}

	private SearchContactsResponse searchContacts(Acct me, SearchContactsRequest request) {
		Long id = byPhone.get(phone(request.getPhone()));
		SearchContactsResponse response = new SearchContactsResponse();
		response.setUser(id == null ? null : accts.get(id).user);
		return response;
	}

	/** invites the user of the phone into the home: a system message and a type-1 push for the invitee */
	private AddContactsResponse addContacts(Acct me, AddContactsRequest request) {
		HomeRec h = member(me, request.getHomeId());
		Long id = byPhone.get(phone(request.getPhone()));
		refuse(id == null, ERR_NOT_FOUND, "该手机号还没有注册相册");
		refuse(h.members.contains(id), ERR_INPUT, "对方已经是家庭成员");
		Acct to = accts.get(id);
		InviteRec rec = new InviteRec();
		rec.from = me.user.getId();
		rec.to = id;
		rec.homeId = h.home.getId();
		String inviteId = String.valueOf(++seq);
		invites.put(inviteId, rec);
		String text = me.user.getName() + "邀请你加入家庭“" + h.home.getName() + "”";
		Invite invite = new Invite();
		invite.setId(inviteId);
		invite.setUser(me.user);
		invite.setText(text);
		sysMsg(to, "家庭邀请", text, avatar(me.user));
		PushMsg push = pushMsg(JPushReceiver.NOTIFICATION_TYPE_INVITE, "家庭邀请", text);
		push.setInvite(invite);
		push(to, push);
		return ok(AddContactsResponse.class);
	}

	/** the invitee joins the home; the inviter gets a system message and a type-2 push */
	private AgreeInviteResponse agreeInvite(Acct me, AgreeInviteRequest request) {
		InviteRec rec = invites.get(request.getInviteId());
		refuse(rec == null || rec.to != me.user.getId(), ERR_NOT_FOUND, "邀请不存在或已失效");
		invites.remove(request.getInviteId());
		HomeRec h = homes.get(rec.homeId);
		refuse(h == null, ERR_NOT_FOUND, "家庭不存在");
		h.members.add(me.user.getId());
		Acct from = accts.get(rec.from);
		String text = me.user.getName() + "已加入家庭“" + h.home.getName() + "”";
		PushMsg push = pushMsg(JPushReceiver.NOTIFICATION_TYPE_SYSMSG, "加入家庭", text);
		push.setSysMsg(sysMsg(from, "加入家庭", text, avatar(me.user)));
		push(from, push);
		return ok(AgreeInviteResponse.class);
	}

	/** the admin removes a member, or a member removes themself */
	private DelContactsResponse delContacts(Acct me, DelContactsRequest request) {
		HomeRec h = member(me, request.getHomeId());
		long id = Long.parseLong(request.getUserId());
		refuse(h.admin != me.user.getId() && id != me.user.getId(), ERR_FORBIDDEN, "只有管理员可以删除成员");
		refuse(id == h.admin, ERR_INPUT, "不能删除管理员");
		refuse(!h.members.contains(id), ERR_INPUT, "该用户不是家庭成员");
		h.members.remove(id);
		return ok(DelContactsResponse.class);
	}

	private InviteDownloadResponse inviteDownload(Acct me, InviteDownloadRequest request) {
		invitedPhones.add(phone(request.getPhone()));
		return ok(InviteDownloadResponse.class);
	}

	// ---- photos and comments

	/** one image message in each home of listRange */
	private UploadImgResponse uploadImg(Acct me, UploadImgRequest request) {
		refuse(request.getListRange() == null || request.getListRange().isEmpty(), ERR_INPUT, "请选择照片浏览范围");
		ArrayList<Image> images = new ArrayList<Image>();
		if (request.getListImg() != null) {
			for (String url : request.getListImg()) {
				images.add(image(url));
			}
		}
		refuse(images.isEmpty() && isEmpty(request.getText()), ERR_INPUT, "请输入内容");
		ArrayList<HomeRec> range = new ArrayList<HomeRec>();
		for (String homeId : request.getListRange()) {
			range.add(member(me, homeId));
		}
		for (HomeRec h : range) {
			ImgMsg msg = new ImgMsg();
			msg.setId(String.valueOf(++seq));
			msg.setUser(me.user);
			msg.setText(request.getText());
			msg.setTime(String.valueOf(System.currentTimeMillis()));
			msg.setListImg(new ArrayList<Image>(images));
			msg.setListComment(new ArrayList<Comment>());
			h.msgs.add(0, msg);
		}
		return ok(UploadImgResponse.class);
	}

	private GetHomeImgListResponse getHomeImgList(Acct me, GetHomeImgListRequest request) {
		GetHomeImgListResponse response = new GetHomeImgListResponse();
		response.setListImgMsg(member(me, request.getHomeId()).msgs);
		return response;
	}

	private HomeImgDetailResponse homeImgDetail(Acct me, HomeImgDetailRequest request) {
		HomeImgDetailResponse response = new HomeImgDetailResponse();
		response.setImgMsg(imgMsg(me, request.getImgMsgId()));
		return response;
	}

	private DelImgMsgResponse delImgMsg(Acct me, DelImgMsgRequest request) {
		ImgMsg msg = own(me, imgMsg(me, request.getImgMsgId()));
		for (HomeRec h : homes.values()) {
			h.msgs.remove(msg);
		}
		return ok(DelImgMsgResponse.class);
	}

	/** removes one image of the message; the last one takes the message with it */
	private DelImageResponse delImage(Acct me, DelImageRequest request) {
		ImgMsg msg = own(me, imgMsg(me, request.getImgMsgId()));
		String url = request.getImageUrl();
		boolean removed = url != null
				&& msg.getListImg().removeIf(i -> url.equals(i.getImageUrl()) || url.equals(i.getThumbnailUrl()));
		refuse(!removed, ERR_NOT_FOUND, "图片不存在");
		if (msg.getListImg().isEmpty()) {
			for (HomeRec h : homes.values()) {
				h.msgs.remove(msg);
			}
		}
		return ok(DelImageResponse.class);
	}

	/** a comment by the current user; a type-3 push to the photo's author when that is someone else */
	private SendCommentResponse sendComment(Acct me, SendCommentRequest request) {
		ImgMsg msg = imgMsg(me, request.getImgMsgId());
		refuse(isEmpty(request.getText()), ERR_INPUT, "请输入评论内容");
		Comment comment = new Comment();
		comment.setId(String.valueOf(++seq));
		comment.setUser(me.user);
		comment.setText(request.getText());
		comment.setTime(String.valueOf(System.currentTimeMillis()));
		msg.getListComment().add(comment);
		Acct author = accts.get(msg.getUser().getId());
		if (author != me) {
			author.unreadLeaves++;
			PushMsg push = pushMsg(JPushReceiver.NOTIFICATION_TYPE_IMGMSG, "新评论", me.user.getName() + "评论了你的照片：" + request.getText());
			push.setImgMsg(msg);
			push(author, push);
		}
		SendCommentResponse response = new SendCommentResponse();
		response.setComment(comment);
		return response;
	}

	private DelCommentResponse delComment(Acct me, DelCommentRequest request) {
		for (HomeRec h : homes.values()) {
			for (ImgMsg msg : h.msgs) {
				for (Comment c : msg.getListComment()) {
					if (c.getId().equals(request.getCommentId())) {
						refuse(c.getUser() != me.user, ERR_FORBIDDEN, "只能删除自己的评论");
						msg.getListComment().remove(c);
						return ok(DelCommentResponse.class);
					}
				}
			}
		}
		throw new ApiError(ERR_NOT_FOUND, "评论不存在");
	}

	/** others' comments on the current user's photos, newest first, one page; reading marks them read */
	private GetImgLeavesResponse getImgLeaves(Acct me, GetImgLeavesRequest request) {
		ArrayList<Leave> all = new ArrayList<Leave>();
		for (HomeRec h : homes.values()) {
			for (ImgMsg msg : h.msgs) {
				if (msg.getUser() != me.user) {
					continue;
				}
				for (Comment c : msg.getListComment()) {
					if (c.getUser() != me.user) {
						Leave leave = new Leave();
						leave.setImgMsg(msg);
						leave.setUser(c.getUser());
						leave.setText(c.getText());
						leave.setTime(Long.parseLong(c.getTime()));
						all.add(leave);
					}
				}
			}
		}
		all.sort(Comparator.comparingLong(Leave::getTime).reversed());
		int size = request.getPageSize() > 0 ? request.getPageSize() : 20;
		int from = Math.min(Math.max(request.getPageNum() - 1, 0) * size, all.size());
		GetImgLeavesResponse response = new GetImgLeavesResponse();
		response.setListLeave(new ArrayList<Leave>(all.subList(from, Math.min(from + size, all.size()))));
		response.setTotal(all.size());
		me.unreadLeaves = 0;
		return response;
	}

	private GetSysMsgListResponse getSysMsgList(Acct me) {
		GetSysMsgListResponse response = new GetSysMsgListResponse();
		response.setListSysMsg(me.sysMsgs);
		me.unreadSys = 0;
		return response;
	}

	// ---- helpers

	private static Object error(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty(KeyConstants.KEY_RET, 1);
		o.addProperty(KeyConstants.KEY_ERRCODE, code);
		o.addProperty(KeyConstants.KEY_ERRMSG, msg);
		return o;
	}

	private static Acct need(Acct me) {
		refuse(me == null, Constants.ERROR_CODE_RESET_LOGIN, "登录已失效，请重新登录");
		return me;
	}

	private static void refuse(boolean when, int code, String msg) {
		if (when) {
			throw new ApiError(code, msg);
		}
	}

	private HomeRec member(Acct me, String homeId) {
		HomeRec h = homes.get(homeId);
		refuse(h == null, ERR_NOT_FOUND, "家庭不存在");
		refuse(!h.members.contains(me.user.getId()), ERR_FORBIDDEN, "你不是该家庭成员");
		return h;
	}

	/** an image message in one of the user's homes */
	private ImgMsg imgMsg(Acct me, String imgMsgId) {
		for (HomeRec h : homes.values()) {
			for (ImgMsg msg : h.msgs) {
				if (msg.getId().equals(imgMsgId)) {
					member(me, h.home.getId());
					return msg;
				}
			}
		}
		throw new ApiError(ERR_NOT_FOUND, "照片不存在");
	}

	private static ImgMsg own(Acct me, ImgMsg msg) {
		refuse(msg.getUser() != me.user, ERR_FORBIDDEN, "只能删除自己的照片");
		return msg;
	}

	private static String phone(String phone) {
		refuse(phone == null || !phone.trim().matches("1\\d{10}"), ERR_INPUT, "请输入正确的手机号");
		return phone.trim();
	}

	private Acct newAcct(String name) {
		Acct a = new Acct();
		a.user.setId(++seq);
		a.user.setName(name);
		accts.put(a.user.getId(), a);
		return a;
	}

	/** a new session: the uid and JSESSIONID cookies */
	private void login(Acct a, Headers out) {
		String session = token();
		sessions.put(session, a.user.getId());
		setCookie(out, "uid", String.valueOf(a.user.getId()));
		setCookie(out, "JSESSIONID", session);
	}

	/** the user as they see themselves: with the images they uploaded */
	private User self(Acct a) {
		User u = new User();
		u.setId(a.user.getId());
		u.setName(a.user.getName());
		u.setImage(a.user.getImage());
		u.setPhone(a.user.getPhone());
		ArrayList<Image> list = new ArrayList<Image>();
		Set<String> seen = new HashSet<String>();
		for (HomeRec h : homes.values()) {
			for (ImgMsg msg : h.msgs) {
				if (msg.getUser() == a.user) {
					for (Image i : msg.getListImg()) {
						if (seen.add(i.getImageUrl())) {
							list.add(i);
						}
					}
				}
			}
		}
		u.setListImg(list);
		return u;
	}

	private static int unread(Acct a) {
		return a.unreadSys + a.unreadLeaves;
	}

	private static SysMsg sysMsg(Acct to, String title, String text, String imgUrl) {
		SysMsg msg = new SysMsg();
		msg.setTitle(title);
		msg.setText(text);
		msg.setTime(System.currentTimeMillis());
		msg.setImgUrl(imgUrl);
		to.sysMsgs.add(0, msg);
		to.unreadSys++;
		return msg;
	}

	private static PushMsg pushMsg(int type, String title, String text) {
		PushMsg push = new PushMsg();
		push.setType(type);
		push.setTitle(title);
		push.setText(text);
		return push;
	}

	private void push(Acct to, PushMsg push) {
		push.setTime(String.valueOf(System.currentTimeMillis()));
		push.setUnreadNum(unread(to));
		outbox.computeIfAbsent(to.user.getId(), k -> new ArrayList<String>()).add(gson.toJson(push));
	}

	private static Image image(String url) {
		Image image = new Image();
		image.setImageUrl(url);
		image.setThumbnailUrl(url);
		return image;
	}

	private static String avatar(User user) {
		return user.getImage() == null ? null : user.getImage().getThumbnailUrl();
	}

	/** a response class whose only answer is state 1 */
	private static <T> T ok(Class<T> type) {
		try {
			T response = type.getDeclaredConstructor().newInstance();
			type.getMethod("setState", int.class).invoke(response, 1);
			return response;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0) {
						map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
					}
				}
			}
		}
		return map;
	}

	/** all cookies of one response go in ONE Set-Cookie header joined by ", " (Volley's HurlStack keeps only one) */
	private static void setCookie(Headers out, String name, String value) {
		String cookie = name + "=" + value + "; Path=/";
		String before = out.getFirst("Set-Cookie");
		out.set("Set-Cookie", before == null ? cookie : before + ", " + cookie);
	}

	// ---- image store: POST /img/upload?name=<file name> stores the body, GET /img/<key> serves it

	private void handleImg(HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring(IMG.length());
		if ("POST".equals(ex.getRequestMethod()) && "upload".equals(key)) {
			String name = "file";
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String param : query.split("&")) {
					if (param.startsWith("name=") && param.length() > 5) {
						name = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
					}
				}
			}
			byte[] data = ex.getRequestBody().readAllBytes();
			String stored;
			synchronized (this) {
				stored = (++seq) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
				files.put(stored, data);
			}
			JsonObject o = new JsonObject();
			o.addProperty("url", getUploadHost() + stored);
			send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data;
		synchronized (this) {
			data = files.get(key);
		}
		if (data == null || !"GET".equals(ex.getRequestMethod())) {
			send(ex, 404, null, new byte[0]);
		} else {
			String type = URLConnection.guessContentTypeFromName(key);
			send(ex, 200, type != null ? type : "application/octet-stream", data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}
}
