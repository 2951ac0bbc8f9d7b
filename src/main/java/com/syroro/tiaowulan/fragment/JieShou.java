/*
 * Lists the user's orders that can be accepted, page by page in a pull-to-refresh XListView, and
 * lets each row be accepted on the server or opened in the host DingDanInfo activity. Refresh or
 * load-more sets isRefresh and page, getOrderList posts them, and its callback fills mAdapter and
 * calls stopRefresh to end the matching animation. Accepting calls jieshou, whose success callback
 * removes that order from mAdapter by its tid without reloading the list.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.XListView.XListView;
import com.syroro.tiaowulan.view.XListView.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JieShou extends Fragment implements OnClickListener {

	private View view;
	private XListView f1_jieshou_listview;
	private MyAdapter mAdapter;
	/**
	 * True when the pending list request came from a refresh; the callbacks use it to reset rows,
	 * skip the page rollback, and choose which animation to stop.
	 */
	private boolean isRefresh;

	/**
	 * Page number sent as pnum; load-more raises it before sending and a failed load-more lowers
	 * it back.
	 */
	private int page = 1;

	/**
	 * Holds the entity for the row being parsed; each loop pass replaces it before handing it to
	 * mAdapter.
	 */
	private Entity_DingDanInfo mDingDanInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so loaded rows survive a recreated view.
		mAdapter = new MyAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_jieshou, null);
		initView();
		return view;
	}

	private void initView() {
		f1_jieshou_listview = (XListView) view
				.findViewById(R.id.f1_jieshou_listview);
		f1_jieshou_listview.setAdapter(mAdapter);
		f1_jieshou_listview.setXListViewListener(ixlv);
		f1_jieshou_listview.setPullLoadEnable(true);
		// When mAdapter.isNull() is false this initial load is skipped; onResume still reloads
		// page 1 either way.
		if (mAdapter.isNull()) {
			refresh();
		}

		view.findViewById(R.id.daishou_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daishou_back:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	private void refresh() {
		isRefresh = true;
		page = 1;
		// Turned back on because a previous short reply may have disabled load-more.
		f1_jieshou_listview.setPullLoadEnable(true);
		getOrderList();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private IXListViewListener ixlv = new IXListViewListener() {

		@Override
		public void onRefresh() {
			refresh();
		}

		@Override
		public void onLoadMore() {
			isRefresh = false;
			// Next page requested; after page 2 this sends 3, and on failure page returns to 2.
			page++;
			getOrderList();
		}
	};

	/**
	 * 网络请求------获取最新的待接收订单信息
	 * */
	private void getOrderList() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// Only sid and pnum are sent; the reply is handled the same way as in the paged list
		// below.
		params.add("pnum", String.valueOf(page));

		AsyncHttpUtil.post("https://api.shop.example/getOrderList.do",
				params, new OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							JSONObject dataObject = json.optJSONObject("data");
							JSONArray arr = dataObject.optJSONArray("list");

							// 如果获取数据小余数量，则不需要加载更多
							if (arr.length() < 6) {
								f1_jieshou_listview.setPullLoadEnable(false);
							}
							if (isRefresh) {
								// Only a successful refresh reaches this reset, so a failed one
								// keeps the current rows.
								mAdapter.setmList(null);
							}
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = (JSONObject) arr.opt(i);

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

								mAdapter.addItem(mDingDanInfo);

							}
						} else {
							// Rolling back only for load-more keeps a failed page from being
							// skipped on the next pull.
							if (!isRefresh) page--;
							TuSiUtil.showToast(getActivity(), msg);
						}
						stopRefresh();
					}

					@Override
					public void isNo(int code) {
						// Network failure: undo the page raise, stop the animation, then tell the
						// user.
						if (!isRefresh) page--;
						stopRefresh();
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});
	}

	// 停止刷新
	private void stopRefresh() {
		if (isRefresh) {
			f1_jieshou_listview.stopRefresh();
			f1_jieshou_listview.setRefreshTime(Tools.getRefreshTime(new Date()));
		} else {
			f1_jieshou_listview.stopLoadMore();
		}
	}

	/**
	 * 网络请求------ 接收订单
	 * */
	private void jieshou(Entity_DingDanInfo dingdan) {
		// Sends the order's tid, seller sid, receiver sid and the user's name. sid must be numeric
		// text, or Long.parseLong throws NumberFormatException before any request; the round trip
		// also drops leading zeros, so "007" is sent as "7".
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("tid", String.valueOf(dingdan.getTid()));
		params.add("sid", String.valueOf(Long.parseLong(dingdan.getSid())));// 商品商家卖家SID
		params.add("rsid", String.valueOf(dingdan.getReceivesid()));
		params.add("opername", App.getmApp().getLoginUser().getUsername());// 操作人姓名

		AsyncHttpUtil.post(
				"https://api.shop.example/acceptShopTradeOder.do",
				params, new OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							TuSiUtil.showToast(getActivity(), "接收成功！");
							// 删掉接收的这单 (其间别的接收或刷新会挪动行)
							for (int i = 0; i < mAdapter.getCount(); i++) {
								if (mAdapter.getItem(i).getTid().equals(dingdan.getTid())) {
									mAdapter.deleItem(i);
									break;
								}
							}
						} else {
							TuSiUtil.showToast(getActivity(), msg);
						}
					}

					@Override
					public void isNo(int code) {
						// Failure only shows a toast; the row stays so it can be tapped again.
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});
	}

	/**
	 * Binds each order to a row; the image tap casts getActivity() to DingDanInfo, so the host
	 * must be that activity.
	 */
	private class MyAdapter extends ListItemAdapter<Entity_DingDanInfo> {

		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			if (v == null) {
				v = View.inflate(getActivity(), R.layout.fragment_jieshou_item, null);
				new HolderView(v);
			}
			HolderView hv = (HolderView) v.getTag();
			hv.id.setText(String.valueOf(mAdapter.getItem(position).getTid()));
			hv.sendtime.setText(mAdapter.getItem(position).getSendtime());
			hv.zhuandanfee.setText("￥"
					+ mAdapter.getItem(position).getZhuandanfee());
			hv.title.setText(mAdapter.getItem(position).getTitle());
			hv.receiveraddress.setText(mAdapter.getItem(position)
					.getReceiveraddress());
			ImageTools.getImageLoader().displayImage(mAdapter.getItem(position).getPicpath(),
					hv.picpath, ImageTools.getFadeOptionsDefault());

			// Rebound on every getView because rows are recycled; tapping the status view sends
			// this position's order to jieshou at once.
			hv.status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jieshou(mAdapter.getItem(position));
				}
			});

			// Hands this row's order to the activity, then asks it to show fragment 4.
			hv.picpath.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					((DingDanInfo) getActivity()).setmDingDanInfo(mAdapter
							.getItem(position));

					((DingDanInfo) getActivity()).showFragment(4);
				}
			});

			return v;
		}

		/**
		 * Its constructor finds the row's child views and stores itself as the row's tag, so
		 * getView can fetch them again on reuse.
		 */
		class HolderView {
			public HolderView(View v) {
				sendtime = (TextView) v.findViewById(R.id.jieshou_sendtime);
				zhuandanfee = (TextView) v.findViewById(R.id.jieshou_zhuandanfee);
				title = (TextView) v.findViewById(R.id.jieshou_title);
				receiveraddress = (TextView) v
						.findViewById(R.id.jieshou_receiveraddress);
				id = (TextView) v.findViewById(R.id.jieshou_id);
				status = (TextView) v.findViewById(R.id.jieshou_status);
				picpath = (ImageView) v.findViewById(R.id.jieshou_picpath);

				v.setTag(this);
			}

			TextView id;
			TextView title;
			TextView zhuandanfee;
			ImageView picpath;
			TextView sendtime;
			TextView receiveraddress;
			TextView status;
		}
	}

}
