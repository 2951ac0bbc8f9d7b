/*
 * Builds signed request parameters and sends POSTs through the app's shared async client, turning
 * each reply into a JSON callback or an error code. Every URL used here and in the image, download
 * and upload helpers passes through getServerUrl, so one system property can send them all to
 * another server.
 */
package com.syroro.tiaowulan.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syroro.tiaowulan.App;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

public class AsyncHttpUtil {

	public interface OnAsyncHttpCallBack {
		// 返回的JSON(主线程)
		void isOk(JSONObject json);

		// HTTP状态码,无应答为0
		void isNo(int code);
	}

	// 带签名的公共参数
	public static RequestParams getParams() {
		// Seconds since the epoch; the same value goes into timestamp and into the sign, keeping
		// the two in step.
		long time = System.currentTimeMillis() / 1000;
		RequestParams params = getParamsToShouYin(time + "");
		params.put("sign", MD5Util.getMD5(time));
		return params;
	}

	// 收银公共参数(jsonkey, encrypt, keysign由调用者添加)
	public static RequestParams getParamsToShouYin(String time) {
		RequestParams params = new RequestParams();
		params.put("appkey", MD5Util.APP_KEY);
		params.put("signature_method", "md5");
		params.put("timestamp", time);
		return params;
	}

	public static void post(String url, RequestParams params, final OnAsyncHttpCallBack callBack) {
		App.getmApp().getmHttpClient().post(getServerUrl(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject json;
				try {
					json = new JSONObject(new String(body, StandardCharsets.UTF_8));
				} catch (Exception e) {
					// A successful reply whose body is not JSON is reported as failure with its
					// status, e.g. isNo(200).
					callBack.isNo(statusCode);
					return;
				}
				callBack.isOk(json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				callBack.isNo(statusCode);
			}
		});
	}

	/**
	 * 系统属性 tiaowulan.server (如 http://127.0.0.1:8080) 设置时, http(s)地址改发到该服务器,
	 * 保留路径和参数; 未设置时原样返回
	 */
	public static String getServerUrl(String url) {
		String server = System.getProperty("tiaowulan.server");
		if (server == null || server.isEmpty() || url == null
				|| !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		int start = url.indexOf("://") + 3;
		int path = url.indexOf('/', start);
		int query = url.indexOf('?', start);
		if (path < 0 || (query >= 0 && query < path)) {
			path = query;
		}
		String rest = path < 0 ? "" : url.substring(path);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (rest.startsWith("/") ? rest : "/" + rest);
	}
}
