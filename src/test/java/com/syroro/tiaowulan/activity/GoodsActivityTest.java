/*
 * Two Robolectric tests for the goods screens. One steps through the tabs from the shop screen,
 * including the warehouse pager, then adds four photos in the goods info grid. The other picks a
 * second photo while the first is still uploading. The grid's last cell is the add cell, so
 * clicking count - 1 opens the photo dialog.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.CangKuAll;
import com.syroro.tiaowulan.fragment.GoodsCangKu;
import com.syroro.tiaowulan.fragment.GoodsChuShou;
import com.syroro.tiaowulan.fragment.GoodsShenHe;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class GoodsActivityTest extends JobTest {

	/**
	 * The fragment currently in the goods container.
	 */
	private static Object page(GoodsActivity g) {
		return g.getSupportFragmentManager().findFragmentById(R.id.goods_fragment);
	}

	@Test
	public void tabsWarehousePagesAndFourGoodsPhotos() throws Exception {
		login();
		ShouYeActivity hub = start(ShouYeActivity.class);
		shadowOf(hub).getNextStartedActivity(); // 没有保存的登录时打开的登录界面
		shadowOf(Looper.getMainLooper()).idle();
		click(hub, R.id.a_shouye_shop);
		ShopActivity shop = next(hub, ShopActivity.class);
		click(shop, R.id.shop_goods);
		GoodsActivity g = next(shop, GoodsActivity.class);
		assertTrue(page(g) instanceof GoodsChuShou);
		click(g, R.id.goods_shenhe);
		assertTrue(page(g) instanceof GoodsShenHe);
		click(g, R.id.goods_cangku);
		GoodsCangKu ck = (GoodsCangKu) page(g);
		ViewPager pager = ck.getView().findViewById(R.id.cangku_viewpager);
		assertEquals(0, pager.getCurrentItem());
		click(g, R.id.cangku_radiobtn_all);
		// Tapping the all tab moves the warehouse pager to its second page.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(ck.getChildFragmentManager().getFragments().get(1) instanceof CangKuAll);
		click(g, R.id.goods_chushou);
		assertTrue(page(g) instanceof GoodsChuShou);
		// "+" 商品信息: 点最后一格 (添加照片) 选4张
		click(g, R.id.goods_add);
		GoodsInfoActivity a = next(g, GoodsInfoActivity.class);
		GridView gv = a.findViewById(R.id.goods_info_gv);
		for (int i = 1; i <= 4; i++) {
			int n = i;
			gv.performItemClick(null, gv.getCount() - 1, 0);
			pickPhoto(a);
			// Each upload is awaited before the next pick: n files on the server, and n photo
			// cells plus the add cell.
			waitFor("upload " + n, () -> server.state().optJSONArray("uploads").length() == n && gv.getCount() == n + 1);
		}
		// 4张后添加格不再显示
		shadowOf(Looper.getMainLooper()).idle();
		// After four photos, the fifth cell no longer shows its add icon.
		assertEquals(View.GONE, gv.getChildAt(4).findViewById(R.id.goods_icon).getVisibility());
		assertEquals(View.VISIBLE, gv.getChildAt(3).findViewById(R.id.goods_delete_icon).getVisibility());
		// Uploaded pictures are served under the server's /files/ path.
		assertTrue(server.state().getJSONArray("uploads").getJSONObject(3).getString("picUrl").startsWith(server.origin() + "/files/"));
	}

	@Test
	public void photoPickedDuringAnUploadKeepsItsSlot() throws Exception {
		GoodsInfoActivity a = start(GoodsInfoActivity.class);
		GridView gv = a.findViewById(R.id.goods_info_gv);
		// 服务器忙: 第一张还在上传就选了第二张
		synchronized (server) {
			for (int i = 0; i < 2; i++) {
				gv.performItemClick(null, gv.getCount() - 1, 0);
				pickPhoto(a);
			}
		}
		// Both private path fields must be filled once the lock is released.
		waitFor("both urls", () -> ReflectionHelpers.getField(a, "path1") != null && ReflectionHelpers.getField(a, "path2") != null);
	}
}
