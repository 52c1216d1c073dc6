/*
 * Builds a Volley request that sends an optional UTF-8 JSON body with the caller's headers and
 * priority, then turns the reply into an instance of the given class with Gson.
 * parseNetworkResponse first stores session cookies from Set-Cookie in BasePreferences and only
 * then decodes the body. A JSON object whose ret is outside the two OK codes becomes a VolleyError
 * carrying errcode or ret and errmsg. Malformed JSON and mismatched field types become ParseError.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.BasePreferences;
import com.app.constants.Constants;
import com.app.constants.KeyConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * POST JSON请求，用Gson把返回结果解析成指定的类。
 * 服务器的错误返回 {"ret":非0,"errcode":N,"errmsg":"..."} 转为带错误码和错误信息的VolleyError；
 * 服务器设置的会话Cookie（device、uid、JSESSIONID）保存到BasePreferences。
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Package-private so that StringRequest reuses the same content type and charset for its JSON
	 * bodies.
	 */
	static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";
	static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final Gson sGson = new Gson();
	private final String mRequestBody;
	private final Class<T> mClazz;
	private final Map<String, String> mHeaders;
	private final Response.Listener<T> mListener;
	private final Priority mPriority;

	public GsonRequest(int method, String url, String requestBody, Class<T> clazz,
			Map<String, String> headers, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority priority) {
		super(method, url, errorListener);
		mRequestBody = requestBody;
		mClazz = clazz;
		mHeaders = headers;
		mListener = listener;
		mPriority = priority;
		// POST的返回结果随请求体变化，不能按url缓存
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mRequestBody != null ? mRequestBody.getBytes(UTF_8) : null;
	}

	@Override
	public Priority getPriority() {
		return mPriority != null ? mPriority : super.getPriority();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Runs before parsing, so cookies are saved even when the body turns out to be a server
		// error or invalid JSON.
		saveCookies(response.headers);
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			JsonElement element = JsonParser.parseString(json);
			if (element.isJsonObject()) {
				JsonObject obj = element.getAsJsonObject();
				// A missing ret counts as success, so plain objects without it go straight to
				// Gson.
				int ret = obj.has(KeyConstants.KEY_RET) ? obj.get(KeyConstants.KEY_RET).getAsInt()
						: Constants.ERROR_CODE_OK_0;
				if (ret != Constants.ERROR_CODE_OK_0 && ret != Constants.ERROR_CODE_OK_200) {
					int errorCode = obj.has(KeyConstants.KEY_ERRCODE)
							? obj.get(KeyConstants.KEY_ERRCODE).getAsInt() : 0;
					String errorMsg = obj.has(KeyConstants.KEY_ERRMSG)
							? obj.get(KeyConstants.KEY_ERRMSG).getAsString() : null;
					// errcode wins only when present and non-zero; for {"ret":5,"errcode":0} the
					// error code is 5, and with no errmsg getErrorMsg falls back to its generic
					// text.
					return Response.error(new VolleyError(errorCode != 0 ? errorCode : ret, errorMsg));
				}
			}
			// Arrays and primitives skip the ret check; the null cache entry means nothing is kept
			// for reuse.
			return Response.success(sGson.fromJson(element, mClazz), null);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (RuntimeException e) {
			// JSON格式错误或字段类型不符
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/**
	 * 保存Set-Cookie中的会话Cookie，存为"name=value"（RequestManager原样拼进Cookie请求头）；
	 * 值为空或Max-Age不大于0时清除。一个Set-Cookie头里可有多个用逗号分隔的Cookie。
	 */
	private static void saveCookies(Map<String, String> headers) {
		String setCookie = headers != null ? headers.get("Set-Cookie") : null;
		if (setCookie == null) {
			return;
		}
		BasePreferences pref = BasePreferences.getInstance();
		// 只在后面紧跟"name="的逗号处分开，Expires日期里的逗号不分
		for (String cookie : setCookie.split(",(?=\\s*[^;,=\\s]+=)")) {
			String[] parts = cookie.split(";");
			// Skips pieces with no '=' or an empty name, such as "=abc".
			int index = parts[0].indexOf('=');
			if (index <= 0) {
				continue;
			}
			String name = parts[0].substring(0, index).trim();
			String value = parts[0].substring(index + 1).trim();
			boolean isClear = value.length() == 0;
			for (int i = 1; i < parts.length; i++) {
				String attr = parts[i].trim().toLowerCase(Locale.US);
				// Only a positive integer keeps the cookie: "max-age=3600" keeps it, while
				// "max-age=0" or "max-age=-1" clears it.
				if (attr.startsWith("max-age=") && !attr.substring(8).trim().matches("0*[1-9]\\d*")) {
					isClear = true;
				}
			}
			// An empty string is what marks a cleared cookie in the preferences.
			String stored = isClear ? "" : name + "=" + value;
			if ("device".equals(name)) {
				pref.setDeviceCookie(stored);
			} else if ("uid".equals(name)) {
				pref.setUidCookie(stored);
			} else if ("JSESSIONID".equals(name)) {
				pref.setJsessionCookie(stored);
			}
		}
	}
}
