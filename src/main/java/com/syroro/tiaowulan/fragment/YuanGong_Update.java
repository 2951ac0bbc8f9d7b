/*
 * Shows a form for adding or editing a company employee inside the YuanGongGuanLi activity, which
 * holds the selected employee. When one is selected, initdata requests its details and the
 * callback fills the text fields, the sex radio group, the status and WeChat spinners, the title,
 * group and department spinners by item text, and the permission checkboxes. Submitting checks the
 * mobile number and posts the form to saveCompanyemployee, sending id only for an existing
 * employee, and on success clicks the activity's back control. Permission keys are each checkbox's
 * resource entry name without its 7-character prefix, read and written the same way.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.syroro.tiaowulan.App;
import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.YuanGongGuanLi;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.MD5;
import com.syroro.tiaowulan.utils.Tools;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 员工修改
 *
 */
public class YuanGong_Update extends Fragment{
	
	private View view;
	//微信
	private EditText yuangong_update_number;
	//密码
	private EditText yuangong_update_pswd;
	//QQ
	private EditText yuangong_update_qq;
	//手机
	private EditText yuangong_update_mobile;
	//员工性别
	private RadioGroup yuangong_update_radiogroup;
	//员工状态
	private Spinner yuangong_spinner_zhuangtai;
	//微信状态
	private Spinner yuangong_spinner_weixin;
	//职位
	private Spinner yuangong_spinner_zhiwu;
	//组
	private Spinner yuangong_spinner_zu;
	//部门
	private Spinner yuangong_spinner_bumen;
	
	//CheckBox
	private CheckBox guanli_renzheng;
	private CheckBox guanli_yuangong;
	private CheckBox guanli_mima;
	private CheckBox guanli_denglu;
	private CheckBox guanli_touxiang;
	private CheckBox guanli_jiedan;
	private CheckBox guanli_tongji;
	private CheckBox guanli_caiwu;
	private CheckBox guanli_tousu_dingdan;
	private CheckBox guanli_jiedanshu;
	private CheckBox guanli_ludan;
	private CheckBox guanli_zhuandan;
	private CheckBox guanli_zhuandan_tongji;
	private CheckBox guanli_tousu;
	private CheckBox guanli_jingdong;
	private CheckBox guanli_zhuandanshu_tongji;
	private CheckBox guanli_yuejie;
	private CheckBox guanli_yuejie_tongji;
	private CheckBox guanli_caiwu_tongji;
	private CheckBox guanli_huadianku;
	private CheckBox guanli_chongzhi;
	private CheckBox guanli_jilu;
	private CheckBox guanli_tixian;
	private CheckBox guanli_tixian_jilu;
	private CheckBox guanli_yinhangka;
	private CheckBox guanli_zhifu_mima;
	//权限, 名字去掉 guanli_
	private CheckBox[] guanli;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yuangong_update, null);
		// 每次打开都是新表单, 不恢复上次的内容
		((ViewGroup) view).getChildAt(0).setSaveFromParentEnabled(false);

		// initdata starts the detail request before initView binds the widgets, so the detail
		// callback depends on running after initView has returned.
		initdata();

		initView();

		return view;
	}
	
	private void initdata() {
		// 添加员工时没有选中的员工, 只显示空表单
		if (((YuanGongGuanLi) getActivity()).getYuangong() != null)
			getCompanyempanyemployeeDetailById();

	}
	
	/**
	 * 员工详情
	 */
	private void getCompanyempanyemployeeDetailById() {
		// Id of the employee held by the activity; initdata calls this only when that employee is
		// not null.
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("id", ((YuanGongGuanLi)getActivity()).getYuangong().getId());

		AsyncHttpUtil.post("https://openapi.app.example/getCompanyempanyemployeeDetailById.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {

						String msg = json.optString("msg");
						if (json.optInt("ret") == 0) {
							// Fields missing from the reply are written as empty strings through
							// optString.
							yuangong_update_number.setText(json.optString("weixin"));
							yuangong_update_mobile.setText(json.optString("mobile"));
							yuangong_update_qq.setText(json.optString("qq"));
							//性别 1男 2女
							if (json.optInt("sex") > 0)
								((RadioButton) yuangong_update_radiogroup.getChildAt(json.optInt("sex") - 1)).setChecked(true);
							// Status 1 selects position 0; any other value, including a missing
							// one read as 0, selects position 1, the inverse of what
							// saveCompanyemployee sends.
							yuangong_spinner_zhuangtai.setSelection(json.optInt("status") == 1 ? 0 : 1);
							// isopenid true selects position 1, and false or missing selects
							// position 0.
							yuangong_spinner_weixin.setSelection(json.optBoolean("isopenid") ? 1 : 0);
							// Spinners are matched by display text; a value with no matching item
							// leaves the spinner where it was.
							setSelection(yuangong_spinner_zhiwu, json.optString("title"));
							setSelection(yuangong_spinner_zu, json.optString("zu"));
							setSelection(yuangong_spinner_bumen, json.optString("bumen"));
							// Commas on both ends make each key match whole: for quanxian
							// "tongji,tousu" the text becomes ",tongji,tousu,", guanli_tousu looks
							// for ",tousu," and is checked, while guanli_tousu_dingdan looks for
							// ",tousu_dingdan," and stays unchecked.
							String quanxian = "," + json.optString("quanxian") + ",";
							// substring(7) removes the "guanli_" prefix from the resource entry
							// name, so each checkbox id must follow that naming to line up with a
							// server key.
							for (CheckBox c : guanli)
								c.setChecked(quanxian.contains("," + getResources().getResourceEntryName(c.getId()).substring(7) + ","));
						} else {
							TuSiUtil.showToast(getActivity(), msg);
						}

					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});

	}

	private void initView() {

		//微信
		yuangong_update_number = (EditText) view.findViewById(R.id.yuangong_update_number);
		//密码
		yuangong_update_pswd = (EditText) view.findViewById(R.id.yuangong_update_pswd);
		//QQ
		yuangong_update_qq = (EditText) view.findViewById(R.id.yuangong_update_qq);
		//手机
		yuangong_update_mobile = (EditText) view.findViewById(R.id.yuangong_update_mobile);
		//员工性别
		yuangong_update_radiogroup = (RadioGroup) view.findViewById(R.id.yuangong_update_radiogroup);
		//员工状态
		yuangong_spinner_zhuangtai = (Spinner) view.findViewById(R.id.yuangong_spinner_zhuangtai);
		//微信状态
		yuangong_spinner_weixin = (Spinner) view.findViewById(R.id.yuangong_spinner_weixin);
		//职位
		yuangong_spinner_zhiwu = (Spinner) view.findViewById(R.id.yuangong_spinner_zhiwu);
		//组
		yuangong_spinner_zu = (Spinner) view.findViewById(R.id.yuangong_spinner_zu);
		//部门
		yuangong_spinner_bumen = (Spinner) view.findViewById(R.id.yuangong_spinner_bumen);
		
		guanli_renzheng = (CheckBox) view.findViewById(R.id.guanli_renzheng);
		guanli_yuangong = (CheckBox) view.findViewById(R.id.guanli_yuangong);
		guanli_mima = (CheckBox) view.findViewById(R.id.guanli_mima);
		guanli_denglu = (CheckBox) view.findViewById(R.id.guanli_denglu);
		guanli_touxiang = (CheckBox) view.findViewById(R.id.guanli_touxiang);
		guanli_jiedan = (CheckBox) view.findViewById(R.id.guanli_jiedan);
		guanli_tongji = (CheckBox) view.findViewById(R.id.guanli_tongji);
		guanli_caiwu = (CheckBox) view.findViewById(R.id.guanli_caiwu);
		guanli_tousu_dingdan = (CheckBox) view.findViewById(R.id.guanli_tousu_dingdan);
		guanli_jiedanshu = (CheckBox) view.findViewById(R.id.guanli_jiedanshu);
		guanli_ludan = (CheckBox) view.findViewById(R.id.guanli_ludan);
		guanli_zhuandan = (CheckBox) view.findViewById(R.id.guanli_zhuandan);
		guanli_zhuandan_tongji = (CheckBox) view.findViewById(R.id.guanli_zhuandan_tongji);
		guanli_tousu = (CheckBox) view.findViewById(R.id.guanli_tousu);
		guanli_jingdong = (CheckBox) view.findViewById(R.id.guanli_jingdong);
		guanli_zhuandanshu_tongji = (CheckBox) view.findViewById(R.id.guanli_zhuandanshu_tongji);
		guanli_yuejie = (CheckBox) view.findViewById(R.id.guanli_yuejie);
		guanli_yuejie_tongji = (CheckBox) view.findViewById(R.id.guanli_yuejie_tongji);
		guanli_caiwu_tongji = (CheckBox) view.findViewById(R.id.guanli_caiwu_tongji);
		guanli_huadianku = (CheckBox) view.findViewById(R.id.guanli_huadianku);
		guanli_chongzhi = (CheckBox) view.findViewById(R.id.guanli_chongzhi);
		guanli_jilu = (CheckBox) view.findViewById(R.id.guanli_jilu);
		guanli_tixian = (CheckBox) view.findViewById(R.id.guanli_tixian);
		guanli_tixian_jilu = (CheckBox) view.findViewById(R.id.guanli_tixian_jilu);
		guanli_yinhangka = (CheckBox) view.findViewById(R.id.guanli_yinhangka);
		guanli_zhifu_mima = (CheckBox) view.findViewById(R.id.guanli_zhifu_mima);
		// The array drives both the detail callback and saveCompanyemployee; its order sets the
		// order of keys in the submitted quanxian string.
		guanli = new CheckBox[] { guanli_renzheng, guanli_yuangong, guanli_mima, guanli_denglu, guanli_touxiang,
				guanli_jiedan, guanli_tongji, guanli_caiwu, guanli_tousu_dingdan, guanli_jiedanshu, guanli_ludan,
				guanli_zhuandan, guanli_zhuandan_tongji, guanli_tousu, guanli_jingdong, guanli_zhuandanshu_tongji,
				guanli_yuejie, guanli_yuejie_tongji, guanli_caiwu_tongji, guanli_huadianku, guanli_chongzhi,
				guanli_jilu, guanli_tixian, guanli_tixian_jilu, guanli_yinhangka, guanli_zhifu_mima };
		
		
		
		view.findViewById(R.id.yuangong_update_tijiao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCompanyemployee();
			}
		});
		
	}
	
	/**
	 * 选中文字为 str 的一项
	 */
	private void setSelection(Spinner spinner, String str) {
		// The loop does not stop at a match, so with duplicate texts the last matching item ends
		// up selected.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(str))
				spinner.setSelection(i);
	}
	
	/**
	 * 保存员工: 修改选中的员工, 没有选中时添加
	 */
	private void saveCompanyemployee() {
		// The mobile number is checked before any request is built; an invalid one only shows a
		// toast.
		String mobile = yuangong_update_mobile.getText().toString().trim();
		if (!Tools.isMobileNO(mobile)) {
			TuSiUtil.showToast(getActivity(), "请输入正确的手机号码");
			return;
		}
		RequestParams params = AsyncHttpUtil.getParams();
		params.add("sid", App.getmApp().getLoginUser().getSid());
		// id is sent only when editing; without it the request adds a new employee.
		if (((YuanGongGuanLi) getActivity()).getYuangong() != null)
			params.add("id", ((YuanGongGuanLi) getActivity()).getYuangong().getId());
		//密码填了才改
		String pswd = yuangong_update_pswd.getText().toString().trim();
		// An empty password field leaves pwd out of the request, and a typed one is sent as the
		// result of MD5.createPassword rather than as typed.
		if (!pswd.isEmpty())
			params.add("pwd", MD5.createPassword(pswd));
		params.add("weixin", yuangong_update_number.getText().toString().trim());
		params.add("mobile", mobile);
		params.add("qq", yuangong_update_qq.getText().toString().trim());
		// Sends the checked button's index plus one, so the second button gives "2"; with nothing
		// checked the id is -1, findViewById returns null, indexOfChild gives -1 and "0" is sent.
		params.add("sex", yuangong_update_radiogroup.indexOfChild(view.findViewById(yuangong_update_radiogroup.getCheckedRadioButtonId())) + 1 + "");
		// Spinner position 0 sends "1" and any other position sends "0", matching how the detail
		// reply is read.
		params.add("status", yuangong_spinner_zhuangtai.getSelectedItemPosition() == 0 ? "1" : "0");
		// Sends the text "true" or "false".
		params.add("isopenid", (yuangong_spinner_weixin.getSelectedItemPosition() == 1) + "");
		// Sends the spinner's display text, the same text setSelection matches when loading
		// details.
		params.add("title", yuangong_spinner_zhiwu.getSelectedItem().toString());
		params.add("zu", yuangong_spinner_zu.getSelectedItem().toString());
		params.add("bumen", yuangong_spinner_bumen.getSelectedItem().toString());
		// Checked keys are joined by commas with none at the start: checking tongji and tousu
		// sends "tongji,tousu", and checking none sends an empty string.
		String quanxian = "";
		for (CheckBox c : guanli)
			if (c.isChecked())
				quanxian += (quanxian.isEmpty() ? "" : ",") + getResources().getResourceEntryName(c.getId()).substring(7);
		params.add("quanxian", quanxian);

		AsyncHttpUtil.post("https://openapi.app.example/saveCompanyemployee.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {
						if (json.optInt("ret") == 0) {
							// On success the activity's back control is clicked, so what happens
							// next is whatever its click handler does.
							TuSiUtil.showToast(getActivity(), "提交成功！");
							//同返回: 回到列表, 列表重新加载
							getActivity().findViewById(R.id.yuangongguanli_back).performClick();
						} else {
							TuSiUtil.showToast(getActivity(), json.optString("msg"));
						}
					}

					@Override
					public void isNo(int code) {
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});
	}
	

}
