/*
 * Shows the shop screen and opens GoodsActivity when the goods view is tapped. The activity serves
 * as its own click listener.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.syroro.tiaowulan.R;

public class ShopActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);
		// Only the goods view is wired to this listener; any other id falls through the default
		// branch and is ignored.
		findViewById(R.id.shop_goods).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_goods:
			startActivity(new Intent(ShopActivity.this,GoodsActivity.class));
			break;

		default:
			break;
		}
	}

}
