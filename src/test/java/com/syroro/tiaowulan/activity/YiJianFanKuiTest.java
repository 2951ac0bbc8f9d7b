/*
 * Tests the feedback screen. The hotline button starts a call intent with a tel URI, and the QQ
 * button starts a view intent with the mqqwpa scheme. Feedback text is trimmed and saved on the
 * server with the shop id and login name. A missing QQ app is reported, and empty feedback is
 * refused by the server.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class YiJianFanKuiTest extends JobTest {

	@Test
	public void sendsFeedbackAndOffersCallAndQq() throws Exception {
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.f0_fankui);
		YiJianFanKui a = next(m, YiJianFanKui.class);
		click(a, R.id.fankui_kefu_mobile);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		click(a, R.id.fankui_kefu_qq);
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa", qq.getData().getScheme());
		// The leading spaces and trailing newline are not kept, as the stored contents below show.
		type(a, R.id.et_fankui, "  希望能按送达时间排序订单\n");
		click(a, R.id.fankui_tijiao);
		waitToast("提交成功！");
		assertTrue(a.isFinishing());
		JSONArray all = server.state().getJSONArray("feedback");
		assertEquals(1, all.length());
		assertEquals("希望能按送达时间排序订单", all.getJSONObject(0).getString("contents"));
		assertEquals("10001", all.getJSONObject(0).getString("sid"));
		assertEquals("demo", all.getJSONObject(0).getString("email"));
	}

	@Test
	public void noQqAppAndRefusedFeedbackAreReported() {
		login();
		YiJianFanKui a = start(YiJianFanKui.class);
		// 手机上没有QQ
		shadowOf(a.getApplication()).checkActivities(true);
		click(a, R.id.fankui_kefu_qq);
		assertEquals("请先安装QQ！", ShadowToast.getTextOfLatestToast());
		// 没写内容: 服务器拒绝, 不算提交成功
		click(a, R.id.fankui_tijiao);
		waitToast("请输入反馈内容");
		assertFalse(a.isFinishing());
		assertEquals(0, server.state().optJSONArray("feedback").length());
	}
}
