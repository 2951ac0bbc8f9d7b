// Stand-in for the Android-AlertView library's AlertView: a dialog with a title, a message and
// one button per option (built in code). Buttons: destructive then others at 0, 1, ...;
// cancel at CANCELPOSITION. Only a button closes it (not the back key, not a tap outside); as the
// library's view sits in the screen, the back key goes on to the screen, which handles it itself.
package com.bigkoo.alertview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView extends Dialog {

	public static final int CANCELPOSITION = -1;

	public enum Style {
		ActionSheet, Alert
	}

	private final LinearLayout mRoot;
	private final OnItemClickListener mListener;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		mListener = listener;
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mRoot.setPadding(p, p, p, p);
		addText(title, 18);
		addText(msg, 16);
		List<String> names = new ArrayList<String>();
		if (destructive != null) {
			names.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			names.addAll(Arrays.asList(others));
		}
		for (int i = 0; i < names.size(); i++) {
			addButton(names.get(i), i);
		}
		if (cancel != null) {
			addButton(cancel, CANCELPOSITION);
		}
		setContentView(mRoot);
		if (style == Style.ActionSheet) {
			getWindow().setGravity(Gravity.BOTTOM);
		}
	}

	@Override
	public void onBackPressed() {
		if (getOwnerActivity() != null) {
			getOwnerActivity().onBackPressed();
		}
	}

	private void addText(String text, int sp) {
		if (text != null) {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextSize(sp);
			tv.setPadding(0, 0, 0, 20);
			mRoot.addView(tv);
		}
	}

	private void addButton(String text, final int position) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(AlertView.this, position);
				}
			}
		});
		mRoot.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
