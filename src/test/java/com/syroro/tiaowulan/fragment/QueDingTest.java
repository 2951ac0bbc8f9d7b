/*
 * Confirms delivery of the third order in today's list with a vote and a signer. The server
 * order's status is first set to 2 so the server refuses and the screen must stay open, then reset
 * to 1 and submitted again with a different vote. Stored results: status 2, voted 0 for
 * radio_btn2, signer equal to the typed text.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.DingDanInfo;
import com.syroro.tiaowulan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h3000dp")
public class QueDingTest extends JobTest {

	@Test
	public void confirmsDeliveryWithVoteAndSigner() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		waitFor("counts", () -> text(m, R.id.f0_j_daipeisong).equals("7"));
		click(m, R.id.f0_j_daisong);
		DingDanInfo a = next(m, DingDanInfo.class);
		ListView l = (ListView) a.findViewById(R.id.f1_j_peisong_listview);
		waitFor("rows", () -> rows(l) == 6);
		String tid = text(row(l, 2), R.id.peisong_id);
		click(row(l, 2), R.id.peisong_status);
		click(a, R.id.radio_btn3); // 差评
		type(a, R.id.quereng_et_daishou, "门卫");
		// 别处刚确认过: 服务器拒绝, 界面留着
		order(tid).put("status", 2);
		click(a, R.id.quereng_tijiao_btn333);
		waitToast("该订单不能确认配送");
		assertFalse(a.isFinishing());
		// Back to status 1 so the second submit is accepted.
		order(tid).put("status", 1);
		click(a, R.id.radio_btn2); // 改为中评
		click(a, R.id.quereng_tijiao_btn333);
		waitToast("提交成功！");
		// A successful confirm finishes the activity.
		assertTrue(a.isFinishing());
		assertEquals(2, order(tid).optInt("status"));
		assertEquals(0, order(tid).optInt("voted"));
		assertEquals("门卫", order(tid).optString("signer"));
	}
}
