/*
 * Order-detail screen that shows one of five fragments in R.id.dingdan_info, picked by the intent
 * extra "index". It holds the order entity from the extra "mDingDanInfo" for the fragments to read
 * through getmDingDanInfo. onResume rereads both extras each time and calls showFragment.
 * showFragment builds each fragment on first use and caches it in the array. It swaps fragments by
 * detaching the last one and adding or attaching the next, so one stays attached.
 */
package com.syroro.tiaowulan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;
import com.syroro.tiaowulan.fragment.F_DingDanInfo;
import com.syroro.tiaowulan.fragment.J_PeiSong;
import com.syroro.tiaowulan.fragment.JieShou;
import com.syroro.tiaowulan.fragment.PeiSong;
import com.syroro.tiaowulan.fragment.QueDing;

public class DingDanInfo extends FragmentActivity {

	private Entity_DingDanInfo mDingDanInfo;
	private int index;
	private Fragment[] fragments;
	private FragmentManager fm;
	/**
	 * -1 means nothing has been shown yet; afterwards it is the index currently attached.
	 */
	private int lastIndex = -1;

	/**
	 * 返回所选订单详情
	 */
	public Entity_DingDanInfo getmDingDanInfo() {
		return mDingDanInfo;
	}

	public void setmDingDanInfo(Entity_DingDanInfo mDingDanInfo) {
		this.mDingDanInfo = mDingDanInfo;
	}

	/**
	 * 返回显示第几个Fragment
	 */
	public int getIndex() {
		return index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activiyt_dingdang_info);
		initData();
	}

	private void initData() {
		fm = getSupportFragmentManager();
		// Five slots for indices 0 to 4; any other index throws ArrayIndexOutOfBoundsException at
		// the array lookup.
		fragments = new Fragment[5];
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent in = getIntent();
		// A missing extra gives 0, which shows JieShou.
		index = in.getIntExtra("index", 0);
		mDingDanInfo = (Entity_DingDanInfo) in
				.getSerializableExtra("mDingDanInfo");
		showFragment(index);
	}

	public void showFragment(int currentIndex) {
		// The same index as last time commits nothing, so coming back to this screen does not add
		// a second copy.
		if (lastIndex != currentIndex) {
			FragmentTransaction ft = fm.beginTransaction();
			// 已有上一次选择的fragment，则分离上一次的fragment
			if (lastIndex != -1) {
				ft.detach(fragments[lastIndex]);
			}
			if (fragments[currentIndex] == null) {
				switch (currentIndex) {
				case 0:
					fragments[currentIndex] = new JieShou();
					break;
				case 1:
					fragments[currentIndex] = new PeiSong();
					break;
				case 2:
					fragments[currentIndex] = new QueDing();
					break;
				case 3:
					fragments[currentIndex] = new J_PeiSong();
					break;
				case 4:
					fragments[currentIndex] = new F_DingDanInfo();
					break;
				default:
					break;
				}
				// Tagged "f" plus the index, e.g. "f2" for QueDing.
				ft.add(R.id.dingdan_info, fragments[currentIndex], "f"
						+ currentIndex);
			} else {
				ft.attach(fragments[currentIndex]);
			}
			ft.commit();
			lastIndex = currentIndex;
		}
	}
}
