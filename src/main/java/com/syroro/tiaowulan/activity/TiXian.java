/*
 * Hosts four withdrawal fragments in one container and switches between them by index. Each index
 * keeps one cached instance in the array, so it is created once and then detached and reattached
 * instead of rebuilt. lastIndex holds the visible index, which is -1 before the first switch, and
 * the back button steps back from it: 3 goes to 1, 1 or 2 go to 0, and 0 closes the activity. The
 * public getters, setters, title method and button method give other classes shared access to the
 * withdrawal info, the available amount and the header.
 */
package com.syroro.tiaowulan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.TiXianInfo;
import com.syroro.tiaowulan.fragment.JiLuInfo;
import com.syroro.tiaowulan.fragment.TiXianGongGao;
import com.syroro.tiaowulan.fragment.TiXianJiLu;
import com.syroro.tiaowulan.fragment.ZaiXianTiXian;

public class TiXian extends FragmentActivity implements OnClickListener {  //提现\在线提现\提现公告\提现纪录
	
	private FragmentManager fm;
	private Fragment[] fragments;
	private TiXianInfo tixianinfo;
	
	/**
	 * A value of -1 means no fragment has been shown yet, so showFragment has nothing to detach.
	 */
	private int lastIndex=-1;
	private String price;//在线提现时的可提现金额
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public TiXianInfo getTixianinfo() {
		return tixianinfo;
	}
	public void setTixianinfo(TiXianInfo tixianinfo) {
		this.tixianinfo = tixianinfo;
	}
	private TextView tixian_title;
	private Button tixian_tixian_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, which comes two steps
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		setContentView(R.layout.activity_tixian);
		initData();
		initView();
	}
	
	private void initData() {
		fm=getSupportFragmentManager();
		// There is one slot for each index 0 to 3 that showFragment knows how to build.
		fragments=new Fragment[4];
		
	}
	private void initView() {

		findViewById(R.id.tixian_back).setOnClickListener(this);
		tixian_title=(TextView) findViewById(R.id.tixian_title);
		tixian_tixian_btn=(Button) findViewById(R.id.tixian_tixian_btn);
		tixian_tixian_btn.setOnClickListener(this);
		
		// This runs after the header views are looked up, so the first fragment shows with the
		// title and button already bound.
		showFragment(0);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian_back:
			// For example, with index 3 showing, back switches to 1 and retitles the screen; with
			// 2 showing, it goes to 0.
			if (lastIndex==3) {
				
				showFragment(1);
				setTiXianTitle("在线提现");
				
			}else if (lastIndex==0) {
				finish();
			}else{
				showFragment(0);
				setTiXianTitle("提现记录");
			}
			break;

		case R.id.tixian_tixian_btn:
			showFragment(1);
			break;
		}
	}
	
	public void setTiXianTitle(String str){
		tixian_title.setText(str);
	}
	
	/**
	 * 设置按钮显示或隐藏
	 * @param isOrno是否显示按钮
	 */
	public void setTiXianButton(boolean isOrno){
		if(isOrno){
			tixian_tixian_btn.setVisibility(View.VISIBLE);
		}else{
			tixian_tixian_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A call with the index already showing does nothing. Otherwise the current fragment is
	 * detached, and the target is added on first use or reattached from the cache. Trace 0, 1, 0:
	 * TiXianJiLu is added, then detached while ZaiXianTiXian is added, then reattached from the
	 * array as the same instance.
	 */
	public void showFragment(int currentIndex){
		if (lastIndex!=currentIndex) {
			FragmentTransaction ft=fm.beginTransaction();
			if (lastIndex!=-1) {
				ft.detach(fragments[lastIndex]);
			}
			if (fragments[currentIndex]==null) {
				switch (currentIndex) {
				case 0:
					fragments[currentIndex]=new TiXianJiLu();
					break;
				case 1:
					fragments[currentIndex]=new ZaiXianTiXian();
					break;
				case 2:
					fragments[currentIndex]=new JiLuInfo();
					break;
				case 3:
					fragments[currentIndex]=new TiXianGongGao();
					break;
				}
				ft.add(R.id.tixian_framen_layout, fragments[currentIndex]);
			}else{
				ft.attach(fragments[currentIndex]);
			}
			ft.commit();
			// commit only schedules the transaction, but lastIndex is updated at once, so a repeat
			// call made right away is already ignored.
			lastIndex=currentIndex;
		}
	}
	
}
