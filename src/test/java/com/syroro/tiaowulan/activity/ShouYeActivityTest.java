/*
 * Tests the hub screen. A saved login loads the shop name and logo. A raised server version brings
 * up the update prompt, whose download is checked and then discarded. One location fix is
 * uploaded, and back needs two presses to finish. Other tests check that the location listener is
 * removed after a failed upload or on destroy, and that a missing or outdated saved login sends
 * the user to the login screen.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

public class ShouYeActivityTest extends JobTest {

	/**
	 * Writes name demo, the MD5 of psw and islogin true into "zh_mm", the same keys the login
	 * screen stores.
	 */
	private void saveLogin(String psw) {
		App.getmApp().getSharedPreferences("zh_mm", Context.MODE_PRIVATE).edit().putBoolean("islogin", true)
				.putString("name", "demo").putString("psw", MD5.createPassword(psw)).commit();
	}

	@Test
	public void savedLoginOpensHub() throws Exception {
		// With vno set to 2 the hub is expected to show the update prompt. v also gives the path
		// of the package file, used for the size check below.
		JSONObject v = server.state().getJSONArray("versions").getJSONObject(0).put("vno", 2);
		saveLogin("123456");
		ShouYeActivity a = start(ShouYeActivity.class);
		waitFor("shop name", () -> "示例花店".equals(text(a, R.id.a_shouye_nick)));
		// 服务器的店铺图 96px (应用图标 48px)
		ImageView icon = a.findViewById(R.id.a_shouye_icon);
		waitFor("logo", () -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
		waitFor("update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertView);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// 马上更新 (有存储卡): 先不跑主线程, 等下载线程把整个包写完
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, "马上更新", View.FIND_VIEWS_WITH_TEXT);
		// Tapping this button must close the prompt and start the download.
		found.get(0).performClick();
		assertFalse(d.isShowing());
		// Joins every live thread whose class name ends in $downloadApkThread, so the file is
		// complete before its size is compared. The main looper is not run in the meantime.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$downloadApkThread"))
				t.join();
		File apk = new File(Environment.getExternalStorageDirectory(), "download/tiaoWuLan.apk");
		// A size equal to the server's source file shows the whole package was written.
		assertEquals(new File(v.getString("file")).length(), apk.length());
		// 这个包的签名和应用的不同: 不安装, 删掉
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100%", ((TextView) ReflectionHelpers.getField(a, "update_progress_tv")).getText().toString());
		assertFalse(apk.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		// 定位一次, 上传到服务器
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(22.54);
		at.setLongitude(113.95);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
		JSONObject shop = server.state().getJSONArray("shops").getJSONObject(0);
		// The upload shows up in the server's shop record. lat is waited for, then lng is
		// compared.
		waitFor("location", () -> shop.has("lat"));
		assertEquals("113.95", shop.optString("lng"));
		assertEquals("10001", App.getmApp().getLoginUser().getSid());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.a_shouye_jiedan);
		next(a, MainActivity.class);
		a.onBackPressed();
		assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void releasesLocationListener() {
		saveLogin("123456");
		ShouYeActivity a = start(ShouYeActivity.class);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// The hub registers for GPS updates at start.
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// 位置上传失败: 不再定位
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		waitToast("网络异常...");
		// Restores the working server address for the rest of the test.
		System.setProperty("tiaowulan.server", server.origin());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// 定位前就关掉了首页
		ActivityController<ShouYeActivity> c = Robolectric.buildActivity(ShouYeActivity.class).setup();
		// Lets the start-up work finish so the location request is in place before destroy.
		settle();
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		c.destroy();
		// Destroy alone must remove the request, without any location having been delivered.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void withoutValidLoginOpensLogin() {
		ShouYeActivity a = start(ShouYeActivity.class);
		// With no saved login, the login screen opens but the hub stays open.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
		// 未登录时点入口也去登录
		click(a, R.id.a_shouye_shouyin);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Tapping an entry without a login opens the login screen and, this time, finishes the
		// hub.
		assertTrue(a.isFinishing());
		// 保存的密码已失效
		saveLogin("654321");
		ShouYeActivity b = start(ShouYeActivity.class);
		waitToast("账号或密码错误");
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
		// The outdated saved password leaves no logged-in user.
		assertNull(App.getmApp().getLoginUser());
	}
}
