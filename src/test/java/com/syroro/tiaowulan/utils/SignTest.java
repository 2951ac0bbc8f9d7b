/*
 * Checks the password MD5 and both signatures, each the MD5 of the app key, then the JSON key if
 * present, then the timestamp, and checks how getServerUrl rewrites URLs once tiaowulan.server is
 * set.
 */
package com.syroro.tiaowulan.utils;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.Test;

public class SignTest {

	@After
	public void clearServer() {
		System.clearProperty("tiaowulan.server");
	}

	@Test
	public void passwordHashAndSignatures() {
		assertEquals("e14fcd72fc01736928c70c08a0328de5", MD5.createPassword("123456"));
		assertEquals(MD5.createPassword("YOUR_APP_KEY1700000000"), MD5Util.getMD5(1700000000L));
		assertEquals(MD5.createPassword("YOUR_APP_KEYe30=1700000000"), MD5Util.getMD5ToShouYinKeyJson("e30=", "1700000000"));
		String params = AsyncHttpUtil.getParams().toString();
		// The timestamp is read back out of the built params so that the expected sign can be
		// recomputed from it.
		String time = params.replaceAll(".*timestamp=(\\d+).*", "$1");
		assertEquals(MD5Util.getMD5(Long.parseLong(time)), params.replaceAll(".*sign=(\\w+).*", "$1"));
		RequestParams shouyin = AsyncHttpUtil.getParamsToShouYin("1700000000");
		assertEquals(true, shouyin.toString().contains("timestamp=1700000000"));
	}

	@Test
	public void serverSettingKeepsPathAndQuery() {
		String url = "http://203.0.113.6:7080/saveOrder.do?a=1&b=2";
		assertEquals(url, AsyncHttpUtil.getServerUrl(url));
		System.setProperty("tiaowulan.server", "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/saveOrder.do?a=1&b=2", AsyncHttpUtil.getServerUrl(url));
		assertEquals("http://127.0.0.1:8080/app/img/shareimg.jpg",
				AsyncHttpUtil.getServerUrl("https://openapi.app.example/app/img/shareimg.jpg"));
		// A host with no path gains a slash before its query, while file URLs stay as they are.
		assertEquals("http://127.0.0.1:8080/?x=1", AsyncHttpUtil.getServerUrl("http://api.example?x=1"));
		assertEquals("file:///sdcard/a.jpg", AsyncHttpUtil.getServerUrl("file:///sdcard/a.jpg"));
	}
}
