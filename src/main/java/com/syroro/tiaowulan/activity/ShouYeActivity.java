/*
 * Home screen of the app. On start it checks connectivity and replays the saved credentials
 * against the login endpoint. Once the server accepts them, it stores a User in App, fills the
 * header, reports one location fix and checks for a newer version. Each of the four tiles opens a
 * screen only while a login user exists; otherwise it sends the user to LoginActivity. The version
 * check runs from update() to isUpDate() to showDownloadDialog(). That starts downloadApkThread,
 * which writes the package to external storage and reports through mHandler, ending in
 * installApk(). JPush notification styles and the message receiver are set up in onCreate, and the
 * receiver is unregistered in onDestroy.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.example.jpushdemo.JPushUtil;
import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.User;
import com.syroro.tiaowulan.fragment.Me;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.AsyncHttpUtil.OnAsyncHttpCallBack;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ShouYeActivity extends Activity implements View.OnClickListener {

	private CircleImageView a_shouye_icon;
	private TextView a_shouye_nick;
	// 定位
	private LocationManager manager;
	// 位置监听器
	private MyLocationListener listener;
	/**
	 * The last location fix as decimal strings, built by string concatenation and posted as lng
	 * and lat.
	 */
	private String longitude;
	private String latitude;
	// 判断是否进行了定位操作
	private boolean isDingwei;

	/**
	 * Static, so code outside the activity can read it; it is true only between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Action string the MessageReceiver filter accepts; broadcasts with any other action are
	 * ignored.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * JPush tags set together with the alias; the set is rebuilt on every initView call.
	 */
	private Set<String> tags;

	private MessageReceiver mMessageReceiver;

	/**
	 * Time in milliseconds of the previous back press; it starts at 0, so the first press only
	 * shows the hint.
	 */
	private long oneTime;

	// APK地址
	private String newAppPath;
	// 本地版本
	private int localVersion;
	// 服务器版本
	private int httpVersion;
	// 下载后的地址
	private String mSavePath;
	// 进度条
	private ProgressBar mProgress;
	// 进度数值
	private int progress;
	// 下载提示框
	private Dialog mDownloadDialog;
	// 是否取消下载
	private boolean cancelUpdate = false;
	/**
	 * What codes mHandler switches on; the download thread sends them, and they must stay
	 * distinct.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private TextView update_progress_tv;

	/**
	 * Opened in onCreate from the "zh_mm" file and read only there.
	 */
	private SharedPreferences sp;
	/**
	 * Loading dialog shown only while the auto-login request is in flight; both login callbacks
	 * dismiss it.
	 */
	private ShapeLoadingDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouye);
		
		// Holds islogin, name and psw saved at login; psw is sent back exactly as stored.
		sp = getSharedPreferences("zh_mm", MODE_PRIVATE);
		
		// Without a network the activity opens TiShi and finishes, skipping login entirely.
		if (App.getmApp().isLianWang()) {
			// No saved login flag means the login screen is opened instead of posting credentials.
			if (sp.getBoolean("islogin", false)) {
				pd = new ShapeLoadingDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setLoadingText("正在加载中...");
				pd.show();
				RequestParams params = AsyncHttpUtil.getParams();
				params.add("username", sp.getString("name", ""));
				// 存的是登录时发的密码MD5
				params.add("password", sp.getString("psw", ""));
				AsyncHttpUtil.post("https://api.merchant-service.example/goLogin.do", params,
						new OnAsyncHttpCallBack() {
							@Override
							public void isOk(JSONObject json) {
								String msg = json.optString("msg");
								// ret 0 means the credentials were accepted; the response then
								// carries the session fields below.
								if (json.optInt("ret") == 0) {
									String sid = json.optString("sid");
									String username = json
											.optString("username");
									String userid = json.optString("userid");
									String accounttype = json
											.optString("accounttype");
									String shopname = json
											.optString("shopname");
									// The User must be stored before initView and upLocation,
									// because both read getLoginUser and the location listener
									// dereferences it.
									App.getmApp()
											.setUser(
													new User(username,
															userid, sid,
															accounttype,
															shopname));

									initView();
									upLocation();
									update();
									pd.dismiss();
								} else {
									// Rejected credentials: the toast shows the server msg, then
									// this screen is replaced by the login screen.
									pd.dismiss();
									TuSiUtil.showToast(ShouYeActivity.this, msg);
									
									startActivity(new Intent(ShouYeActivity.this,LoginActivity.class));
									finish();
								}
							}

							@Override
							public void isNo(int code) {
								// On a network failure the activity stays open with no user, so
								// any tile tap redirects to login.
								pd.dismiss();
								TuSiUtil.showToast(ShouYeActivity.this, "请求服务器失败！,"+code);
							}
						});
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				this.fileList();
			}
			// Queues message 0 so that initView runs from the message loop after onCreate, binding
			// the tiles even before login answers. After a successful login, initView runs a
			// second time.
			handler.sendEmptyMessage(0);
		}else{
			startActivity(new Intent(this, TiShi.class));
			finish();
		}
		

		setStyleBasic();
		registerMessageReceiver();
	}

	/**
	 * Can run twice. The nickname, the avatar request and the JPush alias happen only once a login
	 * user exists; the click bindings happen every time.
	 */
	private void initView() {
		a_shouye_icon = (CircleImageView) findViewById(R.id.a_shouye_icon);
		a_shouye_nick = (TextView) findViewById(R.id.a_shouye_nick);
		if (App.getmApp().getLoginUser() != null) {
			a_shouye_nick.setText(App.getmApp().getLoginUser().getShopname());
			getMemberInfo();
		}
		findViewById(R.id.a_shouye_jiedan).setOnClickListener(this);
		findViewById(R.id.a_shouye_shouyin).setOnClickListener(this);
		findViewById(R.id.a_shouye_shangou).setOnClickListener(this);
		findViewById(R.id.a_shouye_shop).setOnClickListener(this);

		// 标签
		tags = new HashSet<String>();
		tags.add("android");
		tags.add("跳舞兰");
		
		if (App.getmApp().getLoginUser() != null) {
			// The session id is used as the push alias, so pushes target this login session.
			JPushInterface.setAliasAndTags(this, App.getmApp().getLoginUser()
					.getSid(), tags);
		}
	}

	/**
	 * Handles only what code 0, which rebuilds the view; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initView();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Every tile requires a login user; without one, any tap opens login and finishes this
		// screen.
		if (App.getmApp().getLoginUser() != null) {
			switch (v.getId()) {
			case R.id.a_shouye_jiedan:
				startActivity(new Intent(this, MainActivity.class));
				break;
			case R.id.a_shouye_shouyin:
				startActivity(new Intent(this, ShouYinInput.class));
				break;
			case R.id.a_shouye_shangou:
				startActivity(new Intent(this, ShanGou.class));
				break;
			case R.id.a_shouye_shop:
				startActivity(new Intent(this, ShopActivity.class));
				break;
			default:
				break;
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		TuSiUtil.showToast(this, "再点击一次退出程序");
		long twoTime = System.currentTimeMillis();
		// Exits only when two presses fall within 2000 ms, e.g. a press at 10000 ms then one at
		// 11500 ms gives 1500 and finishes. oneTime is updated on every press.
		if (twoTime - oneTime < 2000) {
			finish();
		}
		oneTime = twoTime;
	}

	// 访问网络获取店铺头像
	private void getMemberInfo() {

		RequestParams params = AsyncHttpUtil.getParams();
		// Requires a login user, since getSid is read without a null check.
		params.add("sid", App.getmApp().getLoginUser().getSid());

		AsyncHttpUtil.post("https://api.merchant-service.example/getMemberInfo.do", params,
				new OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							// The avatar URL comes from the "@logo" key and loads into the
							// circular icon asynchronously.
							String logo = json.optString("@logo");

							ImageTools.getImageLoader().displayImage(logo,
									a_shouye_icon);

						} else {
							TuSiUtil.showToast(ShouYeActivity.this, msg);
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(ShouYeActivity.this, "访问服务器失败！");
					}
				});
	}

	/*
	 * 定位功能
	 */
	private void upLocation() {
		// Asks for a fine, high-power fix with speed and altitude; cost is allowed.
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 创建定位条件集合
		Criteria criteria = new Criteria();
		// 精确度设置，定位精准度，
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 定位精准度
		criteria.setCostAllowed(true); // 是否收费
		criteria.setPowerRequirement(Criteria.POWER_HIGH); // 耗电量
		criteria.setSpeedRequired(true); // 是否返回速度
		criteria.setAltitudeRequired(true);
		// Passing true restricts the choice to enabled providers; the result is null when none
		// match.
		String bestProvider = manager.getBestProvider(criteria, true);
		System.out.println("最好的位置提供者是" + bestProvider);
		// 定位，参2 时间，参3 位置变换， 参4 监听器
		listener = new MyLocationListener();
		// 没有可用的位置提供者时不请求定位
		if (bestProvider != null) {
			// A minimum time of 0 and a distance of 0 ask for updates as fast as the provider can
			// deliver them.
			manager.requestLocationUpdates(bestProvider, 0, 0, listener);// 尽快的刷新位置
		}
	}

	/**
	 * Handles the first fix only; the other callbacks do nothing.
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			location.getAccuracy();// 精准度
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			// isDingwei lets only the first fix be posted. Removing updates stops further
			// callbacks, and any callback already queued sees the flag set and just overwrites the
			// coordinates.
			if (!isDingwei) {
				// 只要定位一次
				isDingwei = true;
				manager.removeUpdates(listener);

				RequestParams params = AsyncHttpUtil.getParams();
				// Sends the session and shop fields of the login user along with the coordinates.
				params.add("sid", App.getmApp().getLoginUser().getSid());
				params.add("userid", App.getmApp().getLoginUser().getUserid());
				params.add("username", App.getmApp().getLoginUser().getUsername());
				params.add("shopname", App.getmApp().getLoginUser().getShopname());
				params.add("lng", longitude);
				params.add("lat", latitude);
				AsyncHttpUtil.post("https://api.merchant-service.example/getUserLnglat.do",
						params, new OnAsyncHttpCallBack() {
							@Override
							public void isOk(JSONObject json) {
								if (json.optInt("ret") == 0) {
									manager.removeUpdates(listener);
								}
							}

							@Override
							public void isNo(int code) {
								TuSiUtil.showToast(ShouYeActivity.this, "网络异常...");
							}
						});
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag and the JPush resume/pause calls are kept in step with the activity
		// lifecycle.
		isForeground = true;
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Paired with registerMessageReceiver in onCreate. listener is null when upLocation never
		// ran, so manager is touched only when updates were requested.
		unregisterReceiver(mMessageReceiver);
		if (listener != null) {
			manager.removeUpdates(listener);
		}
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The highest allowed priority lets this receiver run before lower-priority receivers of
		// the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the message and its optional extras from the push broadcast; extras are
			// appended only when non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!JPushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * Registers two JPush notification styles under ids 1 and 2; pushes select a style by that id.
	 */
	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.tiaowulan_icon;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS; // 设置为铃声、震动与指示灯都要
		// Style 1 uses the app icon, auto-cancels on tap, and uses sound, vibration and lights.
		JPushInterface.setPushNotificationBuilder(1, builder);

		CustomPushNotificationBuilder builder2 = new CustomPushNotificationBuilder(
				this, R.layout.customer_notitfication_layout, R.id.icon,
				R.id.title, R.id.text);
		// Style 2 inflates the custom notification layout, with the icon, title and text placed in
		// the given view ids.
		builder2.layoutIconDrawable = R.drawable.tiaowulan_icon;
		builder2.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder2);
	}

	/**
	 * 检测软件更新
	 */
	private void update() {
		// 获取本地软件版本号
		try {
			// If the lookup fails, localVersion stays 0, so any positive server version triggers
			// the prompt.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"com.syroro.tiaowulan", 0);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取网络数据，判断更新
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("apptype", "android");
		AsyncHttpUtil.post("https://api.merchant-service.example/getVersionInfoByAppType.do", params,
				new OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						if (json.optInt("ret") == 0) {
							String vno = json.optString("vno");
							// vno must be an integer string; Integer.parseInt throws on anything
							// else.
							httpVersion = Integer.parseInt(vno);
							newAppPath = json.optString("appurl");
							isUpDate();
						}
					}

					@Override
					public void isNo(int code) {

					}
				});
	}

	// 是否启动更新
	private void isUpDate() {
		// 判断是否更新
		if (localVersion < httpVersion) {
			// 显示提示
			Me.isTanChu = true;
			// Shown only when the server version is higher, e.g. local 5 against server 6.
			// Me.isTanChu stays true while the alert is open.
			new AlertView(
					"软件更新",
					"检测到新版本，是否更新？",
					"稍后更新",
					new String[] { "马上更新" },
					null,
					ShouYeActivity.this,
					AlertView.Style.Alert,
					new OnItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							// Any choice clears the flag; position 0 is the single "马上更新" item and
							// starts the download.
							Me.isTanChu = false;
							switch (position) {
							case 0:
								showDownloadDialog();
								break;
							}
						}
					}).show();
		}
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		View v = View.inflate(this, R.layout.softupdate_progress, null);
		// Both views are read later by mHandler, so they must be bound before the thread starts.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		update_progress_tv = (TextView) v.findViewById(R.id.update_progress_tv);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		// The dialog is shown before the thread starts, so progress messages always find mProgress
		// set.
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Declared outside try so that finally can close whatever was opened.
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// The package goes to a "download" folder at the root of external storage;
					// nothing happens if storage isn't mounted.
					mSavePath = sdpath + "download";
					URL url = new URL(newAppPath);
					// 创建连接
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();

					// mkdir creates only the last folder, which is enough because the storage root
					// already exists.
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					// Fixed file name, overwritten by each download; installApk looks for the same
					// name.
					File apkFile = new File(mSavePath, "tiaoWuLan.apk");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns -1 at end of stream, and that ends the loop below.
						int numread = is.read(buf);
						// Math.max keeps -1 out of the byte count. Progress is count over content
						// length, e.g. 1024 of 4096 bytes gives 25.
						count += Math.max(numread, 0);
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// Any read of 0 or less counts as completion: FINISH is sent and the loop
						// breaks before writing.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					// The loop ends either at end of stream or on cancel; a cancel sends no FINISH
					// and leaves the partial file.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				// 下载失败: 删掉没下完的文件
				new File(mSavePath, "tiaoWuLan.apk").delete();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
				// 关掉文件、输入流和连接
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The connection is released whether the download ended, was cancelled or failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * Created on the main thread with the activity, so every case runs on the UI thread; the
	 * download thread only writes progress and posts codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				update_progress_tv.setText(progress + "%");
				break;
			// DOWNLOAD_FINISH starts installation; installApk re-checks the file itself.
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			case DOWNLOAD_FAIL:
				TuSiUtil.showToast(ShouYeActivity.this, "下载失败！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Does nothing if the file is missing.
		File apkfile = new File(mSavePath, "tiaoWuLan.apk");
		if (!apkfile.exists()) {
			return;
		}
		// The archive must carry this app's package name and signatures; otherwise it is deleted
		// and the installer is never opened.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as a separate task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Returns true only when the archive parses, names this package, and has signatures equal to
	 * the installed app's.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		// A null archive means the file could not be parsed as a package.
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so count and order must match, e.g. one
			// signer against one identical signer.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
