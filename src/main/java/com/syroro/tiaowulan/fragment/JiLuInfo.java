/*
 * Fills a read-only detail screen for one withdrawal record held by the host TiXian activity,
 * which onCreateView also tells to hide its withdraw button and change its title. Every field is
 * read afresh through getTixianinfo, so the activity must hold that record before this view is
 * created.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.TiXian;

public class JiLuInfo extends Fragment {

	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root.
		view = inflater.inflate(R.layout.fragment_tixianinfo, null);
		((TiXian)getActivity()).setTiXianButton(false);
		((TiXian)getActivity()).setTiXianTitle( "提现详情");
		initView();
		return view;
	}
	private void initView() {
		//流水号
		TextView tixianinfo_tid = (TextView) view.findViewById(R.id.tixianinfo_tid);
		tixianinfo_tid.setText(((TiXian)getActivity()).getTixianinfo().getTid());
		
		//提现金额
		TextView tixianinfo_fee = (TextView) view.findViewById(R.id.tixianinfo_fee);
		tixianinfo_fee.setText(((TiXian)getActivity()).getTixianinfo().getFee());
		
		//提现账户
		TextView tixianinfo_feetype = (TextView) view.findViewById(R.id.tixianinfo_feetype);
		// feetype 0 and 1 map to two account labels; any other value leaves whatever text the
		// layout gave the view.
		switch (((TiXian)getActivity()).getTixianinfo().getFeetype()) {
		case 0:
			tixianinfo_feetype.setText("支付宝");
			break;
		case 1:
			tixianinfo_feetype.setText("银行卡");
			break;
		default:
			break;
		}
		
		//提现时间
		TextView tixianinfo_addtime = (TextView) view.findViewById(R.id.tixianinfo_addtime);
		tixianinfo_addtime.setText(((TiXian)getActivity()).getTixianinfo().getAddtime());
		
		// 提现状态
		TextView tixianinfo_status = (TextView) view.findViewById(R.id.tixianinfo_status);
		// Starts empty so a status other than -1, 0 or 1 blanks the field instead of keeping the
		// layout's text.
		String zhuangtai = "";
		switch (((TiXian)getActivity()).getTixianinfo().getStatus()) {
		case -1:
			zhuangtai = "拒绝提现";
			break;
		case 0:
			zhuangtai = "未处理";
			break;
		case 1:
			zhuangtai = "同意提现";
			break;
		default:
			break;
		}
		tixianinfo_status.setText(zhuangtai);
		
		// 操作人
		TextView tixianinfo_op = (TextView) view.findViewById(R.id.tixianinfo_op);
		tixianinfo_op.setText(((TiXian)getActivity()).getTixianinfo().getOp());
		
		// 操作时间
		TextView tixianinfo_optime = (TextView) view.findViewById(R.id.tixianinfo_optime);
		tixianinfo_optime.setText(((TiXian)getActivity()).getTixianinfo().getOptime());
		
		//账户流水号
		TextView tixianinfo_liushui = (TextView) view.findViewById(R.id.tixianinfo_liushui);
		tixianinfo_liushui.setText(((TiXian)getActivity()).getTixianinfo().getLiushui());
		
		//操作类型
		TextView tixianinfo_optype = (TextView) view.findViewById(R.id.tixianinfo_optype);
		tixianinfo_optype.setText(((TiXian)getActivity()).getTixianinfo().getOptype());
		
		// Second fee field, set as text straight from getFee2 like the other plain fields.
		TextView tixianinfo_fee2 = (TextView) view.findViewById(R.id.tixianinfo_fee2);
		tixianinfo_fee2.setText(((TiXian)getActivity()).getTixianinfo().getFee2());
	}

}
