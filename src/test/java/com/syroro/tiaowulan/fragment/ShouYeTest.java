/*
 * Tests the home tab: shop figures, certification badges, tile navigation, a failed count request
 * and the logged-out case. opens clicks a tile, asserts the started class and, for index >= 0, the
 * "index" extra; the three order tiles map to 0, 1 and 3.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;
import com.syroro.tiaowulan.activity.RenZheng;
import com.syroro.tiaowulan.activity.TiXian;
import com.syroro.tiaowulan.activity.YiJianFanKui;
import com.syroro.tiaowulan.entity.User;

import org.junit.Test;

public class ShouYeTest extends JobTest {

	@Test
	public void showsTheShopAndOpensTheTiles() throws Exception {
		// 一单今日待配送改回待接收: 三个数各不相同
		server.state().getJSONArray("orders").getJSONObject(7).put("receiveis", 0);
		login();
		MainActivity a = start(MainActivity.class);
		// Seven waiting plus the one moved back gives 8.
		waitFor("counts", () -> text(a, R.id.f0_daijieshou).equals("8"));
		assertEquals("示例花店", text(a, R.id.shouye_nick));
		assertEquals("458元", text(a, R.id.f0_shouru));
		assertEquals("31单", text(a, R.id.f0_dingdan_sum));
		assertEquals("87分", text(a, R.id.f0_pingfen));
		// Today's delivery count drops from 7 to 6 for the same order.
		assertEquals("6", text(a, R.id.f0_j_daipeisong));
		assertEquals("7", text(a, R.id.f0_m_daipeisong));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shouye_renzheng).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shouye_renzheng2).getVisibility());
		opens(a, R.id.f0_jieshou, DingDanInfo.class, 0);
		opens(a, R.id.f0_m_daisong, DingDanInfo.class, 1);
		opens(a, R.id.f0_j_daisong, DingDanInfo.class, 3);
		opens(a, R.id.shouye_tixian_layout, TiXian.class, -1);
		opens(a, R.id.f0_fankui, YiJianFanKui.class, -1);
	}

	@Test
	public void uncertifiedShopWithoutOrders() {
		// No login(): the user is set directly, for a shop with no orders.
		App.getmApp().setUser(new User("demo2", "20002", "10002", "1", "示例花店福田店"));
		MainActivity a = start(MainActivity.class);
		waitFor("badge", () -> a.findViewById(R.id.shouye_renzheng2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.shouye_renzheng).getVisibility());
		assertEquals("0元", text(a, R.id.f0_shouru));
		click(a, R.id.f0_jieshou);
		// With no orders the tiles only show toasts and open nothing.
		waitToast("暂无订单可接受");
		click(a, R.id.f0_m_daisong);
		waitToast("暂无订单可配送");
		opens(a, R.id.shouye_renzheng2, RenZheng.class, -1);
	}

	@Test
	public void tileOpensItsListWhenTheCountsFailed() {
		login();
		// The count request fails while the screen starts; the address is restored before the tile
		// is clicked, and the tile must still open its list.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		MainActivity a = start(MainActivity.class);
		System.setProperty("tiaowulan.server", server.origin());
		opens(a, R.id.f0_jieshou, DingDanInfo.class, 0);
	}

	@Test
	public void tileWithoutLoginShowsNoLogin() {
		// Without login the tile shows the no-login button and starts no activity.
		MainActivity a = start(MainActivity.class);
		click(a, R.id.f0_jieshou);
		assertNotNull(a.findViewById(R.id.nologin_btn));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void opens(Activity a, int tile, Class<?> c, int index) {
		click(a, tile);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertNotNull("tile opened nothing", in);
		assertEquals(c.getName(), in.getComponent().getClassName());
		if (index >= 0) // DingDanInfo 读 index, 缺省 0
			assertEquals(index, in.getIntExtra("index", 0));
	}
}
