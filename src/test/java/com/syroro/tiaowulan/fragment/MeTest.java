/*
 * Tests the "me" tab. With an uncertified shop user set directly and the islogin flag written to
 * the "zh_mm" preferences, it checks the shop name and badges, that each row starts the expected
 * activity, and the logout dialog; certifiedShopShowsBadge checks the badges the other way round
 * after login(). opened clicks a row and asserts the class of the next started intent.
 */
package com.syroro.tiaowulan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.GeRenZiLiao;
import com.syroro.tiaowulan.activity.LoginActivity;
import com.syroro.tiaowulan.activity.LoginPswdSeting;
import com.syroro.tiaowulan.activity.MainActivity;
import com.syroro.tiaowulan.activity.RenZheng;
import com.syroro.tiaowulan.activity.YinHangKa;
import com.syroro.tiaowulan.activity.YuanGongGuanLi;
import com.syroro.tiaowulan.activity.ZhiFuPswdSeting;
import com.syroro.tiaowulan.entity.ShopInfo;
import com.syroro.tiaowulan.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeTest extends JobTest {

	private static Intent opened(MainActivity a, int row, Class<?> c) {
		click(a, row);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void showsShopOpensSettingsAndLogsOut() {
		// 未认证的店
		App.getmApp().setUser(new User("demo2", "20002", "10002", "1", "示例花店福田店"));
		SharedPreferences sp = App.getmApp().getSharedPreferences("zh_mm", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before MainActivity starts.
		sp.edit().putBoolean("islogin", true).commit();
		MainActivity a = start(MainActivity.class);
		click(a, R.id.main_wode_radiobtn);
		waitFor("shop", () -> "示例花店福田店".equals(text(a, R.id.me_nick)));
		assertTrue(a.findViewById(R.id.me_renzheng2).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.me_renzheng).getVisibility());
		// The profile intent carries the shop as a Serializable under Me.SHOP_INFO.
		ShopInfo shop = (ShopInfo) opened(a, R.id.me_ziliao, GeRenZiLiao.class).getSerializableExtra(Me.SHOP_INFO);
		assertEquals("红荔路20号 福田区", shop.getAddress() + " " + shop.getArea());
		opened(a, R.id.me_renzheng2, RenZheng.class);
		opened(a, R.id.me_yinhangka_seting, YinHangKa.class);
		opened(a, R.id.me_login_pswd_seting, LoginPswdSeting.class);
		opened(a, R.id.me_zhifu_pswd_seting, ZhiFuPswdSeting.class);
		opened(a, R.id.me_yuangongguanli, YuanGongGuanLi.class);
		// 退出登录: 返回键关不掉提示框; 先取消, 再确定
		click(a, R.id.me_out);
		Dialog d = ShadowDialog.getLatestDialog();
		// While the dialog is up, back closes neither the dialog nor the activity.
		d.onBackPressed();
		a.onBackPressed();
		assertTrue(d.isShowing());
		assertFalse(a.isFinishing());
		clickText(d, "取消");
		// Cancel leaves the user logged in.
		assertEquals("10002", App.getmApp().getLoginUser().getSid());
		// 提示框关了, 返回又能从订单回首页
		click(a, R.id.main_dingdan_radiobtn);
		// Back from the orders tab goes to the home tab.
		a.onBackPressed();
		assertTrue(((RadioButton) a.findViewById(R.id.main_shouye_radiobtn)).isChecked());
		click(a, R.id.main_wode_radiobtn);
		click(a, R.id.me_out);
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertNull(App.getmApp().getLoginUser());
		// Default true means the check also fails if the key were removed instead of set to false.
		assertFalse(sp.getBoolean("islogin", true));
		// Confirm clears the user, starts LoginActivity and finishes the main screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void certifiedShopShowsBadge() {
		login();
		MainActivity a = start(MainActivity.class);
		click(a, R.id.main_wode_radiobtn);
		waitFor("badge", () -> a.findViewById(R.id.me_renzheng).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.me_renzheng2).getVisibility());
	}
}
