/*
 * Reads a payment code through the back camera and returns its text to the caller under the
 * "result" extra with RESULT_OK. The camera is opened in onResume and released in onPause. The
 * surface callbacks track whether the preview surface exists. Preview starts only once both the
 * camera and the surface are present: from onResume if the surface already exists, otherwise from
 * surfaceChanged. Every preview frame goes to ZXing, and the first decoded one ends the activity,
 * while the buttons offer manual entry, help or leaving.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.TuSiUtil;

import java.io.IOException;

/**
 * 扫描付款码，扫到的内容以"result"返回
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume can start the preview at once
	 * when the surface survived a pause.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.saoma_no).setOnClickListener(this);
		findViewById(R.id.button_help).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 后置摄像头
		try {
			// Throws when the camera is busy and returns null when there is no back camera, so
			// both cases end in the null check below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			TuSiUtil.showToast(this, "无法打开相机");
			return;
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			TuSiUtil.showToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	/** 每一帧（NV21）交给zxing识别 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result;
		try {
			// The whole frame is the crop area (left 0, top 0, full width and height), not
			// mirrored; for a 640x480 preview that is the first 640*480 luminance bytes of the
			// NV21 buffer.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height,
							0, 0, size.width, size.height, false))));
		} catch (NotFoundException e) {
			return; // 这一帧没有码，等下一帧
		} finally {
			reader.reset();
		}
		// Stops further frames, so a later hit cannot call setResult or finish a second time.
		cam.setPreviewCallback(null);
		setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saoma_no:
			// 扫不了，手动输入付款码
			Intent intent = new Intent(this, ShouYinFuKuanMa.class);
			// Passes the caller's "symodel" extra on unchanged, and this screen is closed so back
			// skips it.
			intent.putExtra("symodel", getIntent().getSerializableExtra("symodel"));
			startActivity(intent);
			finish();
			break;
		case R.id.button_help:
			startActivity(new Intent(this, ShouYinHelp.class));
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}
}
