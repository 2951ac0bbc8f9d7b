/*
 * Registration form with a four-level region picker (province, city, county, street). The picker
 * is filled by chained POSTs to getTSysCityList.do, each sending levelindex 1 to 4 and, below the
 * top level, the name picked one level up. A pick in one spinner resets and reloads the next
 * level; sheng, shi, xian and jie hold the current picks, and placeholder strings mean nothing is
 * chosen. startEnroll checks the fields in a fixed order and posts them to saveCompanyReg.do; on
 * success it returns the username and password to the caller and closes.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_enroll extends Activity {

	private EditText enroll_username;
	private EditText enroll_pswd;
	private EditText enroll_pswd2;
	private EditText enroll_address;
	private EditText enroll_linkname;
	private EditText enroll_title;
	private EditText enroll_mobile;
	private EditText enroll_qq;
	private ImageButton ibEnroll;
	private Button referEnroll;
	/**
	 * Index 0 is the placeholder "省份" and server names follow, so a spinner position indexes this
	 * list directly; the city, county and street lists use the same layout once loaded.
	 */
	private List<String> list_sheng;
	private List<String> list_shi;
	private List<String> list_xian;
	private List<String> list_jie;
	private ArrayAdapter<String> mAdapter;
	private Spinner spinner_sheng;
	private Spinner spinner_shi;
	private Spinner spinner_xian;
	private Spinner spinner_jie;
	private String sheng;
	private String shi;
	private String xian;
	/**
	 * Null until a spinner first reports a pick; startEnroll sends whatever these hold.
	 */
	private String jie;

	/**
	 * One listener serves both the back image button, which just closes, and the submit button;
	 * they are told apart by view id.
	 */
	private OnClickListener ocl = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_enroll:
				finish();
				break;
			case R.id.btn_refer_enroll:
				startEnroll();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_enroll);
		initView();
	}

	private void initView() {
		enroll_username = (EditText) findViewById(R.id.enroll_username);
		enroll_pswd = (EditText) findViewById(R.id.enroll_pswd);
		enroll_pswd2 = (EditText) findViewById(R.id.enroll_pswd2);
		enroll_address = (EditText) findViewById(R.id.enroll_address);
		enroll_linkname = (EditText) findViewById(R.id.enroll_linkname);
		enroll_title = (EditText) findViewById(R.id.enroll_title);
		enroll_mobile = (EditText) findViewById(R.id.enroll_mobile);
		enroll_qq = (EditText) findViewById(R.id.enroll_qq);
		referEnroll = (Button) findViewById(R.id.btn_refer_enroll);
		referEnroll.setOnClickListener(ocl);
		ibEnroll = (ImageButton) findViewById(R.id.ib_enroll);
		ibEnroll.setOnClickListener(ocl);

		list_sheng = new ArrayList<String>();
		list_sheng.add("省份");
		list_shi = new ArrayList<String>();
		list_xian = new ArrayList<String>();
		list_jie = new ArrayList<String>();
		spinner_sheng = (Spinner) findViewById(R.id.spinner_sheng);
		spinner_shi = (Spinner) findViewById(R.id.spinner_shi);
		spinner_xian = (Spinner) findViewById(R.id.spinner_xian);
		spinner_jie = (Spinner) findViewById(R.id.spinner_jie);
		// Only the top level is loaded up front; each lower level waits for a pick one level up.
		getProvinceData();
	}

	/**
	 * 获取省份数据
	 */
	private void getProvinceData() {
		RequestParams params = AsyncHttpUtil.getParams();
		// Level 1 needs no parent name.
		params.add("levelindex", "1");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						// Any other ret value leaves the province spinner with no adapter and
						// shows no message.
						if (json.optInt("ret") == 0) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							for (int i = 0; i < jArr.length(); i++) {
								String city = jArr.optJSONObject(i).optString(
										"name");
								list_sheng.add(city);
							}
							// The adapter wraps list_sheng itself, so positions from the listener
							// match indices in it.
							mAdapter = new ArrayAdapter<String>(
									Activity_enroll.this, R.layout.my_spinner,
									list_sheng);
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_sheng.setAdapter(mAdapter);
							spinner_sheng
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											// A Spinner also reports its initial position 0 once
											// the adapter is set, so this first runs with the
											// placeholder and requests cities for it.
											sheng = list_sheng.get(position);
											// 换了省份, 下级要重新选
											shi = "城市";
											xian = "区县";
											jie = "街道";
											// removeAll with the list itself empties it, the same
											// as clear.
											list_shi.removeAll(list_shi);
											getCityData();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(Activity_enroll.this, "请求服务器失败！,"
								+ code);
					}
				});
	}

	/**
	 * 获取城市数据
	 */
	private void getCityData() {
		// The province at request time; the callback compares it with sheng to drop late replies.
		final String name = sheng;
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("name", sheng);
		// Level 2 with the province name returns that province's cities.
		params.add("levelindex", "2");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						// 只要现在选的省份的城市
						if (json.optInt("ret") == 0 && TextUtils.equals(name, sheng)) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							// Rebuilt from empty on every accepted reply, so a second reply for
							// the same province does not duplicate entries.
							list_shi.removeAll(list_shi);
							list_shi.add("城市");
							for (int i = 0; i < jArr.length(); i++) {
								String city = jArr.optJSONObject(i).optString(
										"name");
								list_shi.add(city);
							}
							// A new adapter is made per reply; mAdapter ends up pointing at
							// whichever level was built last.
							mAdapter = new ArrayAdapter<String>(
									Activity_enroll.this, R.layout.my_spinner,
									list_shi);
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_shi.setAdapter(mAdapter);
							spinner_shi
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Unlike the province listener, this leaves xian and
											// jie as they are until the county and street spinners
											// report new picks.
											shi = list_shi.get(position);
											list_xian.removeAll(list_xian);
											getAreaData();

										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(Activity_enroll.this, "请求服务器失败！,"
								+ code);
					}
				});
	}

	/**
	 * 获取区县数据
	 */
	private void getAreaData() {
		final String name = shi;
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("name", shi);
		params.add("levelindex", "3");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						// Example: pick city A, then city B before A's reply arrives; that reply
						// carries name A while shi is B, so it is ignored and only B's counties
						// are shown.
						if (json.optInt("ret") == 0 && TextUtils.equals(name, shi)) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							list_xian.removeAll(list_xian);
							list_xian.add("区县");
							for (int i = 0; i < jArr.length(); i++) {
								String city = jArr.optJSONObject(i).optString(
										"name");
								list_xian.add(city);
							}
							mAdapter = new ArrayAdapter<String>(
									Activity_enroll.this, R.layout.my_spinner,
									list_xian);
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_xian.setAdapter(mAdapter);
							spinner_xian
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											xian = list_xian.get(position);
											list_jie.removeAll(list_jie);
											getJiedaoData();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(Activity_enroll.this, "请求服务器失败！,"
								+ code);
					}
				});
	}

	/**
	 * 获取街道数据
	 */
	private void getJiedaoData() {
		final String name = xian;
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("name", xian);
		// Level 4 lists the streets under the chosen county; it is the last level fetched.
		params.add("levelindex", "4");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						if (json.optInt("ret") == 0 && TextUtils.equals(name, xian)) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							list_jie.removeAll(list_jie);
							list_jie.add("街道");
							for (int i = 0; i < jArr.length(); i++) {
								String jiedao = jArr.optJSONObject(i)
										.optString("name");
								list_jie.add(jiedao);
							}
							mAdapter = new ArrayAdapter<String>(
									Activity_enroll.this, R.layout.my_spinner,
									list_jie);
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_jie.setAdapter(mAdapter);
							spinner_jie
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Last level, so no further request is made.
											jie = list_jie.get(position);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(Activity_enroll.this, "请求服务器失败！,"
								+ code);
					}
				});
	}

	@SuppressLint("NewApi")
	private void startEnroll() {
		// Trimmed, so surrounding spaces do not count; a colon in either the ASCII or the
		// full-width form is rejected.
		final String username = enroll_username.getText().toString().trim();
		if (username.isEmpty() || username.contains(":")
				|| username.contains("：")) {
			// Each failed check shows one message and returns before any request, so only the
			// first problem in this order is reported.
			TuSiUtil.showToast(this, "请输入正确的用户名！");
			return;
		}
		String pswd = enroll_pswd.getText().toString().trim();
		if (pswd.isEmpty()) {
			TuSiUtil.showToast(this, "请输入密码！");
			return;
		}

		final String pswd2 = enroll_pswd2.getText().toString().trim();
		// Both are trimmed before comparing, so "abc" and "abc " count as equal.
		if (!TextUtils.equals(pswd, pswd2)) {
			TuSiUtil.showToast(this, "两次输入的密码不一致！");
			return;
		}
		String mobile = enroll_mobile.getText().toString().trim();
		if (!Tools.isMobileNO(mobile)) {
			TuSiUtil.showToast(this, "您输入的手机号码不正确！");
			return;
		}
		// Province, city and county must be real picks; the street is not required.
		if (TextUtils.equals(sheng, "省份") || TextUtils.equals(shi, "城市")
				|| TextUtils.equals(xian, "区县")) {
			TuSiUtil.showToast(this, "请输入所在城市的完整信息！");
			return;
		}
		String address = enroll_address.getText().toString().trim();
		if (address.isEmpty()) {
			TuSiUtil.showToast(this, "请输入详细地址！");
			return;
		}
		// An unpicked street is sent as an empty string instead of the placeholder.
		if (TextUtils.equals(jie, "街道")) {
			jie = "";
		}
		String title = enroll_title.getText().toString().trim();
		if (title.isEmpty()) {
			TuSiUtil.showToast(this, "请输入花店名称！");
			return;
		}
		String linkname = enroll_linkname.getText().toString().trim();
		if (linkname.isEmpty()) {
			TuSiUtil.showToast(this, "请输入联系人！");
			return;
		}
		String qq = enroll_qq.getText().toString().trim();
		if (qq.isEmpty()) {
			TuSiUtil.showToast(this, "请输入qq号码！");
			return;
		}
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("nick", username);
		params.add("title", title);
		params.add("linknamel", linkname);
		params.add("mobile", mobile);
		// pswd2 equals pswd here; only the result of MD5.createPassword is sent, not the typed
		// text.
		params.add("pwd", MD5.createPassword(pswd2));
		params.add("qq", qq);
		params.add("province", sheng);
		params.add("city", shi);
		params.add("area", xian);
		params.add("jiedao", jie);
		params.add("address", address);
		AsyncHttpUtil.post("https://openapi.shop.example/saveCompanyReg.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						// Read before the branch but shown only when ret is not 0.
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							Intent in = new Intent();
							in.putExtra("nick", username);
							// The typed password, not the MD5.createPassword value, goes back to
							// the caller along with the username.
							in.putExtra("pswd", pswd2);
							setResult(RESULT_OK, in);
							TuSiUtil.showToast(Activity_enroll.this, "注册成功！");
							finish();
						} else {
							TuSiUtil.showToast(Activity_enroll.this, msg);
						}
					}

					@Override
					public void isNo(int code) {
						// The failure code from AsyncHttpUtil is appended to the message.
						TuSiUtil.showToast(Activity_enroll.this, "请求服务器失败！,"
								+ code);
					}
				});
	}
}
