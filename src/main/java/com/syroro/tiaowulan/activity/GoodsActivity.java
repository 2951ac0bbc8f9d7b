/*
 * Hosts three goods tabs as fragments in one container, switched by radio buttons, plus an add
 * button that opens GoodsInfoActivity. showFragment creates each tab's fragment the first time it
 * is shown. After that, it detaches the previous tab and reattaches the chosen one, so each tab
 * keeps its instance while hidden, and lastIndex records which tab is shown.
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
import android.widget.RadioButton;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.GoodsCangKu;
import com.syroro.tiaowulan.fragment.GoodsChuShou;
import com.syroro.tiaowulan.fragment.GoodsShenHe;

public class GoodsActivity extends FragmentActivity implements View.OnClickListener {

	private RadioButton goods_chushou;
	private RadioButton goods_shenhe;
	private RadioButton goods_cangku;
	private Fragment[] fragments;
	private FragmentManager fm;
	/**
	 * -1 means nothing has been shown yet, so there is nothing to detach; after the first
	 * showFragment call it holds 0, 1 or 2.
	 */
	public int lastIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods);
		initdata();
		initView();
	}

	private void initdata() {
		fm = getSupportFragmentManager();
		// Slots match the tab positions 0 to 2 passed to showFragment, and each stays null until
		// its tab is first shown.
		fragments = new Fragment[3];
	}

	private void initView() {
		findViewById(R.id.goods_add).setOnClickListener(this);
		goods_chushou = (RadioButton) findViewById(R.id.goods_chushou);
		goods_shenhe = (RadioButton) findViewById(R.id.goods_shenhe);
		goods_cangku = (RadioButton) findViewById(R.id.goods_cangku);
		goods_chushou.setOnClickListener(this);
		goods_shenhe.setOnClickListener(this);
		goods_cangku.setOnClickListener(this);
		goods_chushou.setChecked(true);
		showFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_chushou:
			showFragment(0);
			break;
		case R.id.goods_shenhe:
			showFragment(1);
			break;
		case R.id.goods_cangku:
			showFragment(2);
			break;

		case R.id.goods_add:
			startActivity(new Intent(this, GoodsInfoActivity.class));
			break;
		}
	}

	public void showFragment(int currentIndex) {
		if (lastIndex != currentIndex) { // 如果上次显示跟现在要显示不是同一个，就进行操作，否则不处理
			FragmentTransaction ft = fm.beginTransaction();
			if (lastIndex != -1) { // 如果上次有显示，则将其detach
				// Detach tears down the fragment's view but keeps the fragment in the manager,
				// which is what lets the attach branch below reuse it.
				ft.detach(fragments[lastIndex]);
			}
			if (fragments[currentIndex] == null) { // 如果没有，就添加到容器里

				switch (currentIndex) {
				case 0:
					fragments[currentIndex] = new GoodsChuShou();
					break;
				case 1:
					fragments[currentIndex] = new GoodsShenHe();
					break;
				case 2:
					fragments[currentIndex] = new GoodsCangKu();
					break;
				}

				ft.add(R.id.goods_fragment, fragments[currentIndex]);
			}
			// 如果之前有添加过，则直接attach上来
			else {
				ft.attach(fragments[currentIndex]);
			}
			// lastIndex is updated as soon as the transaction is committed, so the next call
			// compares against the tab just requested.
			ft.commit();
			lastIndex = currentIndex;
		}
	}

}
