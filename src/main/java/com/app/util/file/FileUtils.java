/*
 * Static helpers for the app cache directory, asset text, file names and size labels;
 * initCacheFile and the recorder both build on getDiskCacheDir.
 */
package com.app.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	/** 音频缓存子目录（PlaySound下载到这里） */
	private static final String DIR_AUDIO = "audio";

	/**
	 * 创建缓存目录
	 */
	public static void initCacheFile(Context context) {
		// mkdirs returns false when the directory already exists, and that result is ignored.
		new File(getDiskCacheDir(context), DIR_AUDIO).mkdirs();
	}

	/**
	 * 缓存目录：SD卡可用时用外部缓存目录，否则用内部缓存目录
	 */
	public static File getDiskCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can still return null while storage is mounted; the next line
			// then falls back to the internal cache dir.
			dir = context.getExternalCacheDir();
		}
		return dir != null ? dir : context.getCacheDir();
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1, so the whole path is returned; a trailing slash
		// gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 读取assets中的文本文件
	 * 
	 * @param isLineBreak 是否保留换行
	 * @return 文件内容，读取失败时为""
	 */
	public static String getFromAssets(Context context, String fileName, boolean isLineBreak) {
		StringBuilder result = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
					// readLine strips line endings; with isLineBreak set, every line, the last
					// included, gets one '\n'.
					if (isLineBreak) {
						result.append('\n');
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// The exception is only printed, and the builder keeps whatever lines were appended
			// before it.
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 文件大小显示，如“1.5MB”
	 */
	public static String formatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB: 1536 gives 1.5, so
		// "1.5KB", and 0 stays "0B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + units[unit];
	}
}
