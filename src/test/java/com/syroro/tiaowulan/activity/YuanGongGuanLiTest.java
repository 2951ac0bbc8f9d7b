package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.YuanGong_Update;
import com.syroro.tiaowulan.view.circlerefresh.PullableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

public class YuanGongGuanLiTest extends JobTest {

	private static void pull(View layout, float y) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void listPagesOpensEmployeeAndGoesBack() throws Exception {
		// 记下发给员工详情的请求内容
		List<String> detail = new ArrayList<String>();
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			if (req.getRequestLine().getUri().endsWith("/getCompanyempanyemployeeDetailById.do"))
				detail.add(EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity()));
		});
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		click(m, R.id.me_yuangongguanli);
		YuanGongGuanLi a = next(m, YuanGongGuanLi.class);
		PullableListView lv = a.findViewById(R.id.swipe_lv);
		waitFor("first page", () -> rows(lv) == 5);
		// 点底部 "加载更多": 7个员工, 第二页2个
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		waitFor("second page", () -> rows(lv) == 7);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 下拉刷新回到第一页
		pull(a.findViewById(R.id.refresh_layout), 400);
		waitFor("refresh", () -> rows(lv) == 5);
		// 点第二行张伟
		row(lv, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张伟", text(a, R.id.yuangongguanli_title));
		assertEquals(View.GONE, a.findViewById(R.id.yuangongguanli_add).getVisibility());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.yuangongguanli_framelayout) instanceof YuanGong_Update);
		waitFor("detail request", () -> detail.size() == 1);
		assertTrue(detail.get(0), ("&" + detail.get(0) + "&").contains("&id=2&"));
		click(a, R.id.yuangongguanli_back);
		assertEquals(View.VISIBLE, a.findViewById(R.id.yuangongguanli_add).getVisibility());
		waitFor("list again", () -> rows(a.findViewById(R.id.swipe_lv)) == 5);
		// 添加: 空表单, 不查员工
		click(a, R.id.yuangongguanli_add);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.yuangongguanli_framelayout) instanceof YuanGong_Update);
		assertEquals("", text(a, R.id.yuangong_update_mobile));
		click(a, R.id.yuangongguanli_back);
		assertFalse(a.isFinishing());
		click(a, R.id.yuangongguanli_back);
		assertTrue(a.isFinishing());
		assertEquals(1, detail.size());
	}
}
