/*
 * Hosts two swappable fragments in one container: a push screen shown at start, and a web view
 * opened by the management text button. showFragment detaches the current fragment and adds or
 * re-attaches the target, tracking which one is shown in lastIndex. The share button takes the web
 * view's current address and makes sure a local share image exists, fetching it once into external
 * storage on a worker thread. It then posts to mHandler, which builds the share dialog on the main
 * thread. Back steps through web history while the web fragment is shown, closes the UpPhotoUtil
 * dialog first if it is open, and activity results go to one registered callback.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.ShanGouPush;
import com.syroro.tiaowulan.fragment.ShanGouWebView;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.UpPhotoUtil;

import java.io.File;
import java.io.IOException;

public class ShanGou extends FragmentActivity implements OnClickListener {

	private ImageView shangou_fenxiang;
	private TextView shangou_guanli;
	private FragmentManager fm;
	private Fragment[] fragments;
	/**
	 * -1 means no fragment has been shown yet; showFragment uses it to skip re-showing the same
	 * index and to know which fragment to detach.
	 */
	private int lastIndex = -1;
	private boolean isShowButton;

	private String url;
	private static final String serverPic = "http://openapi.shop.example/app/img/shareimg.jpg";
	/**
	 * Local path of the share image; it is null until the first share resolves it, and later
	 * shares reuse it without touching the file system.
	 */
	private String path;
	private String fenxiangTitle;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFenxiangTitle() {
		return fenxiangTitle;
	}

	public void setFenxiangTitle(String fenxiangTitle) {
		this.fenxiangTitle = fenxiangTitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isShowButton() {
		return isShowButton;
	}

	public void setShowButton(boolean isShowButton) {
		this.isShowButton = isShowButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment: showFragment会再添加一个, 叠在旧的上面
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangou);
		initData();
		initView();
	}

	private void initData() {
		fm = getSupportFragmentManager();
		fragments = new Fragment[2];
	}

	private void initView() {
		// Must run after initData, because showFragment needs the fragment manager and the array.
		showFragment(0);
		shangou_fenxiang = (ImageView) findViewById(R.id.shangou_fenxiang);
		shangou_fenxiang.setOnClickListener(this);
		shangou_guanli = (TextView) findViewById(R.id.shangou_guanli);
		shangou_guanli.setOnClickListener(this);
		showButton(true);
	}

	/**
	 * The two header buttons are mutually exclusive: true shows the management button and hides
	 * share, and false does the reverse.
	 */
	public void showButton(boolean isShow) {
		if (isShow) {
			shangou_guanli.setVisibility(View.VISIBLE);
			shangou_fenxiang.setVisibility(View.GONE);
		} else {
			shangou_guanli.setVisibility(View.GONE);
			shangou_fenxiang.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangou_fenxiang:
			// 分享
			url = ShanGouWebView.webview.getUrl();
			showShare();
			break;
		case R.id.shangou_guanli:
			// The address carries the logged-in user's sid and is stored in url before
			// showFragment(1) runs.
			url = "https://app.shop.example/nature/sk/dd.aspx?sid="
					+ App.getmApp().getLoginUser().getSid() + "&from=android";
			showFragment(1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back steps through the web history only while the web fragment is the one shown and can go
		// back. Otherwise default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && lastIndex == 1
				&& ShanGouWebView.webview.canGoBack()) {
			ShanGouWebView.webview.goBack();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}

		return isBack;
	}

	@Override
	public void onBackPressed() {
		if (UpPhotoUtil.avDialog != null && UpPhotoUtil.avDialog.isShowing()) {
			UpPhotoUtil.avDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	public interface OnActivityResultCallBack {
		public void getOnActivityResult(int requestCode, int resultCode,
				Intent data);
	}

	/**
	 * Holds only one callback, and each set replaces the last; while it is null, results reach
	 * only super.
	 */
	private OnActivityResultCallBack onActivityResultCallBack;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that support fragments still receive their own results.
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultCallBack != null) {
			onActivityResultCallBack.getOnActivityResult(requestCode,
					resultCode, data);
		}
	}

	public void setOnActivityResultCallBack(
			OnActivityResultCallBack onActivityResultCallBack) {
		this.onActivityResultCallBack = onActivityResultCallBack;
	}

	public void showFragment(int currentIndex) {
		// Asking for the fragment already shown does nothing, so repeated taps don't stack
		// transactions.
		if (lastIndex != currentIndex) {
			FragmentTransaction ft = fm.beginTransaction();
			if (lastIndex != -1) {
				ft.detach(fragments[lastIndex]);
			}

			// Fragments are created on first use and cached. Later switches re-attach the same
			// instance, which rebuilds its view while the fragment stays in the manager.
			if (fragments[currentIndex] == null) {
				switch (currentIndex) {
				case 0:
					fragments[currentIndex] = new ShanGouPush();
					break;
				case 1:
					fragments[currentIndex] = new ShanGouWebView();
					break;
				default:
					break;
				}
				ft.add(R.id.shangou_framenlayout, fragments[currentIndex]);
			} else {
				ft.attach(fragments[currentIndex]);
			}

			ft.commit();
			// Example: 0→1 detaches the push fragment, adds a new web view and sets lastIndex to
			// 1; then 1→0 detaches the web view and re-attaches the cached push fragment.
			lastIndex = currentIndex;
		}
	}

	private void showShare() {
		// The file check and download are I/O, so they run on a new thread. When path is already
		// known, the handler is messaged at once.
		if (path == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This is a fixed location under external storage. If a file is left there
					// from an earlier run, it is reused without downloading.
					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/tiaowulan/shareimg.jpg");
					if (!file.exists()) {
						try {
							// 第一次分享时目录还没有
							file.getParentFile().mkdirs();
							file.createNewFile();
							// path takes whatever Tools.getServerFile returns for the download
							// into the newly created file.
							path = Tools.getServerFile(serverPic, file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						path = file.getAbsolutePath();
					}
					// The message is sent after either branch, so the dialog is always built on
					// the main thread, using whatever path holds by then.
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new share builder is made for each share. Title link, share link and site link all
			// use the current url, and the text comes from fenxiangTitle.
			OnekeyShare oks = new OnekeyShare();
			// 标题
			oks.setTitle("闪扣卖花，经典之作！");
			// 标题的网络链接
			oks.setTitleUrl(url);
			// 分享文本
			oks.setText(fenxiangTitle);
			// 图片的本地路径
			oks.setImagePath(path);
			// 分享的网址
			oks.setUrl(url);
			// 评论
			oks.setComment("Click me");
			// 网站名称
			oks.setSite("hello");
			// 网站地址
			oks.setSiteUrl(url);

			// 启动分享GUI
			oks.show(ShanGou.this);
		};
	};
}
