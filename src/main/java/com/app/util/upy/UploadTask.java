/*
 * Runs uploads on the AsyncTask worker thread and delivers results on the main thread. The type of
 * the first argument picks the mode: a List uploads each path in order and stops at the first
 * failure, and a String uploads one file. Each file goes through upload, which streams its raw
 * bytes and reads the address from the JSON reply.
 */
package com.app.util.upy;

import android.os.AsyncTask;

import com.app.constants.ConfigConstants;
import com.app.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传图片到图片服务器（ConfigConstants.URL_UPLOAD_HOST）。
 * execute(ArrayList&lt;String&gt;)：逐个上传，每传完一个回调uploadIndex(序号从1开始)，
 * 最后回调onUpload(图片地址列表，有一张失败时为null)；
 * execute(String)：回调onUpload(图片地址，失败时为"")。回调都在主线程。
 * 协议：POST 文件内容到 URL_UPLOAD_HOST + "upload?name=" + 文件名，返回 {"url":"图片地址"}。
 */
public class UploadTask extends AsyncTask<Object, Integer, Object> {

	public interface IUploadOkListener {

		void onUpload(Object data);

		void uploadIndex(int index);
	}

	private final IUploadOkListener mListener;

	/**
	 * @param type 上传类型，目前只有图片一种，不影响上传
	 */
	public UploadTask(int type, IUploadOkListener listener) {
		mListener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (params[0] instanceof List<?>) {
			List<?> paths = (List<?>) params[0];
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = 0; i < paths.size(); i++) {
				String url = upload((String) paths.get(i));
				// Returns null at once on a failure, so later files are not sent; files already
				// uploaded are not undone.
				if (url.length() == 0) {
					return null;
				}
				urls.add(url);
				// Progress is the count of finished files, so uploadIndex receives 1 after the
				// first file.
				publishProgress(i + 1);
			}
			return urls;
		}
		return upload((String) params[0]);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener != null) {
			mListener.uploadIndex(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mListener != null) {
			mListener.onUpload(result);
		}
	}

	/**
	 * 上传一个文件
	 * 
	 * @return 图片地址，失败时为""
	 */
	private String upload(String path) {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			URL url = new URL(ConfigConstants.URL_UPLOAD_HOST + "upload?name="
					+ URLEncoder.encode(file.getName(), "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The body is written before the response code is read; closing the output stream
			// completes the request body.
			OutputStream os = conn.getOutputStream();
			InputStream is = new FileInputStream(file);
			try {
				copy(is, os);
			} finally {
				is.close();
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// optString returns "" when the url key is missing, and callers treat that the same as
			// a failed upload.
			return new JSONObject(body.toString("UTF-8")).optString("url", "");
		} catch (Exception e) {
			LogUtils.e(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
