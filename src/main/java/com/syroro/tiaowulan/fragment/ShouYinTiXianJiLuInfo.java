/*
 * Shows the detail of one withdrawal chosen in the record list. onCreateView sets the host's
 * header and looks up the text views. It then requests the detail for the order number the
 * ShouYinTiXian activity holds. On success the callback builds a ShouYinTiXianInfo and posts a
 * message to handler, whose handleMessage calls setViews to fill the views.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShouYinTiXian;
import com.syroro.tiaowulan.entity.ShouYinTiXianInfo;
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
 * ShouYinTiXian 收银提现
 * 
 * Fragment 收银提现 提现详情
 */
public class ShouYinTiXianJiLuInfo extends Fragment {
	/* 根视图 */
	private View view;
	/* 提现号 */
	private TextView shouyin_tixianinfo_tid;
	/* 金额 */
	private TextView shouyin_tixianinfo_fee;
	/* 提现方式 */
	private TextView shouyin_tixianinfo_feetype;
	/* 提现申请日期 */
	private TextView shouyin_tixianinfo_addtime;
	/* 提现状态 */
	private TextView shouyin_tixianinfo_status;
	/* 开户行 */
	private TextView shouyin_tixianinfo_op;
	/* 处理日期 */
	private TextView shouyin_tixianinfo_optime;
	/* 公司处理结果 */
	private TextView shouyin_tixianinfo_jieguo;
	/* 收款账号 */
	private TextView shouyin_tixianinfo_sid;
	/* 手续费 */
	private TextView shouyin_tixianinfo_fee2;
	/* 提现记录详情对象 */
	private ShouYinTiXianInfo sytxinfo;

	/**
	 * The header is set through the host, so this fragment needs a ShouYinTiXian activity. The
	 * request starts only after initView because setViews writes into the fields initView assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* 找布局 */
		view = inflater.inflate(R.layout.fragment_shouyin_tixianinfo, null);
		/* 调用设置标头布局方法 */
		((ShouYinTiXian) getActivity()).setTiXianButton(false);
		((ShouYinTiXian) getActivity()).setTiXianTitle("提现详情");
		/* 控件初始化 */
		initView();
		/* 获取数据 */
		getTixianRecordsDetail();
		return view;
	}

	// 控件初始化
	private void initView() {
		// 提现号
		shouyin_tixianinfo_tid = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_tid);
		// 金额
		shouyin_tixianinfo_fee = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_fee);
		// 提现方式
		shouyin_tixianinfo_feetype = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_feetype);
		// 提现申请日期
		shouyin_tixianinfo_addtime = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_addtime);
		// 提现状态
		shouyin_tixianinfo_status = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_status);
		// 开户行
		shouyin_tixianinfo_op = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_op);
		// 处理日期
		shouyin_tixianinfo_optime = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_optime);
		// 公司处理结果
		shouyin_tixianinfo_jieguo = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_jieguo);
		// 收款账号
		shouyin_tixianinfo_sid = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_sid);
		// 手续费
		shouyin_tixianinfo_fee2 = (TextView) view
				.findViewById(R.id.shouyin_tixianinfo_fee2);
	}

	// 添加数据
	private void setViews() {
		// setViews assumes sytxinfo is set, which happens only in the success branch of the detail
		// request.
		shouyin_tixianinfo_tid.setText(sytxinfo.getOrderno());
		shouyin_tixianinfo_fee.setText(sytxinfo.getFactprice());
		// 0(支付宝),1(银行卡),2(微信钱包)
		switch (sytxinfo.getCashtype()) {
		// Cash type 0 to 2 picks the withdrawal channel label; other values leave the view as
		// inflated.
		case 0:
			shouyin_tixianinfo_feetype.setText("支付宝");
			break;
		case 1:
			shouyin_tixianinfo_feetype.setText("银行卡");
			break;
		case 2:
			shouyin_tixianinfo_feetype.setText("微信钱包");
			break;
		}
		shouyin_tixianinfo_addtime.setText(sytxinfo.getAddtime());
		// 1(申请中),2(成功),3(失败),4(拒绝)
		String zhuangtai = "";
		// An unknown state matches no case, so the empty string is written.
		switch (sytxinfo.getCashstate()) {
		case 1:
			zhuangtai = "申请中";
			break;
		case 2:
			zhuangtai = "成功";
			break;
		case 3:
			zhuangtai = "失败";
			break;
		case 4:
			zhuangtai = "拒绝";
			break;
		}
		shouyin_tixianinfo_status.setText(zhuangtai);
		shouyin_tixianinfo_op.setText(sytxinfo.getUsername());
		shouyin_tixianinfo_optime.setText(sytxinfo.getHandletime());
		shouyin_tixianinfo_jieguo.setText(sytxinfo.getCashresult());
		shouyin_tixianinfo_sid.setText(sytxinfo.getShopid());
		shouyin_tixianinfo_fee2.setText(sytxinfo.getFreeprice());
	}

	// 获取提现详情
	private void getTixianRecordsDetail() {
		// 当前时间
		long time = new Date().getTime() / 1000;
		// Time is in seconds, and the same value signs the request below.
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time + "");
		/* 把商家参数添加到Map中 */
		HashMap<String, String> m = new HashMap<String, String>();
		// The order number comes from the record the list fragment stored on the activity before
		// opening this one, so that record must already be set.
		m.put("sid", App.getmApp().getLoginUser().getSid());
		m.put("orderno", ((ShouYinTiXian) getActivity()).getShouyin_tixianjilu().getOrderno());
		/* 参数转化成json */
		String json = Tools.hashMapToJson(m);
		/* 对json进行Base64转码 */
		String jsonkey = Base64Util.encryptBASE64(json);
		/* 调用公共方法 对jsonkey进行Md5加密 生成keysign */
		params.add("jsonkey", jsonkey);
		// Signing follows the same steps as the record list: the JSON parameters are Base64
		// encoded, then signed with the same seconds value passed to getParamsToShouYin.
		params.add("encrypt", "false");
		params.add("keysign",
				MD5Util.getMD5ToShouYinKeyJson(jsonkey, time + ""));
		AsyncHttpUtil.post(
				"https://203.0.113.10:7080/getTixianRecordsDetail.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						/* 获取返回结果信息 */
						String msg = json.optString("msg");
						// Unlike the list response, the detail fields are read from the top level
						// of the response object. The opt getters turn missing fields into empty
						// strings or 0.
						if (json.optInt("ret") == 0) {
							// 获取详情
							String cashresult = json.optString("cashresult");
							String orderno = json.optString("orderno");
							String factprice = json.optString("factprice");
							String id = json.optString("id");
							String handletime = json.optString("handletime");
							String shopid = json.optString("shopid");
							String addtime = json.optString("addtime");
							String username = json.optString("username");
							String freeprice = json.optString("freeprice");
							int cashtype = json.optInt("cashtype");
							int cashstate = json.optInt("cashstate");
							// The object is stored before the message is sent, so handleMessage
							// reads a complete record.
							sytxinfo = new ShouYinTiXianInfo(cashresult,
									orderno, factprice, id, handletime, shopid,
									addtime, username, freeprice, cashtype,
									cashstate);
							// 展示数据
							handler.sendEmptyMessage(0);
						} else {
							// On a server error no message is posted, so the views keep their
							// inflated text.
							TuSiUtil.showToast(getActivity(), msg);
						}
					}

					@Override
					public void isNo(int code) {
						// A connection failure likewise only shows a toast with the returned code
						// and leaves the views as inflated.
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * setViews runs there whichever thread delivers the response. Every message, whatever its what
	 * value, triggers setViews.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setViews();
		}
	};

}
