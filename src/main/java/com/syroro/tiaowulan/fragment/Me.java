/*
 * Fetches the logged-in shop's member profile each time this screen resumes, shows it, and routes
 * taps on its rows to other screens. getMemberInfo shows a loading dialog that cannot be dismissed
 * by tapping outside, posts the user's sid, builds a ShopInfo from the '@'-prefixed reply fields,
 * then calls setViews to fill the name, verification label and logo. The click handler starts the
 * matching activity; the profile row passes the stored ShopInfo as an extra. Logging out goes
 * through a confirmation dialog and, on confirm, clears the saved login flag, opens the login
 * screen and finishes the host activity.
 */
package com.syroro.tiaowulan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.GeRenZiLiao;
import com.syroro.tiaowulan.activity.LoginActivity;
import com.syroro.tiaowulan.activity.LoginPswdSeting;
import com.syroro.tiaowulan.activity.RenZheng;
import com.syroro.tiaowulan.activity.YinHangKa;
import com.syroro.tiaowulan.activity.YuanGongGuanLi;
import com.syroro.tiaowulan.activity.ZhiFuPswdSeting;
import com.syroro.tiaowulan.entity.ShopInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import org.json.JSONObject;

public class Me extends Fragment implements View.OnClickListener {

	private View view;
	private CircleImageView me_icon;
	private TextView me_nick;
	/**
	 * Holds the result of the latest successful member-info load and is replaced on every success;
	 * until the first success it is null, and setViews reads it, so setViews must only run after
	 * it is assigned.
	 */
	private ShopInfo mShopInfo;
	private TextView me_renzheng;
	private ShapeLoadingDialog pd;
	private TextView me_renzheng2;
	/**
	 * Intent extra key under which onClick passes mShopInfo to GeRenZiLiao.
	 */
	public static final String SHOP_INFO = "shopinfo";
	public static boolean isTanChu = false; // 用来判断是否有弹出框 弹出了 true

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_me, null);
		initView();
		return view;
	}

	private void initView() {
		me_icon = (CircleImageView) view.findViewById(R.id.me_icon);
		me_nick = (TextView) view.findViewById(R.id.me_nick);
		me_renzheng = (TextView) view.findViewById(R.id.me_renzheng);
		me_renzheng2 = (TextView) view.findViewById(R.id.me_renzheng2);
		me_renzheng2.setOnClickListener(this);

		view.findViewById(R.id.me_out).setOnClickListener(this);
		view.findViewById(R.id.me_ziliao).setOnClickListener(this);
		view.findViewById(R.id.me_yinhangka_seting).setOnClickListener(this);
		view.findViewById(R.id.me_yuangongguanli).setOnClickListener(this);
		view.findViewById(R.id.me_login_pswd_seting).setOnClickListener(this);
		view.findViewById(R.id.me_zhifu_pswd_seting).setOnClickListener(this);

	}

	/**
	 * Called only from the success branch of getMemberInfo, after mShopInfo is built. The name
	 * comes from the logged-in user held by App rather than from the fetched profile.
	 */
	private void setViews() {
		me_nick.setText(App.getmApp().getLoginUser().getShopname());
		// An ischk of exactly "1" shows me_renzheng; any other value, including the empty string
		// optString gives for a missing field, shows me_renzheng2. Only me_renzheng2 has a click
		// listener, leading to RenZheng.
		if (TextUtils.equals(mShopInfo.getIschk(), "1")) {
			me_renzheng.setVisibility(View.VISIBLE);
		} else {
			me_renzheng2.setVisibility(View.VISIBLE);
		}
		ImageTools.getImageLoader().displayImage(mShopInfo.getLogo(), me_icon,
				ImageTools.getFadeOptionsDefault());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here rather than once in onCreateView means that returning from any activity
		// started by this screen refetches and redraws the profile.
		getMemberInfo();
	}

	private void getMemberInfo() {
		pd = new ShapeLoadingDialog(getActivity());
		// With outside taps ignored, the dialog stays up until one of the two callbacks below
		// dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.setLoadingText("正在加载中...");
		pd.show();
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://openapi.shop.example/getMemberInfo.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						// A ret of 0 is success. optInt returns 0 for a missing key, so a reply
						// without ret also takes this branch.
						if (json.optInt("ret") == 0) {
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
							// optInt gives 0 when @status is missing or not numeric, so status 0
							// and an absent status look the same.
							int status = json.optInt("@status");
							String domain = json.optString("@domain");
							mShopInfo = new ShopInfo(address, mobile, logo,
									weixin, linkman, ischk, qq, nick, tel,
									province, country, id, title, email, sid,
									city, area, jiedao, status, domain);
							// The views are filled before the dialog is dismissed, so the user
							// never sees the empty layout.
							setViews();
							pd.dismiss();
						} else {
							pd.dismiss();
							// msg is the server's text; optString gives an empty string if the
							// reply has none, and the toast then shows nothing readable.
							TuSiUtil.showToast(getActivity(), msg);
						}
					}

					// Transport-level failure; the HTTP code is not used, and the dialog is
					// dismissed before the generic toast is shown.
					public void isNo(int code) {
						pd.dismiss();
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_renzheng2:
			getActivity().startActivity(new Intent(getActivity(), RenZheng.class));
			break;
		case R.id.me_ziliao:
			Intent intent = new Intent(getActivity(), GeRenZiLiao.class);
			// Before the first successful load this extra is null, so GeRenZiLiao must cope with a
			// missing ShopInfo.
			intent.putExtra(SHOP_INFO, mShopInfo);
			getActivity().startActivity(intent);
			break;
		case R.id.me_yinhangka_seting:
			startActivity(new Intent(getActivity(), YinHangKa.class));
			break;
		case R.id.me_login_pswd_seting:
			startActivity(new Intent(getActivity(), LoginPswdSeting.class));
			break;
		case R.id.me_zhifu_pswd_seting:
			startActivity(new Intent(getActivity(), ZhiFuPswdSeting.class));
			break;
		case R.id.me_yuangongguanli:
			startActivity(new Intent(getActivity(), YuanGongGuanLi.class));
			break;
		case R.id.me_out:
			
			// Raised before the dialog is shown and cleared in onItemClick, so other code reading
			// this static flag sees true while the dialog is open.
			isTanChu = true;
			final AlertView alertView = new AlertView("提示", "您确定要退出登录吗？", "取消",
					new String[] { "确定" }, null, getActivity(),
					AlertView.Style.Alert, new OnItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							isTanChu = false;
							switch (position) {
							// Position 0 is the single entry in the button array passed above. Any
							// other position only closes the dialog after isTanChu has been reset.
							case 0:
								App.getmApp().exit();
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
								// The "islogin" flag in the "zh_mm" preferences is set to false
								// with commit, which writes synchronously, so it is stored before
								// the activity finishes.
								SharedPreferences sp = getActivity()
										.getSharedPreferences("zh_mm", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("islogin", false);
								edit.commit();
								// Finishing the host activity means Back from the login screen
								// does not return to this logged-in screen.
								getActivity().finish();
								break;
							}
						}
					});
			alertView.show();
			break;
		}
	}
}
