/*
 * Feeds made-up camera preview frames to the scan screen. A frame with no code keeps the screen
 * scanning. A frame holding a QR payment code ends the screen with RESULT_OK and that code in the
 * "result" extra.
 */
package com.syroro.tiaowulan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syroro.tiaowulan.JobTest;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShouYinModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class MipcaActivityCaptureTest extends JobTest {

	/**
	 * Preview size set on the camera and also used to build each frame, so the two agree.
	 */
	private static final int W = 320, H = 240;

	/** NV21 帧: Y 平面为亮度 (码在左上), U/V 为 128 */
	private static byte[] frame(BitMatrix m) {
		// 320 x 240 x 3 / 2 = 115200 bytes, made of 76800 luma bytes followed by 38400 chroma
		// bytes that stay at the neutral 128.
		byte[] f = new byte[W * H * 3 / 2];
		Arrays.fill(f, (byte) 128);
		// Pixels where the matrix is set become black (0) and all others white (255). A null
		// matrix, or any point outside the code's width and height, gives white.
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				f[y * W + x] = (byte) (m != null && x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255);
		return f;
	}

	@Test
	public void previewFrameDecodedToResult() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("symodel", new ShouYinModel("SY1001", ""));
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class, it).setup().get();
		click(a, R.id.button_help);
		next(a, ShouYinHelp.class);
		// Reads the screen's private camera field by reflection, so its preview size can be set
		// and frames can be pushed through its shadow.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(W, H);
		camera.setParameters(p);
		shadowOf(camera).invokePreviewCallback(frame(null)); // 没有码的帧: 继续扫
		assertFalse(a.isFinishing());
		String code = "281234567812345678"; // 一张付款码 (固定, 这张码一定认得出)
		// The 200 x 200 code sits in the top-left corner of the 320 x 240 frame.
		shadowOf(camera).invokePreviewCallback(frame(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200)));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(code, shadowOf(a).getResultIntent().getStringExtra("result"));
	}
}
