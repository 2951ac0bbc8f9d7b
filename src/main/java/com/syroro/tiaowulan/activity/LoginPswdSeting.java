/*
 * Changes the signed-in user's login password. updatePassword requires a non-empty new password,
 * hashes the old, new and confirmation entries with MD5.createPassword, and posts them with the
 * session id. Success clears all three fields; a server error shows its message.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LoginPswdSeting extends Activity implements OnClickListener {

	private EditText login_pswd_seting, login_new_pswd, login_queren_pswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_pswd_seting);

		initView();
	}

	private void initView() {
		login_pswd_seting = (EditText) findViewById(R.id.login_pswd_seting);
		login_new_pswd = (EditText) findViewById(R.id.login_new_pswd);
		login_queren_pswd = (EditText) findViewById(R.id.login_queren_pswd);

		findViewById(R.id.login_pswd_back).setOnClickListener(this);
		findViewById(R.id.login_pswd_update_tijiao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_pswd_back:
			finish();
			break;
		case R.id.login_pswd_update_tijiao:
			updatePassword();
			break;
		}
	}

	// 提交修改密码
	private void updatePassword() {
		// Only the new password is checked for emptiness. The confirmation is not compared with it
		// here; it is sent alongside it.
		String newpswd=login_new_pswd.getText().toString().trim();
		String newpswd2=login_queren_pswd.getText().toString().trim();
		if (newpswd.isEmpty()) {
			TuSiUtil.showToast(this, "请输入新登录密码！");
			return;
		}
		
		RequestParams params = AsyncHttpUtil.getParams();
		// Needs a logged-in user in App, since the session id is read from it.
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// Hashed the same way login hashes a typed password.
		params.add("oldpwd", MD5.createPassword(login_pswd_seting.getText().toString().trim()));
		params.add("newpwd", MD5.createPassword(newpswd));
		params.add("confirmnewpwd", MD5.createPassword(newpswd2));
		AsyncHttpUtil.post("https://api.shop.example/updatePassword.do", params,
				new OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							TuSiUtil.showToast(LoginPswdSeting.this, "修改成功！");
							login_pswd_seting.setText("");
							login_new_pswd.setText("");
							login_queren_pswd.setText("");
						} else {
							TuSiUtil.showToast(LoginPswdSeting.this, msg);
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(LoginPswdSeting.this, "网络异常...");
					}
				});
	}
}
