/*
 * Covers the flash-sale screen. Four photos are uploaded, and a save is refused by the server for
 * a missing flower list. The saved sale's page loads in the WebView, is shared through the system
 * chooser, and the shop's own management page is opened. Two more tests check that a failed upload
 * puts the placeholder back, and that picking during a pending upload or cancelling the picker
 * keeps each slot right without a crash.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.UpPhotoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ShanGouTest extends JobTest {

	/**
	 * The screen's state is read from the last URL its WebView was told to load.
	 */
	private static String shown(ShanGou a) {
		return shadowOf((WebView) a.findViewById(R.id.shangou_webview)).getLastLoadedUrl();
	}

	@Test
	public void publishesWithFourPhotosSharesAndManages() throws Exception {
		login();
		ShouYeActivity hub = start(ShouYeActivity.class);
		// Takes that intent and runs pending main-thread work, so next() below finds the
		// flash-sale screen.
		shadowOf(hub).getNextStartedActivity(); // 没有保存的登录时打开的登录界面
		shadowOf(Looper.getMainLooper()).idle();
		click(hub, R.id.a_shouye_shangou);
		ShanGou a = next(hub, ShanGou.class);
		int[] pics = { R.id.shangou_main_push_pic1, R.id.shangou_main_push_pic2, R.id.shangou_main_push_pic3, R.id.shangou_main_push_pic4 };
		for (int i = 0; i < 4; i++) {
			// Copied into a final local so the lambda can use it. Upload n is done once the server
			// lists n uploads and the progress dialog is closed.
			int n = i + 1;
			click(a, pics[i]);
			pickPhoto(a);
			// "图片上传中..." 在地址回来后关闭
			waitFor("upload " + n, () -> server.state().optJSONArray("uploads").length() == n
					&& !ShadowDialog.getLatestDialog().isShowing());
		}
		type(a, R.id.shangou_main_money, "199.9");
		type(a, R.id.shangou_main_men, "南山店");
		((Spinner) a.findViewById(R.id.shangou_main_zhekou_spinner)).setSelection(1);
		// 花材漏填: 服务器拒绝
		click(a, R.id.shangou_main_baocun);
		waitToast("请输入花材");
		type(a, R.id.shangou_main_huacai, "红玫瑰11枝");
		click(a, R.id.shangou_main_baocun);
		String page = server.origin() + "/shankou/1.html";
		// The WebView is looked up on each poll and checked for null before its URL is read.
		waitFor("item page", () -> a.findViewById(R.id.shangou_webview) != null && page.equals(shown(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shangou_fenxiang).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shangou_guanli).getVisibility());
		JSONObject sale = server.state().getJSONArray("flashSales").getJSONObject(0);
		JSONArray urls = sale.getJSONArray("pics");
		assertEquals(4, urls.length());
		for (int i = 0; i < 4; i++)
			assertEquals(server.state().getJSONArray("uploads").getJSONObject(i).getString("picUrl"), urls.getString(i));
		// The typed 199.9 is stored with two decimals, as 199.90.
		assertEquals("199.90", sale.getString("price"));
		assertEquals("南山店", sale.getString("props"));
		// Spinner position 1 reaches the server as discount "2".
		assertEquals("2", sale.getString("discount"));
		// 分享: 系统的分享选择框, 带花材和页面地址
		click(a, R.id.shangou_fenxiang);
		waitFor("share", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text comes from the Intent wrapped inside the chooser.
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("红玫瑰11枝") && text.endsWith(page));
		// 管理: 本店的闪购页
		ShanGou b = start(ShanGou.class);
		click(b, R.id.shangou_guanli);
		assertTrue(shown(b), shown(b).startsWith(server.origin() + "/nature/sk/dd.aspx?sid=10001"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.shangou_fenxiang).getVisibility());
	}

	@Test
	public void failedUploadRestoresThePlaceholder() throws Exception {
		login();
		ShanGou a = start(ShanGou.class);
		// Set after the screen has opened, so only the photo upload is sent to the unreachable
		// port.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		click(a, R.id.shangou_main_push_pic2);
		pickPhoto(a);
		waitToast("图片过大，请重新上传！");
		ImageView img = a.findViewById(R.id.shangou_main_push_pic2);
		// The slot shows the placeholder drawable again, and the upload dialog must be closed.
		assertEquals(R.drawable.f_shangou_push_pic_bj, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void photoPickedDuringAnUploadKeepsItsSlotAndCancelIsNoCrash() throws Exception {
		login();
		ShanGou a = start(ShanGou.class);
		// The push fragment keeps the uploaded addresses in its pic1 and pic2 fields, read by
		// reflection below.
		Object push = a.getSupportFragmentManager().findFragmentById(R.id.shangou_framenlayout);
		// 服务器忙: 返回键关掉"图片上传中...", 第一张还在上传就选了第二张
		synchronized (server) {
			click(a, R.id.shangou_main_push_pic1);
			pickPhoto(a);
			// Back dismisses the progress dialog while the first upload can still be outstanding.
			ShadowDialog.getLatestDialog().onBackPressed();
			click(a, R.id.shangou_main_push_pic2);
			pickPhoto(a);
		}
		waitFor("both urls", () -> ReflectionHelpers.getField(push, "pic1") != null && ReflectionHelpers.getField(push, "pic2") != null);
		// 第一张不选就回来
		click(a, R.id.shangou_main_push_pic1);
		clickText(UpPhotoUtil.avDialog, "从相册选择");
		// Returns a cancelled result with no data to the album request that the dialog started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor("upload dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
