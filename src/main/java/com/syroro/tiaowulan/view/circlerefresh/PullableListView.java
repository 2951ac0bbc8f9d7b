/*
 * List that asks its listener for another page when the user scrolls to the end or taps the footer
 * text. The footer, a LinearLayout holding one TextView, is built in the constructor and added on
 * the first setAdapter. load() is the single gate: it refuses while loading, when no more data is
 * flagged, when the text is hidden, or when there are no rows. finishLoading() must follow each
 * onLoad to reopen the gate.
 */
package com.syroro.tiaowulan.view.circlerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到底部（或点击底部）加载更多的ListView
 */
public class PullableListView extends ListView {

	private final LinearLayout mFooter;
	private final TextView mFooterText;
	private boolean mFooterAdded, mLoading, mHasMore = true;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private OnLoadListener mListener;

	public interface OnLoadListener {
		void onLoad(PullableListView v);
	}

	public PullableListView(Context context) {
		this(context, null);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int p = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(p, p, p, p);
		mFooterText.setTextSize(14);
		mFooterText.setText("加载更多");
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// 外包一层，隐藏文字时底部高度为0
		mFooter = new LinearLayout(context);
		mFooter.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// A drag that starts with the list already at its end changes no position, so the
				// state change itself runs the end check.
				onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
			}

			// The IDLE check ignores layout-time callbacks. For example, first 10 with 6 visible
			// and a total of 16 (15 rows plus the footer) triggers a load.
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 用户滑到底部时加载
				if (mScrollState != SCROLL_STATE_IDLE && first + visible >= total) {
					load();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setOnLoadListener(OnLoadListener l) {
		mListener = l;
	}

	public void setLoadmoreVisible(boolean visible) {
		// Hiding the text also collapses the footer and stops load().
		mFooterText.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setHasMoreData(boolean hasMore) {
		mHasMore = hasMore;
		mFooterText.setText(hasMore ? "加载更多" : "没有更多了");
	}

	/** 结束加载 */
	public void finishLoading() {
		mLoading = false;
		// Restores the text that loading replaced.
		setHasMoreData(mHasMore);
	}

	private void load() {
		// For example, an empty adapter gives getCount() 1, from the one footer.
		if (mLoading || !mHasMore || mListener == null || mFooterText.getVisibility() != VISIBLE
				|| getCount() <= getFooterViewsCount()) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		mListener.onLoad(this);
	}
}
