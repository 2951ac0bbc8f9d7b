/*
 * Confirms delivery of the order that the host DingDanInfo activity currently holds. When the view
 * is created, it reads that order and shows its id and delivery address with bold labels. Three
 * radio buttons set voted to 1, 0 or -1 (1 by default). Submitting posts the order's tid and
 * receivesid, the vote and the trimmed signer text. On success a message to the handler shows a
 * toast and finishes the host activity; on failure the server's msg, or a generic text, is shown
 * and the screen stays open.
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import org.json.JSONObject;

public class QueDing extends Fragment implements View.OnClickListener {

	private View view;
	private TextView quding_id;
	private TextView quding_address;
	private RadioButton radio_btn1;
	private RadioButton radio_btn2;
	private RadioButton radio_btn3;
	private EditText quereng_et_daishou;
	private Entity_DingDanInfo mDingDanInfo;
	/**
	 * Starts at 1 to match radio_btn1, which initView checks. onClick keeps it in step with the
	 * button tapped.
	 */
	private int voted = 1;
	private ShapeLoadingDialog pd;
	private RadioButton queding_qianshou;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TuSiUtil.showToast(getActivity(), "提交成功！");
				getActivity().finish();
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_queding, null);
		initView();
		return view;
	}

	private void initView() {
		quding_id = (TextView) view.findViewById(R.id.quding_id);
		quding_address = (TextView) view.findViewById(R.id.quding_address);
		radio_btn1 = (RadioButton) view.findViewById(R.id.radio_btn1);
		radio_btn2 = (RadioButton) view.findViewById(R.id.radio_btn2);
		radio_btn3 = (RadioButton) view.findViewById(R.id.radio_btn3);
		queding_qianshou = (RadioButton) view.findViewById(R.id.queding_qianshou);
		// Checked by default but never read, so it has no effect on what is submitted.
		queding_qianshou.setChecked(true);
		quereng_et_daishou = (EditText) view
				.findViewById(R.id.quereng_et_daishou);
		radio_btn1.setOnClickListener(this);
		radio_btn2.setOnClickListener(this);
		radio_btn3.setOnClickListener(this);
		view.findViewById(R.id.quereng_tijiao_btn333).setOnClickListener(this);
		radio_btn1.setChecked(true);
		// Depends on the host having been given an order through setmDingDanInfo before this view
		// is created; the getters below dereference it directly.
		DingDanInfo activity = (DingDanInfo) getActivity();
		mDingDanInfo = activity.getmDingDanInfo();
		quding_id.setText(Html.fromHtml("<strong>订单编号 ："+"</strong>"
				+ mDingDanInfo.getId()));
		quding_address.setText(Html.fromHtml("<strong>配送地址 ："+"</strong>"
				+ mDingDanInfo.getReceiveraddress()));
		view.findViewById(R.id.queding_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.queding_back:
			getActivity().finish();
			break;
		case R.id.radio_btn1:
			radio_btn1.setChecked(true);
			voted = 1;
			break;
		case R.id.radio_btn2:
			radio_btn2.setChecked(true);
			voted = 0;
			break;
		case R.id.radio_btn3:
			radio_btn3.setChecked(true);
			voted = -1;
			break;
		case R.id.quereng_tijiao_btn333:
			tijiao();
			break;
		}
	}

	private void tijiao() {
		pd = new ShapeLoadingDialog(getActivity());
		pd.setLoadingText("正在提交中...");
		pd.show();
		// The signer text is trimmed, so input of only spaces is sent as an empty string.
		String signer = quereng_et_daishou.getText().toString().trim();
		RequestParams params = AsyncHttpUtil.getParams();
		String tid = mDingDanInfo.getTid();
		String receivesid = mDingDanInfo.getReceivesid();
		// Adding "" to a String turns a null value into the text "null", so a missing tid or
		// receivesid is sent as that word rather than omitted.
		params.add("tid", tid + "");
		params.add("voted", voted + "");
		params.add("receivesid", receivesid + "");
		params.add("signer", signer + "");
		AsyncHttpUtil.post("https://openapi.shop.example/confirmTakeOder.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							// On success the finish is sent through the handler, while pd.dismiss
							// below runs in both branches.
							handler.sendEmptyMessage(0);
						} else {
							TuSiUtil.showToast(getActivity(), msg);
						}
						pd.dismiss();
					}

					// Network failure keeps the screen open so the user can submit again.
					public void isNo(int code) {
						pd.dismiss();
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});

	}

}
