/*
 * Tests the cashier income-and-expense record screen against the server's cashier orders. It
 * checks the balance, the list rows, a detail view opened by tapping a row, and back stepping from
 * detail to list and then closing. It also covers the empty case for another shop user, reloading
 * a page that failed, and leaving the screen before its replies arrive. clickRow, hold and records
 * are static so the withdrawal test in this package can reuse them. hold must be installed before
 * the requests it delays are sent.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

@Config(qualifiers = "h2000dp") // 一屏放下全部记录
public class ShouYinShouZhiJiLuTest extends JobTest {

	/**
	 * performItemClick counts header views in its position, so data index i is shifted by
	 * getHeaderViewsCount. Idling the main looper then runs the work the click posted, before the
	 * caller checks the screen.
	 */
	static void clickRow(ListView l, int i) {
		l.performItemClick(null, i + l.getHeaderViewsCount(), 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** 发到 paths (或内容含其一) 的请求等 open 之后才发出 */
	static CountDownLatch hold(String... paths) {
		// The latch is opened once by the caller. A matching request blocks on the sending thread
		// for up to 15 seconds or until countDown, so the test can act while the reply is still
		// pending, for example by destroying the screen.
		CountDownLatch open = new CountDownLatch(1);
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			// A request matches when its URI ends with one of the paths or its URL-decoded body
			// contains one.
			for (String p : paths)
				if (req.getRequestLine().getUri().endsWith(p)
						|| URLDecoder.decode(EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity()), "UTF-8").contains(p))
					try {
						open.await(15, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// The interceptor may throw only IOException or HttpException, so an
						// interruption is wrapped in an IOException.
						throw new IOException(e);
					}
		});
		return open;
	}

	/** 收银输入的"账单"打开收支记录, 等列表和余额 */
	static ShouYinShouZhiJiLu records() {
		ShouYinInput in = start(ShouYinInput.class);
		click(in, shouyin_input_zhangdan);
		ShouYinShouZhiJiLu a = next(in, ShouYinShouZhiJiLu.class);
		// Five rows is the number of seeded records. A non-null getPrice shows that the balance
		// reply has arrived. The two replies come separately, so the wait needs both.
		waitFor("records", () -> rows(a.findViewById(fragment_shouzhi_xlist)) == 5 && a.getPrice() != null);
		return a;
	}

	@Test
	public void recordsBalanceAndDetail() {
		login();
		ShouYinShouZhiJiLu a = records();
		assertEquals("185.28", text(a, fragment_shouzhi_ymoney));
		ListView l = a.findViewById(fragment_shouzhi_xlist);
		View r = row(l, 0);
		assertEquals("120.00 0.72 14:30:00 支付宝 已退款", text(r, shouzhi_item_money) + " " + text(r, shouzhi_item_shouxufei) + " "
				+ text(r, shouzhi_item_time) + " " + text(r, shouzhi_item_paytype) + " " + text(r, shouzhi_item_zhuangtai));
		assertEquals("撤销", text(row(l, 1), shouzhi_item_zhuangtai));
		assertEquals("成功", text(row(l, 3), shouzhi_item_zhuangtai));
		// Row 3 is a successful record. Opening it swaps the list for the detail view inside the
		// same activity, changing the title and hiding the withdraw button.
		clickRow(l, 3);
		assertEquals("记录详情", text(a, shouyin_shouzhi_title));
		assertEquals(View.GONE, a.findViewById(shouyin_shouzhi_btn).getVisibility());
		assertEquals("SY1002 199.00 支付宝 成功 TR5002 条形码 1.19", text(a, shouyin_jilu_info_tid) + " " + text(a, shouyin_jilu_info_fee) + " "
				+ text(a, shouyin_jilu_info_feetype) + " " + text(a, shouyin_jilu_info_status) + " " + text(a, shouyin_jilu_info_liushui)
				+ " " + text(a, shouyin_jilu_info_optype) + " " + text(a, shouyin_jilu_info_fee2));
		assertEquals("demo", text(a, shouyin_jilu_info_op));
		assertTrue(text(a, shouyin_jilu_info_optime).endsWith("15:20:40"));
		// Back works in layers: the first press returns from detail to the list, and the second
		// finishes the activity.
		click(a, shouyin_shouzhi_back);
		assertEquals("收支记录", text(a, shouyin_shouzhi_title));
		assertEquals(View.VISIBLE, a.findViewById(shouyin_shouzhi_btn).getVisibility());
		click(a, shouyin_shouzhi_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void noRecords() {
		// Switches to a user whose shop has no records, so the screen toasts 暂无记录 and shows a 0.00
		// balance.
		App.getmApp().setUser(new User("demo2", "20002", "10002", "1", "示例花店福田店"));
		ShouYinShouZhiJiLu a = start(ShouYinShouZhiJiLu.class);
		waitToast("暂无记录");
		waitFor("balance", () -> "0.00".equals(text(a, fragment_shouzhi_ymoney)));
		assertEquals(0, rows(a.findViewById(fragment_shouzhi_xlist)));
	}

	@Test
	public void failedLoadMoreIsLoadedAgain() throws Exception {
		login();
		// Adds 11 copies of the first seeded order with distinct order numbers. With the 5 seeded
		// rows that gives 16, the total passed to loadMoreAfterFailure, which is more than one
		// page.
		JSONArray a = server.state().getJSONArray("cashierOrders");
		for (int i = 0; i < 11; i++)
			a.put(new JSONObject(a.getJSONObject(0).toString()).put("orderno", "SY80" + i));
		ShouYinShouZhiJiLu s = start(ShouYinShouZhiJiLu.class);
		loadMoreAfterFailure(s.findViewById(fragment_shouzhi_xlist), 16);
	}

	// 列表和余额答复前离开
	@Test
	public void leftBeforeTheAnswers() {
		login();
		// Both the list and balance requests are held, so the activity is destroyed with both
		// replies still pending. After the latch opens, settle lets the replies be handled after
		// destroy. The test fails only if handling them throws.
		CountDownLatch open = hold("/getMyAccountingRecords.do", "/getTixianBalance.do");
		Robolectric.buildActivity(ShouYinShouZhiJiLu.class).setup().pause().stop().destroy();
		open.countDown();
		settle();
	}
}
