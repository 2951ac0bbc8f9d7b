/*
 * Makes the grid as tall as all of its rows, so a scrolling parent can show every row.
 */
package com.syroro.tiaowulan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView（可放在滚动布局中）
 */
public class HxhGridView extends GridView {

	public HxhGridView(Context context) {
		super(context);
	}

	public HxhGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HxhGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit makes GridView add up every row's height. The >> 2
		// keeps the size within the 30 size bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
