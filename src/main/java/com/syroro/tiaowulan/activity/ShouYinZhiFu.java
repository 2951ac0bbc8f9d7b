/*
 * Runs the scan-to-pay screen for an order already created on the server: the order number and QR
 * image arrive in the "symodel" extra and the due amount in "inputmoney". setViews shows them and
 * starts polling with selectOrderDetail, whose replies either send message 1 to handler on payment
 * or queue message 0 two seconds later to poll again. After ten unpaid replies the handler shows
 * the cancel dialog, whose cancel button restarts the count and whose confirm button calls
 * cancelOrder. The scan button opens a capture screen, and its result is posted by
 * sweepWeixinTheBarcode, which then rejoins the same polling loop.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ShouYinZhiFu extends Activity implements View.OnClickListener{

	/**
	 * 扫码的requestcode
	 */
    private static final int SCANNING_REQUEST_CODE = 1;
    
    /**
     * Set in onCreate, this public static field exposes the most recently created instance of this
     * screen to other code.
     */
    public static Activity SHOUYINZHIFU;
    
    /**
	 * 支付界面显示需支付的金额
	 */
	private EditText shouyin_zhifu_et;
	
	/**
	 * 支付界面实付款的金额
	 */
	private EditText shouyin_zhifu_money;
	
	/**
	 * 交易号
	 */
	private EditText shouyin_zhifu_tid;
	
	/**
	 * 二维码
	 */
	private ImageView shouyin_zhifu_ewm;
	
	/**
	 * 云服务器返回的订单号和二维码实体类
	 */
	private ShouYinModel sym;
	
	/**
	 * 用于循环查询手机端是否确定了付款金额，订单状态
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// Message 0 is a poll tick and message 1 means paid. checkOrderTime is raised in the poll
		// reply, not here, so the tenth unpaid reply makes the next tick show the dialog instead
		// of polling, about twenty seconds after the first poll.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//查询次数小于10时，继续查询订单详情
				if (checkOrderTime<10)
				{
					selectOrderDetail();
				}else {
					//否则，弹出撤销订单的提示框
					chexiaoDialog.show();
				}
				break;
			case 1:
				//已付款: 不再查询
				removeMessages(0);
				// The received field was filled from the same extra as the due field in setViews,
				// so ShouYinOk normally gets one amount under both keys.
				Intent intent=new Intent(ShouYinZhiFu.this, ShouYinOk.class);
				intent.putExtra(ShouYinXianJin.SHOUYIN_MODEL, sym);
				intent.putExtra(ShouYinXianJin.XIANJIN_XIAOFEI, shouyin_zhifu_et.getText().toString().trim());
				intent.putExtra(ShouYinXianJin.XIANJIN_SHISHOU, shouyin_zhifu_money.getText().toString().trim());
				startActivity(intent);
				finish();
				// pd exists only after a scan has started, so the null check covers payment
				// through the displayed QR code.
				if (pd!=null)
				{
					pd.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 检查订单状态的次数，每隔两秒一检查，共十次
	 */
	private int checkOrderTime;
	
	/**
	 * 防止支付成功后重复跳转; 付款后或界面关闭后不再查询
	 */
	private boolean isOK=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouyin_zhifu);
		SHOUYINZHIFU=this;
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		shouyin_zhifu_et=(EditText) findViewById(R.id.shouyin_zhifu_et);
		shouyin_zhifu_money=(EditText) findViewById(R.id.shouyin_zhifu_money);
		shouyin_zhifu_tid=(EditText) findViewById(R.id.shouyin_zhifu_tid);
		shouyin_zhifu_ewm=(ImageView) findViewById(R.id.shouyin_zhifu_ewm);
		
		findViewById(R.id.shouyin_zhifu_back).setOnClickListener(this);
		findViewById(R.id.shouyin_zhifu_close).setOnClickListener(this);
		findViewById(R.id.shouyin_zhifu_saoma).setOnClickListener(this);
		
		setViews();
		
		// The dialog is built once and reused by the back and close buttons, the back key and the
		// poll limit; its cancel button resets the counter and polls again, which gives ten more
		// rounds.
		chexiaoDialog =new AlertView("提示", "您确定要撤销订单吗？", "取消", new String[] {"确定" }, null, this, AlertView.Style.Alert, new OnItemClickListener() {
			
			@Override
			public void onItemClick(Object o, int position)
			{
				switch (position)
				{
				//取消按钮的监听
				case AlertView.CANCELPOSITION:
					checkOrderTime=0;
					selectOrderDetail();
					break;
				//确定按钮的监听
				case 0:
					cancelOrder();
					break;
				default:
					break;
				}
			}
		});

	}
	
	/**
	 * 界面数据填充
	 */
	private void setViews()
	{
		// Both amount fields start from the same extra, and sym has to be present because its
		// order number and QR image URL are read right away.
		shouyin_zhifu_et.setText(getIntent().getStringExtra("inputmoney"));
		shouyin_zhifu_money.setText(getIntent().getStringExtra("inputmoney"));
		sym=(ShouYinModel) getIntent().getSerializableExtra("symodel");
		ImageTools.getImageLoader().displayImage(sym.getQrcodeimg(), shouyin_zhifu_ewm);
		shouyin_zhifu_tid.setText(sym.getOrderno());
		// The first poll starts here, so the order status is checked as soon as the screen opens.
		selectOrderDetail();
	}
	
	/**
	 * 查看云服务器订单详情，paycode为10000表示支付成功
	 */
	private void selectOrderDetail()
	{
		long time=new Date().getTime()/1000;
		RequestParams params=AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> map=new HashMap<>();
		map.put("sid", App.getmApp().getLoginUser().getSid());
		map.put("orderno", sym.getOrderno());
		map.put("payfrom", "android");
		String json=Tools.hashMapToJson(map);
		String jsonkey=Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.1:7080/selectOrderDetail.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json)
			{
				String msg=json.optString("msg");
				if (json.optInt("ret")==0)
				{
					// isOK is checked before acting, so a reply that arrives after payment or
					// after onDestroy neither navigates a second time nor queues another tick.
					if (json.optInt("paycode")==10000 && isOK)
					{
						isOK=false;
						//成功支付的监听
						handler.sendEmptyMessage(1);
					}else if (isOK) {
						checkOrderTime++;
						//只留一条查询: 先去掉已排队的
						handler.removeMessages(0);
						// Overlapping requests can happen, e.g. a scan-triggered poll and a timer
						// poll in flight together; each reply replaces the pending tick instead of
						// adding one.
						handler.sendEmptyMessageDelayed(0, 2000);
					}
				}else
				{
					// A failed reply queues no next tick, so polling stops there; the loading
					// dialog, if any, is dismissed and the server's message shown.
					if (pd!=null)
					{
						pd.dismiss();
					}
					TuSiUtil.showToast(ShouYinZhiFu.this, msg);
				}
			}
			
			@Override
			public void isNo(int responseCode)
			{
				if (pd!=null)
				{
					pd.dismiss();
				}
				TuSiUtil.showToast(ShouYinZhiFu.this, "请求服务器失败！,"+responseCode);
			}
		});
	}
	
	/**
	 * 撤销一条订单
	 */
	private void cancelOrder()
	{
		long time=new Date().getTime()/1000;
		RequestParams params=AsyncHttpUtil.getParamsToShouYin(time+"");
		HashMap<String, String> map=new HashMap<>();
		map.put("sid", App.getmApp().getLoginUser().getSid());
		map.put("orderno", sym.getOrderno());
		map.put("payfrom", "android");
		String json=Tools.hashMapToJson(map);
		String jsonkey=Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		// Signed the same way as the other requests; on ret 0 the screen finishes and onDestroy
		// stops polling, otherwise the server's message is shown and the screen stays.
		AsyncHttpUtil.post("https://203.0.113.1:7080/cancelOrder.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json)
			{
				String msg=json.optString("msg");
				if (json.optInt("ret")==0)
				{
					TuSiUtil.showToast(ShouYinZhiFu.this, "订单已撤销！");
					finish();
				}else
				{
					TuSiUtil.showToast(ShouYinZhiFu.this, msg);
				}
			}
			
			@Override
			public void isNo(int responseCode)
			{
				TuSiUtil.showToast(ShouYinZhiFu.this, "请求服务器失败！,"+responseCode);
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.shouyin_zhifu_back:
		{
			chexiaoDialog.show();
			break;
		}
		case R.id.shouyin_zhifu_close:
		{
			chexiaoDialog.show();
			break;
		}
		case R.id.shouyin_zhifu_saoma: 
		{
			// 打开扫描界面扫描条形码或二维码
            Intent openCameraIntent = new Intent();
            openCameraIntent.setClass(ShouYinZhiFu.this, MipcaActivityCapture.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing capture screen in
            // the task instead of stacking a new one; the due amount and the order go along with
            // it.
            openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openCameraIntent.putExtra("inputmoney",  shouyin_zhifu_et.getText().toString().trim());
            openCameraIntent.putExtra("symodel", sym);
			startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back never finishes directly: it only opens the cancel dialog, so the screen closes
		// through a successful cancel or a payment.
		if (!chexiaoDialog.isShowing())
		{
			chexiaoDialog.show();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//界面关闭: 去掉排队的查询, 在途查询的应答也不再排下一次
		isOK=false;
		handler.removeMessages(0);
	}
	
	/**
	 * Created anew for each scan in sweepWeixinTheBarcode and dismissed on payment, on a failed
	 * poll or on a failed scan request; it stays up while polling continues for an unpaid order.
	 */
	private ShapeLoadingDialog pd;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the capture screen is handled, with the scanned text read from the
        // "result" extra; a cancelled scan leaves polling as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
	            case SCANNING_REQUEST_CODE:
	            {
	            	Bundle bundle = data.getExtras();
	            	String content = bundle.getString("result");
	                //扫码  发起扫码支付请求 content 是扫描内容
	            	sweepWeixinTheBarcode(content);
	               
	                break;
	            }
	            default:
            		break;
            }
        }
    }
	
	/**
	 * 提交扫描到的付款码发起支付
	 */
	private void sweepWeixinTheBarcode(String qBarCode)
	{
		// Touching outside does not close the dialog, so the cashier waits for the outcome; the
		// order number is read from the transaction field, which setViews filled from sym.
		pd=new ShapeLoadingDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setLoadingText("等待用户确认中...");
		pd.show();
		long time=new Date().getTime()/1000;
		RequestParams params=AsyncHttpUtil.getParamsToShouYin(time+"");
		
		HashMap<String, String> map=new HashMap<>();
		map.put("sid", App.getmApp().getLoginUser().getSid());
		map.put("orderno", shouyin_zhifu_tid.getText().toString().trim());
		map.put("payqbarcode", qBarCode);
		map.put("payfrom", "android");
		String json=Tools.hashMapToJson(map);
		String jsonkey=Base64Util.encryptBASE64(json);
		params.add("jsonkey", jsonkey);
		params.add("encrypt", "false");
		params.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time+""));
		AsyncHttpUtil.post("https://203.0.113.1:7080/sweepWeixinTheBarcode.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json)
			{
				String msg=json.optString("msg");
				if (json.optInt("ret")==0)
				{
					// On acceptance a poll runs at once; if a timer tick is also pending, the
					// removeMessages in the poll reply keeps only one.
					selectOrderDetail();
				}else
				{
					pd.dismiss();
					TuSiUtil.showToast(ShouYinZhiFu.this, msg);
				}
			}
			
			@Override
			public void isNo(int responseCode)
			{
				pd.dismiss();
				TuSiUtil.showToast(ShouYinZhiFu.this, "请求服务器失败！,"+responseCode);
			}
		});
	}
	
	/**
	 * 撤销一条订单的弹出框
	 */
	private AlertView chexiaoDialog;
	
}
