/*
 * Base for Robolectric tests of the app's screens, each run against a fresh StandInServer. Before
 * each test the server starts and its origin goes into the tiaowulan.server property. After each
 * test the class waits for pending requests and image loads, joins threads the test left running,
 * and stops the server. waitFor drives the main looper, where network callbacks land, and settle
 * builds on it. The other helpers open screens, type, click, pick photos and choose spinner items,
 * settling wherever requests may follow.
 */
package com.syroro.tiaowulan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syroro.tiaowulan.entity.User;
import com.syroro.tiaowulan.utils.UpPhotoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import standin.StandInServer;

/**
 * 每个测试一个新的替身服务器, 应用的请求经 tiaowulan.server 指到它
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected StandInServer server;
	private Set<Thread> threads;

	@Before
	public void startServer() throws Exception {
		// A snapshot of the live threads, so that only threads started during the test are joined
		// afterwards.
		threads = Thread.getAllStackTraces().keySet();
		server = StandInServer.start();
		System.setProperty("tiaowulan.server", server.origin());
		App.getmApp().exit();
	}

	@After
	public void stopServer() throws InterruptedException {
		// 这个测试的请求不能在下一个测试里才回来, 应用自己开的线程 (上传、下载、倒计时) 也不能活过它
		settle();
		// Unnamed Java threads are named Thread-N. Each new non-daemon one gets up to 15 s to
		// finish.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!threads.contains(t) && !t.isDaemon() && t.getName().startsWith("Thread-")) {
				t.join(15000);
				if (t.isAlive())
					throw new AssertionError(t + " outlives the test");
			}
		// Threads that just ended may have posted callbacks or started requests.
		settle();
		server.stop();
		System.clearProperty("tiaowulan.server");
	}

	/** 跑主线程, 直到条件成立 (网络回调在主线程) */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Runs what is queued on the main looper. The 10 ms sleep lets pool threads make
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Drains whatever the step that met the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到发出的请求 (连同图片) 都已答完, 回调也在主线程跑完 (界面打开时常不止一次加载) */
	protected static void settle() {
		int[] quiet = { 0 };
		// The quiet state must hold on three polls in a row (> 2). Any busy poll resets the count
		// to 0, so a request started by a callback is waited for too.
		waitFor("requests", () -> (idle() && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) > 2);
	}

	// 应用的请求线程池和图片加载器的线程池都空闲
	private static boolean idle() {
		ArrayList<Object> pools = new ArrayList<Object>();
		pools.add(App.getmApp().getmHttpClient().getThreadPool());
		// Reads ImageLoader's private engine field. While it is null, its three pools are skipped
		// as idle.
		Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
		for (String f : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" })
			pools.add(engine == null ? null : ReflectionHelpers.getField(engine, f));
		// A pool counts as busy if it has any active thread or queued task.
		for (Object p : pools)
			if (p != null && (((ThreadPoolExecutor) p).getActiveCount() > 0 || !((ThreadPoolExecutor) p).getQueue().isEmpty()))
				return false;
		return true;
	}

	/** 验证码已发出, 按钮在倒计时; end 让时间到头, 按钮又能获取 */
	protected static void countdownEnds(View button, Runnable end) {
		waitFor("countdown", () -> !button.isEnabled());
		end.run();
		waitFor("countdown over", () -> button.isEnabled() && "获取验证码".equals(((TextView) button).getText().toString()));
	}

	/** 从现在起应用发到 path (如 /selectOrderDetail.do) 的请求内容 */
	protected static List<String> sent(String path) {
		// Synchronized because the interceptor adds bodies from request threads while the test
		// reads them.
		List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
		((DefaultHttpClient) App.getmApp().getmHttpClient().getHttpClient()).addRequestInterceptor((req, ctx) -> {
			// Only requests sent after this call are seen. The URI must end exactly with path, so
			// a trailing query string would not match.
			if (req.getRequestLine().getUri().endsWith(path))
				bodies.add(EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity()));
		});
		return bodies;
	}

	/** 等到某个 toast */
	protected static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 以示例店铺登录 (登录本身由登录的测试走一遍) */
	protected User login() {
		JSONObject shop = server.state().optJSONArray("shops").optJSONObject(0);
		User user = new User(shop.optString("nick"), shop.optString("userid"), shop.optString("sid"),
				shop.optString("accounttype"), shop.optString("title"));
		// Sets the user directly, so no login request is sent.
		App.getmApp().setUser(user);
		return user;
	}

	/** 替身服务器里单号为 tid 的订单 */
	protected JSONObject order(String tid) {
		// Linear search by tid; a missing order fails the test.
		JSONArray a = server.state().optJSONArray("orders");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optString("tid").equals(tid))
				return a.optJSONObject(i);
		throw new AssertionError("no order " + tid);
	}

	protected static <T extends Activity> T start(Class<T> c) {
		// setup takes the activity through creation to a resumed, visible state. settle then waits
		// for the requests it sends on opening.
		T a = Robolectric.buildActivity(c).setup().get();
		settle();
		return a;
	}

	/** 打开 from 启动的下一个界面 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the intent off the started-activity queue, so each started screen can be opened
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		if (!c.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + c.getName());
		// Built with that intent so its extras reach the new screen.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		// A click may start requests, so every click waits for them.
		settle();
	}

	/** 列表的数据行数 (不算头部、底部) */
	protected static int rows(ListView l) {
		// For example, 15 rows with one header and one footer give getCount() 17, which returns
		// 15.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** 第一页 15 行; 加载更多连不上, 页码退回, 再加载取到第二页, 共 all 行 */
	protected void loadMoreAfterFailure(ListView l, int all) {
		waitFor("page 1", () -> rows(l) == 15);
		// Port 1 on loopback normally has no listener, so the next page request fails to connect.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		click(l, R.id.xlistview_footer_content);
		waitFor("failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连接服务器失败"));
		// Restoring the origin lets the second footer click reach the server.
		System.setProperty("tiaowulan.server", server.origin());
		click(l, R.id.xlistview_footer_content);
		waitFor("page 2", () -> rows(l) == all);
	}

	/** 屏幕上列表的第 i 行 (界面要够高, 见 @Config qualifiers) */
	protected static View row(ListView l, int i) {
		int at = l.getHeaderViewsCount() + i;
		waitFor("row " + i, () -> at >= l.getFirstVisiblePosition() && at <= l.getLastVisiblePosition());
		// Child views cover only the visible positions, so the index is relative to the first
		// visible one.
		return l.getChildAt(at - l.getFirstVisiblePosition());
	}

	/** 在拍照/相册选择框里选"从相册选择", 以新画的一张 60x40 的PNG的文件URI作答 */
	protected static void pickPhoto(Activity a) throws IOException {
		Intent asked = choosePhoto("从相册选择", a);
		File png = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			draw(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivered as the result of the exact intent the app started, carrying the file URI.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** 选"拍照": 相机把一张 90x30 的JPEG写进它收到的输出URI */
	protected static void takePhoto(Activity a) throws IOException {
		Intent asked = choosePhoto("拍照", a);
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app must hand the camera a content URI with write permission. The camera result
		// carries no data, so the app reads the picture from that URI.
		assertEquals("content", out.getScheme());
		assertTrue((asked.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
			draw(90, 30).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
	}

	private static Intent choosePhoto(String choice, Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		// The photo dialog must be showing in UpPhotoUtil.avDialog; found.get(0) throws if the
		// option is missing.
		UpPhotoUtil.avDialog.getWindow().getDecorView().findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static Bitmap draw(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.MAGENTA);
		return b;
	}

	/** 点对话框里写着 label 的按钮 */
	protected static void clickText(Dialog d, String label) {
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches text that contains the label, ignoring case, so exact equality
		// is checked here.
		for (View v : found)
			if (label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				// Only the main looper is run, without waiting for requests.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no " + label + " in the dialog");
	}

	/** 在下拉框里选 item: 等它从服务器来, 也等之前的选择引起的请求答完 */
	protected static void choose(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		// At least 300 ms must pass before the item is looked up.
		long settled = System.currentTimeMillis() + 300;
		waitFor(item, () -> System.currentTimeMillis() > settled && position(s, item) >= 0);
		// setSelection(int) 的 Robolectric 替身会多报一次选中, 用带动画参数的
		s.setSelection(position(s, item), false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 下拉框选中的名字整行看得见 (没被框截掉) */
	protected static boolean readable(Spinner s) {
		TextView t = (TextView) s.getSelectedView();
		// For example, a 48 px tall view with 12 px top and bottom padding leaves 24 px, so a 36
		// px text layout fails.
		return t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom() >= t.getLayout().getHeight();
	}

	private static int position(Spinner s, String item) {
		// A spinner without an adapter gives -1.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
			if (item.equals(s.getAdapter().getItem(i)))
				return i;
		return -1;
	}
}
