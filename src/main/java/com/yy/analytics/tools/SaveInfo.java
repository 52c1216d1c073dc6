/*
 * Appends a batch of event lines to the cache file and then runs an upload pass on the same
 * thread. It extends Thread, but PostEventController posts it to a Handler, so run executes on
 * that handler's thread. It returns without writing when external storage is not mounted or the
 * write permission is missing.
 */
package com.yy.analytics.tools;

import static com.yy.analytics.common.UmsConstants.LOG_TAG;
import static com.yy.analytics.common.UmsConstants.UMS_DEBUG;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.yy.analytics.common.CommonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SaveInfo extends Thread {

	ArrayList<String> lines;
	public String filePath;
	public Context context;

	public SaveInfo(Context context, String filePath, ArrayList<String> lines) {
		this.lines = lines;
		this.filePath = filePath;
		this.context = context;
	}

	public void run() {
		super.run();
		boolean isLeave = true;

		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					|| !CommonUtil.checkPermissions(context,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return;
			}

			// 打开文件并写入
			File umsFile = new File(filePath);
			if (umsFile.exists()) {
				if (UMS_DEBUG) {
					Log.d(LOG_TAG, "path: " + umsFile.getAbsolutePath());
				}

			} else {
				File parent = umsFile.getParentFile();
				// Missing parent directories are made first, because createNewFile would otherwise
				// throw an IOException.
				if (!parent.isFile() && !parent.exists()) {
					parent.mkdirs();
				}
				umsFile.createNewFile();
				if (UMS_DEBUG)
					Log.d(LOG_TAG, "No path");
			}

			// 写文件
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(umsFile, true), "utf-8");
			// The underlying stream is opened in append mode, so earlier lines not yet uploaded
			// are kept, and each event is added as its own line.
			BufferedWriter bw = new BufferedWriter(writer);

			try {
				for (String line : lines) {
					bw.write(line);
					bw.newLine();
				}
			} finally {
				bw.close();
				writer.close();
			}

			// 判断是否上传
			int len = lines.size();
			// Example: a batch whose last line contains "leave" anywhere in its JSON uploads with
			// isBackground true. An empty batch gives false.
			if (len > 0 && lines.get(len - 1).contains("leave")) {
				isLeave = true;
			} else {
				isLeave = false;
			}
			if (UMS_DEBUG)
				Log.d(LOG_TAG, "isLeave =========>>>>>>>>>>>>>>> " + isLeave);

			// 转发数据
			Thread getInfo = new GetInfoFromFile(context, isLeave);
			// run is called directly, so no new thread starts and the upload blocks this one.
			getInfo.run();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
