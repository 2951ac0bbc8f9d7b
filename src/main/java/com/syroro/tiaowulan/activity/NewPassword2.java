/*
 * Second step of the password reset. It takes the nick-to-sid map from NewPassword and lists the
 * nicks in a spinner, behind a prompt entry. It then posts the chosen nick, its sid and the new
 * password run through MD5.createPassword. initData must run before initView, because the spinner
 * list is built from list_nick. Choosing an item stores its nick and looks up its sid into fields
 * that referHttp reads later.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NewPassword2 extends Activity implements View.OnClickListener{
	
	private Spinner et_username_spinner;
	private List<String> list_userName;
	private EditText et_newpassword;
	private EditText et_newpassword2;
	private List<String> list_nick;
	/**
	 * Map from NewPassword: the keys are the nicks shown in the spinner, and each value is the sid
	 * sent with the reset.
	 */
	private HashMap<String, String> nickMap;
	/**
	 * Set by the spinner listener; referHttp compares it with the prompt entry.
	 */
	private String nick;
	private String sid;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_newpassword2);
		
		initData();
		initView();
	}

	private void initData() {
		Intent in = getIntent();
		// Unchecked cast; NewPassword put this extra as a HashMap<String, String>.
		nickMap = (HashMap<String, String>) in.getSerializableExtra(NewPassword.NICK_NAME_MAP);
		Set<?> entries = nickMap.entrySet(); // 获取子集
		Iterator<?> iter = entries.iterator(); // Entry迭代器
		list_nick = new ArrayList<String>(); // 昵称
		// Nicks come out in HashMap iteration order, so the spinner order may differ from the
		// order in the server's list.
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
			String nick = entry.getKey();
			list_nick.add(nick);
		}
	}

	private void initView() {
		et_username_spinner = (Spinner) this.findViewById(R.id.et_username_spinner);
		et_newpassword = (EditText) this.findViewById(R.id.et_newpassword);
		et_newpassword2 = (EditText) this.findViewById(R.id.et_newpassword2);
		
		list_userName = new ArrayList<String>();
		// Prompt entry at position 0. It has no key in nickMap, so choosing it leaves sid at its
		// previous value, which is null at first.
		list_userName.add("请输入您的账号");
		list_userName.addAll(list_nick);
		mAdapter = new ArrayAdapter<String>(NewPassword2.this, R.layout.my_spinner_pswd, list_userName);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		et_username_spinner.setAdapter(mAdapter);
		et_username_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android calls this for the initial selection too, so nick starts as the prompt
				// text.
				nick = list_userName.get(position);
				
				Set<?> entries = nickMap.entrySet(); // 获取子集
				Iterator<?> iter = entries.iterator(); // Entry迭代器
				// Scans the entries for the selected key; map keys are unique, so at most one
				// entry matches.
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
					if (TextUtils.equals(nick, entry.getKey())) {
						sid = entry.getValue();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		this.findViewById(R.id.btn_refer2).setOnClickListener(this);
		this.findViewById(R.id.ib_newPswd2_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_newPswd2_back:
				finish();
				break;
			case R.id.btn_refer2:
				referHttp();
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	private void referHttp() {
		
		// Blocks submission while the prompt entry is still selected.
		if (TextUtils.equals(nick, "请输入您的账号")) {
			TuSiUtil.showToast(NewPassword2.this, "请输入您的账号");
			return;
		}
		
		String pswd = et_newpassword.getText().toString().trim();
		// Only the first field is checked for being empty. If the second field is empty while the
		// first is not, the equality check below catches it as a mismatch.
		if (pswd.isEmpty()) {
			TuSiUtil.showToast(NewPassword2.this, "请输入密码！");
			return;
		}
		String pswd2 = et_newpassword2.getText().toString().trim();
		
		if (!TextUtils.equals(pswd, pswd2)) {
			TuSiUtil.showToast(NewPassword2.this, "两次输入的密码不一致！");
			return;
		}
		
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("nick", nick);
		params.add("newpwd", MD5.createPassword(pswd));
		// Both values are sent; after the equality check they hash from the same text.
		params.add("confirmnewpwd", MD5.createPassword(pswd2));
		params.add("sid", sid);
		
		AsyncHttpUtil.post("https://openapi.example/updateCompanyPwdByNick.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				// A ret of 0 shows the success toast and closes the screen so the user can log in.
				if (json.optInt("ret") == 0) {
					TuSiUtil.showToast(NewPassword2.this, "修改密码成功，请登录");
					finish();
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(NewPassword2.this, "网络异常...");
			}
		});
		
	}
	

}
