/*
 * Resets a login password by SMS. A 10-digit phone number is refused, while an 11-digit one gets a
 * code from the server. Entering that code opens the account chooser, and the new password then
 * logs in the chosen account.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewPasswordTest extends JobTest {

	@Test
	public void resetsLoginPasswordBySms() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_newpassword);
		NewPassword a = next(login, NewPassword.class);
		type(a, R.id.et_mobileNum, "1380013800");
		click(a, R.id.btn_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_mobileNum, "13800138000");
		click(a, R.id.btn_code);
		waitFor("sms", () -> server.smsCode("13800138000") != null);
		// countdownEnds is handed a step that sets the screen's time field to 0, which is how the
		// code button's countdown is brought to its end.
		countdownEnds(a.findViewById(R.id.btn_code), () -> a.time = 0);
		type(a, R.id.et_code, server.smsCode("13800138000"));
		click(a, R.id.btn_refer);
		// The first screen finishes once the code is accepted; only then is the next screen looked
		// for.
		waitFor("accounts", () -> a.isFinishing());
		NewPassword2 b = next(a, NewPassword2.class);
		// 这个手机的两个账号
		Spinner accounts = b.findViewById(R.id.et_username_spinner);
		assertEquals(3, accounts.getAdapter().getCount());
		type(b, R.id.et_newpassword, "h12345");
		type(b, R.id.et_newpassword2, "h12345");
		click(b, R.id.btn_refer2);
		// The passwords are filled in but no account is chosen, so the account check is what
		// fails.
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		choose(b, R.id.et_username_spinner, "demo2");
		click(b, R.id.btn_refer2);
		waitToast("修改密码成功，请登录");
		assertTrue(b.isFinishing());
		// 新密码能登录
		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.et_userName, "demo2");
		type(again, R.id.et_userPaswd, "h12345");
		click(again, R.id.btn_login);
		waitToast("登录成功！");
		// The new password logs in as the chosen account, demo2, whose sid is 10002.
		assertEquals("10002", App.getmApp().getLoginUser().getSid());
	}
}
