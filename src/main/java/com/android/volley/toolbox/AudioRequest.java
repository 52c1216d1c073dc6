package com.android.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRequest extends Request<String> {

	/** 同一时间只会有一个请求执行解析 */
	private static final Object sDecodeLock = new Object();
	private final Response.Listener<String> mListener;
	private File mDownloadFile;

	public AudioRequest(RequestQueue requestQueue, String url,
			String save_path, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		VolleyLog.d("doParse下载音频路径：" + url);
		String fileName = getFileName(url);
		VolleyLog.d("doParse文件名称：" + fileName);
		mDownloadFile = new File(save_path, fileName);
		if (!mDownloadFile.exists()) {
			try {
				boolean isOk = mDownloadFile.createNewFile();
				VolleyLog.d("doParse创建要下载的文件：" + isOk);
			} catch (IOException e) {
				e.printStackTrace();
			}
			requestQueue.add(this);
			VolleyLog.d("doParse联网获取音频数据1");
		} else {
			long filesize = mDownloadFile.length();
			VolleyLog.d("doParse本地已保存的文件大小：" + filesize);
			if (filesize > 0l) {
				if (null != mListener) {
					String absolutePath = mDownloadFile.getAbsolutePath();
					VolleyLog.d("doParse返回本地文件路径：" + absolutePath);
					mListener.onResponse(absolutePath);
				}
			} else {
				requestQueue.add(this);
				VolleyLog.d("doParse联网获取音频数据2");
			}
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parseResponse;
		synchronized (sDecodeLock) {
			try {
				parseResponse = doParse(response);
			} catch (OutOfMemoryError e) {
				VolleyLog.e("Caught OOM for %d byte image, url=%s",
						response.data.length, getUrl());
				parseResponse = Response.error(new ParseError(e));
			}
		}
		return parseResponse;
	}

	private Response<String> doParse(NetworkResponse response) {
		byte[] data = response.data;
		String absolutePath = "";
		if (null != data) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mDownloadFile, false);
				fos.write(data);
				fos.flush();
				fos.close();
				absolutePath = mDownloadFile.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return TextUtils.isEmpty(absolutePath) ? Response
				.error(new ParseError(response)) : Response.success(
				absolutePath, HttpHeaderParser.parseCacheHeaders(response));
	}

	public static String getFileName(String path) {
		return !TextUtils.isEmpty(path) ? path.substring(path
				.lastIndexOf(File.separator) + 1) : "";
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
