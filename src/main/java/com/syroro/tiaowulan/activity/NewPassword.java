/*
 * First step of a password reset. The user enters a mobile number, asks for an SMS code, then
 * submits the number together with the code. The server replies with a list of accounts (nick to
 * sid) bound to that number. That list is passed to NewPassword2 as a serializable map under
 * NICK_NAME_MAP. Asking for a code also starts a background countdown thread that lowers the
 * shared field time once per second and posts messages to timeDownHandler, which relabels and
 * locks btn_code on the main thread until the count reaches zero.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPassword extends Activity implements View.OnClickListener{
	
	private EditText et_mobileNum;
	private String mobile;
	private EditText et_code;
	private Button btn_refer;
	private Button btn_code;
	/**
	 * Countdown length in seconds, and the value time is reset to each time a countdown starts.
	 */
	private static final int TIME_DOWN = 60;
	/**
	 * Intent extra key that NewPassword2 also uses to read the map back.
	 */
	public static String NICK_NAME_MAP = "nick";
	
	@SuppressLint("HandlerLeak")
	private Handler timeDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btn_code.setText(time + "秒后重新发送");
				btn_code.setEnabled(false);
				break;
			case 2:
				btn_code.setText("获取验证码");
				btn_code.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newpassword);
		
		et_mobileNum = (EditText) this.findViewById(R.id.et_mobileNum);
		et_code = (EditText) this.findViewById(R.id.et_code);
		
		findViewById(R.id.newPswd_back).setOnClickListener(this);
		
		btn_refer = (Button) this.findViewById(R.id.btn_refer);
		btn_refer.setOnClickListener(this);
		
		btn_code = (Button) this.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newPswd_back:
			finish();
			break;
		case R.id.btn_code:
			mobile = et_mobileNum.getText().toString().trim();
			if (Tools.isMobileNO(mobile)) {
				getCode();
				// The countdown starts as soon as the request is sent, without waiting for a
				// server reply.
				startTimeDown();
			} else {
				TuSiUtil.showToast(NewPassword.this, "请输入正确的手机号码");
			}
			break;
		case R.id.btn_refer:
			upRefer();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void upRefer() {
		
		// The number is read again here, because the field may have been edited since the code was
		// requested.
		mobile = et_mobileNum.getText().toString().trim();
		if (!Tools.isMobileNO(mobile)) {
			TuSiUtil.showToast(NewPassword.this, "请输入正确的手机号码");
			return;
		}
		
		String code = et_code.getText().toString().trim();
		if ("".equals(code) || code.isEmpty()) {
			TuSiUtil.showToast(NewPassword.this, "请输入验证码");
			return;
		}
		
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("mobile", mobile);
		// At this step the mobile number is also sent as the sid.
		params.add("sid", mobile);
		params.add("userid", "802");
		params.add("smscode", code);
		
		AsyncHttpUtil.post("https://openapi.example/getCompanNickByMobile.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				if (json.optInt("ret") == 0) {
					// For each list entry, its nick becomes a map key and its sid the value. A
					// repeated nick keeps only the last sid, and an empty list still opens the
					// next screen with an empty map.
					JSONArray array = json.optJSONObject("data").optJSONArray("list");
					Map<String, String> nickMap = new HashMap<String, String>();
					String nick = null;
					String sid = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						nick = jsonObject.optString("nick");
						sid = jsonObject.optString("sid");
						nickMap.put(nick, sid);
					}
					Intent in = new Intent(NewPassword.this, NewPassword2.class);
					// The cast makes putExtra pick its Serializable overload; HashMap implements
					// Serializable.
					in.putExtra(NICK_NAME_MAP, (Serializable)nickMap);
					startActivity(in);
					// Finishing here means pressing back in NewPassword2 does not return to this
					// screen.
					finish();
				} else {
					TuSiUtil.showToast(NewPassword.this, json.optString("msg"));
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(NewPassword.this, "网络异常...");
			}
		});
	}

	private void getCode() {
		mobile = et_mobileNum.getText().toString().trim();
		if (!Tools.isMobileNO(mobile)) {
			TuSiUtil.showToast(NewPassword.this, "请输入正确的手机号码");
			return;
		}
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("mobile", mobile);
		params.add("sid", mobile);
		params.add("userid", "802");
	
		AsyncHttpUtil.post("https://openapi.example/sendMsg.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(NewPassword.this, "网络异常...");
			}
		});
	}
	
	/**
	 * Written by the countdown thread and read by timeDownHandler when it builds the button label.
	 */
	public int time = TIME_DOWN;
	private void startTimeDown() {
		new Thread() {
			@Override
			public void run() {
				time = TIME_DOWN;
				// Example: starting from 60, message 1 is posted showing 60, 59 and so on down to
				// 1, about one second apart, and message 2 follows once time hits 0. If the sleep
				// is interrupted, that pass skips the decrement and the loop repeats.
				while (time > 0) {
					try {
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
