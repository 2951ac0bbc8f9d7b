/*
 * Drives the employee-management screen with Robolectric against the JobTest server. Each test
 * starts from open(), which logs in, walks from the main screen's tab to the screen and returns
 * once a five-row first page is present. The tests page through the footer row, refresh with the
 * synthetic drag from pull, open the edit fragment for a row or for a new entry, and submit edits
 * and additions, checking the server's JSON. The "tiaowulan.server" system property is global
 * state: the failure test points it at a dead port and sets it back to server.origin() before
 * retrying.
 */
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
import android.widget.CheckBox;
import android.widget.Spinner;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.YuanGong;
import com.syroro.tiaowulan.fragment.YuanGong_Update;
import com.syroro.tiaowulan.view.circlerefresh.PullableListView;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class YuanGongGuanLiTest extends JobTest {

	/**
	 * Sends down at y=10, moves to y/2 and y, then up at y, all on the x=50 column with one
	 * timestamp; with y=400 the finger travels 390 px in two steps.
	 */
	private static void pull(View layout, float y) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** 登录, 从"我的"打开员工管理, 等第一页 */
	private YuanGongGuanLi open() {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		click(m, R.id.me_yuangongguanli);
		YuanGongGuanLi a = next(m, YuanGongGuanLi.class);
		// Every caller relies on this five-row starting state when it counts rows later.
		waitFor("first page", () -> rows(a.findViewById(R.id.swipe_lv)) == 5);
		return a;
	}

	@Test
	public void listPagesOpensEmployeeAndGoesBack() throws Exception {
		// 记下发给员工详情的请求内容
		List<String> detail = sent("/getCompanyempanyemployeeDetailById.do");
		YuanGongGuanLi a = open();
		PullableListView lv = a.findViewById(R.id.swipe_lv);
		// 点底部 "加载更多": 7个员工, 第二页2个
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		// Seven rows means the two-row second page was appended to the five, not put in their
		// place.
		waitFor("second page", () -> rows(lv) == 7);
		// Runs main-looper tasks due within the next second, so delayed work left by the load-more
		// is finished before the refresh gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 下拉刷新回到第一页
		pull(a.findViewById(R.id.refresh_layout), 400);
		// Exactly five again shows refresh replaces the loaded pages instead of adding to them.
		waitFor("refresh", () -> rows(lv) == 5);
		// 点第二行张伟
		row(lv, 1).performClick();
		// Runs the posted fragment transaction so the title and fragment checks below see the edit
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张伟", text(a, R.id.yuangongguanli_title));
		assertEquals(View.GONE, a.findViewById(R.id.yuangongguanli_add).getVisibility());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.yuangongguanli_framelayout) instanceof YuanGong_Update);
		waitFor("detail request", () -> detail.size() == 1);
		// Wrapping the body in '&' makes "id=2" match only as a whole parameter: "&sid=1&id=2&"
		// matches, "&id=20&" does not. Row index 1 is expected to be id 2.
		assertTrue(detail.get(0), ("&" + detail.get(0) + "&").contains("&id=2&"));
		click(a, R.id.yuangongguanli_back);
		// Leaving the edit fragment must bring the add button back and reload the five-row page.
		assertEquals(View.VISIBLE, a.findViewById(R.id.yuangongguanli_add).getVisibility());
		waitFor("list again", () -> rows(a.findViewById(R.id.swipe_lv)) == 5);
		// 添加: 空表单, 不查员工
		click(a, R.id.yuangongguanli_add);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.yuangongguanli_framelayout) instanceof YuanGong_Update);
		// An empty mobile field shows the add form starts blank instead of reusing the last
		// employee.
		assertEquals("", text(a, R.id.yuangong_update_mobile));
		click(a, R.id.yuangongguanli_back);
		// The first back only closes the form; the second finishes the activity.
		assertFalse(a.isFinishing());
		click(a, R.id.yuangongguanli_back);
		assertTrue(a.isFinishing());
		// Still one detail request: opening the add form must not fetch any employee.
		assertEquals(1, detail.size());
	}

	@Test
	public void editsAddsAndRefusesBadMobile() throws Exception {
		YuanGongGuanLi a = open();
		PullableListView lv = a.findViewById(R.id.swipe_lv);
		// These are live references into the server state, so later reads of zw and all see what
		// the server has written since.
		JSONArray all = server.state().getJSONArray("employees");
		JSONObject zw = all.getJSONObject(1);
		// 改张伟: 手机, 职位, 勾上统计和财务
		row(lv, 1).performClick();
		settle();
		assertEquals("13900000002", text(a, R.id.yuangong_update_mobile));
		type(a, R.id.yuangong_update_mobile, "13911112222");
		choose(a, R.id.yuangong_spinner_zhiwu, "店长");
		click(a, R.id.guanli_tongji);
		click(a, R.id.guanli_caiwu);
		click(a, R.id.yuangong_update_tijiao);
		waitToast("提交成功！");
		assertEquals("员工管理", text(a, R.id.yuangongguanli_title));
		// The stored permission list is compared as one string, so both its content and the order
		// of its four entries matter, including the two boxes clicked above.
		assertEquals("13911112222 店长 jiedan,tongji,caiwu,ludan", zw.getString("mobile") + " " + zw.getString("title") + " " + zw.getString("quanxian"));
		// A successful submit returns to the list title and reloads the first page.
		waitFor("list again", () -> rows(a.findViewById(R.id.swipe_lv)) == 5);
		row(a.findViewById(R.id.swipe_lv), 1).performClick();
		settle();
		assertEquals("13911112222", text(a, R.id.yuangong_update_mobile));
		assertEquals("店长", ((Spinner) a.findViewById(R.id.yuangong_spinner_zhiwu)).getSelectedItem());
		assertTrue(((CheckBox) a.findViewById(R.id.guanli_tongji)).isChecked() && ((CheckBox) a.findViewById(R.id.guanli_caiwu)).isChecked());
		// 手机号不对: 不提交
		type(a, R.id.yuangong_update_mobile, "1391111");
		click(a, R.id.yuangong_update_tijiao);
		waitToast("请输入正确的手机号码");
		assertEquals("13911112222", zw.getString("mobile"));
		// 添加一个B组的员工: 第二页多一行
		click(a, R.id.yuangongguanli_back);
		click(a, R.id.yuangongguanli_add);
		type(a, R.id.yuangong_update_mobile, "13933334444");
		choose(a, R.id.yuangong_spinner_zu, "B组");
		click(a, R.id.yuangong_update_tijiao);
		waitToast("提交成功！");
		PullableListView lv2 = a.findViewById(R.id.swipe_lv);
		waitFor("first page", () -> rows(lv2) == 5);
		((ViewGroup) lv2.getAdapter().getView(lv2.getCount() - 1, null, lv2)).getChildAt(0).performClick();
		// The new employee lands at the end, so the second page now has three rows, eight in
		// total.
		waitFor("second page", () -> rows(lv2) == 8);
		// Header count plus 7 is the eighth data row, the one just added.
		assertEquals("B组", ((YuanGong) lv2.getItemAtPosition(lv2.getHeaderViewsCount() + 7)).getZu());
		// The server appended the new record at index 7 with sid 10001 and the typed mobile.
		assertEquals("10001 13933334444", all.getJSONObject(7).getString("sid") + " " + all.getJSONObject(7).getString("mobile"));
	}

	@Test
	public void failedLoadMoreIsLoadedAgain() {
		YuanGongGuanLi a = open();
		PullableListView lv = a.findViewById(R.id.swipe_lv);
		// Loopback port 1 refuses connections, so the next load-more fails.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		waitToast("连接服务器失败，0");
		// Let delayed work from the failure finish before the server address is restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.setProperty("tiaowulan.server", server.origin());
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		// Seven rows after the retry shows the failed page was not marked as loaded and page two
		// is fetched again.
		waitFor("second page", () -> rows(lv) == 7);
	}
}
