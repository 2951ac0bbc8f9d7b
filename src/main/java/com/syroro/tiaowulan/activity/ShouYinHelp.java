/*
 * Help screen whose two buttons both just close it.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syroro.tiaowulan.R;

/**
 * 帮助
 * 
 */
public class ShouYinHelp extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouyin_bangzhu);

		initView();
	}

	private void initView() {
		findViewById(R.id.help_back).setOnClickListener(this);
		findViewById(R.id.help_queding).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			finish();
			break;
		// The confirm button has the same effect as back; both finish the activity.
		case R.id.help_queding:
			finish();
			break;
		default:
			break;
		}
	}
}
