/*
 * Pull-to-refresh and load-more list. dispatchTouchEvent tracks each drag: at the top, pulling
 * down opens the header, and releasing at full height calls onRefresh. An upward drag at the end,
 * or a tap on the footer, calls onLoadMore. A release cannot start a refresh during a load, and a
 * load cannot start during a refresh. Each flag stays set until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.syroro.tiaowulan.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syroro.tiaowulan.R;

/**
 * 下拉刷新、上拉加载更多的ListView（一个头部，一个底部）
 */
public class XListView extends ListView {

	private View mHeader, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooter, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private int mHeaderHeight;
	/**
	 * -1 marks that no finger position is being tracked.
	 */
	private float mLastY = -1;
	private boolean mRefreshing, mLoading, mPullLoad, mFooterAdded;
	private IXListViewListener mListener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 头部只在这里加入一次
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// 收起时内容高度为0 (ListView 把高度0的子项当作 wrap_content)
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		// This is taken from the layout's declared height, so that layout needs a fixed size. It
		// is both the ready-to-refresh threshold and the height held while refreshing.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		mHeaderContent.getLayoutParams().height = 0;
		// The header is not selectable. It is position 0, which is what getFirstVisiblePosition()
		// == 0 tests below.
		addHeaderView(mHeader, null, false);

		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部须在设置adapter之前加入
		if (!mFooterAdded) {
			// The flag stops a second setAdapter from adding the footer again.
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		// This runs after the flag is cleared, so the header collapses showing the arrow and pull
		// hint instead of the progress bar.
		updateHeader(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	// 在分发时跟踪手指, 按在子项上的拖动也算
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// After the reset on release, a MOVE that arrives without a DOWN starts from its own
		// position, which gives a first dy of 0.
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			int h = mHeaderContent.getLayoutParams().height;
			// The drag is damped by 1.8: for example, 90 px of finger travel opens the header 50
			// px. The h > 0 check lets an open header shrink on an upward drag. Otherwise, an
			// upward drag with the last position (the footer, once added) on screen asks for more.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (h > 0 || dy > 0)) {
				// 下拉头部
				updateHeader((int) (h + dy / 1.8f));
				// Holds the list at its top while the header height changes.
				setSelection(0);
			} else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				// 滑到底部
				startLoadMore();
			}
			break;
		default:
			mLastY = -1;
			// Only a partly or fully open header needs settling. A running load or a missing
			// listener makes it collapse instead of refreshing.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				// 超过头部高度松开则刷新
				if (mHeaderContent.getLayoutParams().height >= mHeaderHeight && !mLoading && mListener != null) {
					// The flag is set before updateHeader so the header shows the progress bar and
					// refreshing hint while it is held at full height.
					mRefreshing = true;
					updateHeader(mHeaderHeight);
					mListener.onRefresh();
				} else {
					updateHeader(0);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void updateHeader(int height) {
		android.view.ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0 because negative layout heights are the MATCH_PARENT and WRAP_CONTENT
		// constants.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		boolean ready = lp.height >= mHeaderHeight;
		mHeaderArrow.setVisibility(mRefreshing ? GONE : VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
		mHeaderHint.setText(mRefreshing ? "正在刷新..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void startLoadMore() {
		// Also returns early when the list holds only its header and footer. For example,
		// getCount() 2 with one of each means there are no data rows.
		if (mLoading || mRefreshing || !mPullLoad || mListener == null
				|| getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}
}
