/*
 * Signs the user in, either automatically at start when an earlier login was saved or when the
 * login button is pressed. login checks the fields and posts the name and hashed password. On
 * success it stores a User in App, saves the credentials and calls upUserInfo. Only when that
 * second request succeeds does the screen open MainActivity and finish. Registration is opened for
 * a result, so a new account's name and password can be filled in and logged in straight away.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.User;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText et_userName;
	private EditText et_pswd;
	private RelativeLayout rl_userName, rl_pswd;
	/**
	 * Preference file name and keys for the saved user name, the saved password hash and the flag
	 * that makes the next start log in automatically.
	 */
	public static final String NAME = "name", PSW = "psw", TWL_LOGIN = "zh_mm",
			ISTWL_LOGIN = "islogin";
	private SharedPreferences sp;
	/**
	 * Read once in onCreate from the saved flag; login uses it to tell whether the password field
	 * already holds a stored hash.
	 */
	private boolean isLogin;
	private String etUserName, etPswd;
	private ShapeLoadingDialog pd;
	private final int enrollCode = 1;
	/**
	 * Stays 0 if the package lookup fails; it is sent to the server in upUserInfo.
	 */
	private  int  version; // 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = getSharedPreferences(TWL_LOGIN, MODE_PRIVATE);
		isLogin = this.sp.getBoolean(ISTWL_LOGIN, false);

		initView();
		// With the flag set, both fields are refilled from storage and login runs at once.
		// Otherwise only the name is refilled and the user types the password.
		if (isLogin) {
			et_userName.setText(sp.getString(NAME, ""));
			et_pswd.setText(sp.getString(PSW, ""));
			login();
		} else {
			et_userName.setText(sp.getString(NAME, ""));
		}
	}

	private void initView() {
		rl_userName = (RelativeLayout) this
				.findViewById(R.id.relative_username);
		rl_pswd = (RelativeLayout) this.findViewById(R.id.relative_pswd);
		et_userName = (EditText) this.findViewById(R.id.et_userName);
		et_pswd = (EditText) this.findViewById(R.id.et_userPaswd);
		et_userName.setOnFocusChangeListener(ofcl);
		et_pswd.setOnFocusChangeListener(ofcl);

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_enroll).setOnClickListener(this);
		findViewById(R.id.tv_newpassword).setOnClickListener(this);
		JPushInterface.init(getApplicationContext());

		// 获取版本号
		try {
			version = this.getPackageManager().getPackageInfo("com.syroro.tiaowulan", 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the row around the focused field as selected and clears the other row, so only one row
	 * is highlighted.
	 */
	OnFocusChangeListener ofcl = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == et_userName && hasFocus) {
				rl_pswd.setSelected(false);
				rl_userName.setSelected(true);
			}
			if (v == et_pswd && hasFocus) {
				rl_userName.setSelected(false);
				rl_pswd.setSelected(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_enroll:
			startActivityForResult(
					new Intent(LoginActivity.this, Activity_enroll.class),
					enrollCode);
			break;
		case R.id.tv_newpassword:
			startActivity(new Intent(LoginActivity.this, NewPassword.class));
		}
	}

	@SuppressLint("NewApi")
	private void login() {
		// The dialog is shown before the fields are checked, so each early exit below must dismiss
		// it.
		pd = new ShapeLoadingDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setLoadingText("正在登录中...");
		pd.show();

		etUserName = et_userName.getText().toString().trim();
		etPswd = et_pswd.getText().toString().trim();
		if (etUserName.isEmpty()) {
			TuSiUtil.showToast(LoginActivity.this, "请输入账号");
			pd.dismiss();
		} else if (etPswd.isEmpty()) {
			TuSiUtil.showToast(LoginActivity.this, "请输入密码");
			pd.dismiss();
		} else {
			// 只存密码的MD5, 不存明文; 记住的登录填的就是它, 原样发出
			if (!isLogin || !etPswd.equals(sp.getString(PSW, ""))) {
				etPswd = MD5.createPassword(etPswd);
			}
			RequestParams params = AsyncHttpUtil.getParams();
			params.add("username", etUserName);
			params.add("password", etPswd);
			AsyncHttpUtil.post("https://api.shop.example/goLogin.do",
					params, new OnAsyncHttpCallBack() {
						@Override
						public void isOk(JSONObject json) {
							String msg = json.optString("msg");
							if (json.optInt("ret") == 0) {
								String sid = json.optString("sid");
								String username = json.optString("username");
								String userid = json.optString("userid");
								String accounttype = json
										.optString("accounttype");
								String shopname = json.optString("shopname");
								App.getmApp().setUser(
										new User(username, userid, sid,
												accounttype, shopname));
								// Only a successful login saves the flag, the name and the hash;
								// commit writes them synchronously.
								Editor edit = sp.edit();
								edit.putBoolean(ISTWL_LOGIN, true);
								edit.putString(NAME, etUserName);
								edit.putString(PSW, etPswd);
								edit.commit();
								upUserInfo(sid, username);
							} else {
								TuSiUtil.showToast(LoginActivity.this, msg);
							}
							// Dismissed here while upUserInfo's request is still pending, since
							// that request answers asynchronously.
							pd.dismiss();
						}

						@Override
						public void isNo(int code) {
							pd.dismiss();
							TuSiUtil.showToast(LoginActivity.this, "网络异常...");
						}
					});
			
		}
	}

	// 上传手机信息
	private void upUserInfo(String sid, String username) {
		// Sends the session id with the app version, device model and brand. Opening MainActivity
		// waits on this reply, not on the login reply.
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", sid);
		params.add("username", username);
		params.add("version", version+"");
		params.add("model", Build.MODEL);
		params.add("brand", Build.BRAND);
		AsyncHttpUtil.post("https://api.shop.example/saveMobileInfo.do",
						params, new OnAsyncHttpCallBack() {
							@Override
							public void isOk(JSONObject json) {
								if (json.optInt("ret") == 0) {
									TuSiUtil.showToast(LoginActivity.this,
											"登录成功！");
									startActivity(new Intent(LoginActivity.this,
											MainActivity.class));
									finish();
								} else {
									TuSiUtil.showToast(LoginActivity.this,
											json.optString("msg"));
								}
							}

							@Override
							public void isNo(int code) {
								pd.dismiss();
								TuSiUtil.showToast(LoginActivity.this, "网络异常...");
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply from registration is expected to carry the nick and pswd extras, which
		// are filled in before login runs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case enrollCode:
				String nick = data.getStringExtra("nick");
				String pswd = data.getStringExtra("pswd");
				et_userName.setText(nick);
				et_pswd.setText(pswd);
				login();
				break;
			}
		}
	}
}
