/*
 * Registers a shop through the enroll screen reached from login. It checks the fields the server
 * stored and that login then runs with the new account. A second test shows the form refusing bad
 * input one check at a time.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Activity_enrollTest extends JobTest {

	/**
	 * The password is fixed, while the repeat and the mobile vary so tests can trigger the
	 * mismatch and bad-number checks.
	 */
	private static void fill(Activity_enroll a, String nick, String pswd2, String mobile) {
		type(a, R.id.enroll_username, nick);
		type(a, R.id.enroll_pswd, "m12345");
		type(a, R.id.enroll_pswd2, pswd2);
		type(a, R.id.enroll_title, "玫瑰花坊");
		type(a, R.id.enroll_address, "石牌东路5号");
		type(a, R.id.enroll_linkname, "林玫");
		type(a, R.id.enroll_qq, "123456789");
		type(a, R.id.enroll_mobile, mobile);
	}

	@Test
	public void registersAndLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_enroll);
		Activity_enroll a = next(login, Activity_enroll.class);
		fill(a, "meigui", "m12345", "1370013700");
		click(a, R.id.btn_refer_enroll);
		// A 10-digit mobile is refused before any location is chosen.
		assertEquals("您输入的手机号码不正确！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.enroll_mobile, "13700137000");
		// Chosen in order, because each spinner's list comes from the server after the previous
		// choice.
		choose(a, R.id.spinner_sheng, "广东省");
		choose(a, R.id.spinner_shi, "广州市");
		choose(a, R.id.spinner_xian, "天河区");
		choose(a, R.id.spinner_jie, "五山街道");
		for (int id : new int[] { R.id.spinner_sheng, R.id.spinner_shi, R.id.spinner_xian, R.id.spinner_jie })
			assertTrue(readable(a.findViewById(id)));
		click(a, R.id.btn_refer_enroll);
		waitToast("注册成功！");
		assertTrue(a.isFinishing());
		JSONArray shops = server.state().getJSONArray("shops");
		// The new shop is the last one in the server's list.
		JSONObject s = shops.getJSONObject(shops.length() - 1);
		assertEquals("meigui 玫瑰花坊 林玫 13700137000 广东省 广州市 天河区 五山街道", s.getString("nick") + " " + s.getString("title") + " "
				+ s.getString("linkman") + " " + s.getString("mobile") + " " + s.getString("province") + " " + s.getString("city") + " "
				+ s.getString("area") + " " + s.getString("jiedao"));
		// 回到登录, 账号密码已填好并登录
		shadowOf(login).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("meigui", text(login, R.id.et_userName));
		waitToast("登录成功！");
		assertEquals("玫瑰花坊", App.getmApp().getLoginUser().getShopname());
	}

	@Test
	public void refusesIncompleteForms() {
		Activity_enroll a = start(Activity_enroll.class);
		fill(a, "demo", "m1234", "13700137000");
		click(a, R.id.btn_refer_enroll);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.enroll_pswd2, "m12345");
		// Only a province is chosen, so the city check fails.
		choose(a, R.id.spinner_sheng, "北京市");
		click(a, R.id.btn_refer_enroll);
		assertEquals("请输入所在城市的完整信息！", ShadowToast.getTextOfLatestToast());
		choose(a, R.id.spinner_shi, "北京市");
		choose(a, R.id.spinner_xian, "朝阳区");
		click(a, R.id.btn_refer_enroll);
		// All form checks pass here, and the server's answer keeps the screen open.
		waitToast("该账号已被注册");
		assertFalse(a.isFinishing());
	}
}
