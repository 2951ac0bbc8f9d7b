/*
 * Shows a short toast, and skips it when the context is null, as when a fragment has left its
 * activity.
 */
package com.syroro.tiaowulan.utils;

import android.content.Context;
import android.widget.Toast;

public class TuSiUtil {

	// 短提示,界面已关闭时(context为null)不提示
	public static void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
