/*
 * Static helpers for request JSON, phone and pay-password checks, an amount-input filter, date
 * formatting, dp conversion and a blocking file download.
 */
package com.syroro.tiaowulan.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class Tools {

	// 收银请求的 jsonkey 原文
	public static String hashMapToJson(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	// 11位大陆手机号
	public static boolean isMobileNO(String mobile) {
		// A 1, then 3 to 9, then nine more digits, 11 in all; null gives false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	// 支付密码: 6位纯数字
	public static boolean pswdNumVerify(String pswd) {
		// Exactly six digits: "123456" passes, "12345" fails, null gives false.
		return pswd != null && pswd.matches("^\\d{6}$");
	}

	// 金额输入: 最多两位小数, 以"."开头时补0
	public static void setPricePoint(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing s here fires the watcher again, and the second pass finds settled text
				// and changes nothing. ".5" becomes "0.5". In "12.345" the dot is at 2 and the
				// length is 6, so text from index 5 is cut, leaving "12.34".
				int dot = s.toString().indexOf('.');
				if (dot == 0) {
					s.insert(0, "0");
				} else if (dot > 0 && s.length() - dot > 3) {
					s.delete(dot + 3, s.length());
				}
			}
		});
	}

	// 列表"最后更新"时间
	public static String getRefreshTime(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	// 显示用时间
	public static String formatTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static float fromDpToPx(float dp) {
		// Uses the system display density, e.g. 10 dp at density 2.0 gives 20 px.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	// 下载到file, 返回其路径, 失败返回null
	public static String getServerFile(String url, File file) {
		try {
			// Blocking network call; on Android it has to run off the main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(AsyncHttpUtil.getServerUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (InputStream in = conn.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after a non-200 reply or an IOException; the target file is deleted so no
		// partial file remains.
		file.delete();
		return null;
	}
}
