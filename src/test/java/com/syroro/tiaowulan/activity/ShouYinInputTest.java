/*
 * Works the register keypad. Keys build the amount, and "collect" opens a popup of payment
 * methods. WeChat saves an unpaid order on the server and then opens the QR pay screen, while cash
 * opens the cash screen. The static helpers are shared with other tests: charge() types and picks
 * a method, qrPay() reaches the QR pay screen for 12, and lastBill() reads the newest order on the
 * server.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.entity.ShouYinModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ShouYinInputTest extends JobTest {

	/** 按键输入金额, 收钱, 在弹出框里选收款方式 */
	static void charge(ShouYinInput a, int method, int... keys) {
		// Keys are typed in order. The collect click must come before method, so the popup's
		// content view exists when method is clicked in it.
		for (int k : keys)
			click(a, k);
		click(a, shouyin_input_shouqian);
		click(a.popupWindow.getContentView(), method);
	}

	/** 微信收款 12 元, 到二维码支付界面 */
	static ShouYinZhiFu qrPay() {
		// No login is done here; callers log in first.
		ShouYinInput a = start(ShouYinInput.class);
		charge(a, popu_shouyin_weixin, shouyin_input_one, shouyin_input_two);
		// Waits until the next screen's intent is queued, which happens only after the order is
		// saved.
		waitFor("saveOrder", () -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a, ShouYinZhiFu.class);
	}

	/** 替身服务器上最新的收银订单 */
	static JSONObject lastBill(StandInServer s) {
		JSONArray a = s.state().optJSONArray("cashierOrders");
		// The newest order is the last entry. With an empty list, optJSONObject(-1) gives null,
		// and a missing list throws.
		return a.optJSONObject(a.length() - 1);
	}

	@Test
	public void hubKeypadWeixinOrderAndBill() {
		login();
		ShouYeActivity hub = start(ShouYeActivity.class);
		// Takes that intent and idles the main looper, so next() below finds the register.
		shadowOf(hub).getNextStartedActivity(); // 没有保存的登录时打开的登录界面
		shadowOf(Looper.getMainLooper()).idle();
		click(hub, a_shouye_shouyin);
		ShouYinInput a = next(hub, ShouYinInput.class);
		click(a, shouyin_input_shouqian);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast());
		charge(a, popu_shouyin_weixin, shouyin_input_two, shouyin_input_zero_double, shouyin_input_point,
				shouyin_input_five, shouyin_input_eight, shouyin_input_nine);
		// Keys 2, 00, ., 5, 8, 9 give 200.58; the 9 would be a third decimal and is dropped.
		assertEquals("200.58", text(a, shouyin_et));
		assertFalse(a.popupWindow.isShowing());
		waitFor("saveOrder", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ShouYinZhiFu.class.getName(), it.getComponent().getClassName());
		JSONObject o = lastBill(server);
		assertEquals("200.58", o.optString("factprice"));
		assertEquals(2, o.optInt("paytype"));
		// paytype 2 is WeChat. orderstate 0 means the order is saved unpaid before the QR screen
		// opens.
		assertEquals(0, o.optInt("orderstate"));
		ShouYinModel m = (ShouYinModel) it.getSerializableExtra(ShouYinInput.INPUT_SHOUYIN_MODEL);
		assertEquals(o.optString("orderno"), m.getOrderno());
		// The QR image address is built from the order number on the server's origin.
		assertEquals(server.origin() + "/qrcode/" + m.getOrderno() + ".png", m.getQrcodeimg());
		assertEquals("200.58", it.getStringExtra(ShouYinInput.INPUT_MONEY));
		click(a, shouyin_input_zhangdan);
		next(a, ShouYinShouZhiJiLu.class);
	}

	@Test
	public void keypadRulesCashAndBack() {
		login();
		ShouYinInput a = start(ShouYinInput.class);
		// 空时 0 和 00 不输入, 小数点补 0, 只有一个小数点, 两位小数
		for (int k : new int[] { shouyin_input_zero, shouyin_input_zero_double, shouyin_input_point, shouyin_input_point,
				shouyin_input_three, shouyin_input_four, shouyin_input_six })
			click(a, k);
		// Trace: 0 and 00 on an empty field add nothing, . gives "0.", the second . is ignored, 3
		// and 4 give "0.34", and 6 is dropped. Two deletes then give "0." and a third gives "0",
		// after which 7 is refused.
		assertEquals("0.34", text(a, shouyin_et));
		click(a, shouyin_input_delete);
		click(a, shouyin_input_delete);
		assertEquals("0.", text(a, shouyin_et));
		click(a, shouyin_input_delete);
		click(a, shouyin_input_seven);
		assertEquals("0", text(a, shouyin_et)); // 0 后不能接数字
		click(a, shouyin_input_delete_all);
		assertEquals("", text(a, shouyin_et));
		click(a, shouyin_input_point);
		click(a, shouyin_input_shouqian);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast()); // 0. 不是有效金额
		charge(a, popu_shouyin_xianjin, shouyin_input_one);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ShouYinXianJin.class.getName(), it.getComponent().getClassName());
		// The amount is passed on as typed, "0.1", with no padding.
		assertEquals("0.1", it.getStringExtra(ShouYinInput.INPUT_MONEY));
		click(a, shouyin_input_shouqian);
		// With the popup open, back first closes it, and a second back finishes the screen.
		click(a, shouyin_input_back);
		assertFalse(a.popupWindow.isShowing());
		assertFalse(a.isFinishing());
		click(a, shouyin_input_back);
		assertEquals(true, a.isFinishing());
	}
}
