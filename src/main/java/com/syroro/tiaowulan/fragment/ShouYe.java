/*
 * Shows the shop dashboard: header with nick name, logo and certification state, plus six
 * counters. Each resume while a user is logged in starts a chain: getMemberInfo builds mShopInfo,
 * and only on success calls getHttpData. That call builds mZhuYeInfo and calls setViews to fill
 * the screen. Every click first checks login: without a user, MainActivity is asked to show
 * fragment 2. Otherwise the click opens an activity, except that the three order tiles show a
 * toast instead when their count is "0".
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;
import com.syroro.tiaowulan.activity.RenZheng;
import com.syroro.tiaowulan.activity.TiXian;
import com.syroro.tiaowulan.activity.YiJianFanKui;
import com.syroro.tiaowulan.entity.ShopInfo;
import com.syroro.tiaowulan.entity.ZhuYeInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.CircleImageView;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class ShouYe extends Fragment implements View.OnClickListener {

	/**
	 * Root view; initView finds all widgets through it.
	 */
	private View view;
	
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shouye, null);
		initView();
		return view;
	}
	/**
	 * The six counter labels are filled only in setViews, from mZhuYeInfo.
	 */
	private TextView f0_shouru;
	private TextView f0_dingdan_sum;
	private TextView f0_pingfen;
	private TextView f0_daijieshou;
	private TextView f0_j_daipeisong;
	private TextView f0_m_daipeisong;
	private CircleImageView shouye_icon;
	private TextView shouye_nick;
	/**
	 * Two certification labels; setViews makes exactly one visible, chosen by mShopInfo's ischk
	 * value.
	 */
	private TextView shouye_renzheng;
	private TextView shouye_renzheng2;
	
	private LinearLayout f0_jieshou;
	private LinearLayout f0_j_daisong;
	private LinearLayout f0_m_daisong;
	// 初始化控件
	private void initView() {
		f0_shouru = (TextView) view.findViewById(R.id.f0_shouru);
		f0_dingdan_sum = (TextView) view.findViewById(R.id.f0_dingdan_sum);
		f0_pingfen = (TextView) view.findViewById(R.id.f0_pingfen);
		f0_daijieshou = (TextView) view.findViewById(R.id.f0_daijieshou);
		f0_j_daipeisong = (TextView) view.findViewById(R.id.f0_j_daipeisong);
		f0_m_daipeisong = (TextView) view.findViewById(R.id.f0_m_daipeisong);
		
		shouye_icon = (CircleImageView) view.findViewById(R.id.shouye_icon);
		shouye_nick = (TextView) view.findViewById(R.id.shouye_nick);
		shouye_renzheng = (TextView) view.findViewById(R.id.shouye_renzheng);
		shouye_renzheng2 = (TextView) view.findViewById(R.id.shouye_renzheng2);
		// Only the second label takes clicks; it opens RenZheng.
		shouye_renzheng2.setOnClickListener(this);
		
		f0_jieshou = (LinearLayout) view.findViewById(R.id.f0_jieshou);
		f0_j_daisong = (LinearLayout) view.findViewById(R.id.f0_j_daisong);
		f0_m_daisong = (LinearLayout) view.findViewById(R.id.f0_m_daisong);
		
		f0_jieshou.setOnClickListener(this);
		f0_j_daisong.setOnClickListener(this);
		f0_m_daisong.setOnClickListener(this);
		
		view.findViewById(R.id.shouye_tixian_layout).setOnClickListener(this);
		view.findViewById(R.id.f0_fankui).setOnClickListener(this);
		view.findViewById(R.id.f0_menu).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// The login check wraps every click, so no branch below runs without a user and they can
		// rely on getLoginUser() being non-null.
		if (App.getmApp().getLoginUser() != null) {
			Intent intent;
			switch (v.getId()) {
			case R.id.f0_fankui:
				startActivity(new Intent(getActivity(), YiJianFanKui.class));
				break;
			case R.id.shouye_renzheng2:
				getActivity().startActivity(new Intent(getActivity(), RenZheng.class));
				break;
			case R.id.f0_jieshou:
				// Before the counters load, mZhuYeInfo is null and the tile opens DingDanInfo
				// anyway; the count is compared as the text "0", not as a number.
				if (mZhuYeInfo != null && TextUtils.equals(mZhuYeInfo.getDaishou(), "0")) {
					TuSiUtil.showToast(getActivity(), "暂无订单可接受");
				} else {
					startActivity(new Intent(getActivity(), DingDanInfo.class));
				}
				break;
			case R.id.f0_j_daisong:
				if (mZhuYeInfo != null && TextUtils.equals(mZhuYeInfo.getJ_daisong(), "0")) {
					TuSiUtil.showToast(getActivity(), "暂无订单可配送");
				} else {
					intent = new Intent(getActivity(), DingDanInfo.class);
					// This tile passes 3 as the "index" extra, the next one passes 1, and the
					// f0_jieshou tile passes none.
					intent.putExtra("index", 3);
					startActivity(intent);
				}
				break;
			case R.id.f0_m_daisong:
				if (mZhuYeInfo != null && TextUtils.equals(mZhuYeInfo.getM_daisong(), "0")) {
					TuSiUtil.showToast(getActivity(), "暂无订单可配送");
				} else {
					intent = new Intent(getActivity(), DingDanInfo.class);
					intent.putExtra("index", 1);
					startActivity(intent);
				}
				break;
			case R.id.shouye_tixian_layout:
				startActivity(new Intent(getActivity(), TiXian.class));
				break;
			default:
				break;
			}
		} else {
			((MainActivity) getActivity()).showFragment(2);
		}
	}
	
	
	
	/**
	 * Needs both mShopInfo and mZhuYeInfo set; it is called only from getHttpData's success path,
	 * which runs only after getMemberInfo has set mShopInfo.
	 */
	private void setViews() {
		// The nick name comes from the logged-in user, not from the fetched shop record.
		shouye_nick.setText(App.getmApp().getLoginUser().getShopname());
		// An ischk of "1" shows the plain label and hides the clickable one; any other value,
		// including an empty string, does the reverse.
		if (TextUtils.equals(mShopInfo.getIschk(), "1")) {
			shouye_renzheng.setVisibility(View.VISIBLE);
			shouye_renzheng2.setVisibility(View.GONE);
		} else {
			shouye_renzheng2.setVisibility(View.VISIBLE);
			shouye_renzheng.setVisibility(View.GONE);
		}
		// The logo is loaded through ImageTools' shared loader with its default fade options.
		ImageTools.getImageLoader().displayImage(mShopInfo.getLogo(), shouye_icon, ImageTools.getFadeOptionsDefault());
		
		f0_shouru.setText(mZhuYeInfo.getMoneySum());
		f0_dingdan_sum.setText(mZhuYeInfo.getDingdanSum());
		f0_pingfen.setText(mZhuYeInfo.getPingfen());
		f0_daijieshou.setText(mZhuYeInfo.getDaishou());
		f0_j_daipeisong.setText(mZhuYeInfo.getJ_daisong());
		f0_m_daipeisong.setText(mZhuYeInfo.getM_daisong());
	}
	private void getMemberInfo() {
		RequestParams params = AsyncHttpUtil.getParams();
		// The session id of the logged-in user is the only parameter; onResume calls this only
		// when that user exists.
		params.add("sid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://openapi.app.example/getMemberInfo.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				if (json.optInt("ret") == 0) {
					// Reply keys carry an "@" prefix; optString gives an empty string for a
					// missing key.
					String address = json.optString("@address");
					String mobile = json.optString("@mobile");
					String logo = json.optString("@logo");
					String weixin = json.optString("@weixin");
					String linkman = json.optString("@linkman");
					String ischk = json.optString("@ischk");
					String qq = json.optString("@qq");
					String nick = json.optString("@nick");
					String tel = json.optString("@tel");
					String province = json.optString("@province");
					String country = json.optString("@country");
					String id = json.optString("@id");
					String title = json.optString("@title");
					String email = json.optString("@email");
					String sid = json.optString("@sid");
					String city = json.optString("@city");
					String area = json.optString("@area");
					String jiedao = json.optString("@jiedao");
					// optInt gives 0 when "@status" is missing or not a number.
					int status = json.optInt("@status");
					String domain = json.optString("@domain");
					// Arguments follow the ShopInfo constructor's order, so reordering either side
					// silently swaps fields.
					mShopInfo = new ShopInfo(address, mobile, logo, weixin, linkman, ischk, qq, nick, tel, province, country, id, title, email, sid, city, area, jiedao, status, domain);
					// Chained here so the counters are requested only after the shop record
					// loaded; setViews reads both.
					getHttpData();
				} else {
					// A nonzero ret shows the server's message, and neither getHttpData nor
					// setViews runs.
					TuSiUtil.showToast(getActivity(), msg);
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "访问服务器失败！");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user triggers no request, and the header and counters keep their layout
		// defaults.
		if (App.getmApp().getLoginUser() != null) {
			getMemberInfo();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	
	private ShopInfo mShopInfo;
	
	private ZhuYeInfo mZhuYeInfo;
	
	private String[] images;
	
	/**
	 * 获取展示图片的URL
	 */
	@SuppressWarnings("unused")
	private void getImagePath() {
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY"); 
		params.put("signature_method", "md5");
		long time = new Date().getTime() / 1000;
		params.put("timestamp", time + "");
		params.put("sign", MD5Util.getMD5(time));
		params.put("adtype", "android");
		params.put("sid", -1L);
		AsyncHttpUtil.post("https://openapi.app.example/getAppAdList.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				if (json.optInt("ret") == 0) {
					JSONObject obj = json.optJSONObject("data");
					JSONArray arr = obj.optJSONArray("list");
					images = new String[arr.length()];
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json1 = (JSONObject) arr.opt(i);
						String path = json1.optString("path");
						images[i] = path;
					}
				}
			}
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "没有网络...");
			}
		});
	}
	
	/**
	 * 获取首页展示数据，收入，订单等
	 */
	private void getHttpData() {
		// The session id is sent under the key "shopid" rather than "sid".
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("shopid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://openapi.app.example/getCountShopData.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				if (json.optInt("ret") == 0) {
					// All values are read with optInt, so a missing key becomes 0.
					int cc22 = json.optInt("@cc22");
					int cc3 = json.optInt("@cc3");
					int cc2 = json.optInt("@cc2");
					int cc1 = json.optInt("@cc1");
					int ff1 = json.optInt("@ff1");
					int cc7 = json.optInt("@cc7");
					int cc6 = json.optInt("@cc6");
					int cc5 = json.optInt("@cc5");
					int cc4 = json.optInt("@cc4");
					int rr1 = json.optInt("@rr1");
					int cc21 = json.optInt("@cc21");
					int cc31 = json.optInt("@cc31");
					long sid = json.optLong("@sid");
					// Counters become display strings: ff1 = 120, cc1 = 8 and rr1 = 5 give "120元",
					// "8单" and "5分". The last three are bare numbers such as "0", which onClick
					// compares for the order tiles.
					mZhuYeInfo = new ZhuYeInfo(ff1 + "元", cc1 + "单", rr1 + "分", 
							cc2 + "", cc21 + "", cc22 + "");
					// Runs only for ret 0; any other ret leaves the screen and mZhuYeInfo
					// unchanged, with no message.
					setViews();
				}
			}
			@Override
			public void isNo(int code) {
				// A failed request leaves the last loaded counters on screen.
				TuSiUtil.showToast(getActivity(), "网络异常...");
			}
		});
	}
}
