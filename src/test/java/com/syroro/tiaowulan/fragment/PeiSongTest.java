/*
 * Runs one flow on both delivery lists, taking the tile id, list id and day offset: all six rows
 * must show the date offset days from today, row 1's status button must open the confirm view for
 * that order, and row 1's picture in a freshly opened list must open that order's detail. It also
 * reuses JieShouTest's return-after-load-more check for today's list.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** PeiSong (明日待配送) 和 J_PeiSong (今日待配送) */
@Config(qualifiers = "h3000dp") // 一屏放下一页订单
public class PeiSongTest extends JobTest {

	@Test
	public void tomorrowsRowOpensItsOwnDeliveryAndDetail() {
		// Offset 1: this list shows tomorrow's orders.
		rowOpensItsOwnScreens(R.id.f0_m_daisong, R.id.f1_peisong_listview, 1);
	}

	@Test
	public void todaysRowOpensItsOwnDeliveryAndDetail() {
		rowOpensItsOwnScreens(R.id.f0_j_daisong, R.id.f1_j_peisong_listview, 0);
	}

	@Test
	public void todaysListAfterLoadMoreAndReturnShowsEachOrderOnce() {
		login();
		JieShouTest.returnShowsEachOnce(JieShouTest.open(R.id.f0_j_daisong, R.id.f0_j_daipeisong), R.id.f1_j_peisong_listview);
	}

	// 点第二行 (不是最后绑定的那行) 的状态和图片
	private void rowOpensItsOwnScreens(int tile, int list, int days) {
		login();
		MainActivity m = start(MainActivity.class);
		waitFor("counts", () -> text(m, R.id.f0_m_daipeisong).equals("7"));
		ListView l = open(m, tile, list);
		// Every row on the page must carry the same send date, e.g. today plus 1 for the tomorrow
		// list.
		for (int i = 0; i < 6; i++)
			assertEquals(LocalDate.now().plusDays(days).toString(), text(row(l, i), R.id.peisong_sendtime));
		String tid = text(row(l, 1), R.id.peisong_id);
		JSONObject o = order(tid);
		click(row(l, 1), R.id.peisong_status);
		// The list's context is the DingDanInfo activity, which now shows the confirm view.
		DingDanInfo a = (DingDanInfo) l.getContext();
		assertEquals("订单编号 ：" + o.optString("id"), text(a, R.id.quding_id));
		assertEquals("配送地址 ：" + o.optString("receiveraddress"), text(a, R.id.quding_address));
		// Opens the list again in a new activity and reassigns l to it.
		DingDanInfo b = (DingDanInfo) (l = open(m, tile, list)).getContext();
		click(row(l, 1), R.id.peisong_picpath);
		waitFor("detail", () -> text(b, R.id.dingdan_info_id).equals(tid));
	}

	private static ListView open(MainActivity m, int tile, int list) {
		click(m, tile);
		ListView l = (ListView) next(m, DingDanInfo.class).findViewById(list);
		waitFor("rows", () -> rows(l) == 6);
		return l;
	}
}
