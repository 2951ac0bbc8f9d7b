/*
 * Tests the bank card and Alipay settings screen. It shows the seeded card and Alipay details,
 * opens the edit form once its data has arrived, and picks a bank from a number-picker popup. A
 * missing branch is refused by the server and nothing is saved, while a full submit stores the
 * card and Alipay account as not yet reviewed. Other tests check that back and an unchanged submit
 * only close the form, and that a failed load or save is reported with a toast while the form
 * stays open.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class YinHangKaTest extends JobTest {

	// 修改页的数据到了才能打开
	private static View openForm(YinHangKa a) {
		View form = a.findViewById(R.id.yinhangka_seting);
		// Edit is pressed again on every attempt, so a press made before the data arrived does not
		// leave the test waiting forever.
		waitFor("edit form", () -> {
			a.findViewById(R.id.yinhangka_xiugai).performClick();
			return form.getVisibility() == View.VISIBLE;
		});
		return form;
	}

	@Test
	public void showsThenSavesBankAndAlipay() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		click(m, R.id.me_yinhangka_seting);
		YinHangKa a = next(m, YinHangKa.class);
		waitFor("bank card", () -> text(a, R.id.zhanghao_tv).equals("6222020200112233445"));
		assertEquals("中国工商银行", text(a, R.id.kaihu_tv));
		assertEquals("王小花", text(a, R.id.zhifubao_name_tv));
		View form = openForm(a);
		assertEquals("13800138000", text(a, R.id.zhifubao_zhanghao_et));
		assertEquals("已审核通过！", text(a, R.id.yinhangka_shenghe));
		// 开户行从选择框里选第3家
		click(a, R.id.kaihu_et);
		// In the popup, child 0 is the confirm view and child 1 the NumberPicker. Value 2 selects
		// the third entry of the yinhang_name array.
		LinearLayout picker = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) picker.getChildAt(1)).setValue(2);
		picker.getChildAt(0).performClick();
		String bank = a.getResources().getStringArray(R.array.yinhang_name)[2];
		assertEquals(bank, text(a, R.id.kaihu_et));
		type(a, R.id.zhanghao_et, "6217000011112222333");
		type(a, R.id.fenhang_et, "");
		type(a, R.id.zhifubao_zhanghao_et, "wxh@example.com");
		// 支行漏填: 服务器拒绝, 什么都没存
		click(a, R.id.yinhangka_tijiao);
		waitToast("请填写完整的银行卡信息");
		JSONObject shop = server.state().getJSONArray("shops").getJSONObject(0);
		assertEquals("6222020200112233445", shop.getString("bank1"));
		type(a, R.id.fenhang_et, "深圳南山支行");
		click(a, R.id.yinhangka_tijiao);
		waitToast("支付宝信息提交成功，等待审核！");
		assertEquals(View.GONE, form.getVisibility());
		assertEquals("6217000011112222333", shop.getString("bank1"));
		assertEquals(bank, shop.getString("bank3"));
		assertEquals("深圳南山支行", shop.getString("bank4"));
		// bankisok and alipayisok are reset to 0 after a change, which matches the awaiting-review
		// toast.
		assertEquals(0, shop.getInt("bankisok"));
		assertEquals("wxh@example.com", shop.getString("alipay"));
		assertEquals(0, shop.getInt("alipayisok"));
	}

	@Test
	public void backAndUnchangedSubmitJustCloseTheForm() {
		login();
		YinHangKa a = start(YinHangKa.class);
		View form = openForm(a);
		click(a, R.id.yinhangka_back);
		assertEquals(View.GONE, form.getVisibility());
		assertFalse(a.isFinishing());
		openForm(a);
		// Submitting with nothing changed shows the summary view again and closes the form without
		// any toast.
		click(a, R.id.yinhangka_tijiao);
		assertEquals(View.VISIBLE, a.findViewById(R.id.yinhangka_zs).getVisibility());
		assertEquals(View.GONE, form.getVisibility());
		assertNull(ShadowToast.getLatestToast());
		click(a, R.id.yinhangka_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadAndSaveAreReported() {
		login();
		// A closed local port makes the load fail with the request-failure toast.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		start(YinHangKa.class);
		waitToast("请求服务器失败！,0");
		System.setProperty("tiaowulan.server", server.origin());
		YinHangKa a = start(YinHangKa.class);
		View form = openForm(a);
		type(a, R.id.fenhang_et, "深圳南山支行");
		// Reset so that the next toast must come from the save and not from the earlier load.
		ShadowToast.reset();
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		click(a, R.id.yinhangka_tijiao);
		waitToast("请求服务器失败！,0");
		System.setProperty("tiaowulan.server", server.origin());
		// A failed save leaves the form open.
		assertEquals(View.VISIBLE, form.getVisibility());
	}
}
