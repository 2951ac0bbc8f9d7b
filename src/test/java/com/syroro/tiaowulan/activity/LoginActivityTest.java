package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {

	@Test
	public void logsInAndOpensMain() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.btn_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_userName, "demo");
		type(a, R.id.et_userPaswd, "wrong");
		click(a, R.id.btn_login);
		waitFor("refusal", () -> ShadowToast.shownToastCount() == 2);
		assertTrue(App.getmApp().getUser_2() == null);
		type(a, R.id.et_userPaswd, "123456");
		click(a, R.id.btn_login);
		waitToast("登录成功！");
		assertEquals("示例花店", App.getmApp().getUser_2().getShopname());
		assertTrue(a.getSharedPreferences("zh_mm", Context.MODE_PRIVATE).getBoolean("islogin", false));
		next(a, MainActivity.class);
	}
}
