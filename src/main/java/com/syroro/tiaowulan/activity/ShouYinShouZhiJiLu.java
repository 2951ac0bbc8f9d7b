/*
 * Hosts the income and expense screen, which switches between a record list (index 0) and a record
 * detail (index 1) inside one container. showFragment creates each fragment the first time it is
 * needed and keeps it in the array. On each switch it detaches the one shown before and adds or
 * reattaches the target, and lastIndex records which one is visible. The withdraw button opens
 * ShouYinTiXian and passes price under YMONEY.
 */
package com.syroro.tiaowulan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouZhiJluInfo;
import com.syroro.tiaowulan.fragment.ShouYinJiLuInfo;
import com.syroro.tiaowulan.fragment.ShouZhiJiLu;

/**
 * 收支记录
 *
 */
public class ShouYinShouZhiJiLu extends FragmentActivity implements View.OnClickListener{
	/**
	 * 标题
	 */
	private TextView shouyin_shouzhi_title;
	/**
	 * 提现Button
	 */
	private Button shouyin_shouzhi_btn;

	/**
	 * Fragment管理者
	 */
	private FragmentManager fm;
	/**
	 * Fragment集合
	 */
	private Fragment[] fragments;
	/**
	 * 上次Fragment的位置
	 */
	private int lastIndex=-1;
	
	/**
	 * 该用户余额
	 */
	private String price;
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * 收支明细
	 */
	private ShouZhiJluInfo shouzhiInfo;
	public ShouZhiJluInfo getShouzhiInfo() {
		return shouzhiInfo;
	}
	public void setShouzhiInfo(ShouZhiJluInfo shouzhiInfo) {
		this.shouzhiInfo = shouzhiInfo;
	}
	
	/**
	 * Intent key for the balance. ShouYinTiXian reads it with this same constant.
	 */
	public static String YMONEY="ymoney";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		setContentView(R.layout.activity_shouyin_shouzhijilu);
		// initData has to run first, because initView calls showFragment, and showFragment needs
		// fm and the array.
		initData();
		initView();
	}

	/**
	 * 初始化临时数据
	 */
	private void initData() {
		fm=getSupportFragmentManager();
		fragments=new Fragment[2];
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.shouyin_shouzhi_back).setOnClickListener(this);
		shouyin_shouzhi_title=(TextView) findViewById(R.id.shouyin_shouzhi_title);
		shouyin_shouzhi_btn=(Button) findViewById(R.id.shouyin_shouzhi_btn);
		shouyin_shouzhi_btn.setOnClickListener(this);
		showFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouyin_shouzhi_back:
			// From the detail view, back returns to the list and resets the title; only the list
			// finishes the screen.
			if(lastIndex==0){
				finish();
			}else{
				showFragment(0);
				setTiXianTitle("收支记录");
			}
			break;
		case R.id.shouyin_shouzhi_btn:
			Intent intent =new Intent(this, ShouYinTiXian.class);
			// Passes whatever price holds at that moment, which is null if setPrice has never been
			// called.
			intent.putExtra(YMONEY, price);
			startActivity(intent);
			break;
		}
	}
	
	public void setTiXianTitle(String title) {
		shouyin_shouzhi_title.setText(title);
	}
	
	/**
	 * GONE hides the button and also frees its layout space.
	 */
	public void setTiXianButton(boolean show){
		if(show)shouyin_shouzhi_btn.setVisibility(View.VISIBLE);
		else shouyin_shouzhi_btn.setVisibility(View.GONE);
	}

	public void showFragment(int currentIndex){
		// Asking for the visible index does nothing, so a second add cannot happen.
		if(lastIndex==currentIndex)return;
		FragmentTransaction ft=fm.beginTransaction();
		// -1 means nothing has been shown yet, so there is nothing to detach.
		if(lastIndex!=-1){
			ft.detach(fragments[lastIndex]);
		}
		if(fragments[currentIndex]==null){
			switch (currentIndex) {
			case 0:
				fragments[currentIndex]=new ShouZhiJiLu();
				break;
			case 1:
				fragments[currentIndex]=new ShouYinJiLuInfo();
				break;
			}
			// Each fragment is added only once. Later switches reattach the same instance, which
			// rebuilds its view but keeps the object.
			ft.add(R.id.shouyin_shouzhi_framen_layout, fragments[currentIndex]);
		}else{
			ft.attach(fragments[currentIndex]);
		}
		// commit schedules the transaction, but lastIndex is updated right away, so the next call
		// compares against the new index.
		ft.commit();
		lastIndex=currentIndex;
	}
}
