/*
 * Application subclass holding process-wide state: a static self reference set in onCreate, a
 * static logged-in User whose non-null value means logged in, and one shared AsyncHttpClient.
 * onCreate must run before getmApp or getmHttpClient return non-null. It sets up the client and
 * starts the image cache, push and share SDKs. It also offers a connectivity check and a date
 * formatter that needs no instance.
 */
package com.syroro.tiaowulan;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.syroro.tiaowulan.entity.User;
import com.syroro.tiaowulan.utils.ImageTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class App extends Application {

	/**
	 * Null until Android calls onCreate on the application object.
	 */
	private static App mApp;

	/**
	 * Static, so the login outlives any activity for as long as the process lives; isLogin tests
	 * it and exit clears it.
	 */
	private static User user;

	private AsyncHttpClient mHttpClient;

	public static App getmApp() {
		return mApp;
	}

	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		App.user = user;
	}

	public AsyncHttpClient getmHttpClient() {
		return mHttpClient;
	}

	public void setmHttpClient(AsyncHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		// 初始化网络请求
		mHttpClient = new AsyncHttpClient() {
			// 每个请求用自己的上下文: 共用一个时, 同时发的请求会用到别的请求已放回的连接而失败
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// A BasicHttpContext with the shared context as parent: lookups fall back to the
				// shared attributes, while writes stay in this request's own context.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		// Milliseconds, so 15 000 means 15 seconds.
		mHttpClient.setTimeout(15_000);
		// 初始化网络图片缓存库
		ImageTools.initImageLoader(this);
		// 初始化推送SDK
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// 初始化第三方分享SDK
		ShareSDK.initSDK(this);
	}

	/**
	 * 是否登录
	 */
	public boolean isLogin() {
		if (user != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清空数据，下次需要重新登录
	 */
	public void exit() {
		user = null;
	}

	/**
	 * 判断是否联网
	 */
	public boolean isLianWang() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {// 可根据需要自行截取数据显示

		// Built on each call because SimpleDateFormat is not thread-safe; the output is ten
		// characters (four-digit year, then zero-padded month and day) in the device's default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.format(date);

	}

}
