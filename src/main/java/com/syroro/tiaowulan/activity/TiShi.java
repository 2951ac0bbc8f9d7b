/*
 * Shown when there is no network; its refresh button rechecks the connection through App and, once
 * connected, opens ShouYeActivity and closes itself so back does not return here, otherwise it
 * shows a toast.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.TuSiUtil;

/**
 * 没有网络时的提示
 */
public class TiShi extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tishi);
		findViewById(R.id.tishi_shuaxin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 刷新：联网了就进入应用
		if (App.getmApp().isLianWang()) {
			startActivity(new Intent(this, ShouYeActivity.class));
			finish();
		} else {
			TuSiUtil.showToast(this, "网络未连接，请检查网络设置");
		}
	}
}
