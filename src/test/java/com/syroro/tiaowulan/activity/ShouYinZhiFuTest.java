/*
 * Tests the payment screen for a QR bill. The QR image shown to the customer decodes to the
 * server's pay URL. The screen checks the order every two seconds as the test moves the main
 * looper clock forward. A paid order opens ShouYinOk and stops any further checks or prompts,
 * while an unpaid order ends in a cancel prompt. Other tests cover the prompt's buttons,
 * destroying the screen while a check is in flight, and a scanned customer pay code, including a
 * rejected code and a check that cannot reach the server. paidOpensOk is the shared ending for the
 * paid cases.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.entity.ShouYinModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

public class ShouYinZhiFuTest extends JobTest {

	/** 每两秒查一次订单: 推进时钟直到 done */
	private static void poll(String what, BooleanSupplier done) {
		// Each attempt of the wait moves the clock on by two seconds before testing done, so the
		// check the screen has scheduled gets to run.
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return done.getAsBoolean();
		});
	}

	/** n 个两秒, 每个之后等请求答完 */
	private static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
		}
	}

	private static void press(Dialog d, String button) {
		ArrayList<View> l = new ArrayList<View>();
		// findViewsWithText matches text that contains the label and ignores case, so only Buttons
		// whose whole text equals the label are clicked.
		d.getWindow().getDecorView().findViewsWithText(l, button, View.FIND_VIEWS_WITH_TEXT);
		for (View v : l)
			if (v instanceof Button && ((Button) v).getText().toString().equals(button))
				v.performClick();
		// Idling runs the work the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 付款后: 打开ShouYinOk, 之后不再查订单, 也不弹撤销提示
	private static void paidOpensOk(ShouYinZhiFu zf, String no) {
		poll("ShouYinOk", () -> shadowOf(zf).peekNextStartedActivity() != null);
		ShouYinOk ok = next(zf, ShouYinOk.class);
		assertEquals(no, text(ok, shouyin_ok_tid));
		assertEquals("12", text(ok, shouyin_ok_old_money));
		assertTrue(zf.isFinishing());
		// checks collects the order-check requests made from here on.
		List<String> checks = sent("/selectOrderDetail.do");
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Eleven steps move the clock 22 seconds. In that time no check, no new dialog and no
		// further started activity may appear.
		ticks(11);
		assertEquals(0, checks.size());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(zf).peekNextStartedActivity());
	}

	@Test
	public void qrCodeShownCustomerPaysOpensOk() throws Exception {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		String no = text(zf, shouyin_zhifu_tid);
		// The screen shows the order number of the bill the server saved last.
		assertEquals(ShouYinInputTest.lastBill(server).optString("orderno"), no);
		assertEquals("12", text(zf, shouyin_zhifu_et));
		ImageView ewm = zf.findViewById(shouyin_zhifu_ewm);
		waitFor("QR image", () -> ewm.getDrawable() != null);
		Bitmap bm = ((BitmapDrawable) ewm.getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		// The drawable's pixels are read back and decoded with ZXing, so the test checks what the
		// image encodes rather than how it looks.
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals(server.customerPayUrl(no), url);
		// 误按返回: 撤销提示, 取消后继续等付款
		zf.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		press(d, "取消");
		assertFalse(d.isShowing());
		// One two-second step with an always-true condition lets one more check run, and the
		// screen must still be open after it.
		poll("one more check", () -> true);
		assertFalse(zf.isFinishing());
		new URL(url).openStream().close(); // 顾客扫码付款
		paidOpensOk(zf, no);
		// orderstate 1 marks the bill as paid, as in the cash test.
		assertEquals(1, ShouYinInputTest.lastBill(server).optInt("orderstate"));
	}

	@Test
	public void unpaidTenChecksThenCancel() {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		// With nobody paying, the checks go on until the cancel prompt shows. Confirming it
		// cancels the bill, which then has orderstate 2.
		poll("cancel prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		press(ShadowDialog.getLatestDialog(), "确定");
		waitToast("订单已撤销！");
		assertTrue(zf.isFinishing());
		assertEquals(2, ShouYinInputTest.lastBill(server).optInt("orderstate"));
	}

	// 撤销提示里取消: 仍只有一条查询; 撤销后界面关闭, 排队的查询不再发出
	@Test
	public void cancelPromptKeepsOneCheckAndClosedScreenChecksNoMore() {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		List<String> checks = sent("/selectOrderDetail.do");
		zf.onBackPressed();
		press(ShadowDialog.getLatestDialog(), "取消");
		settle();
		ticks(3);
		assertEquals(4, checks.size()); // 取消时一次, 之后每两秒一次
		zf.onBackPressed();
		press(ShadowDialog.getLatestDialog(), "确定");
		waitToast("订单已撤销！");
		assertTrue(zf.isFinishing());
		// onDestroy is called directly on the finishing screen. The two steps after it must send
		// no check, so the count stays at 4.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(zf);
		ticks(2);
		assertEquals(4, checks.size());
	}

	// 界面销毁 (如旋转) 时一次查询在途: 它的应答不再让销毁的界面接着查
	@Test
	public void destroyedWhileCheckInFlightChecksNoMore() {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		List<String> checks = sent("/selectOrderDetail.do");
		// Two seconds start one check, and the screen is destroyed before its reply. The two steps
		// after that show that the reply starts no second check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(zf);
		ticks(2);
		assertEquals(1, checks.size());
	}

	@Test
	public void scannedPayCode() {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		String no = text(zf, shouyin_zhifu_tid);
		// 默认屏幕 (320x470dp) 上能滚到扫描按钮
		View saoma = zf.findViewById(shouyin_zhifu_saoma);
		// Scrolls the scan button into view, then requires its bottom edge to lie within the
		// window height.
		saoma.requestRectangleOnScreen(new Rect(0, 0, saoma.getWidth(), saoma.getHeight()), true);
		int[] at = new int[2];
		saoma.getLocationInWindow(at);
		assertTrue(at[1] + saoma.getHeight() <= zf.getWindow().getDecorView().getHeight());
		click(zf, shouyin_zhifu_saoma);
		Intent scan = shadowOf(zf).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertEquals(no, ((ShouYinModel) scan.getSerializableExtra("symodel")).getOrderno());
		// The server does not accept this code, and the screen reports it with the invalid-code
		// toast.
		shadowOf(zf).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "2800000000000000"));
		waitToast("付款码无效或已使用");
		// 扣款后查询连不上: 关掉等待框
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			if (req.getRequestLine().getUri().endsWith("/sweepWeixinTheBarcode.do"))
				System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		});
		shadowOf(zf).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", server.walletPayCode()));
		waitFor("failed check", () -> ShadowToast.getTextOfLatestToast().startsWith("请求服务器失败！"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Restored so that the check made after cancelling the prompt reaches the server again.
		System.setProperty("tiaowulan.server", server.origin());
		zf.onBackPressed(); // 撤销提示里取消, 又查订单
		press(ShadowDialog.getLatestDialog(), "取消");
		paidOpensOk(zf, no);
		JSONObject o = ShouYinInputTest.lastBill(server);
		assertEquals(1, o.optInt("orderstate"));
		// The bill paid with the server's wallet pay code stores payway 2.
		assertEquals(2, o.optInt("payway"));
	}
}
