/*
 * Tests the cashier withdrawal screen reached from the record screen. It checks the balance
 * carried over from the records, the refusal of an amount above the balance, and a successful
 * 80.50 request added to the server's cashierWithdrawals. It also walks the withdrawal list and
 * its detail pages, with back stepping through detail, list and form. Further tests cover a page
 * that failed to load being loaded again, and a request that is still saved when the screen is
 * left before the replies arrive.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static com.syroro.tiaowulan.activity.ShouYinShouZhiJiLuTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.syroro.tiaowulan.JobTest;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp") // 一屏放下全部记录
public class ShouYinTiXianTest extends JobTest {

	@Test
	public void withdrawRecordsAndDetail() {
		login();
		ShouYinShouZhiJiLu jl = ShouYinShouZhiJiLuTest.records();
		click(jl, shouyin_shouzhi_btn);
		ShouYinTiXian a = next(jl, ShouYinTiXian.class);
		// getPrice already holds the record screen's balance right after opening, before the
		// screen shows its own balance.
		assertEquals("185.28", a.getPrice());
		waitFor("balance", () -> "185.28".equals(text(a, shouyin_tixian_ymoney)));
		// The amount is typed into the field named pswd. 200 is above the 185.28 balance, so it is
		// refused.
		type(a, shouyin_tixian_pswd, "200");
		click(a, shouyin_tixian_tijiao);
		waitToast("提现金额超过可提现余额");
		type(a, shouyin_tixian_pswd, "80.5");
		click(a, shouyin_tixian_tijiao);
		waitToast("申请提现成功，待审核中！");
		JSONArray w = server.state().optJSONArray("cashierWithdrawals");
		// The two seeded withdrawals plus the new request make three, and the new one is at index
		// 2.
		assertEquals(3, w.length());
		JSONObject n = w.optJSONObject(2);
		// factprice is stored with two decimals, so the typed 80.5 becomes 80.50.
		assertEquals("80.50 2 1", n.optString("factprice") + " " + n.optInt("cashtype") + " " + n.optInt("cashstate"));
		assertEquals("提现记录", text(a, shouyin_tixian_title));
		ListView l = a.findViewById(shouyin_tixianjilu_xlist);
		waitFor("records", () -> rows(l) == 3);
		// The list puts the newest entry first, so row 0 is the request just made.
		assertEquals(n.optString("orderno") + " 80.50 申请中", text(row(l, 0), shouyin_tixian_item_tid) + " "
				+ text(row(l, 0), shouyin_tixian_item_money) + " " + text(row(l, 0), shouyin_tixian_item_zhuangtai));
		assertEquals("成功", text(row(l, 2), shouyin_tixian_item_zhuangtai));
		// Row 1 is the seeded TX2002, a refused withdrawal with its reason and operator.
		clickRow(l, 1);
		assertEquals("提现详情", text(a, shouyin_tixian_title));
		waitFor("detail", () -> "TX2002".equals(text(a, shouyin_tixianinfo_tid)));
		assertEquals("50.00 拒绝 账户信息有误 10001 demo", text(a, shouyin_tixianinfo_fee) + " " + text(a, shouyin_tixianinfo_status) + " "
				+ text(a, shouyin_tixianinfo_jieguo) + " " + text(a, shouyin_tixianinfo_sid) + " " + text(a, shouyin_tixianinfo_op));
		assertTrue(text(a, shouyin_tixianinfo_optime).endsWith("12:00:00"));
		click(a, shouyin_tixian_back);
		assertEquals("提现记录", text(a, shouyin_tixian_title));
		ListView l2 = a.findViewById(shouyin_tixianjilu_xlist);
		waitFor("records again", () -> rows(l2) == 3);
		clickRow(l2, 0); // 刚申请的这笔: 微信钱包
		waitFor("new detail", () -> n.optString("orderno").equals(text(a, shouyin_tixianinfo_tid)));
		assertEquals("微信钱包", text(a, shouyin_tixianinfo_feetype));
		click(a, shouyin_tixian_back);
		// The first back goes from detail to the list and the second from the list to the form
		// titled 提现. The third back finishes the activity.
		click(a, shouyin_tixian_back);
		assertEquals("提现", text(a, shouyin_tixian_title));
		click(a, shouyin_tixian_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadMoreIsLoadedAgain() throws Exception {
		login();
		// Adds 14 copies of the first seeded withdrawal. With the 2 seeded ones that gives 16, the
		// total passed to loadMoreAfterFailure.
		JSONArray w = server.state().getJSONArray("cashierWithdrawals");
		for (int i = 0; i < 14; i++)
			w.put(new JSONObject(w.getJSONObject(0).toString()).put("orderno", "TX80" + i));
		ShouYinTiXian a = start(ShouYinTiXian.class);
		// Opens the withdrawal list that is paged below.
		click(a, shouyin_tixian_btn);
		loadMoreAfterFailure(a.findViewById(shouyin_tixianjilu_xlist), 16);
	}

	// 余额和提现的答复前离开: 提现照样记下
	@Test
	public void leftBeforeTheAnswers() {
		login();
		// Holds the balance and save requests, then submits 80.5 and destroys the activity before
		// either reply arrives. After release, a third entry in cashierWithdrawals shows the save
		// was still stored.
		CountDownLatch open = ShouYinShouZhiJiLuTest.hold("/getTixianBalance.do", "/saveTixianInfo.do");
		ActivityController<ShouYinTiXian> c = Robolectric.buildActivity(ShouYinTiXian.class).setup();
		type(c.get(), shouyin_tixian_pswd, "80.5");
		c.get().findViewById(shouyin_tixian_tijiao).performClick();
		c.pause().stop().destroy();
		open.countDown();
		settle();
		assertEquals(3, server.state().optJSONArray("cashierWithdrawals").length());
	}
}
