/*
 * Walks the profile screen opened from MainActivity. It shows the stored shop, edits phone, area,
 * status and title, and checks the result survives a pause-resume cycle. The server's first shop
 * is kept in s, so assertions read what the app saved. A last step checks that a city list
 * answered for a replaced province is not shown.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.widget.Spinner;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

public class GeRenZiLiaoTest extends JobTest {

	/**
	 * Joins six displayed fields with spaces for a single comparison.
	 */
	private static String shown(GeRenZiLiao a) {
		return text(a, R.id.gerenziliao_title) + " " + text(a, R.id.gerenziliao_zhuangtai) + " " + text(a, R.id.gerenziliao_province) + " "
				+ text(a, R.id.gerenziliao_city) + " " + text(a, R.id.gerenziliao_area) + " " + text(a, R.id.gerenziliao_tel);
	}

	@Test
	public void showsAndEditsProfile() throws Exception {
		// Status 2 is set on the first shop before the screen loads it.
		JSONObject s = server.state().getJSONArray("shops").getJSONObject(0).put("status", 2);
		login();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		waitFor("me", () -> "示例花店".equals(text(m, R.id.me_nick)));
		click(m, R.id.me_ziliao);
		GeRenZiLiao a = next(m, GeRenZiLiao.class);
		assertEquals("13800138000", text(a, R.id.gerenziliao_mobile));
		assertEquals("示例花店 订单饱和 广东省 深圳市 南山区 0755-26000000", shown(a));
		// The mobile and phone fields must sit in different parents.
		assertNotSame(a.findViewById(R.id.gerenziliao_mobile).getParent(), a.findViewById(R.id.gerenziliao_tel).getParent());
		assertTrue(a.findViewById(R.id.gerenziliao_renzheng).isShown());
		// 修改: 地区下拉框先选着店铺现在的地区
		click(a, R.id.gerenziliao_xiugai);
		assertTrue(a.findViewById(R.id.ziliao_2).isShown());
		assertEquals("13800138000", text(a, R.id.ziliao_mobile));
		Spinner area = a.findViewById(R.id.ziliao_spinner_xian);
		waitFor("current area", () -> "南山区".equals(area.getSelectedItem()));
		// All three location spinners must show their selection uncut.
		assertTrue(readable(a.findViewById(R.id.ziliao_spinner_sheng)) && readable(a.findViewById(R.id.ziliao_spinner_shi)) && readable(area));
		// 只改电话: 营业状态不变
		type(a, R.id.ziliao_tel, "020-88880000");
		click(a, R.id.ziliao_queding);
		waitToast("修改成功！");
		// Status stays 2 after only the phone changed.
		assertEquals("2 020-88880000", s.getInt("status") + " " + s.getString("tel"));
		choose(a, R.id.ziliao_spinner_shi, "广州市");
		choose(a, R.id.ziliao_spinner_xian, "越秀区");
		choose(a, R.id.ziliao_zhuangtai, "今天休息");
		type(a, R.id.ziliao_title, "");
		click(a, R.id.ziliao_queding);
		// An empty shop name is refused with a toast.
		waitToast("请输入花店名称");
		type(a, R.id.ziliao_title, "示例花店越秀店");
		click(a, R.id.ziliao_queding);
		waitToast("修改成功！");
		assertEquals("示例花店越秀店 今天休息 广东省 广州市 越秀区 020-88880000", shown(a));
		// 去别的界面再回来: 仍是保存的资料
		Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		assertEquals("示例花店越秀店 今天休息 广东省 广州市 越秀区 020-88880000", shown(a));
		assertEquals("示例花店越秀店", text(a, R.id.ziliao_title));
		// The chosen status is stored on the server as 3.
		assertEquals("示例花店越秀店 3 广州市 越秀区 020-88880000 13800138000", s.getString("title") + " " + s.getInt("status") + " "
				+ s.getString("city") + " " + s.getString("area") + " " + s.getString("tel") + " " + s.getString("mobile"));
		// 连换两次省份, 先问的城市后到: 城市只列后选的省份的
		CountDownLatch open = ShouYinShouZhiJiLuTest.hold("name=北京市");
		choose(a, R.id.ziliao_spinner_sheng, "北京市");
		choose(a, R.id.ziliao_spinner_sheng, "浙江省");
		Spinner city = a.findViewById(R.id.ziliao_spinner_shi);
		waitFor("cities", () -> city.getCount() > 0);
		open.countDown();
		settle();
		// One city means the late answer for the first province was not applied.
		assertEquals("1 杭州市", city.getCount() + " " + city.getItemAtPosition(0));
		// 返回先退出修改, 再关闭
		click(a, R.id.gerenziliao_back);
		// The first back leaves edit mode and shows ziliao_1 again.
		assertTrue(a.findViewById(R.id.ziliao_1).isShown());
		click(a, R.id.gerenziliao_back);
		assertTrue(a.isFinishing());
	}
}
