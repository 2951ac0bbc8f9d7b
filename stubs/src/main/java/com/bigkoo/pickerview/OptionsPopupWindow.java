// Stand-in for the Android-PickerView library's OptionsPopupWindow: a popup with a one-column
// NumberPicker and a "确定" button (built in code).
package com.bigkoo.pickerview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

public class OptionsPopupWindow extends PopupWindow {

	private final NumberPicker mPicker;
	private OnOptionsSelectListener mListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		root.addView(ok, lp);
		mPicker = new NumberPicker(context);
		mPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		root.addView(mPicker, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	/**
	 * Takes only one column here, while the library's setPicker also has forms that take second
	 * and third column lists.
	 */
	public void setPicker(ArrayList<String> options) {
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(options.size() - 1);
		mPicker.setDisplayedValues(options.toArray(new String[0]));
	}

	public void setSelectOptions(int option1) {
		mPicker.setValue(option1);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener l) {
		mListener = l;
	}
}
