/*
 * Wraps a list and pulls it down to refresh. onInterceptTouchEvent takes over a downward drag once
 * it passes the touch slop and the list cannot scroll further up. onTouchEvent then shifts the
 * list by half the drag and shows a spinner. Releasing at mRefreshHeight or more calls
 * refreshing() and holds the list there until finishRefreshing().
 */
package com.syroro.tiaowulan.view.circlerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新布局：包住一个列表，列表在顶部时下拉松开即刷新
 */
public class CircleRefreshLayout extends FrameLayout {

	private View mTarget;
	private ProgressBar mProgress;
	private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private final int mRefreshHeight = (int) (64 * getResources().getDisplayMetrics().density);
	private float mStartY;
	private boolean mRefreshing;
	private OnCircleRefreshListener mListener;

	public interface OnCircleRefreshListener {
		void refreshing();

		void completeRefresh();
	}

	public CircleRefreshLayout(Context context) {
		super(context);
	}

	public CircleRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This only runs for layouts inflated from XML, and the list must be the first child.
		mTarget = getChildAt(0);// 唯一的列表
		mProgress = new ProgressBar(getContext());
		mProgress.setVisibility(GONE);
		// The spinner is added last so it draws over the list, at top centre.
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnCircleRefreshListener l) {
		mListener = l;
	}

	/** 结束刷新 */
	public void finishRefreshing() {
		mRefreshing = false;
		mTarget.setTranslationY(0);
		mProgress.setVisibility(GONE);
		if (mListener != null) {
			mListener.completeRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// This is also the origin for the offset in onTouchEvent, so the offset includes the
			// slop already crossed.
			mStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 列表已在顶部且向下拉时接管
			return !mRefreshing && ev.getY() - mStartY > mTouchSlop && !mTarget.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return super.onTouchEvent(ev);
		}
		// The offset is half the drag, clamped to 0..2×mRefreshHeight. For example, at density 2
		// mRefreshHeight is 128 px; a 300 px drag gives 150, which refreshes on release.
		float offset = Math.max(0, Math.min((ev.getY() - mStartY) / 2, mRefreshHeight * 2));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mTarget.setTranslationY(offset);
			mProgress.setVisibility(VISIBLE);
			break;
		default:
			// 拉过刷新高度松开则刷新，否则复原
			if (offset >= mRefreshHeight && mListener != null) {
				mRefreshing = true;
				mTarget.setTranslationY(mRefreshHeight);
				mListener.refreshing();
			} else {
				mTarget.setTranslationY(0);
				mProgress.setVisibility(GONE);
			}
			break;
		}
		// Consumes every event so the rest of the gesture comes here.
		return true;
	}
}
