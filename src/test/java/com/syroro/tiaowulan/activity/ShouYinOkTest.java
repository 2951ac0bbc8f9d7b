/*
 * Drives a 30 sale paid with 50 on the cash keypad to the confirmation screen. Confirming closes
 * the bill on the server and finishes the screen. A second confirmation of that finished deal is
 * refused with a toast. login runs before any screen is built.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syroro.tiaowulan.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShouYinOkTest extends JobTest {

	@Test
	public void confirmsTheDeal() {
		login();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShouYinXianJin.class).putExtra(ShouYinInput.INPUT_MONEY, "30");
		ShouYinXianJin xj = Robolectric.buildActivity(ShouYinXianJin.class, it).setup().get();
		click(xj, shouyin_xianjin_five);
		click(xj, shouyin_xianjin_zero);
		click(xj, shouyin_xianjin_shouqian);
		// The cash screen starts ShouYinOk only after the server has answered, so the test waits
		// for the started intent before taking it with next.
		waitFor("goCashPay", () -> shadowOf(xj).peekNextStartedActivity() != null);
		ShouYinOk a = next(xj, ShouYinOk.class);
		assertFalse(ShouYinInputTest.lastBill(server).optBoolean("closed"));
		click(a, shouyin_ok_queding);
		waitToast("交易完成！");
		assertTrue(a.isFinishing());
		assertTrue(ShouYinInputTest.lastBill(server).optBoolean("closed"));
		click(a, shouyin_ok_back); // 再按一次: 已完成的交易不能再确认
		waitToast("该订单不能完成交易");
	}
}
