/*
 * Clips the image to a rounded rectangle the size of the view just before ImageView draws its
 * content. The background is drawn earlier by View.draw, so it keeps square corners.
 */
package com.syroro.tiaowulan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * The path and rect are reused on every draw instead of being allocated in onDraw.
	 */
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius = 5 * getResources().getDisplayMetrics().density;// 圆角半径5dp

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// These are rebuilt from the current size on each draw, so the clip follows resizes.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
