/*
 * Payment screen for a scanned payment code. It reads the order passed in as "symodel" and sends
 * it together with the typed code as a Base64-encoded JSON payload. The payload is signed with the
 * current time in seconds. When the server reports ret 0 and paycode 10000, it returns RESULT_OK,
 * closes ShouYinZhiFu through its static instance, and finishes.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 付款码扫描收银
 * 
 */
public class ShouYinFuKuanMa extends Activity implements View.OnClickListener {

	/**
	 * Holds the payment code typed or scanned by the cashier; it is trimmed before sending.
	 */
	private EditText fukuanma_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouyin_fukuangma);

		initView();
	}

	private void initView() {
		fukuanma_code = (EditText) findViewById(R.id.fukuanma_code);
		findViewById(R.id.fukuanma_back).setOnClickListener(this);
		findViewById(R.id.fukuanma_queding).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fukuanma_back:
			finish();
			break;
		case R.id.fukuanma_queding:
			sweepWeixinTheBarcode();// 提交付款码收银
			break;
		default:
			break;
		}
	}

	// 提交付款码收银
	private void sweepWeixinTheBarcode() {
		// Expects the starting intent to carry a ShouYinModel under "symodel"; its order number is
		// read without a null check.
		ShouYinModel sym = (ShouYinModel) getIntent().getSerializableExtra(
				"symodel");

		// Seconds since the epoch, e.g. 1234567 ms becomes 1234. The same string feeds the request
		// params and the signature, so they must match.
		long time = new Date().getTime() / 1000;
		RequestParams params = AsyncHttpUtil
				.getParamsToShouYin(time + "");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", App.getmApp().getLoginUser().getSid());
		map.put("orderno", sym.getOrderno());
		map.put("payqbarcode", fukuanma_code.getText().toString().trim());
		map.put("payfrom", "android");

		String json = Tools.hashMapToJson(map);
		// 场景数据编码
		String jsonkey = Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		// The payload is only encoded, not encrypted, so the flag is "false"; keysign is the MD5
		// of the encoded payload and the timestamp.
		params.add("encrypt", "false");
		// 附加签名
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time + ""));

		AsyncHttpUtil.post("https://203.0.113.10:7080/sweepWeixinTheBarcode.do",
				params, new OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							// Payment succeeds only when ret is 0 and paycode is 10000; any other
							// outcome shows the server msg.
							if (json.optInt("paycode") == 10000) {
								setResult(RESULT_OK);
								// Closes the payment-choice screen through its static instance,
								// which must refer to a live activity at this point.
								ShouYinZhiFu.SHOUYINZHIFU.finish();
								finish();
							} else {
								TuSiUtil.showToast(ShouYinFuKuanMa.this, msg);
							}
						} else {
							TuSiUtil.showToast(ShouYinFuKuanMa.this, msg);
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(ShouYinFuKuanMa.this, "请求服务器失败！,"+code);
					}
				});
	}
}
