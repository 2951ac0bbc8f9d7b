/*
 * Hosts the bottom tabs and swaps four fragments in one container: home, orders, a not-logged-in
 * screen and the user page. Orders and the user page fall back to the not-logged-in screen while
 * App has no logged-in user. showFragment creates each fragment on first use, detaches the one
 * shown before and re-attaches it later, with lastIndex recording the visible slot. Without a
 * network connection the screen hands over to TiShi and closes before any of this is set up.
 */
package com.syroro.tiaowulan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.DingDan;
import com.syroro.tiaowulan.fragment.Me;
import com.syroro.tiaowulan.fragment.NoLogin;
import com.syroro.tiaowulan.fragment.ShouYe;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private RadioButton shouye, dingdan, me;
	private FragmentManager fm;
	/**
	 * Slots 0 to 3 hold ShouYe, DingDan, NoLogin and Me. Each is created the first time it is
	 * shown and kept for reuse.
	 */
	private Fragment[] fragments;
	/**
	 * Slot now shown, or -1 before the first fragment is added.
	 */
	public int lastIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		if (App.getmApp().isLianWang()) {
			initData();
			initView();
		}else{
			startActivity(new Intent(this, TiShi.class));
			finish();
		}
	}

	public RadioButton getShouye() {
		return shouye;
	}

	public RadioButton getDingdan() {
		return dingdan;
	}

	public RadioButton getMe() {
		return me;
	}

	private void initView() {
		shouye = (RadioButton) findViewById(R.id.main_shouye_radiobtn);
		dingdan = (RadioButton) findViewById(R.id.main_dingdan_radiobtn);
		me = (RadioButton) findViewById(R.id.main_wode_radiobtn);

		shouye.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		me.setOnClickListener(this);
		shouye.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shouye_radiobtn:
			showFragment(0);
			shouye.setChecked(true);
			break;
		case R.id.main_dingdan_radiobtn:
			if (App.getmApp().getLoginUser() != null) {
				showFragment(1);
			} else {
				showFragment(2);
			}
			dingdan.setChecked(true);
			break;
		case R.id.main_wode_radiobtn:
			if (App.getmApp().getLoginUser() != null) {
				showFragment(3);
			} else {
				showFragment(2);
			}
			me.setChecked(true);
			break;
		}
	}

	// 初始化fragment，选择主页面
	private void initData() {
		fm = getSupportFragmentManager();
		fragments = new Fragment[4];
		showFragment(0);
	}

	// 显示Fragment
	public void showFragment(int currentIndex) {
		// Re-selecting the visible slot does nothing. Detach keeps the fragment in the manager, so
		// attach brings back the same instance instead of creating a new one.
		if (lastIndex != currentIndex) {
			FragmentTransaction ft = fm.beginTransaction();
			if (lastIndex != -1) {
				ft.detach(fragments[lastIndex]);
			}
			if (fragments[currentIndex] == null) {
				switch (currentIndex) {
				case 0:
					fragments[currentIndex] = new ShouYe();
					break;
				case 1:
					fragments[currentIndex] = new DingDan();
					break;
				case 2:
					fragments[currentIndex] = new NoLogin();
					break;
				case 3:
					fragments[currentIndex] = new Me();
					break;
				}
				ft.add(R.id.main_framelayout, fragments[currentIndex]);
			} else {
				ft.attach(fragments[currentIndex]);
			}
			ft.commit();
			lastIndex = currentIndex;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the orders popup if it is open, and does nothing while Me.isTanChu is
		// set. Otherwise it returns to home from any other tab and leaves the app from home.
		DingDan d = (DingDan) fragments[1];
		if (d != null && d.popupWindow != null && d.popupWindow.isShowing()) {
			d.popupWindow.dismiss();
		} else if (Me.isTanChu) {
			return;
		} else {
			if (lastIndex == 0) {
				finish();
			} else {
				showFragment(0);
				shouye.setChecked(true);
			}
		}
	}
}
