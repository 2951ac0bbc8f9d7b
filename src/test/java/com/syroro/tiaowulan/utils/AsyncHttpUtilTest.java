/*
 * Checks that two overlapping posts both reach isOk. An interceptor on the app's DefaultHttpClient
 * holds the first request until go opens, and the second request is sent meanwhile and must answer
 * first. The first request is then released, and two answers are expected.
 */
package com.syroro.tiaowulan.utils;

import static org.junit.Assert.assertEquals;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

public class AsyncHttpUtilTest extends JobTest {

	// 一个请求还在准备时, 另一个已答完并放回了连接: 两个都要答到 (如打开界面时同时发的几个请求)
	@Test
	public void requestsAtOnceAreAllAnswered() throws InterruptedException {
		login();
		CountDownLatch first = new CountDownLatch(1), go = new CountDownLatch(1);
		AtomicInteger n = new AtomicInteger(), ok = new AtomicInteger();
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			// Only the first request seen gets 0 here and blocks; later requests pass straight
			// through.
			if (n.getAndIncrement() == 0) {
				first.countDown();
				try {
					go.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}, 0);
		AsyncHttpUtil.OnAsyncHttpCallBack back = new AsyncHttpUtil.OnAsyncHttpCallBack() {
			public void isOk(JSONObject json) {
				ok.incrementAndGet();
			}

			public void isNo(int code) {
			}
		};
		AsyncHttpUtil.post("https://api.shop.example/getMemberInfo.do", AsyncHttpUtil.getParams(), back);
		first.await(15, TimeUnit.SECONDS);
		AsyncHttpUtil.post("https://api.shop.example/getMemberInfo.do", AsyncHttpUtil.getParams(), back);
		// Just one answer can arrive now, because the first request is still held in the
		// interceptor.
		waitFor("second answer", () -> ok.get() == 1);
		go.countDown();
		settle();
		assertEquals(2, ok.get());
	}
}
