/*
 * Shows and edits payout details: a bank card (number, holder, opening bank and branch) and an
 * alipay account with its holder name. At start it makes two requests with the session sid. One
 * fills mYinHangKaInfo and then the read-only panel through the handler. The other fills
 * mYinHangKaInfo_seting, which seeds the edit form and its review labels. Submit compares the bank
 * fields with that baseline and posts them only if they changed, then hands off to the alipay
 * step, which does the same and returns to the read-only panel. The opening bank is chosen from a
 * picker built from a string-array resource.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.OptionsPopupWindow.OnOptionsSelectListener;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.YinHangKaInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class YinHangKa extends Activity implements OnClickListener {


	private TextView zhanghao_tv;// 银行卡账号
	private TextView name_tv;// 银行卡账户名
	private TextView kaihu_tv;// 银行卡开户行
	private TextView fenhang_tv;// 银行卡分行/支行
	private TextView zhifubao_zhanghao_tv;// 支付宝账号
	private TextView zhifubao_name_tv;// 支付宝账户名

	/**
	 * This is the edit trigger; it is visible only while the read-only panel is shown.
	 */
	private TextView yinhangka_xiugai;
	/**
	 * The edit panel; the on-screen back button checks its visibility to decide between leaving
	 * the edit mode and finishing.
	 */
	private LinearLayout yinhangka_seting;

	private EditText zhanghao_et;// 银行卡账号
	private EditText name_et;// 银行卡账户名
	private TextView kaihu_et;// 银行卡开户行
	private EditText fenhang_et;// 银行卡分行/支行
	private EditText zhifubao_zhanghao_et;// 支付宝账号
	private EditText zhifubao_name_et;// 支付宝账户名

	private TextView yinhangka_shenghe;// 银行卡审核
	private TextView zhifubao_shenghe;// 支付宝审核
	
	private LinearLayout yinhangka_zs;
	
	/**
	 * Values for the read-only panel, set only by getBankDetailBySid; saving updates
	 * mYinHangKaInfo_seting, not this object.
	 */
	private YinHangKaInfo mYinHangKaInfo;
	/**
	 * The baseline for the edit form and for change detection on submit; it stays null until
	 * goUpdateBankPage succeeds, and until then the edit button does nothing.
	 */
	private YinHangKaInfo mYinHangKaInfo_seting;
	
	private OptionsPopupWindow pwOptions;
	/**
	 * Bank names in picker order, so the index the picker reports can be used directly with
	 * list.get.
	 */
	private ArrayList<String> list;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/**设置展示信息**/
				setYinhangka_zs();
				break;
			}
			super.handleMessage(msg);
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yinhang_seting);
		initData();
		initView();
	}
	
	private void initData() {
		pwOptions=new OptionsPopupWindow(this);
		
		 list=new ArrayList<String>();
		String[] yinhang_name=getResources().getStringArray(R.array.yinhang_name);
		for (int i = 0; i < yinhang_name.length; i++) {
			list.add(yinhang_name[i]);
		}
		pwOptions.setPicker(list);
		// The picker opens on the first bank name until the user picks another.
		pwOptions.setSelectOptions(0);
		
	}
	
	private void initView() {
		findViewById(R.id.yinhangka_back).setOnClickListener(this);
		yinhangka_zs=(LinearLayout) findViewById(R.id.yinhangka_zs);
		zhanghao_tv = (TextView) findViewById(R.id.zhanghao_tv);// 银行卡账号
		name_tv = (TextView) findViewById(R.id.name_tv);// 银行卡账户名
		kaihu_tv = (TextView) findViewById(R.id.kaihu_tv);// 银行卡开户行
		fenhang_tv = (TextView) findViewById(R.id.fenhang_tv);// 银行卡分行/支行
		zhifubao_zhanghao_tv = (TextView) findViewById(R.id.zhifubao_zhanghao_tv);// 支付宝账号
		zhifubao_name_tv = (TextView) findViewById(R.id.zhifubao_name_tv);// 支付宝账户名
		
		yinhangka_xiugai=(TextView) findViewById(R.id.yinhangka_xiugai);
		yinhangka_xiugai.setOnClickListener(this);
		yinhangka_xiugai.setVisibility(View.VISIBLE);
		
		yinhangka_seting=(LinearLayout) findViewById(R.id.yinhangka_seting);
		zhanghao_et = (EditText) findViewById(R.id.zhanghao_et);// 银行卡账号
		name_et = (EditText) findViewById(R.id.name_et);// 银行卡账户名
		kaihu_et = (TextView) findViewById(R.id.kaihu_et);// 银行卡开户行
		pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Only options1 is read, because the picker was given a single list.
				kaihu_et.setText(list.get(options1));
			}
		});
		kaihu_et.setOnClickListener(this);
		fenhang_et = (EditText) findViewById(R.id.fenhang_et);// 银行卡分行/支行
		zhifubao_zhanghao_et = (EditText) findViewById(R.id.zhifubao_zhanghao_et);// 支付宝账号
		zhifubao_name_et = (EditText) findViewById(R.id.zhifubao_name_et);// 支付宝账户名
		yinhangka_shenghe = (TextView) findViewById(R.id.yinhangka_shenghe);// 银行卡审核
		zhifubao_shenghe = (TextView) findViewById(R.id.zhifubao_shenghe);// 支付宝审核
		
		//提交
		findViewById(R.id.yinhangka_tijiao).setOnClickListener(this);
		
		// Both requests start together, and either may finish first; each writes only its own info
		// object.
		getBankDetailBySid();
		goUpdateBankPage();
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yinhangka_back:
			if (yinhangka_seting.getVisibility()==View.VISIBLE) {
				yinhangka_zs.setVisibility(View.VISIBLE);
				yinhangka_seting.setVisibility(View.GONE);
				yinhangka_xiugai.setVisibility(View.VISIBLE);
			}else{
				finish();
			}
			break;
		case R.id.yinhangka_xiugai://修改
			// Without the baseline there is nothing to fill the form with, so the tap is ignored.
			if (mYinHangKaInfo_seting!=null) {
				setYinhangka_seting();
				yinhangka_zs.setVisibility(View.GONE);
				yinhangka_seting.setVisibility(View.VISIBLE);
				yinhangka_xiugai.setVisibility(View.GONE);
			}
			break;
			
		case R.id.kaihu_et://银行卡开户行
			pwOptions.showAtLocation(kaihu_et, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.yinhangka_tijiao://提交
			saveBankInfo();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// The hardware back key closes an open picker first. Otherwise it finishes the activity,
		// even while the edit panel is shown, unlike the on-screen back button.
		if (pwOptions.isShowing()) {
			pwOptions.dismiss();
		}else{
			finish();
		}
	}

	private void setYinhangka_zs(){
		zhanghao_tv.setText(mYinHangKaInfo.getBank1());//银行卡账号
		name_tv.setText(mYinHangKaInfo.getBank2());// 银行卡账户名
		kaihu_tv .setText(mYinHangKaInfo.getBank3());// 银行卡开户行
		fenhang_tv .setText(mYinHangKaInfo.getBank4());// 银行卡分行/支行
		zhifubao_zhanghao_tv .setText(mYinHangKaInfo.getAlipay());// 支付宝账号
		zhifubao_name_tv .setText(mYinHangKaInfo.getAlipayname());// 支付宝账户名
	}
	private void setYinhangka_seting(){
		zhanghao_et .setText(mYinHangKaInfo_seting .getBank1());// 银行卡账号
		name_et .setText(mYinHangKaInfo_seting .getBank2());// 银行卡账户名
		kaihu_et  .setText(mYinHangKaInfo_seting .getBank3());// 银行卡开户行
		fenhang_et  .setText(mYinHangKaInfo_seting .getBank4());// 银行卡分行/支行
		zhifubao_zhanghao_et  .setText(mYinHangKaInfo_seting .getAlipay());// 支付宝账号
		zhifubao_name_et  .setText(mYinHangKaInfo_seting .getAlipayname());// 支付宝账户名
		
		// Status codes: 0 in review, 1 approved, 2 rejected; any other value leaves the label
		// unchanged.
		switch (mYinHangKaInfo_seting.getBankisok()) {
		case 0:
			yinhangka_shenghe.setText("正在审核中...");
			break;
		case 1:
			yinhangka_shenghe.setText("已审核通过！");
			break;
		case 2:
			yinhangka_shenghe.setText("未通过审核！");
			break;

		default:
			break;
		}
		
		switch (mYinHangKaInfo_seting.getZhifubaoisok()) {
		case 0:
			zhifubao_shenghe  .setText("正在审核中...");// 支付宝审核
			break;
		case 1:
			zhifubao_shenghe  .setText("已审核通过！");// 支付宝审核
			break;
		case 2:
			zhifubao_shenghe  .setText("未通过审核！");// 支付宝审核
			break;

		default:
			break;
		}
		
	}
	
	/**保存银行卡信息**/
	private void saveBankInfo(){
		final String bank1=zhanghao_et.getText().toString().trim();
		final String bank2=name_et.getText().toString().trim();
		// The opening bank comes from a TextView that only the picker fills, not from free input.
		final String bank3=kaihu_et.getText().toString().trim();
		final String bank4=fenhang_et.getText().toString().trim();
		// If all four trimmed fields match the baseline, no bank request is made and the flow goes
		// straight to the alipay step. For example, editing only the branch posts all four bank
		// fields.
		if (bank1.equals(mYinHangKaInfo_seting.getBank1())&&
		 bank2.equals(mYinHangKaInfo_seting.getBank2())&&
		 bank3.equals(mYinHangKaInfo_seting.getBank3())&&
		 bank4.equals(mYinHangKaInfo_seting.getBank4())){
		  saveAlipayInfo();
		}else{
			RequestParams params=AsyncHttpUtil.getParams();
			params.add("sid", App.getmApp().getLoginUser().getSid());
			params.add("bank1", bank1);
			params.add("bank2", bank2);
			params.add("bank3", bank3);
			params.add("bank4", bank4);
			AsyncHttpUtil.post("https://api.example/saveBankInfo.do", params, new OnAsyncHttpCallBack() {
				
				@Override
				public void isOk(JSONObject json) {
					
					String msg=json.optString("msg");
					int ret=json.optInt("ret");
					if (ret==0) {
						TuSiUtil.showToast(YinHangKa.this, "银行卡信息提交成功，等待审核！");
						
						// The baseline takes the submitted values and review status 0, so the next
						// submit without changes skips this request.
						mYinHangKaInfo_seting.setBank1(bank1);
						mYinHangKaInfo_seting.setBank2(bank2);
						mYinHangKaInfo_seting.setBank3(bank3);
						mYinHangKaInfo_seting .setBank4(bank4);
						mYinHangKaInfo_seting.setBankisok(0);
						// The alipay step runs only after a bank save succeeds; on failure the
						// chain stops and the edit panel stays open.
						saveAlipayInfo();
					}else{
						TuSiUtil.showToast(YinHangKa.this, msg);
					}
				}
				
				@Override
				public void isNo(int code) {
					TuSiUtil.showToast(YinHangKa.this, "请求服务器失败！," + code);
				}
			});
		  
		}
	}
	
	/**保存支付宝信息**/
	private void saveAlipayInfo(){
		final String alipay =zhifubao_zhanghao_et.getText().toString().trim();
		final String alipayname=zhifubao_name_et.getText().toString().trim();
		// With nothing changed, the screen just returns to the read-only panel.
		if (alipay.equals(mYinHangKaInfo_seting.getAlipay())&&
				alipayname.equals(mYinHangKaInfo_seting.getAlipayname())) {
			yinhangka_zs.setVisibility(View.VISIBLE);
			yinhangka_seting.setVisibility(View.GONE);
			yinhangka_xiugai.setVisibility(View.VISIBLE);
		}else{
			RequestParams params=AsyncHttpUtil.getParams();
			params.add("sid", App.getmApp().getLoginUser().getSid());
			params.add("alipay", alipay);
			params.add("alipayname", alipayname);
			AsyncHttpUtil.post("https://api.example/saveAlipayInfo.do", params, new OnAsyncHttpCallBack() {
				
				@Override
				public void isOk(JSONObject json) {
					String msg=json.optString("msg");
					int ret=json.optInt("ret");
					if (ret==0) {
						TuSiUtil.showToast(YinHangKa.this, "支付宝信息提交成功，等待审核！");
						// The baseline is updated before the panels switch back, which keeps a
						// later submit with no changes from posting again.
						mYinHangKaInfo_seting.setAlipay(alipay);
						mYinHangKaInfo_seting.setAlipayname(alipayname);
						mYinHangKaInfo_seting.setZhifubaoisok(0);
						yinhangka_zs.setVisibility(View.VISIBLE);
						yinhangka_seting.setVisibility(View.GONE);
						yinhangka_xiugai.setVisibility(View.VISIBLE);
					}else{
						TuSiUtil.showToast(YinHangKa.this, msg);
					}
				}
				
				@Override
				public void isNo(int code) {
					TuSiUtil.showToast(YinHangKa.this, "请求服务器失败！," + code);
				}
			});
		}
	}
	
	/**获取银行卡和支付宝信息**/
	private void getBankDetailBySid(){
		RequestParams params=AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://api.example/getBankDetailBySid.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				String msg=json.optString("msg");
				int ret=json.optInt("ret");
				if (ret==0) {
					// optString gives "" and optInt gives 0 for missing keys, so absent fields
					// show as blank and the status as 0.
					String bank1=json.optString("bank1");
					String bank2=json.optString("bank2");
					String bank3=json.optString("bank3");
					String bank4=json.optString("bank4");
					String alipay=json.optString("alipay");
					String alipayname=json.optString("alipayname");
					int bankisok=json.optInt("bankisok");
					// The JSON key is "alipayisok", read into zhifubaoisok.
					int zhifubaoisok=json.optInt("alipayisok");
					mYinHangKaInfo=new YinHangKaInfo(bank1, bank2, bank3,
							bank4, alipay, alipayname, bankisok, zhifubaoisok);
					// Only what the read-only panel shows goes through the handler.
					handler.sendEmptyMessage(0);
				}else{
					TuSiUtil.showToast(YinHangKa.this, msg);
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(YinHangKa.this, "请求服务器失败！," + code);
			}
		});
	}
	/**进入修改银行卡页面**/
	private void goUpdateBankPage(){
		RequestParams params=AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://api.example/goUpdateBankPage.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
			
				String msg=json.optString("msg");
				int ret=json.optInt("ret");
				if (ret==0) {
					String bank1=json.optString("bank1");
					String bank2=json.optString("bank2");
					String bank3=json.optString("bank3");
					String bank4=json.optString("bank4");
					String alipay=json.optString("alipay");
					String alipayname=json.optString("alipayname");
					int bankisok=json.optInt("bankisok");
					int zhifubaoisok=json.optInt("alipayisok");
					// Nothing is displayed here; the object waits until the edit button copies it
					// into the form.
					mYinHangKaInfo_seting=new YinHangKaInfo(bank1, bank2, bank3,
							bank4, alipay, alipayname, bankisok, zhifubaoisok);
				}else{
					TuSiUtil.showToast(YinHangKa.this, msg);
				}
				
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(YinHangKa.this, "请求服务器失败！," + code);
			}
		});
	}
	
	
}
