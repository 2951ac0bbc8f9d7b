/*
 * Builds request signatures as the MD5 hex of APP_KEY followed by the decimal timestamp, or by
 * jsonkey and then time.
 */
package com.syroro.tiaowulan.utils;

public class MD5Util {

	static final String APP_KEY = "YOUR_APP_KEY";

	// 请求签名: md5(appkey + timestamp)
	public static String getMD5(long timestamp) {
		return MD5.createPassword(APP_KEY + timestamp);
	}

	// 收银请求签名: md5(appkey + jsonkey + time)
	public static String getMD5ToShouYinKeyJson(String jsonkey, String time) {
		return MD5.createPassword(APP_KEY + jsonkey + time);
	}
}
