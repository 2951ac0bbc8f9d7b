/*
 * Covers both ways of changing the shop's payment password: with the old password, and by SMS code
 * after switching to the forgot view. Each test compares the first shop's stored paypwd in the
 * server state with MD5.createPassword of the new password, so the client must hash it the same
 * way. open() logs in and reaches the screen from the main screen's tab.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZhiFuPswdSetingTest extends JobTest {

	private ZhiFuPswdSeting open() {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		click(m, R.id.me_zhifu_pswd_seting);
		return next(m, ZhiFuPswdSeting.class);
	}

	private String payPwd() throws Exception {
		return server.state().getJSONArray("shops").getJSONObject(0).getString("paypwd");
	}

	@Test
	public void changesWithOldPassword() throws Exception {
		ZhiFuPswdSeting a = open();
		type(a, R.id.zhifu_pswd, "654321");
		type(a, R.id.zhifu_new_pswd, "11223");
		click(a, R.id.zhifu_pswd_update_tijiao);
		// Five digits is refused on the device, so the toast is read at once with no wait.
		assertEquals("请输入6位纯数字的新密码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.zhifu_new_pswd, "112233");
		type(a, R.id.zhifu_queren_pswd, "112233");
		click(a, R.id.zhifu_pswd_update_tijiao);
		waitToast("修改成功！");
		// The old-password field is cleared after a successful change.
		assertEquals("", text(a, R.id.zhifu_pswd));
		assertEquals(MD5.createPassword("112233"), payPwd());
	}

	@Test
	public void forgotResetsBySms() throws Exception {
		ZhiFuPswdSeting a = open();
		click(a, R.id.zhifu_pswd_qiehuan);
		assertTrue(a.findViewById(R.id.zhifu_pswd_wangji).isShown());
		// Twelve digits is refused before any SMS request is made.
		type(a, R.id.zhifu_pswd_mobile, "138001380001");
		click(a, R.id.zhifu_pswd_getcode);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.zhifu_pswd_mobile, "13800138000");
		click(a, R.id.zhifu_pswd_getcode);
		// The server keeps the last code per mobile; the test reads it back to type it in.
		waitFor("sms", () -> server.smsCode("13800138000") != null);
		countdownEnds(a.findViewById(R.id.zhifu_pswd_getcode), () -> a.time = 0);
		type(a, R.id.zhifu_pswd_code, server.smsCode("13800138000"));
		type(a, R.id.zhifu_pswd_wj_newpswd, "445566");
		type(a, R.id.zhifu_pswd_qrpswd, "445566");
		click(a, R.id.zhifu_pswd_wangji_tijiao);
		waitToast("修改成功！");
		assertEquals(MD5.createPassword("445566"), payPwd());
		// 返回先回到用旧密码修改, 再关闭
		click(a, R.id.zhifu_pswd_back);
		// Back from the forgot view returns to the old-password view instead of closing.
		assertTrue(a.findViewById(R.id.zhifu_pswd_update).isShown());
		click(a, R.id.zhifu_pswd_back);
		assertTrue(a.isFinishing());
	}
}
