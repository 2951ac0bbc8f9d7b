/*
 * Lists company employees five per page in a circle pull-to-refresh layout with a load-more list
 * view. refresh, which runs on view creation and on pull-down, resets pnum to 1 and sets
 * isRefresh, while the load listener advances pnum. Both paths call getCompanyemployeeList, whose
 * callback clears the adapter on refresh, appends rows, records whether more pages exist and posts
 * message 0 to mHandler one second later. That message calls stopRefresh, which ends the indicator
 * chosen by isRefresh.
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.adapter.ListViewAdapter;
import com.syroro.tiaowulan.entity.YuanGong;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.circlerefresh.CircleRefreshLayout;
import com.syroro.tiaowulan.view.circlerefresh.PullableListView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工列表
 * 
 */
public class YuanGong_LieBiao extends Fragment {
	
	private View view;
	private CircleRefreshLayout mRefreshLayout;//下拉刷新
	private PullableListView swipe_lv;
	/**
	 * 1-based page sent as pnum; rolled back by one when a load-more request fails.
	 */
	private int pnum = 1;
	private ListViewAdapter adapter;
	private boolean isRefresh;//true刷新;false加载
	
	/** 进度条进行加载 */
	private PullableListView.OnLoadListener mLoad = new PullableListView.OnLoadListener() {

		@Override
		public void onLoad(PullableListView pullableListView) {
			isRefresh = false;
			// Load-more asks for the next page and appends its rows instead of replacing the list.
			pnum++;
			getCompanyemployeeList();
		}
	};
	
	/**
	 * 下拉刷新
	 */
	private CircleRefreshLayout.OnCircleRefreshListener mCircleRfs = new CircleRefreshLayout.OnCircleRefreshListener() {

		@Override
		public void refreshing() {
			refresh();
		}

		@Override
		public void completeRefresh() {

		}
	};
	
	/**
	 * Only message 0 is handled; it arrives 1000 ms after each reply and then ends the refresh or
	 * load indicator.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				stopRefresh();
				break;

			default:
				break;
			}
		};
	};
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yuangong_liebiao, null);
		initView();
		return view;
	}
	

	private void initView() {
		
		// A new adapter is made for each inflated view, so the list starts empty with every
		// onCreateView.
		adapter = new ListViewAdapter(getActivity());
		
		swipe_lv = (PullableListView) view.findViewById(R.id.swipe_lv);
		swipe_lv.setAdapter(adapter);
		swipe_lv.setOnLoadListener(mLoad);
		
		mRefreshLayout = (CircleRefreshLayout) view.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(mCircleRfs);
		
		// Loads page 1 at once; this runs once per view creation, not on resume.
		refresh();
	}
	
	/**
	 * 刷新
	 */
	private void refresh() {
		isRefresh = true;
		pnum = 1;
		
		getCompanyemployeeList();
	}
	
	/**
	 * 关闭刷新/加载
	 */
	private void stopRefresh() {
		if(isRefresh){
			mRefreshLayout.finishRefreshing();
		}else{
			swipe_lv.finishLoading();
		}
	}
	
	
	
	/**
	 * 获取员工列表
	 */
	private void getCompanyemployeeList() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// psize 5 pairs with the below-5 check in the callback.
		params.add("psize", "5");
		params.add("pnum", pnum + "");

		AsyncHttpUtil.post("https://openapi.app.example/getCompanyemployeeList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {

						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							JSONObject jsonObject = json.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("list");
							
							// Fewer than 5 rows marks the last page, for example 3 rows hide the
							// load-more footer and report no more data, while exactly 5 keep it
							// enabled.
							if(jsonArray.length() < 5){
								
								swipe_lv.setLoadmoreVisible(false);
								swipe_lv.setHasMoreData(false);
							
							}else{
								
								swipe_lv.setLoadmoreVisible(true);
								swipe_lv.setHasMoreData(true);
								
							}
							
							//下拉刷新
							if(isRefresh) {
								// Cleared only after a successful reply, so a failed refresh keeps
								// the current rows.
								adapter.setmList(null);
							}
							
							for(int i=0;i<jsonArray.length();i++){
								
								JSONObject json2 = jsonArray.optJSONObject(i);
								
								String id = json2.optString("id");
								String title = json2.optString("title");
								String addtime = json2.optString("addtime");
								String nick = json2.optString("nick");
								
								String openid = json2.optString("openid");
								String zu = json2.optString("zu");
								String name = json2.optString("name");
								
								// Missing fields become empty strings, false or 0 through the opt
								// defaults.
								boolean isopenid = json2.optBoolean("isopenid");
								int status = json2.optInt("status");
								
								adapter.addItem(new YuanGong(id, addtime, isopenid, name, nick, openid, title, zu, status));
							}
							
						} else {
							// Steps back the page that onLoad advanced, so the next pull retries
							// it.
							if (!isRefresh) pnum--;
							TuSiUtil.showToast(getActivity(), msg);
						}
						// Indicators stop through mHandler after a 1000 ms delay rather than by
						// calling stopRefresh directly.
						mHandler.sendEmptyMessageDelayed(0, 1000);
					}

					@Override
					public void isNo(int code) {
						if (!isRefresh) pnum--;
						mHandler.sendEmptyMessageDelayed(0, 1000);
						TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
					}
				});

	}

}
