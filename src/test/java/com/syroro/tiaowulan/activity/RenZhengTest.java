/*
 * Drives shop certification. An uncertified shop reaches it from the "me" tab and must upload four
 * photos before it can submit. The server keeps the submitted record with file links it serves
 * back. Other tests point uploads at an unreachable address to check the failure toast, and pick a
 * second photo while the first upload is held up. Upload progress is followed through the screen's
 * private URL fields, read by reflection.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.User;
import com.syroro.tiaowulan.utils.UpPhotoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

public class RenZhengTest extends JobTest {

	// 点照片框, 选一张照片, 等上传的地址回来
	private static void photo(RenZheng a, int box, String url) throws Exception {
		click(a, box);
		pickPhoto(a);
		// url names the RenZheng field that receives the uploaded address; the wait ends once that
		// field is non-null.
		waitFor("upload " + url, () -> ReflectionHelpers.getField(a, url) != null);
	}

	@Test
	public void uncertifiedShopSendsFourPhotos() throws Exception {
		// demo2 未认证, "我的"页显示去认证
		App.getmApp().setUser(new User("demo2", "20002", "10002", "1", "示例花店福田店"));
		// The app's user was set directly to demo2 above, instead of going through login.
		MainActivity m = start(MainActivity.class);
		click(m, R.id.main_wode_radiobtn);
		waitFor("uncertified badge", () -> m.findViewById(R.id.me_renzheng2).getVisibility() == View.VISIBLE);
		click(m, R.id.me_renzheng2);
		RenZheng a = next(m, RenZheng.class);
		// 返回键先关照片选择框
		click(a, R.id.renzheng_yingye);
		// avDialog is a static field of UpPhotoUtil holding the photo-source dialog. Back must
		// close it and leave the screen open.
		UpPhotoUtil.avDialog.onBackPressed();
		assertFalse(UpPhotoUtil.avDialog.isShowing() || a.isFinishing());
		click(a, R.id.renzheng_tijiao);
		assertEquals("提交失败,请确认是否上传了照片！", ShadowToast.getTextOfLatestToast());
		photo(a, R.id.renzheng_shengfen1, "shenfen1Url");
		photo(a, R.id.renzheng_huadian, "mendianUrl");
		// 只有身份证正面, 还不能提交
		ShadowToast.reset();
		click(a, R.id.renzheng_tijiao);
		assertEquals("提交失败,请确认是否上传了照片！", ShadowToast.getTextOfLatestToast());
		photo(a, R.id.renzheng_shengfen2, "shenfen2Url");
		// 营业执照用相机拍: 显示在框里, 上传的也是它
		click(a, R.id.renzheng_yingye);
		takePhoto(a);
		waitFor("upload yingyeUrl", () -> ReflectionHelpers.getField(a, "yingyeUrl") != null);
		// The camera shot is expected at width 90, both in the box and in the uploaded file
		// checked below.
		assertEquals(90, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.renzheng_img_yingye)).getDrawable()).getBitmap().getWidth());
		type(a, R.id.rengzheng_et_mobile, "13800138000");
		type(a, R.id.rengzheng_et_qq, "20002");
		click(a, R.id.renzheng_tijiao);
		waitToast("提交成功,请等待审核！");
		assertTrue(a.isFinishing());
		// shops[1] is the demo2 shop used above.
		JSONObject r = server.state().getJSONArray("shops").getJSONObject(1).getJSONObject("renzheng");
		String files = server.origin() + "/files/";
		for (String k : new String[] { "yingyezhizhao", "shenfenzheng", "p1", "p2" })
			assertTrue(k, r.getString(k).startsWith(files));
		// The two ID-card sides must be separate uploads, not one address used twice.
		assertNotEquals(r.getString("shenfenzheng"), r.getString("p2"));
		try (InputStream in = new URL(r.getString("yingyezhizhao")).openStream()) {
			assertEquals(90, BitmapFactory.decodeStream(in).getWidth());
		}
		assertEquals(0, r.getInt("status"));
		assertEquals("20002", r.getString("qq"));
		// One upload for each of the four slots; the source dialog that was dismissed earlier
		// added none.
		assertEquals(4, server.state().getJSONArray("uploads").length());
	}

	@Test
	public void failedUploadIsReported() throws Exception {
		login();
		RenZheng a = start(RenZheng.class);
		// Set after the screen has opened, so the photo upload goes to port 1 on the local host,
		// where no connection is expected.
		System.setProperty("tiaowulan.server", "http://127.0.0.1:1");
		click(a, R.id.renzheng_yingye);
		pickPhoto(a);
		waitToast("图片过大，请重新上传！");
		click(a, R.id.renzheng_tijiao);
		assertEquals("提交失败,请确认是否上传了照片！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoPickedDuringAnUploadKeepsItsSlot() throws Exception {
		login();
		RenZheng a = start(RenZheng.class);
		// 服务器忙: 营业执照还在上传就选了身份证正面
		synchronized (server) {
			// Both picks are made while this thread holds the server object's monitor, before
			// either address is awaited.
			click(a, R.id.renzheng_yingye);
			pickPhoto(a);
			click(a, R.id.renzheng_shengfen1);
			pickPhoto(a);
		}
		waitFor("both urls", () -> ReflectionHelpers.getField(a, "yingyeUrl") != null && ReflectionHelpers.getField(a, "shenfen1Url") != null);
		// Different addresses show that each upload landed in the slot it was picked for.
		assertNotEquals(ReflectionHelpers.getField(a, "yingyeUrl"), ReflectionHelpers.getField(a, "shenfen1Url"));
	}
}
