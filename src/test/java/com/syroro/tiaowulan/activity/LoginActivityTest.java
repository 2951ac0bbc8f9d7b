/*
 * Drives the login screen against the test server: empty-field checks, a refused password, a good
 * one, what is stored in the "zh_mm" preferences and sent to the server, and automatic login from
 * those stored values on a later start. A second test makes the shop vanish on the server between
 * login and the phone-info upload. A third seeds the preferences directly. The stored "islogin"
 * flag decides between only filling in the saved name and logging straight in.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.MD5;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {

	@Test
	public void logsInAndOpensMain() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		// Both fields are empty here. The user-name check comes first, so the password prompt
		// shows only after a name is typed.
		click(a, R.id.btn_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_userName, "demo");
		click(a, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_userPaswd, "wrong");
		click(a, R.id.btn_login);
		waitToast("账号或密码错误");
		// A refused password must leave no logged-in user behind.
		assertTrue(App.getmApp().getLoginUser() == null);
		type(a, R.id.et_userPaswd, "123456");
		click(a, R.id.btn_login);
		waitToast("登录成功！");
		assertEquals("示例花店", App.getmApp().getLoginUser().getShopname());
		SharedPreferences sp = a.getSharedPreferences("zh_mm", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("islogin", false));
		// 不存明文密码, 存登录时发的MD5
		assertEquals("demo/" + MD5.createPassword("123456"), sp.getString("name", "") + "/" + sp.getString("psw", ""));
		// 手机信息存到服务器
		assertEquals(Build.MODEL, server.state().getJSONArray("shops").getJSONObject(0).getJSONObject("mobileinfo").getString("model"));
		next(a, MainActivity.class);
		// 再启动应用, 用存的登录自动登录
		App.getmApp().exit();
		ShouYeActivity hub = start(ShouYeActivity.class);
		waitFor("auto-login", () -> "示例花店".equals(text(hub, R.id.a_shouye_nick)));
	}

	@Test
	public void showsRefusedMobileInfo() throws Exception {
		// 登录后、上传手机信息前, 服务器上这个商家没了
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			if (req.getRequestLine().getUri().endsWith("/saveMobileInfo.do"))
				server.state().optJSONArray("shops").optJSONObject(0).remove("sid");
		});
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_userName, "demo");
		type(a, R.id.et_userPaswd, "123456");
		click(a, R.id.btn_login);
		waitToast("商家不存在");
		// After that failure the login screen must not start any other screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void usesSavedLogin() {
		SharedPreferences sp = App.getmApp().getSharedPreferences("zh_mm", Context.MODE_PRIVATE);
		// Saves the name and the password hash but no "islogin" flag.
		sp.edit().putString("name", "demo").putString("psw", MD5.createPassword("123456")).commit();
		LoginActivity a = start(LoginActivity.class);
		assertEquals("demo", text(a, R.id.et_userName));
		// Without the flag only the name is filled in, and the password field stays empty.
		assertEquals("", text(a, R.id.et_userPaswd));
		// 记着登录: 直接登录
		sp.edit().putBoolean("islogin", true).commit();
		LoginActivity b = start(LoginActivity.class);
		waitToast("登录成功！");
		next(b, MainActivity.class);
	}
}
