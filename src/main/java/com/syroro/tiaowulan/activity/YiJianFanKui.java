/*
 * A feedback screen that posts the trimmed text with the logged-in user's username and sid. A ret
 * of 0 in the reply shows a toast and closes the screen, and any other reply shows the server's
 * msg. Two more buttons start a phone call and open a chat link through intents.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class YiJianFanKui extends Activity implements OnClickListener {
	private EditText et_fankui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijianfankui);
		initView();
	}
	private void initView() {
		et_fankui=(EditText) findViewById(R.id.et_fankui);
		//提交
		findViewById(R.id.fankui_tijiao).setOnClickListener(this);
		//返回
		findViewById(R.id.fankui_back).setOnClickListener(this);
		
		//联系电话
		findViewById(R.id.fankui_kefu_mobile).setOnClickListener(this);
		//QQ
		findViewById(R.id.fankui_kefu_qq).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fankui_back:
			finish();
			break;
		case R.id.fankui_tijiao:
			tijiao();
			break;
		case R.id.fankui_kefu_mobile:
			// ACTION_CALL places the call without the dialer confirmation step and needs the
			// CALL_PHONE permission.
			Intent in=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
			startActivity(in);
			break;
		case R.id.fankui_kefu_qq:
			String url="mqqwpa://im/chat?chat_type=wpa&uin=10001";
			// Only the case of no app handling this URI scheme is caught, and it becomes a toast.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// 没装QQ
				TuSiUtil.showToast(YiJianFanKui.this, "请先安装QQ！");
			}
			break;
		}
	}
	
	private void tijiao(){
		// trim only strips surrounding whitespace, and an empty result is still posted.
		String content=et_fankui.getText().toString().trim();
		RequestParams params=AsyncHttpUtil.getParams();
		params.add("email", App.getmApp().getLoginUser().getUsername());
		params.add("sid", App.getmApp().getLoginUser().getSid());
		params.add("contents", content);
		AsyncHttpUtil.post("https://api.example/userFeedback.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				// optInt returns 0 when "ret" is missing, so a reply without it counts as success.
				if (json.optInt("ret") == 0) {
					TuSiUtil.showToast(YiJianFanKui.this, "提交成功！");
					finish();
				} else {
					TuSiUtil.showToast(YiJianFanKui.this, json.optString("msg"));
				}
			}
			
			@Override
			public void isNo(int code) {
				// On a transport failure the code is dropped, and the text stays in the field for
				// another try.
				TuSiUtil.showToast(YiJianFanKui.this, "服务器连接失败！...");
			}
		});
	}

}
