/*
 * Takes a payment by typing a wallet pay code. On the QR pay screen, scan leads to the scanner,
 * whose "no scan" button opens code entry and closes the scanner. A bad code, and a code still
 * awaiting the customer's password, both keep the entry screen open. A paid code closes both the
 * entry and pay screens, and the server records the order as paid and the code as used.
 */
package com.syroro.tiaowulan.activity;

import static com.syroro.tiaowulan.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syroro.tiaowulan.JobTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ShouYinFuKuanMaTest extends JobTest {

	@Test
	public void typedPayCodeClosesBothScreens() throws Exception {
		login();
		ShouYinZhiFu zf = ShouYinInputTest.qrPay();
		click(zf, shouyin_zhifu_saoma);
		MipcaActivityCapture scan = next(zf, MipcaActivityCapture.class);
		click(scan, saoma_no);
		ShouYinFuKuanMa fk = next(scan, ShouYinFuKuanMa.class);
		assertTrue(scan.isFinishing());
		type(fk, fukuanma_code, "2800000000000000");
		click(fk, fukuanma_queding);
		waitToast("付款码无效或已使用");
		assertFalse(fk.isFinishing());
		String code = server.walletPayCode();
		// 顾客还须输入密码: 未付, 收银员得到提示
		JSONObject c = server.state().optJSONArray("walletCodes").optJSONObject(0).put("pending", true);
		// The first wallet code on the server is now marked pending. Removing the flag below lets
		// the next click on the same code complete the payment.
		type(fk, fukuanma_code, code);
		click(fk, fukuanma_queding);
		waitToast("等待顾客输入支付密码");
		assertFalse(fk.isFinishing());
		c.remove("pending");
		click(fk, fukuanma_queding);
		waitFor("paid", fk::isFinishing);
		assertTrue(zf.isFinishing());
		JSONObject o = ShouYinInputTest.lastBill(server);
		// The paid bill is the one whose number the pay screen shows, with orderstate 1 and payway
		// 2 on the server.
		assertEquals(text(zf, shouyin_zhifu_tid), o.optString("orderno"));
		assertEquals(1, o.optInt("orderstate"));
		assertEquals(2, o.optInt("payway"));
		JSONArray codes = server.state().optJSONArray("walletCodes");
		assertEquals(code, codes.optJSONObject(0).optString("code"));
		assertTrue(codes.optJSONObject(0).optBoolean("used"));
	}
}
