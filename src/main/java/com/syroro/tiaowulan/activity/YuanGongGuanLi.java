/*
 * A staff management screen that switches one container between two cached fragments: the list at
 * index 0 and the update form at index 1. lastIndex tracks the visible one, and showFragment
 * detaches it and adds or reattaches the target. The add button clears yuangong to null, hides
 * itself and opens index 1. Back from index 1 restores the title and the add button and returns to
 * 0, and back from 0 finishes. getYuangong and setYuangong share the current staff entry with
 * other classes.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.YuanGong;
import com.syroro.tiaowulan.fragment.YuanGong_LieBiao;
import com.syroro.tiaowulan.fragment.YuanGong_Update;

public class YuanGongGuanLi extends FragmentActivity implements OnClickListener {

	private FragmentManager fm ;
	private Fragment[] fragments;
	/**
	 * -1 until the first switch, so nothing is detached the first time.
	 */
	private int lastIndex=-1;
	private TextView yuangongguanli_title;
	private ImageButton yuangongguanli_add;
	
	private YuanGong yuangong;
	public YuanGong getYuangong() {
		return yuangong;
	}
	public void setYuangong(YuanGong yuangong) {
		this.yuangong = yuangong;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		// The no-title request has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuangongguanli);
		initdata();
		initView();
	}
	
	private void initdata() {
		fm=getSupportFragmentManager();
		fragments=new Fragment[3];
		// The first fragment is scheduled before initView binds the header; this works because
		// showFragment only uses fm and the array, and the commit runs later.
		showFragment(0);
	}
	
	private void initView() {

		yuangongguanli_title=(TextView) findViewById(R.id.yuangongguanli_title);
		yuangongguanli_add=(ImageButton) findViewById(R.id.yuangongguanli_add);
		yuangongguanli_add.setOnClickListener(this);
		yuangongguanli_add.setVisibility(View.VISIBLE);
		
		findViewById(R.id.yuangongguanli_back).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.yuangongguanli_add:
			yuangongguanli_add.setVisibility(View.GONE);
			// When the form is opened from the add button, getYuangong returns null.
			yuangong = null;
			showFragment(1);
			
			break;
		case R.id.yuangongguanli_back:
			// Only index 1 counts as a sub-page here; from 0, back closes the screen.
			if (lastIndex == 1) {
				yuangongguanli_title.setText("员工管理");
				yuangongguanli_add.setVisibility(View.VISIBLE);
				showFragment(0);
			} else
				finish();
			break;
		}
	}

	public void setYuanGongGuanLiTitle(String str){
		yuangongguanli_title.setText(str);
	}
	
	
	/**
	 * Same switching scheme as the list: a repeat call is ignored, and otherwise the current
	 * fragment is detached and the target is added on first use or reattached from the cache. Only
	 * indices 0 and 1 have fragments to build.
	 */
	public void showFragment(int currentIndex) {

		if (lastIndex != currentIndex) {

			FragmentTransaction ft = fm.beginTransaction();
			if (lastIndex != -1) {
				ft.detach(fragments[lastIndex]);
			}

			if (fragments[currentIndex] == null) {
				switch (currentIndex) {
				case 0:
					fragments[currentIndex]=new YuanGong_LieBiao();
					break;
				case 1:
					fragments[currentIndex]=new YuanGong_Update();
					break;
				}
				ft.add(R.id.yuangongguanli_framelayout, fragments[currentIndex]);
			} else {
				ft.attach(fragments[currentIndex]);
			}

			ft.commit();
			// lastIndex changes as soon as the commit is scheduled, not when the transaction runs.
			lastIndex = currentIndex;
		}
	}
	
}
