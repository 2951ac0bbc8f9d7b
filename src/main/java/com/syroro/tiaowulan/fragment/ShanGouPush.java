/*
 * Holds the form for publishing a flash-sale offer: two free-text fields, a price field, two
 * spinners for display interval and discount, and four picture slots. Tapping a slot records its
 * number in imageName and opens the photo picker. Each resume registers a callback with the host
 * ShanGou activity, which routes the picker result by imageName into uploadFile. uploadFile
 * uploads on a background thread and posts a Message to handler, which stores the returned picture
 * URL in pic1 to pic4 or resets the slot on failure. The save button posts all fields plus those
 * URLs; on success it passes the returned url to ShanGou and switches it to fragment 1.
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShanGou;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.utils.UpPhotoUtil;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪购提交发布
 */
public class ShanGouPush extends Fragment implements View.OnClickListener {
	
	/**
	 * Root of the inflated layout; initView and initSpinner look up every widget through it, so it
	 * must be set before either runs.
	 */
	private View view;
	// 四张图片
	private ImageView img1, img2, img3, img4;
	// 当前上传的图片顺序
	private int imageName;
	// 上传图片返回地址
	private String pic1, pic2, pic3, pic4;
	// 花菜
	private EditText shangou_main_huacai;
	// 金额
	private EditText shangou_main_money;
	// 门店
	private EditText shangou_main_men;
	// 发布时间
	private TextView shangou_main_time;
	// 展示频率
	private List<String> time_list;
	// 折扣
	private List<String> zhekou_list;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangou_main, null);
		// initData must come first because initSpinner builds its adapters from time_list and
		// zhekou_list.
		initData();
		initView();
		return view;
	}
	/**
	 * 初始化一些数据
	 */
	private void initData() {
		// List order is significant: a spinner position maps to the code sent to the server
		// (position 0 gives 1, position 1 gives 2).
		time_list = new ArrayList<String>();
		zhekou_list = new ArrayList<String>();
		time_list.add("1小时");
		time_list.add("2小时");
		zhekou_list.add("1折");
		zhekou_list.add("2折");
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		shangou_main_huacai = (EditText) view.findViewById(R.id.shangou_main_huacai);
		shangou_main_money = (EditText) view.findViewById(R.id.shangou_main_money);
		Tools.setPricePoint(shangou_main_money);
		shangou_main_men = (EditText) view.findViewById(R.id.shangou_main_men);
		shangou_main_time = (TextView) view.findViewById(R.id.shangou_main_time);
		// Shows the current time for display only; saveShanKouInfo does not send this field.
		shangou_main_time.setText(Tools.formatTime(new Date()));
		initSpinner();
		// 四张切换图片
		img1 = (ImageView) view.findViewById(R.id.shangou_main_push_pic1);
		img1.setOnClickListener(this);
		img2 = (ImageView) view.findViewById(R.id.shangou_main_push_pic2);
		img2.setOnClickListener(this);
		img3 = (ImageView) view.findViewById(R.id.shangou_main_push_pic3);
		img3.setOnClickListener(this);
		img4 = (ImageView) view.findViewById(R.id.shangou_main_push_pic4);
		img4.setOnClickListener(this);
		view.findViewById(R.id.shangou_main_baocun).setOnClickListener(this);
	}
	
	private Spinner shangou_main_jiange_spinner;
	// 展示频率
	private int timeType;
	private Spinner shangou_main_zhekou_spinner;
	// 折扣
	private int zhekouType;
	/**
	 * 初始化两个下拉列表
	 */
	private void initSpinner() {
		shangou_main_jiange_spinner = (Spinner) view.findViewById(R.id.shangou_main_jiange_spinner);
		shangou_main_jiange_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.zaixianzhifu_spinner, time_list));
		shangou_main_jiange_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 and 1 are mapped, matching the two list entries; any other
				// position leaves the previous value.
				switch (position) {
				case 0:
					timeType = 1;
					break;
				case 1:
					timeType = 2;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		shangou_main_zhekou_spinner = (Spinner) view.findViewById(R.id.shangou_main_zhekou_spinner);
		shangou_main_zhekou_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.zaixianzhifu_spinner, zhekou_list));
		shangou_main_zhekou_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same mapping as the interval spinner: choosing "2折" at position 1 sets 2, which
				// is sent as "discount".
				switch (position) {
				case 0:
					zhekouType = 1;
					break;
				case 1:
					zhekouType = 2;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取照片
		case R.id.shangou_main_push_pic1:
			UpPhotoUtil.getPhoto(getActivity());
			// The slot number is what later tells the result callback and the upload thread which
			// picture this pick belongs to.
			imageName = 1;
			break;
		case R.id.shangou_main_push_pic2:
			UpPhotoUtil.getPhoto(getActivity());
			imageName = 2;
			break;
		case R.id.shangou_main_push_pic3:
			UpPhotoUtil.getPhoto(getActivity());
			imageName = 3;
			break;
		case R.id.shangou_main_push_pic4:
			UpPhotoUtil.getPhoto(getActivity());
			imageName = 4;
			break;
		case R.id.shangou_main_baocun:
			// The post is asynchronous, so the share title below is set from the trimmed first
			// text field at once, whatever the server later answers.
			saveShanKouInfo();
			// 设置分享的标题
			((ShanGou) getActivity()).setFenxiangTitle(shangou_main_huacai.getText().toString().trim());
			break;
		}
	}
	
	/**
	 * 保存闪购信息
	 */
	private void saveShanKouInfo() {
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		params.add("pic1", pic1);
		params.add("pic2", pic2);
		params.add("pic3", pic3);
		params.add("pic4", pic4);
		params.add("huacai", shangou_main_huacai.getText().toString().trim());
		params.add("price", shangou_main_money.getText().toString().trim());
		params.add("props", shangou_main_men.getText().toString().trim());
		params.add("promoted_service", "");
		// For example, picking the second interval entry sends "2".
		params.add("interval", String.valueOf(timeType));
		params.add("discount", String.valueOf(zhekouType));
		AsyncHttpUtil.post("https://openapi.app.example/saveShanKouInfo.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			@Override
			public void isOk(JSONObject json) {
				// The response can arrive after the fragment is detached; getActivity() is then
				// null and the casts below would fail.
				if (getActivity() == null) return;
				String msg = json.optString("msg");
				if (json.optInt("ret") == 0) {
					// 推广链接
					String url = json.optString("url");
					((ShanGou) getActivity()).setUrl(url);
					// 切换第二个fragment
					((ShanGou) getActivity()).showFragment(1);
				} else {
					TuSiUtil.showToast(getActivity(), msg);
				}
			}
			@Override
			public void isNo(int code) {
				// The failure code is not shown; every failure gives the same message.
				TuSiUtil.showToast(getActivity(), "访问服务器失败！");
			}
		});
	}
	
	@Override
	public void onResume() {
		// The callback is registered again on every resume, so the activity routes picker results
		// to this fragment's current state.
		super.onResume();
		// 获取回调结果
		getCallBack();
	}
	

	/**
	 * 上传文件到服务器
	 * 
	 * @param file
	 */
	private void uploadFile(Context context, final File file) {
		// Without a network only a toast is shown: no dialog and no thread are started.
		if (App.getmApp().isLianWang()) {
			// A new dialog replaces pd for each upload; handler dismisses whichever one pd holds
			// when a message arrives.
			pd = new ShapeLoadingDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setLoadingText("图片上传中...");
			pd.show();
			// 上传结果连同它的图片顺序经 Message 交回, 上传中再选别的图片也不串
			final int name = imageName;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Seconds since the epoch; the same value goes into the timestamp parameter
					// and into MD5Util.getMD5, so the two always agree.
					long time = new Date().getTime() / 1000;
					String uploadUrl = "https://openapi.app.example/upload.do" + "?"
							+ "appkey=" + "YOUR_APP_KEY"
							+ "&signature_method=md5"
							+ "&timestamp=" + time
							+ "&sign=" + MD5Util.getMD5(time) ;
					String json = UpPhotoUtil.uploadFile(file, uploadUrl, true);
					// On success what is the slot number (1 to 4); a null or empty reply makes it
					// -1. arg1 always carries the slot, so a failure can still reset the right
					// picture.
					int what = name;
					if (json == null || json.equals("")) {
						what = -1;
					}
					// handler was created with the fragment on the thread that built it, so
					// handleMessage runs there, not on this upload thread.
					handler.obtainMessage(what, name, 0, json).sendToTarget();
				}
			}).start();
		} else {
			TuSiUtil.showToast(getActivity(), "请连接网络...");
		}
		
	}

	
	/**
	 * 接收选取图片的回调
	 */
	private void getCallBack(){
		((ShanGou) getActivity()).setOnActivityResultCallBack(new ShanGou.OnActivityResultCallBack() {
			@Override
			public void getOnActivityResult(int requestCode, int resultCode,
					Intent data) {
				switch (imageName) {
				case 1:
					// Slot 1 is the only slot whose local file path is also given to the activity
					// through setPath.
					File upload = UpPhotoUtil.upLoad(getActivity(),
							requestCode, resultCode, data, img1);
					uploadFile(getActivity(), upload);
					// 取消了选择时没有文件
					if (upload != null)
						((ShanGou) getActivity()).setPath(upload.getAbsolutePath());
					break;
				case 2:
					uploadFile(getActivity(), UpPhotoUtil.upLoad(getActivity(),
							requestCode, resultCode, data, img2));
					break;
				case 3:
					uploadFile(getActivity(), UpPhotoUtil.upLoad(getActivity(),
							requestCode, resultCode, data, img3));
					break;
				case 4:
					uploadFile(getActivity(), UpPhotoUtil.upLoad(getActivity(),
							requestCode, resultCode, data, img4));
					break;
				}
				
			}
		});
	}
	
	private ShapeLoadingDialog pd;
	
	/**
	 * Result path of uploadFile: what -1 resets slot arg1 to the blank picture and shows a toast,
	 * and what 1 to 4 parses the reply into pic1 to pic4.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// 如果上传失败，将现在要添加的图片设为原来的背景图片
			case -1:
				setBackground(msg.arg1);
				TuSiUtil.showToast(getActivity(), "图片过大，请重新上传！");
				break;
			case 1:
				pic1 = getPicUrl((String) msg.obj);
				break;
			case 2:
				pic2 = getPicUrl((String) msg.obj);
				break;
			case 3:
				pic3 = getPicUrl((String) msg.obj);
				break;
			case 4:
				pic4 = getPicUrl((String) msg.obj);
				break;
			}
			// Dismissed after every message, success or failure, closing the dialog opened in
			// uploadFile.
			pd.dismiss();
			super.handleMessage(msg);
		}
		
	};
	/**
	 * 上传失败，设置上传失败的那张图片的背景
	 */
	private void setBackground(int number) {
		// Numbers outside 1 to 4 are ignored.
		switch (number) {
		case 1:
			img1.setImageResource(R.drawable.f_shangou_push_pic_bj);
			break;
		case 2:
			img2.setImageResource(R.drawable.f_shangou_push_pic_bj);
			break;
		case 3:
			img3.setImageResource(R.drawable.f_shangou_push_pic_bj);
			break;
		case 4:
			img4.setImageResource(R.drawable.f_shangou_push_pic_bj);
			break;
		}
	}
	
	/**
	 * Returns the "picUrl" value of the reply; a missing key gives an empty string, and text that
	 * is not JSON gives null after the stack trace is printed.
	 */
	private String getPicUrl(String json) {
		String picUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			picUrl = jsonObject.optString("picUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picUrl;
		
	}
	
}
