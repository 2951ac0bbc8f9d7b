/*
 * Exercises MainActivity's orders tab against the test server. openTab logs in, selects the tab,
 * stores the activity and list in a and l, and waits for a total of 31 with six rows shown. filter
 * picks a status in the latest popup, pick sets a date through the date popup, and pull drags the
 * list down to refresh. Tests change server orders through order() to force rejections, then check
 * paging, filtering, accepting, delivery, search, refund and reuse of row views.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@Config(qualifiers = "h3000dp") // 一屏放下一页订单
public class DingDanTest extends JobTest {

	/**
	 * Both fields are set by openTab, which every test calls first.
	 */
	private MainActivity a;
	private ListView l;

	@Test
	public void pagesFiltersAcceptsDeliversAndShowsDetail() throws Exception {
		openTab();
		click(l, R.id.xlistview_footer_content); // 查看更多
		// Twelve rows is two pages of six.
		waitFor("page 2", () -> rows(l) == 12);
		pull();
		// Refresh goes back to a single page of six.
		waitFor("refreshed", () -> rows(l) == 6);
		filter(R.id.dingdan_zhuangtai_1);
		assertEquals("待接收", text(a, R.id.dingdan_title));
		// The header shows 7 while only six rows fit on the first page.
		waitNumber("7", 6);
		// 第一单已被别人接了: 服务器拒绝, 行回到未接收
		order(text(row(l, 0), R.id.dingdan_id)).put("receiveis", 1);
		click(row(l, 0), R.id.dingdan_daishou);
		waitToast("该订单不能接收");
		// The rejected row's button goes back to its not-accepted text.
		assertEquals("接收订单", text(row(l, 0), R.id.dingdan_daishou));
		View r = row(l, 1);
		String tid = text(r, R.id.dingdan_id);
		click(r, R.id.dingdan_daishou);
		waitToast("接收成功！");
		// The server marks the order accepted and records the operator as demo.
		assertEquals(1, order(tid).optInt("receiveis"));
		assertEquals("demo", order(tid).optString("opername"));
		click(r, R.id.dingdan_daisong); // 立即配送
		// Delivery opens DingDanInfo, whose address line ends with the order's receiver address.
		DingDanInfo q = next(a, DingDanInfo.class);
		assertTrue(text(q, R.id.quding_address).endsWith(order(tid).optString("receiveraddress")));
		String tid2 = text(row(l, 2), R.id.dingdan_id);
		click(row(l, 2), R.id.dingdan_OrderDetails);
		DingDanInfo d = next(a, DingDanInfo.class);
		waitFor("detail", () -> text(d, R.id.dingdan_info_id).equals(tid2));
	}

	@Test
	public void searchesByKeywordDatesAndOrder() {
		openTab();
		click(a, R.id.dingdan_menu);
		// The search dialog's decor view is used to reach its fields.
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) dlg.findViewById(R.id.dingdan_sousuo_guanjianzi)).setText("百合");
		// Start and end both two days ago, so only that day's orders can match.
		pick(dlg, R.id.dingdan_sousuo_starttime, -2);
		pick(dlg, R.id.dingdan_sousuo_endtime, -2);
		((Spinner) dlg.findViewById(R.id.dingdan_sousuo_spinner)).setSelection(3); // 下单时间顺序
		click(dlg, R.id.dialog_dingdan_sousuo_chaxun);
		// Two matches, sorted by order time ascending: DD1010 before DD1017.
		waitNumber("2", 2);
		assertEquals("DD1010", text(row(l, 0), R.id.dingdan_id));
		assertEquals("DD1017", text(row(l, 1), R.id.dingdan_id));
	}

	@Test
	public void agreesToARefund() throws Exception {
		openTab();
		filter(R.id.dingdan_zhuangtai_8);
		assertEquals("申请退款", text(a, R.id.dingdan_title));
		waitNumber("2", 2);
		View r = row(l, 1);
		assertEquals("DD1030", text(r, R.id.dingdan_id));
		// The refund layout is visible on refund-request rows.
		assertEquals(View.VISIBLE, r.findViewById(R.id.dingdan_item_bottom_layout_2).getVisibility());
		click(r, R.id.dingdan_tuikuan);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog fills its fields after a fetch, so the test waits for the status text first.
		waitFor("refund", () -> text(dlg, R.id.dingdan_tuikuan_zhuangtai).equals("退款中..."));
		assertEquals("花材与描述不符", text(dlg, R.id.dingdan_tuikuan_yuanyin));
		// Amounts add up: 80 + 120 = 200 in the total field.
		assertEquals("200.00", text(dlg, R.id.dingdan_tuikuan_t_money));
		assertEquals("80", text(dlg, R.id.dingdan_tuikuan_s_money));
		assertEquals("120", text(dlg, R.id.dingdan_tuikuan_money));
		assertEquals("200", text(dlg, R.id.dingdan_tuikuan_z_money)); // 总退款
		click(dlg, R.id.dialog_dingdan_tuikuan_queding);
		waitToast("同意退款成功！");
		// Agreeing closes the dialog, sets the order to status 6 and the refund to status 1, and
		// the filtered list drops to one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, order("DD1030").optInt("status"));
		assertEquals(1, order("DD1030").getJSONObject("refund").optInt("status"));
		waitNumber("1", 1);
	}

	@Test
	public void reusedRowsShowTheirOwnOrder() {
		openTab();
		filter(R.id.dingdan_zhuangtai_1);
		waitNumber("7", 6);
		// Row 1 must show the not-accepted text even though its view just showed an accepted
		// order.
		assertEquals("接收订单", text(row(l, 1), R.id.dingdan_daishou)); // 这一行刚显示过已接收的单
		filter(R.id.dingdan_zhuangtai_8);
		waitNumber("2", 2);
		filter(R.id.dingdan_zhuangtai_7);
		waitNumber("2", 2);
		// A reused row must hide the refund layout for a dispute order.
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.dingdan_item_bottom_layout_2).getVisibility()); // 纠纷单没有退款可查
	}

	private void openTab() {
		login();
		a = start(MainActivity.class);
		click(a, R.id.main_dingdan_radiobtn);
		l = (ListView) a.findViewById(R.id.f1_dingdan_listview);
		waitNumber("31", 6);
	}

	private void waitNumber(String n, int shown) {
		// Both the header count and the row count must match, since either can update before the
		// other.
		waitFor(n + " orders", () -> text(a, R.id.dingdan_number).equals(n) && rows(l) == shown);
	}

	private void filter(int status) {
		// Open the status popup, then click the given status id inside its content view.
		click(a, R.id.dingdan_shaixuan);
		click(popup().getContentView(), status);
	}

	// 按住头部往下拉, 松开
	private void pull() {
		long t = SystemClock.uptimeMillis();
		// Down at y=10, move to y=400 after 50 ms, up after 100 ms, all at x=100.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	// 点日期框, 在弹出的日期窗里选 days 天后那天, 确定
	private static void pick(View dlg, int field, int days) {
		click(dlg, field);
		// In this popup child 1 is the DatePicker and child 0 the confirm button.
		ViewGroup w = (ViewGroup) popup().getContentView();
		// DatePicker months start at 0 while LocalDate months start at 1, hence the minus one:
		// March is 3 in LocalDate and 2 in updateDate.
		LocalDate d = LocalDate.now().plusDays(days);
		((DatePicker) w.getChildAt(1)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		w.getChildAt(0).performClick();
		// The field shows the ISO form from LocalDate.toString, e.g. 2024-03-05.
		assertEquals(d.toString(), text(dlg, field));
	}

	private static PopupWindow popup() {
		// The latest popup window is read from the Robolectric application shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
