/*
 * Shows one order list as a paged, pull-to-refresh XListView and hands a tapped order to the host
 * DingDanInfo activity. Each request posts the user's sid with type 2, a page size of 6 and the
 * current page number. Pull-down calls refresh, which resets to page 1 and replaces the rows.
 * Pull-up moves to the next page and appends; on failure the page number is rolled back. A page
 * with fewer than 6 rows turns load-more off. Tapping an item's status or picture stores that
 * order on the host and calls showFragment with 2 or 4, so the host must be a DingDanInfo.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.XListView.XListView;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeiSong extends Fragment implements View.OnClickListener {
	private View view;
	private XListView f1_peisong_listview;
	/**
	 * 1-based page sent as pnum. It is raised before a load-more request and lowered again if that
	 * request fails, so it always names the last page actually loaded.
	 */
	private int page = 1;
	/**
	 * Marks whether the request now in flight is a refresh or a load-more. The shared callback
	 * reads it to decide whether to clear the rows, whether to roll back page, and which stop
	 * method to call.
	 */
	private boolean isRefresh;
	private MyAdapter mAdapter;
	/**
	 * Set to each order as it is parsed, so after a response it holds the last row of that page;
	 * getmDingDanInfo exposes it.
	 */
	private Entity_DingDanInfo mDingDanInfo;

	public Entity_DingDanInfo getmDingDanInfo() {
		return mDingDanInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created in onCreate rather than onCreateView, so it and its rows outlive
		// a recreated view.
		mAdapter = new MyAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_peisong, null);
		initView();
		return view;
	}

	private void initView() {
		f1_peisong_listview = (XListView) view
				.findViewById(R.id.f1_peisong_listview);
		f1_peisong_listview.setAdapter(mAdapter);
		f1_peisong_listview.setXListViewListener(ixlv);
		f1_peisong_listview.setPullLoadEnable(true);
		// refresh dereferences f1_peisong_listview, so it can only run after the list view is
		// found and wired above.
		this.refresh();
		view.findViewById(R.id.daisong_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daisong_back:
			getActivity().finish();
			break;
		}
	}

	private class MyAdapter extends ListItemAdapter<Entity_DingDanInfo> {

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HolderView hv = null;
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.fragment_peisong_item,
						null);
				hv = new HolderView(v);
			}
			// The HolderView constructor stores itself as the view's tag, so this one read works
			// for both a newly inflated row and a recycled one.
			hv = (HolderView) v.getTag();
			hv.id.setText(mAdapter.getItem(position).getTid() + "");
			hv.sendtime
					.setText(mAdapter.getItem(position).getSendtime());
			hv.zhuandanfee.setText("￥"
					+ mAdapter.getItem(position).getZhuandanfee());
			hv.title.setText(mAdapter.getItem(position).getTitle());
			hv.receiveraddress.setText(mAdapter.getItem(position)
					.getReceiveraddress());
			ImageTools.getImageLoader().displayImage(
					mAdapter.getItem(position).getPicpath(), hv.picpath,
					ImageTools.getFadeOptionsDefault());
			// Listeners are set again on every bind so that a recycled row acts on its current
			// position rather than on the order it showed before.
			hv.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The host order is set before showFragment is called, so the fragment that is
					// shown can read the tapped order from the activity.
					DingDanInfo activity = (DingDanInfo) getActivity();
					activity.setmDingDanInfo(mAdapter.getItem(position));
					activity.showFragment(2);
				}
			});
			hv.picpath.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DingDanInfo activity = (DingDanInfo) getActivity();
					activity.setmDingDanInfo(mAdapter.getItem(position));
					activity.showFragment(4);
				}
			});
			return v;
		}

		/**
		 * Caches the row's child views. Creating one also attaches it as the row's tag.
		 */
		class HolderView {
			TextView id, sendtime, zhuandanfee, title, receiveraddress, status;
			ImageView picpath;

			public HolderView(View v) {
				sendtime = (TextView) v.findViewById(R.id.peisong_sendtime);
				zhuandanfee = (TextView) v.findViewById(R.id.peisong_zhuandanfee);
				title = (TextView) v.findViewById(R.id.peisong_title);
				receiveraddress = (TextView) v.findViewById(R.id.peisong_receiveraddress);
				id = (TextView) v.findViewById(R.id.peisong_id);
				status = (TextView) v.findViewById(R.id.peisong_status);
				picpath = (ImageView) v.findViewById(R.id.peisong_picpath);
				v.setTag(this);
			}
		}
	}

	private XListView.IXListViewListener ixlv = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			refresh();
		}

		@Override
		public void onLoadMore() {
			// For example, with pages 1 and 2 loaded, page becomes 3 before the request; if that
			// request fails, the callback sets it back to 2.
			isRefresh = false;
			page += 1;
			getOrderDaiPSList();
		}
	};

	private void refresh() {
		isRefresh = true;
		page = 1;
		// Load-more is turned back on because a refresh starts over from page 1, even if an
		// earlier short page had turned it off.
		f1_peisong_listview.setPullLoadEnable(true);
		getOrderDaiPSList();
	}

	private void getOrderDaiPSList() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		params.add("pnum", page + "");
		params.add("type", 2 + "");
		// Must stay equal to the 6 checked in the callback, which treats a shorter page as the
		// last one.
		params.add("psize", 6 + "");
		AsyncHttpUtil.post("https://openapi.shop.example/getOrderDaiPSList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							JSONObject dataObject = json.optJSONObject("data");
							JSONArray arr = dataObject.optJSONArray("list");
							// A short page ends paging. If the last page holds exactly 6 rows,
							// load-more stays on, and the next request, which returns 0 rows,
							// turns it off.
							if (arr.length() < 6) {
								f1_peisong_listview.setPullLoadEnable(false);
							}
							// 刷新,重置dataList
							if (isRefresh) {
								mAdapter.setmList(null);
							}
							for (int i = 0; i < arr.length(); i++) {
								final JSONObject object = (JSONObject) arr
										.opt(i);
								String id = object.optString("id");
								String receiveraddress = object
										.optString("receiveraddress");
								String receivername = object
										.optString("receivername");
								String receivesid = object
										.optString("receivesid");
								String sendtime = object.optString("sendtime");
								String sid = object.optString("sid");
								int status = object.optInt("status");
								String tid = object.optString("tid");
								String title = object.optString("title");
								String zhuandanfee = object
										.optString("zhuandanfee");
								String huacai = object.optString("huacai");
								String picpath = object.optString("picpath");
								String num = object.optString("num");
								mDingDanInfo = new Entity_DingDanInfo(id, sid,
										title, receivesid, receivername,
										receiveraddress, status, zhuandanfee,
										tid, sendtime, huacai, picpath, num);
								// Rows are appended in server order. After a refresh the list was
								// reset first, so page 1 replaces the old rows instead of adding
								// to them.
								mAdapter.addItem(mDingDanInfo);
							}

						} else {
							// A rejected load-more undoes its page increment. A rejected refresh
							// keeps page at 1 and leaves the old rows in place.
							if (!isRefresh) page--;
							TuSiUtil.showToast(getActivity(), msg);
						}
						stopRefresh();
					}

					public void isNo(int code) {
						if (!isRefresh) page--;
						stopRefresh();
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});

	}

	/**
	 * Ends whichever spinner the request started. Only a refresh updates the last-refresh time
	 * shown on the list.
	 */
	private void stopRefresh() {
		if (isRefresh) {
			f1_peisong_listview.stopRefresh();
			f1_peisong_listview.setRefreshTime(Tools.getRefreshTime(new Date()));
		} else {
			f1_peisong_listview.stopLoadMore();
		}
	}

}
