/*
 * Gathers up to four photos plus a contact mobile and QQ number for a verification submission.
 * Tapping a photo slot stores its number (1 to 4) in imageName and opens the picker through
 * UpPhotoUtil. onActivityResult uses that number to pick the ImageView, and uploadFile sends the
 * chosen file on a background thread. The reply comes back through handler as a message whose what
 * equals the slot number, and its picUrl is saved in that slot's URL field. upPicUrl then posts
 * the four URL fields with the logged-in user's sid.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.utils.UpPhotoUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RenZheng extends Activity implements View.OnClickListener{
	
	private ImageView renzheng_img_yingye;
	private ImageView renzheng_img_shenfen1;
	private ImageView renzheng_img_shenfen2;
	private ImageView renzheng_img_mendian;
	/**
	 * Slot of the photo button tapped last, from 1 to 4. It stays 0 until one is tapped, and with
	 * 0 onActivityResult ignores the result.
	 */
	private int imageName;
	
	private String mendianUrl;
	private String shenfen2Url;
	private String shenfen1Url;
	private String yingyeUrl;
	private EditText rengzheng_et_mobile;
	private EditText rengzheng_et_qq;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so the four URL fields are only written here. Message -1 means
		// the upload gave no reply; messages 1 to 4 parse the reply JSON in msg.obj into that
		// slot's URL.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				TuSiUtil.showToast(RenZheng.this, "图片过大，请重新上传！");
				break;
			case 1:
				yingyeUrl = getPicUrl((String) msg.obj);
				break;
			case 2:
				shenfen1Url = getPicUrl((String) msg.obj);
				break;
			case 3:
				shenfen2Url = getPicUrl((String) msg.obj);
				break;
			case 4:
				mendianUrl = getPicUrl((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rengzheng);
		initView();
	}
	
	private void initView() {
		
		renzheng_img_yingye = (ImageView) this.findViewById(R.id.renzheng_img_yingye);
		renzheng_img_shenfen1 = (ImageView) this.findViewById(R.id.renzheng_img_shenfen1);
		renzheng_img_shenfen2 = (ImageView) this.findViewById(R.id.renzheng_img_shenfen2);
		renzheng_img_mendian = (ImageView) this.findViewById(R.id.renzheng_img_mendian);
		rengzheng_et_mobile = (EditText) this.findViewById(R.id.rengzheng_et_mobile);
		rengzheng_et_qq = (EditText) this.findViewById(R.id.rengzheng_et_qq);
		
		findViewById(R.id.renzheng_yingye).setOnClickListener(this);
		findViewById(R.id.renzheng_shengfen1).setOnClickListener(this);
		findViewById(R.id.renzheng_shengfen2).setOnClickListener(this);
		findViewById(R.id.renzheng_huadian).setOnClickListener(this);
		findViewById(R.id.renzheng_tijiao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.renzheng_yingye:
				UpPhotoUtil.getPhoto(this);
				imageName = 1;
				break;
			case R.id.renzheng_shengfen1:
				UpPhotoUtil.getPhoto(this);
				imageName = 2;
				break;
			case R.id.renzheng_shengfen2:
				UpPhotoUtil.getPhoto(this);
				imageName = 3;
				break;
			case R.id.renzheng_huadian:
				UpPhotoUtil.getPhoto(this);
				imageName = 4;
				break;
			case R.id.renzheng_tijiao:
				upPicUrl();
				break;
			default:
				break;
		}
	}

	private void upPicUrl() {
		String mobile = rengzheng_et_mobile.getText().toString().trim();
		String qq = rengzheng_et_qq.getText().toString().trim();
		
		// Submission needs the yingye URL, or both shenfen URLs. Example: with only shenfen1
		// uploaded the test is true && true, so it is rejected. With yingye alone it passes, and
		// the other URL fields go out as they are, possibly null.
		if(yingyeUrl == null && (shenfen1Url == null || shenfen2Url == null)) {
			TuSiUtil.showToast(RenZheng.this, "提交失败,请确认是否上传了照片！");
			return;
		}
		
		RequestParams params = AsyncHttpUtil.getParams();
		// Depends on a logged-in user being available from App.
		params.add("sid", App.getmApp().getLoginUser().getSid());
		params.add("yingyezhizhao",yingyeUrl);
		params.add("shenfenzheng",shenfen1Url);
		params.add("p1", mendianUrl);
		params.add("p2", shenfen2Url);
		params.add("mobile", mobile);
		params.add("qq", qq);
	
		AsyncHttpUtil.post("https://openapi.example/saveCompanyRenzheng.do", params, new AsyncHttpUtil.OnAsyncHttpCallBack() {
			
			@Override
			public void isOk(JSONObject json) {
				if (json.optInt("ret") == 0) {
					TuSiUtil.showToast(RenZheng.this, "提交成功,请等待审核！");
					finish();
				}
			}
			
			@Override
			public void isNo(int code) {
				TuSiUtil.showToast(RenZheng.this, "提交失败：" + code);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes the photo source dialog if it is showing, and leaves the activity
		// open.
		if (UpPhotoUtil.avDialog != null && UpPhotoUtil.avDialog.isShowing()) {
			UpPhotoUtil.avDialog.dismiss();
			return;
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chooses the slot by imageName rather than requestCode, so each result goes to whichever
		// slot was tapped last.
		switch (imageName) {
		case 1:
			uploadFile(RenZheng.this, UpPhotoUtil.upLoad(RenZheng.this, requestCode, resultCode, data, renzheng_img_yingye));
			break;
		case 2:
			uploadFile(RenZheng.this, UpPhotoUtil.upLoad(RenZheng.this, requestCode, resultCode, data, renzheng_img_shenfen1));
			break;
		case 3:
			uploadFile(RenZheng.this, UpPhotoUtil.upLoad(RenZheng.this, requestCode, resultCode, data, renzheng_img_shenfen2));
			break;
		case 4:
			uploadFile(RenZheng.this, UpPhotoUtil.upLoad(RenZheng.this, requestCode, resultCode, data, renzheng_img_mendian));
			break;
		default:
			break;
		}
	}

	private String getPicUrl(String json) {
		// Returns null if the text is not valid JSON. If picUrl is missing, optString gives the
		// empty string.
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			url = jsonObject.optString("picUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	private void uploadFile(Context context, final File file) {
		// If there is no network connection, the file is never uploaded and the slot's URL stays
		// as it was.
		if (App.getmApp().isLianWang()) {
			// 上传结果连同它的照片框经 Message 交回, 上传中再选别的照片也不串
			final int name = imageName;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// signed upload URL: timestamp in seconds plus its MD5 signature
					long time = new Date().getTime()/1000;
					// The same seconds value goes both into the timestamp parameter and into
					// MD5Util.getMD5, so the two always match.
					String uploadUrl = "https://openapi.example/upload.do?appkey=YOUR_APP_KEY&signature_method=md5&timestamp=" + time + "&sign=" + MD5Util.getMD5(time);
					String json = UpPhotoUtil.uploadFile(file, uploadUrl, true);
					if (json == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// obtainMessage sets what to the captured slot number and obj to the reply
						// text, which lines up with the handler's cases 1 to 4.
						handler.obtainMessage(name, json).sendToTarget();
					}
				}
			}).start();
		} else {
			TuSiUtil.showToast(RenZheng.this, "请连接网络...");
		}
	}
	
}
