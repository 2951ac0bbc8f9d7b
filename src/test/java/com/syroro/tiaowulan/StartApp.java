/*
 * Launches the app's first screen against a StandInServer to look at it, without asserting
 * anything. It pumps the main looper for three seconds, opens whatever screen that first one
 * started, prints every shown text, and saves a picture of the window. NATIVE graphics mode makes
 * drawing produce real pixels for the PNG.
 */
package com.syroro.tiaowulan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syroro.tiaowulan.activity.ShouYeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * 启动应用 (不是测试, 默认不跑): 替身服务器 + 启动界面 ShouYeActivity,
 * 打印首屏文字, 截图写到 target/start-screen.png。
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		System.setProperty("tiaowulan.server", server.origin());
		System.out.println("stand-in server: " + server.origin());
		Activity a = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		long end = System.currentTimeMillis() + 3000;
		// Pumps for a fixed three seconds instead of waiting on a condition.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// 没有保存的登录时, 启动界面在上面打开登录界面
		Intent next = shadowOf(a).getNextStartedActivity();
		// The started screen is built from its class name, using the same intent.
		if (next != null)
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		System.out.println(a.getClass().getSimpleName() + ":");
		View root = a.getWindow().getDecorView();
		print(root);
		// Sized from the decor view's laid-out size; createBitmap rejects a zero width or height.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, so target must exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
		server.stop();
	}

	private static void print(View v) {
		// isShown requires the view and all of its ancestors to be visible.
		if (v instanceof TextView && v.isShown())
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
