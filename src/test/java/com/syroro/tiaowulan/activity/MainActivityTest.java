/*
 * Checks the main screen's tabs when nobody is logged in. The home tab shows ShouYe, while the
 * order and "me" tabs swap in the NoLogin fragment and keep their own tab checked. The NoLogin
 * button opens the login screen. Back first returns to the home tab, and only a second back
 * finishes the screen.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.fragment.NoLogin;
import com.syroro.tiaowulan.fragment.ShouYe;

import org.junit.Test;

public class MainActivityTest extends JobTest {

	/**
	 * Returns the fragment now in the main container, or null if it holds none.
	 */
	private static Fragment shown(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
	}

	@Test
	public void tabsWithoutLoginOfferLogin() {
		MainActivity a = start(MainActivity.class);
		assertTrue(shown(a) instanceof ShouYe);
		click(a, R.id.main_dingdan_radiobtn);
		assertTrue(shown(a) instanceof NoLogin);
		assertEquals("您还没有登录", text(a, R.id.nologin_tv));
		click(a, R.id.main_wode_radiobtn);
		assertTrue(shown(a) instanceof NoLogin);
		assertTrue(((RadioButton) a.findViewById(R.id.main_wode_radiobtn)).isChecked());
		click(a, R.id.nologin_btn);
		next(a, LoginActivity.class);
		// 返回先回首页, 再退出
		a.onBackPressed();
		// Runs the queued main-thread work so the fragment switch caused by back has taken effect
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(a) instanceof ShouYe);
		assertTrue(((RadioButton) a.findViewById(R.id.main_shouye_radiobtn)).isChecked());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
