/*
 * Shows a shop's profile from the ShopInfo passed in the launching Intent under "shopinfo", and
 * lets the user edit it in a second panel and post the changes to the server. onResume reads that
 * extra and fills both the read-only views (setViews) and the edit fields (setXiuGaiView). The
 * edit button swaps panel ziliao_1 for ziliao_2, and back swaps them again. The location spinners
 * are filled by a chain of three requests: province, then city, then county. Each selection
 * triggers the next level's load, and on the first pass each level preselects the value stored in
 * the shop info. Submitting builds a new ShopInfo from the fields, and once the server answers ret
 * 0 the handler displays it and stores it back into the Intent.
 */
package com.syroro.tiaowulan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.entity.ShopInfo;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.ImageTools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.syroro.tiaowulan.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.mingle.widget.ShapeLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class GeRenZiLiao extends Activity implements View.OnClickListener {

	private TextView me_nick;
	private CircleImageView me_icon;
	private TextView me_renzheng;
	private TextView me_title;
	private TextView me_qq;
	private TextView me_weixin;
	private TextView me_linkman;
	private TextView me_mobile;
	private TextView me_address;
	private TextView me_sid;
	private ShopInfo mShopInfo;
	private TextView me_country;
	private TextView me_province;
	private TextView me_city;
	private TextView me_tel;
	private TextView me_renzheng2;
	private TextView gerenziliao_zhuangtai;
	private TextView gerenziliao_area;
	private TextView gerenziliao_peisong;
	private LinearLayout ziliao_2;
	private TextView gerenziliao_xiugai;
	private TextView ziliao_sid;
	private EditText ziliao_title;
	private EditText ziliao_qq;
	private EditText ziliao_weixin;
	private EditText ziliao_linkman;
	private EditText ziliao_address;
	private EditText ziliao_peisong;
	private EditText ziliao_tel;
	private EditText ziliao_mobile;
	private Spinner ziliao_zhuangtai;
	private List<String> list_zhuangtai;
	/**
	 * Status code sent as "status": spinner positions 0, 1 and 2 map to codes 1, 2 and 3, the same
	 * codes setViews turns back into labels.
	 */
	private int zhuangtai;
	private ShapeLoadingDialog pd;
	private LinearLayout ziliao_1;
	private Spinner ziliao_spinner_sheng;
	private Spinner ziliao_spinner_shi;
	private Spinner ziliao_spinner_xian;
	private List<String> list_sheng;
	private List<String> list_shi;
	private List<String> list_xian;
	/**
	 * The currently chosen province, city and county names, set by the spinner listeners or the
	 * first-load preselection and sent as province, city and area on submit; each stays null until
	 * its list has loaded and an item is selected.
	 */
	private String sheng;
	private String shi;
	private String xian;
	/**
	 * False until the first county list arrives; while false, each location level preselects the
	 * shop's stored value, and after that the user's picks are left alone.
	 */
	private boolean isXiu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gerenziliao);
		// initData must run before initView, because the status spinner adapter built there wraps
		// list_zhuangtai.
		initData();
		initView();
	}

	private void initData() {
		list_zhuangtai = new ArrayList<String>();
		list_zhuangtai.add("正常营业");
		list_zhuangtai.add("订单饱和");
		list_zhuangtai.add("今天休息");

		list_sheng = new ArrayList<String>();
		list_shi = new ArrayList<String>();
		list_xian = new ArrayList<String>();

	}

	private void initView() {
		me_icon = (CircleImageView) findViewById(R.id.gerenziliao_icon);
		me_nick = (TextView) findViewById(R.id.gerenziliao_nick);
		me_renzheng = (TextView) findViewById(R.id.gerenziliao_renzheng);
		me_renzheng2 = (TextView) findViewById(R.id.gerenziliao_renzheng2);
		me_renzheng2.setOnClickListener(this);
		ziliao_1 = (LinearLayout) findViewById(R.id.ziliao_1);
		me_sid = (TextView) findViewById(R.id.gerenziliao_sid);
		me_title = (TextView) findViewById(R.id.gerenziliao_title);
		me_qq = (TextView) findViewById(R.id.gerenziliao_qq);
		me_weixin = (TextView) findViewById(R.id.gerenziliao_weixin);
		me_linkman = (TextView) findViewById(R.id.gerenziliao_linkman);
		me_country = (TextView) findViewById(R.id.gerenziliao_country);
		me_province = (TextView) findViewById(R.id.gerenziliao_province);
		me_city = (TextView) findViewById(R.id.gerenziliao_city);
		me_address = (TextView) findViewById(R.id.gerenziliao_address);
		me_mobile = (TextView) findViewById(R.id.gerenziliao_mobile);
		me_tel = (TextView) findViewById(R.id.gerenziliao_tel);

		gerenziliao_area = (TextView) findViewById(R.id.gerenziliao_area);
		gerenziliao_peisong = (TextView) findViewById(R.id.gerenziliao_peisong);
		gerenziliao_zhuangtai = (TextView) findViewById(R.id.gerenziliao_zhuangtai);

		ziliao_2 = (LinearLayout) findViewById(R.id.ziliao_2);
		ziliao_sid = (TextView) findViewById(R.id.ziliao_sid);
		initZhuangTaiSpinner();
		initSuoZaiDiSpinner();
		ziliao_title = (EditText) findViewById(R.id.ziliao_title);
		ziliao_qq = (EditText) findViewById(R.id.ziliao_qq);
		ziliao_weixin = (EditText) findViewById(R.id.ziliao_weixin);
		ziliao_linkman = (EditText) findViewById(R.id.ziliao_linkman);
		ziliao_address = (EditText) findViewById(R.id.ziliao_address);
		ziliao_peisong = (EditText) findViewById(R.id.ziliao_peisong);
		ziliao_tel = (EditText) findViewById(R.id.ziliao_tel);
		ziliao_mobile = (EditText) findViewById(R.id.ziliao_mobile);

		findViewById(R.id.ziliao_queding).setOnClickListener(this);
		findViewById(R.id.gerenziliao_back).setOnClickListener(this);
		gerenziliao_xiugai = (TextView) findViewById(R.id.gerenziliao_xiugai);
		gerenziliao_xiugai.setOnClickListener(this);
		gerenziliao_xiugai.setVisibility(View.VISIBLE);
	}

	private void initSuoZaiDiSpinner() {
		ziliao_spinner_sheng = (Spinner) findViewById(R.id.ziliao_spinner_sheng);
		ziliao_spinner_shi = (Spinner) findViewById(R.id.ziliao_spinner_shi);
		ziliao_spinner_xian = (Spinner) findViewById(R.id.ziliao_spinner_xian);

		getProvinceData();
	}

	private void initZhuangTaiSpinner() {
		ziliao_zhuangtai = (Spinner) findViewById(R.id.ziliao_zhuangtai);
		ziliao_zhuangtai.setAdapter(new ArrayAdapter<String>(GeRenZiLiao.this,
				R.layout.my_spinner, list_zhuangtai));
		ziliao_zhuangtai
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// For example, position 1 ("订单饱和") gives code 2, and setXiuGaiView selects
						// position status minus one, so the two mappings are inverses.
						switch (position) {
						case 0:
							zhuangtai = 1;
							break;
						case 1:
							zhuangtai = 2;
							break;
						case 2:
							zhuangtai = 3;
							break;

						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setViews(newShopInfo);
				// 回到本页时 onResume 读的是保存后的资料
				getIntent().putExtra("shopinfo", newShopInfo);
				TuSiUtil.showToast(GeRenZiLiao.this, "修改成功！");
				pd.dismiss();	
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Built in updateCompanyInfo before the request is sent, and only displayed by the handler
	 * once the server reports success.
	 */
	private ShopInfo newShopInfo;

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the extra here rather than in onCreate refreshes both panels each time the
		// screen comes back into view.
		mShopInfo = (ShopInfo) getIntent().getSerializableExtra("shopinfo");
		setViews(mShopInfo);
		setXiuGaiView();
	}

	private void setXiuGaiView() {
		ziliao_sid.setText(mShopInfo.getSid());
		ziliao_title.setText(mShopInfo.getTitle());
		ziliao_qq.setText(mShopInfo.getQq());
		ziliao_weixin.setText(mShopInfo.getWeixin());
		ziliao_linkman.setText(mShopInfo.getLinkman());
		ziliao_address.setText(mShopInfo.getAddress());
		ziliao_tel.setText(mShopInfo.getTel());
		ziliao_mobile.setText(mShopInfo.getMobile());
		ziliao_peisong.setText(mShopInfo.getDomain());
		// Status codes 1 to 3 map to spinner positions 0 to 2; the selection also fires the
		// spinner listener, which sets zhuangtai back to the same code.
		ziliao_zhuangtai.setSelection(mShopInfo.getStatus() - 1);
	}

	private void setViews(ShopInfo shopInfo) {
		me_nick.setText(shopInfo.getNick());
		// An ischk of "1" shows the verified label; any other value, including null, shows the
		// second label, which opens the verification screen when tapped.
		if (TextUtils.equals(shopInfo.getIschk(), "1")) {
			me_renzheng.setVisibility(View.VISIBLE);
		} else {
			me_renzheng2.setVisibility(View.VISIBLE);
		}
		me_sid.setText(shopInfo.getSid());
		me_title.setText(shopInfo.getTitle());
		me_qq.setText(shopInfo.getQq());
		me_weixin.setText(shopInfo.getWeixin());
		me_linkman.setText(shopInfo.getLinkman());
		me_country.setText(shopInfo.getCountry());
		me_province.setText(shopInfo.getProvince());
		me_city.setText(shopInfo.getCity());
		me_address.setText(shopInfo.getAddress());
		me_mobile.setText(shopInfo.getMobile());
		me_tel.setText(shopInfo.getTel());
		gerenziliao_area.setText(shopInfo.getArea());
		gerenziliao_peisong.setText(shopInfo.getDomain());
		// This local hides the field of the same name, so the field is not changed here; codes
		// outside 1 to 3 leave the status text empty.
		String zhuangtai = "";
		switch (shopInfo.getStatus()) {
		case 1:
			zhuangtai = "正常营业";
			break;
		case 2:
			zhuangtai = "订单饱和";
			break;
		case 3:
			zhuangtai = "今天休息";
			break;

		default:
			break;
		}

		gerenziliao_zhuangtai.setText(zhuangtai);
		ImageTools.getImageLoader().displayImage(shopInfo.getLogo(), me_icon,
				ImageTools.getFadeOptionsDefault());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gerenziliao_back:
			// Back first leaves the edit panel if it is open, restoring the read-only panel and
			// the edit button; it closes the screen only from the read-only panel.
			if (ziliao_2.getVisibility() == View.VISIBLE) {
				gerenziliao_xiugai.setVisibility(View.VISIBLE);
				ziliao_2.setVisibility(View.GONE);
				ziliao_1.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.gerenziliao_renzheng2:
			startActivity(new Intent(this, RenZheng.class));
			break;

		case R.id.gerenziliao_xiugai:
			gerenziliao_xiugai.setVisibility(View.GONE);
			ziliao_1.setVisibility(View.GONE);
			ziliao_2.setVisibility(View.VISIBLE);
			break;
		case R.id.ziliao_queding:
			updateCompanyInfo();
			break;
		default:
			break;
		}

	}
	
	// 修改信息
	private void updateCompanyInfo() {
		// A new dialog is created for each submit, and every path of the callback below dismisses
		// it.
		pd = new ShapeLoadingDialog(GeRenZiLiao.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setLoadingText("正在提交中...");
		pd.show();
		RequestParams params = AsyncHttpUtil.getParams();
		String title = ziliao_title.getText().toString().trim();
		String linkman = ziliao_linkman.getText().toString().trim();
		String tel = ziliao_tel.getText().toString().trim();
		String mobile = ziliao_mobile.getText().toString().trim();
		String qq = ziliao_qq.getText().toString().trim();
		String weixin = ziliao_weixin.getText().toString().trim();
		String address = ziliao_address.getText().toString().trim();
		String domain = ziliao_peisong.getText().toString().trim();
		// The sid comes from the loaded shop info, not from the sid view in the form, which is a
		// plain TextView.
		params.add("sid", mShopInfo.getSid());
		params.add("status", zhuangtai + "");
		params.add("title", title);
		params.add("linkman", linkman);
		params.add("tel", tel);
		params.add("mobile", mobile);
		params.add("qq", qq);
		params.add("weixin", weixin);
		params.add("address", address);
		params.add("domain", domain);
		params.add("province", sheng);
		params.add("city", shi);
		params.add("area", xian);
		// Values the form cannot edit are carried over from mShopInfo, and the rest come from the
		// trimmed fields, the spinner selections and zhuangtai.
		newShopInfo = new ShopInfo(address, mobile, mShopInfo.getLogo(),
				weixin, linkman, mShopInfo.getIschk(), qq, mShopInfo.getNick(),
				tel, sheng, mShopInfo.getCountry(), mShopInfo.getId(), title,
				mShopInfo.getEmail(), mShopInfo.getSid(), shi, xian,
				mShopInfo.getJiedao(), zhuangtai, domain);
		AsyncHttpUtil.post("https://openapi.shop.example/updateCompanyInfo.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						String msg = json.optString("msg");
						int ret = json.optInt("ret");
						// ret 0 means success; any other ret shows the server's msg and closes the
						// dialog, leaving the views unchanged.
						if (ret == 0) {
							handler.sendEmptyMessage(0);
						} else {
							TuSiUtil.showToast(GeRenZiLiao.this, msg);
							pd.dismiss();
						}
					}

					@Override
					public void isNo(int statusCode) {
						// On a failed request, the HTTP status code is appended to the toast.
						pd.dismiss();
						TuSiUtil.showToast(GeRenZiLiao.this, "请求服务器失败！,"
								+ statusCode);
					}
				});
	}

	/**
	 * 获取全国数据
	 */
	private void getProvinceData() {
		RequestParams params = AsyncHttpUtil.getParams();
		// Level 1 asks for the province list; getCityData and getAreaData use levels 2 and 3 and
		// pass the parent name.
		params.add("levelindex", "1");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						int ret = json.optInt("ret");
						if (ret == 0) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							// Only each entry's name is kept, so the lists hold plain display
							// strings that are matched against the stored ShopInfo values.
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject object = jArr
										.optJSONObject(i);
								String city = object.optString("name");
								list_sheng.add(city);
							}
							ziliao_spinner_sheng
									.setAdapter(new ArrayAdapter<String>(
											GeRenZiLiao.this,
											R.layout.my_spinner, list_sheng));
							ziliao_spinner_sheng
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Choosing a province clears the city list and fetches
											// its cities. Setting the adapter makes the spinner
											// select position 0, which also runs this listener.
											sheng = list_sheng.get(position);
											list_shi.removeAll(list_shi);
											getCityData();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
										}
									});
							// On the first load, the stored province is selected if its name is
							// found; if no name matches, the spinner stays on the first province.
							if (!isXiu) {
								for (int i = 0; i < list_sheng.size(); i++) {
									if (list_sheng.get(i).equals(
											mShopInfo.getProvince())) {
										sheng = list_sheng.get(i);
										ziliao_spinner_sheng
												.setSelection(i, true);
										break;
									}
								}
							}
						}

					}

					@Override
					public void isNo(int statusCode) {
						TuSiUtil.showToast(GeRenZiLiao.this, "请求服务器失败！,"
								+ statusCode);
					}
				});

	}

	/**
	 * 获取市数据
	 */
	private void getCityData() {
		// The province name is captured so that the check below drops a reply that arrives after
		// the user has picked a different province.
		final String name = sheng;
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("name", sheng);
		params.add("levelindex", "2");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						int ret = json.optInt("ret");
						// 只要现在选的省份的城市, 换掉旧的
						if (ret == 0 && TextUtils.equals(name, sheng)) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							// The list is cleared again inside the reply, so repeated replies for
							// the same province replace the list rather than appending duplicates.
							list_shi.removeAll(list_shi);
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject object = jArr
										.optJSONObject(i);
								String city = object.optString("name");
								list_shi.add(city);
							}
							ziliao_spinner_shi.setAdapter(new ArrayAdapter<String>(
									GeRenZiLiao.this, R.layout.my_spinner,
									list_shi));
							ziliao_spinner_shi
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Choosing a city clears the county list and fetches
											// its counties, in the same way as the province
											// listener.
											shi = list_shi.get(position);
											list_xian.removeAll(list_xian);
											getAreaData();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
										}
									});
							// isXiu is still false during the first load, so the stored city is
							// preselected here; it only flips in the county reply.
							if (!isXiu) {
								for (int i = 0; i < list_shi.size(); i++) {
									if (list_shi.get(i).equals(
											mShopInfo.getCity())) {
										shi = list_shi.get(i);
										ziliao_spinner_shi
												.setSelection(i, true);
										break;
									}
								}
							}
						}

					}

					@Override
					public void isNo(int statusCode) {
						TuSiUtil.showToast(GeRenZiLiao.this, "请求服务器失败！,"
								+ statusCode);
					}
				});

	}

	/**
	 * 获取县区数据
	 */
	private void getAreaData() {
		final String name = shi;
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("name", shi);
		params.add("levelindex", "3");
		AsyncHttpUtil.post("https://openapi.shop.example/getTSysCityList.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {
					@Override
					public void isOk(JSONObject json) {
						int ret = json.optInt("ret");
						// This is the same staleness check as for cities, keyed on the city name
						// captured when the request was sent.
						if (ret == 0 && TextUtils.equals(name, shi)) {
							JSONArray jArr = json.optJSONObject("data")
									.optJSONArray("list");
							list_xian.removeAll(list_xian);
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject object = jArr
										.optJSONObject(i);
								String city = object.optString("name");
								list_xian.add(city);
							}
							ziliao_spinner_xian.setAdapter(new ArrayAdapter<String>(
									GeRenZiLiao.this, R.layout.my_spinner,
									list_xian));
							ziliao_spinner_xian
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Apart from the first-load preselection, this is the
											// only place xian changes.
											xian = list_xian.get(position);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

										}
									});
							if (!isXiu) {
								// The flag is set before searching, so the first-load preselection
								// ends even when the stored county is not in the list, and later
								// replies keep the user's picks.
								isXiu = true;
								for (int i = 0; i < list_xian.size(); i++) {
									if (list_xian.get(i).equals(
											mShopInfo.getArea())) {
										xian = list_xian.get(i);
										ziliao_spinner_xian.setSelection(i,
												true);
										break;
									}
								}
							}
						}

					}

					@Override
					public void isNo(int statusCode) {
						TuSiUtil.showToast(GeRenZiLiao.this, "请求服务器失败！,"
								+ statusCode);
					}
				});
	}
}
