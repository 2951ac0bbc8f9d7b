/*
 * Runs one check per screen, after a login so that screens needing a user can load. once() builds
 * the screen, lets pending work settle, recreates it, lets it settle again, and then counts the
 * child views of its fragment container.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 界面重建 (如旋转) 后容器里仍只有一个fragment
 */
public class RecreateTest extends JobTest {

	@Test
	public void recreatedScreensShowOneFragment() {
		login();
		once(DingDanInfo.class, R.id.dingdan_info);
		once(GoodsActivity.class, R.id.goods_fragment);
		once(TiXian.class, R.id.tixian_framen_layout);
		once(ShouYinShouZhiJiLu.class, R.id.shouyin_shouzhi_framen_layout);
		once(ShouYinTiXian.class, R.id.shouyin_tixian_framen_layout);
		once(MainActivity.class, R.id.main_framelayout);
		once(ShanGou.class, R.id.shangou_framenlayout);
		once(YuanGongGuanLi.class, R.id.yuangongguanli_framelayout);
	}

	private static void once(Class<? extends Activity> c, int container) {
		// An empty Intent is used, so none of these screens is given extras here.
		ActivityController<? extends Activity> a = Robolectric.buildActivity(c, new Intent()).setup();
		settle();
		a.recreate();
		settle();
		// The screen's class name is the failure message, so a failing check names the screen.
		assertEquals(c.getSimpleName(), 1, ((ViewGroup) a.get().findViewById(container)).getChildCount());
	}
}
