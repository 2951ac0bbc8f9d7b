/*
 * Hosts the withdrawal flow as three fragments in one container: the form (0), the withdrawal
 * records (1) and a record's detail (2). showFragment creates each fragment the first time it is
 * needed, keeps it in the array, detaches the previous one and adds or reattaches the target,
 * while lastIndex records the visible one. Back steps from 2 to 1 to 0, setting the title at each
 * step, and finishes at 0. The title button jumps to the records list. price starts from the
 * YMONEY extra.
 */
package com.syroro.tiaowulan.activity;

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
import com.syroro.tiaowulan.entity.ShouYin_TiXianJiLu;
import com.syroro.tiaowulan.fragment.ShouYinTiXianJiLu;
import com.syroro.tiaowulan.fragment.ShouYinTiXianJiLuInfo;
import com.syroro.tiaowulan.fragment.ShouYin_TiXian;

/**
 * 提现
 */
public class ShouYinTiXian extends FragmentActivity implements View.OnClickListener{
	private TextView shouyin_tixian_title;
	private Button shouyin_tixian_btn;
	
	private FragmentManager fm;
	private Fragment[] fragments;
	/**
	 * -1 means no fragment has been shown yet.
	 */
	private int lastIndex=-1;
	
	private ShouYin_TiXianJiLu shouyin_tixianjilu;
	
	private String price;
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public ShouYin_TiXianJiLu getShouyin_tixianjilu() {
		return shouyin_tixianjilu;
	}
	public void setShouyin_tixianjilu(ShouYin_TiXianJiLu shouyin_tixianjilu) {
		this.shouyin_tixianjilu = shouyin_tixianjilu;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		setContentView(R.layout.activity_shouyin_tixian);
		initData();
		initView();
	}
	
	/**
	 * 初始化临时数据
	 */
	private void initData() {
		fm=getSupportFragmentManager();
		// Three slots, one for each index that showFragment handles (0 to 2).
		fragments=new Fragment[3];
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.shouyin_tixian_back).setOnClickListener(this);
		shouyin_tixian_title=(TextView) findViewById(R.id.shouyin_tixian_title);
		shouyin_tixian_btn=(Button) findViewById(R.id.shouyin_tixian_btn);
		shouyin_tixian_btn.setOnClickListener(this);
		shouyin_tixian_btn.setVisibility(View.VISIBLE);
		// The first fragment's transaction is only scheduled here. price is read on the next line,
		// before the transaction runs.
		showFragment(0);
		price=getIntent().getStringExtra(ShouYinShouZhiJiLu.YMONEY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouyin_tixian_back:
			// Each back press moves one level up and sets that level's title; from the form it
			// leaves the screen.
			if(lastIndex==0){
				finish();
			}else if(lastIndex==1){
				showFragment(0);
				setTiXianTitle("提现");
			}else if(lastIndex==2){
				showFragment(1);
				setTiXianTitle("提现记录");
			}
			break;
		case R.id.shouyin_tixian_btn:
			// If the records list is already showing, showFragment's guard makes this do nothing.
			showFragment(1);
			break;
		}
	}
	
	public void setTiXianTitle(String title) {
		shouyin_tixian_title.setText(title);
	}
	
	public void setTiXianButton(boolean show){
		if(show)shouyin_tixian_btn.setVisibility(View.VISIBLE);
		else shouyin_tixian_btn.setVisibility(View.GONE);
	}

	public void showFragment(int currentIndex){
		// Repeating the visible index would add a duplicate, so the method returns early.
		if(lastIndex==currentIndex)return;
		FragmentTransaction ft=fm.beginTransaction();
		if(lastIndex!=-1){
			ft.detach(fragments[lastIndex]);
		}
		if(fragments[currentIndex]==null){
			switch (currentIndex) {
			case 0:
				fragments[currentIndex]=new ShouYin_TiXian();
				break;
			case 1:
				fragments[currentIndex]=new ShouYinTiXianJiLu();
				break;
			case 2:
				fragments[currentIndex]=new ShouYinTiXianJiLuInfo();
				break;
			}
			// Each fragment is added only once; later visits go to attach, which reuses the same
			// instance.
			ft.add(R.id.shouyin_tixian_framen_layout, fragments[currentIndex]);
		}else{
			ft.attach(fragments[currentIndex]);
		}
		ft.commit();
		// Updated as soon as commit is called, even though the transaction runs later.
		lastIndex=currentIndex;
	}
}
