/*
 * Shows the detail of one order. On view creation it binds the widgets, makes the back button
 * close the host activity, and posts the order id to a detail endpoint behind a loading dialog.
 * The response callback either fills every widget from the JSON through getDingDanInfo or shows
 * the server message as a toast, and the dialog is dismissed on every outcome. The host must be
 * DingDanInfo, because the id is read by casting getActivity() to that type. The JSON is read with
 * opt methods, so a missing key becomes an empty string or 0 rather than an error.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class F_DingDanInfo extends Fragment {
	private View view;
	private ImageView dingdan_info_icon;
	private TextView dingdan_info_num,dingdan_info_id,dingdan_info_satus,dingdan_info_name,dingdan_info_mobile,dingdan_info_dizhi;
	private TextView dingdan_info_money,dingdan_info_time,dingdan_info_yaoqiu,dingdan_info_liuyan,dingdan_info_huacai;
	/**
	 * A new dialog is created in each postHttp call and dismissed by whichever callback branch
	 * runs.
	 */
	private ShapeLoadingDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the layout's root element are not applied
		// against the container.
		view = inflater.inflate(R.layout.fragment_dingdan_info, null);
		// initView also fires the network request, so the detail is fetched again every time this
		// view is created.
		initView();
		return view;
	}
	
	
	/**
	 * 初始化 View
	 */
	private void initView(){
		dingdan_info_icon = (ImageView) view.findViewById(R.id.dingdan_info_icon);
		
		dingdan_info_num = (TextView) view.findViewById(R.id.dingdan_info_num);
		dingdan_info_id = (TextView) view.findViewById(R.id.dingdan_info_id);
		dingdan_info_satus = (TextView) view.findViewById(R.id.dingdan_info_satus);
		dingdan_info_name = (TextView) view.findViewById(R.id.dingdan_info_name);
		dingdan_info_mobile = (TextView) view.findViewById(R.id.dingdan_info_mobile);
		dingdan_info_dizhi = (TextView) view.findViewById(R.id.dingdan_info_dizhi);
		dingdan_info_money = (TextView) view.findViewById(R.id.dingdan_info_money);
		dingdan_info_time = (TextView) view.findViewById(R.id.dingdan_info_time);
		dingdan_info_yaoqiu = (TextView) view.findViewById(R.id.dingdan_info_yaoqiu);
		dingdan_info_liuyan = (TextView) view.findViewById(R.id.dingdan_info_liuyan);
		dingdan_info_huacai = (TextView) view.findViewById(R.id.dingdan_info_huacai);
		
		view.findViewById(R.id.dingdan_info_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity rather than popping a fragment.
				getActivity().finish();
			}
		});
		
		
		
		postHttp();
	}
	
	/**
	 * 请求网络
	 */
	private void postHttp(){
		
		pd = new ShapeLoadingDialog(getActivity());
		pd.setLoadingText("正在拼命加载中...");
		pd.show();
		RequestParams params = AsyncHttpUtil.getParams();
		// The cast throws ClassCastException under any other host activity, and getmDingDanInfo()
		// must return a non-null object by the time this view is created.
		params.add("id", ((DingDanInfo)getActivity()).getmDingDanInfo().getId());
		AsyncHttpUtil.post("https://openapi.shop.example/getOrderDetail.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				// optInt returns 0 when ret is absent, so a response with no ret key is also
				// treated as success and parsed.
				if(json.optInt("ret") == 0){
					// The widgets are filled before the dialog is dismissed, so the dialog stays
					// up until the text is in place.
					getDingDanInfo(json);
					pd.dismiss();
				}else{
					TuSiUtil.showToast(getActivity(), msg);
					pd.dismiss();
				}
			}
			
			@Override
			public void isNo(int code) {
				// The failure code is ignored; every transport failure shows the same fixed toast.
				TuSiUtil.showToast(getActivity(), "网络异常...");
				pd.dismiss();
			}
		});
	}
	
	
	/**
	 * 解析JSON 并填充数据
	 * @param json
	 */
	private void getDingDanInfo(JSONObject json){
		// Every key is read from the top level of the response with an @ prefix. A missing string
		// key shows as blank text, and a missing int key reads as 0, which drives the status and
		// time branches below.
		String tid = json.optString("@tid");
		String picpath = json.optString("@picpath");
		String num = json.optString("@num");
		int status = json.optInt("@status");
		int receiveis = json.optInt("@receiveis");
		int zhuandanis = json.optInt("@zhuandanis");
		int jiesuanis = json.optInt("@jiesuanis");
		String receivername = json.optString("@receivername");
		String receiveraddress = json.optString("@receiveraddress");
		String receivermobile = json.optString("@receivermobile");
		String zhuandanfee = json.optString("@zhuandanfee");
		String sendtime = json.optString("@sendtime");
		int sendnoon = json.optInt("@sendnoon");
		String hh = json.optString("@hh");
		String mm = json.optString("@mm");
		String remark = json.optString("@remark");
		String card = json.optString("@card");
		String huacai = json.optString("@huacai");
		ImageTools.getImageLoader().displayImage(picpath, dingdan_info_icon, ImageTools.getFadeOptionsDefault());
		// For example, num "3" is shown as X3.
		dingdan_info_num.setText("X"+num);
		dingdan_info_id.setText(tid);
		dingdan_info_huacai.setText(huacai);
		// The checks run top to bottom and the first match wins. zhuandanis 1, status 1, receiveis
		// 0 and jiesuanis 1 give the first label, and the same values with receiveis 1 give the
		// second. zhuandanis 1 with status 3 gives the third whatever the other flags are.
		// Anything else falls to the last label, including zhuandanis 0 or a missing status read
		// as 0.
		if(zhuandanis == 1 && status == 1 && receiveis == 0 && jiesuanis == 1 ){
			dingdan_info_satus.setText("等待接收");
		}else if(zhuandanis == 1  && status == 1 && receiveis == 1 && jiesuanis == 1 ){
			dingdan_info_satus.setText("等待配送");
		}else if(zhuandanis == 1 && status == 3 ){
			dingdan_info_satus.setText("交易完成");
		}else{
			dingdan_info_satus.setText("待确认");
		}
		
		
		
		dingdan_info_name.setText(receivername);
		dingdan_info_mobile.setText(receivermobile);
		dingdan_info_dizhi.setText(receiveraddress);
		dingdan_info_money.setText(zhuandanfee);
		
		// sendnoon picks what follows sendtime: values 0 to 3 append a fixed period label, and 4
		// appends hh:mm, so hh "09" and mm "30" add " 09:30". Any other value leaves the time view
		// with whatever text it already had.
		switch (sendnoon) {
		case 0:
			dingdan_info_time.setText(sendtime+" 全天都可");
			break;
		case 1:
			dingdan_info_time.setText(sendtime+" 上午");
			break;
		case 2:
			dingdan_info_time.setText(sendtime+" 中午");
			break;
		case 3:
			dingdan_info_time.setText(sendtime+" 下午");
			break;
		case 4:
			dingdan_info_time.setText(sendtime+" "+hh+":"+mm);
			break;
		default:
			break;
		}
		dingdan_info_yaoqiu.setText(remark);
		dingdan_info_liuyan.setText(card);
	}
}
