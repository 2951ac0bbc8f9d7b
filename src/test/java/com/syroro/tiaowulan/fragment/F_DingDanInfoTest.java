/*
 * Checks the order detail screen's text. showsEveryField adds card text and a quantity to DD1015
 * on the server, then opens it from the tomorrow-delivery list. statusAndTimeLabels builds
 * DingDanInfo directly with index 4 and an entity holding only an id, checks the status and the
 * date plus time-slot label for several orders, then uses an unknown id that must raise an error
 * toast and close the loading dialog. day gives ISO dates relative to today.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;
import com.syroro.tiaowulan.entity.Entity_DingDanInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class F_DingDanInfoTest extends JobTest {

	@Test
	public void showsEveryField() throws Exception {
		// Set before the screen loads, so the detail fetch returns them.
		order("DD1015").put("card", "嫁给我吧").put("num", "2");
		login();
		MainActivity m = start(MainActivity.class);
		waitFor("counts", () -> text(m, R.id.f0_m_daipeisong).equals("7"));
		click(m, R.id.f0_m_daisong);
		DingDanInfo a = next(m, DingDanInfo.class);
		ListView l = (ListView) a.findViewById(R.id.f1_peisong_listview);
		waitFor("rows", () -> rows(l) == 6);
		click(row(l, 0), R.id.peisong_picpath);
		waitFor("detail", () -> text(a, R.id.dingdan_info_id).equals("DD1015"));
		// A num of "2" is shown as "X2".
		assertEquals("X2", text(a, R.id.dingdan_info_num));
		assertEquals("红玫瑰99枝", text(a, R.id.dingdan_info_huacai));
		assertEquals("等待配送", text(a, R.id.dingdan_info_satus));
		assertEquals("沈先生", text(a, R.id.dingdan_info_name));
		assertEquals("13900001111", text(a, R.id.dingdan_info_mobile));
		assertEquals("南山区欢乐海岸", text(a, R.id.dingdan_info_dizhi));
		assertEquals("520.00", text(a, R.id.dingdan_info_money));
		assertEquals(day(1) + " 19:00", text(a, R.id.dingdan_info_time));
		assertEquals("不要提前打电话", text(a, R.id.dingdan_info_yaoqiu));
		assertEquals("嫁给我吧", text(a, R.id.dingdan_info_liuyan));
	}

	@Test
	public void statusAndTimeLabels() throws Exception {
		// sendnoon 2 and 3 give the two slot labels expected for orders 25 and 23 below.
		order("DD1025").put("sendnoon", 2);
		order("DD1023").put("sendnoon", 3);
		login();
		detail("1", "等待接收", day(0) + " 上午");
		detail("25", "交易完成", day(-5) + " 中午");
		detail("23", "待确认", day(-1) + " 下午");
		detail("7", "等待接收", day(3) + " 全天都可");
		// Id 99 has no order; a null status skips the label checks.
		detail("99", null, null);
		waitToast("订单不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 加载框关了
	}

	private static void detail(String id, String status, String time) {
		Entity_DingDanInfo e = new Entity_DingDanInfo();
		e.setId(id);
		// Only the id is filled in, so every other field shown comes from the screen's own fetch.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DingDanInfo.class).putExtra("index", 4).putExtra("mDingDanInfo", e);
		DingDanInfo a = Robolectric.buildActivity(DingDanInfo.class, in).setup().get();
		if (status != null) {
			waitFor(status, () -> text(a, R.id.dingdan_info_satus).equals(status));
			assertEquals(time, text(a, R.id.dingdan_info_time));
		}
	}

	private static String day(int n) {
		return LocalDate.now().plusDays(n).toString();
	}
}
