/*
 * Lets a cashier type an amount on an on-screen keypad, keeps that amount in a money format, and
 * then offers payment choices in a popup. Keypad clicks append to the EditText. A TextWatcher cuts
 * the text to two decimals, turns a lone point into "0." and removes extra leading zeros. The two
 * QR payment options set paytype and call saveOrder, which posts a signed order request. On
 * success, the order number and QR image go into syModel, and a Handler message opens ShouYinZhiFu
 * with the model and the amount. The cash option opens ShouYinXianJin with the amount instead.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 输入收款金额
 */
public class ShouYinInput extends Activity implements View.OnClickListener {
    /*
     * 输入金额输入框
     */
    private EditText shouyin_et;
    /*
     * 支付方式选择PopupWindow
     */
    public PopupWindow popupWindow;
    /*支付宝支付1,微信支付2*/
    private int paytype;
    /*二维码信息*/
    private ShouYinModel syModel;
    /*转入下一界面的Intent传值字段*/
    public final static String INPUT_SHOUYIN_MODEL="symodel";
    /**
     * Intent key for the trimmed amount string; both ShouYinZhiFu and ShouYinXianJin receive it.
     */
    public final static String INPUT_MONEY="inputmoney";
    /**
     * Built while the activity is constructed, so it runs on the UI thread. Every message starts
     * ShouYinZhiFu, whatever its what value. It reads syModel and the current text when the
     * message is delivered, so syModel must be assigned before the message is sent.
     */
    private Handler handler=new Handler(){
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent it=new Intent(ShouYinInput.this, ShouYinZhiFu.class);
			it.putExtra(INPUT_SHOUYIN_MODEL, syModel);
			it.putExtra(INPUT_MONEY, shouyin_et.getText().toString().trim());
			startActivity(it);
		};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shouyin_input);
        initView();
    }

    /**
     * 初始化父布局的控件
     */
    private void initView() {
        // Every key, including delete, clear, collect, back and bills, uses this activity as its
        // listener, and onClick tells them apart by view id.
        shouyin_et = (EditText) findViewById(R.id.shouyin_et);
        findViewById(R.id.shouyin_input_one).setOnClickListener(this);
        findViewById(R.id.shouyin_input_two).setOnClickListener(this);
        findViewById(R.id.shouyin_input_three).setOnClickListener(this);
        findViewById(R.id.shouyin_input_delete).setOnClickListener(this);
        findViewById(R.id.shouyin_input_four).setOnClickListener(this);
        findViewById(R.id.shouyin_input_five).setOnClickListener(this);
        findViewById(R.id.shouyin_input_six).setOnClickListener(this);
        findViewById(R.id.shouyin_input_delete_all).setOnClickListener(this);
        findViewById(R.id.shouyin_input_seven).setOnClickListener(this);
        findViewById(R.id.shouyin_input_eight).setOnClickListener(this);
        findViewById(R.id.shouyin_input_nine).setOnClickListener(this);
        findViewById(R.id.shouyin_input_zero).setOnClickListener(this);
        findViewById(R.id.shouyin_input_zero_double).setOnClickListener(this);
        findViewById(R.id.shouyin_input_point).setOnClickListener(this);
        findViewById(R.id.shouyin_input_shouqian).setOnClickListener(this);
        findViewById(R.id.shouyin_input_back).setOnClickListener(this);
        findViewById(R.id.shouyin_input_zhangdan).setOnClickListener(this);
        shouyin_et.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts the text to two digits after the point. For "12.345", the point is at index
				// 2 and 6-1-2=3>2, so the text becomes "12.34". setText runs this watcher again,
				// and the shorter text then passes.
				if(s.toString().contains(".")&&s.length()-1-s.toString().indexOf(".")>2){
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					shouyin_et.setText(s);
					shouyin_et.setSelection(s.length());
				}

				// substring(0) is the whole string, so this only matches text that is exactly ".".
				// It becomes "0." with the cursor after it.
				if(s.toString().trim().substring(0).equals(".")){
					s = "0"+s;
					shouyin_et.setText(s);
					shouyin_et.setSelection(2);
				}

				// A leading zero may only be followed by a point. Pressing point on an empty field
				// gives "0."; delete then leaves "0", and pressing 5 gives "05", which this branch
				// turns back into "0".
				if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
					if(!s.toString().substring(1, 2).equals(".")){
						shouyin_et.setText(s.subSequence(0, 1));
						shouyin_et.setSelection(1);
						return;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }

    /**
     * 显示选择支付方式PopupWindow
     */
    @SuppressLint("NewApi")
    private void showPopupWindow(){
        //获取PopupWindow显示布局
        View popupView=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_shouyin_input, null);
        //布局填充PopupWindow
        popupWindow=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //显示PopupWindow
        popupWindow.showAsDropDown(findViewById(R.id.shouyin_et), 0, 0);
        // A new popup is built on each call, so these five options get this activity as their
        // listener each time, and their clicks reach onClick.
        int[] viewids={R.id.popu_shouyin_qiehuan,R.id.popu_shouyin_xianjin,R.id.popu_shouyin_baidu,R.id.popu_shouyin_zhifubao,R.id.popu_shouyin_weixin};
        for (int i : viewids) {
			popupView.findViewById(i).setOnClickListener(this);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes an open popup first; the screen only finishes when no popup is showing.
		case R.id.shouyin_input_back:
			if (popupWindow == null || !popupWindow.isShowing())
				finish();
			else
				popupWindow.dismiss();
			break;
		case R.id.shouyin_input_zhangdan:
			startActivity(new Intent(this, ShouYinShouZhiJiLu.class));
			break;
		case R.id.shouyin_input_one:
			shouyin_et.append("1");
			break;
		case R.id.shouyin_input_two:
			shouyin_et.append("2");
			break;
		case R.id.shouyin_input_three:
			shouyin_et.append("3");
			break;
		case R.id.shouyin_input_delete:
			// Removes the last character of the trimmed text; an empty field is left as it is.
			if(shouyin_et.getText().length()>0){
				String str=shouyin_et.getText().toString().trim();
				shouyin_et.setText(str.substring(0, str.length()-1));
			}
			break;
		case R.id.shouyin_input_four:
			shouyin_et.append("4");
			break;
		case R.id.shouyin_input_five:
			shouyin_et.append("5");
			break;
		case R.id.shouyin_input_six:
			shouyin_et.append("6");
			break;
		case R.id.shouyin_input_delete_all:
			shouyin_et.setText("");
			break;
		case R.id.shouyin_input_seven:
			shouyin_et.append("7");
			break;
		case R.id.shouyin_input_eight:
			shouyin_et.append("8");
			break;
		case R.id.shouyin_input_nine:
			shouyin_et.append("9");
			break;
		case R.id.shouyin_input_zero:
			// A first digit of zero is refused, so this key can never start the amount with "0".
			// The same applies to "00" below.
			if(shouyin_et.getText().length()!=0)
				shouyin_et.append("0");
			break;
		case R.id.shouyin_input_zero_double:
			if(shouyin_et.getText().length()!=0)
				shouyin_et.append("00");
			break;
		case R.id.shouyin_input_point:
			// The inner if/else is the body of this if, so a second point is ignored. Empty
			// becomes "0.", "12" becomes "12.", and "1.5" stays the same.
			if(shouyin_et.getText().toString().indexOf(".")==-1)
			if(shouyin_et.getText().length()==0){
				shouyin_et.append("0");
				shouyin_et.append(".");
			}
			else
				shouyin_et.append(".");
			break;
		case R.id.shouyin_input_shouqian:
			// Empty text, or any value that parses to zero such as "0." or "0.00", shows a toast.
			// Only a positive amount opens the popup.
			if(shouyin_et.getText().toString().trim()==null||shouyin_et.getText().toString().trim().equals("")||Double.parseDouble(shouyin_et.getText().toString().trim())==0)TuSiUtil.showToast(this, "请输入有效金额！");
			else{
				if(Double.parseDouble(shouyin_et.getText().toString().trim())>0)
					showPopupWindow();
			}
			
			break;
		// Only closes the popup, so the amount can still be edited.
		case R.id.popu_shouyin_qiehuan:
			popupWindow.dismiss();
			break;
		case R.id.popu_shouyin_xianjin:
			// The cash screen gets only the amount. The popup is closed after the new activity is
			// launched.
			Intent xianjin_intent=new Intent(this,ShouYinXianJin.class);
			xianjin_intent.putExtra(INPUT_MONEY, shouyin_et.getText().toString().trim());
			startActivity(xianjin_intent);
			popupWindow.dismiss();
			break;
		case R.id.popu_shouyin_baidu:
			// Opens a fixed web page in the browser, and the popup stays open.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.shop.example/public/blank.html"));
			startActivity(it);
			break;
		case R.id.popu_shouyin_zhifubao:
			// paytype has to be set before saveOrder, because saveOrder copies it into the
			// request.
			paytype=1;
			popupWindow.dismiss();
			saveOrder();
			break;
		case R.id.popu_shouyin_weixin:
			paytype=2;
			popupWindow.dismiss();
			saveOrder();
			break;
		}
	}
    
	/**
	 * 获取二维码
	 */
	private void saveOrder() {
		//秒级时间
		long time = new Date().getTime() / 1000;
		// The time is Unix seconds, and the same string goes to both the base params and the
		// keysign, so the two match.
		RequestParams rp = AsyncHttpUtil.getParamsToShouYin(time + "");
		// The order fields are the logged-in user's session id, user id and name, plus the amount
		// currently in the field.
		HashMap<String, String> hm_json = new HashMap<String, String>();
		hm_json.put("sid", App.getmApp().getLoginUser().getSid());
		hm_json.put("userid", App.getmApp().getLoginUser().getUserid());
		hm_json.put("username", App.getmApp().getLoginUser().getUsername() );
		hm_json.put("factprice",shouyin_et.getText().toString().trim());
		hm_json.put("payfrom", "android");
		hm_json.put("paytype", paytype + "");
		// The map becomes JSON, then Base64; that Base64 string is sent as jsonkey and is also the
		// input to the signature.
		String json = Tools.hashMapToJson(hm_json);
		String jsonkey = Base64Util.encryptBASE64(json);
		rp.add("jsonkey", jsonkey);
		rp.add("encrypt", "false");
		rp.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time + ""));
		// The callback only reports the outcome. The popup is already closed, so a failure leaves
		// the user on the keypad.
		AsyncHttpUtil.post("https://203.0.113.6:7080/saveOrder.do", rp,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject j) {
						String msg = j.optString("msg");
						// A ret of 0 means the order was saved; any other value shows the server's
						// msg.
						if (j.optInt("ret") == 0) {
							String orderno=j.optString("orderno");
							String qrcodeimg=j.optString("qrcodeimg");
							syModel=new ShouYinModel(orderno, qrcodeimg);
							// syModel is assigned just before this message is sent, so the handler
							// sees the new order.
							handler.sendEmptyMessage(0);
						} else
							TuSiUtil.showToast(ShouYinInput.this, msg);
					}

					@Override
					public void isNo(int code) {
						// The toast includes the failure code.
						TuSiUtil.showToast(ShouYinInput.this, "请求服务器失败！,"+code);
					}
				});
	}
    
    /**
     * 响应重写父类的方法收缩PopupWindow
     */
    public void onBackPressed() {
        // Works the same way as the on-screen back key: an open popup is closed first.
        if(popupWindow!=null&&popupWindow.isShowing())popupWindow.dismiss();
        else super.onBackPressed();
    }


}
