/*
 * Withdrawal request screen: when its view is created it fetches the withdrawable balance, shows
 * it and passes it to the host activity, and it offers a spinner of withdrawal methods that sets
 * tixiantype. Submitting posts the typed amount, the method code and the logged-in user's
 * identity. Both requests build the same signed parameters: a seconds timestamp, a Base64-encoded
 * JSON payload and a keysign computed from both. After a successful application the balance is
 * reloaded and the host activity is switched to fragment 1.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShouYinTiXian;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *  提现界面
 */
public class ShouYin_TiXian extends Fragment{
	private View view;
	private TextView shouyin_tixian_ymoney;
	private EditText shouyin_tixian_pswd;
	private Spinner shouyin_tixian_spinner;
	
	/**spinner数据源*/
	private List<String> spinnerList;
	/** 提现的方式*/
	private int tixiantype;
	
	/**
	 * initData must run before initView, because initView builds the spinner adapter from
	 * spinnerList.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_shouyin_tixian, null);
		initData();
		initView();
		return view;
	}
	/**初始化数据*/
	private void initData() {
		spinnerList = new ArrayList<String>();
		spinnerList.add("微信钱包");
	}
	/**初始化界面*/
	private void initView() {
		// Starts the balance request; its success callback fills shouyin_tixian_ymoney and passes
		// the same text to the host activity.
		getTixianBalance();
		((ShouYinTiXian)getActivity()).setTiXianButton(true);
		shouyin_tixian_ymoney = (TextView) view.findViewById(R.id.shouyin_tixian_ymoney);
		shouyin_tixian_pswd = (EditText) view.findViewById(R.id.shouyin_tixian_pswd);
		Tools.setPricePoint(shouyin_tixian_pswd);
		shouyin_tixian_spinner = (Spinner) view.findViewById(R.id.shouyin_tixian_spinner);
		
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.zaixianzhifu_spinner, spinnerList);
		shouyin_tixian_spinner.setAdapter(mAdapter);
		shouyin_tixian_spinner.setSelection(0);
		shouyin_tixian_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 // Maps the selected label to the method code sent as cashtype: 0, 1 or 2. A label
				 // not listed here leaves tixiantype unchanged.
				 switch (spinnerList.get(position)) {
				case "支付宝":
					tixiantype = 0;
					break;
					
				case "银行卡":
					tixiantype = 1;
					break;
					
				case "微信钱包":
					tixiantype = 2;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		view.findViewById(R.id.shouyin_tixian_tijiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getToApplyTixian();
			}
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears the amount field each time the fragment resumes, so returning to this screen
		// never shows the previously submitted amount.
		shouyin_tixian_pswd.setText("");
	}
	/**申请收银提现*/
	private void getToApplyTixian(){
		// Unix time in seconds. The same string goes into the base parameters and the keysign, so
		// both calls must receive the identical value.
		long time = new Date().getTime() / 1000;
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("sid", App.getmApp().getLoginUser().getSid());
		m.put("userid", App.getmApp().getLoginUser().getUserid());
		m.put("username", App.getmApp().getLoginUser().getUsername());
		// The code from the spinner listener. Before any selection it is the int default, 0.
		m.put("cashtype", tixiantype+"");
		// The amount is sent as the trimmed field text without a numeric check here.
		m.put("factprice", shouyin_tixian_pswd.getText().toString().trim());
		String json = Tools.hashMapToJson(m);
		String jsonkey = Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		// keysign is derived from the encoded payload and the timestamp, so changing either after
		// this line would break the match.
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		
		AsyncHttpUtil.post("https://203.0.113.10:7080/saveTixianInfo.do",params,new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				// The response can arrive after the fragment has left its activity; returning
				// early avoids casting and toasting on a null activity.
				if (getActivity() == null) return;
				String msg = json.optString("msg");
				if(json.optInt("ret")==0)
				{	
					// Reloads the balance so the shown figure reflects the amount just applied
					// for.
					getTixianBalance();
					TuSiUtil.showToast(getActivity(), "申请提现成功，待审核中！");
					((ShouYinTiXian)getActivity()).showFragment(1);
				}else{
					TuSiUtil.showToast(getActivity(), msg);
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "请求服务器失败！,"+code);
			}
		});
		
	}
	/**获取提现余额*/
	private void getTixianBalance(){
		long time = new Date().getTime() / 1000;
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("sid", App.getmApp().getLoginUser().getSid());
		String json = Tools.hashMapToJson(m);
		String jsonkey = Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.10:7080/getTixianBalance.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				// Same detach guard as in the submit callback.
				if (getActivity() == null) return;
				String msg = json.optString("msg");
				if(json.optInt("ret")==0)
				{	String shengyu = json.optString("shengyu");
					// shengyu is shown as the server sent it. A missing key gives an empty string
					// from optString.
					shouyin_tixian_ymoney.setText(shengyu);
					((ShouYinTiXian)getActivity()).setPrice(shengyu);
				}else{
					TuSiUtil.showToast(getActivity(), msg);
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "请求服务器失败！,"+code);
			}
		});
		
	}
}
