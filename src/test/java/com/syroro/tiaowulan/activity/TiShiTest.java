/*
 * Tests the offline notice screen by switching the shadow connectivity manager's active network
 * off and back on. While offline, both the home screen and the main screen finish and start TiShi.
 * TiShi's refresh shows a toast and stays open while offline, and goes on to the home screen once
 * online. online keeps the network that was active at construction so it can be restored.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TiShiTest extends JobTest {

	private final ConnectivityManager cm = (ConnectivityManager) App.getmApp().getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkInfo online = cm.getActiveNetworkInfo();

	@Test
	public void refreshGoesOnOnceOnline() {
		shadowOf(cm).setActiveNetworkInfo(null);
		ShouYeActivity hub = start(ShouYeActivity.class);
		assertTrue(hub.isFinishing());
		TiShi a = next(hub, TiShi.class);
		ArrayList<View> note = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(note, "网络未连接", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(note.get(0).isShown());
		click(a, R.id.tishi_shuaxin);
		// Still offline, so refresh shows a toast and does not finish the screen.
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(online);
		click(a, R.id.tishi_shuaxin);
		assertTrue(a.isFinishing());
		next(a, ShouYeActivity.class);
	}

	@Test
	public void mainOfflineShowsTiShi() {
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity m = start(MainActivity.class);
		assertTrue(m.isFinishing());
		assertEquals(TiShi.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
