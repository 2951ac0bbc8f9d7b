// Stand-in for the ShapeLoadingView library's ShapeLoadingDialog: a modal loading dialog
// (a ProgressBar and a text, built in code).
package com.mingle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ShapeLoadingDialog extends Dialog {

	private final TextView mText;

	public ShapeLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int p = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(p, p, p, p);
		// A plain ProgressBar takes the place of the library's animated bouncing shapes.
		root.addView(new ProgressBar(context));
		mText = new TextView(context);
		mText.setTextSize(14);
		root.addView(mText);
		setContentView(root);
	}

	public void setLoadingText(CharSequence text) {
		mText.setText(text);
	}
}
