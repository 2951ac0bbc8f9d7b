/*
 * Lets a logged-in user change the payment password in one of two panels: by typing the old
 * password, or by proving a phone number with an SMS code. All clicks go through one onClick
 * switch. The code button checks the number, asks the server to send a code, and starts a
 * 60-second countdown thread. That thread posts to a main-thread Handler, which updates the
 * button. The code request stamps codesid, and the phone-based submit sends that value back, so a
 * code must be requested first. Both submits post form parameters asynchronously and report the
 * server's ret and msg through toasts.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONObject;

/**
 * 修改支付密码
 */
public class ZhiFuPswdSeting extends Activity implements View.OnClickListener {

	/**
	 * The first three inputs belong to the old-password panel; the rest belong to the phone and
	 * SMS panel.
	 */
	private EditText zhifu_pswd, zhifu_new_pswd, zhifu_queren_pswd,
			zhifu_pswd_mobile, zhifu_pswd_code, zhifu_pswd_wj_newpswd,
			zhifu_pswd_qrpswd;
	/**
	 * Two sibling panels; onClick swaps their visibility rather than opening another screen.
	 */
	private LinearLayout zhifu_pswd_update, zhifu_pswd_wangji;
	private TextView zhifu_pswd_getcode;
	/**
	 * codesid pairs an SMS request with the later reset: getCode overwrites it, and until then the
	 * initializer value is what gets sent. mobile is captured when the code is requested, not at
	 * submit.
	 */
	private String codesid = "123", mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhifu_pswd_seting);
		initView();
	}

	private void initView() {
		zhifu_pswd_update = (LinearLayout) this
				.findViewById(R.id.zhifu_pswd_update);
		zhifu_pswd = (EditText) this.findViewById(R.id.zhifu_pswd);
		zhifu_new_pswd = (EditText) this.findViewById(R.id.zhifu_new_pswd);
		zhifu_queren_pswd = (EditText) this.findViewById(R.id.zhifu_queren_pswd);
		zhifu_pswd_wangji = (LinearLayout) this
				.findViewById(R.id.zhifu_pswd_wangji);
		zhifu_pswd_mobile = (EditText) this.findViewById(R.id.zhifu_pswd_mobile);
		zhifu_pswd_code = (EditText) this.findViewById(R.id.zhifu_pswd_code);
		zhifu_pswd_wj_newpswd = (EditText) this
				.findViewById(R.id.zhifu_pswd_wj_newpswd);
		zhifu_pswd_qrpswd = (EditText) this.findViewById(R.id.zhifu_pswd_qrpswd);
		zhifu_pswd_getcode = (TextView) this.findViewById(R.id.zhifu_pswd_getcode);

		// One listener serves all five clickable views, and onClick dispatches on the view id.
		zhifu_pswd_getcode.setOnClickListener(this);
		this.findViewById(R.id.zhifu_pswd_back).setOnClickListener(this);
		this.findViewById(R.id.zhifu_pswd_update_tijiao)
				.setOnClickListener(this);
		this.findViewById(R.id.zhifu_pswd_qiehuan).setOnClickListener(this);
		this.findViewById(R.id.zhifu_pswd_wangji_tijiao).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhifu_pswd_back:
			// Back first leaves the phone panel for the old-password panel; only from the
			// old-password panel does it close the activity.
			if (zhifu_pswd_wangji.getVisibility() == View.VISIBLE) {
				zhifu_pswd_update.setVisibility(View.VISIBLE);
				zhifu_pswd_wangji.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.zhifu_pswd_update_tijiao:
			updatePayPassword();
			break;
		case R.id.zhifu_pswd_qiehuan:
			zhifu_pswd_wangji.setVisibility(View.VISIBLE);
			zhifu_pswd_update.setVisibility(View.GONE);
			break;
		case R.id.zhifu_pswd_getcode:
			// Stored in the field because getCode reads the number from there.
			mobile = zhifu_pswd_mobile.getText().toString().trim();
			if (Tools.isMobileNO(mobile)) {
				getCode();
				// The countdown starts as soon as the request is queued, whether or not the server
				// later reports failure.
				startTimeDown();
			} else {
				TuSiUtil.showToast(this, "请输入正确的手机号码");
			}
			break;
		case R.id.zhifu_pswd_wangji_tijiao:
			updatePayPasswordByMobile();
			break;
		default:
			break;
		}

	}

	/**
	 * 通过手机号码修改支付密码
	 */
	private void updatePayPasswordByMobile() {
		// Only the new password goes through the six-digit check; the confirmation is not compared
		// here, and both values are passed through MD5.createPassword and sent.
		String newpswd = zhifu_pswd_wj_newpswd.getText().toString().trim();
		String newpswd2 = zhifu_pswd_qrpswd.getText().toString().trim();
		if (Tools.pswdNumVerify(newpswd)) {
			RequestParams params = AsyncHttpUtil.getParams();
			// Needs a logged-in user, since getSid is called directly on getLoginUser's result.
			params.add("sid", App.getmApp().getLoginUser().getSid());
			// The same value getCode sent as sid, which pairs this submit with that SMS request.
			params.add("codesid", codesid);
			params.add("smscode", zhifu_pswd_code.getText().toString().trim());
			params.add("userid", "802");
			params.add("newpwd", MD5.createPassword(newpswd));
			params.add("confirmnewpwd", MD5.createPassword(newpswd2));
			AsyncHttpUtil.post("https://api.shop.example/updatePayPasswordByMobile.do", params,
					new AsyncHttpUtil.OnAsyncHttpCallBack() {

						@Override
						public void isOk(JSONObject json) {
							String msg = json.optString("msg");
							int ret = json.optInt("ret");
							// ret 0 clears all four phone-panel fields; any other ret shows the
							// server's msg as it is.
							if (ret == 0) {
								zhifu_pswd_mobile.setText("");
								zhifu_pswd_code.setText("");
								zhifu_pswd_wj_newpswd.setText("");
								zhifu_pswd_qrpswd.setText("");
								TuSiUtil.showToast(ZhiFuPswdSeting.this, "修改成功！");
							} else {
								TuSiUtil.showToast(ZhiFuPswdSeting.this, msg);
							}
						}

						@Override
						public void isNo(int code) {
							// Transport failures end here, and the HTTP code is not shown to the
							// user.
							TuSiUtil.showToast(ZhiFuPswdSeting.this, "网络异常...");
						}
					});
		} else {
			TuSiUtil.showToast(ZhiFuPswdSeting.this, "请输入6位纯数字的新密码！");
		}

	}

	/**
	 * 修改支付密码
	 */
	private void updatePayPassword() {
		// Same rule as the phone path: only the new value is format-checked, and the old password
		// is sent without local checks.
		String newpswd = zhifu_new_pswd.getText().toString().trim();
		String newpswd2 = zhifu_queren_pswd.getText().toString().trim();
		if (Tools.pswdNumVerify(newpswd)) {
			RequestParams params = AsyncHttpUtil.getParams();
			params.add("sid", App.getmApp().getLoginUser().getSid());
			params.add("oldpwd", MD5.createPassword(zhifu_pswd.getText()
					.toString().trim()));
			params.add("newpwd", MD5.createPassword(newpswd));
			params.add("confirmnewpwd", MD5.createPassword(newpswd2));
			AsyncHttpUtil.post("https://api.shop.example/updatePayPassword.do", params,
					new AsyncHttpUtil.OnAsyncHttpCallBack() {

						@Override
						public void isOk(JSONObject json) {
							String msg = json.optString("msg");
							int ret = json.optInt("ret");
							// On success only the three old-password-panel fields are cleared.
							if (ret == 0) {
								zhifu_pswd.setText("");
								zhifu_new_pswd.setText("");
								zhifu_queren_pswd.setText("");
								TuSiUtil.showToast(ZhiFuPswdSeting.this, "修改成功！");
							} else {
								TuSiUtil.showToast(ZhiFuPswdSeting.this, msg);
							}
						}

						@Override
						public void isNo(int code) {
							TuSiUtil.showToast(ZhiFuPswdSeting.this, "网络异常...");
						}
					});
		} else {
			TuSiUtil.showToast(ZhiFuPswdSeting.this, "请输入6位纯数字的新密码！");
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Seconds since the epoch as decimal text; for example, 5500 ms / 1000 gives "5". It is
		// kept in the field so the later reset sends the same value.
		codesid = new Date().getTime() / 1000 + "";
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("mobile", mobile);
		// The fresh codesid travels here under the name sid, unlike the submits, where sid is the
		// login session.
		params.add("sid", codesid);
		params.add("userid", "802");
		AsyncHttpUtil.post("https://api.shop.example/sendMsg.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						int ret = json.optInt("ret");
						// Success is silent; the running countdown is the only visible sign that a
						// code was requested.
						if (ret != 0) {
							TuSiUtil.showToast(ZhiFuPswdSeting.this, msg);
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(ZhiFuPswdSeting.this, "网络异常...");
					}
				});
	}

	/**
	 * 验证码60倒计时
	 */
	private static final int TIME_DOWN = 60;
	/**
	 * Remaining seconds, written by the countdown thread and read by the handler when it builds
	 * the button label.
	 */
	public int time = TIME_DOWN;

	@SuppressLint("HandlerLeak")
	private Handler timeDownHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				zhifu_pswd_getcode.setText(time + "秒后再获取");
				zhifu_pswd_getcode.setEnabled(false);
				break;
			case 2:
				zhifu_pswd_getcode.setText("获取验证码");
				zhifu_pswd_getcode.setEnabled(true);
				break;
			}
		};
	};

	/**
	 * 开始时间进度
	 */
	private void startTimeDown() {
		new Thread() {
			@Override
			public void run() {
				// Reset at the start of each run so every countdown begins again from 60.
				time = TIME_DOWN;
				while (time > 0) {
					try {
						// The message goes out before the sleep, so the labels run 60, 59, … 1.
						// After the 60th decrement time is 0, the loop ends and message 2
						// re-enables the button. An interrupted sleep skips that decrement and
						// repeats the same second.
						timeDownHandler.sendEmptyMessage(1);
						Thread.sleep(1000);
						time--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				timeDownHandler.sendEmptyMessage(2);
			}
		}.start();
	}
}
