/*
 * Shows the host ShanGou's URL in a JavaScript-enabled WebView and publishes that view in a static
 * field for the host's share and back handling. The fragment must sit in a ShanGou, since both
 * host calls cast the activity.
 */
package com.syroro.tiaowulan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.ShanGou;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;

/**
 * 闪购页面，ShanGou的分享和返回键要用到webview
 */
public class ShanGouWebView extends Fragment {

	/**
	 * Replaced on every onCreateView, so it points at the latest instance's WebView.
	 */
	public static WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shangou_webview, container, false);
		webview = (WebView) view.findViewById(R.id.shangou_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webview.setWebViewClient(new WebViewClient());
		// The URL goes through getServerUrl, so the tiaowulan.server property redirects it like
		// other requests.
		webview.loadUrl(AsyncHttpUtil.getServerUrl(((ShanGou) getActivity()).getUrl()));
		// 显示分享按钮
		((ShanGou) getActivity()).showButton(false);
		return view;
	}
}
