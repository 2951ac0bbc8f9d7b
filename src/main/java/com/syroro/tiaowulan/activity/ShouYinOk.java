/*
 * Shows a completed cash transaction so the cashier can confirm it. setViews takes a ShouYinModel
 * from the "shouyin_model" extra and two amount strings from the launching Intent, and shows them
 * in the labels. Both the back and confirm buttons call confirmTheDeal. It posts the session id
 * and order number, Base64-encoded and signed in the same way as ShouYinInput's order request. The
 * screen closes only when the server returns ret 0.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.Base64Util;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付方式为现金支付时支付成功，让收银员确认交易
 */
public class ShouYinOk extends Activity implements View.OnClickListener {

    /**
     * 交易编号
     */
    private TextView shouyin_ok_tid, shouyin_ok_tid2;
    /**
     * 消费、实收
     */
    private TextView shouyin_ok_old_money, shouyin_ok_money;
    /**
     * Assigned in setViews; confirmTheDeal reads it again for the order number.
     */
    private ShouYinModel sym;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shouyin_ok);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        shouyin_ok_tid = (TextView) findViewById(R.id.shouyin_ok_tid);
        shouyin_ok_tid2 = (TextView) findViewById(R.id.shouyin_ok_tid2);
        shouyin_ok_old_money = (TextView) findViewById(R.id.shouyin_ok_old_money);
        shouyin_ok_money = (TextView) findViewById(R.id.shouyin_ok_money);
        findViewById(R.id.shouyin_ok_back).setOnClickListener(this);
        findViewById(R.id.shouyin_ok_queding).setOnClickListener(this);
        setViews();
    }

    /**
     * 填充相应控件数据
     */
    private void setViews() {
        Intent it = getIntent();
        // If this extra is missing, sym is null and the next line throws a NullPointerException.
        sym=(ShouYinModel) it.getSerializableExtra("shouyin_model");
        String tid = sym.getOrderno();
        // The same order number appears in both labels.
        shouyin_ok_tid.setText(tid);
        shouyin_ok_tid2.setText(tid);
        shouyin_ok_old_money.setText(it.getStringExtra("xianjin_xiaofei"));
        shouyin_ok_money.setText(it.getStringExtra("xianjin_shishou"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back key also confirms, instead of leaving. The screen stays open until the
            // server accepts the order.
            case R.id.shouyin_ok_back:
                confirmTheDeal();
                break;
            case R.id.shouyin_ok_queding:
            	confirmTheDeal();
                break;
        }
    }
    
	/**
	 * 确认交易
	 */
	private void confirmTheDeal() {
		// Unix seconds; the same string feeds both the params and the keysign.
		long time = new Date().getTime() / 1000;
		RequestParams rp = AsyncHttpUtil.getParamsToShouYin(time + "");
		HashMap<String, String> hm_json = new HashMap<String, String>();
		hm_json.put("sid", App.getmApp().getLoginUser().getSid());
		hm_json.put("orderno", sym.getOrderno());
		String json = Tools.hashMapToJson(hm_json);
		String jsonkey = Base64Util.encryptBASE64(json);
		rp.add("jsonkey", jsonkey);
		rp.add("encrypt", "false");
		rp.add("keysign", MD5Util.getMD5ToShouYinKeyJson(jsonkey, time + ""));
		AsyncHttpUtil.post("https://203.0.113.6:7080/confirmTheDeal.do", rp, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject j) {
				String msg = j.optString("msg");
				// finish runs only on success. On a server error or a failed request the screen
				// stays open, so the cashier can press again to retry.
				if (j.optInt("ret") == 0) {
					TuSiUtil.showToast(ShouYinOk.this, "交易完成！");
					finish();
				} else
					TuSiUtil.showToast(ShouYinOk.this, msg);
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(ShouYinOk.this, "请求服务器失败！,"+code);
			}
		});
	}
    
    
}
