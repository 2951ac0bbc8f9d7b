// Stand-in for the Android-AlertView library's button callback.
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
