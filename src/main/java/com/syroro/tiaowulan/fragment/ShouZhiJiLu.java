/*
 * Shows the user's income and expense records in a paged pull-to-refresh list, together with the
 * current withdrawable balance. Every resume reloads page 1 and the balance. Pulling up increments
 * page and appends the next page. The fields isRefresh and page are shared between the list
 * listener and the response callback: they decide whether the list is cleared, which loading
 * indicator is stopped, and whether the page number is rolled back after a failure. Tapping a row
 * hands its record to the host activity and switches the host to fragment 1.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShouYinShouZhiJiLu;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.entity.ShouZhiJluInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.XListView.XListView;
import com.syroro.tiaowulan.view.XListView.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  我的收支记录
 */
public class ShouZhiJiLu extends Fragment{
	private View view;
	
	private TextView fragment_shouzhi_ymoney;
	private XListView fragment_shouzhi_xlist;
	/**
	 * Created once in onCreate, so the same adapter and its rows are reattached if the view is
	 * created again.
	 */
	private MyAdapter mAdapter;
	
	/**
	 * True for a page-1 reload, false for a load-more. Read by the callback and by stopRefresh.
	 */
	private boolean isRefresh;
	/**
	 * 1-based page number sent as pnum.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new MyAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shouzhijilu, null);
		((ShouYinShouZhiJiLu)getActivity()).setTiXianButton(true);
		((ShouYinShouZhiJiLu)getActivity()).setTiXianTitle("收支记录");
		initView();
		return view;
	}
	
	private void initView(){
		fragment_shouzhi_ymoney = (TextView) view.findViewById(R.id.fragment_shouzhi_ymoney);
		fragment_shouzhi_xlist = (XListView) view.findViewById(R.id.fragment_shouzhi_xlist);
		fragment_shouzhi_xlist.setAdapter(mAdapter);
		fragment_shouzhi_xlist.setXListViewListener(xListViewListener);
		fragment_shouzhi_xlist.setPullLoadEnable(true);
		
		fragment_shouzhi_xlist.setOnItemClickListener(new OnItemClickListener() {
			// List positions are one ahead of adapter indexes here, so list position 1 selects
			// adapter item 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ShouYinShouZhiJiLu)getActivity()).setShouzhiInfo(mAdapter.getItem(position-1));
				((ShouYinShouZhiJiLu)getActivity()).showFragment(1);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list and balance are re-fetched whenever the screen comes
		// back into view.
		refresh();
		getTixianBalance();
	}
	/**
	 * Pull-up is re-enabled because an earlier short or empty page may have switched it off.
	 */
	private void refresh(){
		isRefresh =true;
		page = 1;
		fragment_shouzhi_xlist.setPullLoadEnable(true);
		getShouzhiList();
	}
	/**
	 * Stops only the indicator that matches the pending request. The refresh time label is updated
	 * only for page-1 reloads.
	 */
	private void stopRefresh(){
		if(isRefresh){
			fragment_shouzhi_xlist.stopRefresh();
			fragment_shouzhi_xlist.setRefreshTime(Tools.getRefreshTime(new Date()));
		}else{
			fragment_shouzhi_xlist.stopLoadMore();
		}
	}
	
	
	private XListView.IXListViewListener xListViewListener =  new IXListViewListener() {
		
		@Override
		public void onRefresh() {
			refresh();
		}
		
		@Override
		public void onLoadMore() {
			// The page is advanced before the request. A failed response rolls it back, so the
			// next pull-up asks for the same page again.
			isRefresh =false;
			page++;
			getShouzhiList();
		}
	};
	
	private class MyAdapter extends ListItemAdapter<ShouZhiJluInfo>
	{
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Row views are recycled. A new row gets a HolderView that stores itself as the view's
			// tag, and recycled rows reuse it.
			if(v ==null)
			{
				v = View.inflate(getActivity(), R.layout.fragment_shouzhijilu_item, null);
				new HolderView(v);
			}
			HolderView hv = (HolderView) v.getTag();
			
			hv.shouzhi_item_money.setText(mAdapter.getItem(position).getFactprice());
			hv.shouzhi_item_shouxufei.setText(mAdapter.getItem(position).getBitmoney());
			String ss = mAdapter.getItem(position).getAddtime();
			// Takes the first 10 characters as the date and the last 8 as the time. Addtime
			// shorter than 10 characters makes substring throw.
			String riqi = ss.substring(0, 10);
			String time = ss.substring(ss.length() - 8,ss.length());
			hv.shouzhi_item_riqi.setText(riqi);
			hv.shouzhi_item_time.setText(time);
			String zhuangtai = "";
			// Order state codes 0 to 3 map to labels. Any other value leaves the status text
			// empty.
			switch (mAdapter.getItem(position).getOrderstate()) {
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
			hv.shouzhi_item_zhuangtai.setText(zhuangtai);
			
			hv.shouzhi_item_paytype.setText(mAdapter.getItem(position).getViewpaytype());
			
			return v;
		}
		
		class HolderView{
			
			TextView shouzhi_item_money,shouzhi_item_shouxufei,shouzhi_item_riqi,shouzhi_item_time,shouzhi_item_paytype,shouzhi_item_zhuangtai;
	
			public HolderView(View v){
				
				shouzhi_item_money = (TextView)v.findViewById(R.id.shouzhi_item_money); 
				shouzhi_item_shouxufei = (TextView)v.findViewById(R.id.shouzhi_item_shouxufei); 
				shouzhi_item_riqi = (TextView)v.findViewById(R.id.shouzhi_item_riqi);
				shouzhi_item_time = (TextView)v.findViewById(R.id.shouzhi_item_time);
				shouzhi_item_paytype = (TextView)v.findViewById(R.id.shouzhi_item_paytype);
				shouzhi_item_zhuangtai = (TextView)v.findViewById(R.id.shouzhi_item_zhuangtai);
				
				v.setTag(this);
			}
		}
	}
	
	/**获取收支列表*/
	private void getShouzhiList(){
		long time = new Date().getTime() / 1000;
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("sid", App.getmApp().getLoginUser().getSid());
		m.put("pnum", page+"");
		// Page size 15. The callback compares the returned count against the same number to detect
		// the last page.
		m.put("psize", "15");
		
		String json = Tools.hashMapToJson(m);
		String jsonkey = Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.10:7080/getMyAccountingRecords.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				if(json.optInt("ret")==0)
				{	
					JSONObject dataObject = json.optJSONObject("data");
					JSONArray arr = dataObject.optJSONArray("list");
					
					// A page with fewer than 15 rows is the last one: for example, 9 rows disables
					// pull-up while 15 leaves it on.
					if(arr.length()<15)
					{
						fragment_shouzhi_xlist.setPullLoadEnable(false);
					}
					if(isRefresh){
						// The old rows are cleared only once a page-1 response arrives, so they
						// stay visible while the request is in flight.
						mAdapter.setmList(null);
					}
					// An empty page stops further loading and shows a notice. On a refresh the
					// list is already empty at this point.
					if(arr.length()==0){
						fragment_shouzhi_xlist.setPullLoadEnable(false);
						TuSiUtil.showToast(getActivity(), "暂无记录");
						stopRefresh();
						return ;
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = arr.optJSONObject(i);
						String id = object.optString("id");
						String payprice = object.optString("payprice");
						String shopid = object.optString("shopid");
						int orderstate = object.optInt("orderstate");
						int paytype = object.optInt("paytype");
						int payway = object.optInt("payway");
						String orderno = object.optString("orderno");
						
						String factprice = object.optString("factprice");
						String tradeid = object.optString("tradeid");
						String payfrom = object.optString("payfrom");
						String paytime = object.optString("paytime");
						String bitmoney = object.optString("bitmoney");
						String feebit = object.optString("feebit");
						String inmoney = object.optString("inmoney");
						String addtime = object.optString("addtime");
						String username = object.optString("username");
						String takeprice = object.optString("takeprice");
						String backprice = object.optString("backprice");
						String freeprice = object.optString("freeprice");
						String viewpaytype = object.optString("viewpaytype");
					
						// Every listed field is copied into the record in constructor order and
						// appended after the existing rows.
						mAdapter.addItem(new ShouZhiJluInfo(id, payprice, shopid, orderstate, paytype, payway, orderno, factprice, tradeid, payfrom, paytime, bitmoney, feebit, inmoney, addtime, username, takeprice, backprice, freeprice,viewpaytype));
					}
					
				}else{
					// Rolls back the page advanced by onLoadMore, because this page was not
					// loaded.
					if (!isRefresh) page--;
					TuSiUtil.showToast(getActivity(), msg);
				}
				// Reached after any non-empty success or server error, ending the pull indicator.
				stopRefresh();
				
			}
			
			@Override
			public void isNo(int code) {
				// A transport failure gets the same page rollback and indicator stop as a server
				// error.
				if (!isRefresh) page--;
				stopRefresh();
				TuSiUtil.showToast(getActivity(), "连接服务器失败，"+code);
			}
		});
		
	}
	/**获取提现余额*/
	private void getTixianBalance(){
		// Same signed balance request as on the withdrawal screen; the result updates this
		// screen's label and the host activity.
		long time = new Date().getTime() / 1000;
		RequestParams params = AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("sid", App.getmApp().getLoginUser().getSid());
		String json = Tools.hashMapToJson(m);
		String jsonkey = Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.10:7080/getTixianBalance.do", params, new OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				if (getActivity() == null) return;
				String msg = json.optString("msg");
				if(json.optInt("ret")==0)
				{	String shengyu = json.optString("shengyu");
					fragment_shouzhi_ymoney.setText(shengyu);
					((ShouYinShouZhiJiLu)getActivity()).setPrice(shengyu);
				}else{
					TuSiUtil.showToast(getActivity(), msg);
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "请求服务器失败！,"+code);
			}
		});
		
	}
}
