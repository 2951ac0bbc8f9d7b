/*
 * Tests the shop withdrawal screen opened from the main screen: three seeded records with a
 * 1260.50 balance and the detail of the earliest record. It then opens the online withdrawal form
 * and its notice page served by the server. A wrong pay password is refused and a right one
 * accepted, and the list and balance are checked after a 100 withdrawal. Further tests cover the
 * form's own refusals, leaving before the balance reply, and a page that failed to load being
 * loaded again. The list, detail, form and notice share one activity whose title changes as it
 * moves between them.
 */
package com.syroro.tiaowulan.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public class TiXianTest extends JobTest {

	@Test
	public void recordsDetailNoticeAndWithdrawal() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.shouye_tixian_layout);
		TiXian a = next(m, TiXian.class);
		ListView lv = a.findViewById(R.id.fragment_tixian_xlist);
		waitFor("records", () -> rows(lv) == 3);
		waitFor("balance", () -> text(a, R.id.fragment_tixian_ymoney).equals("1260.50"));
		// 最早的一笔 (列表按时间倒序, 第3行)
		lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 0);
		// Idling runs the work the click posted, so the detail is shown before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("提现详情", text(a, R.id.tixian_title));
		assertEquals("TX1001", text(a, R.id.tixianinfo_tid));
		assertEquals("银行卡", text(a, R.id.tixianinfo_feetype));
		assertEquals("同意提现", text(a, R.id.tixianinfo_status));
		assertEquals("LS2001", text(a, R.id.tixianinfo_liushui));
		click(a, R.id.tixian_back);
		click(a, R.id.tixian_tixian_btn);
		assertEquals("在线提现", text(a, R.id.tixian_title));
		assertEquals("1260.50", text(a, R.id.zaixiantixian_ymoney));
		click(a, R.id.tixiangonggao_xiangqing);
		assertEquals("提现公告", text(a, R.id.tixian_title));
		// 公告页在替身服务器上
		String url = shadowOf((WebView) a.findViewById(R.id.tixiangonggao_tu)).getLastLoadedUrl();
		assertEquals(server.origin() + "/1.htm", url);
		// Fetches the page over HTTP to confirm the URL really serves the notice text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("提现申请在1至3个工作日内处理"));
		}
		click(a, R.id.tixian_back);
		assertEquals("在线提现", text(a, R.id.tixian_title));
		((Spinner) a.findViewById(R.id.zaixiantixian_spinner)).setSelection(1);
		type(a, R.id.zaixiantixian_tmoney, "100");
		type(a, R.id.zaixiantixian_pswd, "111111");
		click(a, R.id.zaixiantixian_tijiao);
		// The server refuses 111111 with a password error and accepts 654321.
		waitToast("支付密码错误");
		type(a, R.id.zaixiantixian_pswd, "654321");
		click(a, R.id.zaixiantixian_tijiao);
		waitToast("申请提现成功，待审核中！");
		// 回到记录 (列表重建): 新的一笔在最上面, 未处理
		ListView lv2 = a.findViewById(R.id.fragment_tixian_xlist);
		waitFor("new record", () -> rows(lv2) == 4);
		// 1260.50 - 100 = 1160.50, both shown on screen and stored as the shop's balance.
		waitFor("balance", () -> text(a, R.id.fragment_tixian_ymoney).equals("1160.50"));
		assertEquals("未处理", text(row(lv2, 0), R.id.tixian_item_zhuangtai));
		JSONArray w = server.state().getJSONArray("withdrawals");
		JSONObject last = w.getJSONObject(w.length() - 1);
		assertEquals("100.00", last.getString("fee"));
		assertEquals(1, last.getInt("feetype"));
		assertEquals("1160.50", server.state().getJSONArray("shops").getJSONObject(0).getString("balance"));
		// Only the two server toasts were shown, one for the refusal and one for the success.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void formRefusesMissingAmountOrPasswordAndTooMuch() {
		login();
		TiXian a = start(TiXian.class);
		waitFor("balance", () -> text(a, R.id.fragment_tixian_ymoney).equals("1260.50"));
		click(a, R.id.tixian_tixian_btn);
		click(a, R.id.zaixiantixian_tijiao);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// 1260.51 is one cent above the balance. The missing password is reported first, and once
		// it is filled in the amount is refused.
		type(a, R.id.zaixiantixian_tmoney, "1260.51");
		click(a, R.id.zaixiantixian_tijiao);
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.zaixiantixian_pswd, "654321");
		click(a, R.id.zaixiantixian_tijiao);
		assertEquals("提现金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
		// The three seeded withdrawals are unchanged, so none of the refused forms was saved.
		assertEquals(3, server.state().optJSONArray("withdrawals").length());
	}

	// 余额答复前离开
	@Test
	public void leftBeforeTheBalance() {
		login();
		// Holding the balance request lets the activity be destroyed before its reply. The reply
		// is then released and handled after destroy.
		CountDownLatch open = ShouYinShouZhiJiLuTest.hold("/getTheBalanceBySid.do");
		Robolectric.buildActivity(TiXian.class).setup().pause().stop().destroy();
		open.countDown();
		settle();
	}

	@Test
	public void failedLoadMoreIsLoadedAgain() throws Exception {
		// 16笔记录: 第二页1笔
		for (int i = 0; i < 13; i++)
			server.state().getJSONArray("withdrawals").put(new JSONObject().put("tid", "TX0" + i).put("sid", "10001").put("fee", "1.00").put("addtime", "2020-01-01 10:00:0" + (i % 10)));
		login();
		TiXian a = start(TiXian.class);
		loadMoreAfterFailure(a.findViewById(R.id.fragment_tixian_xlist), 16);
	}
}
