/*
 * Lets the user pick up to four product photos in a one-row grid and uploads each photo as soon as
 * it is chosen. Tapping the grid's last tile asks UpPhotoUtil for a photo and records which slot
 * it will fill. onActivityResult turns the result into a File, appends it to the adapter and
 * starts a background upload. The upload thread posts the server's JSON back to the handler on the
 * main thread, tagged with that slot, and the handler stores the parsed picture URL in path1 to
 * path4.
 */
package com.syroro.tiaowulan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.adapter.ListItemAdapter;
import com.syroro.tiaowulan.utils.MD5Util;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.utils.UpPhotoUtil;
import com.syroro.tiaowulan.view.HxhGridView;
import com.syroro.tiaowulan.view.RoundAngleImageView;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoActivity extends Activity implements OnClickListener {

	private HxhGridView goods_info_gv;
	private GridViewAdapter adapter;
	/**
	 * Side length in pixels of one square tile, a quarter of the usable screen width. It is also
	 * the grid's height, so the grid shows a single row.
	 */
	private int itemWidth;
	private String path1, path2, path3, path4;
	/**
	 * Slot the next chosen photo fills: the add tile's position, which equals the number of photos
	 * already in the adapter.
	 */
	private int  photoIndex; // 第几次请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_info);
		initData();
		initView();
	}

	private void initData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen width minus 10dp padding on each side and a 3dp gap, split four ways. For
		// example, a 1080px screen at 3x density gives (1080 - 60 - 9) / 4 = 252px per tile.
		int widthPixels = (int) (dm.widthPixels - Tools.fromDpToPx(10) * 2
				- Tools.fromDpToPx(3));
		itemWidth = widthPixels / 4;
	}

	private void initView() {
		goods_info_gv = (HxhGridView) findViewById(R.id.goods_info_gv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) goods_info_gv.getLayoutParams();
		lp.height = itemWidth;
		goods_info_gv.setLayoutParams(lp);
		adapter = new GridViewAdapter();
		goods_info_gv.setAdapter(adapter);
		goods_info_gv.setOnItemClickListener(onItemClick);
		goods_info_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {

	}

	// 上传照片
	private OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the trailing add tile starts a photo pick. With two photos the add tile is
			// position 2, so photoIndex becomes 2 and the URL later lands in path3.
			if (position == adapter.getCount() - 1) {
				UpPhotoUtil.getPhoto(GoodsInfoActivity.this);
				photoIndex=position;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = UpPhotoUtil.upLoad(this, requestCode, resultCode, data,
				null);
		// The file is added to the grid before its upload starts.
		adapter.addItem(file);
		uploadFile(this, file);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the slot index from uploadFile, or -1 when the upload returned no
			// JSON; any other value is ignored.
			switch (msg.what) {
			case 0:
				path1 = getPicUrl((String) msg.obj);
				break;
			case 1:
				path2 = getPicUrl((String) msg.obj);
				break;
			case 2:
				path3 = getPicUrl((String) msg.obj);
				break;
			case 3:
				path4 = getPicUrl((String) msg.obj);
				break;
			case -1:
				TuSiUtil.showToast(GoodsInfoActivity.this, "图片过大，请重新上传！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the chosen files followed by one extra add tile, which is why getCount adds one and
	 * the last position is special-cased.
	 */
	private class GridViewAdapter extends ListItemAdapter<File> {

		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(GoodsInfoActivity.this,
						R.layout.activity_goods_info_gridviewitem, null);
				new ViewHolder(v);
			}
			ViewHolder vh = (ViewHolder) v.getTag();

			// Set on every bind, not only on inflate, because a recycled view must delete the
			// position it shows now.
			vh.goods_delete_icon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleItem(position);
				}
			});
			if (position == getCount() - 1) {
				vh.goods_icon.setImageResource(R.drawable.goods_info_up_photo);
				vh.goods_delete_icon.setVisibility(View.GONE);
			} else {
				vh.goods_icon.setImageBitmap(BitmapFactory.decodeFile(this
						.getItem(position).getPath()));
				vh.goods_delete_icon.setVisibility(View.VISIBLE);

			}
			// Hides the image at position 4, which is the add tile once four photos fill positions
			// 0 to 3.
			vh.goods_icon.setVisibility(position == 4 ? View.GONE: View.VISIBLE);
			return v;
		}

		class ViewHolder {
			RoundAngleImageView goods_icon;
			ImageView goods_delete_icon;

			public ViewHolder(View v) {
				goods_icon = (RoundAngleImageView) v
						.findViewById(R.id.goods_icon);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) goods_icon.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemWidth;
				goods_icon.setLayoutParams(lp);

				goods_delete_icon = (ImageView) v
						.findViewById(R.id.goods_delete_icon);
				// Kept as the view's tag so getView can reuse the looked-up children of a recycled
				// view.
				v.setTag(this);
			}
		}
	}

	// 解析json字符串 获取图片的url
	private String getPicUrl(String json) {
		String picUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optString gives an empty string when picUrl is absent; null comes back only when the
			// text is not valid JSON.
			picUrl = jsonObject.optString("picUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picUrl;
	}

	// 上传图片
	private void uploadFile(Context context, final File file) {
		if (App.getmApp().isLianWang()) {
			// 上传结果连同它的位置经 Message 交回, 上传中再选照片也不串
			final int index = photoIndex;
			new Thread(new Runnable() {
				public void run() {
					// Seconds since the epoch, used both as the timestamp parameter and as the MD5
					// sign input, so both come from this one value.
					long totalSecond = new Date().getTime() / 1000;
					String uploadUrl = "https://api.shop.example/upload.do?"
							+ "appkey=YOUR_APP_KEY&signature_method=md5&timestamp="
							+ totalSecond + "&sign=" + MD5Util.getMD5(totalSecond); // 上传的地址
					
					String json = UpPhotoUtil.uploadFile(file, uploadUrl, true);
					
					if (json == null) {
						// A null response is reported to the user as an oversized picture.
						handler.sendEmptyMessage(-1);
					}else{
						handler.obtainMessage(index, json).sendToTarget();
					}
				}
			}).start();
		} else {
			TuSiUtil.showToast(this, "请连接网络...");
		}
	}

	// 重写返回键
	public void onBackPressed() {
		// UpPhotoUtil's shared dialog, if open, is closed first, so back does not leave the
		// activity while it is showing.
		if (UpPhotoUtil.avDialog != null && UpPhotoUtil.avDialog.isShowing()) {
			UpPhotoUtil.avDialog.dismiss();
		} else {
			super.onBackPressed();
		}

	}
}
