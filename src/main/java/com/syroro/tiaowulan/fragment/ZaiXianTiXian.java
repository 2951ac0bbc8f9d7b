/*
 * Withdrawal form inside the TiXian activity. It shows the withdrawable amount taken from the host
 * and lets the user pick an account type and enter an amount and a pay password. It checks these
 * locally, then posts a signed request. A reply with ret 0 switches the host to fragment 0, any
 * other ret shows the server's msg, and a failed request shows the code. The host must be a
 * TiXian, since every host call casts getActivity().
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.TiXian;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 在线提现
 */
public class ZaiXianTiXian extends Fragment implements View.OnClickListener {
	private View view;
	private Spinner zaixiantixian_spinner;
	private EditText zaixiantixian_tmoney;
	private EditText zaixiantixian_pswd;
	/** 可提现金额 */
	private String price;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_zaixiantixian, null);
		((TiXian)getActivity()).setTiXianButton(false);
		((TiXian)getActivity()).setTiXianTitle("在线提现");
		initView();
		return view;
	}

	private void initView() {
		// Read once when the view is built; the limit check in saveTixian uses this snapshot.
		price = ((TiXian)getActivity()).getPrice();
		((TextView) view.findViewById(R.id.zaixiantixian_ymoney)).setText(price);
		// 提现账户：位置即feetype，0支付宝，1银行卡
		zaixiantixian_spinner = (Spinner) view.findViewById(R.id.zaixiantixian_spinner);
		// The selected position is sent as feetype, so reordering these entries changes what the
		// server receives.
		zaixiantixian_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.zaixianzhifu_spinner, new String[] { "支付宝", "银行卡" }));
		zaixiantixian_tmoney = (EditText) view.findViewById(R.id.zaixiantixian_tmoney);
		// Keeps the amount to at most two decimals while typing.
		Tools.setPricePoint(zaixiantixian_tmoney);
		zaixiantixian_pswd = (EditText) view.findViewById(R.id.zaixiantixian_pswd);
		view.findViewById(R.id.zaixiantixian_tijiao).setOnClickListener(this);
		view.findViewById(R.id.tixiangonggao_xiangqing).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zaixiantixian_tijiao:
			saveTixian();
			break;
		case R.id.tixiangonggao_xiangqing:
			// 提现公告
			((TiXian)getActivity()).showFragment(3);
			break;
		}
	}

	/** 金额文字转数字，不是数字时为0 */
	private static double toMoney(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			// Covers unparsable text and null alike (parseDouble throws NullPointerException for
			// null); "" and "abc" both give 0.
			return 0;
		}
	}

	/** 申请提现 */
	private void saveTixian() {
		String fee = zaixiantixian_tmoney.getText().toString().trim();
		String pswd = zaixiantixian_pswd.getText().toString().trim();
		// Checks run in the order amount, password, limit; an empty or non-numeric amount parses
		// to 0 and stops here.
		if (toMoney(fee) <= 0) {
			TuSiUtil.showToast(getActivity(), "请输入提现金额");
			return;
		}
		if (pswd.length() == 0) {
			TuSiUtil.showToast(getActivity(), "请输入支付密码");
			return;
		}
		// Compared as doubles: with price "100.50", fee "100.5" passes and "101" is rejected; an
		// unparsable price counts as 0 and rejects every positive amount.
		if (toMoney(fee) > toMoney(price)) {
			TuSiUtil.showToast(getActivity(), "提现金额不能大于可提现金额");
			return;
		}
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// The trimmed text is sent, not the parsed number.
		params.add("fee", fee);
		params.add("feetype", zaixiantixian_spinner.getSelectedItemPosition() + "");
		// Only the MD5 hex of the password is sent.
		params.add("paypwd", MD5.createPassword(pswd));
		AsyncHttpUtil.post("https://openapi.app.example/saveTixian.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						if (json.optInt("ret") == 0) {
							TuSiUtil.showToast(getActivity(), "申请提现成功，待审核中！");
							// 回到提现记录
							((TiXian)getActivity()).showFragment(0);
						} else {
							TuSiUtil.showToast(getActivity(), json.optString("msg"));
						}
					}

					@Override
					public void isNo(int code) {
						// code is 0 when there was no response, or the HTTP status when a reply
						// body was not JSON.
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});
	}
}
