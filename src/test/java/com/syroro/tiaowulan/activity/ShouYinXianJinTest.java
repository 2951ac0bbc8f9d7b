/*
 * Tests the cash-payment keypad. A 36.8 sale from the cashier input is refused first with no
 * amount and then with too little cash. It is then paid with 50, which shows 13.2 change, opens
 * the confirmation screen and stores a cash bill. A second test checks the keypad's input rules on
 * a 0.5 sale. keys presses each given key in order.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syroro.tiaowulan.JobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShouYinXianJinTest extends JobTest {

	private static void keys(ShouYinXianJin a, int... keys) {
		for (int k : keys)
			click(a, k);
	}

	@Test
	public void cashShowsChangeAndOpensOk() {
		login();
		ShouYinInput in = start(ShouYinInput.class);
		// The amount keyed on the input screen before choosing cash is 36.8, which the cash screen
		// shows as the amount due.
		ShouYinInputTest.charge(in, popu_shouyin_xianjin, shouyin_input_three, shouyin_input_six, shouyin_input_point, shouyin_input_eight);
		ShouYinXianJin a = next(in, ShouYinXianJin.class);
		assertEquals("36.8", text(a, shouyin_xianjin_xiaofei_et));
		click(a, shouyin_xianjin_shouqian);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast());
		keys(a, shouyin_xianjin_three, shouyin_xianjin_six);
		// 36 is below 36.8, so no change is shown and the payment is refused.
		assertEquals("", text(a, shouyin_xianjin_zhaoling_et));
		click(a, shouyin_xianjin_shouqian);
		waitToast("实收金额不足");
		keys(a, shouyin_xianjin_delete_all, shouyin_xianjin_five, shouyin_xianjin_zero);
		assertEquals("13.2", text(a, shouyin_xianjin_zhaoling_et)); // 不是 13.200000000000003
		click(a, shouyin_xianjin_shouqian);
		waitFor("goCashPay", () -> shadowOf(a).peekNextStartedActivity() != null);
		ShouYinOk ok = next(a, ShouYinOk.class);
		assertTrue(a.isFinishing());
		JSONObject o = ShouYinInputTest.lastBill(server);
		assertEquals(o.optString("orderno"), text(ok, shouyin_ok_tid));
		assertEquals("36.8", text(ok, shouyin_ok_old_money));
		assertEquals("50", text(ok, shouyin_ok_money));
		assertEquals(0, o.optInt("paytype"));
		assertEquals(1, o.optInt("orderstate"));
		// The cash bill stores paytype 0 and orderstate 1, and keeps the change with two decimals
		// as 13.20.
		assertEquals("13.20", o.optString("backprice"));
	}

	@Test
	public void keypadRules() {
		login();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShouYinXianJin.class).putExtra(ShouYinInput.INPUT_MONEY, "0.5");
		ShouYinXianJin a = Robolectric.buildActivity(ShouYinXianJin.class, it).setup().get();
		// 空时 00 不输入, 0 输入为 "0.", 只有一个小数点, 两位小数
		keys(a, shouyin_xianjin_zero_double, shouyin_xianjin_zero, shouyin_xianjin_point, shouyin_xianjin_seven,
				shouyin_xianjin_six, shouyin_xianjin_four);
		// 0.76 tendered against 0.5 due gives 0.26 change. The 4 after .76 is dropped by the
		// two-decimal limit.
		assertEquals("0.76", text(a, shouyin_xianjin_shishou_et));
		assertEquals("0.26", text(a, shouyin_xianjin_zhaoling_et));
		keys(a, shouyin_xianjin_delete, shouyin_xianjin_delete, shouyin_xianjin_delete, shouyin_xianjin_nine);
		// The three deletes remove 6, 7 and the point, leaving 0, and the 9 pressed after it is
		// refused.
		assertEquals("0", text(a, shouyin_xianjin_shishou_et)); // 0 后不能接数字
		keys(a, shouyin_xianjin_shouqian);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast());
		keys(a, shouyin_xianjin_back);
		assertTrue(a.isFinishing());
	}
}
