/*
 * Shows the logged-in user's balance and a paged list of withdrawal records inside the TiXian
 * activity, and hands a tapped record to that activity before switching it to fragment 2.
 * Pull-down refresh and onResume both call refresh, which resets to page 1 and sets isRefresh,
 * while pull-up load advances page. Both paths go through getTixianList, whose callback clears the
 * adapter on refresh, appends rows and calls stopRefresh, which reads the same isRefresh flag to
 * stop the matching indicator. The adapter is built in onCreate and is attached again to the list
 * in each initView.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.TiXian;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.entity.TiXianInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.XListView.XListView;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 * 
 */
public class TiXianJiLu extends Fragment {
	private View view;
	private XListView fragment_tixian_xlist;
	/**
	 * 1-based page number sent as pnum; reset to 1 by refresh, raised by onLoadMore and stepped
	 * back when a load-more request fails.
	 */
	private int page = 1;
	private TextView fragment_tixian_ymoney;
	private MyAdapter mAdapter;
	/**
	 * True while the pending request is a pull-down refresh and false for load-more; it decides
	 * whether the callback clears the list and which indicator stopRefresh stops.
	 */
	private boolean isRefresh;
	
	/** 进度条进行加载 */
	private XListView.IXListViewListener ixlv = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			refresh();
		}

		@Override
		public void onLoadMore() {
			// Marks the request as load-more so its rows are appended instead of replacing the
			// list.
			isRefresh = false;
			page ++;

			getTixianList();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so the same adapter instance is attached to
		// each view the fragment inflates.
		mAdapter = new MyAdapter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tixianjilu, null);
		((TiXian)getActivity()).setTiXianButton(true);
		((TiXian)getActivity()).setTiXianTitle("提现记录");
		// initView must run after the inflate because every findViewById in it searches this view.
		initView();
		
		return view;
	}

	private void initView() {
		fragment_tixian_ymoney = (TextView) view.findViewById(R.id.fragment_tixian_ymoney);
		// The balance is requested once per view creation, while the list reloads on every
		// onResume.
		getTheBalanceBySid();
		
		fragment_tixian_xlist = (XListView) view.findViewById(R.id.fragment_tixian_xlist);
		fragment_tixian_xlist.setAdapter(mAdapter);
		fragment_tixian_xlist.setXListViewListener(ixlv);
		fragment_tixian_xlist.setPullLoadEnable(true);
		fragment_tixian_xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// List positions run one ahead of adapter indexes, so position 1 maps to item 0 and
			// position 0 is not treated as a data row; the record is handed to the activity before
			// showFragment(2) is called.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TiXian)getActivity()).setTixianinfo(mAdapter.getItem(position - 1));
				((TiXian)getActivity()).showFragment(2);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so fragment_tixian_xlist is already bound when refresh
		// uses it; returning to this screen always reloads page 1.
		refresh();
	}
	
	/*
	 * 刷新
	 */
	private void refresh() {
		isRefresh = true;
		page = 1;
		// Turned back on because an earlier short or empty page may have switched load-more off.
		fragment_tixian_xlist.setPullLoadEnable(true);
		getTixianList();
	}

	
	/*
	 * 关闭刷新/加载
	 */
	private void stopRefresh() {
		// Only the refresh path updates the last-refresh time label.
		if (isRefresh) {
			fragment_tixian_xlist.stopRefresh();
			fragment_tixian_xlist.setRefreshTime(Tools.getRefreshTime(new Date()));
		} else {
			fragment_tixian_xlist.stopLoadMore();
		}

	}
	
	/**
	 * 余额
	 */
	public void getTheBalanceBySid() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		AsyncHttpUtil.post("https://openapi.app.example/getTheBalanceBySid.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						// Skips the update when the fragment is no longer attached to an activity.
						if (getActivity() == null) return;

						String msg = json.optString("msg");
						// ret 0 means success; any other value shows the server's msg instead.
						if (json.optInt("ret") == 0) {
							String price = json.optString("price");
							fragment_tixian_ymoney.setText(price);
							((TiXian)getActivity()).setPrice(price);
						} else {
							TuSiUtil.showToast(getActivity(), msg);
						}

					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});

	}
	
	/**
	 * 提现列表
	 */
	private void getTixianList() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// pnum is the page and psize the page size; the 15 here must match the below-15 last-page
		// check in the callback.
		params.add("pnum", page + "");
		params.add("psize", "15");
		AsyncHttpUtil.post("https://openapi.app.example/getTixianList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {

						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							JSONObject dataObject = json.optJSONObject("data");
							JSONArray arr = dataObject.optJSONArray("list");
							
							// A page shorter than 15 rows is treated as the last: 7 rows on page 2
							// hide load-more, while exactly 15 leave it on and the next page may
							// come back empty.
							if(arr.length() < 15){
								//不显示底部加载
								fragment_tixian_xlist.setPullLoadEnable(false);
							}
							//下拉刷新
							if(isRefresh) {
								// Clearing happens only after a successful reply, so a failed
								// refresh keeps the old rows on screen.
								mAdapter.setmList(null);
							}
							
							// An empty page stops here with a toast; on refresh the list was just
							// cleared, so nothing is shown.
							if(arr.length() == 0){
								//不显示底部加载
								fragment_tixian_xlist.setPullLoadEnable(false);
								
								TuSiUtil.showToast(getActivity(), "暂无记录");
								stopRefresh();
								return;
							}
							

							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = (JSONObject) arr
										.opt(i);
								
								String tid = object.optString("tid");
								String fee = object.optString("fee");
								String addtime = object .optString("addtime");
								String op = object.optString("op");
								String optime = object.optString("optime");
								int feetype = object.optInt("feetype");
								int status = object.optInt("status");
								String liushui = object.optString("liushui");
								String optype = object.optString("optype");
								String fee2 = object.optString("fee2");
								
								mAdapter.addItem(new TiXianInfo(tid, fee, feetype, addtime, status, op, optime, liushui, optype, fee2));
								
							}
							
						} else {
							// Undoes the increment from onLoadMore so the next pull asks for the
							// same page: page 3 failing drops back to 2, and the next load-more
							// requests 3 again.
							if (!isRefresh) page--;
							TuSiUtil.showToast(getActivity(), msg);
						}
						
						stopRefresh();
					}

					@Override
					public void isNo(int code) {
						// Same rollback for a connection failure, where code is the value the HTTP
						// helper reports.
						if (!isRefresh) page--;
						stopRefresh();
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});

	}

	/**
	 * 适配器
	 *
	 */
	private class MyAdapter extends ListItemAdapter<TiXianInfo> {

		/**
		 * Reuses a recycled row when given one; a fresh row gets its HolderView stored as tag by
		 * the HolderView constructor, so getTag returns a holder in both cases.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.fragment_tixianjilu_item, null);
				new HolderView(v);
			}
			HolderView hv = (HolderView) v.getTag();
			
			hv.tixian_item_tid.setText(mAdapter.getItem(position).getTid());
			hv.tixian_item_money.setText(mAdapter.getItem(position).getFee());
			
			String ss = mAdapter.getItem(position).getAddtime();
			// addtime is split by position, the first 10 characters as the date and the last 8 as
			// the time; for a 19-character value, characters 0 to 9 and 11 to 18 are shown.
			String riqi = ss.substring(0, 10);
			String time = ss.substring(ss.length()-8, ss.length());
			
			hv.tixian_item_riqi.setText(riqi);
			hv.tixian_item_time.setText(time);
			
			String zhuangtai = "";
			// Status -1, 0 and 1 map to labels; any other value leaves the label empty.
			switch (mAdapter.getItem(position).getStatus()) {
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
			hv.tixian_item_zhuangtai.setText(zhuangtai);
			

			return v;
		}

		class HolderView {

			 TextView tixian_item_tid;		//提现id
			 TextView tixian_item_money;	//提现金额
			 TextView tixian_item_riqi;		//提现日期
			 TextView tixian_item_time;		//提现时间
			 TextView tixian_item_zhuangtai;//提现状态
			 
			 public HolderView(View v) {
				tixian_item_tid =  (TextView) v.findViewById(R.id.tixian_item_tid);
				tixian_item_money =  (TextView) v.findViewById(R.id.tixian_item_money);
				tixian_item_riqi =  (TextView) v.findViewById(R.id.tixian_item_riqi);
				tixian_item_time =  (TextView) v.findViewById(R.id.tixian_item_time);
				tixian_item_zhuangtai =  (TextView) v.findViewById(R.id.tixian_item_zhuangtai);
				// Storing the holder on the row lets getView find the five TextViews again when
				// the row is recycled.
				v.setTag(this);
			}
		}

	}
}
