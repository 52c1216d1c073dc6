/*
 * Decodes Base64 text with the platform decoder's default flags.
 */
package com.app.util.string;

/**
 * Base64解码（服务器返回的更新说明等）
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
