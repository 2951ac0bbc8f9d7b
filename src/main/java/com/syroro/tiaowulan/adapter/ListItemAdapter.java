/*
 * Base list adapter that keeps its items in a private ArrayList, calls notifyDataSetChanged after
 * each change and leaves getView to subclasses.
 */
package com.syroro.tiaowulan.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类, 子类实现getView; 数据改变后刷新列表
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

	private List<T> mList = new ArrayList<T>();

	// null 清空
	public void setmList(List<T> list) {
		// Copies the list, so later changes to the caller's list do not reach the adapter.
		mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	// null 不加入
	public void addItem(T item) {
		if (item != null) {
			mList.add(item);
			notifyDataSetChanged();
		}
	}

	public void deleItem(int position) {
		// Out-of-range positions are ignored without notifying.
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	public boolean isNull() {
		return mList.isEmpty();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts after an earlier item is deleted.
		return position;
	}
}
