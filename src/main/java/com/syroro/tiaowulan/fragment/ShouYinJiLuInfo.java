/*
 * Shows the details of one cashier income and expense record inside the ShouYinShouZhiJiLu
 * activity. onCreateView inflates the layout and sets the host's header to a titled view with its
 * button hidden. It then calls initView, which reads the record the activity holds and copies its
 * fields into text views. Along the way it turns the numeric payment type, order state and device
 * type into labels. The host must already hold the record before this fragment's view is created.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShouYinShouZhiJiLu;
import com.syroro.tiaowulan.entity.ShouZhiJluInfo;

/**
 * ShouYinShouZhiJiLu 收银收支记录
 * 
 * Fragment 收银收支记录，账单详情
 */
public class ShouYinJiLuInfo extends Fragment {
	/* 根视图 */
	private View view;
	/* 收支记录 */
	private ShouZhiJluInfo shouzhiInfo;

	/**
	 * Header changes go through the host activity, so this fragment must be attached to a
	 * ShouYinShouZhiJiLu; any other host fails the cast.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* 找布局 */
		view = inflater.inflate(R.layout.fragment_shouyin_jilu_info, null);
		/* 调用设置标头布局方法 */
		((ShouYinShouZhiJiLu) getActivity()).setTiXianButton(false);
		((ShouYinShouZhiJiLu) getActivity()).setTiXianTitle("记录详情");
		/* 控件初始化 */
		initView();
		return view;
	}

	// 控件初始化
	private void initView() {
		// The record is read from the activity when the view is built rather than passed as
		// arguments. A re-created view shows whatever record the activity holds at that moment.
		shouzhiInfo = ((ShouYinShouZhiJiLu) getActivity()).getShouzhiInfo();
		
		TextView shouyin_jilu_info_tid = (TextView) view.findViewById(R.id.shouyin_jilu_info_tid);
		// 账单编号
		shouyin_jilu_info_tid.setText(shouzhiInfo.getOrderno());
		TextView shouyin_jilu_info_fee = (TextView) view.findViewById(R.id.shouyin_jilu_info_fee);
		// 消费金额
		shouyin_jilu_info_fee.setText(shouzhiInfo.getFactprice());
		// Payment type codes 0 to 3 map to labels; any other code has no case, so the view keeps
		// the text it was inflated with.
		TextView shouyin_jilu_info_feetype = (TextView) view.findViewById(R.id.shouyin_jilu_info_feetype);
		// 消费方式 0(现金),1(支付宝),2(微信),3(刷卡)
		switch (shouzhiInfo.getPaytype()) {
		case 0:
			shouyin_jilu_info_feetype.setText("现金");
			break;
		case 1:
			shouyin_jilu_info_feetype.setText("支付宝");
			break;
		case 2:
			shouyin_jilu_info_feetype.setText("微信");
			break;
		case 3:
			shouyin_jilu_info_feetype.setText("刷卡");
			break;
		}
		TextView shouyin_jilu_info_addtime = (TextView) view.findViewById(R.id.shouyin_jilu_info_addtime);
		shouyin_jilu_info_addtime.setText(shouzhiInfo.getAddtime());
		TextView shouyin_jilu_info_status = (TextView) view.findViewById(R.id.shouyin_jilu_info_status);
		// Unlike the switches around it, the state label starts as an empty string, so an unknown
		// order state clears the view instead of keeping its layout text.
		String zhuangtai = "";
		// 账单状态 0(未付款),1(成功),2(撤销),3(已退款)
		switch (shouzhiInfo.getOrderstate()) {
		case 0:
			zhuangtai = "未付款";
			break;
		case 1: 
			zhuangtai = "成功";
			break;
		case 2: 
			zhuangtai = "撤销";
			break;
		case 3: 
			zhuangtai = "已退款";
			break;
		}
		shouyin_jilu_info_status.setText(zhuangtai);
		TextView shouyin_jilu_info_op = (TextView) view.findViewById(R.id.shouyin_jilu_info_op);
		shouyin_jilu_info_op.setText(shouzhiInfo.getUsername());
		TextView shouyin_jilu_info_optime = (TextView) view.findViewById(R.id.shouyin_jilu_info_optime);
		shouyin_jilu_info_optime.setText(shouzhiInfo.getPaytime());
		TextView shouyin_jilu_info_liushui = (TextView) view.findViewById(R.id.shouyin_jilu_info_liushui);
		shouyin_jilu_info_liushui.setText(shouzhiInfo.getTradeid());
		// Device type 0, 1 or 2 picks the label; as with the payment type, other values leave the
		// view as inflated.
		TextView shouyin_jilu_info_optype = (TextView) view.findViewById(R.id.shouyin_jilu_info_optype);
		// 设备类型 0(默认),1(二维码),2(条形码)
		switch (shouzhiInfo.getPayway()) {
		case 0:
			shouyin_jilu_info_optype.setText("默认");
			break;
		case 1:
			shouyin_jilu_info_optype.setText("二维码");
			break;
		case 2:
			shouyin_jilu_info_optype.setText("条形码");
			break;
		}
		TextView shouyin_jilu_info_fee2 = (TextView) view.findViewById(R.id.shouyin_jilu_info_fee2);
		shouyin_jilu_info_fee2.setText(shouzhiInfo.getBitmoney());
	}
}
