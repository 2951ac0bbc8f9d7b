/*
 * Shows a paged, filterable list of shop orders and lets the user receive transferred orders, open
 * order details and approve refunds. The search dialog fields, the status filter's type and the
 * spinner's time_type are all read by getMyOrderLists, which posts them with the page number and a
 * page size of 6. refresh restarts at page 1 and replaces the rows on success, while load more
 * appends rows. Row buttons in MyAdapter call jieshou, open DingDanInfo, or open the refund
 * dialog, which goRefundDetail fills and goTongYiRefund confirms. onResume fetches the first page
 * whenever the adapter reports isNull.
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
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
import com.mingle.widget.ShapeLoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the toolbar buttons, both dialogs and the filter popup,
 * and onClick dispatches on the view id.
 */
public class DingDan extends Fragment implements View.OnClickListener {
	private View view;
	private XListView f1_dingdan_listview;
	private MyAdapter mAdapter;
	private Dialog mDialog;
	private View mDialogView;
	private EditText dingdan_sousuo_guanjianzi;
	private TextView dingdan_sousuo_starttime;
	private TextView dingdan_sousuo_endtime;
	/**
	 * Status filter from 0 to 8, set by the popup items, sent as "type" and mapped to a heading by
	 * setDingDanTitle.
	 */
	private int type;
	private EditText dingdan_sousuo_tid;
	private EditText dingdan_sousuo_outid;
	private EditText dingdan_sousuo_rsid;
	private Spinner dingdan_sousuo_spinner;
	private List<String> list_spinner;
	private TextView dingdan_number;
	private ShapeLoadingDialog pd;
	private Dialog tuikuanDialog;
	private View tuikuanDialogView;
	private TextView dingdan_tuikuan_tid;
	private TextView dingdan_tuikuan_jiedanshop;
	private TextView dingdan_tuikuan_zhuangtai;
	private TextView dingdan_tuikuan_money;
	private TextView dingdan_tuikuan_yuanyin;
	private TextView dingdan_tuikuan_t_money;
	private TextView dingdan_tuikuan_s_money;
	private TextView dingdan_tuikuan_time;
	private TextView dingdan_tuikuan_z_money;
	/**
	 * Position of the row whose refund button was tapped last; the dialog's confirm button
	 * approves mAdapter.getItem at this position.
	 */
	private int tuikuanIndex;
	/**
	 * Total record count as text, taken from pages.recordCount of the last successful list
	 * response and null until then; onResume compares it with the page size.
	 */
	private String number;
	/**
	 * Scratch reference overwritten by every parsed item and by every getView call.
	 */
	private Entity_DingDanInfo mDingDanInfo;
	private TextView dingdan_title;
	/**
	 * Rebuilt on each tap of the filter button; the status cases in onClick dismiss it, so they
	 * run only after showPopupWindow has created it.
	 */
	public PopupWindow popupWindow;

	/**
	 * 1-based page number sent as pnum; isRefresh tells the pending response whether to replace or
	 * append rows; time_type is the spinner's sort choice, from 0 to 3.
	 */
	private int page = 1;
	private boolean isRefresh;
	private int time_type = 0;
	private XListView.IXListViewListener ixlv = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			refresh();
		}

		@Override
		public void onLoadMore()
		{
			// Load more appends. isRefresh is cleared and the page is advanced before the request,
			// so the response is added after the existing rows. A failed load puts the page back.
			isRefresh = false;
			page = page + 1;
			getMyOrderLists();
		}
	};
	private TimePopupWindow pwTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragment onCreate runs once per fragment instance, while onCreateView can run again, so
		// the adapter and its rows outlive a rebuilt view.
		mAdapter = new MyAdapter();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dingdan, null);
		// initData must run before initView, because it creates pd and list_spinner, and
		// initView's search dialog hands list_spinner to the spinner adapter.
		initData();
		initView();
		return view;
	}
	private void initData() {
		pd = new ShapeLoadingDialog(getActivity());
		pd.setLoadingText("正在拼命加载中...");
		// The loading dialog opens at once and closes when a list request ends or a row is bound.
		pd.show();
		list_spinner = new ArrayList<String>();
		list_spinner.add("配送时间倒序");
		list_spinner.add("配送时间顺序");
		list_spinner.add("下单时间倒序");
		list_spinner.add("下单时间顺序");
	}
	private void initView() {
		initDialog();// 搜索dialog
		initTuiKuanDialog();
		dingdan_title = (TextView) view.findViewById(R.id.dingdan_title);
		dingdan_number = (TextView) view.findViewById(R.id.dingdan_number);
		// number is a fragment field, so a rebuilt view gets back the last count without a
		// request.
		if(number != null){
			dingdan_number.setText(number);
		}
		f1_dingdan_listview = (XListView) view.findViewById(R.id.f1_dingdan_listview);
		f1_dingdan_listview.setAdapter(mAdapter);
		f1_dingdan_listview.setXListViewListener(ixlv);
		// Load more starts enabled and is turned off when a response has fewer than 6 rows.
		f1_dingdan_listview.setPullLoadEnable(true);
		view.findViewById(R.id.dingdan_menu).setOnClickListener(this);
		view.findViewById(R.id.dingdan_shaixuan).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_dingdan_sousuo_shanchu:
			mDialog.dismiss();
			break;
		case R.id.dingdan_sousuo_starttime:// 起始时间
			// A new picker is built on each tap and opens on today. The picked date is written as
			// text, and getMyOrderLists sends that text as start_time.
			pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setTime(new Date());
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					dingdan_sousuo_starttime.setText(App.getTime(date));
				}
			});
			pwTime.showAtLocation(dingdan_sousuo_starttime, Gravity.BOTTOM, 0, 0, new Date());
			break;
		case R.id.dingdan_sousuo_endtime:// 结束时间
			pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setTime(new Date());
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					dingdan_sousuo_endtime.setText(App.getTime(date));
				}
			});
			pwTime.showAtLocation(dingdan_sousuo_endtime, Gravity.BOTTOM, 0, 0, new Date());
			break;
		// Search closes the dialog and reloads from page 1 with whatever the dialog fields hold at
		// that moment.
		case R.id.dialog_dingdan_sousuo_chaxun:// 查询
			mDialog.dismiss();
			refresh();
			break;
		case R.id.dialog_dingdan_tuikuan_shanchu:// 取消
			tuikuanDialog.dismiss();
			break;
		case R.id.dialog_dingdan_tuikuan_queding:// 同意
			// The order is looked up by the stored position when confirm is tapped, not when the
			// dialog was opened.
			goTongYiRefund(mAdapter.getItem(tuikuanIndex));
			break;
		case R.id.dingdan_menu:
			showDialog(mDialog);
			break;
		case R.id.dingdan_shaixuan:
			showPopupWindow();
			break;
		// Each status item sets type, closes the popup, updates the heading and reloads page 1;
		// item numbers match the cases of setDingDanTitle.
		case R.id.dingdan_zhuangtai_0:
			type = 0;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_1:
			type = 1;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_2:
			type = 2;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_3:
			type = 3;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_4:
			type = 4;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_5:
			type = 5;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_6:
			type = 6;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_7:
			type = 7;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;
		case R.id.dingdan_zhuangtai_8:
			type = 8;
			popupWindow.dismiss();
			setDingDanTitle();
			refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示dialog并设置宽度
	 * 
	 * @param dialog
	 */
	private void showDialog(Dialog dialog) {
		// Width and height are set on the shown dialog's window, making it full width and as tall
		// as its content.
		dialog.show();
		setDialogWidth(dialog);
	}

	/**
	 * 设置dialog的宽度
	 * 
	 * @param dialog
	 */
	private void setDialogWidth(Dialog dialog) {
		Window win = dialog.getWindow();
		// Clearing the decor view's padding lets MATCH_PARENT content reach both edges of the
		// screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}
	/**
	 * 订单退款dialog的同意事件
	 * 
	 * @param dd
	 */
	private void goTongYiRefund(Entity_DingDanInfo dd) {
		// Posts the session sid and the order tid. ret 0 shows a toast, closes the refund dialog
		// and reloads page 1; another ret shows the server's msg; a failed connection shows the
		// HTTP code.
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		params.add("tid", String.valueOf(dd.getTid()));
		AsyncHttpUtil.post("https://api.orders.example/goTongYiRefund.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				int ret = json.optInt("ret");
				if (ret == 0) {
					TuSiUtil.showToast(getActivity(), "同意退款成功！");
					tuikuanDialog.dismiss();
					refresh();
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
	private void setDingDanTitle() {
		// A type outside 0 to 8 leaves the heading unchanged.
		switch (type) {
		case 0:
			dingdan_title.setText("全部");
			break;
		case 1:
			dingdan_title.setText("待接收");
			break;
		case 2:
			dingdan_title.setText("待配送");
			break;
		case 3:
			dingdan_title.setText("今日待配送");
			break;
		case 4:
			dingdan_title.setText("明日待配送");
			break;
		case 5:
			dingdan_title.setText("待转单方确认");
			break;
		case 6:
			dingdan_title.setText("交易成功");
			break;
		case 7:
			dingdan_title.setText("纠纷处理");
			break;
		case 8:
			dingdan_title.setText("申请退款");
			break;

		default:
			break;
		}
	}
	/**
	 * 搜索的dialog
	 */
	private void initDialog() {
		// Built once per view. Its fields are read by every getMyOrderLists call even while the
		// dialog is hidden, so untouched fields are sent as empty strings.
		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogView = View.inflate(getActivity(), R.layout.dialog_dingdan_sousuo, null);
		dingdan_sousuo_guanjianzi = (EditText) mDialogView.findViewById(R.id.dingdan_sousuo_guanjianzi);
		dingdan_sousuo_tid = (EditText) mDialogView.findViewById(R.id.dingdan_sousuo_tid);
		dingdan_sousuo_outid = (EditText) mDialogView.findViewById(R.id.dingdan_sousuo_outid);
		dingdan_sousuo_rsid = (EditText) mDialogView.findViewById(R.id.dingdan_sousuo_rsid);
		dingdan_sousuo_starttime = (TextView) mDialogView.findViewById(R.id.dingdan_sousuo_starttime);
		dingdan_sousuo_starttime.setOnClickListener(this);
		dingdan_sousuo_endtime = (TextView) mDialogView.findViewById(R.id.dingdan_sousuo_endtime);
		dingdan_sousuo_endtime.setOnClickListener(this);
		dingdan_sousuo_spinner = (Spinner) mDialogView.findViewById(R.id.dingdan_sousuo_spinner);
		dingdan_sousuo_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_spinner, list_spinner));
		dingdan_sousuo_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				String string = list_spinner.get(position);
				// time_type is chosen by label text, not by position, so the labels here must
				// match those added in initData. For example position 2 gives "下单时间倒序" and
				// time_type 2; an unknown label keeps the previous value.
				switch (string) {
				case "配送时间倒序":
					time_type = 0;
					break;
				case "配送时间顺序":
					time_type = 1;
					break;
				case "下单时间倒序":
					time_type = 2;
					break;
				case "下单时间顺序":
					time_type = 3;
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mDialogView.findViewById(R.id.dialog_dingdan_sousuo_chaxun).setOnClickListener(this);
		mDialogView.findViewById(R.id.dialog_dingdan_sousuo_shanchu).setOnClickListener(this);
		mDialog.setContentView(mDialogView);
	}
	/**
	 * 订单退款的dialog
	 */
	private void initTuiKuanDialog() {
		// Refund dialog, built once; setTuiKuanDialog and goRefundDetail fill its text fields each
		// time it opens.
		tuikuanDialog = new Dialog(getActivity());
		tuikuanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tuikuanDialogView = View.inflate(getActivity(), R.layout.dialog_dingdan_tuikuan, null);
		dingdan_tuikuan_tid = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_tid);
		dingdan_tuikuan_jiedanshop = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_jiedanshop);
		dingdan_tuikuan_zhuangtai = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_zhuangtai);
		dingdan_tuikuan_money = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_money);
		dingdan_tuikuan_yuanyin = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_yuanyin);
		dingdan_tuikuan_t_money = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_t_money);
		dingdan_tuikuan_s_money = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_s_money);
		dingdan_tuikuan_time = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_time);
		dingdan_tuikuan_z_money = (TextView) tuikuanDialogView.findViewById(R.id.dingdan_tuikuan_z_money);
		tuikuanDialogView.findViewById(R.id.dialog_dingdan_tuikuan_queding).setOnClickListener(this);
		tuikuanDialogView.findViewById(R.id.dialog_dingdan_tuikuan_shanchu).setOnClickListener(this);
		tuikuanDialog.setContentView(tuikuanDialogView);
	}
	/**
	 * 设置退款的信息
	 * 
	 * @param dingdan
	 */
	private void setTuiKuanDialog(Entity_DingDanInfo dingdan) {
		// Only tid, shop title and transfer fee come from the row; the status, reason, time and
		// amounts keep their last text until goRefundDetail's response replaces them.
		dingdan_tuikuan_tid.setText(String.valueOf(dingdan.getTid()));
		dingdan_tuikuan_jiedanshop.setText(dingdan.getTitle());
		dingdan_tuikuan_t_money.setText(dingdan.getZhuandanfee());
	}
	/**
	 * 筛选类型的popupWindow
	 */
	private void showPopupWindow() {
		// A new popup is made on each tap; being focusable and touchable outside lets a tap
		// outside close it.
		popupWindow = new PopupWindow(getActivity());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View vv = View.inflate(getActivity(), R.layout.popup_window_item_layout, null);
		popupWindow.setContentView(vv);
		popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Item listeners are attached after showing, which still works because taps arrive later
		// on the same thread.
		popupWindow.showAsDropDown(view.findViewById(R.id.dingdan_shaixuan), 0, 0);
		vv.findViewById(R.id.dingdan_zhuangtai_0).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_1).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_2).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_3).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_4).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_5).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_6).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_7).setOnClickListener(this);
		vv.findViewById(R.id.dingdan_zhuangtai_8).setOnClickListener(this);
	}
	/**
	 * 刷新数据
	 */
	private void refresh() {
		// The adapter is not cleared here; rows are swapped only when the response succeeds, so a
		// failed refresh keeps the old list.
		isRefresh = true;
		page = 1;
		f1_dingdan_listview.setPullLoadEnable(true);
		getMyOrderLists();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reload only when isNull is true; otherwise the rows the adapter already holds stay on
		// screen.
		if (mAdapter.isNull()) { // 判断是否要刷新数据
			refresh();
		}
		if (number != null) {
			// With a page size of 6, a count below 6 fits on one page, so load more is turned off;
			// for "4" the footer is disabled.
			if (Integer.parseInt(number) < 6) {
				f1_dingdan_listview.setPullLoadEnable(false);
			}
		}
		// The heading is set again because the view may have been rebuilt since type last changed.
		setDingDanTitle();
	}
	/**
	 * Binds each order row and wires its buttons; data comes from ListItemAdapter's list through
	 * getItem.
	 */
	private class MyAdapter extends ListItemAdapter<Entity_DingDanInfo> {
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// A recycled row already carries its HolderView as a tag; a new row gets one, and the
			// constructor stores it with setTag.
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.fragment_dingdan_item, null);
				new HolderView(v);
			}
			final HolderView hv = (HolderView) v.getTag();
			hv.id.setText(String.valueOf(mAdapter.getItem(position).getTid()));
			hv.sendtime.setText(mAdapter.getItem(position).getSendtime());
			hv.zhuandanfee.setText("￥" + mAdapter.getItem(position).getZhuandanfee());
			hv.title.setText(mAdapter.getItem(position).getTitle());
			hv.receiveraddress.setText(mAdapter.getItem(position).getReceiveraddress());
			// The picture loads asynchronously through the shared image loader with the default
			// fade options.
			ImageTools.getImageLoader().displayImage(mAdapter.getItem(position).getPicpath(), hv.picpath,ImageTools.getFadeOptionsDefault());
			mDingDanInfo = mAdapter.getItem(position);
			// Transfer-order button states. Status 1 and not received: only receive is enabled.
			// Status 1 and received: deliver is enabled. Status 3: complete is enabled. Status 2:
			// everything is disabled and shows "待确认". Status 5 with jiesuanis 1: the second layout
			// with the refund button is shown. Any other order shows neither layout.
			// 复用的行先回到布局里的样子, 下面各分支只改自己的
			hv.dingdan_item_bottom_layout_1.setVisibility(View.GONE);
			hv.dingdan_item_bottom_layout_2.setVisibility(View.GONE);
			hv.dingdan_daishou.setText("接收订单");
			hv.dingdan_daisong.setText("立即配送");
			hv.dingdan_wancheng.setText("交易完成");
			if (mDingDanInfo.getZhuandanis() == 1) {//是转单
				if (mDingDanInfo.getStatus() == 1 && mDingDanInfo.getReceiveis() == 0 && mDingDanInfo.getJiesuanis() == 1) {
					hv.dingdan_item_bottom_layout_1.setVisibility(View.VISIBLE);
					hv.dingdan_item_bottom_layout_2.setVisibility(View.GONE);
					hv.dingdan_daishou.setEnabled(true);
					hv.dingdan_daisong.setEnabled(false);
					hv.dingdan_wancheng.setEnabled(false);
				} else if (mDingDanInfo.getStatus() == 1 && mDingDanInfo.getReceiveis() == 1 && mDingDanInfo.getJiesuanis() == 1) {
					hv.dingdan_item_bottom_layout_1.setVisibility(View.VISIBLE);
					hv.dingdan_item_bottom_layout_2.setVisibility(View.GONE);
					hv.dingdan_daishou.setText("已接收");
					hv.dingdan_daishou.setEnabled(false);
					hv.dingdan_daisong.setEnabled(true);
					hv.dingdan_daisong.setText("立即配送");
					hv.dingdan_wancheng.setEnabled(false);
				} else if (mDingDanInfo.getStatus() == 3) {
					hv.dingdan_item_bottom_layout_1.setVisibility(View.VISIBLE);
					hv.dingdan_item_bottom_layout_2.setVisibility(View.GONE);
					hv.dingdan_daishou.setText("已接收");
					hv.dingdan_daisong.setText("已配送");
					hv.dingdan_daishou.setEnabled(false);
					hv.dingdan_daisong.setEnabled(false);
					hv.dingdan_wancheng.setEnabled(true);
					hv.dingdan_wancheng.setText("交易完成");
				} else if (mDingDanInfo.getStatus() == 2) {
					hv.dingdan_item_bottom_layout_1.setVisibility(View.VISIBLE);
					hv.dingdan_item_bottom_layout_2.setVisibility(View.GONE);
					hv.dingdan_daishou.setText("已接收");
					hv.dingdan_daisong.setText("已配送");
					hv.dingdan_daishou.setEnabled(false);
					hv.dingdan_daisong.setEnabled(false);
					hv.dingdan_wancheng.setEnabled(false);
					hv.dingdan_wancheng.setText("待确认");
				} else if (mDingDanInfo.getStatus() == 5 && mDingDanInfo.getJiesuanis() == 1) {
					hv.dingdan_item_bottom_layout_2.setVisibility(View.VISIBLE);
					hv.dingdan_item_bottom_layout_1.setVisibility(View.GONE);
				}
			}
			// Listeners are set again on every bind so each one captures the row's current
			// position.
			hv.dingdan_daishou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row changes to "received" before the server answers. jieshou marks the
					// order received once the server accepts, or binds the row again if it refuses.
					hv.dingdan_daishou.setText("已接收");
					jieshou(mAdapter.getItem(position));
					hv.dingdan_daishou.setEnabled(false);
					hv.dingdan_daisong.setEnabled(true);
					hv.dingdan_daisong.setText("立即配送");// 立即配送
				}
			});
			hv.dingdan_daisong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), DingDanInfo.class);
					// index 2 here, 4 for the image and details taps. The entity is passed as a
					// Serializable extra, so Entity_DingDanInfo must implement Serializable.
					in.putExtra("index", 2);
					in.putExtra("mDingDanInfo", mAdapter.getItem(position));
					startActivity(in);
				}
			});
			hv.picpath.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), DingDanInfo.class);
					in.putExtra("index", 4);
					in.putExtra("mDingDanInfo", mAdapter.getItem(position));
					startActivity(in);
				}
			});
			hv.dingdan_tuikuan.setOnClickListener(new View.OnClickListener() {// 退款
				@Override
				public void onClick(View v) {
					// The position is saved for the confirm button; the dialog shows the row's
					// known fields at once and the rest after the detail request returns.
					tuikuanIndex = position;
					showDialog(tuikuanDialog);
					setTuiKuanDialog(mAdapter.getItem(position));
					goRefundDetail(mAdapter.getItem(position));
				}
			});
			hv.dingdan_item_bottom_OrderDetails.setOnClickListener(new View.OnClickListener() {// 订单的详情
						@Override
						public void onClick(View v) {
							Intent in = new Intent(getActivity(), DingDanInfo.class);
							in.putExtra("index", 4);
							in.putExtra("mDingDanInfo", mAdapter.getItem(position));
							startActivity(in);
						}
					});
			// Binding any row also closes the loading dialog.
			pd.dismiss();
			return v;
		}
		/**
		 * Holds the row's child views so binding avoids repeated findViewById calls.
		 */
		class HolderView {
			TextView sendtime;// 配送时间
			TextView zhuandanfee;// 转单费
			TextView title;// 订单的标题（只显示一个）
			TextView receiveraddress;// 收件人地址
			TextView id;// 订单id
			ImageView picpath;// 图片
			TextView dingdan_daishou;// 待收货
			TextView dingdan_daisong;// 待配送
			TextView dingdan_wancheng;// 完成
			LinearLayout dingdan_item_bottom_layout_1;// 那三个button的layout
			RelativeLayout dingdan_item_bottom_layout_2;// 确认的layout
			TextView dingdan_tuikuan;// 退款
			LinearLayout dingdan_item_bottom_OrderDetails;// 该订单的详情

			public HolderView(View v) {
				sendtime = (TextView) v.findViewById(R.id.dingdan_sendtime);
				zhuandanfee = (TextView) v.findViewById(R.id.dingdan_zhuandanfee);
				title = (TextView) v.findViewById(R.id.dingdan_title);
				receiveraddress = (TextView) v.findViewById(R.id.dingdan_receiveraddress);
				id = (TextView) v.findViewById(R.id.dingdan_id);
				picpath = (ImageView) v.findViewById(R.id.dingdan_picpath);
				dingdan_daishou = (TextView) v.findViewById(R.id.dingdan_daishou);
				dingdan_daisong = (TextView) v.findViewById(R.id.dingdan_daisong);
				dingdan_wancheng = (TextView) v.findViewById(R.id.dingdan_wancheng);
				dingdan_item_bottom_layout_1 = (LinearLayout) v.findViewById(R.id.dingdan_item_bottom_layout_1);
				dingdan_item_bottom_layout_2 = (RelativeLayout) v.findViewById(R.id.dingdan_item_bottom_layout_2);
				dingdan_tuikuan = (TextView) v.findViewById(R.id.dingdan_tuikuan);
				dingdan_item_bottom_OrderDetails = (LinearLayout) v.findViewById(R.id.dingdan_OrderDetails);
				v.setTag(this);
			}
		}
	}
	/**
	 * Sends the current filters and page to the server and, on success, fills the adapter, updates
	 * the count and sets the load-more state.
	 */
	private void getMyOrderLists() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// The keyword is sent under the key "serach".
		params.add("serach", dingdan_sousuo_guanjianzi.getText().toString().trim());
		params.add("pnum", String.valueOf(page));
		// The page size of 6 matches the row check in the response handler and the count check in
		// onResume.
		params.add("psize", "6");
		params.add("type", String.valueOf(type));
		params.add("time_type", String.valueOf(time_type));
		// Start and end times are the picker's text, empty when no date was chosen.
		params.add("start_time", dingdan_sousuo_starttime.getText().toString().trim());
		params.add("end_time", dingdan_sousuo_endtime.getText().toString().trim());
		params.add("zhuan_sid", dingdan_sousuo_rsid.getText().toString().trim());
		params.add("tid", dingdan_sousuo_tid.getText().toString().trim());
		params.add("outtid", dingdan_sousuo_outid.getText().toString().trim());
		AsyncHttpUtil.post("https://api.orders.example/getMyOrderLists.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				int ret = json.optInt("ret");
				if (ret == 0) {
					JSONObject dataObj = json.optJSONObject("data");
					// The response is expected to hold data.pages.recordCount and data.list.
					JSONObject pagesObj = dataObj.optJSONObject("pages");
					number = pagesObj.optString("recordCount");
					JSONArray arr = dataObj.optJSONArray("list");
					// A short page is taken as the last one. With 14 records, pages 1 and 2 return
					// 6 rows and page 3 returns 2, which disables load more; with exactly 12, page
					// 3 returns 0 rows and disables it.
					if (arr.length() < 6) {
						f1_dingdan_listview.setPullLoadEnable(false);
					}
					// Clearing happens only here, after success, so a refresh swaps old rows for
					// new in one step.
					if (isRefresh) {
						mAdapter.setmList(null);
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = (JSONObject) arr.opt(i);
						String id = item.optString("id");
						String receiveraddress = item.optString("receiveraddress");
						String receivername = item.optString("receivername");
						String receivesid = item.optString("receivesid");
						String sendtime = item.optString("sendtime");
						String sid = item.optString("sid");
						int status = item.optInt("status");
						int jiesuanis = item.optInt("jiesuanis");
						int receiveis = item.optInt("receiveis");
						int zhuandanis = item.optInt("zhuandanis");
						String tid = item.optString("tid");
						String title = item.optString("title");
						String zhuandanfee = item.optString("zhuandanfee");
						String huacai = item.optString("huacai");
						String picpath = item.optString("picpath");
						String num = item.optString("num");
						mDingDanInfo = new Entity_DingDanInfo(id, sid, title, receivesid, receivername, receiveraddress, status, jiesuanis, receiveis, zhuandanis, zhuandanfee, tid, sendtime, huacai, picpath, num);
						mAdapter.addItem(mDingDanInfo);
					}
					// The count label is updated through mHandler rather than set directly.
					mHandler.sendEmptyMessage(0);
				} else {
					// A failed load more undoes the increment from onLoadMore: if page 3 fails,
					// page returns to 2 and the next load more asks for 3 again.
					if (!isRefresh) page--;
					TuSiUtil.showToast(getActivity(), msg);
				}
				// stopRefresh reads isRefresh to stop whichever indicator started this request.
				stopRefresh();
				pd.dismiss();
			}
			@Override
			public void isNo(int code) {
				if (!isRefresh) page--;
				stopRefresh();
				pd.dismiss();
				TuSiUtil.showToast(getActivity(), "连接服务器失败，" + code);
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dingdan_number.setText(number);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 接收订单
	 * 
	 * @param dingdan
	 */
	private void jieshou(Entity_DingDanInfo dingdan) {
		// Posts tid, the order's sid, receivesid as rsid and the logged-in username as opername.
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("tid", String.valueOf(dingdan.getTid()));
		// The order sid is parsed to a long and turned back to text, so "0012" is sent as "12".
		params.add("sid", String.valueOf(Long.parseLong(dingdan.getSid())));
		params.add("rsid", String.valueOf(dingdan.getReceivesid()));
		params.add("opername", App.getmApp().getLoginUser().getUsername());
		AsyncHttpUtil.post("https://api.orders.example/acceptShopTradeOder.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				int ret = json.optInt("ret");
				if (ret == 0) {
					TuSiUtil.showToast(getActivity(), "接收成功！");
					// Setting receiveis to 1 makes later binds show the received state that the
					// tap already drew.
					dingdan.setReceiveis(1);
				} else {
					TuSiUtil.showToast(getActivity(), msg);
					// Rebinding rows from the unchanged entity brings back the buttons that the
					// tap had changed.
					mAdapter.notifyDataSetChanged();
				}
			}
			public void isNo(int code) {
				TuSiUtil.showToast(getActivity(), "网络异常...");
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Stops the pull-to-refresh header for a refresh, or the load-more footer otherwise.
	 */
	private void stopRefresh() {
		if (isRefresh) {
			f1_dingdan_listview.stopRefresh();
			// The last refresh time label changes only after a pull-to-refresh or a full reload.
			f1_dingdan_listview.setRefreshTime(Tools.getRefreshTime(new Date()));
		} else {
			f1_dingdan_listview.stopLoadMore();
		}
	}
	/**
	 * 订单退款，获取退款
	 * 
	 * @param dd
	 */
	private void goRefundDetail(Entity_DingDanInfo dd) {
		// Posts only tid and reads the refund fields from the top level of the response, not from
		// a data object.
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("tid", String.valueOf(dd.getTid()));
		AsyncHttpUtil.post("https://api.orders.example/goRefundDetail.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				String msg = json.optString("msg");
				int ret = json.optInt("ret");
				if (ret == 0) {
					String time = json.optString("addtime");// 退款时间
					String yuanyin = json.optString("reason");// 退款原因
					// Fees are read as ints. z_money shows yuan_fee, s_money gai_fee and money
					// yuan_fee - gai_fee. For example, 100 and 80 show 100, 80 and 20.
					int yuan_fee = json.optInt("yuan_fee");// ￥ 总退款
					int gai_fee = json.optInt("gai_fee");// 	￥ 实退款
					int status = json.optInt("status");// 退款状态：0 退款中 1退款成功 -1取消退款
					dingdan_tuikuan_time.setText(time);
					dingdan_tuikuan_yuanyin.setText(yuanyin);
					dingdan_tuikuan_s_money.setText(String.valueOf(gai_fee));
					dingdan_tuikuan_money.setText(String.valueOf(yuan_fee - gai_fee));
					dingdan_tuikuan_z_money.setText(String.valueOf(yuan_fee));
					// A status other than -1, 0 or 1 leaves the previous status text in place.
					switch (status) {
					case -1:
						dingdan_tuikuan_zhuangtai.setText("取消退款！");
						break;
					case 0:
						dingdan_tuikuan_zhuangtai.setText("退款中...");
						break;
					case 1:
						dingdan_tuikuan_zhuangtai.setText("退款成功！");
						break;

					default:
						break;
					}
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
}
