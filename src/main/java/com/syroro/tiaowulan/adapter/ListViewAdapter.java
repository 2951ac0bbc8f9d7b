/*
 * Fills one employee row (name, nick, group) per item, and a tap on a row hands that employee to
 * the YuanGongGuanLi screen and opens its edit fragment.
 */
package com.syroro.tiaowulan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.YuanGongGuanLi;
import com.syroro.tiaowulan.entity.YuanGong;

/**
 * 员工列表, 点击一行进入该员工的修改页
 */
public class ListViewAdapter extends ListItemAdapter<YuanGong> {

	/**
	 * Must be a YuanGongGuanLi, since the row click handler casts it to that class.
	 */
	private Context context;

	public ListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Inflates only when no recycled row is given; a reused row is overwritten below and
			// gets a new click listener.
			v = LayoutInflater.from(context).inflate(R.layout.f_yuangong_liebiao_item, parent, false);
		}
		// Final so that the listener captures this row's employee rather than a position.
		final YuanGong yuangong = getItem(position);
		((TextView) v.findViewById(R.id.yg_guanli_name)).setText(yuangong.getName());
		((TextView) v.findViewById(R.id.yg_guanli_nick)).setText(yuangong.getNick());
		((TextView) v.findViewById(R.id.yg_guanli_zu)).setText(yuangong.getZu());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 同"添加"按钮: 隐藏添加, 显示修改页
				YuanGongGuanLi activity = (YuanGongGuanLi) context;
				activity.setYuangong(yuangong);
				activity.setYuanGongGuanLiTitle(yuangong.getName());
				activity.findViewById(R.id.yuangongguanli_add).setVisibility(View.GONE);
				activity.showFragment(1);
			}
		});
		return v;
	}
}
