/*
 * Tests the accept-orders list opened from the home tile, and keeps open, tids and
 * returnShowsEachOnce static so PeiSongTest can reuse them. open builds the started activity with
 * a Robolectric ActivityController, so a test can drive its lifecycle; tids reads each data row's
 * tid, skipping header views.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@Config(qualifiers = "h3000dp") // 一屏放下一页订单
public class JieShouTest extends JobTest {

	@Test
	public void acceptsOrdersAndOpensTheirDetail() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		waitFor("counts", () -> text(m, R.id.f0_daijieshou).equals("7"));
		click(m, R.id.f0_jieshou);
		DingDanInfo a = next(m, DingDanInfo.class);
		ListView l = (ListView) a.findViewById(R.id.f1_jieshou_listview);
		waitFor("page 1", () -> rows(l) == 6);
		click(l, R.id.xlistview_footer_content); // 查看更多
		// The second page adds one order, seven in total.
		waitFor("page 2", () -> rows(l) == 7);
		// 第一单已被别人接了: 服务器拒绝, 行留着
		order(text(row(l, 0), R.id.jieshou_id)).put("receiveis", 1);
		click(row(l, 0), R.id.jieshou_status);
		waitToast("该订单不能接收");
		// A rejected accept keeps the row: still seven.
		assertEquals(7, rows(l));
		View r = row(l, 1);
		String tid = text(r, R.id.jieshou_id);
		click(r, R.id.jieshou_status);
		waitToast("接收成功！");
		// A successful accept removes its row, leaving six.
		assertEquals(6, rows(l));
		assertEquals(1, order(tid).optInt("receiveis"));
		assertEquals("demo", order(tid).optString("opername"));
		// The row below moves up into position 1.
		assertNotEquals(tid, text(row(l, 1), R.id.jieshou_id));
		String tid2 = text(row(l, 2), R.id.jieshou_id);
		click(row(l, 2), R.id.jieshou_picpath);
		waitFor("detail", () -> text(a, R.id.dingdan_info_id).equals(tid2));
	}

	@Test
	public void quickAcceptsRemoveTheirOwnRows() {
		ListView l = open().get().findViewById(R.id.f1_jieshou_listview);
		View r1 = row(l, 1), r2 = row(l, 2);
		String t1 = text(r1, R.id.jieshou_id), t2 = text(r2, R.id.jieshou_id);
		// performClick with no wait, so both requests are pending at once.
		r1.findViewById(R.id.jieshou_status).performClick(); // 第一单未答就点第二单
		click(r2, R.id.jieshou_status);
		// Six minus the two accepted leaves four, and neither tid remains: each reply removes its
		// own order even after the other removal shifted positions.
		assertEquals(4, rows(l));
		assertFalse(tids(l).contains(t1) || tids(l).contains(t2));
	}

	@Test
	public void returningAfterLoadMoreShowsEachOrderOnce() {
		login();
		returnShowsEachOnce(open(R.id.f0_jieshou, R.id.f0_daijieshou), R.id.f1_jieshou_listview);
	}

	/** 加载更多后离开再回来: 每单只一行 */
	static void returnShowsEachOnce(ActivityController<DingDanInfo> c, int list) {
		ListView l = c.get().findViewById(list);
		click(l, R.id.xlistview_footer_content); // 查看更多
		waitFor("page 2", () -> rows(l) == 7);
		// A full pause, stop, restart, start, resume cycle, as when leaving the screen and coming
		// back.
		c.pause().stop().restart().start().resume();
		settle();
		// Distinct tids equal to the row count means no order is listed twice.
		assertEquals(rows(l), new HashSet<String>(tids(l)).size());
	}

	private ActivityController<DingDanInfo> open() {
		login();
		return open(R.id.f0_jieshou, R.id.f0_daijieshou);
	}

	/** 首页的格子 tile 打开订单列表, 等它的单数 count 为 7 */
	static ActivityController<DingDanInfo> open(int tile, int count) {
		MainActivity m = start(MainActivity.class);
		waitFor("counts", () -> text(m, count).equals("7"));
		click(m, tile);
		// Builds the activity from the intent MainActivity started; setup runs it through to
		// resumed.
		ActivityController<DingDanInfo> c = Robolectric.buildActivity(DingDanInfo.class, shadowOf(m).getNextStartedActivity()).setup();
		settle();
		return c;
	}

	static List<String> tids(ListView l) {
		List<String> t = new ArrayList<String>();
		// getItemAtPosition counts header views, so each index is offset by getHeaderViewsCount.
		for (int i = 0; i < rows(l); i++)
			t.add(((Entity_DingDanInfo) l.getItemAtPosition(l.getHeaderViewsCount() + i)).getTid());
		return t;
	}
}
