/*
 * Runs the cash checkout screen: the amount due arrives as the "inputmoney" extra, the cashier
 * keys in the amount received on an on-screen keypad, and the change is recomputed on every edit
 * of the received field. The keypad handlers in onClick only append or remove characters, while
 * the TextWatcher on the received field normalizes what they produce and fills the change field.
 * The collect button checks the received amount and calls saveOrder, which posts the order. On
 * success the order number goes into syModel and an empty message to handler opens ShouYinOk with
 * the order and both amounts, then closes this screen.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ShouYinXianJin extends Activity implements View.OnClickListener {

	/**
	 * 现金找零输入框
	 */
	private EditText shouyin_xianjin_zhaoling_et;
	
	/**
	 * 现金实收金额输入框
	 */
	private EditText shouyin_xianjin_shishou_et;
	
	/**
	 * 现金消费多少的输入框
	 */
	private EditText shouyin_xianjin_xiaofei_et;
	
	/**
	 * 现金确认金额后跳转所带值的标识intent.get(SHOUYIN_MODEL)
	 */
	public static final String SHOUYIN_MODEL="shouyin_model";
	
	/**
	 * 现金确认金额后跳转所带值的标识intent.get(XIANJIN_SHISHOU)
	 */
	public static final String XIANJIN_SHISHOU="xianjin_shishou";
	
	/**
	 * 现金确认金额后跳转所带值的标识intent.get(XIANJIN_XIAOFEI)
	 */
	public static final String XIANJIN_XIAOFEI="xianjin_xiaofei";
	
	/**
	 * 服务器保存订单后返回的订单对象
	 */
	private ShouYinModel syModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework refuses
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouyin_xianjin);		
		initView();
	}

	/**
	 * 初始化界面数据
	 */
	private void initView()
	{
		Intent intent=getIntent();
		shouyin_xianjin_xiaofei_et=(EditText) findViewById(R.id.shouyin_xianjin_xiaofei_et);
		// The due field is filled once from the extra and is then parsed as a BigDecimal on every
		// change of the received field, so it is expected to hold a plain decimal number.
		shouyin_xianjin_xiaofei_et.setText(intent.getStringExtra("inputmoney"));
		
		shouyin_xianjin_zhaoling_et=(EditText) findViewById(R.id.shouyin_xianjin_zhaoling_et);
		
		shouyin_xianjin_shishou_et=(EditText) findViewById(R.id.shouyin_xianjin_shishou_et);
		
		findViewById(R.id.shouyin_xianjin_one).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_two).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_three).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_delete).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_four).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_five).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_six).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_delete_all).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_seven).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_eight).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_nine).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_zero).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_zero_double).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_point).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_shouqian).setOnClickListener(this);
		findViewById(R.id.shouyin_xianjin_back).setOnClickListener(this);
		
		// The watcher works in onTextChanged and calls setText on the same field, which re-enters
		// this method with the corrected text, so each rule below has to leave already-valid text
		// unchanged or it would keep rewriting the field.
		shouyin_xianjin_shishou_et.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (s.toString().contains("."))
                    {
                        // Counts the digits after the point: for "12.345" the length is 6 and the
                        // point is at index 2, so 6-1-2 = 3 > 2, and the text is cut before index
                        // 2+3 to "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2)
                        {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            shouyin_xianjin_shishou_et.setText(s);
                            shouyin_xianjin_shishou_et.setSelection(s.length());
                        }
                    }
                    // trim().substring(0) is the whole trimmed text, so this only matches a lone
                    // point, which becomes "0." with the cursor placed after it.
                    if (s.toString().trim().substring(0).equals("."))
                    {
                        s = "0" + s;
                        shouyin_xianjin_shishou_et.setText(s);
                        shouyin_xianjin_shishou_et.setSelection(2);
                    }

                    // A leading zero may only be followed by a point: "05" is reset to "0" and the
                    // method returns before computing change, while "0.5" passes through.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1)
                    {
                        if (!s.toString().substring(1, 2).equals("."))
                        {
                            shouyin_xianjin_shishou_et.setText(s.subSequence(0, 1));
                            shouyin_xianjin_shishou_et.setSelection(1);
                            return;
                        }
                    }
                    
                    // An empty received field counts as zero, so clearing it shows no change; the
                    // subtraction stays in BigDecimal so cents are exact, e.g. 20 - 18.50 = 1.50.
                    String str=s.toString().equals("") ? "0" : s.toString();
                    BigDecimal xianjinShiShou=new BigDecimal(str);
                    BigDecimal total=xianjinShiShou.subtract(new BigDecimal(shouyin_xianjin_xiaofei_et.getText().toString()));
                    // Only a positive difference is shown: received 18.50 against due 18.50 gives
                    // signum 0 and an empty change field, and a shortfall does the same.
                    if (total.signum()>0)
					{
						shouyin_xianjin_zhaoling_et.setText(total.toPlainString());
					}else {
						shouyin_xianjin_zhaoling_et.setText("");
					}
                }
                
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					
				}
            });
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.shouyin_xianjin_back:
			{
				finish();
				break;
			}
			case R.id.shouyin_xianjin_one:
			{
				shouyin_xianjin_shishou_et.append("1");
				break;
			}
			case R.id.shouyin_xianjin_two:
			{
				shouyin_xianjin_shishou_et.append("2");
				break;
			}
			case R.id.shouyin_xianjin_three:
			{
				shouyin_xianjin_shishou_et.append("3");
				break;
			}
			case R.id.shouyin_xianjin_delete:
			{
				// Backspace trims the text and drops its last character; the setText re-runs the
				// watcher, so the change figure follows.
				if (shouyin_xianjin_shishou_et.getText().length() > 0)
				{
					String string = shouyin_xianjin_shishou_et.getText()
							.toString().trim();
					shouyin_xianjin_shishou_et.setText(string.substring(0,
							string.length() - 1));
				}
				break;
			}
			case R.id.shouyin_xianjin_four:
			{
				shouyin_xianjin_shishou_et.append("4");
				break;
			}
			case R.id.shouyin_xianjin_five:
			{
				shouyin_xianjin_shishou_et.append("5");
				break;
			}
			case R.id.shouyin_xianjin_six:
			{
				shouyin_xianjin_shishou_et.append("6");
				break;
			}
			case R.id.shouyin_xianjin_delete_all:
			{
				shouyin_xianjin_shishou_et.setText("");
				break;
			}
			case R.id.shouyin_xianjin_seven:
			{
				shouyin_xianjin_shishou_et.append("7");
				break;
			}
			case R.id.shouyin_xianjin_eight:
			{
				shouyin_xianjin_shishou_et.append("8");
				break;
			}
			case R.id.shouyin_xianjin_nine:
			{
				shouyin_xianjin_shishou_et.append("9");
				break;
			}
			case R.id.shouyin_xianjin_zero:
			{
				// Zero on an empty field produces "0." at once, since a bare leading zero followed
				// by another digit would be reset to "0" by the watcher.
				if (shouyin_xianjin_shishou_et.getText().length() == 0)
				{
					shouyin_xianjin_shishou_et.append("0");
					shouyin_xianjin_shishou_et.append(".");
				} else
				{
					shouyin_xianjin_shishou_et.append("0");
				}
				break;
			}
			case R.id.shouyin_xianjin_zero_double:
			{
				// Double zero is ignored on an empty field, so the received amount never starts
				// with "00".
				if (shouyin_xianjin_shishou_et.getText().length() != 0)
				{
					shouyin_xianjin_shishou_et.append("00");
				}
				break;
			}
			case R.id.shouyin_xianjin_point:
			{
				// A second point is refused; on an empty field the point becomes "0.", the same
				// result the watcher gives for a lone point.
				if (shouyin_xianjin_shishou_et.getText().toString().indexOf(".") == -1) 
				{
					if (shouyin_xianjin_shishou_et.getText().length() == 0) {
						shouyin_xianjin_shishou_et.append("0");
						shouyin_xianjin_shishou_et.append(".");
					} else {
						shouyin_xianjin_shishou_et.append(".");
					}
				}
				break;
			}
			case R.id.shouyin_xianjin_shouqian:
			{
				// Collecting requires text that parses to a nonzero number: "0." or "0.00" parse
				// as 0 and are rejected with a toast, and only a positive value reaches saveOrder.
				if (shouyin_xianjin_shishou_et.getText().toString().trim()==null ||shouyin_xianjin_shishou_et.getText().toString().trim().equals("") || Double.parseDouble(shouyin_xianjin_shishou_et.getText().toString().trim())==0)
				{
					TuSiUtil.showToast(this, "请输入有效金额！");
					break;
				}
				if (Double.parseDouble(shouyin_xianjin_shishou_et.getText().toString().trim())>0)
				{
					saveOrder();
				}
				break;
			}

			default:
				break;
		}
	}
	
	/**
	 * 服务器保存一条现金消费的订单
	 */
	private void saveOrder()
	{
		// The timestamp is in whole seconds since the epoch, and the same string goes into the
		// base parameters and into the signature, so both are built from this one value.
		long time=new Date().getTime()/1000;
		RequestParams params=AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> map=new HashMap<>();
		map.put("sid", App.getmApp().getLoginUser().getSid());
		map.put("userid", App.getmApp().getLoginUser().getUserid());
		map.put("username", App.getmApp().getLoginUser().getUsername());
		map.put("factprice", shouyin_xianjin_xiaofei_et.getText().toString().trim());
		map.put("takeprice", shouyin_xianjin_shishou_et.getText().toString().trim());
		map.put("payfrom","android");
		// The order fields are serialized to JSON and Base64-encoded into jsonkey, and keysign is
		// derived from that encoded text plus the timestamp; factprice carries the due amount and
		// takeprice the received amount.
		String json=Tools.hashMapToJson(map);
		String jsonkey=Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.1:7080/goCashPay.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json)
			{
				String msg=json.optString("msg");
				// ret 0 means the order was saved; any other value shows the server's msg and
				// leaves the screen open so the cashier can try again.
				if (json.optInt("ret")==0)
				{
					String orderno = json.optString("orderno");
					// Navigation is not done in the callback but through handler, so it runs on
					// the looper of the thread that created this activity.
					syModel=new ShouYinModel(orderno,"");
					handler.sendEmptyMessage(0);
				}else
				{
					TuSiUtil.showToast(ShouYinXianJin.this, msg);
				}
			}
			
			@Override
			public void isNo(int responseCode)
			{
				TuSiUtil.showToast(ShouYinXianJin.this, "请求服务器失败！,"+responseCode);
			}
		});
	}
	
	/**
	 * Handles every message the same way, whatever its what value: it passes syModel and the
	 * trimmed due and received amounts to ShouYinOk under the public extra keys, then finishes so
	 * that back does not return to the paid order.
	 */
	private Handler handler=new Handler()
	{
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent=new Intent(ShouYinXianJin.this, ShouYinOk.class);
			intent.putExtra(SHOUYIN_MODEL, syModel);
			intent.putExtra(XIANJIN_XIAOFEI, shouyin_xianjin_xiaofei_et.getText().toString().trim());
			intent.putExtra(XIANJIN_SHISHOU, shouyin_xianjin_shishou_et.getText().toString().trim());
			startActivity(intent);
			finish();
		};
		
	};
	
}
