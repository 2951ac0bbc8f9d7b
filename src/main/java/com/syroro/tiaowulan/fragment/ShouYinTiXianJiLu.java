/*
 * Lists withdrawal records page by page in a pull-to-refresh list hosted by the ShouYinTiXian
 * activity. A tapped record is handed back to the activity, which then opens the detail fragment.
 * onResume and pull-down call refresh, which resets to page 1, while pull-up advances the page;
 * both go through getTixianList. That method signs and posts a request, and its callbacks fill
 * MyAdapter and call stopRefresh. The fields page and isRefresh are shared between the listener,
 * the request and its callbacks. isRefresh decides whether the adapter is cleared, which indicator
 * stops and whether a failed page number is rolled back.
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
import com.syroro.tiaowulan.activity.ShouYinTiXian;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.entity.ShouYin_TiXianJiLu;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.XListView.XListView;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShouYinTiXian 收银提现
 * 
 * Fragment 收银提现 提现记录
 */
public class ShouYinTiXianJiLu extends Fragment {
	/* 根视图 */
	private View view;
	/* xlist */
	private XListView shouyin_tixianjilu_xlist;
	/* 当前页 */
	private int page = 1;
	/* 是否刷新 */
	private boolean isRefresh;
	/* listadapter */
	private MyAdapter mAdapter;
	/* 可体现金额 */
	private TextView shouyin_tixianjilu_ymoney;

	/**
	 * The adapter is built before any view exists, so initView can attach it, and it outlives a
	 * re-created view. Its contents change only through setmList and addItem in the request
	 * callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 初始化listadapter */
		mAdapter = new MyAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* 找布局 */
		view = inflater.inflate(R.layout.fragment_shouyin_tixianjilu, null);
		/* 调用设置标头布局方法 */
		((ShouYinTiXian) getActivity()).setTiXianButton(false);
		((ShouYinTiXian) getActivity()).setTiXianTitle("提现记录");
		/* 控件初始化 */
		initView();
		return view;
	}

	// 控件初始化
	private void initView() {
		// 可提现金额
		shouyin_tixianjilu_ymoney = (TextView) view.findViewById(R.id.shouyin_tixianjilu_ymoney);
		// The withdrawable amount is taken from the host activity, which must be a ShouYinTiXian.
		shouyin_tixianjilu_ymoney.setText(((ShouYinTiXian) getActivity()).getPrice());
		
		// xlist
		shouyin_tixianjilu_xlist = (XListView) view.findViewById(R.id.shouyin_tixianjilu_xlist);
		shouyin_tixianjilu_xlist.setAdapter(mAdapter);
		shouyin_tixianjilu_xlist.setXListViewListener(ixlv);
		// Loading more starts enabled. getTixianList turns it off once a page comes back short,
		// and refresh turns it back on.
		shouyin_tixianjilu_xlist.setPullLoadEnable(true);

		// 设置点击事件
		shouyin_tixianjilu_xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position is lowered by one before indexing the adapter, so list position 1 maps
			// to adapter item 0. The record is stored on the activity before showFragment(2),
			// because the detail fragment reads its order number from there.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ShouYinTiXian)getActivity()).setShouyin_tixianjilu(mAdapter.getItem(position-1));
				//展示提现记录详情
				((ShouYinTiXian)getActivity()).showFragment(2);
			}
		});
	}

	// xlist监听
	private XListView.IXListViewListener ixlv = new XListView.IXListViewListener() {

		// 下拉刷新监听
		@Override
		public void onRefresh() {
			refresh();
		}

		// 上拉加载更多监听
		@Override
		public void onLoadMore() {
			// Load more keeps the current items and asks for the next page. If the request fails,
			// the callbacks step page back so the same page is requested next time.
			isRefresh = false;
			page++;
			getTixianList();
		}
	};

	@Override
	public void onResume() {
		// Every resume reloads from page 1. onCreateView has already run by then, so the list view
		// that refresh uses exists.
		super.onResume();
		/* 刷新数据 */
		refresh();
	}

	// 刷新数据
	private void refresh() {
		// Setting isRefresh before the request makes its callback clear the adapter and stop the
		// pull-down indicator rather than the load-more footer.
		isRefresh = true;
		page = 1;
		shouyin_tixianjilu_xlist.setPullLoadEnable(true);
		getTixianList();
	}

	// 停止刷新
	private void stopRefresh() {
		// Only a pull-down refresh stamps the refresh time; load more just hides its footer.
		if (isRefresh) {
			shouyin_tixianjilu_xlist.stopRefresh();
			shouyin_tixianjilu_xlist.setRefreshTime(Tools.getRefreshTime(new Date()));
		} else {
			shouyin_tixianjilu_xlist.stopLoadMore();
		}
	}
	
	// 提现记录
	private void getTixianList() {
		// 当前时间
		long time = new Date().getTime() / 1000;
		// The same seconds value goes into the base params and into keysign, so both must come
		// from this one time.
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time + "");
		/* 把商家参数添加到Map中 */
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("sid", App.getmApp().getLoginUser().getSid());
		m.put("pnum", page + "");
		// Page size 15 is also the threshold in the callback: a page with fewer than 15 items is
		// taken as the last one.
		m.put("psize", "15");
		/* 参数转化成json */
		String json = Tools.hashMapToJson(m);
		/* 对json进行Base64转码 */
		String jsonkey = Base64Util.encryptBASE64(json);
		/* 调用公共方法 对jsonkey进行Md5加密 生成keysign */
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		// The sign is computed over the Base64 text, not the raw JSON, together with the time.
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time + ""));
		AsyncHttpUtil.post("https://203.0.113.10:7080/getTixianRecordsList.do",	params, new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						/* 获取返回结果信息 */
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							// Records are read from the list array nested under data.
							JSONArray arr = json.optJSONObject("data").optJSONArray("list");
							// For example, page 3 returning 7 items disables pull-up. Exactly 15
							// keeps it on, so the next request may come back empty.
							if (arr.length() < 15) {
								/* 设置不可加载 */
								shouyin_tixianjilu_xlist.setPullLoadEnable(false);
							}
							// The old list is cleared only once a successful answer arrives, so a
							// failed refresh keeps the items already shown.
							if (isRefresh)
								/* 如果是刷新，则把数据清除 */
								mAdapter.setmList(null);
							// An empty page stops the indicator and returns early, skipping the
							// loop and the stopRefresh at the end. On refresh, the list has
							// already been cleared at this point.
							if (arr.length() == 0) {
								/* 如果返回数据为空，设置不可加载 */
								shouyin_tixianjilu_xlist.setPullLoadEnable(false);
								TuSiUtil.showToast(getActivity(), "暂无记录");
								stopRefresh();
								return;
							}
							for (int i = 0; i < arr.length(); i++) {
								// Each element is cast to JSONObject and read with opt getters, so
								// missing fields become empty strings or 0 rather than throwing.
								JSONObject object = (JSONObject) arr.opt(i);
								String id = object.optString("id");
								String shopid = object.optString("shopid");
								String addtime = object.optString("addtime");
								String orderno = object.optString("orderno");
								String factprice = object.optString("factprice");
								int cashstate = object.optInt("cashstate");
								mAdapter.addItem(new ShouYin_TiXianJiLu(id, shopid, addtime, cashstate, orderno, factprice));
							}
						} else {
							/* 加载更多失败, 页码退回 */
							if (!isRefresh) page--;
							TuSiUtil.showToast(getActivity(), msg);
						}
						/* 停止刷新 */
						stopRefresh();
					}

					// A connection failure rolls the page back and stops the indicator just as a
					// server-side error does, adding the returned code to the toast.
					@Override
					public void isNo(int code) {
						/* 加载更多失败, 页码退回 */
						if (!isRefresh) page--;
						/* 停止刷新 */
						stopRefresh();
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});
	}

	/**
	 * 继承ListItemAdapter 复用getView
	 */
	private class MyAdapter extends ListItemAdapter<ShouYin_TiXianJiLu> {
		/**
		 * Rows are recycled: a new row is inflated only when none is passed in. Its HolderView
		 * stores itself as the tag, so the getTag cast below works for both new and reused rows.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(getActivity(),
						R.layout.fragment_shouyin_tixianjilu_item, null);
				new HolderView(v);
			}
			final HolderView hv = (HolderView) v.getTag();

			hv.shouyin_tixian_item_tid.setText(mAdapter.getItem(position).getOrderno());
			hv.shouyin_tixian_item_money.setText(mAdapter.getItem(position).getFactprice());

			// The date is the first ten characters of addtime and the time is the last eight. For
			// a 19-character value that is characters 0 to 9 and 11 to 18, dropping the separator
			// between them.
			String ss = mAdapter.getItem(position).getAddtime();
			// 日期
			String riqi = ss.substring(0, 10);
			// 时间
			String time = ss.substring(ss.length() - 8, ss.length());
			hv.shouyin_tixian_item_riqi.setText(riqi);
			hv.shouyin_tixian_item_time.setText(time);
			// 1(申请中),2(成功),3(失败),4(拒绝)
			String zhuangtai = "";
			// Withdrawal states 1 to 4 get labels; any other state, including 0, shows an empty
			// string.
			switch (mAdapter.getItem(position).getCashstate()) {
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
			hv.shouyin_tixian_item_zhuangtai.setText(zhuangtai);
			return v;
		}

		/**
		 * 内部类 减少内存占用
		 */
		class HolderView {
			TextView shouyin_tixian_item_tid;// 单号
			TextView shouyin_tixian_item_money;// 金额
			TextView shouyin_tixian_item_riqi;// 日期
			TextView shouyin_tixian_item_time;// 时间
			TextView shouyin_tixian_item_zhuangtai;// 状态

			/**
			 * Finding the five views once per inflated row and keeping them in the tag spares
			 * getView a findViewById call for each field on every bind.
			 */
			public HolderView(View v) {
				shouyin_tixian_item_tid = (TextView) v.findViewById(R.id.shouyin_tixian_item_tid);// 单号
				shouyin_tixian_item_money = (TextView) v.findViewById(R.id.shouyin_tixian_item_money);// 金额
				shouyin_tixian_item_riqi = (TextView) v.findViewById(R.id.shouyin_tixian_item_riqi);// 日期
				shouyin_tixian_item_time = (TextView) v.findViewById(R.id.shouyin_tixian_item_time);// 时间
				shouyin_tixian_item_zhuangtai = (TextView) v.findViewById(R.id.shouyin_tixian_item_zhuangtai);// 状态
				v.setTag(this);
			}
		}
	}
}
