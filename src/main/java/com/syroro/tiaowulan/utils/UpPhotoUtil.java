/*
 * Picks an image from the camera or gallery, shrinks it to a local JPEG and uploads it as
 * multipart. getPhoto shows the choice dialog and starts the picker with one of two request codes.
 * The activity must pass its onActivityResult arguments to upLoad, which matches those codes and,
 * for the camera, reads the file held in the static cameraFile. uploadFile blocks on the network
 * and returns the raw reply.
 */
package com.syroro.tiaowulan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 选取照片(拍照/相册), 压缩, 上传
 */
public class UpPhotoUtil {

	private static final int CAMERA = 0x5a1;
	private static final int ALBUM = 0x5a2;
	/**
	 * Longest side allowed for the saved image, in pixels.
	 */
	private static final int MAX_SIDE = 800;

	// 拍照/相册选择框
	public static AlertView avDialog;
	// 拍照的输出文件
	private static File cameraFile;

	public static void getPhoto(final Activity activity) {
		avDialog = new AlertView("上传照片", null, "取消", null, new String[] { "拍照", "从相册选择" },
				activity, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							// Kept static so upLoad can find the photo after the camera returns; a
							// second camera pick before the result replaces it.
							cameraFile = new File(photoDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The authority is the package name plus ".fileprovider" and has to
							// match a provider the app declares; the write grant lets the camera
							// app save into this file.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							activity.startActivityForResult(intent, CAMERA);
						} else if (position == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, ALBUM);
						}
					}
				});
		avDialog.show();
	}

	/**
	 * 把拍照/相册的结果压缩成本地JPEG(长边不超过800, 质量80), iv不为null时显示;
	 * 取消、非本类的请求或读不出图片时返回null
	 */
	public static File upLoad(Activity activity, int requestCode, int resultCode, Intent data, ImageView iv) {
		Uri uri = null;
		// Any other request code leaves uri null and returns null, so this can be called for every
		// activity result.
		if (requestCode == CAMERA && cameraFile != null) {
			uri = Uri.fromFile(cameraFile);
		} else if (requestCode == ALBUM && data != null) {
			uri = data.getData();
		}
		if (resultCode != Activity.RESULT_OK || uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without a bitmap; an unreadable image
			// leaves them non-positive.
			decode(activity, uri, opts);
			int side = Math.max(opts.outWidth, opts.outHeight);
			if (side <= 0) {
				return null;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample size until the ceiling of side divided by it is at most 800: a
			// 3000 px side gives 3000 at 1, 1500 at 2 and 750 at 4, so 4 is used.
			while ((side + opts.inSampleSize - 1) / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			// Opens the URI a second time, since the bounds pass used up the first stream.
			Bitmap bitmap = decode(activity, uri, opts);
			if (bitmap == null) {
				return null;
			}
			File file = new File(photoDir(activity), "up_" + System.currentTimeMillis() + ".jpg");
			try (OutputStream out = new FileOutputStream(file)) {
				// Quality 80; the bitmap stays usable afterwards and is shown in iv when one is
				// given.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			if (iv != null) {
				iv.setImageBitmap(bitmap);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传文件(multipart, 字段名file), 在子线程调用; 返回应答内容, 失败返回null.
	 * onlyOk为true时应答的ret不为0也算失败
	 */
	public static String uploadFile(File file, String url, boolean onlyOk) {
		if (file == null || !file.isFile()) {
			return null;
		}
		// Millisecond time makes the boundary differ from call to call.
		String boundary = "----tiaowulan" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AsyncHttpUtil.getServerUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = conn.getOutputStream()) {
				// The body is the opening boundary, part headers naming the field "file" with the
				// file's name, a blank line, the raw bytes, then the closing boundary ending in
				// "--".
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				Files.copy(file.toPath(), out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String body;
			try (InputStream in = conn.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// With onlyOk, a missing ret counts as failure (default -1), and a non-JSON reply
			// throws and is caught below, also giving null.
			if (onlyOk && new JSONObject(body).optInt("ret", -1) != 0) {
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
		// Each call opens and closes its own stream.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, opts);
		}
	}

	// 照片目录: 外部缓存目录, 没有时用内部缓存目录
	private static File photoDir(Context context) {
		File dir = context.getExternalCacheDir();
		// Falls back to the internal cache when external storage is unavailable.
		return dir != null ? dir : context.getCacheDir();
	}
}
