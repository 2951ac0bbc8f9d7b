/*
 * Changes the login password from the "me" tab. Filling in only the old password is refused on the
 * screen, and a wrong old password is refused by the server. The right old password stores the MD5
 * of the new one on the server.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginPswdSetingTest extends JobTest {

	@Test
	public void changesLoginPassword() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		click(m, R.id.me_login_pswd_seting);
		LoginPswdSeting a = next(m, LoginPswdSeting.class);
		type(a, R.id.login_pswd_seting, "123456");
		click(a, R.id.login_pswd_update_tijiao);
		// The old password alone is not enough: the new-password field is checked before anything
		// is sent.
		assertEquals("请输入新登录密码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_pswd_seting, "654321");
		type(a, R.id.login_new_pswd, "n12345");
		type(a, R.id.login_queren_pswd, "n12345");
		click(a, R.id.login_pswd_update_tijiao);
		waitToast("原密码错误");
		type(a, R.id.login_pswd_seting, "123456");
		click(a, R.id.login_pswd_update_tijiao);
		waitToast("修改成功！");
		// After a successful change the new-password field is cleared.
		assertEquals("", text(a, R.id.login_new_pswd));
		assertEquals(MD5.createPassword("n12345"), server.state().getJSONArray("shops").getJSONObject(0).getString("pwd"));
	}
}
